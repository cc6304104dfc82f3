package com.example.threelibrary.filepicker.model;

/**
 * A kind of file the picker offers: its label, the file name suffixes that belong to it and the
 * icon resource shown for it (0 when it has none).
 */
public class FileType {
    private final String title;
    private final String[] suffixes;
    private final int iconRes;

    public FileType(String title, String[] suffixes, int iconRes) {
        this.title = title;
        this.suffixes = suffixes;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String[] getSuffixes() {
        return suffixes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
