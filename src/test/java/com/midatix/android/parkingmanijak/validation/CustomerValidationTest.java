/*
 * Checks the completeness rules of the individual (InputForm) and company (CompanyCustomer)
 * customer forms, both filled through the shared Customer contact fields.
 */
package com.midatix.android.parkingmanijak.validation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomerValidationTest {

    @Test
    public void anIndividualNeedsBothNamesTheContactDataAndAWellFormedEmail() {
        InputForm person = contact(new InputForm());
        person.firstName = "Ana";
        person.lastName = "Petrović";
        assertTrue(person.isComplete());

        person.email = "ana.example.com";
        // A malformed email counts as an error, and on its own it makes the form incomplete.
        assertTrue(person.hasErrors());
        assertFalse(person.isComplete());
        person.email = "ana@example.com";
        person.lastName = "";
        assertFalse(person.isComplete());
    }

    @Test
    public void aCompanyNeedsItsTaxIdAndNameButNoBankData() {
        CompanyCustomer company = contact(new CompanyCustomer());
        company.companyName = "Firma d.o.o.";
        assertFalse(company.isComplete());
        // Once cui is set, the company is complete without any bank fields filled.
        company.cui = "101234567";
        assertTrue(company.isComplete());

        company.phone = "";
        // An empty phone makes the contact data invalid, and that also makes the company
        // incomplete.
        assertFalse(company.isValid());
        assertFalse(company.isComplete());
    }

    /** Fills the contact data; the region stays empty, as it may. */
    private static <T extends Customer> T contact(T customer) {
        customer.address = "Bulevar 1";
        customer.city = "Beograd";
        customer.country = "Srbija";
        customer.email = "ana@example.com";
        customer.phone = "0641234567";
        return customer;
    }
}
