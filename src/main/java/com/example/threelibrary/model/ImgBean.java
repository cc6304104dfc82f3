package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * Image handed to the preview page as a Serializable argument.
 */
public class ImgBean implements Serializable {
    public String imgUrl;
}
