// The example host: it plays Unity and the device for either part. It builds EvvivoActivity
// through Robolectric as Android does, reads a scene file line by line, and after each line lets
// the main looper run what is due. It prints each call with its result and each message that Unity
// receives. Start it with example/start (see README.md).
package com.evvivo.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.evvivo.stubs.Device;
import com.evvivo.unity.EvvivoActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs under Robolectric's JUnit runner so that Android classes work; main starts it through
 * JUnitCore, which is why the scene path travels in the evvivo.scene system property.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {
    /**
     * A word is either a double-quoted run, taken without its quotes and possibly holding spaces,
     * or a run of non-space characters; "" gives an empty word, so a line such as
     * instantiateCloudRecognitionService token posters 0 "" 1 passes an empty string.
     */
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    /**
     * Built once in play(), so the activity keeps its state across the whole scene.
     */
    private ActivityController<EvvivoActivity> mController;
    /** The native memory given as arguments of the current call, with the sizes to print. */
    private final List<long[]> mZeroed = new ArrayList<>();

    public static void main(String[] args) {
        System.setProperty("evvivo.scene", args[0]);
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only if play() passed; any failures print their traces first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        // setup() takes the activity through create, start, resume and visible, as Android does at
        // launch.
        mController = Robolectric.buildActivity(EvvivoActivity.class).setup();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("evvivo.scene")))) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped; the first word is the command and
            // the rest are its arguments.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            List<String> words = new ArrayList<>();
            Matcher matcher = WORD.matcher(line);
            while (matcher.find()) {
                words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
            }
            System.out.println("> " + line);
            run(words.get(0), words.subList(1, words.size()));
            // Runs the main-looper tasks that are due now, so messages posted by the command are
            // printed under its own line.
            shadowOf(Looper.getMainLooper()).idle();
            printMessages();
        }
    }

    private void run(String command, List<String> args) throws Exception {
        switch (command) {
            case "grant":
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
                break;
            case "pause":
                mController.pause();
                break;
            case "resume":
                mController.resume();
                break;
            case "destroy":
                // Stops the activity before destroying it, in Android's order.
                mController.stop().destroy();
                break;
            case "wait":
                // Moves the looper's clock on by the given milliseconds, running each task that
                // falls due, such as the repeats of continuous recognition.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(args.get(0))));
                break;
            case "sees":
                Device.sees(args.get(0), Float.parseFloat(args.get(1)), Float.parseFloat(args.get(2)), Float.parseFloat(args.get(3)));
                break;
            case "loses":
                Device.loses(args.get(0));
                break;
            default:
                call(command, args);
        }
    }

    /** Unity's AndroidJavaObject.Call: the public method of that name and argument count. */
    private void call(String name, List<String> args) throws Exception {
        // The first public method with that name and argument count wins; getMethods has no set
        // order, so two overloads with the same count can't be told apart.
        for (Method method : EvvivoActivity.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.size() && !Modifier.isStatic(method.getModifiers())) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), method.getParameterTypes()[i]);
                }
                Object result = method.invoke(mController.get(), values);
                StringBuilder out = new StringBuilder(name + "(" + String.join(", ", args) + ")");
                if (method.getReturnType() != void.class) {
                    out.append(" = ").append(format(result));
                }
                System.out.println(out);
                // Zeroed memory is printed after the method returns, so it shows what the method
                // wrote there.
                for (long[] zeroed : mZeroed) {
                    System.out.println("  @" + Long.toHexString(zeroed[0]) + " = " + NativeMemory.hex(zeroed[0], (int) zeroed[1]));
                }
                mZeroed.clear();
                return;
            }
        }
        throw new IllegalArgumentException("EvvivoActivity has no public method " + name + " with " + args.size() + " arguments");
    }

    private Object convert(String value, Class<?> type) {
        // Only a long parameter takes an @ word as native memory; for any other parameter the word
        // is used as text.
        if (value.startsWith("@") && type == long.class) {
            return NativeMemory.address(value, mZeroed);
        }
        if (type == int.class) {
            return Integer.parseInt(value);
        } else if (type == long.class) {
            return Long.parseLong(value);
        } else if (type == float.class) {
            return Float.parseFloat(value);
        } else if (type == double.class) {
            return Double.parseDouble(value);
        } else if (type == boolean.class) {
            // parseBoolean gives false for anything but true, in any letter case.
            return Boolean.parseBoolean(value);
        }
        return value;
    }

    private static String format(Object result) {
        // Arrays are printed element by element, and strings in quotes, so an empty string shows
        // as "".
        if (result instanceof float[]) {
            return Arrays.toString((float[]) result);
        } else if (result instanceof long[]) {
            return Arrays.toString((long[]) result);
        } else if (result instanceof String) {
            return "\"" + result + "\"";
        }
        return String.valueOf(result);
    }

    private static void printMessages() {
        for (String message : UnityPlayer.messages) {
            System.out.println("Unity <- " + message);
        }
        // Clearing the list means each message is printed once, under the line that caused it.
        UnityPlayer.messages.clear();
    }
}
