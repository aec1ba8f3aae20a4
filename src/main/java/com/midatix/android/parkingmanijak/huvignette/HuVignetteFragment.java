/*
 * Drives a screen for buying a vignette: the user picks a plate, a plate country code, a vehicle
 * category, a period and a start date, sees a price from cached price data, and requests a token
 * that leads to a confirmation dialog and then the personal-data screen. onCreateView binds the
 * views, attaches the spinner listeners and starts a price fetch whose result is saved through
 * VignettePriceStore and then triggers updatePrice. onResume loads saved spinner positions from
 * default SharedPreferences and then setupViews fills the adapters with them; onStop writes those
 * positions back. The category spinner drives refreshPeriodOptions, and updatePrice and
 * requestVignette map spinner positions into parallel resource arrays. Network callbacks hop back
 * to the UI thread before touching views.
 */
package com.midatix.android.parkingmanijak.huvignette;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.midatix.android.parkingmanijak.LicensePlateEdit;
import com.midatix.android.parkingmanijak.LicensePlateFrame;
import com.midatix.android.parkingmanijak.ParkingManijakActivity;
import com.midatix.android.parkingmanijak.R;
import com.midatix.android.parkingmanijak.logging.DeviceUtils;
import com.midatix.android.parkingmanijak.logging.PlateSelector;
import com.midatix.android.parkingmanijak.model.ZoneCount;
import com.midatix.android.parkingmanijak.network.EventDispatcher;
import com.midatix.android.parkingmanijak.payment2.PaymentManager;
import com.midatix.android.parkingmanijak.payment2.VignettePriceStore;
import com.midatix.android.parkingmanijak.payment.api.Country;
import com.midatix.android.parkingmanijak.payment.api.VignetteApiClient;
import com.midatix.android.parkingmanijak.payment.PaymentPoller;
import com.midatix.android.parkingmanijak.ui.payments.PersonalDataActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class HuVignetteFragment extends Fragment {
    /**
     * Created on the first getInstance call and returned on every later call, so the position
     * fields below stay on the same object between displays.
     */
    private static HuVignetteFragment instance = null;
    private Spinner plateCodeSpinner;
    private Spinner periodSpinner;
    /**
     * Index into both the category spinner and R.array.hungary_autovehicle_category. It is loaded
     * from preferences, read back from the spinner in updatePrice and requestVignette, and saved
     * in onStop.
     */
    private int categoryPosition = 0;
    private Spinner vehicleTypeSpinner;

    private EditText dateField;
    private TextView pricePrimaryText;
    private TextView priceSecondaryText;
    private Button nextButton;
    private ProgressBar progressBar;
    private Spinner countrySpinner;
    private ArrayAdapter periodAdapter;
    /**
     * Backing list of periodAdapter. It stays null until setupViews creates it, so
     * refreshPeriodOptions does nothing if a category event arrives before the adapter exists.
     */
    private List<String> mTipizate = null;
    private LicensePlateFrame plateFrame;
    private PlateSelector plateStore;
    private VignetteApiClient vignetteApi;
    /**
     * Position in plateCodeSpinner. It is restored in loadSavedSelections, applied in setupViews,
     * and read back from the spinner in requestVignette and onStop.
     */
    private int countryPosition;
    private CheckBox expirationCheckBox;
    private SharedPreferences prefs;
    /**
     * Index into the period spinner and R.array.tip_vigneta_ungaria. It is applied to the spinner
     * only once after setupViews, through restorePeriodSelection.
     */
    private int periodPosition = 0;
    /**
     * Set by setupViews so that the next refreshPeriodOptions restores periodPosition once. It is
     * cleared after use, so later category changes keep the user's current period choice.
     */
    private boolean restorePeriodSelection = false;

    /**
     * Creates the fragment on the first call and returns that same object afterwards.
     */
    public static HuVignetteFragment getInstance() {
        if (instance == null) {
            instance = new HuVignetteFragment();
        }
        return instance;
    }

    /**
     * Fills prefs, which updatePrice reads cached prices from, and then asks for prices in EUR.
     * The cast requires the Hungary client from PaymentManager to be a VignetteApiClient.
     */
    private void initApi(Activity activity) {
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        PaymentManager.getInstance().init(activity);
        vignetteApi = (VignetteApiClient) PaymentManager.getInstance().getVignetteClient(Country.HUNGARY);

        vignetteApi.fetchVignettePrices("EUR", new VignetteApiClient.VignettePricesCallback() {
            @Override
            public void onPricesLoaded(JSONObject prices) {
                // Prices are stored before the refresh, so updatePrice reads the new values from
                // prefs. The UI update is skipped if the fragment has no activity or its activity
                // is finishing.
                VignettePriceStore.getInstance().saveVignettePrices(prefs, prices);
                Activity current = getActivity();
                if (current != null && !current.isFinishing()) {
                    current.runOnUiThread(() -> updatePrice());
                }
            }

            @Override
            public void onPricesError(int errCode, String errMsg) {
                // A failure is only reported as an event; the shown price stays whatever was
                // cached before.
                EventDispatcher.getInstance().dispatchEvent("vignette_price_error", new Bundle());
            }
        });
    }

    /**
     * Runs on every onResume, so adapters and the button and date listeners are rebuilt each time.
     * Spinner selections come from the fields that loadSavedSelections filled just before.
     */
    private void setupViews() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        setPlateListeners();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVignette();
            }
        });

        //populeaza lista cu coduri nr de inmatriculare
        String[] iteme = activity.getResources().getStringArray(R.array.list_platenumber_codes);
        ArrayAdapter<String> adaptCoduri = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, iteme);
        plateCodeSpinner.setAdapter(adaptCoduri);
        // On first run countryPosition is the first code containing "- SRB", or 0 if no code
        // contains it.
        plateCodeSpinner.setSelection(countryPosition);

        List<ZoneCount> items = new ArrayList<>();
        // The country spinner has one fixed entry. requestVignette does not read its selection and
        // takes the country from plateCodeSpinner instead.
        items.add(new ZoneCount("Hungary", R.drawable.ic_hu_flag));

        LocationAdapter countryAdapter = new LocationAdapter(getActivity(), R.layout.list_item_location, items);
        countrySpinner.setAdapter(countryAdapter);

        //populeaza lista cu categorii de vehicul
        ArrayAdapter<CharSequence> categoryAdapter = ArrayAdapter.createFromResource(
                activity, R.array.category_autovehicle_spinner, R.layout.dropdown_item_spinner_checked);
        vehicleTypeSpinner.setAdapter(categoryAdapter);
        vehicleTypeSpinner.setSelection(categoryPosition);

        // A new list replaces the old one on every setupViews. refreshPeriodOptions fills it from
        // the resource array and may drop the last entry.
        mTipizate = new ArrayList<>();
        periodAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, mTipizate);
        periodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        periodSpinner.setAdapter(periodAdapter);
        // Makes the refresh below apply the saved periodPosition, unless the category rule resets
        // the period to 0.
        restorePeriodSelection = true;
        refreshPeriodOptions();

        // Get Current Date
        final Calendar c = Calendar.getInstance();
        // These values are captured by the date picker listener. They set the dialog's initial
        // date and the fallback text used when a past date is picked.
        final int mYear = c.get(Calendar.YEAR);
        final int mMonth = c.get(Calendar.MONTH);
        final int mDay = c.get(Calendar.DAY_OF_MONTH);

        // Shows day/month/year, two digits each; month is 0-based, so +1. Day 5 with Calendar
        // month index 2 gives "05/03/" followed by the year. A date already chosen is kept.
        if (dateField.getText().length() == 0) {
            dateField.setText(String.format("%02d", mDay) + "/" + String.format("%02d", (mMonth + 1)) + "/" + mYear);
        }
        dateField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                Calendar mydate = Calendar.getInstance();
                                // A date before c, the moment setupViews ran, is rejected: a toast
                                // is shown and the field is reset to that day.
                                mydate.set(year, monthOfYear, dayOfMonth);

                                if (mydate.before(c)) {
                                    Toast.makeText(getActivity(), R.string.data_trecut, Toast.LENGTH_LONG).show();
                                    dateField.setText(String.format("%02d", mDay) + "/" + String.format("%02d", (mMonth + 1)) + "/" + String.format("%02d", mYear));
                                } else {
                                    // Uses the same day/month/year layout as the initial text.
                                    // %02d leaves a four-digit year unchanged.
                                    dateField.setText(String.format("%02d", dayOfMonth) + "/" + String.format("%02d", (monthOfYear + 1)) + "/" + String.format("%02d", year));
                                }
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.setTitle(R.string.dataincepere_vigneta_hu);
                datePickerDialog.show();
            }
        });
    }

    /**
     * Reads the selected plate and its type from PlateSelector. The plate is uppercased with
     * Locale.US, so the result does not depend on the device locale. It is called from onResume
     * and after a plate is picked from the list.
     */
    private void refreshPlate() {
        String plateNumber = plateStore.getSelectedPlate().toUpperCase(Locale.US);
        int plateType = plateStore.getSelectedPlateType();
        plateFrame.setText(plateNumber);
        plateFrame.inflateLayout(plateType, true);
    }

    private void setPlateListeners() {

        // A tap opens the plate list; a long press opens LicensePlateEdit for slot 1.
        plateFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventDispatcher.getInstance().dispatchEvent("plate_click", null);
                pickLicensePlate();
            }
        });

        plateFrame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Activity activity = getActivity();
                if (activity == null) {
                    return false;
                }

                EventDispatcher.getInstance().dispatchEvent("plate_long_click", null);
                Intent intent = new Intent(activity, LicensePlateEdit.class);
                intent.putExtra("SlotNo", 1);
                startActivity(intent);
                // startActivity only queues the launch, so this notification runs before the edit
                // screen has done anything.
                PlateSelector.notifyBackupChanged(activity);
                return false;
            }
        });
    }

    /*
     * Request pentru vigneta
     * */
    private void requestVignette() {
        // Checks run in this order: text fields, plate code, category, network. Each failure shows
        // a toast and stops. Position 0 in the plate code and category spinners counts as no
        // selection.
        Activity activity = getActivity();
        if (validateInput() && activity != null) {

            if (plateCodeSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(activity, R.string.select_country_code, Toast.LENGTH_LONG).show();
                return;
            }
            if (vehicleTypeSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(activity, R.string.select_categ_vigneta2, Toast.LENGTH_LONG).show();
                return;
            }

            if (!DeviceUtils.isNetworkAvailable(activity)) {
                Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                return;
            }

            final String category, vignetteType, country, licensePlate, startDate;
            //splituim numele tarii de codul ei
            countryPosition = plateCodeSpinner.getSelectedItemPosition();
            String plateCountry = plateCodeSpinner.getSelectedItem().toString();
            // The country code is the text after the last space, so an item ending in " - SRB"
            // gives "SRB". An item with no space is used whole, because lastIndexOf returns -1 and
            // the substring starts at 0.
            country = plateCountry.substring(plateCountry.lastIndexOf(" ") + 1);
            categoryPosition = vehicleTypeSpinner.getSelectedItemPosition();
            // The spinner position indexes the parallel array hungary_autovehicle_category, so
            // that array must keep the same order as category_autovehicle_spinner.
            category = getResources().getStringArray(R.array.hungary_autovehicle_category)[categoryPosition];
            periodPosition = periodSpinner.getSelectedItemPosition();
            // The period position indexes tip_vigneta_ungaria. When refreshPeriodOptions drops the
            // last option, the remaining positions still line up from the start.
            vignetteType = getResources().getStringArray(R.array.tip_vigneta_ungaria)[periodPosition];
            // A year vignette is refused for the MOTOR category before any network call.
            if (vignetteType.equals("YEAR") && category.equals("MOTOR")) {
                Toast.makeText(activity, R.string.d1m_year_info, Toast.LENGTH_LONG).show();
                return;
            }

            licensePlate = plateFrame.getText().trim();
            startDate = dateField.getText().toString();
            // The button stays disabled and the progress bar visible until onPriceResult or
            // showError resets them on the UI thread.
            nextButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            Log.d("HuVignette", "Start api call: ");
            // The final locals are captured, so the callback passes on the values that were sent,
            // not whatever the spinners show when the answer arrives.
            vignetteApi.requestToken(licensePlate, country, category, vignetteType, startDate, new VignetteApiClient.TokenCallback() {
                @Override
                public void onTokenResult(final boolean success, final VignetteApiClient.TokenResult result) {
                    Log.d("HuVignette", "Response success: " + success);
                    Activity activity = getActivity();
                    // If the fragment no longer has an activity, the result is dropped.
                    if (activity == null) {
                        return;
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onPriceResult(success, country, category, vignetteType, result);
                        }
                    });
                }

                @Override
                public void onTokenError(final int errCode, final String errMsg) {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError(errCode, errMsg);
                        }
                    });
                }
            });
        }
    }

    /**
     * Codes -11 and -10 map to fixed string resources, and a null or empty message falls back to
     * the general error. Any other code with a message shows that message as it came. For example,
     * code -10 with the message "x" shows unknown_host_error, not "x".
     */
    private void showError(int errCode, String errMsg) {
        nextButton.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
        Log.d("HuVignette", "Error: [" + errCode + "], msg: " + errMsg);

        // 0 means no resource was chosen. The default branch has already shown its own dialog, so
        // the block at the end is skipped for it.
        int msgResId = 0;
        if (errMsg != null && !errMsg.isEmpty()) {
            switch (errCode) {
                case -11: {
                    msgResId = R.string.tpark_service_down;
                    break;
                }

                case -10: {
                    msgResId = R.string.unknown_host_error;
                    break;
                }

                default: {
                    showMessageDialog(null, errMsg);
                    break;
                }
            }
        } else {
            msgResId = R.string.general_error_msg;
        }

        if (msgResId != 0) {
            String errStr = getString(msgResId);
            showMessageDialog(null, errStr);
        }
    }

    private void onPriceResult(boolean isSuccess, String plateCountry, String category, String vignetteType, VignetteApiClient.TokenResult result) {
        // Guards against the fragment being detached between the network reply and this run on the
        // UI thread. On failure no dialog appears; only the button and progress bar are reset.
        if (!isAdded()) {
            return;
        }

        if (isSuccess) {
            Log.d("HuVignette", result.toString());

            Activity activity = getActivity();
            // The dialog text takes the plate and category label from the current views. The
            // category and vignetteType passed on are the values that were sent in the request.
            showConfirmDialog(activity, plateCountry, category, vignetteType, result.startDate, result.endDate, (String) periodSpinner.getSelectedItem(), result.total, result.currency, result.toString());
        }
        nextButton.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
    }


    /*
     * Mesaj cu confirmarea pret vigneta*/
    private void showConfirmDialog(Activity activity, final String plateCountry, final String category, final String vignetteType, String startDate, final String endDate, String period, double amount, String currency, String pricesInfo) {
        // The message is confirm_hu_vignette filled with plate, category label, start date, end
        // date with time, amount and currency, in that order, and then parsed as HTML. The
        // resource must therefore accept those six arguments in that order.
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.hu_vignette_payment_confirmation);
        builder.setMessage(Html.fromHtml(String.format(getString(R.string.confirm_hu_vignette), plateFrame.getText(), vehicleTypeSpinner.getSelectedItem(),
                formatDate(startDate, true), formatDate(endDate, false), amount, currency)));
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openPersonalData(plateCountry, category, vignetteType, dialog, which);
            }
        });

        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // The dialog is not shown when the activity is finishing.
        if (!activity.isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * Creates the payment request for HU_VIGNETTE before launching PersonalDataActivity. That
     * screen receives the plate, country code, category, vignette type and the checkbox state
     * under the extra keys below.
     */
    private void openPersonalData(String plateCountry, String category, String vignetteType, DialogInterface dialog, int which) {
        PaymentManager.getInstance().createPaymentRequest(PaymentPoller.ProductType.HU_VIGNETTE);
        Intent intent = new Intent(getActivity(), PersonalDataActivity.class);
        intent.putExtra("plate_number", plateFrame.getText());
        intent.putExtra("country_code", plateCountry);
        intent.putExtra("category", category);
        intent.putExtra("vignette_type", vignetteType);
        intent.putExtra("confirmation_email", expirationCheckBox.isChecked());
        startActivity(intent);
    }

    private void showPrices(String forVat, String forNoVat) {
        pricePrimaryText.setText(forVat);
        priceSecondaryText.setText(forNoVat);
    }

    /**
     * Saved positions win. Without a saved key, the category defaults to the first entry equal to
     * "CAR" ignoring case, and the plate code to the first entry containing "- SRB". Each default
     * is applied only while its field is still 0, and a field stays 0 when nothing matches.
     */
    private void loadSavedSelections() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        if (sharedPref.contains("selectedCategPoz")) { //a avut valori salvate
            categoryPosition = sharedPref.getInt("selectedCategPoz", 0);
        } else {   //e prima instalare, pune valorile default, notNull

            String[] categories = getResources().getStringArray(R.array.hungary_autovehicle_category);
            if (categoryPosition == 0) { // daca n-are categ default select CAR
                for (int i = 0; i < categories.length; i++) {
                    if (categories[i].equalsIgnoreCase("CAR")) {
                        categoryPosition = i;
                        break;
                    }
                }
            }
        }
        if (sharedPref.contains("selectedCountryPoz")) {
            countryPosition = sharedPref.getInt("selectedCountryPoz", 0);
        } else {    //e prima instalare, pune valorile default, notNull
            //pozitioneaza default selectie pe SRB
            String[] codes = getResources().getStringArray(R.array.list_platenumber_codes);
            if (countryPosition == 0) {
                for (int i = 0; i < codes.length; i++) {
                    if (codes[i].contains("- SRB")) {
                        countryPosition = i;
                        break;
                    }
                }
            }
        }
        // The period defaults to 0. This position is applied only once, through
        // restorePeriodSelection in refreshPeriodOptions.
        periodPosition = sharedPref.getInt("selectedPerioadPoz", 0);
    }


    /**
     * Reads both spinner positions, maps them through the parallel resource arrays to a category
     * and a vignette type, and looks up the cached prices in prefs. The amounts are always
     * labelled EUR, matching the currency requested in initApi.
     */
    private void updatePrice() {
        categoryPosition = vehicleTypeSpinner.getSelectedItemPosition();
        // A negative position means the spinner has no selection, so no price lookup is made.
        if (categoryPosition < 0) {
            return;
        }
        String category = getResources().getStringArray(R.array.hungary_autovehicle_category)[categoryPosition];
        periodPosition = periodSpinner.getSelectedItemPosition();
        String vignetteType = getResources().getStringArray(R.array.tip_vigneta_ungaria)[periodPosition];
        VignettePriceStore store = VignettePriceStore.getInstance();
        VignettePriceStore.VignettePrices prices = store.getVignettePrices(prefs, category, vignetteType);
        final String forVat = String.format(getString(R.string.hu_price), prices.price, "EUR");
        final String forNoVat = String.format(getString(R.string.hu_price_no_vat), prices.priceNoVat, "EUR");
        Activity activity = getActivity();
        if (activity != null) {
            // Lets this method be called from the price callback as well as from spinner events.
            // On the UI thread, runOnUiThread runs the action at once.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPrices(forVat, forNoVat);
                }
            });
        }
    }

    /**
     * A null title leaves the dialog untitled, and the OK button only closes it.
     */
    private void showMessageDialog(String title, String msg) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(title);
        }

        builder.setMessage(msg);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        if (!activity.isFinishing()) {
            builder.create().show();
        }
    }

    /*
     * Dialog pentru selectare nr. de inmatriculare din lista
     * */
    private void pickLicensePlate() {
        // PlateSelector loads the plates and calls back with two parallel arrays. The dialog lists
        // the plate texts, and a choice stores the id at the same index.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        plateStore.pickOtherPlate(activity, new PlateSelector.PlateListCallback() {
            @Override
            public void onPlatesLoaded(CharSequence[] availablePlates, Integer[] availablePlateIds) {
                Activity current = getActivity();
                if (current == null || current.isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(current);

                builder.setTitle(getString(R.string.dialog_choose_license_plate_title));

                builder.setItems(availablePlates, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(current, getString(R.string.license_plate_set_tip, availablePlates[which]),
                                Toast.LENGTH_LONG).show();

                        // salvare registrare curent
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = sharedPref.edit();

                        // The id is stored under "IzabranaRegistracija". apply writes to disk in
                        // the background but updates the in-memory preferences at once, and
                        // plateStore was built on these same default preferences, so refreshPlate
                        // right after can read the new choice.
                        editor.putInt("IzabranaRegistracija", availablePlateIds[which]);
                        editor.apply();
                        refreshPlate();
                    }
                });

                builder.create().show();
            }
        });
    }

    /*
     * Formateaza data pentru mesajul de confirmare
     * */
    private String formatDate(String rawDate, boolean isWithoutTime) {
        // Parses text in yyyy-MM-dd'T'HH:mm:ss form, and text that does not parse is returned
        // unchanged. With isWithoutTime set only yyyy-MM-dd is kept; otherwise HH:mm:ss is
        // appended after a space. Both formats use the default time zone, so a time of T13:05:09
        // stays 13:05:09.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date = null;
        try {
            date = df.parse(rawDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
            return rawDate;
        }
        String newFormat = "yyyy-MM-dd";
        if (!isWithoutTime) {
            newFormat += " HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(newFormat, Locale.getDefault());
        return sdf.format(date);
    }

    private void setActivityTitle(String title) {
        // The cast requires the host activity to be a ParkingManijakActivity; any other host
        // throws ClassCastException here.
        ParkingManijakActivity activity = (ParkingManijakActivity) getActivity();
        if (activity != null) {
            activity.setActionBarTitle(title);
        }
    }

    /*
     * Reface lista de perioade; pentru categoria de pe pozitia 1 ultima perioada nu e disponibila
     * */
    private void refreshPeriodOptions() {
        // Rebuilds the period list from type_vignette_hungary_spinner. When category position 1 is
        // selected, the last option is removed. If period position 3 was selected at that moment,
        // the selection is reset to 0; otherwise the saved periodPosition is applied once after
        // setupViews.
        if (mTipizate == null) {
            return;
        }
        mTipizate.clear();
        mTipizate.addAll(Arrays.asList(getResources().getStringArray(R.array.type_vignette_hungary_spinner)));
        boolean removed = false;
        if (vehicleTypeSpinner.getSelectedItemPosition() == 1) {
            if (periodSpinner.getSelectedItemPosition() == 3) {
                removed = true;
            }
            mTipizate.remove(mTipizate.size() - 1);    //sterge ultimul element
        }
        // The spinner is told about the list edits only here, after both the clear and the
        // possible removal are done.
        periodAdapter.notifyDataSetChanged();
        if (removed) {
            periodSpinner.setSelection(0);
        } else if (restorePeriodSelection) {
            restorePeriodSelection = false;
            periodSpinner.setSelection(periodPosition);
        }
    }

    /**
     * Counts failing checks and only tests whether the count is above zero. A trimmed plate
     * shorter than three characters or an empty date fails. The toast is skipped when the activity
     * is missing or finishing, but false is still returned.
     */
    private boolean validateInput() {
        int invalidCount = 0;

        if (plateFrame.getText().trim().length() < 3)
            invalidCount++;
        if (plateFrame.getText().trim().isEmpty())
            invalidCount++;
        if (dateField.getText().toString().trim().isEmpty())
            invalidCount++;

        if (invalidCount > 0) {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return false;
            }

            Toast.makeText(getActivity(), R.string.completati_campuri, Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the plate selection item is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            // pick an other license plate
            case R.id.menu_select_lp: {
                EventDispatcher.getInstance().dispatchEvent("menu_select_license_plate", null);
                pickLicensePlate();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // The order matters: loadSavedSelections fills the position fields that setupViews applies
        // to the spinners, and refreshPlate needs plateStore from onCreateView.
        super.onResume();
        loadSavedSelections();
        setupViews();
        refreshPlate();

        String title = getString(R.string.hu_vignette_title);
        setActivityTitle(title);

    }

    @Override
    public void onStop() {
        super.onStop();
        //salveaza last selected values

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

        // Saves the fields, not live spinner values; the plate code is taken from its spinner first.
        // commit writes synchronously.
        countryPosition = plateCodeSpinner.getSelectedItemPosition();
        // categoryPosition and periodPosition hold the last values read by updatePrice,
        // requestVignette or loadSavedSelections.
        editor.putInt("selectedCategPoz", categoryPosition);
        editor.putInt("selectedCountryPoz", countryPosition);
        editor.putInt("selectedPerioadPoz", periodPosition);
        editor.commit();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


        inflater.inflate(R.menu.main_menu, menu);
        MenuItem menuItem;

        // hide items not used on this screen
        menuItem = menu.findItem(R.id.menu_add);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }

        menuItem = menu.findItem(R.id.menu_place);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters from the XML are not
        // resolved against container.
        View view = inflater.inflate(R.layout.fragment_hu_vignette, null, false);

        plateFrame = view.findViewById(R.id.plate_number);
        dateField = view.findViewById(R.id.dataet);

        pricePrimaryText = view.findViewById(R.id.price_primary_text_view);
        priceSecondaryText = view.findViewById(R.id.price_secondary_text_view);
        expirationCheckBox = view.findViewById(R.id.checkbox_expiration);
        countrySpinner = view.findViewById(R.id.country_code); //combox tara
        plateCodeSpinner = view.findViewById(R.id.codInmatSpinner);  //combox lista coduri inmatric
        periodSpinner = view.findViewById(R.id.perioadaSpinner); //combox perioada vigneta

        // Each period change reprices from the cache.
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updatePrice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        vehicleTypeSpinner = view.findViewById(R.id.vehicle_type_spinner); //spinner autovehicul
        // A category change first rebuilds the period list, so updatePrice reads a period position
        // that is valid for the new list.
        vehicleTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("HuVignette", "Category selected");
                refreshPeriodOptions();
                updatePrice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        nextButton = view.findViewById(R.id.next_button);
        progressBar = view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.INVISIBLE);

        // plateStore must exist before onResume calls refreshPlate.
        plateStore = new PlateSelector(PreferenceManager.getDefaultSharedPreferences(getActivity()));

        Activity activity = getActivity();
        if (activity != null) {
            // initApi must run here as well, because it sets prefs, which updatePrice reads once
            // the spinners fire.
            initApi(activity);
        }

        return view;
    }
}
