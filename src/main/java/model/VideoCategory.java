package model;

/**
 * Video category shown as a tab of the video screen (/getVideoCategory): id and name.
 */
public class VideoCategory {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
