// Stand-in for the Evvivo SDK's 3D target scale (the SDK can't be had here).
package com.evvivo.common.tracking;

public class Scale3D extends Scale2D {
    private final float mZ;

    public Scale3D(float x, float y, float z) {
        super(x, y);
        mZ = z;
    }

    public float getZ() {
        return mZ;
    }
}
