package com.example.threelibrary.model;

/**
 * Menu / tab category: id, name, picture, what kind of page it opens (remenType: 1002 video tabs,
 * 1003 app page), Haokan ad id and an extra value; categoryId is set for the local tab lists.
 */
public class MenuCategory {
    private int id;
    private int categoryId;
    public String name;
    private String imgUrl;
    public int remenType;
    private String haokanAdId;
    private String value;

    public int getId() {
        return id;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getRemenType() {
        return remenType;
    }

    public String getHaokanAdId() {
        return haokanAdId;
    }

    public String getValue() {
        return value;
    }
}
