package com.midatix.android.parkingmanijak.utility.gps;

/**
 * A single-call registration contract; GeofenceRegistrar implements it.
 */
public interface Registrar {
    /*
      Performs the registration.
     */
    void register();
}
