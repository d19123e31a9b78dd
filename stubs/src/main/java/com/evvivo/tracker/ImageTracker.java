// Stand-in for the Evvivo SDK's image tracker (the SDK can't be had here); see TargetTracker.
// Unique ids count from 1 for each tracker.
package com.evvivo.tracker;

import com.evvivo.common.tracking.Scale2D;

import java.util.Arrays;

public class ImageTracker extends TargetTracker<ImageTarget> {
    private final ImageTrackerListener mListener;
    private long mNextUniqueId = 1;

    ImageTracker(ImageTrackerListener listener, ImageTrackerConfiguration configuration) {
        mListener = listener;
        mExtendedTargets.addAll(Arrays.asList(configuration.mExtendedTargets));
        mMaximumTargets = configuration.mMaximumNumberOfConcurrentlyTrackableTargets;
    }

    public void stopExtendedTracking() {
        mExtendedTargets.clear();
    }

    @Override
    ImageTarget create(CollectionTarget target) {
        return new ImageTarget(target.mName, mNextUniqueId++, new Scale2D(target.mScale[0], target.mScale[1]));
    }

    @Override
    void loaded() {
        mListener.onTargetsLoaded(this);
    }

    @Override
    void errorLoading(int errorCode, String message) {
        mListener.onErrorLoadingTargets(this, errorCode, message);
    }

    @Override
    void recognized(ImageTarget target) {
        mListener.onImageRecognized(this, target);
        mListener.onImageRecognized(this, target.getName());
    }

    @Override
    void tracked(ImageTarget target) {
        mListener.onImageTracked(this, target);
    }

    @Override
    void lost(ImageTarget target) {
        mListener.onImageLost(this, target);
        mListener.onImageLost(this, target.getName());
    }

    @Override
    void qualityChanged(ImageTarget target, int oldQuality, int newQuality) {
        mListener.onExtendedTrackingQualityChanged(this, target, oldQuality, newQuality);
        mListener.onExtendedTrackingQualityChanged(this, target.getName(), oldQuality, newQuality);
    }
}
