// Stand-in for the Evvivo SDK's continuous recognition interruption listener (the SDK can't be had here).
package com.evvivo.tracker;

public interface ContinuousCloudRecognitionServiceInterruptionListener {
    void onInterruption(int suggestedTimeInterval);
}
