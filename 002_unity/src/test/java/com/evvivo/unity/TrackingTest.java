/*
 * Checks image and object tracking through the activity, where one target's name and a single
 * 16-float matrix are reported. The helper loads images a and b as collection 1, then an image
 * tracker from it with the given extended targets, joined by |. Tests set what the device sees,
 * run a frame, and read the tracking data, the matrix and the projection.
 */
package com.evvivo.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evvivo.stubs.Device;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class TrackingTest extends ActivityHarness {
    private void imageTracker(String extendedTargets) throws Exception {
        startWithCamera();
        activity.instantiateTargetCollectionResource(collection("image a 1 0.5", "image b 2 1"), 1);
        activity.instantiateImageTrackerWithTargetCollectionResource(extendedTargets, 1);
        messages();
    }

    @Test
    public void anImageTargetIsTrackedWithItsMatricesAndLost() throws Exception {
        imageTracker("");
        Device.sees("a", 10, 20, -300);
        frame();
        assertEquals("a", activity.getTrackingData());
        // Indexes 12 to 14 hold a's translation, and projection[11] of -1 is that of a perspective
        // projection.
        assertEquals(Arrays.asList(10f, 20f, -300f, -1f), Arrays.asList(activity.getTrackingMatrix()[12], activity.getTrackingMatrix()[13],
                activity.getTrackingMatrix()[14], activity.getProjectionMatrix()[11]));
        activity.updateAndDraw(1280, 720);
        // projection[0] is projection[5] divided by the aspect ratio, here 9/16 for 1280 by 720.
        assertEquals(activity.getProjectionMatrix()[5] * 9 / 16, activity.getProjectionMatrix()[0], 1e-6);

        Device.loses("a");
        frame();
        // Once a is lost, the data is null and the matrix is all zeros; b, seen afterwards,
        // becomes the tracked target.
        assertNull(activity.getTrackingData());
        assertArrayEquals(new float[16], activity.getTrackingMatrix(), 0);
        Device.sees("b", 400, 0, -300);
        frame();
        assertEquals("b", activity.getTrackingData());
    }

    @Test
    public void extendedTargetsStayTrackedUntilExtendedTrackingStops() throws Exception {
        imageTracker("a|b");
        Device.sees("a", 0, 0, -300);
        frame();
        Device.loses("a");
        frame();
        Device.sees("a", 0, 0, -200);
        frame();
        Device.loses("a");
        frame();
        // As an extended target, a stays tracked while lost; stopExtendedTracking drops it at the
        // next frame, after quality updates of 0, 1 and 0 for a.
        assertEquals("a", activity.getTrackingData());
        activity.stopExtendedTracking();
        frame();
        assertNull(activity.getTrackingData());
        assertEquals(Arrays.asList("Manager.UpdateExtendedTrackingQualityForTarget(a|0)", "Manager.UpdateExtendedTrackingQualityForTarget(a|1)",
                "Manager.UpdateExtendedTrackingQualityForTarget(a|0)"), messages());
    }

    @Test
    public void anObjectTargetIsTrackedAndLost() throws Exception {
        startWithCamera();
        activity.instantiateTargetCollectionResource(collection("object cup 1 2 3"), 1);
        activity.instantiateObjectTrackerWithTargetCollectionResource(1);
        messages();
        Device.sees("cup", 0, 0, -500);
        frame();
        // Index 14 holds the cup's z, -500.
        assertEquals(Arrays.asList("cup", -500f), Arrays.asList(activity.getTrackingData(), activity.getTrackingMatrix()[14]));
        Device.loses("cup");
        frame();
        assertNull(activity.getTrackingData());
    }

    @Test
    public void stoppingOrDestroyingTheTrackerClearsWhatIsTracked() throws Exception {
        imageTracker("");
        Device.sees("a", 0, 0, -300);
        frame();
        activity.stopEvvivoNativeSDK();
        // Stopping the SDK clears the data at once, a pause and resume followed by a frame finds a
        // again, and destroying the tracker clears it.
        assertNull(activity.getTrackingData());
        controller.pause();
        controller.resume();
        frame();
        assertEquals("a", activity.getTrackingData());
        activity.destroyImageTracker();
        frame();
        assertNull(activity.getTrackingData());
    }

    @Test
    public void aStartAfterAStopResumesTracking() throws Exception {
        imageTracker("");
        Device.sees("a", 0, 0, -300);
        frame();
        activity.stopEvvivoNativeSDK();
        activity.startEvvivoNativeSDK(640, 480);
        frame();
        // The device still sees a, so the first frame after the restart tracks it.
        assertEquals("a", activity.getTrackingData());
    }

    @Test
    public void aTrackerFromACollectionWithoutImagesFailsToLoad() throws Exception {
        startWithCamera();
        activity.instantiateTargetCollectionResource(collection("object cup 1 2 3"), 1);
        activity.instantiateImageTrackerWithTargetCollectionResource("", 1);
        // The collection holds only an object, so loading fails with code 3 as the third message.
        assertEquals(Collections.singletonList("Manager.ErrorLoadingImageTracker(3|No image targets could be loaded)"), messages().subList(2, 3));
    }
}
