/*
 * Wraps a ZXing scanner view as a Weex component so script pages can embed a camera scanner, style
 * it and receive results as events. The host view is inflated from a layout when the component is
 * created, and the camera and recognition start only once camera permission is confirmed, either
 * right away or later in the permission callback. Script code then adjusts the scanner through the
 * scanAttribute property and the @JSMethod calls, which forward to the host view. Delegate
 * callbacks are turned into the onScanResult, onCameraBrightnessChanged and openCameraError
 * events, and the continuous-scan flag decides whether recognition is requested again after each
 * result.
 */
package com.solvemex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.core.ScanBoxView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uni.dcloud.io.uniplugin_component.R;

public class ScanView extends WXComponent<ZXingView> implements QRCodeView.Delegate{
    /**
     * 扫描
     */
    public static final int PERMISSION_CODE_FIRST = 18;
    /**
     * Guards the permission-denied toast so the loop in onRequestPermissionsResult shows it at
     * most once per callback; it is set back to true after the loop.
     */
    private boolean isToast = true;
    /**
     * Read in onScanQRCodeSuccess; set from the isContinuousScan key of scanAttribute or by
     * setContinuousScan, and false until one of them runs.
     */
    private boolean isContinuousScan; //是否连续扫码

    public ScanView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * Inflates the scanner from the scan_view layout and returns it as the host view. The
     * delegate, camera and recognition are wired up only when the permission check returns true;
     * otherwise the view is returned idle, and onRequestPermissionsResult does the same wiring
     * when a result arrives for request code PERMISSION_CODE_FIRST.
     */
    @Override
    protected ZXingView initComponentHostView(@NonNull Context context) {

        boolean isPermission = PermissionUtils.checkPermissionFirst(context, PERMISSION_CODE_FIRST,new String[]{Manifest.permission.CAMERA});

        // With a null root the view is created unattached, and the cast requires the layout's root
        // element to be a ZXingView.
        ZXingView zXingView = (ZXingView) LayoutInflater.from(context).inflate(R.layout.scan_view,null);
        if(isPermission){
            // The delegate is set before recognition starts so that results reach the callbacks
            // below.
            zXingView.setDelegate(this);
            zXingView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
            zXingView.startSpotAndShowRect(); // 显示扫描框，并开始识别
        }
        return zXingView;
    }

