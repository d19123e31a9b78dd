// Part of the Evvivo SDK stand-in: a target placed where the camera sees it; its view matrix is
// the translation to its centre.
package com.evvivo.tracker;

import com.evvivo.common.tracking.RecognizedTarget;

class PlacedTarget extends RecognizedTarget {
    float[] mPosition = new float[3];

    PlacedTarget(String name) {
        super(name);
    }

    void place(float[] position, float[] projectionMatrix) {
        mPosition = position.clone();
        setPose(projectionMatrix, Matrices.pose(position[0], position[1], position[2], 0));
    }
}
