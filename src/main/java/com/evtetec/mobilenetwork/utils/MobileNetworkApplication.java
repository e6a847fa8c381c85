package com.evtetec.mobilenetwork.utils;

import android.app.Application;

/**
 * Starts first: creates the EnvironmentManager, which loads the build settings, and the plugins
 * its plugin manifest names.
 */
public class MobileNetworkApplication extends Application
{
    protected PluginManager mPluginManager;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // This must run before the PluginManager is made, because the plugin manifest comes from
        // the EnvironmentManager.
        EnvironmentManager environmentManager = EnvironmentManager.createInstance( this );
        mPluginManager = new PluginManager( environmentManager.getSKUPluginManifestJson() );
    }

    public PluginManager getPluginManager()
    {
        return mPluginManager;
    }

    // Called once the game runs, through MobileNetworkActivity.init.
    public void init()
    {
        // Plugins are created in onCreate but get their settings only here.
        mPluginManager.init( this, EnvironmentManager.getInstance().getBuildSettings() );
    }

    // Called while the activity is being destroyed, so nothing long-lived keeps hold of it.
    public void shutdown()
    {
        mPluginManager.setActivity( null );
        EnvironmentManager.getInstance().setActivity( null );
    }
}
