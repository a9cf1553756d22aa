/*
 * Keeps a running count of unreported banner clicks in private preferences; SofaClickJobScheduler
 * reads the same file and key and removes the key once the server takes the count.
 */
package com.garverex.app.clickchecker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the live-score banner clicks that the click job has not reported yet.
 */
public class SofaClickChecker {
    static final String PREFS = "sofa_clicks";
    static final String PENDING = "pending";

    /**
     * Adds a click to the pending count. True when it is the first pending one: that click needs a
     * job, and the later ones are reported with it.
     */
    public static boolean registerClick(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A missing key reads as 0, so the first click after a report gives 1.
        int pending = prefs.getInt(PENDING, 0) + 1;
        // commit writes before returning, so a job started next reads the new count.
        prefs.edit().putInt(PENDING, pending).commit();
        return pending == 1;
    }
}
