/*
 * Lets camera classes ask for the current preview resolution; CameraManager implements it and
 * returns null until a preview size is known.
 */
package ru.zaltevio.mydss.sdk.v2.camera;

import android.graphics.Point;

/**
 * Источник текущего разрешения превью камеры.
 */
interface ResolutionProvider {
    Point getResolution();
}
