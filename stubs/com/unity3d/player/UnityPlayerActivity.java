package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the Unity engine's activity, which is not part of this project: a plain Activity
 * that logs when its own activity-result handling runs.
 */
public class UnityPlayerActivity extends Activity
{
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        Log.i( "UnityPlayerActivity", "onActivityResult " + requestCode );
    }
}
