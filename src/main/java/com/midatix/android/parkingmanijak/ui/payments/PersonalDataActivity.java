/*
 * Collects customer details on one of two tabbed fragments, one for individuals and one for
 * companies, and starts the vignette payment from them. The pay button validates the visible
 * fragment's form. A complete form is saved as that fragment's defaults and stored on
 * PaymentManager's payment request. For a Hungarian vignette product it is then turned into POST
 * data together with the vignette client's last result. The next screen, card selection or the web
 * payment page, receives the URL, data and email as intent extras, and this activity finishes. The
 * visible fragment's class is saved across recreation, and fragment instances are cleared on
 * destroy.
 */
package com.midatix.android.parkingmanijak.ui.payments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.midatix.android.parkingmanijak.R;
import com.midatix.android.parkingmanijak.payment2.PaymentManager;
import com.midatix.android.parkingmanijak.payment.api.Country;
import com.midatix.android.parkingmanijak.payment.api.VignetteApiClient;
import com.midatix.android.parkingmanijak.payment.CustomerParams;
import com.midatix.android.parkingmanijak.payment.PaymentPoller;
import com.midatix.android.parkingmanijak.validation.CompanyCustomer;
import com.midatix.android.parkingmanijak.validation.InputForm;
import com.midatix.android.parkingmanijak.logging.LocaleHelper;

/**
 * Activity that prompts the user for his/her personal data.
 * Two type of information are handled: data for individual customers,
 * data for legal business entities.
 */
public class PersonalDataActivity extends AppCompatActivity {
    /**
     * The fragment shown in the frame container; processPayment treats anything that isn't the
     * individual form as the legal-entity form.
     */
    private Fragment currentFragment;

    private void onBackClicked(View sender) {
        finish();
    }

    private void onPayClicked(View sender) {
        processPayment();
    }

