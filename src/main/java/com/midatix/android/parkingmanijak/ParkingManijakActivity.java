/*
 * Hosts the main screen: a toolbar, a bottom navigation bar that swaps a parking fragment and a
 * vignette fragment in one frame container, and an options menu. onCreate locks small screens to
 * portrait, stores the screen size in ServerConfig, restores the fragment named in the saved
 * state, starts location registration when permission is held, and checks the launching intent for
 * a border trigger. A border trigger, seen in onCreate or onNewIntent, only sets a flag; onResume
 * acts on it by selecting the vignette tab, which goes through the navigation listener to
 * setFragment. onResume also shows version news once per version code, or else requests remote
 * config until the app marks it loaded.
 */
package com.midatix.android.parkingmanijak;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.midatix.android.parkingmanijak.location.LocationProviderFactory;
import com.midatix.android.parkingmanijak.logging.DeviceUtils;
import com.midatix.android.parkingmanijak.logging.DialogHelper;
import com.midatix.android.parkingmanijak.logging.LocaleHelper;
import com.midatix.android.parkingmanijak.network.EventDispatcher;
import com.midatix.android.parkingmanijak.network.RemoteSettingsManager;
import com.midatix.android.parkingmanijak.utility.gps.NetworkLocationListener;
import com.midatix.android.parkingmanijak.utility.gps.Registrar;
import com.midatix.android.parkingmanijak.huvignette.HuVignetteFragment;

public class ParkingManijakActivity extends AppCompatActivity {

    private BottomNavigationView bottomNav;
    /**
     * Last fragment committed by setFragment; used to skip replacing a fragment with itself and
     * saved by class name in onSaveInstanceState.
     */
    private Fragment currentFragment;

    private String logTag = "ParkingManijak";
    /**
     * Dialog returned by DialogHelper in onConfigLoaded; kept so it can be dismissed before a new
     * one is shown and in onDestroy.
     */
    private AlertDialog dialog;
    /**
     * Set by checkBorderTrigger and consumed, then cleared, by onResume, so the tab switch waits
     * until the activity is resumed.
     */
    private boolean borderTriggered = false;

    /**
     * Only the presence of the extra matters, not its value; removing it means a later check of
     * the same intent object finds nothing and the switch and event are not repeated.
     */
    private void checkBorderTrigger(Intent intent) {
        if (intent.hasExtra("border_trigger")) {
            this.borderTriggered = true;
            intent.removeExtra("border_trigger");
            Log.d(logTag, "KEY_BORDER_TRIGGERED: switch to HU fragment");
            EventDispatcher.getInstance().logEvent(EventDispatcher.GeofenceEvent.HU_GEOFENCE_ACTION.toString().toLowerCase(), "enter");
        }
    }

    /**
     * Returning true from the listener lets the bottom bar show the tapped item as selected; false
     * leaves the selection unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navListener = item -> {
            return onNavItemSelected(item);
         };

    /**
     * Maps the two navigation ids to the fragments from their getInstance methods; any other id
     * returns false before setFragment is reached.
     */
    private boolean onNavItemSelected(MenuItem item) {
        // Handle item selection
        Fragment newFragment;
        switch (item.getItemId()) {
            case R.id.navigation_parking:
                Log.d(logTag, "PM->switch to parking fragment");
                newFragment = ParkingFragment.getInstance();
                break;
            case R.id.navigation_vignette:
                Log.d(logTag, "PM->switch to nav fragment");
                newFragment = HuVignetteFragment.getInstance();
                break;
            default :
                return false;
        }

        // When getInstance returns the fragment already attached, setFragment returns early, so
        // tapping the current tab again starts no transaction.
        setFragment(newFragment);

        return true;
    }

    /**
     * Callback passed to RemoteSettingsManager.checkVersion in onResume; any showing dialog is
     * closed before DialogHelper builds the new one from the default preferences and the minimum
     * version.
     */
    private void onConfigLoaded(long minVersion, int appVersion){
        Log.d(logTag, "config loaded");
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        dialog = DialogHelper.showConfigDialog(dialog,
                this, PreferenceManager.getDefaultSharedPreferences(this),
                minVersion);
        // The flag stops onResume from requesting config again; ParkingManijakApp.startSession
        // clears it, so config is fetched once more after the app returns from the background.
        ParkingManijakApp.getInstance().markConfigLoaded();

    }

