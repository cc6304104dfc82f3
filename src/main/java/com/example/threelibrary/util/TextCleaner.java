package com.example.threelibrary.util;

/**
 * Makes text ready to be read aloud: HTML tags and entities for spaces are removed and
 * whitespace (spaces, tabs, line breaks, full-width spaces) is dropped.
 */
public class TextCleaner {
    public static String clean(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("<[^>]*>", "")
                .replace("&nbsp;", "")
                .replaceAll("[\\s\\u3000]+", "");
    }
}
