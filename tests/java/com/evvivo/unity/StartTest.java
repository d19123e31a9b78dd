/*
 * Checks how the Unity-facing activity starts, configures, stops and destroys the native SDK, and
 * which Unity messages it sends. Each test drives the activity and its lifecycle controller, then
 * compares the recorded messages or values read from the SDK's camera manager. Settings made
 * before a start take effect when the start runs, and a resolution set after a start applies only
 * after a destroy and a new start.
 */
package com.evvivo.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvivo.common.camera.CameraSize;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class StartTest extends ActivityHarness {
    @Test
    public void startOpensTheCameraOnlyWithThePermission() {
        // Without the camera permission the start sends OnCameraFailure instead of opening the
        // camera.
        activity.startEvvivoNativeSDK(640, 480);
        assertEquals(Collections.singletonList("Manager.OnCameraFailure()"), messages());
        activity.destroyEvvivoNativeSDK();
        startWithCamera();
        assertEquals(Collections.singletonList("Manager.OnCameraOpen()"), messages());
    }

    @Test
    public void settingsBeforeTheStartApplyAndTheResolutionIsRefusedUntilADestroy() throws Exception {
        activity.setCaptureDeviceResolution(3);
        activity.enableCamera2(true);
        activity.setRenderTargetTextureId(7);
        startWithCamera();
        // This request comes after the start and is ignored, so the earlier value 3 with camera2
        // enabled still gives 1920x1080.
        activity.setCaptureDeviceResolution(1);
        CameraSize size = sdk().getCameraManager().getCameraResolution();
        assertEquals(Arrays.asList(1920, 1080, 7), Arrays.asList(size.getWidth(), size.getHeight(), sdk().getCameraManager().getTextureId()));

        activity.destroyEvvivoNativeSDK();
        // After the destroy, value 1 is accepted and gives a width of 640.
        activity.setCaptureDeviceResolution(1);
        startWithCamera();
        assertEquals(640, sdk().getCameraManager().getCameraResolution().getWidth());
    }

    @Test
    public void stopPausesTheActivityLifecycleReachesTheSdkAndANewStartWorksAfterADestroy() {
        startWithCamera();
        activity.stopEvvivoNativeSDK();
        controller.pause();
        controller.resume();
        activity.destroyEvvivoNativeSDK();
        startWithCamera();
        // The three OnCameraOpen messages come from the first start, the resume after the pause,
        // and the start after the destroy.
        controller.pause().stop().destroy();
        // No input plugin is registered, so the camera's releases send nothing.
        assertEquals(Arrays.asList("Manager.OnCameraOpen()", "Manager.OnCameraOpen()", "Manager.OnCameraOpen()"), messages());
    }

    @Test
    public void messagesGoToTheRegisteredTrackerManager() {
        // Messages take the registered manager's name as their prefix instead of Manager.
        activity.registerTrackerManager("Other");
        startWithCamera();
        assertEquals(Collections.singletonList("Other.OnCameraOpen()"), messages());
    }

    @Test
    public void cameraControlsReadBackAsSetAndUnknownModesChangeNothing() {
        startWithCamera();
        activity.setCaptureDevicePosition(2);
        activity.setCaptureFocusMode(1);
        // Focus mode 9 and flash mode 5 are unknown, so both modes stay at 1, while the maximum
        // zoom reads 4 and manual focus is unavailable.
        activity.setCaptureFocusMode(9);
        activity.setCaptureZoomLevel(2.5f);
        activity.setCaptureFlashMode(1);
        activity.setCaptureFlashMode(5);
        assertEquals(Arrays.asList(2, 1, 2.5f, 4f, 1, false), Arrays.asList(activity.getCaptureDevicePosition(), activity.getCaptureFocusMode(),
                activity.getCaptureZoomLevel(), activity.getCaptureMaxZoomLevel(), activity.getCaptureFlashMode(), activity.isManualFocusAvailable()));
        // Width and height are joined by ||, and enabling camera2 changes size index 3 from
        // 1280x720 to 1920x1080.
        assertEquals("1280||720", activity.getCameraInfo(1, 3));
        activity.enableCamera2(true);
        assertEquals("1920||1080", activity.getCameraInfo(1, 3));
        assertEquals("640||480", activity.getCameraInfo(2, 1));
    }

    @Test
    public void buildInformationHasItsFourFields() {
        // The four ||-separated fields are a build name, a date with hours and minutes, a number
        // and a dotted version.
        assertTrue(activity.getSDKBuildInformation().matches("stubs\\|\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\\|\\|1\\|\\|1\\.0\\.0"));
    }
}
