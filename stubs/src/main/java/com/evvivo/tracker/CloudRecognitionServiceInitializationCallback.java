// Stand-in for the Evvivo SDK's cloud recognition initialization callback (the SDK can't be had here).
package com.evvivo.tracker;

public interface CloudRecognitionServiceInitializationCallback {
    void onInitialized();

    void onError(int errorCode, String message);
}
