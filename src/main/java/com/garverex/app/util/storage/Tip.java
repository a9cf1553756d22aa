/*
 * Plain holder of one feed game; GamesDownloader.parse fills its public fields by name through
 * reflection, so a renamed field stops reading its feed key.
 */
package com.garverex.app.util.storage;

/**
 * One tip of the games feed, keyed in the feed as these fields are named.
 */
public class Tip {
    public String time; // "yyyy-MM-dd HH:mm"
    public String formattedTime; // the time's "HH:mm"
    public String league;
    public String title; // "Home - Away"
    public String score; // "?" until there is a result, then e.g. "2-1"
    public String prediction;
    public String odd;
    public String star; // null, or "0".."5"
    public String win; // null while open, "1" won, "0" lost, "2" push
}
