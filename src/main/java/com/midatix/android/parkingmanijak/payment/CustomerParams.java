/*
 * Wraps one customer for a payment request and turns it into a URL-encoded form body. It chooses
 * the fields by whether the customer is an InputForm (an individual) or, in any other case, a
 * CompanyCustomer. isIndividual and isCompany use the same InputForm test, so every customer falls
 * on exactly one side.
 */
package com.midatix.android.parkingmanijak.payment;

import com.midatix.android.parkingmanijak.validation.CompanyCustomer;
import com.midatix.android.parkingmanijak.validation.Customer;
import com.midatix.android.parkingmanijak.validation.InputForm;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Customer information for payment request.
 */
public class CustomerParams {
    private Customer customer;

    public CustomerParams(Customer customer) {
        this.customer = customer;

    }

    public Customer getCustomer() {
        return customer;
    }

    /**
     * Individual fields come first, then the shared address and contact fields, each value UTF-8
     * URL-encoded; for example a city of "Satu Mare" is written as oras=Satu+Mare.
     */
    public  String toFormBody() throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();

        // specific parts
        if (customer instanceof InputForm) {
            InputForm form = (InputForm)customer;
            body.append("nume=").append(URLEncoder.encode(form.lastName, "UTF-8"));
            body.append("&prenume=").append(URLEncoder.encode(form.firstName, "UTF-8"));
            body.append("&cnp=").append(URLEncoder.encode("", "UTF-8"));
        } else {
            // Any customer that is not an InputForm is cast here, so another Customer subtype
            // throws ClassCastException.
            CompanyCustomer company = (CompanyCustomer)customer;
            body.append("&cui=").append(URLEncoder.encode(company.cui, "UTF-8"));
            body.append("&nume_firma=").append(URLEncoder.encode(company.companyName, "UTF-8"));
            body.append("&nume_banca=").append(URLEncoder.encode(company.bankName, "UTF-8"));
            body.append("&reg_com=").append(URLEncoder.encode(company.regCom, "UTF-8"));
            body.append("&iban=").append(URLEncoder.encode(company.iban, "UTF-8"));
        }

        // common parts
        body.append("&adresa=").append(URLEncoder.encode(customer.address, "UTF-8"));
        body.append("&oras=").append(URLEncoder.encode(customer.city, "UTF-8"));
        body.append("&judet=").append(URLEncoder.encode(customer.region, "UTF-8"));
        body.append("&tara=").append(URLEncoder.encode(customer.country, "UTF-8"));
        body.append("&email=").append(URLEncoder.encode(customer.email, "UTF-8"));
        body.append("&telefon=").append(URLEncoder.encode(customer.phone, "UTF-8"));

        return body.toString();
    }

    /**
     * Defined as the negation of isIndividual, so a null customer also counts as a company.
     */
    public boolean isCompany() {
        return !isIndividual();
    }

    public boolean isIndividual() {
        return customer instanceof InputForm;
    }
}
