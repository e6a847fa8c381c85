/*
 * Process-wide singleton that gathers device and build information for the Unity side and pushes
 * platform events to it. createInstance builds it once from the Application, loading BuildSettings
 * and reading the SKU and plugin manifest; getInstance returns null until then. setActivity must
 * be called before listenForHeadphonesConnected or showAlert, since both use the activity. Most
 * queries read the Application, Locale, AudioManager or StatFs directly. Events go to the Unity
 * object "EnvironmentManager" through UnitySendMessage with string payloads.
 */
package com.evtetec.mobilenetwork.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionEntry;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.UserManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class EnvironmentManager
{
	// Members.
	private final String BUILD_SETTING_SKU = "mobilenetwork.sku";
	private final String BUILD_SETTING_PLUGINS_MANIFEST_JSON = "mobilenetwork.pluginManifestJson";
	
	private Application mApplication = null;
	private Activity mActivity = null;
	private BuildSettings mBuildSettings = null;
	private String mSKU = "SKU_NEVER_SET_IN_PLAYER_PREFS";
	private String mSKUPluginManifest = "{ \"Plugins\" : [] }";
	private boolean mIsSystemMusicPlaying = false;
	
	private static MusicIntentReceiver mMusicIntentReceiver = null;
	/**
	 * Set once by createInstance and never cleared; later createInstance calls return the same
	 * object and ignore their argument.
	 */
	private static EnvironmentManager sInstance = null;

    public static final int TABLET_MIN_DP_WEIGHT = 450; // In density independent pixels; a smallest screen width of 450 or more is a tablet.

	private EnvironmentManager()
	{
	}
	
	private EnvironmentManager(Application application)
	{
		mApplication = application;
			
		mBuildSettings = new BuildSettings(mApplication);
		mBuildSettings.LoadSettings();
		
		// Both keys must be present in the build settings, as the one-argument getString has no
		// fallback. The SKU is upper-cased, so isSKU only matches upper-case input.
		mSKU = mBuildSettings.getString( BUILD_SETTING_SKU ).toUpperCase();
		mSKUPluginManifest = mBuildSettings.getString( BUILD_SETTING_PLUGINS_MANIFEST_JSON );
	}
	
	public static EnvironmentManager getInstance()
	{
		return sInstance;
	}
	
	public static EnvironmentManager createInstance( Application application )
	{
		if( sInstance == null )
		{
			sInstance = new EnvironmentManager( application );
		}
		
		return sInstance;
	}
	
	/**
	 * setActivity must be called first; the receiver is registered on the activity, a repeat call
	 * unregisters the earlier one, and setActivity unregisters it from the activity it replaces.
	 */
	public void listenForHeadphonesConnected()
	{
		if( mMusicIntentReceiver != null )
		{
			mActivity.unregisterReceiver( mMusicIntentReceiver );
		}
		// A fresh receiver is made each time so its skip-the-first-broadcast flag starts over.
		mMusicIntentReceiver = new MusicIntentReceiver();
		IntentFilter filter = new IntentFilter( Intent.ACTION_HEADSET_PLUG );
		mActivity.registerReceiver( mMusicIntentReceiver, filter );
	}
	
	public void setActivity(Activity activity)
	{
		// The receiver was registered on the old activity, so it is unregistered there before the
		// reference changes; it is not re-registered on the new one.
		if( mActivity != null && mMusicIntentReceiver != null )
		{
			mActivity.unregisterReceiver( mMusicIntentReceiver );
			mMusicIntentReceiver = null;
		}
		mActivity = activity;
	}	
    
    public BuildSettings getBuildSettings()
    {
    	return mBuildSettings;
    }

	// Get locale.
    public String getLocale()
    {
    	return Locale.getDefault().toString();
    }
	
	// Get device language.
    public String getDeviceLanguage()
    {
    	return Locale.getDefault().getLanguage();
    }
    
    public String getBundleIdentifier()
    {
    	return mApplication.getPackageName();
    }
    
    public String getSKU()
    {
    	return mSKU;
    }
    
    public String getSKUPluginManifestJson()
    {
    	return mSKUPluginManifest;
    }
    
    public String getBuildSettingsJson()
    {
    	return mBuildSettings.GetSettingsFileContents();
    }
    
    public boolean isSKU( String skuCheck )
    {
    	// Case-sensitive: with a setting of "abc", mSKU holds "ABC", so isSKU("abc") is false and
    	// isSKU("ABC") is true.
    	return mSKU.equals(skuCheck);
    }
    
    public String getBundleVersion()
    {
    	// Stays empty when the package info cannot be read; failures are logged, not thrown.
    	String bundleVersion = "";
    	try
    	{
    		bundleVersion = mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0).versionName;
    	}
       	catch (PackageManager.NameNotFoundException e)
    	{
    		Log.e("EnvironmentManager", "No package info for package named " + mApplication.getPackageName() +
                    ". Error getBundleVersion() " + e.toString());
    	}
       	catch(Exception e)
       	{
       		Log.e("EnvironmentManager", "Error getBundleVersion() " + e.toString());
       	}
    	
    	
    	return bundleVersion;
    }

    public int getAPILevel()
    {
        return Build.VERSION.SDK_INT;
    }

    public int getDiskSpaceFreeMegabytes()
    {

        // Measures the partition holding the system root directory, not app or external storage.
        File path = Environment.getRootDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();

        // For example, 4096-byte blocks with 262144 available give 1073741824 bytes, which is 1024
        // MB. The long product avoids int overflow before the cast.
        return (int) ( availableBlocks * blockSize / 1024 / 1024 );
    }

    public void onFocusChanged( boolean focus )
    {
        if( focus ){
            UnityPlayer.UnitySendMessage("EnvironmentManager","OnFocusChanged","1");
        }
        else{
            UnityPlayer.UnitySendMessage( "EnvironmentManager", "OnFocusChanged", "0" );
        }
    }

    public boolean isTablet()
    {

        DisplayMetrics displayMetrics = mApplication.getResources().getDisplayMetrics();

        // Take the smaller of device width and height so the orientation of the device doesn't matter.
        int smallestScreenWidthDP = (displayMetrics.widthPixels < displayMetrics.heightPixels) ?
                (int)(displayMetrics.widthPixels / displayMetrics.density) : // use width as smallest screen width
                (int)(displayMetrics.heightPixels / displayMetrics.density); // use height as smallest screen width

        // For example, 1080x1920 pixels at density 3.0 gives 360 dp, a phone; 1600x2560 at density
        // 2.0 gives 800 dp, a tablet.
        return smallestScreenWidthDP >= TABLET_MIN_DP_WEIGHT;
    }

	public void requestAudioFocus(){
        // Only samples isMusicActive once into mIsSystemMusicPlaying; getIsMusicPlaying returns
        // that snapshot until this runs again.
        AudioManager am = (AudioManager) mApplication.getSystemService(Context.AUDIO_SERVICE);
        mIsSystemMusicPlaying = am.isMusicActive(); // returns whether FOREIGN music is playing in this case.        
	}
	
	public boolean getIsMusicPlaying(){
		return mIsSystemMusicPlaying;
	}
	
	public boolean getAreHeadphonesConnected(){
        AudioManager audio = (AudioManager) mApplication.getSystemService(Context.AUDIO_SERVICE);
		// Reads the current wired-headset state directly rather than through the receiver's
		// broadcasts.
		return audio.isWiredHeadsetOn();
	}
	
	public boolean getIsExternalLinksRestricted(){
		
		boolean isExternalLinksRestricted = false;
		
        // Application restrictions need API 18; older devices always report unrestricted.
        if (getAPILevel() >= 18) {
            UserManager um = (UserManager) mApplication.getSystemService(Context.USER_SERVICE);
            Bundle res = um.getApplicationRestrictions( mApplication.getPackageName() );
            
            // True only when the restrictions bundle carries externalLinks set to true; a missing
            // key counts as unrestricted.
            if( res.containsKey( "externalLinks" ) && res.getBoolean( "externalLinks", false ) ){
            	isExternalLinksRestricted = true;
            }
        }
		
		return isExternalLinksRestricted;
	}
	
	
	// Notifies Unity that the system is low on memory.
	public void onLowMemory()
	{
		Log.w("EnvironmentManager", "OnMemoryLow!");
		// Sends an empty payload; only the call itself carries meaning.
		UnityPlayer.UnitySendMessage( "EnvironmentManager", "OnLowMemory", "");
	}
	
	public void showAlert(
		final String title, 
		final String message, 
		final String viewButtonText, 
		final String cancelButtonText){
		
		// Dialog work is posted to the activity's UI thread, so showAlert can be called from any
		// thread; mActivity must already be set.
		mActivity.runOnUiThread(new Runnable(){
		    public void run(){ 
		    	
		    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    	    @Override
		    	    public void onClick(DialogInterface dialog, int which) {
		    	        // The positive button sends "1" and the negative button sends "0" to Unity
		    	        // through onAlertViewDismissed.
		    	        switch (which){
		    	        case DialogInterface.BUTTON_POSITIVE:
		    	            //Yes button clicked
		    	        	onAlertViewDismissed("1");
		    	            break;
	
		    	        case DialogInterface.BUTTON_NEGATIVE:
		    	            //No button clicked
		    	        	onAlertViewDismissed("0");
		    	            break;
		    	        }
		    	    }
		    	};

		    	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		    	// Both labels non-empty gives two buttons, and an empty view label gives only the
		    	// cancel button. A non-empty view label with an empty cancel label shows no
		    	// dialog.
		    	if( viewButtonText.isEmpty() == false && cancelButtonText.isEmpty() == false ){
		    		builder.setTitle(title).setMessage(message).setPositiveButton(viewButtonText, dialogClickListener)
		    				.setNegativeButton(cancelButtonText, dialogClickListener).show();
		    	}
		    	else if( viewButtonText.isEmpty() && cancelButtonText.isEmpty() == false )
		    	{
		    		builder.setTitle(title).setMessage(message)
    				.setNegativeButton(cancelButtonText, dialogClickListener).show();
		    	}
		    	
		    } 
		  });	
	}
	

	protected static void onAlertViewDismissed( String value ) 
	{
		System.out.println("onalertviewdismissed: " + value);
		// Forwards the button result string unchanged to Unity's OnAlertViewDismissed handler.
		UnityPlayer.UnitySendMessage( "EnvironmentManager" , "OnAlertViewDismissed", value);
    }
	
	
	/**
	 * Turns headset plug broadcasts into OnHeadphonesConnected messages for Unity.
	 */
	private static class MusicIntentReceiver extends BroadcastReceiver {
        // The first broadcast received after registering is skipped.
        private boolean m_didPassInitialOnReceive = false;
        @Override
        public void onReceive(Context ctx, Intent intent) {
        	// ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current state
        	// at once; skipping that first delivery reports only later changes.
        	if( m_didPassInitialOnReceive == false ){
        		m_didPassInitialOnReceive = true;
        	}
        	else{
	            if (intent.getAction().equals( Intent.ACTION_HEADSET_PLUG)) {
	                // State 0 means unplugged and 1 means plugged. A missing extra reads as -1
	                // and, like any other value, sends nothing.
	                switch (intent.getIntExtra("state", -1)) {
	                case 0:
	                	UnityPlayer.UnitySendMessage( "EnvironmentManager", "OnHeadphonesConnected", "false");
	                    break;
	                case 1:
	                	UnityPlayer.UnitySendMessage( "EnvironmentManager", "OnHeadphonesConnected", "true");
	                    break;
	                default:
	                    break;
	                }
	            }
        	}
        }
    }
	
	/**
	 * Builds the same single externalLinks restriction reply as the top-level class of this name,
	 * logging under a different tag. As a non-static inner class, each instance belongs to an
	 * EnvironmentManager.
	 */
	@TargetApi(17)
    public class AndroidRestrictionsReceiver2 extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
	        Log.w("AndroidRestrictionsReceiver", "got here - onReceive" );
	        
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
	                result.setResult(Activity.RESULT_OK, null, restrictions);
	                result.finish();
	                Log.w("AndroidRestrictionsReceiver", "got here - finished extra restrictions" );
	            }
	        }.start();
	    }

	}
}
