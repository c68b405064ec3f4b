/*
 * Receives the text a scanner decoded, or an error message that may be null.
 */
package ru.taltavia.faktura.barcode

/**
 * Told what a scanned code holds, or why it could not be read.
 */
interface DecodeCallback {
    fun onDecoded(decodedText: String)

    fun onError(message: String?)
}
