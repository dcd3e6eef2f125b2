// Stands in for the sign-in helpers OnlineActivity calls: resolving a failed connection opens the
// sign-in screen; the others show their message in a dialog.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class BaseGameUtils {
    /** Resolves a failed connection: opens Play Games' sign-in screen for a result with the
     * request code (the screen is not rebuilt: its answer comes back through onActivityResult),
     * after which the client's next connect signs its player in; returns true (resolving). */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
                            ConnectionResult result, int requestCode, String message) {
        client.signedOut = false;
        activity.startActivityForResult(new Intent("games.SIGN_IN"), requestCode);
        return true;
    }

    /** Tells that a sign-in screen answered with an error. */
    public static void showActivityResultError(Activity activity, int requestCode, int responseCode,
                                               int messageId) {
        showAlert(activity, activity.getString(messageId));
    }

    public static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).show();
    }
}
