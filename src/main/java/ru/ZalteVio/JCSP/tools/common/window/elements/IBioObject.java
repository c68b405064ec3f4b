/*
 * Contract for a field item that draws itself on a canvas and answers whether a touch point hits
 * it.
 */
package ru.ZalteVio.JCSP.tools.common.window.elements;

import android.graphics.Canvas;
import android.graphics.Point;

/**
 * Рисуемый элемент поля биодатчика, в который можно попасть касанием.
 */
public interface IBioObject {

    void draw(Canvas canvas);

    boolean hit(Point touchPoint);
}
