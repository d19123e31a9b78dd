// Stand-in for the Evvivo SDK's instant target (the SDK can't be had here).
package com.evvivo.tracker;

import com.evvivo.common.tracking.RecognizedTarget;

public class InstantTarget extends RecognizedTarget {
    InstantTarget(float[] projectionMatrix, float[] viewMatrix) {
        super("");
        setPose(projectionMatrix, viewMatrix);
    }
}