    private void processPayment() {
        boolean process;
        CustomerParams customer;
        // Each branch builds its form, then shows errors if it is incomplete or saves defaults if
        // it is complete. The CustomerParams is built either way but used only when the form is
        // complete.
        if (currentFragment instanceof IndividualPaymentFragment) {
            IndividualPaymentFragment fragment = (IndividualPaymentFragment) currentFragment;
            InputForm form = fragment.buildIndividualData();
            process = form.isComplete();
            customer = new CustomerParams(form);
            if (!process) {
                fragment.showErrors();
            } else {
                fragment.saveDefaults();
            }
        } else {
            LegalPaymentFragment fragment = (LegalPaymentFragment) currentFragment;
            CompanyCustomer form = fragment.buildLegalPersonData();
            process = form.isComplete();
            customer = new CustomerParams(form);
            if (!process) {
                fragment.showErrors();
            } else {
                fragment.saveDefaults();
            }
        }
        if (process) {
            // Stored before the product check so that later screens, including the purchase log in
            // PaymentProcessorActivity, read this customer from the payment request.
            PaymentManager.getInstance().getPaymentRequest().setCustomer(customer);
            if (PaymentManager.getInstance().getPaymentRequest().getProduct() == PaymentPoller.ProductType.HU_VIGNETTE) {
                startVignettePayment(customer);
            } else {
                // Any other product stops here with a toast, and the activity stays open.
                Toast.makeText(this, "Transaction not supported", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void startVignettePayment(final CustomerParams customer) {
        Intent intent = getIntent();
        // These extras come from the caller. The email flag is sent as 1 or 0 in the payment data,
        // and missing strings come through as null.
        boolean sendEmail = intent.getBooleanExtra("confirmation_email", false);
        String plateNumber = intent.getStringExtra("plate_number");
        String countryCode = intent.getStringExtra("country_code");
        String category = intent.getStringExtra("category");
        String vignetteType = intent.getStringExtra("vignette_type");
        VignetteApiClient.TokenResult lastResult =
            ((VignetteApiClient) PaymentManager.getInstance().getVignetteClient(Country.HUNGARY)).getLastResult();

        // Without a last result from the vignette client no payment data can be built, so no
        // payment screen is started, yet the activity still finishes below.
        if (lastResult == null) {
            Log.d("Payments", "response data is null");
        } else {
            VignetteApiClient client =
                    (VignetteApiClient) PaymentManager.getInstance().getVignetteClient(Country.HUNGARY);
            String postData =
                    client.buildPaymentData(
                            customer,
                            plateNumber,
                            lastResult.ticketSum,
                            lastResult.ticketSumHuf,
                            lastResult.commission,
                            lastResult.commissionHuf,
                            countryCode,
                            category,
                            lastResult.startDate,
                            lastResult.endDate,
                            lastResult.total,
                            sendEmail ? 1 : 0,
                            vignetteType);

            Log.d("Payments", "payment url: " + client.getPaymentPageUrl());
            Log.d("Payments", "payment data: " + postData);

            // start the payment form activity
            Intent payIntent;
            // Totals up to 40.0 go to card selection and larger ones to the web payment page; for
            // example, 40.0 picks CardSelectionActivity and 40.01 picks PaymentProcessorActivity.
            if (lastResult.total <= 40.0) {
                payIntent = new Intent(this, CardSelectionActivity.class);
            } else {
                payIntent = new Intent(this, PaymentProcessorActivity.class);
            }

            // PaymentProcessorActivity loads its page only when both payment_url and payment_data
            // are present.
            payIntent.putExtra("payment_url", client.getPaymentPageUrl());
            payIntent.putExtra("payment_data", postData);
            payIntent.putExtra("payment_email", customer.getCustomer().getEmail());
            startActivity(payIntent);
        }
        // Runs on both paths, so this screen leaves the back stack whether or not a payment screen
        // was started.
        finish();
    }

    private void showFragment(Fragment fragment) {
        // Compares by reference, so passing the fragment already shown does nothing and no new
        // transaction is committed.
        if (currentFragment != fragment) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_container, fragment);
            fragmentTransaction.commit();
            currentFragment = fragment;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data);
        Toolbar toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitle(R.string.personal_data_title);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(this::onBackClicked);
        }

        findViewById(R.id.pay_btn).setOnClickListener(this::onPayClicked);
        TabLayout tabLayout = findViewById(R.id.tab_person_type);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    Log.d("TAG", "Selected individual");
                    showFragment(IndividualPaymentFragment.getInstance());
                } else {
                    Log.d("TAG", "Selected legal person");
                    showFragment(LegalPaymentFragment.getInstance());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.d("TAG", "tab reselected " + tab.getPosition());
            }
        });
        // Selecting a tab shows its fragment through the listener above; the first tab is already
        // selected, so its fragment is shown explicitly. A saved name matching neither class
        // selects no tab.
        if (savedInstanceState != null) {
            Log.d("TAG", "savedInstanceState not null");
            // Falls back to the individual form when nothing was saved, which happens when
            // onSaveInstanceState ran with no current fragment.
            String name = savedInstanceState.getString("visibleFragment",
                    IndividualPaymentFragment.class.getName());
            if (name.equals(IndividualPaymentFragment.class.getName())) {
                TabLayout.Tab tab = tabLayout.getTabAt(0);
                tab.select();
                showFragment(IndividualPaymentFragment.getInstance());
            } else if (name.equals(LegalPaymentFragment.class.getName())) {
                TabLayout.Tab tab = tabLayout.getTabAt(1);
                tab.select();
            }
        } else {
            TabLayout.Tab firstTab = tabLayout.getTabAt(0);
            firstTab.select();
            showFragment(IndividualPaymentFragment.getInstance());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Payments:", "-> Stopping personal data");
        // Clears each fragment's held instance when peekInstance returns one; a null from
        // peekInstance is skipped.
        if (IndividualPaymentFragment.peekInstance() != null) {
            IndividualPaymentFragment.peekInstance().clearInstance();
        }
        if (LegalPaymentFragment.peekInstance() != null) {
            LegalPaymentFragment.peekInstance().clearInstance();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (currentFragment != null) {
            // onCreate reads this class name back to select the matching tab.
            outState.putString("visibleFragment", currentFragment.getClass().getName());
        }
        super.onSaveInstanceState(outState);
    }
}
