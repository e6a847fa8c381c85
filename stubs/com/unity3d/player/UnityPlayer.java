package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's player, which is not part of this project: messages meant for
 * the game are written to the Android log under the tag "Unity" as GameObject.Method(message).
 */
public class UnityPlayer
{
    public static void UnitySendMessage( String gameObject, String methodName, String message )
    {
        // This only logs. Unity instead calls the method on the named GameObject.
        Log.i( "Unity", gameObject + "." + methodName + "(" + message + ")" );
    }
}
