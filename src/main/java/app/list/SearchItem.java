/*
 * Data model for one search result, built on DataModel, holding a title, a summary and a URL set
 * through setters. Values are stored exactly as given with no check, so each reads null until its
 * setter runs.
 */
package app.list;

import model.DataModel;

/**
 * 搜索项
 */
public class SearchItem extends DataModel {

    private int position;
    private String title;
    private String summary;
    private String url;


    public void setSummary(String summary) {
        this.summary = summary;
    }


    public void setUrl(String url) {
        this.url = url;
    }


    public int getPosition() {
        return position;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    public String getSummary() {
        return summary;
    }


    public String getUrl() {
        return url;
    }


    public String getTitle() {
        return title;
    }
}
