package model;

/**
 * One row of the Bible book list: the book's id and its name as the row text.
 */
public class CatalogItem {
    private int id;
    private String content;

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
