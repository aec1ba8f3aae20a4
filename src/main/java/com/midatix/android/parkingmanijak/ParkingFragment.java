/*
 * Shows the selected license plate and the parking zone list for the current place, and sends a
 * parking SMS for a zone the user picks. onCreateView inflates the layout, detects two-pane mode
 * and attaches the child zone list (and, in two-pane mode, the places list). onResume loads
 * preferences, the current place, the zone list, its listeners and the plate view, then may start
 * location tracking. Each location fix goes through processLocation, which can switch the place
 * and mark the active zones. A manual place choice pauses automatic switching for three minutes.
 * The preferences field is only assigned in onResume, so every method that reads it depends on
 * onResume having run first.
 */
package com.midatix.android.parkingmanijak;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.midatix.android.parkingmanijak.location.FusedLocationProvider;
import com.midatix.android.parkingmanijak.model.ticket.TicketRecord;
import com.midatix.android.parkingmanijak.logging.CyrillicTransliterator;
import com.midatix.android.parkingmanijak.logging.DebugLog;
import com.midatix.android.parkingmanijak.logging.LocaleHelper;
import com.midatix.android.parkingmanijak.network.EventDispatcher;
import com.midatix.android.parkingmanijak.network.LogDispatcher;
import com.midatix.android.parkingmanijak.network.location.LocationReceiver;
import com.midatix.android.parkingmanijak.network.location.LocationUpdateListener;
import com.midatix.android.parkingmanijak.utility.gps.PlaceFinder;

import java.util.Locale;

/**
 *
 * @description Displays zones for current place
 */
public class ParkingFragment extends Fragment implements PlacesListFragment.PlaceSelectionListener, ZoneListFragment.ZoneSelectionListener {

    /**
     * Request codes checked in onRequestPermissionsResult and onActivityResult respectively.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION = 100;
    private static final int PLACE_PICKER_REQUEST = 1;

    /**
     * Set in onCreateView; updateLicensePlateView fills its text and layout, a click opens plate
     * selection and a long click opens editing of the selected slot.
     */
    private LicensePlateFrame licensePlateView;
    /**
     * May be null if the layout has no such view, which is why onResume checks it before setting
     * text.
     */
    private TextView versionView;

    /**
     * True when the inflated layout contains the places list container; it decides whether place
     * changes go to the places list or to the activity title.
     */
    private boolean twoPane;

    /**
     * Created once and reused when the view is recreated, because onCreateView only creates it
     * when it is still null.
     */
    private ZoneListFragment zoneFragment;
    /**
     * Only created in two-pane mode, so it stays null in single-pane layouts and is only used
     * behind a twoPane check.
     */
    private PlacesListFragment placesFragment;

    // Shared preferences instance
    private SharedPreferences preferences;

    /**
     * Non-null once tracking has started; requestLocationIfAllowed returns early while it is set,
     * and onPause clears it so the next onResume can start tracking again.
     */
    private PlaceFinder gpsHelper;

    /**
     * Loaded from the "Grad" preference in onResume and replaced whenever the place changes
     * automatically, through the place picker, or from the places list.
     */
    private String currentPlace;
    /**
     * Active zone pair from the last polygon lookup; an empty string means no zone, which the
     * deactivation check in processLocation relies on.
     */
    private String zoneOne;
    private String zoneTwo;

    /**
     * These defaults only hold until onResume reads "KorisnickeDefinicijeZona", "AutoLokacija" and
     * "NaprednaLokacija".
     */
    private Boolean autoLocation = true;
    private Boolean advancedLocation = true;
    private Boolean customZones = false;

    /**
     * Time in milliseconds of the last manual place choice, or 0 when there is none;
     * processLocation ignores fixes for 180000 ms after it.
     */
    private long manualPlaceTime = 0;
    /**
     * Only set when a permission request is actually made. If permission is already granted it
     * stays false, so every onResume restarts tracking that onPause stopped.
     */
    private boolean locationAsked;
    /**
     * Set when the user refuses the permission; after that requestLocationIfAllowed never asks
     * again for this fragment instance.
     */
    private boolean locationDenied = false;

    /**
     * Kept so that showing the init tip again first dismisses the previous dialog instead of
     * stacking a second one.
     */
    private AlertDialog alertDialog;

    private String logTag = "ParkingManijak";

    /**
     * Holds the one instance handed out by getInstance.
     */
    private static ParkingFragment instance = null;

