/*
 * Edits the licence plate of one parking slot, with a live preview drawn in a LicensePlateFrame.
 * Two radio buttons choose the plate type. Type 1 allows up to 12 characters including space, '-'
 * and '*', and type 2 allows up to 8 letters or digits. Every text change, radio click or
 * extra-key press runs filterInput and then refreshFrame. The vehicle is loaded from
 * ParkingDatabase in onCreate and written back in onPause, so leaving the screen by any route
 * saves it. Delete works by emptying the text before finishing.
 */
package com.midatix.android.parkingmanijak;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.midatix.android.parkingmanijak.logging.DeviceUtils;
import com.midatix.android.parkingmanijak.logging.LocaleHelper;
import com.midatix.android.parkingmanijak.network.EventDispatcher;

public class LicensePlateEdit extends AppCompatActivity implements View.OnClickListener {

    protected EditText plateText;
    LicensePlateFrame plateFrame;
    Button sCaronButton;
    Button zCaronButton;
    Button dStrokeButton;
    Button cAcuteButton;
    Button cCaronButton;
    Button helpButton;
    RadioButton typeOneRadio;
    RadioButton typeTwoRadio;
    /**
     * This stays 0 when the intent has no SlotNo extra. Nothing is loaded then, but onPause still
     * saves under slot 0.
     */
    private Integer slotNo = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

    /**
     * Uppercases the text, drops characters outside the set for the checked type, and keeps the
     * cursor near its old place. If neither radio is checked, the allowed set is empty and all
     * text is removed.
     */
    @SuppressLint("DefaultLocale")
    private void filterInput() {
        try {
            String possChar = "";
            if (typeOneRadio.isChecked()) {
                possChar = "ABCDEFGHIJKLMNOPQRSTUVWXYZČĆŽŠĐ0123456789 -*";
            }
            if (typeTwoRadio.isChecked()) {
                possChar = "ABCDEFGHIJKLMNOPQRSTUVWXYZČĆŽŠĐ0123456789";
            }
            int cursorPos = plateText.getSelectionStart();
            String result = "";
            String origText = plateText.getText().toString();
            // Uppercasing here is what turns lowercase typing into capitals, since the result is
            // compared with the original, not with the uppercased text.
            String newText = plateText.getText().toString().toUpperCase();
            for (int i = 0; i < newText.length(); i++) {
                String tempStr = newText.substring(i, i + 1);
                if (possChar.contains(tempStr)) {
                    result += tempStr;
                } else {
                    // The cursor moves back once for every dropped character, wherever that
                    // character was. Typing "ab-" with the cursor at 3 under type 2 gives "AB"
                    // with the cursor at 2.
                    cursorPos--;
                }
            }
            // Writing the text only when it changed stops the loop. This setText fires
            // afterTextChanged, which calls filterInput again, and that second pass finds nothing
            // to change.
            if (result.compareTo(origText) != 0) {
                plateText.setText(result);
            }
            // Clamping is needed because the decrements can push the cursor past either end, and
            // setSelection would throw on an out-of-range index.
            if (cursorPos > plateText.length()) {
                cursorPos = plateText.length();
            }
            if (cursorPos < 0) {
                cursorPos = 0;
            }
            plateText.setSelection(cursorPos);
        } catch (Exception ignore) {
        }
    }

    /**
     * Inserts a letter that has no key on the soft keyboard at the cursor, then places the cursor
     * just after it. The setText triggers the text watcher, which filters and redraws.
     */
    private void insertCharacter(String insert) {
        try {
            String result = insert;
            int cursorPos = plateText.getSelectionStart();
            String origText = plateText.getText().toString();
            // An empty field has its cursor at 0, which counts as the end, so the letter is
            // appended rather than spliced.
            boolean cursorAtEnd = cursorPos == origText.length();
            if (cursorAtEnd) {
                result = origText + insert;
            } else {
                if (origText.length() >= 1) {
                    String forwardStr = origText.substring(0, cursorPos);
                    String backwardStr = origText.substring(cursorPos);
                    result = forwardStr + insert + backwardStr;
                }
            }
            plateText.setText(result);
            plateText.setSelection(cursorPos + 1);
        } catch (Exception ignore) {
        }
    }

    /**
     * Switches the preview to the layout for the checked type and the saved font preference, then
     * redraws the current text. inflateLayout returns early when neither has changed.
     */
    private void refreshFrame() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The special plate font is used unless the preference has been set to false.
        boolean specialFont = prefs.getBoolean("RegSpecFont", true);

        if (typeOneRadio.isChecked()) {
            plateFrame.inflateLayout(1, specialFont);
        }

        if (typeTwoRadio.isChecked()) {
            plateFrame.inflateLayout(2, specialFont);
        }

