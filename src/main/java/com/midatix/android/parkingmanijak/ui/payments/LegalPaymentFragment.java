/*
 * Mirrors IndividualPaymentFragment for a company. Eleven text fields are bound in onCreateView,
 * refilled from and saved to the default shared preferences through that class's static helpers,
 * and read into a CompanyCustomer. Its static instance follows the same lazy create, peek and
 * self-clear pattern, separate from the individual one.
 */
package com.midatix.android.parkingmanijak.ui.payments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.midatix.android.parkingmanijak.R;
import com.midatix.android.parkingmanijak.validation.CompanyCustomer;

import static com.midatix.android.parkingmanijak.ui.payments.IndividualPaymentFragment.textOf;

/**
 * Invoice data of a company customer. The values of the last complete form are kept in the
 * default shared preferences and filled in again the next time.
 */
public class LegalPaymentFragment extends Fragment {
    private static LegalPaymentFragment instance = null;

    /**
     * Paired by index with getFields. The keys use their own prefix, so saving this form does not
     * overwrite the individual form's stored address or contact values.
     */
    private static final String[] PREF_KEYS = {
            "legal_company_name", "legal_cui", "legal_reg_com", "legal_bank_name", "legal_iban",
            "legal_address", "legal_city", "legal_region", "legal_country", "legal_email", "legal_phone"};

    private EditText companyNameInput;
    private EditText cuiInput;
    private EditText regComInput;
    private EditText bankNameInput;
    private EditText ibanInput;
    private EditText addressInput;
    private EditText cityInput;
    private EditText regionInput;
    private EditText countryInput;
    private EditText emailInput;
    private EditText phoneInput;

    public static LegalPaymentFragment getInstance() {
        if (instance == null) {
            instance = new LegalPaymentFragment();
        }
        return instance;
    }

    /**
     * Returns the current instance without creating one.
     */
    public static LegalPaymentFragment peekInstance() {
        return instance;
    }

    public void clearInstance() {
        // Guarded like the individual form, so tearing down an older fragment leaves a newer
        // cached one in place.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_legal_payment, container, false);
        companyNameInput = view.findViewById(R.id.company_name_input);
        cuiInput = view.findViewById(R.id.cui_input);
        regComInput = view.findViewById(R.id.reg_com_input);
        bankNameInput = view.findViewById(R.id.bank_name_input);
        ibanInput = view.findViewById(R.id.iban_input);
        addressInput = view.findViewById(R.id.address_input);
        cityInput = view.findViewById(R.id.city_input);
        regionInput = view.findViewById(R.id.region_input);
        countryInput = view.findViewById(R.id.country_input);
        emailInput = view.findViewById(R.id.email_input);
        phoneInput = view.findViewById(R.id.phone_input);

        // Reuses the individual form's loader; both arrays here are eleven long.
        IndividualPaymentFragment.fillFields(inflater.getContext(), getFields(), PREF_KEYS);
        return view;
    }

    private EditText[] getFields() {
        return new EditText[]{companyNameInput, cuiInput, regComInput, bankNameInput, ibanInput,
                addressInput, cityInput, regionInput, countryInput, emailInput, phoneInput};
    }

    public CompanyCustomer buildLegalPersonData() {
        CompanyCustomer company = new CompanyCustomer();
        // Every value is trimmed by textOf, so the customer's isEmpty checks treat blank input as
        // missing.
        company.companyName = textOf(companyNameInput);
        company.cui = textOf(cuiInput);
        company.regCom = textOf(regComInput);
        company.bankName = textOf(bankNameInput);
        company.iban = textOf(ibanInput);
        company.address = textOf(addressInput);
        company.city = textOf(cityInput);
        company.region = textOf(regionInput);
        company.country = textOf(countryInput);
        company.email = textOf(emailInput);
        company.phone = textOf(phoneInput);
        return company;
    }

    public void showErrors() {
        // Registration number, bank name, IBAN and region are not required, matching
        // CompanyCustomer.isComplete, which adds only tax id and company name to the inherited
        // checks.
        EditText[] required = {companyNameInput, cuiInput, addressInput, cityInput,
                countryInput, emailInput, phoneInput};
        // The e-mail format flag comes from Customer.hasErrors on freshly built company data.
        IndividualPaymentFragment.markErrors(required, emailInput, buildLegalPersonData().hasErrors());
    }

    public void saveDefaults() {
        // Needs the fragment attached, as requireContext throws otherwise.
        IndividualPaymentFragment.storeFields(requireContext(), getFields(), PREF_KEYS);
    }
}
