// Stand-in for the Evvivo SDK's instant tracker (the SDK can't be had here). While initializing,
// each frame reports the ground plane's pose: the device's height below the camera, turned by the
// plane orientation. Tracking keeps the plane where it was when tracking started, records it when
// the tracking map recorder runs, and picks points on it.
package com.evvivo.tracker;

import com.evvivo.common.tracking.Point2D;
import com.evvivo.common.tracking.Point3D;

import java.util.Map;

public class InstantTracker extends Tracker {
    private static final float DEFAULT_DEVICE_HEIGHT = 1.4f;

    private final InstantTrackerListener mListener;
    private final TrackerManager mTrackerManager;
    private final float mPlaneOrientation;
    private float mDeviceHeight = DEFAULT_DEVICE_HEIGHT;
    private InstantTrackingState mState = InstantTrackingState.INITIALIZING;
    private float[] mTrackedPlane;

    InstantTracker(InstantTrackerListener listener, InstantTrackerConfiguration configuration, TrackerManager trackerManager) {
        mListener = listener;
        mTrackerManager = trackerManager;
        mPlaneOrientation = configuration == null ? 0f : configuration.mTrackingPlaneOrientation;
    }

    public void setState(InstantTrackingState state) {
        if (state == mState) {
            return;
        }
        mState = state;
        if (state == InstantTrackingState.TRACKING) {
            mTrackedPlane = groundPlane();
            mListener.onStateChanged(this, state);
            mListener.onTrackingStarted(this);
        } else {
            mListener.onTrackingStopped(this);
            mListener.onStateChanged(this, state);
        }
    }

    public void setDeviceHeightAboveGround(float height) {
        mDeviceHeight = height;
    }

    private float[] groundPlane() {
        return Matrices.pose(0, -mDeviceHeight, 0, mPlaneOrientation);
    }

    @Override
    void update(float[] projectionMatrix, Map<String, float[]> inView) {
        if (mState == InstantTrackingState.INITIALIZING) {
            mListener.onInitializationPoseChanged(this, new InitializationPose(projectionMatrix, groundPlane()));
        } else {
            InstantTarget target = new InstantTarget(projectionMatrix, mTrackedPlane);
            mListener.onTracked(this, target);
            mTrackerManager.mTrackingMapRecorder.record(target);
        }
    }

    @Override
    void pause() {
        setState(InstantTrackingState.INITIALIZING);
    }

    /**
     * While tracking, the ray from the camera through that point of the surface (pixels from its
     * top left) meets the ground plane at a point given in the plane's own coordinates.
     */
    public void convertScreenCoordinateToPointCloudCoordinate(Point2D<Float> screenCoordinate, InstantTrackerScenePickingCallback callback) {
        if (mState != InstantTrackingState.TRACKING) {
            callback.onCompletion(false, null);
            return;
        }
        int width = Math.max(mTrackerManager.mSurfaceWidth, 1);
        int height = Math.max(mTrackerManager.mSurfaceHeight, 1);
        double tan = Math.tan(Math.toRadians(Matrices.FIELD_OF_VIEW / 2));
        double dx = (2.0 * screenCoordinate.getX() / width - 1) * tan * width / height;
        double dy = (1 - 2.0 * screenCoordinate.getY() / height) * tan;
        double dz = -1;
        // The plane passes through (0, -h, 0) with the normal (0, cos, sin).
        double h = -mTrackedPlane[13];
        double cos = Math.cos(Math.toRadians(mPlaneOrientation));
        double sin = Math.sin(Math.toRadians(mPlaneOrientation));
        double facing = dy * cos + dz * sin;
        double t = facing == 0 ? -1 : -h * cos / facing;
        if (t <= 0) {
            callback.onCompletion(false, null);
            return;
        }
        double x = t * dx;
        double y = t * dy + h;
        double z = t * dz;
        callback.onCompletion(true, new Point3D<>((float) x, (float) (cos * y + sin * z), (float) (-sin * y + cos * z)));
    }
}
