/*
 * Receives camera preview frames and passes each one, with the current preview resolution from a
 * ResolutionProvider, to the UIScannerActivity set through setScanner. Until a scanner is set, or
 * while the provider has no resolution, frames are logged and dropped.
 */
package ru.zaltevio.mydss.sdk.v2.camera;

import android.graphics.Point;
import android.hardware.Camera;

import ru.zaltevio.mydss.sdk.v2.UIScannerActivity;

final class CameraPreviewCallback implements Camera.PreviewCallback {

    private static final String TAG = CameraPreviewCallback.class.getSimpleName();

    private final ResolutionProvider resolutionProvider;
    private UIScannerActivity uiScannerActivity;

    CameraPreviewCallback(ResolutionProvider resolutionProvider) {
        this.resolutionProvider = resolutionProvider;
    }

    void setScanner(UIScannerActivity scanner) {
        this.uiScannerActivity = scanner;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The resolution is read again for every frame, so a change in the provider applies from
        // the next frame.
        Point cameraResolution = resolutionProvider.getResolution();
        if (cameraResolution != null && uiScannerActivity != null) {
            uiScannerActivity.onPreviewFrame(data, cameraResolution);
        } else {
            CameraLogger.log(TAG, "Got preview callback, but no handler or resolution available");
        }
    }
}