    /**
     * 权限申请结果回调
     * @param requestCode 申请码
     * @param permissions 权限
     * @param grantResult 结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResult) {
        boolean isPermission = true;
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        // Results for other request codes are ignored once the base class has seen them.
        if (requestCode != PERMISSION_CODE_FIRST) return;
        // Any single denied permission fails the whole request. For example, if CAMERA is denied
        // and the user chose not to be asked again, shouldShowRequestPermissionRationale returns
        // false and the manual-settings toast is shown; the cast assumes the context is an
        // Activity.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResult[i] == PackageManager.PERMISSION_DENIED) {
                isPermission = false;
                if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) getContext(), permissions[i]) && isToast){
                    Toast.makeText(getContext(),"请手动打开该应用需要的权限",Toast.LENGTH_SHORT).show();
                    isToast = false;
                }
            }
        }
        // Re-armed so that a later callback can show the toast again.
        isToast = true;
        // The same three steps as in initComponentHostView, in the same order: delegate, then
        // preview, then recognition with the box shown.
        if(isPermission){
            getHostView().setDelegate(this);
            getHostView().startCamera();
            getHostView().startSpotAndShowRect();
        }else {
            Toast.makeText(getContext(),"请手动打开该应用需要的权限",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 绑定自定义属性
     * @param json 属性对象
     */
    @WXComponentProp(name = "scanAttribute")
    public void setCustomAttribute(JSONObject json) {
        // A null object leaves everything unchanged. For absent keys, fastjson's getIntValue and
        // getBooleanValue return 0 and false and getString returns null. So numeric and string
        // options that are zero or empty keep the view's current value, while the boolean options
        // at the end are always written, with an absent key meaning false. Colors go through
        // Color.parseColor, which accepts forms such as #RRGGBB.
        if (json != null) {
            //扫码样式
            int style = json.getIntValue("style");
            // Any style other than 1, including a missing key, selects the QR code style.
            if (style == 1){
                getHostView().changeToScanBarcodeStyle();
            }else {
                getHostView().changeToScanQRCodeStyle();
            }
            //设置摄像头
            boolean isFront = json.getBooleanValue("isFront");
            // A missing isFront means the back camera; this opens the chosen camera without
            // calling startSpotAndShowRect.
            if (isFront) {
                getHostView().startCamera(Camera.CameraInfo.CAMERA_FACING_FRONT); // 使用前置摄像头预览
            }else {
                getHostView().startCamera(Camera.CameraInfo.CAMERA_FACING_BACK); // 使用后置摄像头预览
            }

            ScanBoxView scanBoxView = getHostView().getScanBoxView();
            //扫描框的上边距
            int topOffset = json.getIntValue("topOffset");
            if (topOffset != 0){
                scanBoxView.setTopOffset(topOffset);
            }
            //扫描框四个直角的大小
            int cornerSize = json.getIntValue("cornerSize");
            if (cornerSize != 0){
                scanBoxView.setCornerSize(cornerSize);
            }
            //扫描框四个直角线的长度
            int cornerLength = json.getIntValue("cornerLength");
            if (cornerLength != 0){
                scanBoxView.setCornerLength(cornerLength);
            }
            //扫描框四个直角线的颜色
            String cornerColor = json.getString("cornerColor");
            if (!TextUtils.isEmpty(cornerColor)){
                scanBoxView.setCornerColor(Color.parseColor(cornerColor));
            }
            //扫码框宽度
            int rectWidth = json.getIntValue("rectWidth");
            if (rectWidth != 0){
                scanBoxView.setRectWidth(rectWidth);
            }
            //扫码框高度
            int rectHeight = json.getIntValue("rectHeight");
            if (rectHeight != 0){
                scanBoxView.setRectHeight(rectHeight);
            }
            //扫码框高度(条形code)
            int barcodeRectHeight = json.getIntValue("barcodeRectHeight");
            if (barcodeRectHeight != 0){
                scanBoxView.setBarcodeRectHeight(barcodeRectHeight);
            }
            //扫描线宽度
            int scanLineSize = json.getIntValue("scanLineSize");
            if (scanLineSize != 0){
                scanBoxView.setScanLineSize(scanLineSize);
            }
            //扫描线颜色，未设置时显示默认图片
            String scanLineColor = json.getString("scanLineColor");
            // With a color, the default scan line image is turned off so that the colored line is
            // drawn; without one, the default image is switched back on. For example,
            // scanLineColor "#00FF00" gives a plain green line.
            if (!TextUtils.isEmpty(scanLineColor)){
                Log.e("init scanLineColor",scanLineColor);
                scanBoxView.setScanLineColor(Color.parseColor(scanLineColor));
                scanBoxView.setShowDefaultScanLineDrawable(false);
            }else {
                scanBoxView.setShowDefaultScanLineDrawable(true);
            }
            //扫描框边框宽度
            int borderSize = json.getIntValue("borderSize");
            if (borderSize != 0){
                scanBoxView.setBorderSize(borderSize);
            }
            //扫码框边框颜色
            String borderColor = json.getString("borderColor");
            if (!TextUtils.isEmpty(borderColor)){
                scanBoxView.setBorderColor(Color.parseColor(borderColor));
            }
            //扫码下方提示文字
            String tipText = json.getString("tipText");
            if (!TextUtils.isEmpty(tipText)){
                scanBoxView.setTipText(tipText);
            }
            //扫码下方提示文字大小
            int tipTextSize = json.getIntValue("tipTextSize");
            if (tipTextSize != 0){
                scanBoxView.setTipTextSize(tipTextSize);
            }
            //扫码下方提示文字颜色
            String tipTextColor = json.getString("tipTextColor");
            if (!TextUtils.isEmpty(tipTextColor)){
                scanBoxView.setTipTextColor(Color.parseColor(tipTextColor));
            }
            //扫码下方提示文字与扫码框之间的间距
            int tipTextMargin = json.getIntValue("tipTextMargin");
            if (tipTextMargin != 0){
                scanBoxView.setTipTextMargin(tipTextMargin);
            }
            //扫码提示文字背景圆角
            int tipBackgroundRadius = json.getIntValue("tipBackgroundRadius");
            if (tipBackgroundRadius != 0){
                scanBoxView.setTipBackgroundRadius(tipBackgroundRadius);
            }
            //扫码提示文字背景颜色
            String tipBackgroundColor = json.getString("tipBackgroundColor");
            if (!TextUtils.isEmpty(tipBackgroundColor)){
                scanBoxView.setTipBackgroundColor(Color.parseColor(tipBackgroundColor));
            }
            //是否显示扫码提示文字背景
            scanBoxView.setShowTipBackground(json.getBooleanValue("isShowTipBackground"));
            //是否在扫码下方显示提示文字
            scanBoxView.setTipTextBelowRect(json.getBooleanValue("isTipTextBelowRect"));
            //是否自动缩放
            scanBoxView.setAutoZoom(json.getBooleanValue("isAutoZoom"));
            //是否显示定位点
            scanBoxView.setShowLocationPoint(json.getBooleanValue("isShowLocationPoint"));
            // Only stored here; it takes effect on the next successful scan.
            isContinuousScan = json.getBooleanValue("isContinuousScan");
        }
    }

