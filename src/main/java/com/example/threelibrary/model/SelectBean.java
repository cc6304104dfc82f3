package com.example.threelibrary.model;

/**
 * One option of an action sheet; setName returns the bean so options can be built in one line.
 */
public class SelectBean {
    private String name;

    public String getName() {
        return name;
    }

    public SelectBean setName(String name) {
        this.name = name;
        return this;
    }
}
