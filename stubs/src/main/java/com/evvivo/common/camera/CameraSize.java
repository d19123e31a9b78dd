// Stand-in for the Evvivo SDK's camera frame size (the SDK can't be had here).
package com.evvivo.common.camera;

public class CameraSize {
    private final int mWidth;
    private final int mHeight;

    public CameraSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
