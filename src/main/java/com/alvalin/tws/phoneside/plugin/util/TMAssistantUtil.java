package com.alvalin.tws.phoneside.plugin.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import qrom.component.log.QRomLog;

/**
 * Sends the user to the app store to get an app that is missing.
 */
public class TMAssistantUtil {
    private static final String TAG = "TMAssistantUtil";

    /**
     * Opens the store page of packageName. The other arguments are the caller's download options;
     * the store page leaves downloading and installing to the user. Safe to call off the UI thread.
     */
    public static void openTMAssistantBySDK(String packageName, int from, boolean autoDownload,
                                            boolean autoInstall, final Activity activity) {
        // The package name is appended to the URI as is.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Posting to the UI thread is what makes this callable from any thread; nothing happens if
        // the activity is already gone.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    QRomLog.e(TAG, "no app store to open " + intent.getData());
                }
            }
        });
    }
}
