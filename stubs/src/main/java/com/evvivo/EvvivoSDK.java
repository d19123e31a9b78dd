// Stand-in for the Evvivo SDK's entry point (the SDK can't be had here). It hands out the camera,
// tracker, plugin and tracking map managers, creates the render extension on onCreate and passes
// the activity's lifecycle on to the camera and the trackers. The licence key is kept as given.
package com.evvivo;

import android.app.Activity;
import android.content.Context;

import com.evvivo.camera.CameraManager;
import com.evvivo.common.camera.CameraSettings.CameraPosition;
import com.evvivo.common.camera.CameraSettings.CameraResolution;
import com.evvivo.common.camera.CameraSize;
import com.evvivo.common.plugins.PluginManager;
import com.evvivo.common.rendering.RenderExtension;
import com.evvivo.common.util.SDKBuildInformation;
import com.evvivo.rendering.ExternalRendering;
import com.evvivo.stubs.Device;
import com.evvivo.tracker.TrackerManager;
import com.evvivo.tracker.TrackingMapRecorder;

public class EvvivoSDK {
    private final CameraManager mCameraManager;
    private final TrackingMapRecorder mTrackingMapRecorder;
    private final TrackerManager mTrackerManager;
    private final PluginManager mPluginManager = new PluginManager();

    public EvvivoSDK(Activity activity) {
        mCameraManager = new CameraManager(activity);
        mTrackingMapRecorder = new TrackingMapRecorder(activity);
        mTrackerManager = new TrackerManager(mCameraManager, mTrackingMapRecorder);
    }

    public void onCreate(Context context, ExternalRendering externalRendering, NativeStartupConfiguration configuration) {
        mCameraManager.configure(configuration);
        externalRendering.onRenderExtensionCreated(new RenderExtension(this::onFrame));
    }

    /** The SDK's frame: while the camera runs, the trackers look at what it sees. */
    private void onFrame(int width, int height) {
        if (mCameraManager.isOpen()) {
            mTrackerManager.update(width, height, Device.inView);
        }
    }

    public void onResume() {
        mCameraManager.open();
    }

    public void onPause() {
        mCameraManager.release();
        mTrackerManager.pause();
    }

    public void onDestroy() {
        onPause();
        mTrackerManager.destroyAll();
    }

    /** The stand-in keeps no cache. */
    public void clearCache() {
    }

    public CameraManager getCameraManager() {
        return mCameraManager;
    }

    public TrackerManager getTrackerManager() {
        return mTrackerManager;
    }

    public PluginManager getPluginManager() {
        return mPluginManager;
    }

    public TrackingMapRecorder getTrackingMapRecorder() {
        return mTrackingMapRecorder;
    }

    /** The frame size for a resolution: AUTO is the device's choice, and Full HD needs Camera2. */
    public static CameraSize resolveCameraResolution(Context context, CameraResolution resolution, CameraPosition position, boolean camera2Enabled) {
        switch (resolution) {
            case SD_640x480:
                return new CameraSize(640, 480);
            case FULL_HD_1920x1080:
                if (camera2Enabled) {
                    return new CameraSize(1920, 1080);
                }
                return new CameraSize(1280, 720);
            default:
                return new CameraSize(1280, 720);
        }
    }

    public static SDKBuildInformation getSDKBuildInformation() {
        return new SDKBuildInformation();
    }

    public static String getSDKVersion() {
        return getSDKBuildInformation().getVersion();
    }
}
