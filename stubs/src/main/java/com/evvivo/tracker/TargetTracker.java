// Part of the Evvivo SDK stand-in: image and object tracking. On each frame the targets in view
// that this tracker knows are recognized (up to its maximum at once), then tracked, and lost when
// they leave the view or the SDK pauses; extended targets stay tracked where they were last seen
// until extended tracking stops.
package com.evvivo.tracker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

abstract class TargetTracker<T extends PlacedTarget> extends Tracker {
    public static final int ERROR_NO_TARGETS = 3;
    /** The tracking quality of an extended target in view and out of view. */
    static final int QUALITY_IN_VIEW = 1;
    static final int QUALITY_OUT_OF_VIEW = 0;

    private Map<String, CollectionTarget> mTargets;
    private final Map<String, T> mTracked = new LinkedHashMap<>();
    private final Set<String> mOutOfView = new HashSet<>();
    final Set<String> mExtendedTargets = new HashSet<>();
    int mMaximumTargets = 1;

    /** Takes its targets after the create call returns: null means none could be loaded. */
    void load(Supplier<Map<String, CollectionTarget>> targets, String kind) {
        TrackerManager.later(() -> {
            if (mDestroyed) {
                return;
            }
            mTargets = targets.get();
            if (mTargets == null) {
                errorLoading(ERROR_NO_TARGETS, "No " + kind + " targets could be loaded");
            } else {
                loaded();
            }
        });
    }

    @Override
    void update(float[] projectionMatrix, Map<String, float[]> inView) {
        if (mTargets == null) {
            return;
        }
        for (Iterator<T> it = mTracked.values().iterator(); it.hasNext(); ) {
            T target = it.next();
            float[] position = inView.get(target.getName());
            if (position != null) {
                if (mOutOfView.remove(target.getName())) {
                    qualityChanged(target, QUALITY_OUT_OF_VIEW, QUALITY_IN_VIEW);
                }
                target.place(position, projectionMatrix);
            } else if (mExtendedTargets.contains(target.getName())) {
                if (mOutOfView.add(target.getName())) {
                    qualityChanged(target, QUALITY_IN_VIEW, QUALITY_OUT_OF_VIEW);
                }
                target.place(target.mPosition, projectionMatrix);
            } else {
                it.remove();
                lost(target);
                continue;
            }
            tracked(target);
        }
        for (Map.Entry<String, float[]> seen : new ArrayList<>(inView.entrySet())) {
            CollectionTarget known = mTargets.get(seen.getKey());
            if (mTracked.size() >= mMaximumTargets) {
                break;
            }
            if (known != null && !mTracked.containsKey(known.mName)) {
                T target = create(known);
                mTracked.put(known.mName, target);
                target.place(seen.getValue(), projectionMatrix);
                recognized(target);
                tracked(target);
            }
        }
    }

    @Override
    void pause() {
        // The released camera sees nothing: what was tracked is lost.
        for (T target : mTracked.values()) {
            lost(target);
        }
        mTracked.clear();
        mOutOfView.clear();
    }

    abstract T create(CollectionTarget target);

    abstract void loaded();

    abstract void errorLoading(int errorCode, String message);

    abstract void recognized(T target);

    abstract void tracked(T target);

    abstract void lost(T target);

    void qualityChanged(T target, int oldQuality, int newQuality) {
    }
}
