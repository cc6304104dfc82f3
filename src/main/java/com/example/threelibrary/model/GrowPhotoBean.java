package com.example.threelibrary.model;

/**
 * One picture of an upload in progress: local path, date, upload mode and percent done.
 */
public class GrowPhotoBean {
    private String photoPath;
    private String photoDate;
    private int uploadMode;
    private double percent;

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setPhotoDate(String photoDate) {
        this.photoDate = photoDate;
    }

    public void setUploadMode(int uploadMode) {
        this.uploadMode = uploadMode;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }
}
