/*
 * Mutable bean for one generic list entry. It holds a numeric id, time, count and level; text for
 * the URL, name and summary; an icon; and three click listeners, one for the entry, one for a
 * "more" action and one for deletion. No field is checked or derived, so primitive fields read 0
 * and object fields read null until their setters run. Getters return the stored references
 * directly, so a Drawable set here stays shared with whoever else holds it.
 */
package app.list;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ItemInfo {

    private long id;
    /**
     * Stored as a long with no unit conversion; the caller decides what unit it carries.
     */
    private long time;
    private String url;
    private String name;
    private String summary;
    private int count;
    private int level;
    private Drawable icon;
    private View.OnClickListener clickListener;
    private View.OnClickListener moreClickListener;
    private View.OnClickListener deleteClickListener;


    public View.OnClickListener getDeleteClickListener() {
        return deleteClickListener;
    }


    public long getTime() {
        return time;
    }


    public String getName() {
        return name;
    }


    public String getSummary() {
        return summary;
    }


    public long getId() {
        return id;
    }


    public View.OnClickListener getClickListener() {
        return clickListener;
    }


    public View.OnClickListener getMoreClickListener() {
        return moreClickListener;
    }


    public Drawable getIcon() {
        return icon;
    }


    public int getCount() {
        return count;
    }


    public String getUrl() {
        return url;
    }


    public int getLevel() {
        return level;
    }


    public void setDeleteClickListener(View.OnClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }


    public void setTime(long time) {
        this.time = time;
    }


    public void setName(String name) {
        this.name = name;
    }


    public void setSummary(String summary) {
        this.summary = summary;
    }


    public void setId(long id) {
        this.id = id;
    }


    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }


    public void setMoreClickListener(View.OnClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }


    public void setIcon(Drawable icon) {
        this.icon = icon;
    }


    public void setCount(int count) {
        this.count = count;
    }


    public void setUrl(String url) {
        this.url = url;
    }


    public void setLevel(int level) {
        this.level = level;
    }
}
