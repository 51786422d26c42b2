// Replacement for the scanner library: the scan box over the preview (sizes in px).
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

public class ScanBoxView extends View {
    private final Paint borderPaint = new Paint();
    private final Paint cornerPaint = new Paint();
    private final Paint scanLinePaint = new Paint();
    private final Paint tipPaint = new Paint();
    private final Paint tipBackgroundPaint = new Paint();
    /**
     * Defaults here are raw pixels, whereas the library converts its default sizes from dp, so the
     * box, corners and tip text come out smaller on dense screens.
     */
    private int topOffset = 90, rectWidth = 200, rectHeight = 200, barcodeRectHeight = 140, cornerLength = 20;
    private int tipTextMargin = 10, tipBackgroundRadius = 10;
    private int scanLineColor;
    private int scanLineTop;
    private String tipText;
    private boolean showDefaultScanLineDrawable = true, showTipBackground, tipTextBelowRect = true, showLocationPoint;
    // set or read by QRCodeView
    boolean barcodeStyle, autoZoom, onlyDecodeScanBoxArea;
    PointF[] locationPoints;

    public ScanBoxView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(3);
        cornerPaint.setColor(Color.WHITE);
        tipPaint.setTextSize(14);
        tipPaint.setColor(Color.WHITE);
        tipPaint.setTextAlign(Paint.Align.CENTER);
        tipBackgroundPaint.setColor(0x66000000);
    }

    Rect getFramingRect() {
        int left = (getWidth() - rectWidth) / 2;
        return new Rect(left, topOffset, left + rectWidth, topOffset + (barcodeStyle ? barcodeRectHeight : rectHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect box = getFramingRect();
        canvas.drawRect(box, borderPaint);
        float c = cornerLength;
        for (float[] corner : new float[][]{{box.left, box.top, 1, 1}, {box.right, box.top, -1, 1},
                {box.left, box.bottom, 1, -1}, {box.right, box.bottom, -1, -1}}) {
            canvas.drawLine(corner[0], corner[1], corner[0] + corner[2] * c, corner[1], cornerPaint);
            canvas.drawLine(corner[0], corner[1], corner[0], corner[1] + corner[3] * c, cornerPaint);
        }
        scanLineTop = scanLineTop + 4 > box.height() ? 0 : scanLineTop + 4;
        // When the default scan line is on, this stub draws a plain green line and ignores
        // scanLineColor, whereas the library draws its default scan line image tinted with that
        // color.
        scanLinePaint.setColor(showDefaultScanLineDrawable ? Color.GREEN : scanLineColor);
        canvas.drawLine(box.left, box.top + scanLineTop, box.right, box.top + scanLineTop, scanLinePaint);
        if (!TextUtils.isEmpty(tipText)) {
            float size = tipPaint.getTextSize();
            float y = tipTextBelowRect ? box.bottom + tipTextMargin + size : box.top - tipTextMargin;
            if (showTipBackground) {
                float half = tipPaint.measureText(tipText) / 2 + size / 2;
                canvas.drawRoundRect(new RectF(box.centerX() - half, y - size, box.centerX() + half, y + size / 3),
                        tipBackgroundRadius, tipBackgroundRadius, tipBackgroundPaint);
            }
            canvas.drawText(tipText, box.centerX(), y, tipPaint);
        }
        if (showLocationPoint && locationPoints != null) {
            for (PointF point : locationPoints) {
                canvas.drawCircle(point.x, point.y, cornerPaint.getStrokeWidth(), cornerPaint);
            }
        }
        postInvalidateDelayed(16); // so that each value set shows
    }

    public void setTopOffset(int topOffset) { this.topOffset = topOffset; }
    public void setCornerSize(int cornerSize) { cornerPaint.setStrokeWidth(cornerSize); }
    public void setCornerLength(int cornerLength) { this.cornerLength = cornerLength; }
    public void setCornerColor(int cornerColor) { cornerPaint.setColor(cornerColor); }
    public void setRectWidth(int rectWidth) { this.rectWidth = rectWidth; }
    public void setRectHeight(int rectHeight) { this.rectHeight = rectHeight; }
    public void setBarcodeRectHeight(int barcodeRectHeight) { this.barcodeRectHeight = barcodeRectHeight; }
    public void setScanLineSize(int scanLineSize) { scanLinePaint.setStrokeWidth(scanLineSize); }
    public void setScanLineColor(int scanLineColor) { this.scanLineColor = scanLineColor; }
    public void setShowDefaultScanLineDrawable(boolean showDefaultScanLineDrawable) { this.showDefaultScanLineDrawable = showDefaultScanLineDrawable; }
    public void setBorderSize(int borderSize) { borderPaint.setStrokeWidth(borderSize); }
    public void setBorderColor(int borderColor) { borderPaint.setColor(borderColor); }
    public void setTipText(String tipText) { this.tipText = tipText; }
    public void setTipTextSize(int tipTextSize) { tipPaint.setTextSize(tipTextSize); }
    public void setTipTextColor(int tipTextColor) { tipPaint.setColor(tipTextColor); }
    public void setTipTextMargin(int tipTextMargin) { this.tipTextMargin = tipTextMargin; }
    public void setTipBackgroundRadius(int tipBackgroundRadius) { this.tipBackgroundRadius = tipBackgroundRadius; }
    public void setTipBackgroundColor(int tipBackgroundColor) { tipBackgroundPaint.setColor(tipBackgroundColor); }
    public void setShowTipBackground(boolean showTipBackground) { this.showTipBackground = showTipBackground; }
    public void setTipTextBelowRect(boolean tipTextBelowRect) { this.tipTextBelowRect = tipTextBelowRect; }
    public void setAutoZoom(boolean autoZoom) { this.autoZoom = autoZoom; }
    public void setShowLocationPoint(boolean showLocationPoint) { this.showLocationPoint = showLocationPoint; }
    public void setOnlyDecodeScanBoxArea(boolean onlyDecodeScanBoxArea) { this.onlyDecodeScanBoxArea = onlyDecodeScanBoxArea; }
}
