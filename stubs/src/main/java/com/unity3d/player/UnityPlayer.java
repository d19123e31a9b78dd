// Stand-in for Unity's UnityPlayer: the engine can't be had here. UnitySendMessage keeps each
// message in order, for the example host and the tests to read.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Every message sent, in order, as "object.method(message)". */
    public static final List<String> messages = new ArrayList<>();

    /**
     * Only recorded; Unity calls the named GameObject's method.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        messages.add(gameObject + "." + methodName + "(" + message + ")");
    }
}
