package com.example.threelibrary.model;

import java.util.List;

/**
 * Photos of one day: the day title and its photos.
 */
public class RecentPhoto {
    private String title;
    private List<Photo> photoList;

    public String getTitle() {
        return title;
    }

    public List<Photo> getPhotoList() {
        return photoList;
    }
}
