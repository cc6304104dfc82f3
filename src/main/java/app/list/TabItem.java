/*
 * Data model for one tab, built on DataModel, holding the page title and URL through setters and
 * getters; values are kept exactly as given.
 */
package app.list;

import model.DataModel;

/**
 * 标签项
 */
public class TabItem extends DataModel {

    private int position;
    private String title;
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
