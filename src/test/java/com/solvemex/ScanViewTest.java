/*
 * Checks the scan component against Robolectric's camera, permission, toast, vibrator and canvas
 * shadows. Each test opens a fresh component through ScanPageExample's helpers and records every
 * event as its type followed by its detail. It then drives the component with synthetic NV21
 * preview frames that hold a zxing-drawn code, or with PNG files of such codes. Assertions read
 * the open camera back through reflection and read the scan box from the shapes it draws.
 */
package com.solvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanViewTest {
    /**
     * The listener in open records the type followed by the string of the detail value, so
     * decoding the text hello gives exactly this entry.
     */
    private static final String QR = "onScanResult{code=hello}";
    private final List<String> events = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private ScanView scanView;

    /**
     * Each call builds a new component; true grants the camera permission, while false grants
     * nothing but never revokes an earlier grant.
     */
    private void open(boolean granted) {
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        ScanPageExample.addBackAndFrontCameras();
        scanView = ScanPageExample.create(activity, (type, params) -> events.add(type + params.get("detail")));
    }

    private Camera camera() {
        return ReflectionHelpers.getField(scanView.getHostView(), "camera");
    }

    private static BitMatrix code(BarcodeFormat format, String text) throws Exception {
        // A QR code is requested at 120 by 120 pixels and any other format at 240 wide by 120
        // high, which gives a linear barcode room for its bars.
        return new MultiFormatWriter().encode(text, format, format == BarcodeFormat.QR_CODE ? 120 : 240, 120);
    }

    private static int[] pixels(BitMatrix code) {
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = code.get(i % code.getWidth(), i / code.getWidth()) ? Color.BLACK : Color.WHITE;
        }
        return pixels;
    }

    /** 640x480 NV21 */
    private void frame(BitMatrix code, int x, int y, int luminance) {
        // The buffer holds 640 * 480 luma bytes followed by 640 * 480 / 2 chroma bytes, 460800 in
        // all; the fill gives every pixel one brightness, and the code overwrites only luma bytes.
        byte[] data = new byte[640 * 480 * 3 / 2];
        Arrays.fill(data, (byte) luminance);
        int[] pixels = code == null ? new int[0] : pixels(code);
        for (int i = 0; i < pixels.length; i++) {
            // Casting an ARGB color to byte keeps its low eight bits, so black becomes 0 and white
            // becomes 255. Pixel i lands at row y + i / width and column x + i % width of the luma
            // plane.
            data[(y + i / code.getWidth()) * 640 + x + i % code.getWidth()] = (byte) pixels[i];
        }
        shadowOf(camera()).invokePreviewCallback(data);
    }

    private void qrFrame() throws Exception {
        // Places a 120-pixel QR code of hello at columns 260 to 379 and rows 150 to 269 on a white
        // background.
        frame(code(BarcodeFormat.QR_CODE, "hello"), 260, 150, 255);
    }

    private static String picture(BitMatrix code) throws Exception {
        BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, code.getWidth(), code.getHeight(), pixels(code), 0, code.getWidth());
        File file = File.createTempFile("code", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    private ShadowLegacyCanvas drawScanBox() {
        Canvas canvas = new Canvas();
        scanView.getHostView().getScanBoxView().draw(canvas);
        return (ShadowLegacyCanvas) shadowOf(canvas);
    }

    @Test
    public void opensTheScannerOnlyWithCameraGranted() throws Exception {
        open(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Without the permission, creating the component must request exactly the camera
        // permission under PERMISSION_CODE_FIRST and open no camera.
        assertEquals(List.of(ScanView.PERMISSION_CODE_FIRST, Manifest.permission.CAMERA), List.of(request.requestCode, request.requestedPermissions[0]));
        assertNull(camera());
        open(true);
        assertTrue(shadowOf(camera()).isPreviewing() && scanView.getHostView().getScanBoxView().isShown());
        qrFrame();
        assertEquals(List.of(QR), events);
    }

    @Test
    public void permissionAnswerStartsTheScannerOnlyWhenGranted() throws Exception {
        open(false);
        String[] camera = {Manifest.permission.CAMERA};
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        // An answer with another request code must be ignored, and a denial must only show the
        // toast, so neither may open a camera.
        scanView.onRequestPermissionsResult(7, camera, granted);
        scanView.onRequestPermissionsResult(ScanView.PERMISSION_CODE_FIRST, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请手动打开该应用需要的权限", ShadowToast.getTextOfLatestToast());
        assertNull(camera());
        scanView.onRequestPermissionsResult(ScanView.PERMISSION_CODE_FIRST, camera, granted);
        qrFrame();
        assertEquals(List.of(QR), events);
    }

    @Test
    public void scanAttributeReachesTheScanBoxAndCamera() {
        open(true);
        Camera back = camera();
        scanView.setCustomAttribute(JSON.parseObject("{style:1,isFront:true,topOffset:10,rectWidth:100,barcodeRectHeight:40,"
                + "borderColor:'red',cornerColor:'green',scanLineColor:'blue',tipText:'tip',tipTextMargin:5,isTipTextBelowRect:true}"));
        // isFront must switch the component to camera id 1, the front one registered by the
        // helper, and release the back camera.
        assertTrue(ShadowCamera.getLastOpenedCameraId() == 1 && shadowOf(back).isReleased());
        ShadowLegacyCanvas canvas = drawScanBox();
        int left = (scanView.getHostView().getWidth() - 100) / 2;
        // Drawn rect 0 is the border. Its left edge centres width 100 in the view, its top is
        // topOffset 10, and its bottom is 10 + 40 = 50 from barcodeRectHeight, so style 1 must
        // select the barcode style.
        assertEquals(new RectF(left, 10, left + 100, 50), canvas.getDrawnRect(0).rect);
        assertEquals(List.of(Color.RED, Color.GREEN, Color.BLUE), List.of(canvas.getDrawnRect(0).paint.getColor(),
                canvas.getDrawnLine(0).paint.getColor(), canvas.getDrawnLine(8).paint.getColor()));
        // With the tip below the rect, its baseline is bottom 50 + margin 5 + text size.
        assertEquals(55 + canvas.getDrawnTextEvent(0).paint.getTextSize(), canvas.getDrawnTextEvent(0).y, 0);
    }

    @Test
    public void cameraFollowsTheCallsAndTheActivity() throws Exception {
        open(true);
        Camera back = camera();
        scanView.stopSpot();
        // stopSpot came first, yet the frame still fires one event, so startCamera must turn
        // recognition back on as it switches to the front camera.
        scanView.startCamera(true);
        qrFrame();
        assertTrue(ShadowCamera.getLastOpenedCameraId() == 1 && shadowOf(back).isReleased() && events.size() == 1);
        scanView.stopCamera();
        assertNull(camera());
        // The activity start hook must reopen the back camera, id 0, and the stop and destroy
        // hooks must release it.
        scanView.onActivityStart();
        assertTrue(ShadowCamera.getLastOpenedCameraId() == 0 && shadowOf(camera()).isPreviewing());
        scanView.onActivityStop();
        assertNull(camera());
        scanView.onActivityStart();
        scanView.onActivityDestroy();
        assertNull(camera());
    }

    @Test
    public void scanBoxAndRecognitionSwitchOnAndOff() throws Exception {
        open(true);
        View box = scanView.getHostView().getScanBoxView();
        // With recognition stopped, the first frame fires nothing. After showScanRect and
        // startSpot the second frame fires an event, and after stopSpot the third fires nothing.
        scanView.stopSpotAndHiddenRect();
        qrFrame();
        scanView.showScanRect();
        scanView.startSpot();
        qrFrame();
        scanView.hiddenScanRect();
        scanView.stopSpot();
        qrFrame();
        assertEquals(List.of(false, 1), List.of(box.isShown(), events.size()));
        scanView.startSpotAndShowRect();
        // Here only the box area, mapped into preview coordinates, is decoded, and the test
        // expects a code at the frame's top-left corner to fall outside it.
        scanView.setOnlyDecodeScanBoxArea(true);
        frame(code(BarcodeFormat.QR_CODE, "hello"), 0, 0, 255);
        assertEquals(1, events.size());
        scanView.setOnlyDecodeScanBoxArea(false);
        frame(code(BarcodeFormat.QR_CODE, "hello"), 0, 0, 255);
        assertEquals(List.of(true, 2), List.of(box.isShown(), events.size()));
    }

    @Test
    public void flashlightSwitchesTheTorch() {
        open(true);
        scanView.openFlashlight();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        scanView.closeFlashlight();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
    }

    @Test
    public void styleAndScanLineColorChangeTheLook() {
        open(true);
        scanView.changeToScanBarcodeStyle();
        float barcodeHeight = drawScanBox().getDrawnRect(0).rect.height();
        scanView.changeToScanQRCodeStyle();
        scanView.setScanLineColor(JSON.parseObject("{scanLineColor:'blue'}"));
        assertTrue(drawScanBox().getDrawnRect(0).rect.height() > barcodeHeight);
        assertEquals(Color.BLUE, drawScanBox().getDrawnLine(8).paint.getColor());
    }

    @Test
    public void scanTypeLeavesOutTheOtherCodes() throws Exception {
        open(true);
        String qr = picture(code(BarcodeFormat.QR_CODE, "hello"));
        String barcode = picture(code(BarcodeFormat.CODE_128, "12345"));
        // Types 1, 2 and 3 in turn give only the barcode, only the QR code, and both, which is the
        // order of the expected list.
        for (int type = 1; type <= 3; type++) {
            scanView.setScanType(type);
            scanView.decodeQRCode(qr);
            scanView.decodeQRCode(barcode);
        }
        assertEquals(List.of("onScanResult{code=12345}", QR, QR, "onScanResult{code=12345}"), events);
    }

    @Test
    public void scanResultVibratesAndStopsUnlessContinuous() throws Exception {
        open(true);
        qrFrame();
        // Without continuous scanning a result stops recognition, so the second frame fires
        // nothing, and the single result vibrates for 200 ms.
        qrFrame();
        assertEquals(200, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        scanView.setContinuousScan(true);
        scanView.startSpot();
        // In continuous mode both frames fire, so recognition must stay on after each result.
        qrFrame();
        qrFrame();
        assertEquals(List.of(QR, QR, QR), events);
    }

    @Test
    public void decodeQRCodeReadsAPictureAndIgnoresAMissingOne() throws Exception {
        open(true);
        scanView.decodeQRCode("/no/such.png");
        scanView.decodeQRCode(picture(code(BarcodeFormat.QR_CODE, "hello")));
        assertEquals(List.of(QR), events);
    }

    @Test
    public void brightnessChangesFireOncePerChange() {
        open(true);
        // These frames carry no code. Average luma 10 is below QRCodeView's threshold of 60, so
        // the first frame reports dark, the repeat reports nothing, and luma 200 reports light.
        frame(null, 0, 0, 10);
        frame(null, 0, 0, 10);
        frame(null, 0, 0, 200);
        assertEquals(List.of("onCameraBrightnessChanged{isDark=true}", "onCameraBrightnessChanged{isDark=false}"), events);
    }

    @Test
    public void aMissingCameraFiresOpenCameraError() {
        open(true);
        // With every camera unregistered, switching to the front camera finds none, and the only
        // event is openCameraError with code -100.
        ShadowCamera.clearCameraInfo();
        scanView.startCamera(true);
        assertEquals(List.of("openCameraError{cameraError=-100}"), events);
    }
}
