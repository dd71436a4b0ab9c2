/*
 * Opens the store page of this app, shares a plain-text message with the app's name and a web
 * store link, lists the publisher's apps, or shows the about dialog. Each is a static call that
 * takes the calling activity. The two store entries add the activity's package name, so they
 * follow whatever package the app runs under.
 */
package com.eldetra.apps.policelights;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * The actions of the older settings screen's entries.
 */
final class AppActions {

    private static final String STORE_PAGE = "market://details?id=";

    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=";

    private static final String PUBLISHER_PAGE = "market://search?q=pub:Eldetra";

    static void rateApp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + activity.getPackageName())));
    }

    /**
     * The share sheet offers the apps that accept plain text; the message is the app name, a
     * space, then the store link.
     */
    static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,
                activity.getString(R.string.app_name) + " " + STORE_LINK + activity.getPackageName());
        activity.startActivity(intent);
    }

    static void showMoreApps(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PUBLISHER_PAGE)));
    }

    static void showAbout(Activity activity) {
        AboutDialogs.show(activity);
    }
}
