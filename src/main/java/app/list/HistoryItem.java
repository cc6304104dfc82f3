/*
 * Mutable holder for one history row. It keeps the title, site and time as display strings, plus
 * listeners for the row and its delete button. Nothing is validated or derived, and HistoryAdapter
 * reads each getter when it binds the row.
 */
package app.list;

import android.view.View;

/**
 * 记录项
 */
public class HistoryItem {

    private String title;
    private String site;
    /**
     * Kept as a ready display string; HistoryAdapter puts it on the text view unchanged.
     */
    private String time;
    private View.OnClickListener itemClickListener;
    /**
     * Bound to the row's delete button.
     */
    private View.OnClickListener deleteClickListener;


    public View.OnClickListener getItemClickListener() {
        return itemClickListener;
    }


    public View.OnClickListener getDeleteClickListener() {
        return deleteClickListener;
    }


    public String getTime() {
        return time;
    }


    public String getTitle() {
        return title;
    }


    public String getSite() {
        return site;
    }


    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public void placeholder(int i) {

    }


    public void setDeleteClickListener(View.OnClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }


    public void setTime(String time) {
        this.time = time;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    public void setSite(String site) {
        this.site = site;
    }
}
