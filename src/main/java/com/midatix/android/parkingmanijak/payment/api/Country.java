/*
 * Countries that PaymentManager.getVignetteClient switches on; only HUNGARY yields a client.
 */
package com.midatix.android.parkingmanijak.payment.api;

public enum Country {
    ROMANIA,
    HUNGARY
}
