/*
 * Checks the native plugin calls of the Unity activity. A frame pushed with cameraFrameAvailable
 * is read back through getCameraFrame into a native frame struct. A repeated registration reports
 * an error message to the tracker manager. Input frames reach getPresentableInputFrameIndex only
 * while the input plugin is registered. Each test starts with the camera through the harness, then
 * inspects native memory or the recorded Unity messages.
 */
package com.evvivo.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.evvivo.example.NativeMemory;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class NativePluginTest extends ActivityHarness {
    /** The frame struct's fields after the data pointer: size, width, height, colour space, strided. */
    private static String frameFields(long frame) {
        // The struct is read as 28 bytes: an 8-byte data pointer, dropped as the first 16 hex
        // digits, then five 32-bit little-endian fields, so a width of 2 reads as 02000000.
        return NativeMemory.hex(frame, 28).substring(16);
    }

    @Test
    public void aCameraFrameComesOutOnceAsACopyWithItsSizes() {
        startWithCamera();
        activity.registerPlugin("Manager");
        long data = NativeMemory.allocate(new byte[] {1, 2, 3, 4});
        long frame = NativeMemory.allocate(new byte[32]);
        activity.cameraFrameAvailable(data, 4, 2, 1, 3, true);
        assertTrue(activity.getCameraFrame(frame));
        // The returned pointer differs from the one passed in, so the struct points at its own
        // copy of the four bytes.
        assertNotEquals(data, NativeMemory.pointerAt(frame));
        assertEquals("01020304", NativeMemory.hex(NativeMemory.pointerAt(frame), 4));
        assertEquals("04000000" + "02000000" + "01000000" + "03000000" + "01000000", frameFields(frame));
        // A frame is handed out once, and a second read with no new frame returns false.
        assertFalse(activity.getCameraFrame(frame));

        // The newer frame replaces the old one, and a false strided flag is written as 0.
        activity.cameraFrameAvailable(NativeMemory.allocate(new byte[] {9, 8, 7, 6, 5, 4}), 6, 3, 1, 0, false);
        assertTrue(activity.getCameraFrame(frame));
        assertEquals("090807060504", NativeMemory.hex(NativeMemory.pointerAt(frame), 6));
        assertEquals("06000000" + "03000000" + "01000000" + "00000000" + "00000000", frameFields(frame));
    }

    @Test
    public void aSecondPluginRegistrationIsAnError() {
        startWithCamera();
        // Reading the messages here drops the OnCameraOpen sent by the start, so only the error
        // from the second registration is left.
        messages();
        activity.registerPlugin("Manager");
        activity.registerPlugin("Manager");
        assertEquals(Collections.singletonList("Manager.ErrorRegisteringPlugin(1|Plugin UnityPlugin is already registered)"), messages());
    }

    @Test
    public void inputFramesAreHandedOnOnlyWhileTheInputPluginIsRegistered() {
        startWithCamera();
        activity.registerInputPlugin();
        activity.registerInputPlugin();
        activity.setFrameSize(2, 2);
        long data = NativeMemory.allocate(new byte[] {1, 2, 3, 4});
        activity.newCameraFrame(5, 4, data);
        // Until a frame is drawn the index stays -1, and frame() then lets the pending frame 5
        // through.
        assertEquals(-1, activity.getPresentableInputFrameIndex());
        frame();
        assertEquals(5, activity.getPresentableInputFrameIndex());
        controller.pause();
        // With the plugin deregistered, the later pause sends no OnCameraReleased and frame 6 is
        // not handed on, so the index stays 5.
        activity.deregisterInputPlugin();
        controller.resume();
        controller.pause();
        activity.newCameraFrame(6, 4, data);
        frame();
        assertEquals(5, activity.getPresentableInputFrameIndex());
        activity.registerInputPlugin();
        assertEquals(Arrays.asList("Manager.OnCameraOpen()", "Manager.OnCameraReleased()", "Manager.OnCameraOpen()",
                "Manager.ErrorRegisteringInputPlugin(1|Plugin UnityInputPlugin is already registered)"), messages());
    }
}
