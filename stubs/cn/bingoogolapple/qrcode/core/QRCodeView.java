// Replacement for the scanner library: the camera preview with a scan box over it.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);
        void onCameraAmbientBrightnessChanged(boolean isDark);
        void onScanQRCodeOpenCameraError();
    }

    private final ScanBoxView scanBoxView;
    private Delegate delegate;
    private Camera camera;
    private Camera.Size previewSize;
    private int cameraFacing;
    private boolean spotting;
    private boolean dark;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scanBoxView = new ScanBoxView(context);
        scanBoxView.setVisibility(GONE);
        addView(scanBoxView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    protected abstract Result decode(LuminanceSource source);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void startCamera() {
        startCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public void startCamera(int cameraFacing) {
        if (camera != null && this.cameraFacing == cameraFacing) {
            return;
        }
        releaseCamera();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == cameraFacing) {
                try {
                    camera = Camera.open(id);
                    previewSize = camera.getParameters().getPreviewSize();
                    camera.setPreviewCallback(this);
                    camera.startPreview();
                    this.cameraFacing = cameraFacing;
                    return;
                } catch (Exception e) {
                    releaseCamera();
                    break;
                }
            }
        }
        if (delegate != null) {
            delegate.onScanQRCodeOpenCameraError();
        }
    }

    public void stopCamera() {
        stopSpot();
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startSpot() {
        spotting = true;
    }

    public void stopSpot() {
        spotting = false;
    }

    public void showScanRect() {
        scanBoxView.setVisibility(VISIBLE);
    }

    public void hiddenScanRect() {
        scanBoxView.setVisibility(GONE);
    }

    public void startSpotAndShowRect() {
        startSpot();
        showScanRect();
    }

    public void stopSpotAndHiddenRect() {
        stopSpot();
        hiddenScanRect();
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String flashMode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
        }
    }

    public void changeToScanBarcodeStyle() {
        scanBoxView.barcodeStyle = true;
    }

    public void changeToScanQRCodeStyle() {
        scanBoxView.barcodeStyle = false;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /**
     * Decodes on the calling thread and calls the delegate before returning, whereas the library
     * decodes the picture in a background task and reports afterwards on the main thread.
     */
    public void decodeQRCode(String picturePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Result result = decode(new RGBLuminanceSource(width, height, pixels));
        if (result != null && delegate != null) {
            delegate.onScanQRCodeSuccess(result.getText());
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        int width = previewSize.width, height = previewSize.height;
        long sum = 0;
        for (int i = 0; i < width * height; i++) {
            sum += data[i] & 0xFF;
        }
        if (dark != sum / (width * height) < 60) {
            dark = !dark;
            if (delegate != null) {
                delegate.onCameraAmbientBrightnessChanged(dark);
            }
        }
        if (!spotting || delegate == null) {
            return;
        }
        Rect area = new Rect(0, 0, width, height);
        if (scanBoxView.onlyDecodeScanBoxArea && getWidth() > 0 && getHeight() > 0) {
            Rect box = scanBoxView.getFramingRect();
            area.intersect(box.left * width / getWidth(), box.top * height / getHeight(),
                    box.right * width / getWidth(), box.bottom * height / getHeight());
        }
        Result result = decode(new PlanarYUVLuminanceSource(data, width, height, area.left, area.top,
                area.width(), area.height(), false));
        if (result == null) {
            return;
        }
        ResultPoint[] resultPoints = result.getResultPoints();
        PointF[] points = new PointF[resultPoints.length];
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF((resultPoints[i].getX() + area.left) * getWidth() / width,
                    (resultPoints[i].getY() + area.top) * getHeight() / height);
            minX = Math.min(minX, points[i].x);
            maxX = Math.max(maxX, points[i].x);
        }
        scanBoxView.locationPoints = points;
        Camera.Parameters parameters = camera.getParameters();
        if (scanBoxView.autoZoom && maxX - minX < scanBoxView.getFramingRect().width() / 4f
                && parameters.isZoomSupported() && parameters.getZoom() < parameters.getMaxZoom()) {
            parameters.setZoom(parameters.getZoom() + 1);
            camera.setParameters(parameters);
        }
        stopSpot();
        delegate.onScanQRCodeSuccess(result.getText());
    }
}
