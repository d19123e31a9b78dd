// Stand-in for the Evvivo SDK's instant tracker listener (the SDK can't be had here).
package com.evvivo.tracker;

public interface InstantTrackerListener {
    void onStateChanged(InstantTracker instantTracker, InstantTrackingState state);

    void onInitializationPoseChanged(InstantTracker instantTracker, InitializationPose initializationPose);

    void onTrackingStarted(InstantTracker instantTracker);

    void onTracked(InstantTracker instantTracker, InstantTarget instantTarget);

    void onTrackingStopped(InstantTracker instantTracker);
}
