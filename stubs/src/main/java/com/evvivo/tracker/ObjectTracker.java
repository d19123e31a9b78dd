// Stand-in for the Evvivo SDK's object tracker (the SDK can't be had here); see TargetTracker.
package com.evvivo.tracker;

import com.evvivo.common.tracking.Scale3D;

public class ObjectTracker extends TargetTracker<ObjectTarget> {
    private final ObjectTrackerListener mListener;

    ObjectTracker(ObjectTrackerListener listener) {
        mListener = listener;
    }

    @Override
    ObjectTarget create(CollectionTarget target) {
        return new ObjectTarget(target.mName, new Scale3D(target.mScale[0], target.mScale[1], target.mScale[2]));
    }

    @Override
    void loaded() {
        mListener.onTargetsLoaded(this);
    }

    @Override
    void errorLoading(int errorCode, String message) {
        mListener.onErrorLoadingTargets(this, errorCode, message);
    }

    @Override
    void recognized(ObjectTarget target) {
        mListener.onObjectRecognized(this, target);
        mListener.onObjectRecognized(this, target.getName());
    }

    @Override
    void tracked(ObjectTarget target) {
        mListener.onObjectTracked(this, target);
    }

    @Override
    void lost(ObjectTarget target) {
        mListener.onObjectLost(this, target);
        mListener.onObjectLost(this, target.getName());
    }
}
