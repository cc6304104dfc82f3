/*
 * Mutable holder for one bookmark row: a title and a URL shown as text, one listener for the whole
 * row and one for its edit button. Every field is null until its setter runs, and BookmarkAdapter
 * passes the values on unchanged.
 */
package app.list;

import android.view.View;

/**
 * 收藏项
 */
public class BookmarkItem {

    private String title;
    private String url;
    /**
     * Attached to the row's edit button on each bind.
     */
    private View.OnClickListener editClickListener;
    /**
     * Attached to the row layout itself.
     */
    private View.OnClickListener itemClickListener;


    public View.OnClickListener getItemClickListener() {
        return itemClickListener;
    }


    public View.OnClickListener getEditClickListener() {
        return editClickListener;
    }


    public String getTitle() {
        return title;
    }


    public String getUrl() {
        return url;
    }


    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public void setEditClickListener(View.OnClickListener editClickListener) {
        this.editClickListener = editClickListener;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    public void setUrl(String url) {
        this.url = url;
    }


    public void placeholder(int i) {

    }
}
