/*
 * Extends the shared customer data with company fields and decides completeness by combining its
 * own required values with the inherited format and presence checks.
 */
package com.midatix.android.parkingmanijak.validation;

/**
 * Company customer: tax id (cui), name, bank, registration number and IBAN. Tax id and name are
 * required, as are the inherited fields.
 */
public class CompanyCustomer extends Customer {
    public String cui = "";
    public String companyName = "";
    public String bankName = "";
    public String regCom = "";
    public String iban = "";

    public boolean isComplete() {
        return !cui.isEmpty() &&
                !companyName.isEmpty() &&
                !hasErrors() &&
                isValid();
    }
}
