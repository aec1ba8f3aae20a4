/*
 * Holds an individual customer's form in eight text fields and moves their values between the
 * fields, the default shared preferences and an InputForm. A static instance is created lazily and
 * is cleared only by the instance it holds. onCreateView binds the fields and refills them,
 * buildIndividualData and showErrors read them, and saveDefaults writes them back. The static
 * helpers pair fields with preference keys by array index, so the order of PREF_KEYS must match
 * getFields.
 */
package com.midatix.android.parkingmanijak.ui.payments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.midatix.android.parkingmanijak.R;
import com.midatix.android.parkingmanijak.validation.InputForm;

/**
 * Personal data of an individual customer. The values of the last complete form are kept in the
 * default shared preferences and filled in again the next time. The static field helpers serve
 * LegalPaymentFragment too.
 */
public class IndividualPaymentFragment extends Fragment {
    /**
     * Process-wide cache of the fragment, shared by getInstance, peekInstance and clearInstance.
     */
    private static IndividualPaymentFragment instance = null;

    /**
     * Index i stores the value of field i returned by getFields; changing either order swaps the
     * stored values.
     */
    private static final String[] PREF_KEYS = {
            "individual_first_name", "individual_last_name", "individual_address", "individual_city",
            "individual_region", "individual_country", "individual_email", "individual_phone"};

    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText addressInput;
    private EditText cityInput;
    private EditText regionInput;
    private EditText countryInput;
    private EditText emailInput;
    private EditText phoneInput;

    public static IndividualPaymentFragment getInstance() {
        if (instance == null) {
            instance = new IndividualPaymentFragment();
        }
        return instance;
    }

    /**
     * Returns the current instance without creating one.
     */
    public static IndividualPaymentFragment peekInstance() {
        return instance;
    }

    public void clearInstance() {
        // Only the cached instance can clear the cache, so an older fragment being torn down can't
        // drop a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_individual_payment, container, false);
        firstNameInput = view.findViewById(R.id.first_name_input);
        lastNameInput = view.findViewById(R.id.last_name_input);
        addressInput = view.findViewById(R.id.address_input);
        cityInput = view.findViewById(R.id.city_input);
        regionInput = view.findViewById(R.id.region_input);
        countryInput = view.findViewById(R.id.country_input);
        emailInput = view.findViewById(R.id.email_input);
        phoneInput = view.findViewById(R.id.phone_input);

        // Runs after every field is bound; calling it earlier would hit null views.
        fillFields(inflater.getContext(), getFields(), PREF_KEYS);
        return view;
    }

    private EditText[] getFields() {
        return new EditText[]{firstNameInput, lastNameInput, addressInput, cityInput,
                regionInput, countryInput, emailInput, phoneInput};
    }

    static String textOf(EditText field) {
        // Returns trimmed text, so a field holding only spaces counts as empty.
        return field.getText().toString().trim();
    }

    /**
     * Fills each field from the default shared preferences under the key at the same index.
     */
    static void fillFields(Context context, EditText[] fields, String[] keys) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The loop runs over the fields, so keys must be at least as long as fields. A missing key
        // gives an empty field.
        for (int i = 0; i < fields.length; i++) {
            fields[i].setText(prefs.getString(keys[i], ""));
        }
    }

    static void storeFields(Context context, EditText[] fields, String[] keys) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (int i = 0; i < fields.length; i++) {
            editor.putString(keys[i], textOf(fields[i]));
        }
        // apply writes to disk in the background while the in-memory preferences change at once.
        editor.apply();
    }

    /**
     * Marks each empty required field, and the e-mail field when emailError is set.
     */
    static void markErrors(EditText[] required, EditText emailInput, boolean emailError) {
        Context context = emailInput.getContext();
        for (EditText field : required) {
            // A filled field gets null, which clears a mark left by an earlier check.
            field.setError(textOf(field).isEmpty() ? context.getString(R.string.payment_error_required) : null);
        }
        // Set after the loop, so a format error on a filled e-mail overrides the required mark
        // that the loop just cleared.
        if (emailError) {
            emailInput.setError(context.getString(R.string.payment_error_email));
        }
    }

    public InputForm buildIndividualData() {
        InputForm form = new InputForm();
        form.firstName = textOf(firstNameInput);
        form.lastName = textOf(lastNameInput);
        form.address = textOf(addressInput);
        form.city = textOf(cityInput);
        form.region = textOf(regionInput);
        form.country = textOf(countryInput);
        form.email = textOf(emailInput);
        form.phone = textOf(phoneInput);
        return form;
    }

    public void showErrors() {
        // Region is left out, so it may stay empty; a first name of only spaces is marked as
        // required.
        EditText[] required = {firstNameInput, lastNameInput, addressInput, cityInput,
                countryInput, emailInput, phoneInput};
        markErrors(required, emailInput, buildIndividualData().hasErrors());
    }

    public void saveDefaults() {
        // requireContext throws when the fragment is not attached, so this must be called while
        // the fragment is shown.
        storeFields(requireContext(), getFields(), PREF_KEYS);
    }
}
