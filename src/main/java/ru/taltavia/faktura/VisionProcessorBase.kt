/*
 * Turns camera preview frames into ML Kit InputImages and runs the subclass's detectInImage on
 * them one frame at a time. The Task's result goes to onSuccess and its error to onFailure. The
 * processing flag drops frames while a detection is running. isShutdown, set by stop, refuses new
 * frames and also silences detections that finish after stop. Subclasses supply the three abstract
 * methods and use the shared context and decodeCallback.
 */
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

    @Volatile
    private var processing = false

    /**
     * A camera preview frame (NV21, size, rotation in degrees); frames that come while one is being
     * processed are dropped.
     */
    fun processByteArray(data: ByteArray, width: Int, height: Int, rotation: Int) {
        if (isShutdown || processing) return
        processing = true
        val image = InputImage.fromByteArray(data, width, height, rotation, InputImage.IMAGE_FORMAT_NV21)
        detectInImage(image)
            .addOnSuccessListener { results ->
                processing = false
                // processing is reset before the shutdown check, so after stop a finished
                // detection leaves the flag clear even though its result is discarded.
                if (!isShutdown) onSuccess(results)
            }
            .addOnFailureListener { e ->
                processing = false
                if (!isShutdown) onFailure(e)
            }
    }
}
