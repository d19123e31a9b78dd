// Stand-in for the Evvivo SDK's cloud recognition listener (the SDK can't be had here).
package com.evvivo.tracker;

public interface CloudRecognitionServiceListener {
    void onResponse(CloudRecognitionServiceResponse response);

    void onError(int errorCode, String errorMessage);
}
