/*
 * Checks the instant tracker and tracking map recording through the activity. While initializing,
 * index 13 of the tracking matrix is minus the device height; once tracking, the pose holds.
 * Recordings are saved as files in the activity's files folder.
 */
package com.evvivo.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class InstantTrackingTest extends ActivityHarness {
    @Test
    public void theInitializationPoseFollowsTheHeightThenTrackingKeepsIt() {
        startWithCamera();
        activity.instantiateInstantTracker();
        frame();
        // Tracking data is an empty string while the instant tracker runs, in either state, and
        // null once the state goes back to 0 or the tracker is destroyed.
        assertEquals(Arrays.asList("", -1.4f), Arrays.asList(activity.getTrackingData(), activity.getTrackingMatrix()[13]));
        activity.setDeviceHeightAboveGround(2);
        frame();
        assertEquals(-2f, activity.getTrackingMatrix()[13], 0);
        messages();

        // While tracking, the height of 3 reaches the pose only after setState(0) and the next
        // frame.
        activity.setState(1);
        activity.instantiateInstantTracker();
        activity.setDeviceHeightAboveGround(3);
        frame();
        assertEquals(Arrays.asList("", -2f, -1f), Arrays.asList(activity.getTrackingData(), activity.getTrackingMatrix()[13], activity.getProjectionMatrix()[11]));
        activity.setState(0);
        assertEquals(Arrays.asList("Manager.InstantTrackerChangedState(1)", "Manager.InstantTrackerChangedState(0)"), messages());
        assertNull(activity.getTrackingData());
        frame();
        assertEquals(-3f, activity.getTrackingMatrix()[13], 0);

        activity.destroyInstantTracker();
        frame();
        assertNull(activity.getTrackingData());
    }

    @Test
    public void aRecordedTrackingMapIsSavedWithItsQualityChanges() throws Exception {
        startWithCamera();
        activity.instantiateInstantTracker();
        activity.setState(1);
        messages();
        activity.startTrackingMapRecording();
        // Starting twice gives a single StartRecordingSuccessful; over six frames the quality
        // rises to 1, then 2, and the saved file has six lines.
        activity.startTrackingMapRecording();
        for (int i = 0; i < 6; i++) {
            frame();
        }
        activity.stopTrackingMapRecording("office.map");
        List<String> messages = messages();
        File map = new File(activity.getFilesDir(), "office.map");
        assertEquals(Arrays.asList("Manager.StartRecordingSuccessful()", "Manager.RecordingQualityChanged(1)", "Manager.RecordingQualityChanged(2)",
                "Manager.StopRecordingSuccessful(" + map.getAbsolutePath() + ")"), messages);
        assertEquals(6, Files.readAllLines(map.toPath()).size());
    }

    @Test
    public void stoppingARecordingWithNothingRecordedFails() {
        startWithCamera();
        messages();
        // There is no instant tracker and no frame between start and stop, so the stop fails with
        // Nothing was recorded.
        activity.startTrackingMapRecording();
        activity.stopTrackingMapRecording("empty.map");
        assertEquals(Arrays.asList("Manager.StartRecordingSuccessful()", "Manager.StopRecordingFailed(Nothing was recorded)"), messages());
    }
}
