// Stand-in for the Evvivo SDK's image tracker listener (the SDK can't be had here). One stand-in
// serves both parts: 001 is handed the ImageTarget and 002 its name, so the tracker calls both
// forms, which do nothing unless implemented.
package com.evvivo.tracker;

public interface ImageTrackerListener {
    void onTargetsLoaded(ImageTracker imageTracker);

    void onErrorLoadingTargets(ImageTracker imageTracker, int errorCode, String errorMessage);

    default void onImageRecognized(ImageTracker imageTracker, ImageTarget target) {
    }

    default void onImageRecognized(ImageTracker imageTracker, String targetName) {
    }

    void onImageTracked(ImageTracker imageTracker, ImageTarget target);

    default void onImageLost(ImageTracker imageTracker, ImageTarget target) {
    }

    default void onImageLost(ImageTracker imageTracker, String targetName) {
    }

    default void onExtendedTrackingQualityChanged(ImageTracker imageTracker, ImageTarget target, int oldTrackingQuality, int newTrackingQuality) {
    }

    default void onExtendedTrackingQualityChanged(ImageTracker imageTracker, String targetName, int oldTrackingQuality, int newTrackingQuality) {
    }
}
