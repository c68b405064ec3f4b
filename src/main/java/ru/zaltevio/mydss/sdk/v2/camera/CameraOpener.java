/*
 * Opens an android.hardware.Camera by id, or for a negative id the first back-facing one, and
 * wraps it in an OpenCamera with its facing and orientation. It returns null when the device has
 * no cameras or an explicit id is out of range, and falls back to camera 0 when none faces back.
 */
package ru.zaltevio.mydss.sdk.v2.camera;

import android.hardware.Camera;

final class CameraOpener {

    private static final String TAG = "ru.zaltevio.mydss.sdk.v2.camera.g";

    public static OpenCamera openCamera(int num) {

        int cnt = Camera.getNumberOfCameras();

        if (cnt == 0) {
            CameraLogger.log(TAG, "No cameras!");
            return null;
        }

        // A negative id selects the first back-facing camera
        boolean explicitRequest = num >= 0;

        Camera.CameraInfo info = null;
        int index = num;
        if (!explicitRequest) {

            // If no camera faces back, the loop ends with index equal to cnt (for two front
            // cameras, index becomes 2), which sends control to the fallback branch below.
            for (index = 0; index < cnt; index++) {
                info = new Camera.CameraInfo();
                Camera.getCameraInfo(index, info);
                // Indexing CameraFacing.values() by info.facing needs the enum constants to follow
                // the platform's facing numbering.
                if (CameraFacing.values()[info.facing] == CameraFacing.BACK) {
                    break;
                }
            }

        } else {
            info = new Camera.CameraInfo();
            // A num at or past cnt skips this call and is handled by the range check below.
            if (num < cnt) {
                Camera.getCameraInfo(num, info);
            }
        }

        final Camera camera;
        if (index < cnt) {
            CameraLogger.log(TAG, "Opening camera #" + index);
            camera = Camera.open(index);
        } else {

            if (explicitRequest) {
                CameraLogger.log(TAG, "Requested camera does not exist: " + num);
                camera = null;
            } else {
                CameraLogger.log(TAG, "No camera facing " + CameraFacing.BACK + "; returning camera #0");
                // info is reloaded for camera 0 so the facing and orientation passed on below
                // describe the camera that was actually opened.
                camera = Camera.open(0);
                info = new Camera.CameraInfo();
                Camera.getCameraInfo(0, info);
            }
        }

        if (camera == null) {
            return null;
        } else {
            return new OpenCamera(index, camera, CameraFacing.values()[info.facing], info.orientation);
        }
    }
}