    /**
     * Stops the current camera before opening the requested one, then restarts recognition with
     * the box shown, so a single call both switches the facing camera and resumes scanning.
     */
    @JSMethod
    public void startCamera(boolean isFront){
        getHostView().stopCamera();
        if (isFront) {
            getHostView().startCamera(Camera.CameraInfo.CAMERA_FACING_FRONT); // 使用前置摄像头预览
        }else {
            getHostView().startCamera(Camera.CameraInfo.CAMERA_FACING_BACK); // 使用后置摄像头预览
        }
        getHostView().startSpotAndShowRect(); // 显示扫描框，并开始识别
    }

    /**
     * Stops the preview; startCamera or onActivityStart opens it again.
     */
    @JSMethod
    public void stopCamera(){
        getHostView().stopCamera();
    }

    /**
     * startSpot and stopSpot control only recognition, and showScanRect and hiddenScanRect control
     * only the box; the combined methods below do both at once.
     */
    @JSMethod
    public void showScanRect(){
        getHostView().showScanRect();
    }

    @JSMethod
    public void hiddenScanRect(){
        getHostView().hiddenScanRect();
    }

    @JSMethod
    public void startSpot(){
        getHostView().startSpot();
    }

    @JSMethod
    public void stopSpot(){
        getHostView().stopSpot();
    }

    @JSMethod
    public void startSpotAndShowRect(){
        getHostView().startSpotAndShowRect();
    }

    @JSMethod
    public void stopSpotAndHiddenRect(){
        getHostView().stopSpotAndHiddenRect();
    }

    /**
     * Forwarded to the scan box view rather than to the scanner itself.
     */
    @JSMethod
    public void setOnlyDecodeScanBoxArea(boolean isOnlyDecodeScanBoxArea){
        getHostView().getScanBoxView().setOnlyDecodeScanBoxArea(isOnlyDecodeScanBoxArea);
    }

    @JSMethod
    public void openFlashlight(){
        getHostView().openFlashlight();
    }

    @JSMethod
    public void closeFlashlight(){
        getHostView().closeFlashlight();
    }

    @JSMethod
    public void changeToScanBarcodeStyle(){
        getHostView().changeToScanBarcodeStyle();
    }

    @JSMethod
    public void changeToScanQRCodeStyle(){
        getHostView().changeToScanQRCodeStyle();
    }

    @JSMethod
    public void setScanLineColor(@NonNull JSONObject json){
        Log.e("scanView", JSON.toJSONString(json));
        // Unlike scanAttribute, this requires the scanLineColor key. The default line image is
        // switched off first, then the parsed color is applied.
        getHostView().getScanBoxView().setShowDefaultScanLineDrawable(false);
        getHostView().getScanBoxView().setScanLineColor(Color.parseColor(json.getString("scanLineColor")));
    }

