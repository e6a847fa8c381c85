package com.evtetec.mobilenetwork.utils;

import android.util.Log;

/**
 * Tagged logger whose level is a bit mask of the kinds it lets through: error 1, warning 2,
 * info 4, debug 8. A new Logger lets every kind through, since plugin hooks may log before init.
 */
public class Logger
{
    protected static final int LOG_LEVEL_INFO = 4;

    protected String mTag = "MobileNetwork";
    /**
     * 15 is 1+2+4+8, so every kind is let through.
     */
    protected int mLogLevel = 15;

    public void setTag( String tag )
    {
        mTag = tag;
    }

    public void setLogLevel( int logLevel )
    {
        mLogLevel = logLevel;
    }

    public void logInfo( String message )
    {
        // With level 11, which is 8+2+1, the info bit 4 is clear and nothing is logged.
        if( ( mLogLevel & LOG_LEVEL_INFO ) != 0 )
        {
            Log.i( mTag, message );
        }
    }
}
