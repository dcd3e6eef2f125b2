// Stands in for the sign-in helpers OnlineActivity calls: resolving a failed connection opens the
// sign-in screen; the others show their message in a dialog.
package b.a.c.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

public final class a_2 {
    /** Resolves a failed connection: opens Play Games' sign-in screen for a result with the
     * request code (the screen is not rebuilt: its answer comes back through onActivityResult),
     * after which the client's next connect signs its player in; returns true (resolving). */
    public static boolean a(Activity activity, com.google.android.gms.common.api.f client,
                            b.a.b.a.b.a_2 result, int requestCode, String message) {
        client.signedOut = false;
        activity.startActivityForResult(new Intent("games.SIGN_IN"), requestCode);
        return true;
    }

    /** Tells that a sign-in screen answered with an error. */
    public static void a(Activity activity, int requestCode, int responseCode, int messageId) {
        a(activity, activity.getString(messageId));
    }

    public static void a(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).show();
    }
}
