// Stand-in for the Evvivo SDK's 2D point (the SDK can't be had here).
package com.evvivo.common.tracking;

public class Point2D<T> {
    private T mX;
    private T mY;

    public T getX() {
        return mX;
    }

    public void setX(T x) {
        mX = x;
    }

    public T getY() {
        return mY;
    }

    public void setY(T y) {
        mY = y;
    }
}
