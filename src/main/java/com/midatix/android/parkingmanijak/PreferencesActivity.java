/*
 * Settings screen activity: it applies the saved language, locks small screens to portrait,
 * inflates preferences_activity with a toolbar as action bar, and shows an up arrow whose press
 * finishes the activity. The title is set on both the action bar and the toolbar, and other menu
 * items go to the superclass.
 */
package com.midatix.android.parkingmanijak;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.midatix.android.parkingmanijak.logging.DeviceUtils;
import com.midatix.android.parkingmanijak.logging.LocaleHelper;

public class PreferencesActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

            // Lock to portrait unless the device handles orientation changes well
            if (!DeviceUtils.isLargeScreen(this)) {
                // Requested before super.onCreate so the screen starts in portrait instead of
                // rotating after creation.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preferences_activity);

        Toolbar tb = findViewById(R.id.toolbar);
        if (tb != null) {
            setSupportActionBar(tb);
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayShowHomeEnabled(true);
                // Shows the up arrow; its press arrives as android.R.id.home in
                // onOptionsItemSelected.
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setTitle(this.getString(R.string.preferences_title));
                tb.setTitle(R.string.preferences_title);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing returns to whichever activity started this one, rather than navigating
                // to a declared parent.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
