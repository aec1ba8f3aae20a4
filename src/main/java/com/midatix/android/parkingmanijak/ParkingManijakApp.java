/*
 * Application singleton that defines a session by counting started activities. When the count
 * drops to zero, onBackgrounded is posted with a 600 ms delay; any activity starting before it
 * runs cancels it, so short gaps between screens do not end the session. Ending a session releases
 * ParkingDatabase; starting one clears the config-loaded flag that ParkingManijakActivity checks
 * in onResume. onCreate sets up debug logging, AppInitializer and location, then registers the app
 * for its own lifecycle callbacks.
 */
package com.midatix.android.parkingmanijak;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.midatix.android.parkingmanijak.location.FusedLocationProvider;
import com.midatix.android.parkingmanijak.logging.DebugLog;
import com.midatix.android.parkingmanijak.logging.DebugSignatureCheck;
import com.midatix.android.parkingmanijak.logging.LocaleHelper;

public class ParkingManijakApp extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate; getInstance returns null and getAppContext throws NullPointerException if
     * used before that.
     */
    private static ParkingManijakApp instance;

    public boolean isDebug = false;
    /**
     * Activities between onStart and onStop; rises in onActivityStarted, falls in
     * onActivityStopped.
     */
    private int startedActivities = 0;
    /**
     * Starts true so the first started activity opens a session.
     */
    private boolean sessionEnded = true;
    /**
     * The application object is created on the main thread, so this Handler posts to the main
     * looper.
     */
    private Handler handler = new Handler();
    private boolean configLoaded = false;

    public static Context getAppContext() {
        return ParkingManijakApp.instance.getApplicationContext();
    }

    public static ParkingManijakApp getInstance() { return instance; }


    private void onBackgrounded(){
        this.endSession();
        // Set only after endSession so the next zero-count start opens a new session.
        this.sessionEnded = true;
    }

    private void endSession(){
        ParkingDatabase.release();
        Log.e("PM-app","session END");
    }

    private void startSession(){
        Log.e("PM-app","session start");
        // Forces the main activity to request remote config again in this session.
        this.configLoaded=false;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(base));
    }


    public boolean isConfigLoaded(){return configLoaded;}
    public void markConfigLoaded(){configLoaded=true;}

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: the last activity stops (count 1 to 0, timer posted); another starts within 600
        // ms, the pending callback is removed and, since sessionEnded is still false, no new
        // session starts; after 600 ms the callback has run and a new session starts.
        if (this.startedActivities == 0){
            //session still running in background
            handler.removeCallbacksAndMessages(null);
            if (this.sessionEnded){
                this.startSession();
                this.sessionEnded = false;
            }

        }
        this.startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        this.startedActivities--;
        // The check follows the decrement, so the timer is posted only when the last started
        // activity stops.
        if (this.startedActivities == 0){
            //set a timer to consider session backgrounded
            //to avoid onPause-onResume transition in UI as session break
            handler.postDelayed(
                    () -> onBackgrounded(), 600);

        }
    }

    @Override
    public void onCreate() {
        instance = this;
        // Debug logging is switched on only for a debug-signed build.
        this.isDebug = DebugSignatureCheck.isDebugSigned(this, this.getClass());
        DebugLog.loggingEnabled = this.isDebug;

        new AppInitializer().init(this);
        FusedLocationProvider loc = FusedLocationProvider.getInstance();
        loc.init(this);
        // Requests a location right away, so a fix may be available before any activity asks for
        // one.
        loc.requestLocation(null, this);

        // Lifecycle callbacks reach the app only for events after this registration.
        registerActivityLifecycleCallbacks(this);
        super.onCreate();
    }
}
