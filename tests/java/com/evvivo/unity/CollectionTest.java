/*
 * Drives the activity's collection and object tracker calls and checks Unity's messages in exact
 * order: a failed id can be reused, a live id and a second tracker get no answer, and a collection
 * with no object lines fails the object tracker with code 3.
 */
package com.evvivo.unity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class CollectionTest extends ActivityHarness {
    @Test
    public void aCollectionLoadsAFailedIdCanBeUsedAgainAndALiveIdIsRefused() throws Exception {
        startWithCamera();
        // Drops the camera-open message, so the asserts below see only collection messages.
        messages();
        activity.instantiateTargetCollectionResource("/no/such/collection", 1);
        assertEquals(Arrays.asList("Manager.TargetCollectionResourceFailed(1|Could not read /no/such/collection|1)"), messages());
        activity.instantiateTargetCollectionResource(collection("image a 1 0.5"), 1);
        // Same live id again before the looper runs; the expected list has no message for this
        // call.
        activity.instantiateTargetCollectionResource(collection("image b 1 1"), 1);
        String broken = collection("image a 1 two");
        activity.instantiateTargetCollectionResource(broken, 2);
        assertEquals(Arrays.asList("Manager.TargetCollectionResourceInitialized(1)",
                "Manager.TargetCollectionResourceFailed(2|Could not parse " + broken + ": line 1: two is not a scale|2)"), messages());
    }

    @Test
    public void oneTrackerAtATimeAndOneFromACollectionWithoutObjectsFails() throws Exception {
        startWithCamera();
        activity.instantiateTargetCollectionResource(collection("object cup 1 2 3", "image a 1 1"), 1);
        activity.instantiateObjectTrackerWithTargetCollectionResource(1);
        activity.instantiateObjectTrackerWithTargetCollectionResource(1);
        assertEquals(Arrays.asList("Manager.OnCameraOpen()", "Manager.TargetCollectionResourceInitialized(1)", "Manager.ObjectTrackerFinishedLoading()"), messages());
        activity.destroyTargetCollectionResource(1);
        activity.instantiateTargetCollectionResource(collection("image a 1 1"), 1);
        activity.destroyObjectTracker();
        activity.instantiateObjectTrackerWithTargetCollectionResource(1);
        // The new collection holds only an image line, so there are no object targets.
        assertEquals(Arrays.asList("Manager.TargetCollectionResourceInitialized(1)", "Manager.ErrorLoadingObjectTracker(3|No object targets could be loaded)"), messages());
    }
}
