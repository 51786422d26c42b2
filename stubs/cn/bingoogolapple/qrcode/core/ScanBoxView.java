// Replacement for the scanner library, written from ScanView's calls: the scan box drawn over the camera preview.
// Sizes are in px.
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
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scanLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tipBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int topOffset, rectWidth, rectHeight, barcodeRectHeight, cornerLength, tipTextMargin, tipBackgroundRadius;
    private int scanLineColor = Color.GREEN;
    private int scanLineTop;
    private String tipText;
    private boolean barcodeStyle, showDefaultScanLineDrawable = true, showTipBackground, tipTextBelowRect = true;
    private boolean autoZoom, showLocationPoint, onlyDecodeScanBoxArea;
    private PointF[] locationPoints;

    public ScanBoxView(Context context) {
        super(context);
        float dp = getResources().getDisplayMetrics().density;
        topOffset = (int) (90 * dp);
        rectWidth = rectHeight = (int) (200 * dp);
        barcodeRectHeight = (int) (140 * dp);
        cornerLength = (int) (20 * dp);
        tipTextMargin = tipBackgroundRadius = (int) (10 * dp);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dp);
        borderPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(3 * dp);
        cornerPaint.setColor(Color.WHITE);
        scanLinePaint.setStrokeWidth(dp);
        tipPaint.setTextSize(14 * dp);
        tipPaint.setColor(Color.WHITE);
        tipPaint.setTextAlign(Paint.Align.CENTER);
        tipBackgroundPaint.setColor(0x66000000);
    }

    /** The scan box in this view's coordinates, centred across and topOffset from the top. */
    public Rect getFramingRect() {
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
        postInvalidateDelayed(16);
    }

    void setBarcodeStyle(boolean barcodeStyle) {
        this.barcodeStyle = barcodeStyle;
        invalidate();
    }

    /** The points of the last code found, in this view's coordinates. */
    void setLocationPoints(PointF[] locationPoints) {
        this.locationPoints = locationPoints;
        invalidate();
    }

    boolean isAutoZoom() {
        return autoZoom;
    }

    boolean isOnlyDecodeScanBoxArea() {
        return onlyDecodeScanBoxArea;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
        invalidate();
    }

    public void setCornerSize(int cornerSize) {
        cornerPaint.setStrokeWidth(cornerSize);
        invalidate();
    }

    public void setCornerLength(int cornerLength) {
        this.cornerLength = cornerLength;
        invalidate();
    }

    public void setCornerColor(int cornerColor) {
        cornerPaint.setColor(cornerColor);
        invalidate();
    }

    public void setRectWidth(int rectWidth) {
        this.rectWidth = rectWidth;
        invalidate();
    }

    public void setRectHeight(int rectHeight) {
        this.rectHeight = rectHeight;
        invalidate();
    }

    public void setBarcodeRectHeight(int barcodeRectHeight) {
        this.barcodeRectHeight = barcodeRectHeight;
        invalidate();
    }

    public void setScanLineSize(int scanLineSize) {
        scanLinePaint.setStrokeWidth(scanLineSize);
        invalidate();
    }

    public void setScanLineColor(int scanLineColor) {
        this.scanLineColor = scanLineColor;
        invalidate();
    }

    public void setShowDefaultScanLineDrawable(boolean showDefaultScanLineDrawable) {
        this.showDefaultScanLineDrawable = showDefaultScanLineDrawable;
        invalidate();
    }

    public void setBorderSize(int borderSize) {
        borderPaint.setStrokeWidth(borderSize);
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
        invalidate();
    }

    public void setTipTextSize(int tipTextSize) {
        tipPaint.setTextSize(tipTextSize);
        invalidate();
    }

    public void setTipTextColor(int tipTextColor) {
        tipPaint.setColor(tipTextColor);
        invalidate();
    }

    public void setTipTextMargin(int tipTextMargin) {
        this.tipTextMargin = tipTextMargin;
        invalidate();
    }

    public void setTipBackgroundRadius(int tipBackgroundRadius) {
        this.tipBackgroundRadius = tipBackgroundRadius;
        invalidate();
    }

    public void setTipBackgroundColor(int tipBackgroundColor) {
        tipBackgroundPaint.setColor(tipBackgroundColor);
        invalidate();
    }

    public void setShowTipBackground(boolean showTipBackground) {
        this.showTipBackground = showTipBackground;
        invalidate();
    }

    public void setTipTextBelowRect(boolean tipTextBelowRect) {
        this.tipTextBelowRect = tipTextBelowRect;
        invalidate();
    }

    public void setAutoZoom(boolean autoZoom) {
        this.autoZoom = autoZoom;
    }

    public void setShowLocationPoint(boolean showLocationPoint) {
        this.showLocationPoint = showLocationPoint;
        invalidate();
    }

    public void setOnlyDecodeScanBoxArea(boolean onlyDecodeScanBoxArea) {
        this.onlyDecodeScanBoxArea = onlyDecodeScanBoxArea;
    }
}
