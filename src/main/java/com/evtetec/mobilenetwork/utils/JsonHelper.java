/*
 * Static helpers with no shared state that read a text asset into a string, parse JSON text into
 * an org.json object, and copy one object's top-level entries into a map.
 */
package com.evtetec.mobilenetwork.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper
{
    // Returns the asset's whole text, or null when it can't be read.
    public static String loadJsonFromAsset( Context context, String fileName )
    {
        // The try-with-resources closes the stream whether reading succeeds or fails.
        try( InputStream stream = context.getAssets().open( fileName ) )
        {
            ByteArrayOutputStream contents = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads 4096-byte chunks until read returns -1 at end of stream; each chunk is
            // appended only up to the count actually read.
            for( int read; ( read = stream.read( buffer ) ) != -1; )
            {
                contents.write( buffer, 0, read );
            }
            // Decoding runs once over all gathered bytes, so a multi-byte UTF-8 character split
            // across two chunks still decodes intact.
            return contents.toString( "UTF-8" );
        }
        catch( IOException e )
        {
            Log.e( "JsonHelper", "Could not read asset " + fileName + ": " + e );
            return null;
        }
    }

    public static JSONObject parseJson( String json ) throws JSONException
    {
        return new JSONObject( json );
    }

    // Top-level keys to their values as org.json holds them; nested objects and arrays stay as they are.
    public static Map<String, Object> toMap( JSONObject jsonObject )
    {
        // A HashMap keeps no key order, so callers must not rely on the order of the JSON text.
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = jsonObject.keys();
        while( keys.hasNext() )
        {
            String key = keys.next();
            map.put( key, jsonObject.opt( key ) );
        }
        return map;
    }
}
