// Stand-in for the Evvivo SDK's render extension (the SDK can't be had here). It keeps the
// surface's size; onUpdate is the SDK's frame, in which the trackers look at what the camera sees;
// drawing draws nothing.
package com.evvivo.common.rendering;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RenderExtension {
    /** The SDK's work on one frame, given the surface's size. */
    public interface Frame {
        void onFrame(int width, int height);
    }

    private final Frame mFrame;
    private int mWidth;
    private int mHeight;
    private boolean mPaused;
    private boolean mSeparatedUpdates;

    public RenderExtension(Frame frame) {
        mFrame = frame;
    }

    public void useSeparatedRenderAndLogicUpdates() {
        mSeparatedUpdates = true;
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void onUpdate() {
        if (!mPaused) {
            mFrame.onFrame(mWidth, mHeight);
        }
    }

    public void onDrawFrame(GL10 gl) {
        // Without separated updates, drawing a frame also runs its logic.
        if (!mSeparatedUpdates) {
            onUpdate();
        }
    }

    public void onResume() {
        mPaused = false;
    }

    public void onPause() {
        mPaused = true;
    }
}
