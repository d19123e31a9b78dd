/*
 * Drives cloud recognition through the activity as Unity would, and checks the messages sent back.
 * Each service id gets its own server, and an id that failed can be given again. A one-off
 * recognition answers from what the device sees, a continuous one repeats at the server's minimum
 * interval, and a destroyed service goes silent. Each test sets up the server folders and the
 * camera, then takes the messages so far, so the assertions see only what the calls under test
 * send.
 */
package com.evvivo.unity;

import static org.junit.Assert.assertEquals;

import com.evvivo.stubs.Device;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

public class CloudRecognitionTest extends ActivityHarness {
	@Test
	public void eachServerChoiceReachesItsFolderAndAFailedIdCanBeUsedAgain() throws Exception {
		File servers = cloudServers();
		startWithCamera();
		messages();
		activity.instantiateCloudRecognitionService("token", "posters", 0, "", 1);
		activity.instantiateCloudRecognitionService("token", "posters", 0, "", 1);
		// With 5 the fourth argument names the server folder; id 2's answer below, lang zh rather
		// than color red, shows it came from there.
		activity.instantiateCloudRecognitionService("token", "posters", 5, new File(servers, "china").toURI().toString(), 2);
		activity.instantiateCloudRecognitionService("token", "missing", 1, "", 3);
		// Only the first two messages are compared, so whatever the repeated id 1 and the missing
		// collection send is not checked here.
		assertEquals(Arrays.asList("Manager.CloudRecognitionServiceInitialized(1)", "Manager.CloudRecognitionServiceInitialized(2)"), messages().subList(0, 2));
		// Id 3 failed just above, so it can be given again, and this time it initializes.
		activity.instantiateCloudRecognitionService("token", "posters", 1, "", 3);
		activity.instantiateCloudRecognitionService("token", "posters", 5, servers + "/nowhere", 4);
		Device.sees("b", 0, 0, -300);
		Device.sees("a", 0, 0, -300);
		// Answers read the id, then the found flag, then key and value pairs, each group split by
		// |||; the same view gives a and red, a and zh, and b and nyc for the three ids.
		activity.recognize(1);
		activity.recognize(2);
		activity.recognize(3);
		assertEquals(Arrays.asList("Manager.CloudRecognitionServiceInitialized(3)",
				"Manager.CloudRecognitionServiceFailed(4|No cloud recognition server at " + servers + "/nowhere|4)",
				"Manager.CloudRecognitionServiceResponseSuccessful(1|||true|||name|a|||color|red)",
				"Manager.CloudRecognitionServiceResponseSuccessful(2|||true|||name|a|||lang|zh)",
				"Manager.CloudRecognitionServiceResponseSuccessful(3|||true|||name|b|||city|nyc)"), messages());
	}

	@Test
	public void recognitionAnswersFromWhatTheCameraSeesAndFailsWhileItIsStopped() throws Exception {
		cloudServers();
		startWithCamera();
		activity.instantiateCloudRecognitionService("token", "posters", 0, "", 1);
		messages();
		activity.recognize(1);
		assertEquals(Collections.singletonList("Manager.CloudRecognitionServiceResponseSuccessful(1|||false)"), messages());
		activity.stopEvvivoNativeSDK();
		activity.recognize(1);
		// With the camera stopped, recognition fails with code 6, the text, and the id last.
		assertEquals(Collections.singletonList("Manager.CloudRecognitionServiceResponseFailed(6|The camera is not running|1)"), messages());
	}

	@Test
	public void continuousRecognitionRunsAtTheServersMinimumUntilItStops() throws Exception {
		cloudServers();
		startWithCamera();
		activity.instantiateCloudRecognitionService("token", "posters", 0, "", 1);
		messages();
		Device.sees("a", 0, 0, -300);
		// 0.5 is below the server's minimum, so an Interruption reports 1000.0 and the repeats run
		// at that; two answers fit in the 2500 ms wait, and none come during the wait after the
		// stop.
		activity.startContinuousRecognition(0.5, 1);
		waitFor(2500);
		activity.stopContinuousRecognition(1);
		waitFor(2500);
		assertEquals(Arrays.asList("Manager.CloudRecognitionServiceResponseInterruption(1000.0|1)",
				"Manager.CloudRecognitionServiceResponseSuccessful(1|||true|||name|a|||color|red)",
				"Manager.CloudRecognitionServiceResponseSuccessful(1|||true|||name|a|||color|red)"), messages());
	}

	@Test
	public void anImageTrackerFromTheServiceTracksWhatItRecognizedUntilTheServiceIsDestroyed() throws Exception {
		cloudServers();
		startWithCamera();
		activity.instantiateCloudRecognitionService("token", "posters", 0, "", 1);
		messages();
		Device.sees("a", 0, 0, -300);
		activity.recognize(1);
		activity.instantiateImageTrackerWithCloudRecognitionService("", "", 0, 1);
		messages();
		frame();
		assertEquals("a", activity.getTrackedTargets());
		activity.startContinuousRecognition(2, 1);
		// Once the service is destroyed, neither the scheduled repeats nor this one-off recognize
		// sends anything within 5000 ms, not even a failure.
		activity.destroyCloudRecognitionService(1);
		activity.recognize(1);
		waitFor(5000);
		assertEquals(Collections.emptyList(), messages());
	}
}
