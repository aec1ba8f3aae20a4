package com.midatix.android.parkingmanijak.validation;

/**
 * Both names must be non-null. The inherited checks run only when both texts are non-empty.
 */
public class InputForm extends Customer {
    public String firstName;
    public String lastName;
    public boolean isComplete() {
        return  !firstName.isEmpty() &&
                !lastName.isEmpty() &&
                !super.hasErrors() &&
                super.isValid();
    }
}
