/*
 * Static helpers over feed tips: display order, whether a day is settled, and the store page.
 */
package com.garverex.app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.garverex.app.R;
import com.garverex.app.util.storage.Tip;

import java.util.ArrayList;
import java.util.Collections;

public class AppUtils {

    /**
     * Sorts the tips newest day first and, within a day, by hour, earliest first.
     */
    public static ArrayList<Tip> sortHours(ArrayList<Tip> tips) {
        // Sorts the given list in place and returns it. With "yyyy-MM-dd HH:mm" times, string
        // order is time order: a later day's tips come first, and within a day 09:00 precedes
        // 21:00.
        Collections.sort(tips, (a, b) -> {
            String dayA = a.time.split(" ")[0], dayB = b.time.split(" ")[0];
            return dayA.equals(dayB) ? a.time.compareTo(b.time) : dayB.compareTo(dayA);
        });
        return tips;
    }

    /**
     * True when every tip of the day is settled, that is, its win is a number.
     */
    public static boolean isFirstDayValidated(ArrayList<Tip> day) {
        for (Tip tip : day) {
            try {
                // A null win also throws NumberFormatException, so an open tip gives false; an
                // empty list gives true.
                Integer.parseInt(tip.win);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    public static void rateUs(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.store_link))));
    }
}
