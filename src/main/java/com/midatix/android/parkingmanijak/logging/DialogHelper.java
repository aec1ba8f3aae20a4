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

    private static AlertDialog shownDialog;

    /**
     * Shows the update dialog for a remote minimum version vId that is above the app's own. A
     * previous dialog still showing is dismissed first. Returns the dialog shown, or the given
     * one when the activity is finishing.
     */
    public static AlertDialog showConfigDialog(AlertDialog dialog, final Activity activity, SharedPreferences prefs, long vId) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (activity.isFinishing()) {
            return dialog;
        }

        DebugLog.info("DialogHelper", "Minimum version " + vId + " is above the installed one");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.update_dialog_title);
        builder.setMessage(R.string.update_dialog_message);
        builder.setPositiveButton(R.string.update_dialog_button, (d, which) -> openStorePage(activity));
        builder.setNegativeButton(R.string.common_cancel, null);

        AlertDialog newDialog = builder.create();
        newDialog.setOwnerActivity(activity);
        newDialog.setOnDismissListener(d -> {
            if (shownDialog == d) {
                shownDialog = null;
            }
        });
        newDialog.show();
        shownDialog = newDialog;
        return newDialog;
    }

    /**
     * Dismisses the update dialog if it is still showing over this activity.
     */
    public static void prepareNavigation(Activity activity) {
        AlertDialog d = shownDialog;
        if (d != null && d.getOwnerActivity() == activity && d.isShowing()) {
            d.dismiss();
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
