/*
 * Base class for plugins that holds the application, activity and build settings. Every lifecycle
 * hook has a default body that only logs the hook name under the plugin's class name. init must be
 * called before the hooks are relied on, as it sets the logger's tag and level from the build
 * settings. Subclasses override the hooks they need.
 */
package com.evtetec.mobilenetwork.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class Plugin
{
	/**
	 * Build setting keys of the plugin's logger.
	 */
	protected final String BUILD_SETTING_DEFAULT_LOG_LEVEL = "mobilenetwork.logger.logLevel";
	protected final String BUILD_SETTING_DEFAULT_LOG_TO_ANDORID = "mobilenetwork.logger.logToAndroid";

	protected Application mApplication = null;
	protected Activity mActivity = null;
	protected BuildSettings mBuildSettings = null;
	protected Logger mLogger = new Logger();
    /**
     * Replaced in init by the runtime class's simple name, so a subclass named FooPlugin logs "===
     * FooPlugin onStart".
     */
    private String mClassName = "MobileNetworkPlugin";
    
    private void initLogger()
    {
        mLogger.setTag( getClass().getSimpleName() );
        // Level 15 is used when the build settings have no mobilenetwork.logger.logLevel key;
        // mBuildSettings must be set first, which init does.
        mLogger.setLogLevel( mBuildSettings.getInt( BUILD_SETTING_DEFAULT_LOG_LEVEL, 15 ) );
    }
    
    public Plugin()
    {
    }

    public void setActivity( Activity activity )
    {
    	mActivity = activity;
    }
    
    public void init( Application application, BuildSettings buildSettings )
    {
    	mApplication = application;
    	mBuildSettings = buildSettings;
        initLogger();

        mClassName = getClass().getSimpleName();
        mLogger.logInfo(String.format("=== Initializing %s", mClassName ));
    }
    
    public void onCreate( Bundle savedInstanceState )
    {
        mLogger.logInfo(String.format("=== %s %s", mClassName, "onCreate" ));
    }
    
    public void onStart()
    {
         mLogger.logInfo(String.format("=== %s %s", mClassName, "onStart" ));
    }
    
    public void onRestart()
    {
    	mLogger.logInfo(String.format("=== %s %s", mClassName, "onRestart" ));
    }

	public void onResume()
	{
	    mLogger.logInfo(String.format("=== %s %s", mClassName, "onResume" ));
	}
    
    public void onPause()
	{
        mLogger.logInfo(String.format("=== %s %s", mClassName, "onPause" ));
	}
    
    public void onStop()
    {
        mLogger.logInfo(String.format("=== %s %s", mClassName, "onStop" ));
    }
    
	public void onDestroy() 
    {
        mLogger.logInfo(String.format("=== %s %s", mClassName, "onDestroy" ));
    }
    
    public boolean onActivityResult( int requestCode, int resultCode, Intent data )
    {
        mLogger.logInfo(String.format("=== %s %s", mClassName, "onActivityResult" ));
        // Returns false to report the result as not handled.
        return false;
    }
	
    public void onConfigurationChanged(Configuration newConfig) 
    {
        mLogger.logInfo(String.format("=== %s %s", mClassName, "onConfigurationChanged" ));
	}
    
    public void onLowMemory() 
    {
    	mLogger.logInfo(String.format("=== %s %s", mClassName, "onLowMemory" ));
	}

    public void onWindowFocusChanged(boolean focus)
    {
        mLogger.logInfo(String.format("=== %s %s", mClassName, "onWindowFocusChanged" ));
    }

}
