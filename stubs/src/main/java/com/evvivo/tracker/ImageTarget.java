// Stand-in for the Evvivo SDK's image target (the SDK can't be had here).
package com.evvivo.tracker;

import com.evvivo.common.tracking.Scale2D;

public class ImageTarget extends PlacedTarget {
    private final long mUniqueId;
    private final Scale2D mScale;

    ImageTarget(String name, long uniqueId, Scale2D scale) {
        super(name);
        mUniqueId = uniqueId;
        mScale = scale;
    }

    public long getUniqueId() {
        return mUniqueId;
    }

    public Scale2D getTargetScale() {
        return mScale;
    }

    /** The distance from the camera to the target's centre. */
    public float getDistanceToTarget() {
        return (float) Math.sqrt(mPosition[0] * mPosition[0] + mPosition[1] * mPosition[1] + mPosition[2] * mPosition[2]);
    }

    /** The distance between the centres of the two targets. */
    public float getDistanceToImageTarget(ImageTarget other) {
        float x = mPosition[0] - other.mPosition[0];
        float y = mPosition[1] - other.mPosition[1];
        float z = mPosition[2] - other.mPosition[2];
        return (float) Math.sqrt(x * x + y * y + z * z);
    }
}
