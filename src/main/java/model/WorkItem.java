package model;

/**
 * One of the user's works (/myList: id, title, image, status 0 published / 2 draft) or a row of the
 * list-by-api screen (title, imageUrl).
 */
public class WorkItem {
    private int id;
    private String title;
    private String image;
    private String imageUrl;
    private int status;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getStatus() {
        return status;
    }
}
