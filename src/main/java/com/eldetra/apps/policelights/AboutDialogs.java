package com.eldetra.apps.policelights;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

/**
 * The about dialog: the app's name and version, closed with a button.
 */
public final class AboutDialogs {

    /**
     * The versionName of the app's own package is passed to the about_version string as its format
     * argument.
     */
    public static void show(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app always finds its own package.
            throw new IllegalStateException(e);
        }
        // A null listener on the close button still closes the dialog, as AlertDialog does for any
        // button.
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(context.getString(R.string.about_version, version))
                .setPositiveButton(R.string.dialog_close, null)
                .show();
    }
}
