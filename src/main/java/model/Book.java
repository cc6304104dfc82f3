package model;

import java.io.Serializable;
import java.util.List;

/**
 * One book of the bundled Bible text (raw new_shengjing / old_shengjing:
 * [{id, name, chapters: [{number, content: [{number, text}]}]}]). Chapters and verses are handed
 * between the reading screens as Serializable extras.
 */
public class Book implements Serializable {
    private int id;
    private String name;
    private List<Chapter> chapters;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    /**
     * One chapter: its number and its verses (content).
     */
    public static class Chapter implements Serializable {
        private int number;
        private List<Verse> content;

        public int getNumber() {
            return number;
        }

        public List<Verse> getContent() {
            return content;
        }

        /**
         * One verse: its number and text.
         */
        public static class Verse implements Serializable {
            private int number;
            private String text;

            public int getNumber() {
                return number;
            }

            public String getText() {
                return text;
            }
        }
    }
}
