// Stand-in for the Unity engine class UnityPlayer: the game's activity and messages to the game.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String obj, String method, String msg) {
        // Only prints here; the engine calls the method on the named object.
        System.out.println("UnitySendMessage " + obj + " " + method + " " + msg);
    }
}
