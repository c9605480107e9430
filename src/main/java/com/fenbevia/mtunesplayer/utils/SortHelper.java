/*
 * Saves and reads the song sort order, an ORDER BY string, in the private "sort" preferences.
 * Every getInstance call builds a new helper, but all of them read and write the same file.
 * Without a saved value the order is "title_key".
 */
package com.fenbevia.mtunesplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SortHelper {
    private final SharedPreferences prefs;

    private SortHelper(Context context) {
        prefs = context.getSharedPreferences("sort", Context.MODE_PRIVATE);
    }

    public static SortHelper getInstance(Context context) {
        return new SortHelper(context);
    }

    public void sortBy(String order) {
        // apply updates memory at once, so the next getSortOrder, even from another helper, sees
        // the new order.
        prefs.edit().putString("order", order).apply();
    }

    public String getSortOrder() {
        return prefs.getString("order", "title_key");
    }
}
