// Part of the Evvivo SDK stand-in: the column-major 4x4 matrices (as OpenGL) of its poses.
package com.evvivo.tracker;

final class Matrices {
    /** The camera's vertical field of view, in degrees. */
    static final float FIELD_OF_VIEW = 60f;
    private static final float NEAR = 1f;
    private static final float FAR = 10000f;

    private Matrices() {
    }

    /** A perspective projection for a surface of that size. */
    static float[] perspective(int width, int height) {
        float aspect = height > 0 ? (float) width / height : 1f;
        float f = (float) (1 / Math.tan(Math.toRadians(FIELD_OF_VIEW / 2)));
        float[] m = new float[16];
        m[0] = f / aspect;
        m[5] = f;
        m[10] = (FAR + NEAR) / (NEAR - FAR);
        m[11] = -1f;
        m[14] = 2 * FAR * NEAR / (NEAR - FAR);
        return m;
    }

    /** A translation by (x, y, z), turned by angle degrees about the x axis. */
    static float[] pose(float x, float y, float z, float angle) {
        float c = (float) Math.cos(Math.toRadians(angle));
        float s = (float) Math.sin(Math.toRadians(angle));
        return new float[] {1, 0, 0, 0, 0, c, s, 0, 0, 0 - s, c, 0, x, y, z, 1};
    }
}
