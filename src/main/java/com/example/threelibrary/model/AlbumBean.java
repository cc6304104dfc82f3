package com.example.threelibrary.model;

/**
 * Photo album: id, name, description, cover image and whether the current user may add photos to
 * it (canSave) or delete it (canDel).
 */
public class AlbumBean {
    private String mId;
    private String name;
    private String summary;
    private String coverImg;
    private boolean canSave;
    private boolean canDel;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public boolean isCanSave() {
        return canSave;
    }

    public boolean isCanDel() {
        return canDel;
    }

    public String getMId() {
        return mId;
    }

    public void setMId(String mId) {
        this.mId = mId;
    }
}
