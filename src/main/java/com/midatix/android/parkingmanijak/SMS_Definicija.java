/*
 * Activity for creating or editing a custom SMS parking zone definition with a number, name, city,
 * optional description and an icon picked from a gallery. The intent extra "ActionType" chooses
 * the mode: 0 creates a new definition, and 1 loads the row named by "ID" and shows the delete
 * button. Saving first validates the required fields, then inserts or updates the row, shows a
 * toast and dispatches an EventDispatcher event. Save, delete and back all end the activity. The
 * city button instead opens a picker dialog that only fills the city field.
 */
package com.midatix.android.parkingmanijak;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.midatix.android.parkingmanijak.network.EventDispatcher;
import com.midatix.android.parkingmanijak.logging.LocaleHelper;
import com.midatix.android.parkingmanijak.logging.DebugLog;

public class SMS_Definicija extends Activity implements View.OnClickListener
{
    private Button saveButton, deleteButton, backButton, selectCityButton;

    private EditText nameEdit, descriptionEdit, numberEdit, cityEdit;

    private Gallery iconGallery;

    private int iconHeight, iconWidth;

    /**
     * 0 means create and 1 means edit; it comes from the "ActionType" extra. With any other value
     * saveDefinition writes nothing, yet the activity still finishes.
     */
    int actionType = 0;

    /**
     * Row id of the definition being edited; it stays -1 when no "ID" extra is given.
     */
    long definitionId = -1;

    /**
     * Held open after loadDefinitionData and closed in onDestroy; it stays null in create mode.
     */
    private Cursor cursor;

    /**
     * Supplies the icon gallery. Each item is the icon's name string, and saveDefinition stores
     * that name, not the gallery position.
     */
    public class IconAdapter extends BaseAdapter
    {
        /**
         * Each entry must match a drawable resource name. The order sets gallery positions, and
         * saved definitions are matched back by name through findIconIndex.
         */
        private String[] iconNames = {
                "zona_gen_bela",
                "zona_gen_crvena",
                "zona_gen_ljubicasta",
                "zona_gen_narandzasta",
                "zona_gen_plava",
                "zona_gen_zelena",
                "zona_gen_zuta",
                "zona_gen1_prva",
                "zona_gen1_druga",
                "zona_gen1_treca",
                "park_gen",
                "park_gen_1",
                "park_gen_2",
                "park_gen_3",
                "bg_z_bvo",
                "bg_z1",
                "bg_z2",
                "bg_z3",
                "ns_crvena",
                "ns_plava",
                "ns_drugo",
                "icon",
        };

        private Context context;
        int backgroundResId;

        public IconAdapter(Context context)
        {
            this.context = context;

            // Reads the theme's resource for the first attribute in ThemeAttrs.attrs to use as
            // each icon's background; it is 0 if the theme does not define it, and the array is
            // recycled right after.
            TypedArray a = obtainStyledAttributes(ThemeAttrs.attrs);
            backgroundResId=a.getResourceId(0,0);
            a.recycle();
        }

        /**
         * Linear search that ignores case and returns the first matching position, so "PARK_GEN"
         * gives 10; it returns -1 when the name is not listed.
         */
        public int findIconIndex(String iconName)
        {
            for(int idx=0; idx<this.iconNames.length; ++idx)
                if(iconNames[idx].equalsIgnoreCase(iconName))
                    return idx;

            return -1;
        }

        @Override
        public int getCount() {
            return this.iconNames.length;
        }

        @Override
        public Object getItem(int position) {
            return this.iconNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a fresh ImageView on every call and ignores convertView. The drawable is looked
         * up by name, where getIdentifier gives 0 for an unknown name, and the view takes the
         * pixel size computed in onCreate.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView result = new ImageView(this.context);
            result.setImageResource(getResources().getIdentifier(this.iconNames[position], "drawable", "com.midatix.android.parkingmanijak"));
            result.setLayoutParams(new Gallery.LayoutParams(iconWidth, iconHeight));
            result.setScaleType(ImageView.ScaleType.FIT_XY);
            result.setBackgroundResource(backgroundResId);

            return result;
        }
    }

