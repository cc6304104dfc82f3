package model;

/**
 * Recommended video album of a category tab (/recommendList): mId, title and cover image.
 */
public class RecommendItem {
    private String mId;
    private String title;
    private String imageUrl;

    public String getmId() {
        return mId;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
