// Stand-in for the Evvivo SDK's cloud recognition service, with a local replacement for the
// server (which can't be had here): the collection is a file in the server's folder, in the
// target collection format with key=value metadata after each target. Answers come after the
// call returns.
package com.evvivo.tracker;

import android.os.Handler;
import android.os.Looper;

import com.evvivo.stubs.Device;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CloudRecognitionService {
    public static final int ERROR_NO_SERVER = 4;
    public static final int ERROR_NO_COLLECTION = 5;
    public static final int ERROR_CAMERA_NOT_RUNNING = 6;
    /** The server's shortest interval between two continuous recognitions, in milliseconds. */
    public static final int MINIMUM_INTERVAL = 1000;

    private final TrackerManager mTrackerManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    Map<String, CollectionTarget> mCollection;
    /** The targets recognized so far, for an image tracker made from this service. */
    final Map<String, CollectionTarget> mRecognized = new LinkedHashMap<>();
    private Runnable mContinuousRecognition;
    boolean mDestroyed;

    CloudRecognitionService(TrackerManager trackerManager, File server, String collection, CloudRecognitionServiceInitializationCallback callback) {
        mTrackerManager = trackerManager;
        mHandler.post(() -> {
            if (mDestroyed) {
                return;
            }
            if (!server.isDirectory()) {
                callback.onError(ERROR_NO_SERVER, "No cloud recognition server at " + server);
                return;
            }
            try {
                mCollection = TargetCollectionResource.read(new File(server, collection));
            } catch (IOException | IllegalArgumentException e) {
                callback.onError(ERROR_NO_COLLECTION, "No target collection " + collection + " on the server: " + e.getMessage());
                return;
            }
            callback.onInitialized();
        });
    }

    public void recognize(CloudRecognitionServiceListener listener) {
        mHandler.post(() -> respond(listener));
    }

    /** Answers from the first target in view that the collection holds. */
    private void respond(CloudRecognitionServiceListener listener) {
        if (mDestroyed) {
            return;
        }
        if (!mTrackerManager.mCameraManager.isOpen()) {
            listener.onError(ERROR_CAMERA_NOT_RUNNING, "The camera is not running");
            return;
        }
        for (String name : Device.inView.keySet()) {
            CollectionTarget target = mCollection.get(name);
            if (target != null) {
                mRecognized.put(name, target);
                listener.onResponse(new CloudRecognitionServiceResponse(true, Collections.singletonMap("name", name), target.mMetadata));
                return;
            }
        }
        listener.onResponse(new CloudRecognitionServiceResponse(false, Collections.emptyMap(), Collections.emptyMap()));
    }

    public void startContinuousRecognition(double interval, ContinuousCloudRecognitionServiceInterruptionListener interruptionListener, CloudRecognitionServiceListener listener) {
        stopContinuousRecognition();
        long delay = (long) interval;
        if (delay < MINIMUM_INTERVAL) {
            interruptionListener.onInterruption(MINIMUM_INTERVAL);
            delay = MINIMUM_INTERVAL;
        }
        long every = delay;
        mContinuousRecognition = new Runnable() {
            @Override
            public void run() {
                respond(listener);
                mHandler.postDelayed(this, every);
            }
        };
        mHandler.postDelayed(mContinuousRecognition, every);
    }

    public void stopContinuousRecognition() {
        if (mContinuousRecognition != null) {
            mHandler.removeCallbacks(mContinuousRecognition);
            mContinuousRecognition = null;
        }
    }

    void destroy() {
        mDestroyed = true;
        stopContinuousRecognition();
    }
}