    /**
     * Wraps the base context with the saved language, so the strings and layouts below resolve in
     * that locale.
     */
    @Override protected void attachBaseContext(Context baseContext)
    {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(baseContext));
    }

    /**
     * Number, name and city are required and the description is optional; if any required field is
     * empty, a hint toast is shown and false stops the save.
     */
    private Boolean validateInput()
    {
        if((numberEdit.getText().length() == 0) ||
           (nameEdit.getText().length() == 0) ||
           (cityEdit.getText().length() == 0))
        {
            Toast.makeText(this, R.string.custom_zone_definition_data_hint, Toast.LENGTH_LONG).show();

            return false;
        }

        return true;
    }

    /**
     * Deletes by definitionId; the delete button is only visible in edit mode, where that id was
     * supplied.
     */
    private void deleteDefinition()
    {
        ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).deleteSmsDefinition(definitionId);

        Toast.makeText(this, getString(R.string.custom_zone_definition_status_deleted, nameEdit.getText().toString()), Toast.LENGTH_LONG).show();
    }

    /**
     * The dialog's item index selects from the same placeNames array, so the chosen city name is
     * copied straight into the city field.
     */
    private void showPlacePicker()
    {
        final CharSequence[] placeNames=ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).getCityNames();
        AlertDialog.Builder builder = new AlertDialog.Builder(SMS_Definicija.this);

        builder.setTitle(R.string.custom_zone_definition_choose_place);
        builder.setItems(placeNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                cityEdit.setText(placeNames[item]);
            }
        });

        AlertDialog placesMenuDialog = builder.create();
        placesMenuDialog.show();
    }

    private void loadDefinitionData(long id)
    {
        // Reads the columns broj, grad, naziv and opis into the four text fields, then selects the
        // gallery icon whose name matches the ikona column.
        DebugLog.debug("SMS_Definicija", "loadDefinitionData entered, id is: " + Long.toString(id));

        cursor = ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).getSmsDefinition(id);

        numberEdit.setText(cursor.getString(cursor.getColumnIndex("broj")));
        cityEdit.setText(cursor.getString(cursor.getColumnIndex("grad")));
        nameEdit.setText(cursor.getString(cursor.getColumnIndex("naziv")));
        descriptionEdit.setText(cursor.getString(cursor.getColumnIndex("opis")));

        IconAdapter adapter=(IconAdapter) iconGallery.getAdapter();
        iconGallery.setSelection(adapter.findIconIndex(cursor.getString(cursor.getColumnIndex("ikona"))), true);
    }

    /**
     * The event bundle carries the same five values that are written to the database, under the
     * keys name, desc, number, icon and place.
     */
    private void saveDefinition()
    {
        Bundle eventBundle = new Bundle();
        eventBundle.putString("name", nameEdit.getText().toString());
        eventBundle.putString("desc", descriptionEdit.getText().toString());
        eventBundle.putString("number", numberEdit.getText().toString());
        eventBundle.putString("icon", iconGallery.getSelectedItem().toString());
        eventBundle.putString("place", cityEdit.getText().toString());

        switch (actionType)
        {
            case 0:
                ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).insertSmsDefinition(nameEdit.getText().toString(), descriptionEdit.getText().toString(),
                        numberEdit.getText().toString(), iconGallery.getSelectedItem().toString(), cityEdit.getText().toString());

                Toast.makeText(this, getString(R.string.custom_zone_definition_status_new_saved, nameEdit.getText().toString()), Toast.LENGTH_LONG).show();

                EventDispatcher.getInstance().dispatchEvent("created_new_definition", eventBundle);
                break;
            case 1:
                ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).updateSmsDefinition(definitionId, nameEdit.getText().toString(), descriptionEdit.getText().toString(),
                        numberEdit.getText().toString(), iconGallery.getSelectedItem().toString(), cityEdit.getText().toString());

                Toast.makeText(this, getString(R.string.custom_zone_definition_status_edited, nameEdit.getText().toString()), Toast.LENGTH_LONG).show();

                EventDispatcher.getInstance().dispatchEvent("edited_existing_definition", eventBundle);
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Save returns early on invalid input, so the user stays on the screen to correct it.
        // Save, delete and back fall through to finish(). The city button returns, so the activity
        // stays open while the picker is shown.
        if (v.getId() == R.id.btnSnimanje)
        {
            if(!this.validateInput())
                return;

            this.saveDefinition();
        }
        else if (v.getId() == R.id.btnBrisanje)
        {
            this.deleteDefinition();
        }
        else if (v.getId() == R.id.btnPovratak)
        {
        }
        else if (v.getId() == R.id.btnIzaberiGrad)
        {
            this.showPlacePicker();
            return;
        }
        else
            return;

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.definicija);

        saveButton = findViewById(R.id.btnSnimanje);
        saveButton.setOnClickListener(this);

        deleteButton = findViewById(R.id.btnBrisanje);
        deleteButton.setOnClickListener(this);
        deleteButton.setVisibility(View.GONE);

        backButton = findViewById(R.id.btnPovratak);
        backButton.setOnClickListener(this);

        selectCityButton = findViewById(R.id.btnIzaberiGrad);
        selectCityButton.setOnClickListener(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The icon size is 100 dp in pixels, so a density of 2.0 gives 200 px. getView reads these
        // fields, so they are set before the gallery gets its adapter.
        iconHeight = Math.round(100.0f * metrics.density);
        iconWidth = Math.round(100.0f * metrics.density);

        iconGallery = findViewById(R.id.galIkona);
        iconGallery.setAdapter(new IconAdapter(this));

        nameEdit = findViewById(R.id.edtNaziv);
        descriptionEdit = findViewById(R.id.edtOpis);
        numberEdit = findViewById(R.id.edtBroj);
        cityEdit = findViewById(R.id.edtGrad);

        // Without extras the defaults stay in place: create mode with id -1.
        Bundle extras=getIntent().getExtras();

        if(extras != null) {
            actionType=extras.getInt("ActionType", 0);
            definitionId=extras.getLong("ID", -1);
        }

        // In edit mode the stored values are loaded and the delete button, hidden above, is shown.
        if(actionType == 1) {
            this.loadDefinitionData(definitionId);

            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Only edit mode opens a cursor, hence the null check.
        if(cursor != null)
            cursor.close();

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Sent with a null bundle every time the activity becomes visible, not only on first
        // creation.
        EventDispatcher.getInstance().dispatchEvent("sms_definition_activity", null);
    }
}
