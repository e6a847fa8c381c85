/*
 * Robolectric tests that drive the real MobileNetworkActivity through an ActivityController and
 * check the effects in ShadowLog: messages for the game appear under the tag "Unity", plugin hooks
 * under "MobileNetwork" or "Plugin". EnvironmentManager is a static singleton reached through
 * getInstance, so an @After hook clears its static fields after each test. start builds and fully
 * sets up the activity and keeps its controller for later lifecycle steps, and settingsOf builds
 * BuildSettings from inline JSON.
 */
package com.evtetec.mobilenetwork.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.RestrictionEntry;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.UserManager;
import android.view.View;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** The app's work, each from its start as Android joins it. */
@RunWith(RobolectricTestRunner.class)
public class MobileNetworkAppTest
{
    /**
     * Must equal what EnvironmentManager returns as the plugin manifest; the SKU test compares the
     * two strings exactly.
     */
    private static final String SHIPPED_MANIFEST = "{ \"Plugins\" : [ \"com.evtetec.mobilenetwork.utils.Plugin\" ] }";

    private ActivityController<MobileNetworkActivity> controller;

    /** A plugin that claims every activity result. */
    public static class ClaimingPlugin extends Plugin
    {
        /**
         * Returning true makes PluginManager stop at this plugin, so any plugin listed after it
         * never sees the result.
         */
        @Override
        public boolean onActivityResult( int requestCode, int resultCode, Intent data )
        {
            return true;
        }
    }

    @After
    public void resetEnvironmentManager()
    {
        // Without clearing the singleton and its music receiver, the next test's application could
        // reuse an instance holding an earlier test's activity.
        ReflectionHelpers.setStaticField( EnvironmentManager.class, "sInstance", null );
        ReflectionHelpers.setStaticField( EnvironmentManager.class, "mMusicIntentReceiver", null );
    }

    private MobileNetworkActivity start()
    {
        // setup runs create, start, post-create, resume and makes the activity visible, so every
        // start-up hook has fired on return.
        controller = Robolectric.buildActivity( MobileNetworkActivity.class ).setup();
        return controller.get();
    }

    private static EnvironmentManager environment()
    {
        return EnvironmentManager.getInstance();
    }

    /**
     * Counts exact message matches, for checks where a repeated message must be ruled out.
     */
    private static int countLogged( String tag, String message )
    {
        int count = 0;
        for( ShadowLog.LogItem item : ShadowLog.getLogsForTag( tag ) )
        {
            if( item.msg.equals( message ) )
            {
                count++;
            }
        }
        return count;
    }

    private static boolean logged( String tag, String message )
    {
        return countLogged( tag, message ) > 0;
    }

    private static boolean sent( String message )
    {
        return logged( "Unity", message );
    }

    private static BuildSettings settingsOf( String json )
    {
        // Overriding the file read lets LoadSettings parse the given JSON instead of the asset;
        // LoadSettings must run before any value is read.
        BuildSettings settings = new BuildSettings( RuntimeEnvironment.getApplication() )
        {
            @Override
            public String GetSettingsFileContents()
            {
                return json;
            }
        };
        settings.LoadSettings();
        return settings;
    }

    // The README's start command runs this test.
    @Test
    public void appStartsAndInitsItsPlugins()
    {
        MobileNetworkActivity activity = start();

        assertTrue( RuntimeEnvironment.getApplication() instanceof MobileNetworkApplication );
        assertEquals( "googleplay", environment().getBuildSettings().getString( "mobilenetwork.sku" ) );
        // Before init, the plugin's Logger still has its default tag "MobileNetwork" and lets
        // every level through.
        assertTrue( logged( "MobileNetwork", "=== MobileNetworkPlugin onCreate" ) );
        assertTrue( logged( "MobileNetwork", "=== MobileNetworkPlugin onResume" ) );
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation() );
        assertTrue( sent( "AppController.DeviceOrientationChange(PORTRAIT)" ) );

