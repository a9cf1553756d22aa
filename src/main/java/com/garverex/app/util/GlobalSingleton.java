/*
 * Holds the one shared games list, created on the first getInstance call, and a static reference
 * to MainActivity.
 */
package com.garverex.app.util;

import com.garverex.app.MainActivity;
import com.garverex.app.util.storage.Tip;

import java.util.ArrayList;

public class GlobalSingleton {
    private static GlobalSingleton instance;
    public static MainActivity activity;
    public ArrayList<Tip> games;

    public static GlobalSingleton getInstance() {
        if (instance == null)
            instance = new GlobalSingleton();
        return instance;
    }
}
