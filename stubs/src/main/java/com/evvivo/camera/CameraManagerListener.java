// Stand-in for the Evvivo SDK's camera listener (the SDK can't be had here).
package com.evvivo.camera;

public interface CameraManagerListener {
    void onCameraOpen();

    void onCameraReleased();

    void onCameraOpenFailure();
}
