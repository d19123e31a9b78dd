// Part of the Evvivo SDK stand-in: what every tracker does on the SDK's frames.
package com.evvivo.tracker;

import java.util.Map;

abstract class Tracker {
    boolean mDestroyed;

    /** One camera frame: its projection and the targets in view (see Device.inView). */
    abstract void update(float[] projectionMatrix, Map<String, float[]> inView);

    /** The SDK pauses: what was tracked is lost. */
    abstract void pause();
}
