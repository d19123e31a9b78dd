// Stand-in for the Evvivo SDK's tracking map recorder (the SDK can't be had here). While it
// records, each tracked frame of the instant tracker is kept, and the quality rises by one level
// every few frames; stopping writes the frames' poses to a file in the app's files folder.
package com.evvivo.tracker;

import android.content.Context;

import com.evvivo.common.tracking.TrackingMapRecorderEventListener;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class TrackingMapRecorder {
    static final int FRAMES_PER_QUALITY_LEVEL = 3;
    static final int MAXIMUM_QUALITY = 3;

    private final Context mContext;
    private TrackingMapRecorderEventListener mListener;
    private boolean mRecording;
    private final List<float[]> mFrames = new ArrayList<>();

    public TrackingMapRecorder(Context context) {
        mContext = context;
    }

    public void registerTrackingMapRecorderEventListener(TrackingMapRecorderEventListener listener) {
        mListener = listener;
    }

    public boolean isRecording() {
        return mRecording;
    }

    public void startRecording() {
        mRecording = true;
        mFrames.clear();
        mListener.onTrackingMapRecordingStateChanged(true);
    }

    private static int quality(int frames) {
        return Math.min(frames / FRAMES_PER_QUALITY_LEVEL, MAXIMUM_QUALITY);
    }

    void record(InstantTarget target) {
        if (!mRecording) {
            return;
        }
        mFrames.add(target.getViewMatrix());
        mListener.onTrackingMapRecordingUpdate(target);
        int oldQuality = quality(mFrames.size() - 1);
        int newQuality = quality(mFrames.size());
        if (oldQuality != newQuality) {
            mListener.onTrackingMapRecordingQualityChanged(oldQuality, newQuality);
        }
    }

    public void stopRecording(String name) {
        mRecording = false;
        mListener.onTrackingMapRecordingStateChanged(false);
        List<float[]> frames = new ArrayList<>(mFrames);
        TrackerManager.later(() -> {
            if (frames.isEmpty()) {
                mListener.onErrorSavingTrackingMap("Nothing was recorded");
                return;
            }
            File file = new File(mContext.getFilesDir(), name);
            try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
                for (float[] frame : frames) {
                    StringBuilder line = new StringBuilder();
                    for (float value : frame) {
                        line.append(value).append(' ');
                    }
                    out.println(line.toString().trim());
                }
            } catch (IOException e) {
                mListener.onErrorSavingTrackingMap("Could not write " + file + ": " + e.getMessage());
                return;
            }
            mListener.onFinishedSavingTrackingMap(file);
        });
    }
}
