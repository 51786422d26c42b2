// Replacement for the scanner library: the kinds of code that ZXingView reads.
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    ALL, ONE_DIMENSION, TWO_DIMENSION, CUSTOM
}
