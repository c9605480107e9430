/*
 * One MediaStore row's title and artist, fixed once built.
 */
package com.fenbevia.mtunesplayer.models;

public class Song {
    public final String title;
    public final String artist;

    public Song(String title, String artist) {
        this.title = title;
        this.artist = artist;
    }
}
