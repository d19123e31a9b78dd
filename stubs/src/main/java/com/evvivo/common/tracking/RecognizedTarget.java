// Stand-in for the Evvivo SDK's recognized target (the SDK can't be had here): a name with the
// projection and view matrices of its latest pose.
package com.evvivo.common.tracking;

public class RecognizedTarget {
    private final String mName;
    private float[] mProjectionMatrix = new float[16];
    private float[] mViewMatrix = new float[16];

    public RecognizedTarget(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public float[] getProjectionMatrix() {
        return mProjectionMatrix;
    }

    public float[] getViewMatrix() {
        return mViewMatrix;
    }

    /** A new pose; the arrays handed out before keep the old one. */
    protected void setPose(float[] projectionMatrix, float[] viewMatrix) {
        mProjectionMatrix = projectionMatrix.clone();
        mViewMatrix = viewMatrix.clone();
    }
}
