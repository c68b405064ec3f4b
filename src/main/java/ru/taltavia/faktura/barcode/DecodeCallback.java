package ru.taltavia.faktura.barcode;

/**
 * Gets the text of a decoded QR/bar code, or the reason it could not be read.
 */
public interface DecodeCallback {
    void onDecoded(String decodedText);

    void onError(String error);
}
