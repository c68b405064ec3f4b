/*
 * Runs ML Kit barcode detection on images and passes the results to decodeCallback. Images come
 * either from the VisionProcessorBase pipeline through detectInImage or from a file Uri in
 * decodeImage. Raw values go to onDecoded, and failures go to onError.
 */
package ru.taltavia.faktura.barcode

import android.content.Context
import android.net.Uri
import java.io.IOException

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage

import ru.taltavia.faktura.VisionProcessorBase

/** Detects barcodes with ML Kit and reports their raw values to the decode callback.  */
class BarcodeScannerProcessor(context: Context, decodeCallback: DecodeCallback) :
    VisionProcessorBase<List<Barcode>>(context, decodeCallback) {

    /**
     * One client is created per processor and closed in stop.
     */
    private val barcodeScanner: BarcodeScanner = BarcodeScanning.getClient()

    override fun stop() {
        super.stop()
        barcodeScanner.close()
    }

    override fun detectInImage(image: InputImage): Task<List<Barcode>> {
        return barcodeScanner.process(image)
    }

    /**
     * Each barcode that has a non-null raw value gets its own onDecoded call, so three readable
     * barcodes give three calls. An empty list gives none.
     */
    override fun onSuccess(barcodes: List<Barcode>) {
        for (barcode in barcodes) {
            barcode.rawValue?.also {
                decodeCallback.onDecoded(it)
            }
        }
    }

    override fun onFailure(e: Exception) {
        decodeCallback.onError(e.localizedMessage)
    }

    /**
     * A null uri or context does nothing, with no callback.
     */
    fun decodeImage(uri: Uri?, context: Context?) {
        if (uri != null && context != null) {
            val image = try {
                InputImage.fromFilePath(context, uri)
            } catch (e: IOException) {
                decodeCallback.onError("")
                return
            }
            detectInImage(image)
                .addOnSuccessListener(OnSuccessListener { results: List<Barcode> -> onSuccess(results) })
                .addOnFailureListener(
                    OnFailureListener {
                        // This path reports an empty message rather than routing through
                        // onFailure.
                        decodeCallback.onError("")
                    }
                )
        }
    }
}
