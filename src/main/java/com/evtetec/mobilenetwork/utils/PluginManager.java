/*
 * Reads the manifest's class names once, at construction, builds each plugin through its public
 * no-argument constructor, and keeps them in one list in manifest order. Each lifecycle method
 * then forwards the same call to every plugin in that order, with the caller deciding when: the
 * application calls init with the build settings and later setActivity with null on shutdown.
 * onActivityResult alone can stop early and reports whether a plugin claimed the result.
 */
package com.evtetec.mobilenetwork.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Creates the plugins named in a plugin manifest, { "Plugins" : [ "fully.qualified.ClassName", ... ] },
 * and hands each of them the activity's lifecycle.
 */
public class PluginManager
{
    /**
     * Filled only by the constructor; a class named twice yields two separate instances, both
     * called.
     */
    protected ArrayList<Plugin> mPlugins = new ArrayList<Plugin>();

    // A plugin that can't be loaded or made is logged and skipped; the rest still load.
    public PluginManager( String pluginManifestJson )
    {
        try
        {
            // A missing or non-array "Plugins" entry throws here, leaving the list empty so every
            // hook does nothing.
            JSONArray classNames = JsonHelper.parseJson( pluginManifestJson ).getJSONArray( "Plugins" );
            for( int i = 0; i < classNames.length(); i++ )
            {
                String className = classNames.getString( i );
                // A JSONException later in the loop keeps the plugins already added and drops the
                // rest, since it escapes to the outer catch.
                try
                {
                    // An unknown class, a missing public no-argument constructor or a constructor
                    // that throws all surface as ReflectiveOperationException; a class that is not
                    // a Plugin fails the cast.
                    mPlugins.add( (Plugin) Class.forName( className ).getConstructor().newInstance() );
                }
                catch( ReflectiveOperationException | ClassCastException e )
                {
                    Log.e( "PluginManager", "Could not create plugin " + className + ": " + e );
                }
            }
        }
        catch( JSONException e )
        {
            Log.e( "PluginManager", "Could not read the plugin manifest: " + e );
        }
    }

    public void init( Application application, BuildSettings buildSettings )
    {
        for( Plugin plugin : mPlugins )
        {
            plugin.init( application, buildSettings );
        }
    }

    public void setActivity( Activity activity )
    {
        for( Plugin plugin : mPlugins )
        {
            plugin.setActivity( activity );
        }
    }

    public void onCreate( Bundle savedInstanceState )
    {
        for( Plugin plugin : mPlugins )
        {
            plugin.onCreate( savedInstanceState );
        }
    }

    public void onStart()
    {
        for( Plugin plugin : mPlugins )
        {
            plugin.onStart();
        }
    }

    public void onRestart()
    {
        for( Plugin plugin : mPlugins )
        {
            plugin.onRestart();
        }
    }

    public void onResume()
    {
        for( Plugin plugin : mPlugins )
        {
            plugin.onResume();
        }
    }

    public void onPause()
    {
        for( Plugin plugin : mPlugins )
        {
            plugin.onPause();
        }
    }

    public void onStop()
    {
        for( Plugin plugin : mPlugins )
        {
            plugin.onStop();
        }
    }

    public void onDestroy()
    {
        for( Plugin plugin : mPlugins )
        {
            plugin.onDestroy();
        }
    }

    // True as soon as one plugin claims the result; the plugins after it don't see it.
    public boolean onActivityResult( int requestCode, int resultCode, Intent data )
    {
        for( Plugin plugin : mPlugins )
        {
            // Order decides who wins: the first plugin returning true hides the result from every
            // later plugin.
            if( plugin.onActivityResult( requestCode, resultCode, data ) )
            {
                return true;
            }
        }
        // Also false for an empty plugin list, so the caller's own handling runs.
        return false;
    }

    public void onConfigurationChanged( Configuration newConfig )
    {
        for( Plugin plugin : mPlugins )
        {
            plugin.onConfigurationChanged( newConfig );
        }
    }

    public void onLowMemory()
    {
        for( Plugin plugin : mPlugins )
        {
            plugin.onLowMemory();
        }
    }

    public void onWindowFocusChanged( boolean focus )
    {
        for( Plugin plugin : mPlugins )
        {
            plugin.onWindowFocusChanged( focus );
        }
    }
}
