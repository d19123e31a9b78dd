/*
 * Keeps parallel per-target lists of names, ids, model-view matrices and three scale components
 * each, and after every add or remove rebakes them into flat outputs: a "||"-joined name string, a
 * long array of ids, and one float array with each target's 16 floats laid end to end. Only one
 * projection matrix is kept, replaced on each add or update. Targets are looked up by the pair of
 * name and id, and list position i is the same target in every list and baked output.
 */
package com.evvivo.unity;

import java.util.ArrayList;

class TargetArray {

    static final int MATRIX_SIZE = 16;
    /**
     * Scales are stored flat, three per target, so target i's x, y and z sit at i*3, i*3+1 and
     * i*3+2.
     */
    private static final int SCALE_COMPONENT_COUNT = 3;

    private float[] mProjectionMatrix = new float[MATRIX_SIZE];
    private ArrayList<float[]> mModelViewMatrixArray = new ArrayList<>();
    private ArrayList<Long> mIdArray = new ArrayList<>();
    private ArrayList<String> mTargetNamesArray = new ArrayList<>();
    private ArrayList<Float> mScaleArray = new ArrayList<>();

    /**
     * The baked outputs start empty so the getters return zero-length data before any target is
     * added.
     */
    private float[] mCombinedModelViewMatrix = new float[0];
    private long[] mRawIdArray = new long[0];
    private String mCombinedTargetNames = "";

    String getTargetNames() {
        return mCombinedTargetNames;
    }

    long[] getIdArray() {
        return mRawIdArray;
    }

    float[] getProjectionMatrix() {
        return mProjectionMatrix;
    }

    //returns all modelview matrices of all renderable targets (count = number of targets * 16 floats)
    float[] getModelViewMatrixArray() {
        return mCombinedModelViewMatrix;
    }

    int size() {
        return mRawIdArray.length;
    }


    /**
     * The matrix arrays are stored by reference, not copied, and a duplicate name and id pair is
     * appended again rather than merged.
     */
    void addTarget(String name, long id, float[] projectionMatrix, float[] modelViewMatrix, float targetScaleX,
                   float targetScaleY, float targetScaleZ) {
        mTargetNamesArray.add(name);
        mIdArray.add(id);
        mProjectionMatrix = projectionMatrix;

        mModelViewMatrixArray.add(modelViewMatrix);

        mScaleArray.add(targetScaleX);
        mScaleArray.add(targetScaleY);
        mScaleArray.add(targetScaleZ);

        bakeData();
    }

    /**
     * Returns 1 when no target matches; for example target 2 with component 1 reads flat index
     * 2*3+1 = 7.
     */
    float getTargetScale(String name, long ID, int scaleComponentIndex) {
        float targetScale = 1F;
        final int targetIndex = findTarget(name, ID);
        if (targetIndex != -1) {
            targetScale = mScaleArray.get(targetIndex * SCALE_COMPONENT_COUNT + scaleComponentIndex);
        }
        return targetScale;
    }

    void removeTarget(String name, long ID) {
        int targetIndex = findTarget(name, ID);
        if (targetIndex == -1) {
            return;
        }
        mTargetNamesArray.remove(targetIndex);
        mIdArray.remove(targetIndex);
        mModelViewMatrixArray.remove(targetIndex);
        // Removes at the same index three times because each removal shifts later entries left;
        // for target 1 this drops entries 3, 4 and 5.
        for (int i = 0; i < SCALE_COMPONENT_COUNT; i++) {
            mScaleArray.remove(targetIndex * SCALE_COMPONENT_COUNT);
        }

        bakeData();
    }

    void updateTarget(String name, long ID, float[] projectionMatrix, float[] modelViewMatrix) {
        int index = findTarget(name, ID);
        if (index != -1) {
            updateTarget(index, projectionMatrix, modelViewMatrix);
        }
    }


    /**
     * The target count is unchanged here, so the baked array keeps its length and only this
     * target's 16-float slot at index*16 is overwritten; modelViewMatrix must hold at least 16
     * floats.
     */
    void updateTarget(int index, float[] projectionMatrix, float[] modelViewMatrix) {
        mModelViewMatrixArray.set(index, modelViewMatrix);
        mProjectionMatrix = projectionMatrix;
        //update existing mCombinedModelViewMatrix array directly since the target count did not change
        System.arraycopy(modelViewMatrix, 0, mCombinedModelViewMatrix, index * MATRIX_SIZE, MATRIX_SIZE);
    }

    void clear() {
        mTargetNamesArray.clear();
        mCombinedTargetNames = "";
        mIdArray.clear();
        mRawIdArray = new long[0];
        // The projection resets to 16 zeros rather than an empty array, matching its initial
        // state.
        mProjectionMatrix = new float[MATRIX_SIZE];
        mModelViewMatrixArray.clear();
        mCombinedModelViewMatrix = new float[0];
        mScaleArray.clear();
    }

    /**
     * Returns the first index whose id and name both match, or -1 when none does.
     */
    private int findTarget(String name, long ID) {
        int targetIndex = -1;
        for (int i = 0; i < mIdArray.size(); i++) {
            if ((mIdArray.get(i) == ID) && (mTargetNamesArray.get(i).equals(name))) {
                targetIndex = i;
                break;
            }
        }
        return targetIndex;
    }

    /**
     * Rebuilds every baked output from the lists, so it runs after each change in target count.
     */
    private void bakeData() {
        //build target names
        StringBuilder targetNameBuilder = new StringBuilder();
        for (int i = 0; i < mTargetNamesArray.size(); i++) {
            if (i != 0) {
                targetNameBuilder.append("||");
            }
            targetNameBuilder.append(mTargetNamesArray.get(i));
        }
        mCombinedTargetNames = targetNameBuilder.toString();

        mRawIdArray = new long[mIdArray.size()]; // alloc new array to return it to Unity
        for (int i = 0; i < mIdArray.size(); i++) {
            mRawIdArray[i] = mIdArray.get(i);
        }

        // For example, two targets give 32 floats, with the second target's matrix starting at
        // offset 16.
        mCombinedModelViewMatrix = new float[MATRIX_SIZE * mModelViewMatrixArray.size()];
        //bake all modelview matrices one after another into a single array to serve it to Unity
        for (int i = 0; i < mModelViewMatrixArray.size(); i++) {
            System.arraycopy(mModelViewMatrixArray.get(i), 0, mCombinedModelViewMatrix, i * MATRIX_SIZE, MATRIX_SIZE);
        }
    }
}
