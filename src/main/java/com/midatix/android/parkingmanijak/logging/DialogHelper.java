/*
 * Builds and shows the app-update alert for an activity and keeps the last shown dialog in a
 * static field, so a later call can dismiss it before navigation. The positive button opens the
 * app's store listing. Both methods touch dialogs, so they belong on the main thread.
 */
package com.midatix.android.parkingmanijak.logging;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.midatix.android.parkingmanijak.R;

/**
 * Shows the update dialog of the remote version check and closes it before the main activity
 * opens another screen.
 */
public class DialogHelper {

    /**
     * Holds only the most recent dialog: a second call to showConfigDialog replaces it, and the
     * older one can no longer be dismissed from here.
     */
    private static AlertDialog shownDialog;

    /**
     * Shows the update dialog for a remote minimum version that is above the app's own.
     * Returns the dialog shown, or the given one when the activity is finishing or destroyed.
     */
    public static AlertDialog showConfigDialog(AlertDialog dialog, final Activity activity, SharedPreferences prefs, long minVersion) {
        // Showing a dialog on a finishing or destroyed activity fails because its window is gone,
        // so the caller's dialog is handed back unchanged.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return dialog;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.update_dialog_title);
        builder.setMessage(R.string.update_dialog_message);
        builder.setPositiveButton(R.string.update_dialog_button, (d, which) -> openStorePage(activity));
        // A null listener still lets the cancel button close the dialog.
        builder.setNegativeButton(R.string.common_cancel, null);
        shownDialog = builder.show();
        return shownDialog;
    }

    /**
     * Dismisses the update dialog if it is still showing.
     */
    public static void prepareNavigation(Activity activity) {
        // Does nothing when no dialog has been shown yet or it is already closed.
        if (shownDialog != null && shownDialog.isShowing()) {
            shownDialog.dismiss();
        }
    }

    private static void openStorePage(Activity activity) {
        // Having no store app is ignored, as on the settings screen.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.midatix.android.parkingmanijak")));
        } catch (Exception e) {
            // do nothing
        }
    }
}