    /* @brief Attaches provided fragment to UI
     * @param f the fragment to attach
     * @return none */
    private void setFragment(Fragment f){
        // Compared by reference, so only the very same instance counts as already attached.
        if (currentFragment == f) return; //do nothing if same fragment is attached

        try {
            // commit throws IllegalStateException once the activity state has been saved; the
            // catch logs it, and because currentFragment is set only after commit, a later call
            // with the same fragment tries again.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, f);
            transaction.commit();
            currentFragment = f;
        } catch (IllegalStateException ex) {
            Log.e(logTag, "setFragment error: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Returns true only when the News activity was started; onResume uses this to put off the
     * config check until the next resume.
     */
    private boolean showNewsIfUpdated(Activity activity) {
        if (activity == null) return false;
        boolean showedNews = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // 0 when nothing was stored yet, so on a first install the news text covers every version
        // up to the current version code.
        int lastVersionNews = prefs.getInt("LastVersionNews", 0);
        String newsExtract = VersionNews.getNewsText(activity, lastVersionNews, VersionNews.getVersionCode(activity));
        // A text of one character or less is treated as no news for the range.
        if (newsExtract.length() > 1) {
            String newsHtml = VersionNews.getNewsHtml(activity, lastVersionNews, VersionNews.getVersionCode(activity));
            Intent i = new Intent(activity, News.class);
            i.putExtra("text_title", VersionNews.getTitle(activity, true));
            i.putExtra("text_1", VersionNews.getIntro(activity, true));
            i.putExtra("text_2",newsHtml);
            startActivity(i);
            showedNews = true;
        }
        // Record current version so that this dialog will only be displayed once
        SharedPreferences.Editor editor = prefs.edit();
        // Stored whether or not news was shown, so the next call with the same version code
        // compares equal versions; apply writes in the background.
        editor.putInt("LastVersionNews", VersionNews.getVersionCode(activity));
        editor.apply();

        return showedNews;
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every resource the activity loads resolves in the saved
        // language.
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Requested before super.onCreate so the activity starts in portrait instead of rotating
        // after creation.
        if (!DeviceUtils.isLargeScreen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_manijak);
        Log.d(logTag, "PM->onCreate");

        // Styled top bar instead of default action bar
        Toolbar tb = findViewById(R.id.toolbar);
        if (tb != null) {
            setSupportActionBar(tb);
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle(" " + getString(R.string.app_name));
            }
        }

        bottomNav = findViewById(R.id.nav_view);
        bottomNav.setOnNavigationItemSelectedListener(navListener);

        //retrieve screen dimensions
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Static fields written here are read by other code through ServerConfig; they hold the
        // size in pixels at creation time.
        ServerConfig.screenHeight=metrics.heightPixels;
        ServerConfig.screenWidth=metrics.widthPixels;

        currentFragment = null;
        Fragment fragmentToShow = null;

        if (savedInstanceState != null) {
            Log.d(logTag, "savedInstanceState not null");

            // The default is this activity's class name, which matches neither fragment; for
            // example, a saved state without the key falls through to the parking fragment.
            String fragmentClassName = savedInstanceState.getString("visibleFragment",
                    ParkingManijakActivity.class.getName());

            if (fragmentClassName.equals(HuVignetteFragment.class.getName()))
                fragmentToShow = HuVignetteFragment.getInstance();
            else
                fragmentToShow = ParkingFragment.getInstance();
        } else {
            // A fresh start, with no saved state, always opens the parking fragment.
            fragmentToShow = ParkingFragment.getInstance();
        }

        // Attach main fragment that will not be changed in onCreate
        setFragment(fragmentToShow);

        // Start getting GPS coordinates ASAP
        if (NetworkLocationListener.hasLocationPermission(this)) {
            // The factory may return null, in which case no location updates are registered here.
            Registrar registrar = new LocationProviderFactory().createProvider(this);
            if (registrar != null) {
                registrar.register();
            }
        }

        //check if border crossed so that HU vignette is opened
        checkBorderTrigger(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(logTag, "PM->onNewIntent");
        // The system calls onResume after onNewIntent for a running activity, so the flag set here
        // is acted on there.
        checkBorderTrigger(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent;

        // Settings and license plates call DialogHelper.prepareNavigation before their activity is
        // started; each known item first dispatches its own event name; unknown ids return false
        // without starting anything.
        switch (item.getItemId()) {
            case R.id.menu_settings:
                EventDispatcher.getInstance().dispatchEvent("menu_settings", null);
                DialogHelper.prepareNavigation(this);
                intent =  new Intent(this, PreferencesActivity.class);
                break;
            case R.id.menu_setuplp:
                EventDispatcher.getInstance().dispatchEvent("menu_setup_license_plates", null);
                DialogHelper.prepareNavigation(this);
                intent = new Intent(this, LicensePlatesActivity.class);
                break;
            case R.id.menu_help: //Open website
                EventDispatcher.getInstance().dispatchEvent("menu_help", null);
                // Opens the help page in whatever app handles web links.
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.app-help.example/najcesca-pitanja"));
                break;
            default:
                return false;
        }

        this.startActivity(intent);

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "PM->onResume");

        //make sure news are shown only once per version/build
        if (!showNewsIfUpdated(this)) {
            //if no news then try to load config if not loaded already
            boolean isConfigLoaded = ParkingManijakApp.getInstance().isConfigLoaded();
            // When news was shown, this block is skipped; after News closes, onResume runs again,
            // showNewsIfUpdated now returns false because the version was stored, and the config
            // check runs then.
            if (!isConfigLoaded) {
                RemoteSettingsManager.getInstance().checkVersion(
                        (minVersion, appVersion) -> this.onConfigLoaded(minVersion, appVersion));
            }
        }

        if (borderTriggered) {
            borderTriggered = false;
            // setSelectedItemId fires the navigation listener, so this switch goes through
            // onNavItemSelected and setFragment like a tap.
            bottomNav.setSelectedItemId(R.id.navigation_vignette);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing a showing dialog before the window goes away keeps the platform from
        // reporting a leaked window.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // The key written here is read back in onCreate; when no fragment was attached,
            // nothing is stored and onCreate falls back to the parking fragment.
            super.onSaveInstanceState(outState);

            if (currentFragment != null) {
                outState.putString("visibleFragment", currentFragment.getClass().getName());
            }
        }catch (IllegalStateException e){
            Log.d(logTag, e.getLocalizedMessage());
        }
    }

}
