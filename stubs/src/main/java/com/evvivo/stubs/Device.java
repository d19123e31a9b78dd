// Stand-in for the device that the SDK runs on, which can't be had here: what its camera sees and
// the limits of its camera. The example host and the tests move targets into and out of view.
package com.evvivo.stubs;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Device {
    /** The camera's maximum zoom level. */
    public static final float MAX_ZOOM_LEVEL = 4f;

    /**
     * The targets in view, in the order they came into view: name to the centre (x, y, z) in
     * millimetres from the camera, with OpenGL's axes (x right, y up, -z ahead).
     */
    public static final Map<String, float[]> inView = new LinkedHashMap<>();

    private Device() {
    }

    public static void sees(String name, float x, float y, float z) {
        inView.put(name, new float[] {x, y, z});
    }

    public static void loses(String name) {
        inView.remove(name);
    }
}
