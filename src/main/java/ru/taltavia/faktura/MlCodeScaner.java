/*
 * Ties the camera lifecycle to the preview surface. onResume opens the camera and surfaceCreated
 * marks the surface ready; whichever comes second starts the preview, which streams every frame to
 * the BarcodeScannerProcessor. onPause and onDestroy release the camera, and onDestroy also stops
 * the processor. initScaner must run before onResume for the camera to open, while
 * initScanerForImage sets up only the processor, for decodeImage.
 */
package ru.taltavia.faktura;

import android.content.Context;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import ru.taltavia.faktura.barcode.BarcodeScannerProcessor;
import ru.taltavia.faktura.barcode.DecodeCallback;
import ru.taltavia.faktura.multibank.R;

/**
 * The QR/bar code scanner of the payment screens: the camera preview in the given container with
 * its frames decoded by ML Kit (BarcodeScannerProcessor), the torch, and the decoding of a picked
 * picture. Results and errors go to the DecodeCallback. Without a camera (or its permission) the
 * preview stays empty and only pictures can be decoded.
 */
@SuppressWarnings("deprecation")
public class MlCodeScaner implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Stays null if neither init method could build it; decodeImage and onPreviewFrame then do
     * nothing.
     */
    private BarcodeScannerProcessor processor;
    private SurfaceView surfaceView;
    private Camera camera;
    private FirebaseCrashlytics crashlytics;
    /**
     * Holds the last torch state set while a camera was open and drives the label from
     * getFlashEnabledText.
     */
    private boolean flashEnabled;
    private boolean surfaceReady;
    /**
     * Captured in startPreview and passed with every frame, so the processor knows the frame's
     * dimensions.
     */
    private int previewWidth;
    private int previewHeight;

    /**
     * Puts the camera preview into the container; the camera opens on onResume.
     */
    public void initScaner(RelativeLayout container, DecodeCallback callback, LifecycleOwner owner,
                           FirebaseCrashlytics crashlytics) {
        this.crashlytics = crashlytics;
        Context context = container.getContext();
        processor = new BarcodeScannerProcessor(context, callback);
        surfaceView = new SurfaceView(context);
        // Index 0 puts the preview behind the container's other children, which stay visible on
        // top.
        container.addView(surfaceView, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(this);
    }

    /**
     * For decoding a picked picture only (no camera).
     */
    public void initScanerForImage(DecodeCallback callback) {
        // A context is taken only when the callback is a Fragment attached to one; otherwise
        // processor is left as it was.
        Context context = callback instanceof androidx.fragment.app.Fragment
                ? ((androidx.fragment.app.Fragment) callback).getContext() : null;
        if (context != null) {
            processor = new BarcodeScannerProcessor(context, callback);
        }
    }

    public void decodeImage(Uri uri, Context context) {
        if (processor != null) processor.decodeImage(uri, context);
    }

    public void onResume() {
        // No preview view means image-only mode. An already open camera is kept, so repeated
        // onResume calls open it only once.
        if (surfaceView == null || camera != null) return;
        try {
            // Camera.open returns the first back-facing camera, or null if there is none, and
            // throws when the camera is busy or permission is missing. In every failing case
            // camera ends up null and the preview stays empty.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
            if (crashlytics != null) crashlytics.log("camera is not available: " + e.getMessage());
        }
        // If the surface is not ready yet, surfaceCreated starts the preview later.
        if (camera != null && surfaceReady) startPreview();
    }

    public void onPause() {
        releaseCamera();
    }

    public void onDestroy() {
        releaseCamera();
        if (processor != null) processor.stop();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The frame callback is cleared before stopping, so no frame reaches the processor
            // during release. Setting camera to null lets the next onResume reopen it.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            // The display must be attached before startPreview. The preview size is read from the
            // current parameters as they stand.
            camera.setPreviewDisplay(surfaceView.getHolder());
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                // Continuous picture focus is set only when the camera lists it; otherwise the
                // default focus mode stays.
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Turns only the on-screen image. Frame bytes keep the sensor orientation, which is
            // why onPreviewFrame passes rotation 90.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Any failure here is recorded and the preview stays off, while the camera stays open
            // until it is released.
            if (crashlytics != null) crashlytics.recordException(e);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (processor != null && data != null) {
            // Frames arrive in the camera's preview format, which is NV21 by default since the
            // format is never changed.
            processor.processByteArray(data, previewWidth, previewHeight, 90);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // Covers the case where the camera opened before the surface existed.
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next surfaceCreated restarts the preview if the camera is still open.
        surfaceReady = false;
    }

    public boolean isFlashSupported() {
        // Without an open camera, such as before onResume or after onPause, the torch is reported
        // as unsupported.
        if (camera == null) return false;
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public boolean isFlashEnabled() {
        return flashEnabled;
    }

    public void setFlashEnabled(boolean enabled) {
        // With no camera the request is ignored and flashEnabled keeps its old value.
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        flashEnabled = enabled;
    }

    public int getFlashEnabledText() {
        // Names the action a tap would take, so while the torch is on the label is flash_off.
        return flashEnabled ? R.string.flash_off : R.string.flash_on;
    }
}
