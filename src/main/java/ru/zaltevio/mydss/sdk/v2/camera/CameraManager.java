/*
 * Owns one camera opened through CameraOpener and drives it for the QR scanner. openDriver opens
 * the camera and attaches the preview surface, and startPreview starts the frames.
 * requestPreviewFrame arms a one-shot callback that hands the next frame to a UIScannerActivity.
 * The manager passes itself to its CameraPreviewCallback at construction. Every method that
 * touches the camera is synchronized on the manager, so callers on different threads see the same
 * camera, preview flag and resolution. The expected order is open, start preview, request frames
 * repeatedly, stop preview, close.
 */
package ru.zaltevio.mydss.sdk.v2.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import androidx.core.content.ContextCompat;

import java.io.IOException;

import ru.zaltevio.mydss.sdk.v2.UIScannerActivity;

/**
 * Управление камерой сканера QR: открытие, превью и выдача кадров в UIScannerActivity.
 */
public final class CameraManager implements ResolutionProvider {

    private static final String TAG = CameraManager.class.getSimpleName();

    private final Application application;
    private final CameraPreviewCallback previewCallback;
    /**
     * Null until openDriver succeeds and again after closeDriver; isOpen reports exactly this.
     */
    private OpenCamera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Preview size read on each openDriver; null when the parameters report none.
     */
    private Point resolution;
    /**
     * Guards start and stop so repeated calls do not restart or re-stop the hardware preview.
     */
    private boolean previewing;

    public CameraManager(Application application) {
        this.application = application;
        this.previewCallback = new CameraPreviewCallback(this);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * Есть ли разрешение на камеру; до Android M оно дано при установке.
     */
    public boolean checkPermission(SurfaceHolder holder, Activity activity, boolean isOldCamera) {
        // The holder is stored even when permission is missing, so a later openDriver() without
        // arguments still attaches it.
        this.surfaceHolder = holder;
        // When isOldCamera is true the runtime permission check is skipped entirely.
        return isOldCamera || ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        this.surfaceHolder = holder;
        openDriver();
    }

    public synchronized void openDriver() throws IOException {
        // An already open camera is reused; only its resolution and surface are refreshed.
        if (camera == null) {
            camera = CameraOpener.openCamera(-1);
            if (camera == null) {
                throw new IOException("Camera.open() failed to return object from driver");
            }
        }
        Camera.Parameters parameters = camera.getCamera().getParameters();
        Camera.Size size = parameters.getPreviewSize();
        resolution = size != null ? new Point(size.width, size.height) : null;
        if (surfaceHolder != null) {
            // Without a holder the camera opens but has no preview surface to draw on.
            camera.getCamera().setPreviewDisplay(surfaceHolder);
        }
        CameraLogger.log(TAG, "Camera opened, preview " + resolution);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // Releases the hardware so the camera can be opened again later.
            camera.getCamera().release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.getCamera().startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // The one-shot callback is cleared so a pending frame request is dropped along with
            // the preview.
            camera.getCamera().setOneShotPreviewCallback(null);
            camera.getCamera().stopPreview();
            // Drops the reference to the scanner activity.
            previewCallback.setScanner(null);
            previewing = false;
        }
    }

    /**
     * Следующий кадр превью уйдёт в scanner.onPreviewFrame.
     */
    public synchronized void requestPreviewFrame(UIScannerActivity scanner) {
        // Frames are requested only while previewing; otherwise the call is ignored and no frame
        // arrives.
        if (camera != null && previewing) {
            previewCallback.setScanner(scanner);
            // The callback fires only once, so the scanner has to call this again for every
            // further frame.
            camera.getCamera().setOneShotPreviewCallback(previewCallback);
        }
    }

    @Override
    public synchronized Point getResolution() {
        return resolution;
    }
}
