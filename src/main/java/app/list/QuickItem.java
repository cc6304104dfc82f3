/*
 * Mutable holder for one shortcut. It keeps a title, whose first word QuickAdapter shows; a URL,
 * from which QuickAdapter builds the favicon address; and the listener for the row. Fields stay
 * null until they are set.
 */
package app.list;

import android.view.View;

/**
 * 快捷项
 */
public class QuickItem {

    private String title;
    private String url;
    private View.OnClickListener clickListener;


    public View.OnClickListener getClickListener() {
        return clickListener;
    }


    public String getTitle() {
        return title;
    }


    public String getUrl() {
        return url;
    }


    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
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
