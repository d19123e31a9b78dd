// Stand-in for the Evvivo SDK's object target (the SDK can't be had here).
package com.evvivo.tracker;

import com.evvivo.common.tracking.Scale3D;

public class ObjectTarget extends PlacedTarget {
    private final Scale3D mScale;

    ObjectTarget(String name, Scale3D scale) {
        super(name);
        mScale = scale;
    }

    public Scale3D getTargetScale() {
        return mScale;
    }
}
