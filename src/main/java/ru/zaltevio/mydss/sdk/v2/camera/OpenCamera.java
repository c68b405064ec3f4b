/*
 * Immutable holder for an opened Camera, its id, the facing it reports and its sensor orientation,
 * as built by CameraOpener.
 */
package ru.zaltevio.mydss.sdk.v2.camera;

import android.hardware.Camera;

final class OpenCamera {

    private final int cameraId;
    private final Camera camera;
    private final CameraFacing facing;
    private final int orientation;

    public OpenCamera(int cameraId, Camera camera, CameraFacing facing, int orientation) {
        this.cameraId = cameraId;
        this.camera = camera;
        this.facing = facing;
        this.orientation = orientation;
    }

    public Camera getCamera() {
        return camera;
    }

    public CameraFacing getFacing() {
        return facing;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public String toString() {
        // The camera id is exposed only through this text; no getter returns it.
        return "Camera #" + cameraId + " : " + facing + ',' + orientation;
    }
}
