// Stand-in for the Evvivo SDK's target collection loading callback (the SDK can't be had here).
package com.evvivo.tracker;

public interface TargetCollectionResourceLoadingCallback {
    void onError(int errorCode, String message);

    void onFinish();
}
