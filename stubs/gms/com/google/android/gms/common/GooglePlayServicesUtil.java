// Stand-in for Google Play services (not served here), used so the app can build and run here.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    /**
     * The stand-in is always present, so the services are available.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * No error of the stand-in can be resolved by the user.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /**
     * A plain dialog naming the error code; it only closes.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
