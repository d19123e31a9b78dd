/*
 * Base for the activity tests: each gets a freshly set up EvvivoActivity, plus helpers that grant
 * the camera, feed frames, write collections and server folders, and read back Unity's messages.
 * Posted work waits on the main looper until messages() or waitFor runs it, so a test makes its
 * calls first and then reads what they sent.
 */
package com.evvivo.unity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.evvivo.EvvivoSDK;
import com.evvivo.stubs.Device;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Builds EvvivoActivity as Android does and plays Unity's side of it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ActivityHarness {
    ActivityController<EvvivoActivity> controller;
    EvvivoActivity activity;

    @Before
    public void createActivity() {
        // Both lists are static, so without clearing them, messages and targets in view from an
        // earlier test would leak into this one.
        UnityPlayer.messages.clear();
        Device.inView.clear();
        // setup() runs create, start, resume and makes the activity visible.
        controller = Robolectric.buildActivity(EvvivoActivity.class).setup();
        activity = controller.get();
        activity.initActivity("placeholder", "Manager");
    }

    void startWithCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.startEvvivoNativeSDK(640, 480);
    }

    /** Lets the main looper run what the SDK posted, then returns and forgets Unity's messages. */
    List<String> messages() {
        // Runs every task already due, so callbacks posted by earlier calls send their messages
        // first.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>(UnityPlayer.messages);
        // Cleared after copying, so each call returns only what was sent since the last one.
        UnityPlayer.messages.clear();
        return messages;
    }

    /** A target collection file with these lines, in the stand-in's format. */
    static String collection(String... lines) throws IOException {
        File file = File.createTempFile("collection", ".txt");
        // Each call makes a new file, removed when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), Arrays.asList(lines));
        return file.getPath();
    }

    /**
     * Cloud recognition servers as the stand-in has them: a folder per region, each holding the
     * collection "posters", named by the evvivo.cloud.servers setting. Returns the folder.
     */
    static File cloudServers() throws IOException {
        File servers = Files.createTempDirectory("servers").toFile();
        // Regions differ in target or metadata, so a test can tell which folder answered.
        String[][] regions = {{"europe", "image a 1 0.5 color=red"}, {"americas", "image b 2 1 city=nyc"}, {"china", "image a 1 1 lang=zh"}};
        for (String[] region : regions) {
            new File(servers, region[0]).mkdir();
            Files.write(new File(servers, region[0] + "/posters").toPath(), Arrays.asList(region[1]));
        }
        System.setProperty("evvivo.cloud.servers", servers.getPath());
        return servers;
    }

    /** Lets that much time pass on the main looper. */
    static void waitFor(long milliseconds) {
        // Unlike idle(), this moves the looper's clock on, so delayed posts that fall due within
        // that time run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    /** One frame of Unity's render loop on a 640x480 surface. */
    void frame() {
        activity.updateAndDraw(640, 480);
    }

    EvvivoSDK sdk() throws ReflectiveOperationException {
        Field field = EvvivoActivity.class.getDeclaredField("mEvvivoSDK");
        field.setAccessible(true);
        // Private field read by reflection; a rename breaks this.
        return (EvvivoSDK) field.get(activity);
    }
}
