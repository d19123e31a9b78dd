// Stand-in for the Evvivo SDK's instant tracking states (the SDK can't be had here).
package com.evvivo.tracker;

public enum InstantTrackingState {
    INITIALIZING(0), TRACKING(1);

    private final int mValue;

    InstantTrackingState(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
