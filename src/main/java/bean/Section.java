package bean;

import model.Book;

import java.util.List;

/**
 * One book of the bundled Bible text as the listen screens read it (same raw file as model.Book:
 * id, name, chapters).
 */
public class Section {
    private int id;
    private String name;
    private List<Book.Chapter> chapters;

    public int getId() {
        return id;
    }

    /**
     * The book's name, shown as the row text and as the next screen's title.
     */
    public String getContent() {
        return name;
    }

    /**
     * The book's chapters, handed to the chapter screen.
     */
    public List<Book.Chapter> getZhangs() {
        return chapters;
    }
}
