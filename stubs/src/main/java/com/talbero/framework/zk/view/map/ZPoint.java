// Stand-in for the platform's web map point: a point of the map in the yard's plane.
package com.talbero.framework.zk.view.map;

/**
 * A point of the web map: x and y in the yard's plane.
 */
public class ZPoint {

    public ZPoint(double inX, double inY) {
        _x = inX;
        _y = inY;
    }

    private final double _x;
    private final double _y;
}
