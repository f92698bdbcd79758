package com.belmelix.colourmedia.data.local;

import android.graphics.Point;

/**
 * One network's hump on the signal chart: a curve from startPoint over centerPoint (the control
 * point) to endPoint, labelled with name at height length.
 */
public class WifiCube {
    public String name;
    public int level;
    public float length;
    public int paintcolor;
    public int shapeColor;
    private Point startPoint;
    private Point centerPoint;
    private Point endPoint;

    public Point getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(Point startPoint) {
        this.startPoint = startPoint;
    }

    public Point getCenterPoint() {
        return centerPoint;
    }

    public void setCenterPoint(Point centerPoint) {
        this.centerPoint = centerPoint;
    }

    public Point getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(Point endPoint) {
        this.endPoint = endPoint;
    }
}
