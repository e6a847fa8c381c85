/*
 * Loads key/value build settings from the JSON asset BuildSettings.txt into a map and serves them
 * through typed getters. LoadSettings must run before any getter, because the map stays null until
 * a parse succeeds. A missing, empty or unparsable file only logs and leaves the map null. Each
 * getter that takes a default checks containsKey first and returns the default when the key is
 * absent.
 */
package com.evtetec.mobilenetwork.utils;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildSettings 
{
	protected final String SETTINGS_FILE = "BuildSettings.txt";
    protected Map m_keyValueStore = null;
    protected Context m_context = null;
    
    public BuildSettings(Context context)
    {
    	m_context = context;
    }
    
    // Reads the settings file from the app's assets.
    public String GetSettingsFileContents()
    {
    	return JsonHelper.loadJsonFromAsset(m_context, SETTINGS_FILE);
    }
     
    public void LoadSettings()
    {
        String jsonSettings = GetSettingsFileContents();
        if (null != jsonSettings && !jsonSettings.isEmpty())
        {
        	try 
        	{
        		JSONObject jsonObject = JsonHelper.parseJson(jsonSettings);
				m_keyValueStore = JsonHelper.toMap(jsonObject);
			} 
        	catch (JSONException e) 
			{
				e.printStackTrace();
			}
        	
        }
        else
        {
            Log.e("BuildSettings","Could not find BuildSettings.txt");
        }
    }
    
    public String getString(String key)
    {
    	// A missing key yields null here, and toString on it throws; the two-argument overload
    	// avoids that.
    	return m_keyValueStore.get(key).toString();
    }

    public String getString(String key, String defaultValue)
    {
        if (m_keyValueStore.containsKey(key) )
        {
            return getString(key);
        }
        else
        {
            return defaultValue;
        }
    }

    public int getInt(String key)
    {
    	// The stored value must be an Integer; any other type fails the cast with
    	// ClassCastException.
    	return (Integer) m_keyValueStore.get(key);
    }

    public int getInt(String key, int defaultValue)
    {
    	if (m_keyValueStore.containsKey(key) )
        {
            return getInt(key);
        }
        else
        {
        	return defaultValue;
        }
    }

    public boolean getBool(String key)
    {
    	// A Boolean reads as its value; any other value is true unless it is the Integer 0.
    	Object value = m_keyValueStore.get(key);
    	// For example, Integer 0 gives false, Integer 1 gives true, and the String "false" gives
    	// true.
    	return (value instanceof Boolean) ? (Boolean) value : !Integer.valueOf(0).equals(value);
    }

    public boolean getBool(String key, boolean defaultValue)
    {
    	if (m_keyValueStore.containsKey(key) )
        {
            return getBool(key);
        }
        else
        {
        	return defaultValue;
        }
    }
}
