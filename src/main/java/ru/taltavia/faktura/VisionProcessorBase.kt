package ru.taltavia.faktura

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import ru.taltavia.faktura.barcode.DecodeCallback

/**
 * Base of an image recogniser: it detects in an image and hands the results (or the failure) to
 * the callback; stop frees what the recogniser holds.
 */
abstract class VisionProcessorBase<T>(protected val context: Context, protected val decodeCallback: DecodeCallback) {

    @Volatile
    protected var isShutdown = false

    open fun stop() {
        isShutdown = true
    }

    protected abstract fun detectInImage(image: InputImage): Task<T>

    protected abstract fun onSuccess(barcodes: T)

    protected abstract fun onFailure(e: Exception)
}
