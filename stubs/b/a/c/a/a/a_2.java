// Stands in for the sign-in error helpers OnlineActivity calls; each shows its message in a dialog.
package b.a.c.a.a;

import android.app.Activity;
import android.app.AlertDialog;

public final class a_2 {
    /** Resolves a failed connection: there is no sign-in screen to resolve it with here, so it
     * shows the message and returns false (no resolution started). */
    public static boolean a(Activity activity, com.google.android.gms.common.api.f client,
                            b.a.b.a.b.a_2 result, int requestCode, String message) {
        a(activity, message);
        return false;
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
