/*
 * Main-screen steps for the tests. startWithPlates seeds the preferences and the database, then
 * builds ParkingManijakActivity and keeps its controller in the static main, which backToMain and
 * the tests use for lifecycle calls. The other helpers press menu items, list rows, context menu
 * items and dialog buttons, and idle the looper after each one so that posted work runs before the
 * test checks. nextStarted pops intents from the activity's queue of started activities.
 */
package com.midatix.android.parkingmanijak;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps a user takes on the main screen, shared by the main-screen job tests.
 */
public abstract class UserStepsTest extends AppTest {
    /**
     * Static and replaced by every startWithPlates call, so it always holds the controller of the
     * latest start.
     */
    protected static ActivityController<ParkingManijakActivity> main;

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * A start after this version's news were seen, with a plate in each given slot (type 2). What the
     * start itself opened (the location permission request) is passed over.
     */
    protected static ParkingManijakActivity startWithPlates(String... plates) {
        // 110219 counts as the news already seen, so the start opens no News screen.
        prefs().edit().putInt("LastVersionNews", 110219).commit();
        // Slots are 1-based: plates[0] goes to slot 1. With no plates, nothing is written.
        for (int slot = 1; slot <= plates.length; slot++) {
            ParkingDatabase.getInstance(RuntimeEnvironment.getApplication()).saveVehicle(slot, plates[slot - 1], 2);
        }
        main = Robolectric.buildActivity(ParkingManijakActivity.class).setup();
        idle();
        ParkingManijakActivity activity = main.get();
        while (nextStarted(activity) != null) ;
        return activity;
    }

    /** Back on the main screen from a screen it started. */
    protected static void backToMain() {
        // A pause followed by a resume is the lifecycle the main activity goes through when a
        // screen it started finishes.
        main.pause().resume();
        idle();
    }

    protected static boolean menu(Activity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // This is false when no menu item handles the id, which lets tests assert that the item
        // exists.
        boolean done = toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
        return done;
    }

    protected static void tapRow(ListView list, int position) {
        // getView builds a fresh row view only to pass to the click; the id comes from the adapter
        // for that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Long-presses a list row and picks an item of its context menu. */
    protected static void contextMenu(ListView list, int position, int item) {
        list.setSelection(position);
        // setSelection scrolls the row into view, and the 50 ms idle lets the layout run before
        // the row's view is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // getChildAt counts only visible rows, so the list position is turned into a child index
        // by subtracting the first visible position.
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
        idle();
        // The long press opens the context menu as a dialog, and the item is picked by index.
        shadowOf(latestDialog()).clickOnItem(item);
        idle();
    }

    protected static AlertDialog latestDialog() {
        // Returns null if no dialog has been shown; a dialog that is not an AlertDialog throws
        // ClassCastException.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next screen of this class that the activity started, passing over others; null if none. */
    protected static Intent nextStarted(Activity activity, Class<? extends Activity> screen) {
        Intent intent;
        // Every intent read is removed from the queue, including the ones skipped here. Implicit
        // intents (no component) and other classes are passed over.
        do {
            intent = nextStarted(activity);
        } while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(screen.getName())));
        return intent;
    }
}
