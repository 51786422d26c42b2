// Replacement for the scanner library, written from ScanView's calls: the kinds of code that ZXingView reads.
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    ALL, ONE_DIMENSION, TWO_DIMENSION, CUSTOM
}
