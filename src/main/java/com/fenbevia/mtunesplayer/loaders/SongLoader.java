/*
 * Queries MediaStore for the title and artist of every audio row whose IS_MUSIC is not "0". It
 * orders them by the sort order saved in SortHelper, which is passed as the SQL ORDER BY,
 * "title_key" by default. It returns them as Songs in cursor order.
 */
package com.fenbevia.mtunesplayer.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.fenbevia.mtunesplayer.models.Song;
import com.fenbevia.mtunesplayer.utils.SortHelper;

import java.util.ArrayList;

public class SongLoader {
    public static ArrayList<Song> load(Context context) {
        ArrayList<Song> songs = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"},
                SortHelper.getInstance(context).getSortOrder());
        if (cursor == null)
            return songs;
        while (cursor.moveToNext())
            songs.add(new Song(cursor.getString(0), cursor.getString(1)));
        cursor.close();
        return songs;
    }
}
