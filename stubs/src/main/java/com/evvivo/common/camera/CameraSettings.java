// Stand-in for the Evvivo SDK's camera settings (the SDK can't be had here).
package com.evvivo.common.camera;

public class CameraSettings {
    public enum CameraPosition { DEFAULT, BACK, FRONT }

    public enum CameraResolution { AUTO, SD_640x480, HD_1280x720, FULL_HD_1920x1080 }

    public enum CameraFocusMode { OFF, ONCE, CONTINUOUS }
}
