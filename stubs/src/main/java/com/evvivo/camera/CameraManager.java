// Stand-in for the Evvivo SDK's camera manager (the SDK can't be had here). The camera opens when
// the SDK resumes, if the app holds the CAMERA permission, and is released when it pauses; the
// controls keep what they are set to, within the device's limits.
package com.evvivo.camera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.evvivo.EvvivoSDK;
import com.evvivo.NativeStartupConfiguration;
import com.evvivo.common.camera.CameraSettings.CameraFocusMode;
import com.evvivo.common.camera.CameraSettings.CameraPosition;
import com.evvivo.common.camera.CameraSettings.CameraResolution;
import com.evvivo.common.camera.CameraSize;
import com.evvivo.stubs.Device;

public class CameraManager {
    private static final String TAG = "EvvivoCamera";

    private final Activity mActivity;
    private CameraManagerListener mListener;
    private boolean mOpen;
    private CameraPosition mPosition = CameraPosition.BACK;
    private CameraResolution mResolution = CameraResolution.AUTO;
    private boolean mCamera2Enabled;
    private int mTextureId;
    private CameraFocusMode mFocusMode = CameraFocusMode.CONTINUOUS;
    private float mManualFocusDistance;
    private float mZoomLevel = 1f;
    private boolean mFlashLightEnabled;

    public CameraManager(Activity activity) {
        mActivity = activity;
    }

    public void setListener(CameraManagerListener listener) {
        mListener = listener;
    }

    /** Takes the camera settings of the startup configuration. */
    public void configure(NativeStartupConfiguration configuration) {
        mPosition = configuration.getCameraPosition();
        mResolution = configuration.getCameraResolution();
        mCamera2Enabled = configuration.isCamera2Enabled();
        mTextureId = configuration.getTextureId();
    }

    public void open() {
        if (mOpen) {
            return;
        }
        if (mActivity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            mOpen = true;
            mListener.onCameraOpen();
        } else {
            mListener.onCameraOpenFailure();
        }
    }

    public void release() {
        if (mOpen) {
            mOpen = false;
            mListener.onCameraReleased();
        }
    }

    public boolean isOpen() {
        return mOpen;
    }

    /** The size of the frames the camera delivers, from the startup resolution and API. */
    public CameraSize getCameraResolution() {
        return EvvivoSDK.resolveCameraResolution(mActivity, mResolution, mPosition, mCamera2Enabled);
    }

    public int getTextureId() {
        return mTextureId;
    }

    public void setTextureId(int textureId) {
        mTextureId = textureId;
    }

    public CameraPosition getCameraPosition() {
        return mPosition;
    }

    public void setCameraPosition(CameraPosition position) {
        mPosition = position;
    }

    public CameraFocusMode getFocusMode() {
        return mFocusMode;
    }

    public void setFocusMode(CameraFocusMode focusMode) {
        mFocusMode = focusMode;
    }

    /** Manual focus needs the Camera2 API. */
    public boolean isManualFocusAvailable() {
        return mCamera2Enabled;
    }

    public void setManualFocusDistance(float distance) {
        if (isManualFocusAvailable()) {
            mManualFocusDistance = distance;
        } else {
            Log.e(TAG, "Manual focus is not available without the Camera2 API");
        }
    }

    public float getCurrentZoomLevel() {
        return mZoomLevel;
    }

    /** The zoom level stays between 1 and the device's maximum. */
    public void setZoomLevel(float zoomLevel) {
        mZoomLevel = Math.max(1f, Math.min(zoomLevel, getMaxZoomLevel()));
    }

    public float getMaxZoomLevel() {
        return Device.MAX_ZOOM_LEVEL;
    }

    public boolean isCameraFlashLightEnabled() {
        return mFlashLightEnabled;
    }

    public void enableCameraFlashLight() {
        mFlashLightEnabled = true;
    }

    public void disableCameraFlashLight() {
        mFlashLightEnabled = false;
    }
}