    /**
     * Zones start as empty strings rather than null, so the equalsIgnoreCase checks in
     * processLocation can run before any polygon result arrives.
     */
    public ParkingFragment() {
        super();

        // Initializing data
        zoneOne = zoneTwo = "";
        twoPane = false;
        locationAsked = false;
    }

    /**
     * Does nothing when automatic location is off, tracking is already running or permission was
     * refused. Otherwise it either requests the permission, whose answer arrives in
     * onRequestPermissionsResult, or starts tracking right away.
     */
    private void requestLocationIfAllowed() {
        if (!autoLocation || gpsHelper != null || locationDenied) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null)
            return;

        // Permission checking
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_LOCATION);
            LogDispatcher.getInstance().sendMessage("ask for location permission");
            // Marks that the permission was asked, so onResume does not ask again each time it runs.
            locationAsked = true;
        } else {
            startLocationTracking(activity);
        }
    }

    /**
     * Shows the setup tip when vehicle slot 1 has no plate or one shorter than 3 characters. For
     * example, "AB" has length 2 and triggers the tip, while a missing row gives "" and also
     * triggers it. Returns true whenever it reaches the dialog code, even if show threw.
     */
    private boolean showInitTipIfNeeded() {
        String licensePlate;
        Cursor cv;
        // Check if default license plate is not set yet
        cv = ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).getVehicle(1);
        if (cv.getCount() == 1) {
            licensePlate = cv.getString(cv.getColumnIndex("oznaka"));
        }
        else
        {
            licensePlate = "";
        }
        cv.close();

        Activity activity = getActivity();
        // Nothing is shown while the fragment is detached or its activity is finishing, since
        // building a dialog needs a live activity.
        if (activity == null || licensePlate.length() >= 3 || activity.isFinishing() || !isAdded()) {
            return false;
        }

        // Check if the alert is still showing
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            Log.e(logTag, "dismissing dialog");
        } else {
            Log.e(logTag, "no dismissing dialog");
        }

        // An IllegalArgumentException during create or show is only logged, so a failing dialog
        // does not break onResume.
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setMessage(getString(R.string.init_tip));
            alertDialogBuilder.setPositiveButton(getString(R.string.common_ok), null);
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        catch (IllegalArgumentException ex){
            Log.d(logTag, ex.getLocalizedMessage());
        }

        return true;
    }

    /**
     * Reads the selected slot's plate and type and re-inflates the plate frame. "RegSpecFont"
     * defaults to true when the preference was never set.
     */
    private void updateLicensePlateView() {

        // Upper-casing with Locale.US keeps the result independent of the device language.
        String plateString = getSelectedPlate().toUpperCase(Locale.US);
        int plateType = getSelectedPlateType();
        boolean showSpecFont = preferences.getBoolean("RegSpecFont", true);

        this.licensePlateView.setText(plateString);
        this.licensePlateView.inflateLayout(plateType, showSpecFont);
    }

    /**
     * Lazily creates a shared instance; the public constructor still allows other instances, which
     * this method does not track.
     */
    public static ParkingFragment getInstance() {
        if (instance == null)
            instance = new ParkingFragment();

        return instance;
    }

    /**
     * Returns the "oznaka" value of the slot stored under "IzabranaRegistracija". When nothing is
     * stored (-1), slot 1 is written back and used. When the stored slot has no row, the
     * preference is reset to 1 and vehicle 1's plate is returned, or "" if that row is missing
     * too. Example: with the preference at 3 and slot 3 deleted, the preference becomes 1 and slot
     * 1's plate is returned.
     */
    private String getSelectedPlate() {
        int selectedPlateKey = preferences.getInt("IzabranaRegistracija", -1);
        if (selectedPlateKey == -1) {
            // Default
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("IzabranaRegistracija", 1);
            editor.apply();
            selectedPlateKey = 1;
        }

        String plateString;
        Cursor cv = ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).getVehicle(selectedPlateKey);
        if (cv.getCount() == 1) {
            plateString = cv.getString(cv.getColumnIndex("oznaka"));
        } else {
            // Try default
            // Default
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("IzabranaRegistracija", 1);
            editor.apply();
            plateString = "";
            Cursor cv2 = ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).getVehicle(1);
            if (cv2.getCount() == 1) {
                plateString = cv2.getString(cv2.getColumnIndex("oznaka"));
            }
            cv2.close();
        }
        cv.close();

        return plateString;
    }

    /**
     * Mirrors getSelectedPlate but reads the "tip" column. The same preference repair happens, and
     * type 2 is returned when neither the selected slot nor slot 1 exists.
     */
    private int getSelectedPlateType() {
        int selectedPlateKey = preferences.getInt("IzabranaRegistracija", -1);
        if (selectedPlateKey == -1) {
            // Default
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("IzabranaRegistracija", 1);
            editor.apply();
            selectedPlateKey = 1;
        }

        int plateType;
        Cursor cv = ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).getVehicle(selectedPlateKey);
        if (cv.getCount() == 1) {
            plateType = cv.getInt(cv.getColumnIndex("tip"));
        } else {
            // Try default
            // Default
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("IzabranaRegistracija", 1);
            editor.apply();
            plateType = 2;
            Cursor cv2 = ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).getVehicle(1);
            if (cv2.getCount() == 1) {
                plateType = cv2.getInt(cv2.getColumnIndex("tip"));
            }
            cv2.close();
        }
        cv.close();
        return plateType;
    }

    /**
     * Checks the permission again because it is also reached from the permission callback. Any
     * exception thrown while setting up tracking is logged rather than thrown.
     */
    private void startLocationTracking(Activity activity) {
        if (activity == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            try {
                // The helper is created before any request is made, because processLocation calls
                // gpsHelper for every fix these requests deliver.
                gpsHelper = new PlaceFinder(activity);

                // Two sources feed the same handler: a fresh location request and the last known
                // location. Whichever arrives first can already switch the place.
                FusedLocationProvider.getInstance().requestLocation(new LocationReceiver() {
                    @Override
                    public void onLocationReceived(Location location) {
                        if (location != null) {
                            ParkingFragment.this.onLocationReceived(location);
                            Log.d(logTag, "Location: " + location);
                        }

                        // Logged for every callback, including ones that carry no location.
                        LogDispatcher.getInstance().logEntry("location", "received");
                    }
                }, activity);

                FusedLocationProvider.getInstance().requestLastLocation(activity, new LocationUpdateListener() {
                    @Override
                    public void onLocationUpdate(Location location) {
                        if (location != null) {
                            ParkingFragment.this.onLocationReceived(location);
                            Log.d(logTag, "Location: " + location);
                        }
                    }
                });
            } catch (Exception ex) {
                LogDispatcher.getInstance().logException(ex);
            }
        } else {
            LogDispatcher.getInstance().logEntry("location", "denied");
        }
    }

    /**
     * Only the location request code is handled. It counts as granted only when exactly one result
     * is present and granted, so an empty result array from a cancelled request is treated as a
     * refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Activity activity = getActivity();
        if (activity == null)
            return;

        switch (requestCode) {
            case PERMISSIONS_REQUEST_LOCATION:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startLocationTracking(activity);
                else {
                    locationDenied = true;
                    Toast.makeText(activity, R.string.denied_permission_location,
                            Toast.LENGTH_LONG).show();
                    LogDispatcher.getInstance().logDebug(logTag, "PERMISSIONS_REQUEST_LOCATION (denied)");
                }
        }
    }

    /**
     * The dialog and button id are accepted to match the button callback but play no part; only
     * the number and body are passed on.
     */
    private void confirmSendSms(String number, String body, DialogInterface dialog, int id) {
        sendSmsMessage(number, body);
    }

    /**
     * ActionType 0 opens the definition screen for a new entry. startActivity returns at once, so
     * the backup notice goes out when the screen opens, not after the user saves.
     */
    private void openAddDefinition(Activity activity) {
        if (activity != null) {
            Intent i = new Intent(activity, SMS_Definicija.class);
            i.putExtra("ActionType", 0);
            startActivity(i);
            notifyBackupChanged(activity);
        }
    }

    /**
     * The current place is passed along, and the chosen place comes back through onActivityResult
     * under PLACE_PICKER_REQUEST.
     */
    private void openPlaceSelection(Activity activity) {
        if (activity != null) {
            Intent picker = new Intent(activity, SelectPlace.class);
            picker.putExtra("currentPlace", currentPlace);
            startActivityForResult(picker, PLACE_PICKER_REQUEST);
        }
    }

    /**
     * Only definitions that isCustomDefinition accepts may be edited; for others a read-only toast
     * is shown and nothing opens. ActionType 1 together with ID opens the existing record.
     */
    private void openEditDefinition(Activity activity, Long id) {
        if (activity != null) {
            if (!ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).isCustomDefinition(id)) {
                Toast.makeText(activity, getString(R.string.definition_read_only), Toast.LENGTH_LONG).show();
                return;
            }
            Intent i = new Intent(activity, SMS_Definicija.class);
            i.putExtra("ActionType", 1);
            i.putExtra("ID", id);
            startActivity(i);
            notifyBackupChanged(activity);
        }
    }

    /**
     * Three outcomes. If vehicle slot 1 is missing, the plate editor opens for the selected slot.
     * If fewer than two vehicles exist, a toast explains there is nothing to switch to. Otherwise
     * a chooser lists all plates.
     */
    private void selectLicensePlate() {
        int vehicleCount;
        int plateType;
        int slotNo;
        Cursor cv;
        String itemCaption;

        cv = ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).getVehicle(1);
        vehicleCount = cv.getCount();
        cv.close();

        final Activity activity = getActivity();
        // A missing slot 1 is treated as having no plate at all, so the user is sent to enter one
        // instead of choosing.
        if (vehicleCount != 1) {
            if (activity != null && !activity.isFinishing()) {
                Toast.makeText(activity, getString(R.string.error_tip_license_plate_missing), Toast.LENGTH_LONG).show();
            }

            int slotNo2 = preferences.getInt("IzabranaRegistracija", -1);
            if (slotNo2 == -1)
                slotNo2 = 1;

            Intent i = new Intent(activity, LicensePlateEdit.class);
            i.putExtra("SlotNo", slotNo2);
            startActivity(i);

            notifyBackupChanged(activity);
            return;
        }

        // From here on at least slot 1 exists; a second row is needed before a chooser makes
        // sense.
        cv = ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).getVehicles();
        vehicleCount = cv.getCount();
        if (vehicleCount < 2) {
            cv.close();

            if (activity != null && !activity.isFinishing()) {
                Toast.makeText(activity, getString(R.string.error_tip_no_other_license_plates), Toast.LENGTH_LONG).show();
            }
            return;
        }

        // Two parallel arrays map each chooser index to its slot. Example: rows with slots 1, 2
        // and 5 give slots {1, 2, 5}, so tapping the third item stores 5.
        final CharSequence[] items = new CharSequence[vehicleCount];
        final Integer[] slots = new Integer[vehicleCount];

        int ix = 0;
        cv.moveToFirst();
        do {
            itemCaption = cv.getString(cv.getColumnIndex("oznaka"));

            plateType = cv.getInt(cv.getColumnIndex("tip"));

            items[ix] = LicensePlateFrame.formatText(itemCaption, plateType);

            slotNo = cv.getInt(cv.getColumnIndex("slot"));
            slots[ix] = slotNo;

            ix++;
        }
        while (cv.moveToNext());
        cv.close();

        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.dialog_choose_license_plate_title));
            // Picking an entry stores its slot as the selected plate and refreshes the plate
            // frame, so the next SMS uses the new plate.
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (activity != null && !activity.isFinishing()) {
                        Toast.makeText(activity, getString(R.string.license_plate_set_tip, items[item]), Toast.LENGTH_LONG).show();
                    }

                    int slotTarget = slots[item];
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("IzabranaRegistracija", slotTarget);
                    editor.apply();

                    updateLicensePlateView();
                }
            });
            AlertDialog selector = builder.create();
            selector.show();
        }

    }

    /**
     * The plate is upper-cased, then passed through normalizePlate when "SlanjeSpecZnakova" is
     * false, or through uppercaseAlphanumeric when it is true or unset. An empty result stops with
     * a toast. Otherwise a dialog shows the number and the processed plate, and only the send
     * button passes that plate on as the SMS body.
     */
    private void confirmAndSendSms(String number, String city) {
        String registration;
        String registrationSend;

        registration = getSelectedPlate().toUpperCase(Locale.US);
        if (!preferences.getBoolean("SlanjeSpecZnakova", true))
            registrationSend = CyrillicTransliterator.normalizePlate(registration);
        else
            registrationSend = CyrillicTransliterator.uppercaseAlphanumeric(registration);

        Activity activity = getActivity();
        // This check compares the processed plate, so a plate that becomes empty after
        // transliteration is rejected as well.
        if (registrationSend.compareTo("") == 0 && activity != null) {
            Toast.makeText(activity, getString(R.string.error_tip_license_plate_missing_for_sms_sent), Toast.LENGTH_LONG).show();
            return;
        }

        if (activity != null && !activity.isFinishing()) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

            // set title
            alertDialogBuilder.setTitle(R.string.dialog_confirm_sms_send_title);

            // set dialog message
            alertDialogBuilder
                    .setMessage(getString(R.string.dialog_confirm_sms_send_body, number, registrationSend))
                    .setPositiveButton(
                    R.string.common_send,
                    (dialog, which) -> confirmSendSms(number, registrationSend, dialog, which)).setNegativeButton(R.string.common_cancel, (dialog, which) -> {
                    }
            )
            ;

            AlertDialog confirmDialog = alertDialogBuilder.create();
            confirmDialog.show();
        }
    }

    /**
     * The zone key is passed in the city position; confirmAndSendSms builds its message from the
     * number and the plate only.
     */
    @Override
    public void onZoneSelected(String smsNumber, String zoneKey) {
        confirmAndSendSms(smsNumber, zoneKey);
    }

    /**
     * The phone number comes from the TicketRecord at the given position of the zone list adapter,
     * so the position must index that adapter.
     */
    private void sendSmsByPosition(int position, String city) {
        DebugLog.debug(logTag, "Entered sendSMS_ByAdapterPos, with pos:" + position);

        String phoneNumber = ((TicketRecord) zoneFragment.zoneList.getAdapter().getItem(position)).getNumber();
        confirmAndSendSms(phoneNumber, city);
    }

    /**
     * Send SMS to a specific number with a given body
     *
     * @param number: Recipient's phone number
     * @param body:   Body of SMS
     **/

    private void sendSmsMessage(String number, String body) {
        DebugLog.debug(logTag, "Entered sendSMS, num: " + number);
        DebugLog.debug(logTag, "                body: " + body);
        // The method comes from "NacinSlanjaN2019". A null value or anything other than exactly
        // "S1" or "S2" becomes "S1", so one of the two sending branches below always runs.
        String method = preferences.getString("NacinSlanjaN2019", "S1");
        if (method == null)
            method = "S1";

        if (!method.equals("S1") && !method.equals("S2"))
            method = "S1";

        // A "sms_send_button_clicked" event carrying the method and number is dispatched before
        // the message is handed to an SMS app.
        Bundle b = new Bundle();
        b.putString("send_method", method);
        b.putString("phone_number", number);
        EventDispatcher.getInstance().dispatchEvent("sms_send_button_clicked", b);

        if (method.equalsIgnoreCase("S1")) {
            sendSmsViaIntent(number, body);
        } else if (method.equalsIgnoreCase("S2")) {
            sendSmsWithBodyExtra(number, body);
        }
    }

    /**
     * Builds an sms: URI and also puts the body and address into the "sms_body" and "address"
     * extras. On KitKat and later it sends ACTION_SENDTO, aimed at the default SMS app when one is
     * reported. Older releases use ACTION_VIEW with the mms-sms type. Without an attached activity
     * nothing is sent.
     */
    private void sendSmsViaIntent(String phoneNumber, String body) {
        Uri uri = Uri.parse("sms:" + phoneNumber);
        Intent intent = new Intent();

        intent.setData(uri);
        intent.putExtra("sms_body", body);
        intent.putExtra("address", phoneNumber);


        Activity activity = getActivity();
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent.setAction(Intent.ACTION_SENDTO);
                String defSmsPackageName = Telephony.Sms.getDefaultSmsPackage(activity);
                if (defSmsPackageName != null) {
                    intent.setPackage(defSmsPackageName);
                }
            } else {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setType("vnd.android-dir/mms-sms");
            }
            // Any failure to start the SMS app, such as no app handling the intent, is printed and
            // swallowed, so the user gets no message about it.
            try {
                startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same as sendSmsViaIntent(), but also puts the body into EXTRA_TEXT.
     *
     * @param phoneNumber:
     * @param body:
     */


    private void sendSmsWithBodyExtra(String phoneNumber, String body) {

        // Method S2 uses the same intent shape as S1 and adds Intent.EXTRA_TEXT. Here the version
        // branch runs without first checking for an attached activity.
        Uri uri = Uri.parse("sms:" + phoneNumber);
        Intent intent = new Intent();

        intent.setData(uri);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra("sms_body", body);
        intent.putExtra("address", phoneNumber);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Activity activity = getActivity();
            intent.setAction(Intent.ACTION_SENDTO);
            String defSmsPackageName = Telephony.Sms.getDefaultSmsPackage(activity);
            if (defSmsPackageName != null) {
                intent.setPackage(defSmsPackageName);
            }
        } else {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setType("vnd.android-dir/mms-sms");
        }

        try {
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the Android backup service to schedule a backup of this app's data after plate or
     * definition screens are opened.
     */
    private void notifyBackupChanged(Activity activity) {
        if (activity != null)
            new BackupManager(activity).dataChanged();
    }

    /**
     * Updates only the views: the places list or title, and the zone list. Storing "Grad" and
     * currentPlace is left to the callers.
     */
    private void applyPlaceChange(String targetPlace) {
        /*
         * In two-pane mode ParkingFragment is displaying both zone list fragment and
         * places list fragment, so the places list is updated here as well.
         *
         */
        if (twoPane)
            placesFragment.selectPlace(targetPlace);
        else
            // If this is a single pane layout, the title should change instead
            setActivityTitle(targetPlace);

        // Zones are reloaded with the current customZones flag so custom definitions are included
        // or left out as set.
        zoneFragment.loadZones(targetPlace, customZones);
    }

    /**
     * Assumes the host is a ParkingManijakActivity; any other host would make this cast fail.
     */
    private void setActivityTitle(String newPlace) {
        ParkingManijakActivity activity = (ParkingManijakActivity) getActivity();
        if (activity != null) // Just in case
            activity.setActionBarTitle(newPlace);
    }

    /**
     * Each handled item dispatches a named event before acting and returns true. Unknown ids fall
     * through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Activity activity = getActivity();

        // Find which menu item has been selected
        int itemId = item.getItemId();
        if (itemId == R.id.menu_add) {
            EventDispatcher.getInstance().dispatchEvent("menu_add_definition", null);
            openAddDefinition(activity);
            return true;
        } else if (itemId == R.id.menu_place) {
            // Open the place selection activity
            EventDispatcher.getInstance().dispatchEvent("menu_choose_place", null);
            openPlaceSelection(activity);
            return true;
        } else if (itemId == R.id.menu_select_lp) {
            EventDispatcher.getInstance().dispatchEvent("menu_select_license_plate", null);
            selectLicensePlate();
            return true;
        }

        // The id didn't match any previously handled menu items.
        return super.onOptionsItemSelected(item);
    }


    // Recycle
    @Override
    public void onPause() {
        // With automatic location on and tracking running, the helper is dropped and the active
        // zone marks are cleared. This way stale zones are not shown after resuming, and onResume
        // can start tracking anew.
        super.onPause();
        if (autoLocation) {
            if (gpsHelper != null)
                try {
                    gpsHelper = null;
                    zoneOne = zoneTwo = "";
                    zoneFragment.setActiveZones("", "");
                } catch (Exception ex) {
                }
        }
    }

    /**
     * Guards the location callbacks so that an exception inside processLocation is swallowed
     * instead of reaching the location provider.
     */
    public void onLocationReceived(Location location) {
        if (location == null)
            return;
        try {
            processLocation(location);
        } catch (Exception ex) {
        }
    }

    /**
     * Runs in two stages: first it may switch the place to the nearest one, then, when advanced
     * location is on, it marks which zones contain the fix.
     */
    public void processLocation(Location location) {
        if (location == null)
            return;
        String newPlace;
        Cursor cvDefinitions;

        // 3 * 60 * 1000 = 180000 ms. With a manual choice at time T, a fix at T+120000 is ignored
        // and one at T+200000 is processed.
        if (manualPlaceTime + 3 * 60 * 1000 > System.currentTimeMillis())
        // Skip for 3 minutes after manually chosen place is set
            return;

        DebugLog.info(logTag, "New location detected: " + location.toString());

        newPlace = gpsHelper.findNearestPlace(location);
        // A switch needs a nearest place that differs from the current one and has at least one
        // SMS definition in the database; otherwise the current place stays.
        if (newPlace != null && currentPlace.compareTo(newPlace) != 0) {
            // Check if there are any definitions available for the new city
            cvDefinitions = ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).getSmsDefinitionsByCity(newPlace);
            if (cvDefinitions.getCount() > 0) {
                Bundle b = new Bundle();
                b.putString("old_place", currentPlace);
                b.putString("new_place", newPlace);

                EventDispatcher.getInstance().dispatchEvent("changed_place_location_detected", b);
                // Change the city
                applyPlaceChange(newPlace);

                Activity activity = getActivity();
                if (activity != null)
                    Toast.makeText(activity, getString(R.string.automatic_place_location_status, newPlace), Toast.LENGTH_LONG).show();
                DebugLog.info(logTag, "Automatic location, current place set to: " + newPlace + ".");

                // Also consider it for the next update
                SharedPreferences.Editor editor = preferences.edit();
                // Saving "Grad" makes the next onResume start from the detected place, and
                // updating currentPlace keeps the same place from being detected as a change
                // again.
                editor.putString("Grad", newPlace);
                editor.apply();
                currentPlace = newPlace;
            }
            cvDefinitions.close();
        }

        // Enabling/disabling zones
        if (advancedLocation) {
            String[] result;

            // The polygon lookup uses the place as it stands after any switch above and returns a
            // pair of zone names, or null when the fix is outside every polygon.
            result = gpsHelper.findPolygonPlace(location, currentPlace);
            if (result != null) {
                // Activation

                Bundle b = new Bundle();
                b.putString("current_place", currentPlace);
                b.putString("new_zone_1", result[0]);
                b.putString("new_zone_2", result[1]);
                b.putString("old_zone_1", zoneOne);
                b.putString("old_zone_2", zoneTwo);
                EventDispatcher.getInstance().dispatchEvent("parking_zone_activation", b);

                zoneOne = result[0];
                zoneTwo = result[1];
            } else {
                // It's not inside any polygon
                if (!zoneOne.equalsIgnoreCase("") || !zoneTwo.equalsIgnoreCase("")) {
                    // A deactivation event is sent only when a zone was active before, so repeated
                    // fixes outside all polygons do not send it again.
                    Bundle b = new Bundle();
                    b.putString("current_place", currentPlace);
                    b.putString("old_zone_1", zoneOne);
                    b.putString("old_zone_2", zoneTwo);
                    EventDispatcher.getInstance().dispatchEvent("parking_zone_deactivation", b);
                }

                zoneOne = zoneTwo = "";
            }

            // Runs after both branches, so the zone list always reflects the latest pair,
            // including the empty pair.
            zoneFragment.setActiveZones(zoneOne, zoneTwo);
        }
    }

    /**
     * Only delegates to the superclass; all setup happens in onCreateView and onResume.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    /**
     * Only the place picker is handled. An OK result with extras stores the place, sends a
     * "changed_place_manual" event and applies the change. Any other result re-enables automatic
     * location and asks for it again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PLACE_PICKER_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // Save the newly entered place name
                        String placeName = extras.getString("placeName");
                        // The place is stored before applyPlaceChange so that the preference,
                        // currentPlace and the views agree.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("Grad", placeName);
                        editor.apply();

                        Bundle b = new Bundle();
                        b.putString("old_place", currentPlace);
                        b.putString("new_place", placeName);
                        EventDispatcher.getInstance().dispatchEvent("changed_place_manual", b);
                        // Update the current_place
                        currentPlace = placeName;

                        applyPlaceChange(placeName);

                        // Setting the timestamp starts the three-minute window in which
                        // processLocation ignores fixes, so GPS does not override the manual
                        // choice at once.
                        if (autoLocation) {
                            manualPlaceTime = System.currentTimeMillis(); // Current time in milliseconds
                            Activity activity = getActivity();
                            if (activity != null)
                                Toast.makeText(activity, getString(R.string.automatic_place_location_off),
                                        Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // The "active again" toast only appears when an earlier manual choice was in
                    // force; resetting to 0 ends the suppression window either way.
                    if (autoLocation) {
                        if (manualPlaceTime == 0) {
                            // Do nothing
                        } else {
                            // The user cancelled the selection after choosing a place earlier,
                            // automatic location is active again

                            Activity activity = getActivity();
                            if (activity != null)
                                Toast.makeText(activity,
                                        getString(R.string.automatic_place_location_active),
                                        Toast.LENGTH_LONG).show();
                        }
                        manualPlaceTime = 0;
                    }
                    // Called even when automatic location is off, in which case
                    // requestLocationIfAllowed returns without doing anything.
                    requestLocationIfAllowed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        // The superclass receives the context returned by LocaleHelper.applySavedLanguage rather
        // than the original one.
        super.onAttach(LocaleHelper.applySavedLanguage(context));
    }

    @Override
    public void onPlaceSelected(String newCity) {
        // Reached from the places list in two-pane mode. Like the picker, it stores "Grad" and
        // starts the suppression window, but it sends no event and shows no toast.
        zoneFragment.loadZones(newCity, customZones);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Grad", newCity);
        editor.apply();

        currentPlace = newCity;
        // Just consider it tagged
        if (autoLocation) {
            manualPlaceTime = System.currentTimeMillis(); // Current time in milliseconds
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this call the fragment would receive neither onCreateOptionsMenu nor
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu, menu);

        // The add-definition item stays hidden unless custom zone definitions are enabled,
        // matching the place where custom definitions apply.
        if (!customZones) {
            MenuItem item = menu.findItem(R.id.menu_add);
            if (item != null)
                item.setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment system attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_parking, null, false);

        this.licensePlateView = rootView.findViewById(R.id.licensePlate);
        this.versionView = rootView.findViewById(R.id.txtVersionName);

        // Two-pane mode is detected from the layout alone: only layouts that contain the places
        // list container enable it.
        twoPane = rootView.findViewById(R.id.placesListFragment) != null; // Two-pane mode?

        // The zone list is put into its container again on every view creation, reusing the same
        // instance when it already exists.
        if (zoneFragment == null)
            zoneFragment = new ZoneListFragment();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.zoneListFragment, zoneFragment);
        transaction.commit();

        if (twoPane) {
            if (placesFragment == null)
                placesFragment = new PlacesListFragment();

            // The places list is already visible beside the zones, so the zone list hides its own
            // place-choice entry.
            zoneFragment.setHidePlaceChoice(true);

            transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.placesListFragment, placesFragment);
            transaction.commit();
        }

        // In two-pane mode the title shows the app name with two leading spaces; in single-pane
        // mode it stays empty until onResume sets the place.
        String title = twoPane ? "  " + getString(R.string.app_name) : "";
        setActivityTitle(title);

        // A short click opens the plate chooser through selectLicensePlate.
        licensePlateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventDispatcher.getInstance().dispatchEvent("plate_click", null);
                selectLicensePlate();
            }
        });

        /* To edit currently selected registration plate */
        licensePlateView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                EventDispatcher.getInstance().dispatchEvent("plate_long_click", null);
                int slotNo;

                slotNo = preferences.getInt("IzabranaRegistracija", -1);
                if (slotNo == -1)
                    slotNo = 1;

                Activity activity = getActivity();
                if (activity != null) {
                    Intent i = new Intent(activity, LicensePlateEdit.class);
                    i.putExtra("SlotNo", slotNo);
                    startActivity(i);
                    notifyBackupChanged(activity);
                }
                // Returns false, so the long click is reported as not consumed.
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the shared database instance when the fragment is destroyed.
        ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).close();
    }

    @Override
    public void onResume() {
        super.onResume();
        final Activity activity = getActivity();
        if (activity == null)
            return;

        DebugLog.info(logTag, "Started.");

        // The preferences field is first assigned here; most other methods read it and so depend
        // on this step.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        if (versionView != null)
            versionView.setText("Ver. 5.2.6");

        // "Beograd" is the fallback place when "Grad" was never stored; trimming removes
        // surrounding spaces before the place is compared or looked up.
        currentPlace = preferences.getString("Grad", "Beograd");
        if (currentPlace != null) {
            currentPlace = currentPlace.trim();
        }

        // customZones must be read before loadZones so the zone list uses the current setting.
        customZones = preferences.getBoolean("KorisnickeDefinicijeZona", false);

        // Called before the zone list and plate view are refreshed; its return value is not used
        // here.
        showInitTipIfNeeded();

        // The places list gets this fragment as its listener and highlights the current place, so
        // taps come back through onPlaceSelected.
        if (twoPane) {
            placesFragment.setListener(this);
            placesFragment.selectPlace(currentPlace);
        }

        // The zone list calls back here for sending, editing, adding definitions and choosing a
        // place; the listener holds the activity captured at this resume.
        zoneFragment.loadZones(currentPlace, customZones);
        zoneFragment.setSelectionListener(this);
        zoneFragment.setMenuListener(new ZoneListFragment.ZoneMenuListener() {
            @Override
            public void onEditDefinition(long itemId) {
                openEditDefinition(activity, itemId);
            }

            @Override
            public void onSendSms(int position, String city) {
                sendSmsByPosition(position, city);
            }

            @Override
            public void onChoosePlace() {
                openPlaceSelection(activity);
            }

            @Override
            public void onAddDefinition() {
                openAddDefinition(activity);
            }
        });

        // The plate view is refreshed on every resume so edits made on the plate screens appear on
        // return.
        updateLicensePlateView();

        if (!twoPane) {
            setActivityTitle(currentPlace);
        }

        // autoLocation and advancedLocation are read after the zone setup and before the location
        // request below, which checks autoLocation.
        customZones = preferences.getBoolean("KorisnickeDefinicijeZona", false);
        autoLocation = preferences.getBoolean("AutoLokacija", true);
        advancedLocation = preferences.getBoolean("NaprednaLokacija", true);

        // Skipped once a permission request has been made, so a denial or a pending request does
        // not lead to a new prompt on every resume.
        if (!locationAsked) {
            requestLocationIfAllowed();
        }
    }

}