        // Plugin init does not happen during setup; only this call logs the initialization, after
        // which the plugin's tag is "Plugin".
        activity.init();
        assertTrue( logged( "Plugin", "=== Initializing Plugin" ) );
    }

    @Test
    public void pluginsLogOnlyWhileTheLogLevelHasTheInfoBit()
    {
        start();
        PluginManager pluginManager = new PluginManager( SHIPPED_MANIFEST );
        // Level 11 is 8 | 2 | 1 and lacks the info bit 4, so 11 & 4 is 0 and the onStart message
        // is never logged.
        pluginManager.init( RuntimeEnvironment.getApplication(), settingsOf( "{ \"mobilenetwork.logger.logLevel\" : 11 }" ) );
        pluginManager.onStart();
        assertTrue( ShadowLog.getLogsForTag( "Plugin" ).isEmpty() );
    }

    @Test
    public void pluginThatCannotBeLoadedIsSkippedAndTheOthersRun()
    {
        // The first name cannot be found, so it is logged under "PluginManager" and skipped, yet
        // the second entry is still built.
        PluginManager pluginManager = new PluginManager(
                "{ \"Plugins\" : [ \"com.example.NoSuchPlugin\", \"com.evtetec.mobilenetwork.utils.Plugin\" ] }" );
        pluginManager.onStart();
        assertFalse( ShadowLog.getLogsForTag( "PluginManager" ).isEmpty() );
        assertTrue( logged( "MobileNetwork", "=== MobileNetworkPlugin onStart" ) );
    }

    @Test
    public void pluginsFollowTheLifecycleAndTheApplicationShutsDown()
    {
        MobileNetworkActivity activity = start();
        activity.init();
        // Cycling through pause, stop, restart, start and resume is what fires onRestart, which
        // setup alone never does.
        controller.pause().stop().restart().start().resume();
        controller.configurationChange( activity.getResources().getConfiguration() );
        controller.windowFocusChanged( true );
        activity.onLowMemory();
        // Destroying the activity makes the application shut down, which clears
        // EnvironmentManager's activity as checked below.
        controller.pause().stop().destroy();

        for( String hook : new String[] { "onStart", "onRestart", "onResume", "onPause", "onStop",
                "onConfigurationChanged", "onWindowFocusChanged", "onLowMemory", "onDestroy" } )
        {
            assertTrue( hook, logged( "Plugin", "=== Plugin " + hook ) );
        }
        assertNull( ReflectionHelpers.getField( environment(), "mActivity" ) );
    }

    @Test
    public void aClaimedActivityResultSkipsTheDefaultHandling()
    {
        MobileNetworkActivity activity = start();
        // No plugin claims request 7, so both the plugin hook and the activity's default handling
        // log it.
        activity.onActivityResult( 7, Activity.RESULT_OK, null );
        assertTrue( logged( "MobileNetwork", "=== MobileNetworkPlugin onActivityResult" ) );
        assertTrue( logged( "UnityPlayerActivity", "onActivityResult 7" ) );

        // ClaimingPlugin comes first, so it takes request 8 and neither the base Plugin nor the
        // default handling sees it.
        activity.mPluginManager = new PluginManager( "{ \"Plugins\" : [ \""
                + ClaimingPlugin.class.getName() + "\", \"com.evtetec.mobilenetwork.utils.Plugin\" ] }" );
        // Clearing the log makes the two checks below see only the second call.
        ShadowLog.reset();
        activity.onActivityResult( 8, Activity.RESULT_OK, null );
        assertFalse( logged( "UnityPlayerActivity", "onActivityResult 8" ) );
        assertFalse( logged( "MobileNetwork", "=== MobileNetworkPlugin onActivityResult" ) );
    }

    @Test
    public void buildSettingsGiveTheAssetsValuesOrTheDefault() throws Exception
    {
        start();
        BuildSettings settings = environment().getBuildSettings();
        assertEquals( "googleplay", settings.getString( "mobilenetwork.sku", "other" ) );
        // The asset holds a log level of 15, so the default 3 is ignored; absent keys below fall
        // back to their defaults.
        assertEquals( 15, settings.getInt( "mobilenetwork.logger.logLevel", 3 ) );
        assertEquals( "other", settings.getString( "absent.key", "other" ) );
        assertEquals( 3, settings.getInt( "absent.key", 3 ) );
        assertFalse( settings.getBool( "absent.key", false ) );
        // The path is relative to the module directory the tests run in, and the getter must
        // return the asset text unchanged.
        assertEquals( new String( Files.readAllBytes( Paths.get( "src/main/assets/BuildSettings.txt" ) ), StandardCharsets.UTF_8 ),
                environment().getBuildSettingsJson() );
    }

    @Test
    public void getBoolReadsJsonBooleansAndZero()
    {
        // getBool accepts JSON booleans and numbers: 0 reads as false and 1 as true.
        BuildSettings settings = settingsOf( "{ \"off\" : false, \"on\" : true, \"zero\" : 0, \"one\" : 1 }" );
        assertFalse( settings.getBool( "off" ) );
        // A present key wins over the default, so false comes back despite the default of true.
        assertFalse( settings.getBool( "off", true ) );
        assertTrue( settings.getBool( "on" ) );
        assertFalse( settings.getBool( "zero" ) );
        assertTrue( settings.getBool( "one" ) );
    }

    @Test
    public void skuIsUpperCasedAndThePluginManifestIsGiven()
    {
        start();
        // The asset's "googleplay" comes back upper-cased, and isSKU compares against that form.
        assertEquals( "GOOGLEPLAY", environment().getSKU() );
        assertTrue( environment().isSKU( "GOOGLEPLAY" ) );
        assertFalse( environment().isSKU( "AMAZON" ) );
        assertEquals( SHIPPED_MANIFEST, environment().getSKUPluginManifestJson() );
    }

    @Test
    public void deviceFactsComeFromTheDevice()
    {
        start();
        // ShadowStatFs uses 4096-byte blocks, so the 2560 available blocks make 10,485,760 bytes,
        // exactly 10 MiB, matching the expected 10.
        ShadowStatFs.registerStats( Environment.getRootDirectory(), 10000, 5000, 2560 );
        assertEquals( "en_US", environment().getLocale() );
        assertEquals( "en", environment().getDeviceLanguage() );
        assertEquals( "com.evtetec.mobilenetwork.utils", environment().getBundleIdentifier() );
        assertEquals( "1.0", environment().getBundleVersion() );
        assertEquals( 35, environment().getAPILevel() );
        assertEquals( 10, environment().getDiskSpaceFreeMegabytes() );
        // Robolectric's default phone-sized screen is not treated as a tablet.
        assertFalse( environment().isTablet() );
    }

    // The phone's side is in the start test.
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void aTabletIsNotLockedAndSendsItsOrientation()
    {
        // The qualifiers give a 1280 by 800 dp landscape screen, which counts as a tablet, so
        // orientation stays unlocked and LANDSCAPE is sent.
        MobileNetworkActivity activity = start();
        assertTrue( environment().isTablet() );
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation() );
        assertTrue( sent( "AppController.DeviceOrientationChange(LANDSCAPE)" ) );

        // Switching to portrait and delivering the configuration change makes the activity send
        // the new orientation while still leaving it unlocked.
        RuntimeEnvironment.setQualifiers( "w800dp-h1280dp-port" );
        controller.configurationChange();
        assertTrue( sent( "AppController.DeviceOrientationChange(PORTRAIT)" ) );
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation() );
    }

    @Test
    public void focusAndLowMemoryReachTheGame()
    {
        MobileNetworkActivity activity = start();
        controller.windowFocusChanged( false );
        // Focus is sent as 0 for lost and 1 for gained.
        assertTrue( sent( "EnvironmentManager.OnFocusChanged(0)" ) );
        controller.windowFocusChanged( true );
        assertTrue( sent( "EnvironmentManager.OnFocusChanged(1)" ) );
        activity.onLowMemory();
        assertTrue( sent( "EnvironmentManager.OnLowMemory()" ) );
    }

    @Test
    public void audioStateAndHeadsetChangesReachTheGame()
    {
        MobileNetworkActivity activity = start();
        AudioManager audioManager = (AudioManager) activity.getSystemService( Context.AUDIO_SERVICE );
        // Music is not yet active, so the first request reports false; the shadow then marks it
        // active and a second request reports true.
        environment().requestAudioFocus();
        assertFalse( environment().getIsMusicPlaying() );
        shadowOf( audioManager ).setIsMusicActive( true );
        environment().requestAudioFocus();
        assertTrue( environment().getIsMusicPlaying() );
        assertFalse( environment().getAreHeadphonesConnected() );
        audioManager.setWiredHeadsetOn( true );
        assertTrue( environment().getAreHeadphonesConnected() );

        environment().listenForHeadphonesConnected();
        // States 1, 1, 0 give one true and one false message, so a repeated state must send
        // nothing.
        for( int state : new int[] { 1, 1, 0 } )
        {
            activity.sendBroadcast( new Intent( Intent.ACTION_HEADSET_PLUG ).putExtra( "state", state ) );
            // Idling the main looper delivers the broadcast before the next one is sent.
            ShadowLooper.idleMainLooper();
        }
        assertEquals( 1, countLogged( "Unity", "EnvironmentManager.OnHeadphonesConnected(true)" ) );
        assertEquals( 1, countLogged( "Unity", "EnvironmentManager.OnHeadphonesConnected(false)" ) );
    }

    @Test
    public void externalLinksAreRestrictedOnlyWhenTheRestrictionIsTrue() throws Exception
    {
        MobileNetworkActivity activity = start();
        UserManager userManager = (UserManager) activity.getSystemService( Context.USER_SERVICE );
        String packageName = activity.getPackageName();
        assertFalse( environment().getIsExternalLinksRestricted() );
        Bundle restrictions = new Bundle();
        restrictions.putBoolean( "externalLinks", false );
        shadowOf( userManager ).setApplicationRestrictions( packageName, restrictions );
        assertFalse( environment().getIsExternalLinksRestricted() );
        restrictions.putBoolean( "externalLinks", true );
        shadowOf( userManager ).setApplicationRestrictions( packageName, restrictions );
        assertTrue( environment().getIsExternalLinksRestricted() );
        // Application restrictions came with API 18; below it the app reads as unrestricted.
        ReflectionHelpers.setStaticField( Build.VERSION.class, "SDK_INT", 17 );
        try
        {
            assertFalse( environment().getIsExternalLinksRestricted() );
        }
        finally
        {
            // Restored in finally so a failed assertion cannot leave the faked API level for later
            // tests.
            ReflectionHelpers.setStaticField( Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel() );
        }

        // A one-element array lets the anonymous receiver hand its result back to the test.
        final Bundle[] answer = new Bundle[1];
        BroadcastReceiver resultReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive( Context context, Intent intent )
            {
                answer[0] = getResultExtras( false );
            }
        };
        // The ordered broadcast reaches the app's restriction receiver first, and resultReceiver
        // then gets the final result extras.
        activity.sendOrderedBroadcast( new Intent( Intent.ACTION_GET_RESTRICTION_ENTRIES ).setPackage( packageName ),
                null, resultReceiver, null, Activity.RESULT_CANCELED, null, null );
        // Polls at most 100 times at 20 ms, about two seconds, idling the looper so the result can
        // arrive.
        for( int wait = 0; answer[0] == null && wait < 100; wait++ )
        {
            Thread.sleep( 20 );
            ShadowLooper.idleMainLooper();
        }
        assertNotNull( answer[0] );
        // The first entry offered for restriction setup must be externalLinks with its selected
        // state true.
        ArrayList<RestrictionEntry> entries = answer[0].getParcelableArrayList( Intent.EXTRA_RESTRICTIONS_LIST );
        assertEquals( "externalLinks", entries.get( 0 ).getKey() );
        assertTrue( entries.get( 0 ).getSelectedState() );
    }

    @Test
    public void alertsShowTheirButtonsAndSendWhichOneWasPressed()
    {
        start();
        environment().showAlert( "Title", "Message", "View", "Cancel" );
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Pressing the positive button sends 1; the negative button below sends 0.
        dialog.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue( sent( "EnvironmentManager.OnAlertViewDismissed(1)" ) );

        environment().showAlert( "Title", "Message", "View", "Cancel" );
        ( (AlertDialog) ShadowAlertDialog.getLatestDialog() ).getButton( DialogInterface.BUTTON_NEGATIVE ).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue( sent( "EnvironmentManager.OnAlertViewDismissed(0)" ) );

        // An empty positive label hides that button while the cancel button stays visible.
        environment().showAlert( "Title", "Message", "", "Cancel" );
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals( View.GONE, dialog.getButton( DialogInterface.BUTTON_POSITIVE ).getVisibility() );
        assertEquals( View.VISIBLE, dialog.getButton( DialogInterface.BUTTON_NEGATIVE ).getVisibility() );

        // With an empty cancel label no dialog is shown, so the count of shown dialogs stays the
        // same.
        int shown = ShadowDialog.getShownDialogs().size();
        environment().showAlert( "Title", "Message", "View", "" );
        assertEquals( shown, ShadowDialog.getShownDialogs().size() );
    }

    @Test
    public void exitAppFinishesTheActivity()
    {
        MobileNetworkActivity activity = start();
        // exitApp must finish the activity rather than leave it running.
        activity.exitApp();
        assertTrue( activity.isFinishing() );
    }
}
