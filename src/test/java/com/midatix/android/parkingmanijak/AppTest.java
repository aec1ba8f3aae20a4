/*
 * Shared helpers start the main activity through its full launch lifecycle and then drain the main
 * looper, so work posted during start has run before a test asserts. Teardown releases the
 * database and nulls three static fields.
 */
package com.midatix.android.parkingmanijak;

import android.os.Looper;

import com.midatix.android.parkingmanijak.huvignette.HuVignetteFragment;
import com.midatix.android.parkingmanijak.payment2.PaymentManager;

import org.junit.After;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests. Robolectric runs every test in one class loader, so the app's
 * process-wide singletons are cleared after each test, as a new process starts without them.
 */
public abstract class AppTest {

    protected static ParkingManijakActivity startMainActivity() {
        ParkingManijakActivity activity = Robolectric.buildActivity(ParkingManijakActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void endProcess() throws Exception {
        ParkingDatabase.release();
        clear(ParkingFragment.class);
        clear(HuVignetteFragment.class);
        clear(PaymentManager.class);
    }

    private static void clear(Class<?> singleton) throws Exception {
        // Each listed class must declare a static field named instance; otherwise getDeclaredField
        // throws and the teardown fails.
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null target is allowed because the field is static.
        instance.set(null, null);
    }
}
