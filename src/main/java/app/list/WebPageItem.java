/*
 * Mutable holder for one open page. It keeps an int id, which WebPageAdapter shows plus one; a
 * title and a URL, which the adapter turns into row text; and listeners for the row and its delete
 * button. Nothing is validated, so a null title or URL is stored as is.
 */
package app.list;

import android.view.View;

/**
 * 网页项
 */
public class WebPageItem {

    /**
     * WebPageAdapter displays this value plus one, so id 0 appears as "1".
     */
    private int id;
    private String title;
    private String url;
    private View.OnClickListener deleteClickListener;
    private View.OnClickListener itemClickListener;


    public View.OnClickListener getDeleteClickListener() {
        return deleteClickListener;
    }


    public int getId() {
        return id;
    }


    public View.OnClickListener getItemClickListener() {
        return itemClickListener;
    }


    public String getUrl() {
        return url;
    }


    public String getTitle() {
        return title;
    }


    public void setDeleteClickListener(View.OnClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }


    public void setId(int id) {
        this.id = id;
    }


    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public void setUrl(String url) {
        this.url = url;
    }


    public void setTitle(String title) {
        this.title = title;
    }
}
