package com.example.threelibrary.model;

/**
 * Tag chosen for a new post; only its id is sent (comma-joined with the others).
 */
public class CircleTagListEntity {
    private int id;

    public int getId() {
        return id;
    }
}
