/*
 * Method-less interface that VignetteApiClient implements and PaymentManager.getVignetteClient
 * returns.
 */
package com.midatix.android.parkingmanijak.payment.api;

public interface VignetteService {

}
