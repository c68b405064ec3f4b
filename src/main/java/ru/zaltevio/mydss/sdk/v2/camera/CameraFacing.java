/*
 * Names the two camera directions, back and front.
 */
package ru.zaltevio.mydss.sdk.v2.camera;

/**
 * Направление камеры; порядок совпадает с Camera.CameraInfo.CAMERA_FACING_BACK (0) и _FRONT (1).
 */
public enum CameraFacing {
    BACK,
    FRONT
}
