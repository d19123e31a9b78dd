// Stand-in for the Evvivo SDK's 3D point (the SDK can't be had here).
package com.evvivo.common.tracking;

public class Point3D<T> {
    private final T mX;
    private final T mY;
    private final T mZ;

    public Point3D(T x, T y, T z) {
        mX = x;
        mY = y;
        mZ = z;
    }

    public T getX() {
        return mX;
    }

    public T getY() {
        return mY;
    }

    public T getZ() {
        return mZ;
    }
}
