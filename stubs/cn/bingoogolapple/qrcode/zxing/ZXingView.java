// Replacement for the scanner library: the scanner view that decodes with zxing.
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class ZXingView extends QRCodeView {
    private static final EnumSet<BarcodeFormat> TWO_DIMENSION_FORMATS = EnumSet.of(BarcodeFormat.QR_CODE,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.AZTEC, BarcodeFormat.PDF_417, BarcodeFormat.MAXICODE);
    private final MultiFormatReader reader = new MultiFormatReader();

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(BarcodeType barcodeType, Map<DecodeHintType, Object> hintMap) {
        if (barcodeType != BarcodeType.CUSTOM) { // ALL: no POSSIBLE_FORMATS, every format
            // Only POSSIBLE_FORMATS is set here, whereas the library's prebuilt hint maps also
            // carry TRY_HARDER and a utf-8 CHARACTER_SET.
            hintMap = new EnumMap<>(DecodeHintType.class);
            if (barcodeType != BarcodeType.ALL) {
                hintMap.put(DecodeHintType.POSSIBLE_FORMATS, barcodeType == BarcodeType.TWO_DIMENSION
                        ? TWO_DIMENSION_FORMATS : EnumSet.complementOf(TWO_DIMENSION_FORMATS));
            }
        }
        reader.setHints(hintMap);
    }

    @Override
    protected Result decode(LuminanceSource source) {
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
