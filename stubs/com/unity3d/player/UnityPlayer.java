/*
 * Messages reach only stdout and the list here; Unity's own UnitySendMessage calls the named
 * GameObject's method.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plain stand-in for Unity's player class, which only the Unity engine provides. It holds just
 * what the bridge uses: the current activity, and UnitySendMessage, which prints each message and
 * keeps it, in order, for the example and the tests to read.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message as "gameObject.method(message)", in the order sent. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        System.out.println("UnitySendMessage " + line);
        messages.add(line);
    }
}
