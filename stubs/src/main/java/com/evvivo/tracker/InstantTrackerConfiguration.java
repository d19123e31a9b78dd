// Stand-in for the Evvivo SDK's instant tracker configuration (the SDK can't be had here).
package com.evvivo.tracker;

public class InstantTrackerConfiguration {
    /** The ground plane's angle about the x axis, in degrees: 0 is a floor. */
    float mTrackingPlaneOrientation;

    public void setTrackingPlaneOrientation(float orientation) {
        mTrackingPlaneOrientation = orientation;
    }
}
