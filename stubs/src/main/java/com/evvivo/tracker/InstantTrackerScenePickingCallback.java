// Stand-in for the Evvivo SDK's scene picking callback (the SDK can't be had here).
package com.evvivo.tracker;

import com.evvivo.common.tracking.Point3D;

public interface InstantTrackerScenePickingCallback {
    void onCompletion(boolean result, Point3D<Float> pointCloudCoordinates);
}
