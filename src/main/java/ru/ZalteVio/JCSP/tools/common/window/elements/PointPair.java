/*
 * Holds two android.graphics.Point references assigned once in the constructor; there are no
 * setters, and the Points are stored without copying.
 */
package ru.ZalteVio.JCSP.tools.common.window.elements;

import android.graphics.Point;

class PointPair {
    private Point first;
    private Point second;

    public PointPair(Point first, Point second) {
        this.first = first;
        this.second = second;
    }

    public Point getSecond() {
        return second;
    }

    public Point getFirst() {
        return first;
    }
}
