// Stand-in for the Evvivo SDK's tracking map recorder listener (the SDK can't be had here).
package com.evvivo.common.tracking;

import java.io.File;

public interface TrackingMapRecorderEventListener {
    void onTrackingMapRecordingUpdate(RecognizedTarget recognizedTarget);

    void onTrackingMapRecordingStateChanged(boolean recording);

    void onFinishedSavingTrackingMap(File trackingMap);

    void onErrorSavingTrackingMap(String errorMessage);

    void onTrackingMapRecordingQualityChanged(int oldQuality, int newQuality);

    void onTrackingMapRecordingCanceled();
}
