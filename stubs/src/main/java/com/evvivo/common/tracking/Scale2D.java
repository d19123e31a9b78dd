// Stand-in for the Evvivo SDK's 2D target scale (the SDK can't be had here).
package com.evvivo.common.tracking;

public class Scale2D {
    private final float mX;
    private final float mY;

    public Scale2D(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
