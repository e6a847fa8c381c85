/*
 * Answers the system's request for this app's restrictions. A background thread builds a single
 * boolean restriction keyed "externalLinks", defaulting to true, and hands it back as the
 * broadcast result.
 */
package com.evtetec.mobilenetwork.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionEntry;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class AndroidRestrictionsReceiver2 extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
        Log.w("AndroidRestrictionsReceiver2", "got here - onReceive" );
        
        // goAsync keeps the broadcast open after onReceive returns, so the result can be set from
        // the worker thread.
        final PendingResult result = goAsync();
        new Thread() 
        {
            @Override
            public void run() 
            {
            	Bundle restrictions = new Bundle();
                
                RestrictionEntry externalLinksRestriction = new RestrictionEntry( "externalLinks", true );
                externalLinksRestriction.setTitle("External Links");
                externalLinksRestriction.setDescription("Restrict user from going to external links from within the app.");
                
                ArrayList<RestrictionEntry> restrictionsList = new ArrayList<RestrictionEntry>();
                restrictionsList.add(externalLinksRestriction);
                
                restrictions.putParcelableArrayList(Intent.EXTRA_RESTRICTIONS_LIST, restrictionsList);
                // Sets the reply with the list under EXTRA_RESTRICTIONS_LIST. finish must come
                // after setResult, since the result is delivered when the pending broadcast is
                // finished.
                result.setResult(Activity.RESULT_OK, null, restrictions);
                result.finish();
                Log.w("AndroidRestrictionsReceiver2", "got here - finished extra restrictions" );
            }
        }.start();
    }

}
