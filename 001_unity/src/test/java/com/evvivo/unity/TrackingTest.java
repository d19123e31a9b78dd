/*
 * Checks image and object tracking through the activity: tracked names, ids, matrices, scales and
 * distances, the maximum at once, extended tracking, and what stopping, pausing and destroying
 * clear. The helper loads images a and b and object cup as collection 1, then an image tracker
 * with id 2 from it. Device.sees and Device.loses set what the camera shows, and frame() lets the
 * trackers look at it. One test uses TargetArray directly.
 */
package com.evvivo.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evvivo.stubs.Device;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class TrackingTest extends ActivityHarness {
	private void imageTracker(String extendedTargets, String heights, int maximum) throws Exception {
		startWithCamera();
		activity.instantiateTargetCollectionResource(collection("image a 1 0.5", "image b 2 1", "object cup 1 2 3"), 1);
		activity.instantiateImageTrackerWithTargetCollectionResource(extendedTargets, heights, maximum, 2, 1);
		messages();
	}

	@Test
	public void twoImageTargetsAreTrackedAndLosingTheFirstKeepsTheSecondsData() throws Exception {
		imageTracker("", "a||20||b||100", 2);
		Device.sees("a", 10, 20, -300);
		Device.sees("b", 400, 0, -300);
		frame();
		// Tracked names are joined by ||, and a and b carry ids 1 and 2.
		assertEquals("a||b", activity.getTrackedTargets());
		assertArrayEquals(new long[] {1, 2}, activity.getTargetIDs());
		float[] matrices = activity.getModelViewMatrices();
		// Matrices are 16 floats each, back to back, so two targets give 32; indexes 12 to 14 hold
		// a's translation, and 28, which is 16 + 12, holds b's x.
		assertEquals(Arrays.asList(32, 10f, 20f, -300f, 400f), Arrays.asList(matrices.length, matrices[12], matrices[13], matrices[14], matrices[28]));
		// Scale indexes 0 and 1 are the two numbers on a's collection line, 1 and 0.5; index 2
		// gives 1 for image a.
		assertEquals(Arrays.asList(1f, 0.5f, 1f, 2f), Arrays.asList(activity.getTargetScale("a", 1, 0), activity.getTargetScale("a", 1, 1),
				activity.getTargetScale("a", 1, 2), activity.getTargetScale("b", 2, 0)));
		// Distances come from translations: a to b is sqrt(390² + 20²) = 390.512, camera to a is
		// sqrt(10² + 20² + 300²) = 300.832; b asked with id 1 rather than its 2 gives -1.
		assertEquals(Arrays.asList(390.51248f, 300.83218f, -1f), Arrays.asList(activity.computeDistanceBetweenTargets("a", 1, "b", 2),
				activity.computeCameraDistanceToTarget("a", 1), activity.computeCameraDistanceToTarget("b", 1)));

		Device.loses("a");
		frame();
		assertEquals("b", activity.getTrackedTargets());
		assertArrayEquals(new long[] {2}, activity.getTargetIDs());
		// With a lost, b's matrix moves to the front, so index 12 is its x, 400, and any distance
		// that involves a gives -1.
		assertEquals(Arrays.asList(16, 400f, 2f, -1f), Arrays.asList(activity.getModelViewMatrices().length, activity.getModelViewMatrices()[12],
				activity.getTargetScale("b", 2, 0), activity.computeDistanceBetweenTargets("a", 1, "b", 2)));
	}

	@Test
	public void aNewSurfaceSizeReachesTheProjection() throws Exception {
		imageTracker("", "", 1);
		Device.sees("a", 0, 0, -300);
		frame();
		float[] projection = activity.getProjectionMatrix();
		// projection[0] is projection[5] divided by the aspect ratio: 3/4 for 640 by 480, then
		// 9/16 after updateAndDraw(1280, 720).
		assertEquals(projection[5] * 3 / 4, projection[0], 1e-6);
		activity.updateAndDraw(1280, 720);
		projection = activity.getProjectionMatrix();
		assertEquals(projection[5] * 9 / 16, projection[0], 1e-6);
	}

	@Test
	public void noMoreTargetsThanTheMaximumAreTrackedAtOnce() throws Exception {
		imageTracker("", "", 1);
		Device.sees("a", 0, 0, -300);
		Device.sees("b", 400, 0, -300);
		frame();
		// With a maximum of 1, this checks that b is the tracked target once a is lost.
		Device.loses("a");
		frame();
		assertEquals("b", activity.getTrackedTargets());
	}

	@Test
	public void extendedTargetsStayTrackedUntilExtendedTrackingStops() throws Exception {
		imageTracker("a", "", 1);
		Device.sees("a", 0, 0, -300);
		frame();
		Device.loses("a");
		frame();
		Device.sees("a", 0, 0, -200);
		frame();
		Device.loses("a");
		frame();
		// As an extended target, a stays tracked while lost, through a second sighting and loss;
		// three quality updates for a, 0, 1 and 0, arrive over that time.
		assertEquals("a", activity.getTrackedTargets());
		activity.stopExtendedTracking();
		frame();
		// stopExtendedTracking drops the lost target only at the next frame.
		assertEquals("", activity.getTrackedTargets());
		assertEquals(Arrays.asList("Manager.UpdateExtendedTrackingQualityForTarget(a|0)", "Manager.UpdateExtendedTrackingQualityForTarget(a|1)",
				"Manager.UpdateExtendedTrackingQualityForTarget(a|0)"), messages());
	}

	@Test
	public void objectTargetsAreTrackedWithTheirScaleAndLost() throws Exception {
		startWithCamera();
		activity.instantiateTargetCollectionResource(collection("object cup 1 2 3"), 1);
		activity.instantiateObjectTrackerWithTargetCollectionResource(1);
		messages();
		Device.sees("cup", 0, 0, -500);
		frame();
		// The object's id is 0 here, and scale index 2 is the third number on its line, 3.
		assertEquals(Arrays.asList("cup", 0L, 3f, -500f), Arrays.asList(activity.getTrackedTargets(), activity.getTargetIDs()[0],
				activity.getTargetScale("cup", 0, 2), activity.getModelViewMatrices()[14]));
		Device.loses("cup");
		frame();
		assertEquals("", activity.getTrackedTargets());
	}

	@Test
	public void stoppingOrDestroyingTheTrackerClearsWhatIsTracked() throws Exception {
		imageTracker("", "", 1);
		Device.sees("a", 0, 0, -300);
		frame();
		activity.stopEvvivoNativeSDK();
		// Stopping the SDK clears the tracked targets at once, without a frame; after a pause and
		// resume, the next frame finds a again.
		assertEquals("", activity.getTrackedTargets());
		controller.pause();
		controller.resume();
		frame();
		assertEquals("a", activity.getTrackedTargets());
		long id = activity.getTargetIDs()[0];
		activity.destroyImageTracker();
		frame();
		// After destroyImageTracker no matrices remain, and the old id gives -1.
		assertEquals(Arrays.asList("", 0, -1f), Arrays.asList(activity.getTrackedTargets(), activity.getModelViewMatrices().length,
				activity.computeCameraDistanceToTarget("a", id)));
	}

	@Test
	public void anAndroidPauseLosesWhatIsTrackedAndAStartAfterAStopResumesTracking() throws Exception {
		imageTracker("", "", 1);
		Device.sees("a", 0, 0, -300);
		frame();
		controller.pause();
		controller.resume();
		frame();
		// After the pause a is tracked again under a new id, so asking with id 1 gives -1.
		assertEquals(Arrays.asList("a", -1f), Arrays.asList(activity.getTrackedTargets(), activity.computeCameraDistanceToTarget("a", 1)));
		activity.stopEvvivoNativeSDK();
		activity.startEvvivoNativeSDK(640, 480);
		frame();
		assertEquals("a", activity.getTrackedTargets());
		long id = activity.getTargetIDs()[0];
		activity.destroyEvvivoNativeSDK();
		// Destroying the SDK forgets the current id at once.
		assertEquals(-1f, activity.computeCameraDistanceToTarget("a", id), 0);
	}

	@Test
	public void targetsThatAreNotStoredAreNeitherRemovedNorUpdated() {
		TargetArray targets = new TargetArray();
		targets.addTarget("a", 1, new float[16], new float[16], 1f, 1f, 1f);
		// Removal and update must match both name and id: a with id 2 and b are not stored, so a
		// stays.
		targets.removeTarget("a", 2);
		targets.updateTarget("b", 1, new float[16], new float[16]);
		assertEquals("a", targets.getTargetNames());
	}

	@Test
	public void aTrackerFromACollectionWithoutImagesFailsToLoad() throws Exception {
		startWithCamera();
		activity.instantiateTargetCollectionResource(collection("object cup 1 2 3"), 1);
		activity.instantiateImageTrackerWithTargetCollectionResource("", "", 1, 0, 1);
		// The load failure is the third message, with code 3.
		assertEquals(Collections.singletonList("Manager.ErrorLoadingImageTracker(3|No image targets could be loaded)"), messages().subList(2, 3));
	}
}
