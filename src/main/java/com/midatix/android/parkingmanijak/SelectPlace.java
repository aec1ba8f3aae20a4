/*
 * Dialog-themed activity that lists places in a PlacesListFragment and returns the tapped place
 * name to its caller. The list starts on the name passed in the "currentPlace" extra, or on a
 * default when there are no extras. On selection, the callback puts the name in a "placeName"
 * result extra with RESULT_OK and finishes.
 */
package com.midatix.android.parkingmanijak;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.midatix.android.parkingmanijak.logging.DeviceUtils;
import com.midatix.android.parkingmanijak.logging.LocaleHelper;

public class SelectPlace extends AppCompatActivity implements PlacesListFragment.PlaceSelectionListener
{
    private PlacesListFragment placesFragment;

    @Override protected void attachBaseContext(Context baseContext) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(baseContext));
    }

    /**
     * Callback from PlacesListFragment; the caller reads the chosen name from the "placeName"
     * extra.
     */
    @Override public void onPlaceSelected(String selectedPlaceName)
    {
        Intent dataIntent=new Intent();
        dataIntent.putExtra("placeName", selectedPlaceName);

        setResult(Activity.RESULT_OK, dataIntent);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Phones are locked to portrait before super.onCreate; tablets may rotate.
        if(!DeviceUtils.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);

        setTheme(android.R.style.Theme_Holo_Dialog);

        setContentView(R.layout.select_place);

        this.setTitle(R.string.select_place_title);

        // Used only when the intent has no extras. If extras exist but lack "currentPlace",
        // getString gives null and that null is passed on to selectPlace.
        String startPlaceName="Beograd";

        Bundle extras=getIntent().getExtras();
        if(extras!=null)
            startPlaceName=extras.getString("currentPlace");

        // The fragment comes from the select_place layout; if it is missing, no listener is set
        // and no selection is made.
        placesFragment= (PlacesListFragment) getSupportFragmentManager().findFragmentById(R.id.placesListFragment);

        if(placesFragment!=null)
        {
            placesFragment.setListener(this);
            placesFragment.selectPlace(startPlaceName);
        }
    }
}
