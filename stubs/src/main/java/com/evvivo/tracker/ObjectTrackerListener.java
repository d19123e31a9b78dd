// Stand-in for the Evvivo SDK's object tracker listener (the SDK can't be had here). As with
// ImageTrackerListener, 001 is handed the ObjectTarget and 002 its name: the tracker calls both.
package com.evvivo.tracker;

public interface ObjectTrackerListener {
    void onTargetsLoaded(ObjectTracker objectTracker);

    void onErrorLoadingTargets(ObjectTracker objectTracker, int errorCode, String errorMessage);

    default void onObjectRecognized(ObjectTracker objectTracker, ObjectTarget target) {
    }

    default void onObjectRecognized(ObjectTracker objectTracker, String targetName) {
    }

    void onObjectTracked(ObjectTracker objectTracker, ObjectTarget target);

    default void onObjectLost(ObjectTracker objectTracker, ObjectTarget target) {
    }

    default void onObjectLost(ObjectTracker objectTracker, String targetName) {
    }
}
