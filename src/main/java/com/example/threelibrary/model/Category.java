package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * Category or circle: id, name, picture, description, whether the user follows it (hasGuanzhu 1),
 * and for search categories the cType / cSecondType codes that make up the search path.
 * Lists of it are passed between screens as a Serializable extra.
 */
public class Category implements Serializable {
    private String mId;
    private String name;
    private String imgUrl;
    private String discription;
    private int hasGuanzhu;
    private Integer cType;
    private Integer cSecondType;

    public String getmId() {
        return mId;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getDiscription() {
        return discription;
    }

    public int getHasGuanzhu() {
        return hasGuanzhu;
    }

    public Integer getcType() {
        return cType;
    }

    public Integer getcSecondType() {
        return cSecondType;
    }
}
