/*
 * Checks the instant tracker through the activity: while initializing its pose follows the device
 * height and the orientation given, once tracking it holds, and screen points map onto the ground
 * only while tracking.
 */
package com.evvivo.unity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class InstantTrackingTest extends ActivityHarness {
	@Test
	public void theInitializationPoseFollowsHeightAndOrientationThenTrackingKeepsIt() {
		startWithCamera();
		activity.instantiateInstantTracker(90);
		frame();
		float[] pose = activity.getModelViewMatrices();
		// Index 13 of the pose is minus the device height, -1.4 before any height is set; index 6
		// is 1 with the 90 given.
		assertEquals(Arrays.asList("initialization", -1.4f, 1f), Arrays.asList(activity.getTrackedTargets(), pose[13], pose[6]));
		activity.setDeviceHeightAboveGround(2);
		frame();
		assertEquals(-2f, activity.getModelViewMatrices()[13], 0);
		messages();

		activity.setState(1);
		// While tracking, neither a new tracker call nor a new height moves the pose from -2; the
		// 3 shows only after setState(0) and a frame.
		activity.instantiateInstantTracker(0);
		activity.setDeviceHeightAboveGround(3);
		frame();
		assertEquals(Arrays.asList("tracking", -2f, -1f), Arrays.asList(activity.getTrackedTargets(), activity.getModelViewMatrices()[13],
				activity.getProjectionMatrix()[11]));
		activity.setState(0);
		assertEquals(Arrays.asList("Manager.InstantTrackerChangedState(1)", "Manager.InstantTrackerChangedState(0)"), messages());
		// Going back to initialization empties the tracked targets at once, before any frame.
		assertEquals("", activity.getTrackedTargets());
		frame();
		assertEquals(Arrays.asList("initialization", -3f), Arrays.asList(activity.getTrackedTargets(), activity.getModelViewMatrices()[13]));

		activity.destroyInstantTracker();
		frame();
		assertEquals("", activity.getTrackedTargets());
	}

	@Test
	public void aScreenPointIsPickedOnTheGroundOnlyWhileTracking() {
		startWithCamera();
		activity.instantiateInstantTracker(0);
		frame();
		activity.setState(1);
		messages();
		activity.convertScreenCoordinate(480, 480);
		activity.convertScreenCoordinate(320, 100);
		List<String> picked = messages();
		// Splitting on parentheses and bars gives the name, screen x and y, then the ground point,
		// here about -0.933 and -2.425.
		String[] hit = picked.get(0).split("[(|)]");
		// At the bottom of the view the ray falls 30 degrees, so it meets the ground 1.4 / tan 30 ahead.
		assertEquals(Arrays.asList("Manager.ScreenCoordinateConversionSuccessful", "480.00000", "480.00000"), Arrays.asList(hit).subList(0, 3));
		assertEquals(-1.4 * 4 / 3 / 2, Float.parseFloat(hit[3]), 1e-4);
		assertEquals(-1.4 / Math.tan(Math.PI / 6), Float.parseFloat(hit[4]), 1e-4);
		assertEquals(0, Float.parseFloat(hit[5]), 1e-4);
		// A point in the upper part of the view fails, as does any point once the state is set
		// back to 0.
		assertEquals("Manager.ScreenCoordinateConversionFailed(320.00000|100.00000)", picked.get(1));
		activity.setState(0);
		activity.convertScreenCoordinate(480, 480);
		assertEquals(Arrays.asList("Manager.InstantTrackerChangedState(0)",
				"Manager.ScreenCoordinateConversionFailed(480.00000|480.00000)"), messages());
	}
}
