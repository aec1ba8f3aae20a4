package com.midatix.android.parkingmanijak.validation;

/**
 * Both texts must be non-null. The inherited checks run only when both texts are non-empty.
 */
public class InputForm extends Customer {
    public String firstText;
    public String secondText;
    public boolean isComplete() {
        return  !firstText.isEmpty() &&
                !secondText.isEmpty() &&
                !super.hasErrors() &&
                super.isValid();
    }
}
