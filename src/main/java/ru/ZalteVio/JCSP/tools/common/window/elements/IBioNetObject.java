/*
 * Grid element that can draw itself and report whether a touch point falls on it; BioNetCellBlock
 * implements it.
 */
package ru.ZalteVio.JCSP.tools.common.window.elements;

import android.graphics.Canvas;
import android.graphics.Point;

/**
 * Элемент сетки биодатчика.
 */
public interface IBioNetObject {

    void draw(Canvas canvas);

    boolean hit(Point touchPoint);
}