        plateFrame.setText(plateText.getText().toString());
    }

    @Override
    public void onClick(View v) {

        // Clicking a radio replaces the field's input filters, so the length limit and character
        // rule follow the chosen plate type.
        if (v == typeOneRadio || v == typeTwoRadio) {
            if (typeOneRadio.isChecked()) {
                InputFilter[] filters = new InputFilter[2];
                filters[0] = new InputFilter.LengthFilter(12);
                filters[1] = new InputFilter.AllCaps();
                plateText.setFilters(filters);
            }

            if (typeTwoRadio.isChecked()) {
                InputFilter filter = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Rejects a whole typed or pasted chunk if any character in it is not a
                        // letter or digit, because an empty return replaces the entire source
                        // range. Returning null keeps the input unchanged.
                        for (int i = start; i < end; i++) {
                            if (!Character.isLetterOrDigit(source.charAt(i))) {
                                return "";
                            }
                        }
                        return null;
                    }
                };
                InputFilter[] filters = new InputFilter[3];
                filters[0] = filter;
                filters[1] = new InputFilter.LengthFilter(8);
                filters[2] = new InputFilter.AllCaps();
                plateText.setFilters(filters);

            }
        }

        if (v.getId() == R.id.btnKeyČ) {
            insertCharacter("\u010C");
        } else if (v.getId() == R.id.btnKeyĆ) {
            insertCharacter("\u0106");
        } else if (v.getId() == R.id.btnKeyŽ) {
            insertCharacter("\u017D");
        } else if (v.getId() == R.id.btnKeyŠ) {
            insertCharacter("\u0160");
        } else if (v.getId() == R.id.btnKeyĐ) {
            insertCharacter("\u0110");
        } else if (v.getId() == R.id.btnHelp) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(R.string.license_plate_edit_help_text);
            alertDialogBuilder.setPositiveButton(R.string.common_ok, null);
            AlertDialog dialog = alertDialogBuilder.create();
            dialog.show();
        }
        // This runs after every click, including the help button, so a type change also strips
        // characters the new type forbids and redraws the preview.
        filterInput();
        refreshFrame();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Orientation is locked to portrait on phones only, and before super.onCreate so the
        // activity starts in that orientation.
        if (!DeviceUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.licenseplate_edit);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setTitle(getString(R.string.license_plate_edit_title));
            }
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean specialFont = prefs.getBoolean("RegSpecFont", true);

        plateFrame = findViewById(R.id.licensePlate);
        // The preview starts as type 2 with the saved font choice, matching the default vehicle
        // type used when nothing is loaded.
        plateFrame.inflateLayout(2, specialFont);


        typeOneRadio = findViewById(R.id.rboType1);
        typeOneRadio.setOnClickListener(this);
        typeTwoRadio = findViewById(R.id.rboType2);
        typeTwoRadio.setOnClickListener(this);

        helpButton = findViewById(R.id.btnHelp);
        helpButton.setOnClickListener(this);

        cCaronButton = findViewById(R.id.btnKeyČ);
        cCaronButton.setOnClickListener(this);
        cAcuteButton = findViewById(R.id.btnKeyĆ);
        cAcuteButton.setOnClickListener(this);
        zCaronButton = findViewById(R.id.btnKeyŽ);
        zCaronButton.setOnClickListener(this);
        sCaronButton = findViewById(R.id.btnKeyŠ);
        sCaronButton.setOnClickListener(this);
        dStrokeButton = findViewById(R.id.btnKeyĐ);
        dStrokeButton.setOnClickListener(this);

        plateText = findViewById(R.id.edtOznaka);
        plateText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit is filtered and the preview redrawn. The nested setText inside
                // filterInput re-enters here once, but then finds nothing to change.
                filterInput();
                refreshFrame();
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            slotNo = extras.getInt("SlotNo");
        }


        if (slotNo != 0) {
            String plateString = "";
            int vehicleType = 2;
            ParkingDatabase database = ParkingDatabase.getInstance(ParkingManijakApp.getAppContext());
            Cursor cursor = database.getVehicle(slotNo);
            // Values are read only when exactly one row matches. Otherwise the defaults of type 2
            // and an empty plate are used.
            if (cursor.getCount() == 1) {
                vehicleType = cursor.getInt(cursor.getColumnIndex("tip"));
                plateString = cursor.getString(cursor.getColumnIndex("oznaka"));
            }
            cursor.close();

            // The radio is clicked before the text is set, so onClick installs that type's filters
            // before the stored plate goes into the field.
            if (vehicleType == 1) {
                typeOneRadio.performClick();
            }
            if (vehicleType == 2) {
                typeTwoRadio.performClick();
            }

            plateText.setText(plateString);
        }


        refreshFrame();
        plateText.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.license_plate_edit_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_done:
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_delete:
                // Clearing the field before finishing makes onPause save an empty plate for this
                // slot.
                plateText.setText("");
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The text is filtered once more before saving. Type stays 0 if neither radio is checked.
        filterInput();
        String plate = plateText.getText().toString();
        int type = 0;
        if (typeOneRadio.isChecked()) type = 1;
        if (typeTwoRadio.isChecked()) type = 2;

        ParkingDatabase database = ParkingDatabase.getInstance(ParkingManijakApp.getAppContext());
        database.saveVehicle(slotNo, plate, type);

        // The event is sent only when the plate has at least two characters, because its first two
        // characters become license_prefix. A plate "ZG1234AB" sends the prefix "ZG".
        if (plate.length() >= 2) {
            Bundle params = new Bundle();
            params.putString("slot_no", String.valueOf(slotNo));
            params.putString("license_type", String.valueOf(type));
            params.putString("license_prefix", plate.substring(0, 2));
            EventDispatcher.getInstance().dispatchEvent("plate_saved", params);

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent on every start of the screen, not just the first.
        EventDispatcher.getInstance().dispatchEvent("license_plate_edit_activity", null);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
