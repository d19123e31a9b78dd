// Stand-in for the Evvivo SDK's instant tracking initialization pose (the SDK can't be had here).
package com.evvivo.tracker;

import com.evvivo.common.tracking.RecognizedTarget;

public class InitializationPose extends RecognizedTarget {
    InitializationPose(float[] projectionMatrix, float[] viewMatrix) {
        super("");
        setPose(projectionMatrix, viewMatrix);
    }
}
