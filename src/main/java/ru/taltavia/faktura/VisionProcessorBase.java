package ru.taltavia.faktura;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import ru.taltavia.faktura.barcode.DecodeCallback;

/**
 * Base of the ML Kit image processors: one camera frame is processed at a time (frames that come
 * while one is being processed are dropped), the result goes to onSuccess/onFailure.
 */
public abstract class VisionProcessorBase<T> {
    protected final Context context;
    protected final DecodeCallback decodeCallback;
    private boolean processing;
    private boolean stopped;

    protected VisionProcessorBase(Context context, DecodeCallback decodeCallback) {
        this.context = context;
        this.decodeCallback = decodeCallback;
    }

    protected abstract Task<T> detectInImage(@NonNull InputImage image);

    protected abstract void onSuccess(@NonNull T results);

    protected abstract void onFailure(@NonNull Exception e);

    /**
     * A preview frame in NV21 with its size and rotation in degrees.
     */
    public void processByteArray(byte[] data, int width, int height, int rotation) {
        if (stopped || processing) return;
        processing = true;
        InputImage image = InputImage.fromByteArray(data, width, height, rotation, InputImage.IMAGE_FORMAT_NV21);
        detectInImage(image)
                .addOnSuccessListener(results -> {
                    processing = false;
                    if (!stopped) onSuccess(results);
                })
                .addOnFailureListener(e -> {
                    processing = false;
                    if (!stopped) onFailure(e);
                });
    }

    public void stop() {
        stopped = true;
    }
}
