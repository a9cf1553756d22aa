/*
 * Downloads the games feed and turns it into Tip objects by reflection. downloadGames runs read
 * and parse on a new thread and posts every callback through a main-looper Handler, so callbacks
 * may touch views. Any exception in an attempt, from the network, a non-200 status or bad JSON,
 * fails that attempt.
 */
package com.garverex.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.garverex.app.R;
import com.garverex.app.util.storage.Tip;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

public class GamesDownloader {
    static final int ATTEMPTS = 3;
    static final long PAUSE_MS = 2000;

    public interface OnSuccess {
        void onSuccess(ArrayList<Tip>[] data);
    }

    /**
     * Fetches the games feed on a background thread and answers on the main thread: onSuccess with
     * the tips as data[0]; onRetry after each failed attempt but the last, which is tried again
     * after a pause; onError after the last.
     */
    public static void downloadGames(Context context, OnSuccess onSuccess, Runnable onRetry, Runnable onError) {
        String address = context.getString(R.string.server_address) + "/games";
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // With ATTEMPTS 3 and PAUSE_MS 2000: the first two failures each post onRetry and
            // sleep 2 s, the third breaks out to onError, so onRetry runs at most twice.
            for (int attempt = 1; attempt <= ATTEMPTS; attempt++) {
                try {
                    ArrayList<Tip> tips = parse(read(address));
                    main.post(() -> onSuccess.onSuccess(new ArrayList[]{tips}));
                    return;
                } catch (Exception e) {
                    if (attempt == ATTEMPTS)
                        break;
                    main.post(onRetry);
                    SystemClock.sleep(PAUSE_MS);
                }
            }
            main.post(onError);
        }).start();
    }

    private static String read(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new IOException("HTTP " + connection.getResponseCode());
        // The \\A delimiter makes next() return the whole body; an empty body throws
        // NoSuchElementException, which fails the attempt.
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    // Each object's values go into the Tip fields of the same names; absent and null ones stay null.
    private static ArrayList<Tip> parse(String json) throws Exception {
        JSONArray feed = new JSONArray(json);
        ArrayList<Tip> tips = new ArrayList<Tip>();
        for (int i = 0; i < feed.length(); i++) {
            JSONObject game = feed.getJSONObject(i);
            Tip tip = new Tip();
            // Only public fields, and all must be String; getString turns a JSON number such as
            // 1.8 into text.
            for (Field field : Tip.class.getFields())
                if (!game.isNull(field.getName()))
                    field.set(tip, game.getString(field.getName()));
            // Overwrites any feed value: "yyyy-MM-dd HH:mm" gives "HH:mm"; a null time or one
            // without a space throws and fails the attempt.
            tip.formattedTime = tip.time.split(" ")[1];
            tips.add(tip);
        }
        return tips;
    }
}
