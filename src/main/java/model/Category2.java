package model;

/**
 * Book tag shown as a tab of the book screen: id and name (newBookTags; -1 is the local shelf tab).
 */
public class Category2 {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
