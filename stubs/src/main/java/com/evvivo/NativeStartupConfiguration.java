// Stand-in for the Evvivo SDK's startup configuration (the SDK can't be had here).
package com.evvivo;

import com.evvivo.common.camera.CameraSettings;

public class NativeStartupConfiguration {
    private String mLicenseKey;
    private String mOrigin;
    private CameraSettings.CameraPosition mCameraPosition = CameraSettings.CameraPosition.BACK;
    private CameraSettings.CameraResolution mCameraResolution = CameraSettings.CameraResolution.AUTO;
    private int mTextureId;
    private boolean mCamera2Enabled;

    public void setLicenseKey(String licenseKey) {
        mLicenseKey = licenseKey;
    }

    public void setOrigin(String origin) {
        mOrigin = origin;
    }

    public void setCameraPosition(CameraSettings.CameraPosition cameraPosition) {
        mCameraPosition = cameraPosition;
    }

    public CameraSettings.CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void setCameraResolution(CameraSettings.CameraResolution cameraResolution) {
        mCameraResolution = cameraResolution;
    }

    public CameraSettings.CameraResolution getCameraResolution() {
        return mCameraResolution;
    }

    public void setTextureId(int textureId) {
        mTextureId = textureId;
    }

    public int getTextureId() {
        return mTextureId;
    }

    public void setCamera2Enabled(boolean camera2Enabled) {
        mCamera2Enabled = camera2Enabled;
    }

    public boolean isCamera2Enabled() {
        return mCamera2Enabled;
    }
}
