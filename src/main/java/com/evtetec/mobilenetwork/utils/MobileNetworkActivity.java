/*
 * Unity player activity that forwards each lifecycle callback to the application's PluginManager
 * and reports focus, low memory and orientation to Unity. onCreate wires it up. It records itself
 * as the static instance and takes the EnvironmentManager singleton, which must already exist or
 * getInstance returns null, along with its BuildSettings. The Application must be a
 * MobileNetworkApplication. Phones are held in portrait while tablets follow the device, and the
 * current orientation is sent to the Unity object AppController on create, resume and
 * configuration change.
 */
package com.evtetec.mobilenetwork.utils;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MobileNetworkActivity extends UnityPlayerActivity
{
	protected MobileNetworkApplication mApplication;
	protected PluginManager mPluginManager;
    protected Logger mLogger = new Logger();
    protected BuildSettings mBuildSettings;
	protected EnvironmentManager mEnvironmentManager;
    protected static MobileNetworkActivity mInstance;

    public MobileNetworkActivity()
    {
    }

    public static MobileNetworkActivity getInstance()
    {
    	return mInstance;
    }
    
    protected void initLogger()
    {
        mLogger.setTag( getClass().getSimpleName() );
        // Level 15 applies when the build settings lack the logger key; mBuildSettings must be
        // assigned before this runs.
        mLogger.setLogLevel( mBuildSettings.getInt( "mobilenetwork.logger.logLevel", 15 ) );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        mInstance = this;
		mApplication = (MobileNetworkApplication)getApplication();
		mEnvironmentManager = EnvironmentManager.getInstance();
		// Binds the activity so EnvironmentManager can show dialogs and register receivers on it;
		// any receiver on a previous activity is unregistered.
		mEnvironmentManager.setActivity(this);
		mBuildSettings = mEnvironmentManager.getBuildSettings();
        mPluginManager = mApplication.getPluginManager();
        initLogger();

        super.onCreate(savedInstanceState);

        // The plugin manager receives this activity before its onCreate so plugins can use it
        // there.
        mPluginManager.setActivity( this );
        mPluginManager.onCreate( savedInstanceState );

        setOrientation();

        mLogger.logInfo( "====================== Exit Activity OnCreate!" );
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) 
    {
    	// When the plugin manager reports the result as handled (true), the superclass never sees
    	// it.
    	if( !mPluginManager.onActivityResult( requestCode, resultCode, data ))
    	{
        	super.onActivityResult(requestCode, resultCode, data);
    	}
    }

    @Override
    protected void onStart()
    {
        mLogger.logInfo( "==== MobileNetworkActivity onStart" );
        super.onStart();
        mPluginManager.onStart();
    }

    @Override
    protected void onRestart()
    {
        mLogger.logInfo( "==== MobileNetworkActivity onRestart" );
        super.onRestart();
        mPluginManager.onRestart();
    }

    @Override
    public void onResume()
    {
        mLogger.logInfo( "==== MobileNetworkActivity onResume" );
        super.onResume();

        mPluginManager.onResume();
        setOrientation();
    }

    @Override
    public void onPause()
    {
        mLogger.logInfo( "==== MobileNetworkActivity onPause" );
        super.onPause();
        mPluginManager.onPause();
    }

    @Override
    public void onStop()
    {
        mLogger.logInfo( "==== MobileNetworkActivity onStop" );
        super.onStop();

        mPluginManager.onStop();
    }

    @Override
    public void onDestroy() 
    {
        mLogger.logInfo( "==== MobileNetworkActivity onDestroy" );

        // Plugins and the application are torn down before super.onDestroy.
        mPluginManager.onDestroy();
        mApplication.shutdown();

        super.onDestroy();
    }
    
    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        
        mPluginManager.onWindowFocusChanged(focus);
        // Unity receives "1" or "0" through EnvironmentManager.onFocusChanged after the plugins
        // are told.
        mEnvironmentManager.onFocusChanged( focus );
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	super.onConfigurationChanged(newConfig);
    	mLogger.logInfo( "==== MobileNetworkActivity onConfigurationChanged" );
    	
    	mPluginManager.onConfigurationChanged(newConfig);
    	setOrientation();
	} 
	
	@Override
	public void onLowMemory() 
	{     
		mLogger.logInfo( "==== MobileNetworkActivity onLowMemory" );

		mPluginManager.onLowMemory();       
		// Plugins hear about low memory before Unity is notified through EnvironmentManager.
		mEnvironmentManager.onLowMemory();
	}
	
	public void init()
    {
		mApplication.init();
    }
	
	public void exitApp()
	{
		mLogger.logInfo( "==== MobileNetworkActivity exitApp" );
		
		// Exit the application.
		finish();
	}


    protected void setOrientation()
    {
        // Phones are locked to portrait; tablets keep whatever orientation the activity already
        // allows.
        if( mEnvironmentManager.isTablet() == false )
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        deviceOrientationEvent();
    }

    protected void deviceOrientationEvent(){

        if( !mEnvironmentManager.isTablet() )
        {
            UnityPlayer.UnitySendMessage( "AppController", "DeviceOrientationChange", "PORTRAIT" );
        }else
        {

            String orientation = "LANDSCAPE";
            // For example, a tablet held upright reports PORTRAIT; any value other than landscape
            // or portrait keeps the LANDSCAPE default.
            switch (getApplicationContext().getResources().getConfiguration().orientation)
            {
                case Configuration.ORIENTATION_LANDSCAPE:
                    orientation = "LANDSCAPE";
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    orientation = "PORTRAIT";
                    break;
                default:
                    break;
            }
            if (orientation != "")
            {
                UnityPlayer.UnitySendMessage( "AppController", "DeviceOrientationChange", orientation );
            }

        }
    }
}
