/*
 * Holds contact and address values as plain public strings and offers two independent checks: one
 * for a malformed e-mail, one for missing required values.
 */
package com.midatix.android.parkingmanijak.validation;

import android.util.Patterns;

/**
 * Contact and address data shared by individual and company customers. Every field is non-null;
 * region is the only optional one.
 */
public class Customer {
    public String address = "";
    public String city = "";
    public String region = "";
    public String country = "";
    public String email = "";
    public String phone = "";

    public String getEmail() {
        return email;
    }

    /**
     * True when a filled value is malformed: an e-mail that is not an address.
     */
    public boolean hasErrors() {
        return !email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True when address, city, country, e-mail and phone are all filled.
     */
    public boolean isValid() {
        return !address.isEmpty() &&
                !city.isEmpty() &&
                !country.isEmpty() &&
                !email.isEmpty() &&
                !phone.isEmpty();
    }
}
