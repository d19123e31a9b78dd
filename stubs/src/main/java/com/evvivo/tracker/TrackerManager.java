// Stand-in for the Evvivo SDK's tracker manager (the SDK can't be had here): it creates and
// destroys the target collections, cloud recognition services and trackers, and runs the live
// trackers on each of the SDK's frames. The cloud recognition servers are folders: the system
// property evvivo.cloud.servers names the folder with one subfolder per region (europe, americas,
// china), and a custom server URL names a folder itself (a path or a file: URL).
package com.evvivo.tracker;

import android.os.Handler;
import android.os.Looper;

import com.evvivo.camera.CameraManager;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TrackerManager {
    public enum ServerRegion { EUROPE, AMERICAS, CHINA }

    final CameraManager mCameraManager;
    final TrackingMapRecorder mTrackingMapRecorder;
    private final List<Tracker> mTrackers = new ArrayList<>();
    private final List<TargetCollectionResource> mResources = new ArrayList<>();
    private final List<CloudRecognitionService> mServices = new ArrayList<>();
    private ServerRegion mServerRegion = ServerRegion.EUROPE;
    /** The surface's size at the last frame. */
    int mSurfaceWidth;
    int mSurfaceHeight;

    public TrackerManager(CameraManager cameraManager, TrackingMapRecorder trackingMapRecorder) {
        mCameraManager = cameraManager;
        mTrackingMapRecorder = trackingMapRecorder;
    }

    /** Runs after the current call returns, as the SDK's own threads answer. */
    static void later(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** One camera frame on a surface of that size. */
    public void update(int surfaceWidth, int surfaceHeight, Map<String, float[]> inView) {
        mSurfaceWidth = surfaceWidth;
        mSurfaceHeight = surfaceHeight;
        float[] projectionMatrix = Matrices.perspective(surfaceWidth, surfaceHeight);
        for (Tracker tracker : new ArrayList<>(mTrackers)) {
            if (!tracker.mDestroyed) {
                tracker.update(projectionMatrix, inView);
            }
        }
    }

    public void pause() {
        for (Tracker tracker : new ArrayList<>(mTrackers)) {
            tracker.pause();
        }
    }

    public TargetCollectionResource createTargetCollectionResource(String path, TargetCollectionResourceLoadingCallback callback) {
        TargetCollectionResource resource = new TargetCollectionResource(path, callback);
        mResources.add(resource);
        return resource;
    }

    public void destroyTargetCollectionResource(TargetCollectionResource resource) {
        resource.mDestroyed = true;
        mResources.remove(resource);
    }

    public void setCloudRecognitionServerRegion(ServerRegion serverRegion) {
        mServerRegion = serverRegion;
    }

    public CloudRecognitionService createCloudRecognitionService(String clientToken, String targetCollectionId, CloudRecognitionServiceInitializationCallback callback) {
        return createCloudRecognitionService(clientToken, targetCollectionId, callback, null);
    }

    public CloudRecognitionService createCloudRecognitionService(String clientToken, String targetCollectionId, CloudRecognitionServiceInitializationCallback callback, CloudRecognitionServiceConfiguration configuration) {
        String server = configuration == null ? mServerRegion.name() : configuration.mServerURL;
        File folder;
        if (server.matches("(?i)europe|americas|china")) {
            folder = new File(System.getProperty("evvivo.cloud.servers", "."), server.toLowerCase(Locale.ROOT));
        } else if (server.startsWith("file:")) {
            folder = new File(URI.create(server));
        } else {
            folder = new File(server);
        }
        CloudRecognitionService service = new CloudRecognitionService(this, folder, targetCollectionId, callback);
        mServices.add(service);
        return service;
    }

    public void destroyCloudRecognitionService(CloudRecognitionService service) {
        service.destroy();
        mServices.remove(service);
    }

    public ImageTracker createImageTracker(TargetCollectionResource resource, ImageTrackerListener listener, ImageTrackerConfiguration configuration) {
        ImageTracker tracker = new ImageTracker(listener, configuration);
        tracker.load(() -> resource.targets("image"), "image");
        mTrackers.add(tracker);
        return tracker;
    }

    /** Tracks the targets that the service has recognized. */
    public ImageTracker createImageTracker(CloudRecognitionService service, ImageTrackerListener listener, ImageTrackerConfiguration configuration) {
        ImageTracker tracker = new ImageTracker(listener, configuration);
        tracker.load(() -> service.mDestroyed || service.mCollection == null ? null : service.mRecognized, "recognized");
        mTrackers.add(tracker);
        return tracker;
    }

    public ObjectTracker createObjectTracker(TargetCollectionResource resource, ObjectTrackerListener listener, ObjectTrackerConfiguration configuration) {
        ObjectTracker tracker = new ObjectTracker(listener);
        tracker.load(() -> resource.targets("object"), "object");
        mTrackers.add(tracker);
        return tracker;
    }

    public InstantTracker createInstantTracker(InstantTrackerListener listener, InstantTrackerConfiguration configuration) {
        InstantTracker tracker = new InstantTracker(listener, configuration, this);
        mTrackers.add(tracker);
        return tracker;
    }

    private void destroyTracker(Tracker tracker) {
        tracker.mDestroyed = true;
        mTrackers.remove(tracker);
    }

    public void destroyImageTracker(ImageTracker tracker) {
        destroyTracker(tracker);
    }

    public void destroyObjectTracker(ObjectTracker tracker) {
        destroyTracker(tracker);
    }

    public void destroyInstantTracker(InstantTracker tracker) {
        destroyTracker(tracker);
    }

    /** The SDK ends: so does everything it made. */
    public void destroyAll() {
        for (Tracker tracker : new ArrayList<>(mTrackers)) {
            destroyTracker(tracker);
        }
        for (TargetCollectionResource resource : new ArrayList<>(mResources)) {
            destroyTargetCollectionResource(resource);
        }
        for (CloudRecognitionService service : new ArrayList<>(mServices)) {
            destroyCloudRecognitionService(service);
        }
    }
}
