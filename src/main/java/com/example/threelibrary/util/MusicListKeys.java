/*
 * Names of the stored keys for the music list and its current position.
 */
package com.example.threelibrary.util;

public class MusicListKeys {

    public static String musicListKey = "musicList";
    public static String musicListPositionKey = "musicListPosition";
}