    @JSMethod
    public void setScanType(int scanType){
        // Values 0, 1 and 2 select the library's preset format groups with no extra hints, and 3
        // builds custom hints; any other value leaves the current type unchanged.
        switch (scanType){
            case 0: //all
                getHostView().setType(BarcodeType.ALL, null);
                break;
            case 1: //one
                getHostView().setType(BarcodeType.ONE_DIMENSION, null);
                break;
            case 2: //two
                getHostView().setType(BarcodeType.TWO_DIMENSION, null);
                break;
            case 3: //custom
                // Custom mode gives ZXing 17 formats to try, sets ASSUME_GS1, enables TRY_HARDER
                // (which trades speed for accuracy) and decodes text as UTF-8.
                Map<DecodeHintType, Object> hints = new HashMap<>();
                List<BarcodeFormat> formatList = new ArrayList<>();
                formatList.add(BarcodeFormat.AZTEC);
                formatList.add(BarcodeFormat.CODABAR);
                formatList.add(BarcodeFormat.CODE_39);
                formatList.add(BarcodeFormat.CODE_93);
                formatList.add(BarcodeFormat.CODE_128);
                formatList.add(BarcodeFormat.DATA_MATRIX);
                formatList.add(BarcodeFormat.EAN_8);
                formatList.add(BarcodeFormat.EAN_13);
                formatList.add(BarcodeFormat.ITF);
                formatList.add(BarcodeFormat.MAXICODE);
                formatList.add(BarcodeFormat.PDF_417);
                formatList.add(BarcodeFormat.QR_CODE);
                formatList.add(BarcodeFormat.RSS_14);
                formatList.add(BarcodeFormat.RSS_EXPANDED);
                formatList.add(BarcodeFormat.UPC_A);
                formatList.add(BarcodeFormat.UPC_E);
                formatList.add(BarcodeFormat.UPC_EAN_EXTENSION);

                hints.put(DecodeHintType.POSSIBLE_FORMATS, formatList);
                hints.put(DecodeHintType.ASSUME_GS1, Boolean.TRUE);
                hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
                getHostView().setType(BarcodeType.CUSTOM, hints);
                break;
        }
    }

    @JSMethod
    public void decodeQRCode(String path){
        getHostView().decodeQRCode(path);
    }

    @JSMethod
    public void setContinuousScan(boolean isContinuousScan){
        this.isContinuousScan = isContinuousScan;
    }

    /**
     * Reopens the preview when the activity starts again; recognition is not restarted here.
     */
    @Override
    public void onActivityStart() {
        super.onActivityStart();
        getHostView().startCamera();
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
        // Releases the camera while the activity is stopped.
        getHostView().stopCamera();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // The host view's onDestroy runs after the base class has handled the destroy.
        getHostView().onDestroy();
    }

    /**
     * 震动
     */
    private void vibrate() {
        // Vibrates for 200 milliseconds; called on each successful scan.
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    // 扫码事件回调方法
    @Override
    public void onScanQRCodeSuccess(String result) {
        // The event payload is {detail: {code: result}}. For example, a scanned "ABC123" fires
        // onScanResult with detail.code equal to "ABC123".
        vibrate();
        Map<String,String> detail = new HashMap<>();
        detail.put("code", result);
        Map<String, Object> data = new HashMap<>();
        data.put("detail",detail);
        fireEvent("onScanResult", data);
        // In continuous mode recognition is requested again right away, so the next code in view
        // fires another event; otherwise no new recognition is requested here, and script must
        // call startSpot or startSpotAndShowRect.
        if (isContinuousScan){
            startSpot();
        }
    }

    // 触发环境亮度改变回调
    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // The payload is {detail: {isDark: true or false}}, as passed in by the scanner.
        Map<String,Boolean> detail = new HashMap<>();
        detail.put("isDark", isDark);
        Map<String, Object> data = new HashMap<>();
        data.put("detail",detail);
        fireEvent("onCameraBrightnessChanged", data);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Reports a failure to open the camera with detail.cameraError set to -100, the only value
        // this method sends.
        Map<String,Integer> detail = new HashMap<>();
        detail.put("cameraError", -100);
        Map<String, Object> data = new HashMap<>();
        data.put("detail",detail);
        fireEvent("openCameraError", data);
    }


}
