/*
 * Binds a list of BookmarkItem objects to RecyclerView rows inflated from bookmark_item. Each row
 * shows the title and site and uses the item's own click and edit listeners. The constructor keeps
 * the caller's list itself, and getItems returns that same list, so changes to it show up once the
 * adapter is notified.
 */
package com.example.browser.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.browser.R;

import java.util.List;

import model.BookmarkItem;

/**
 * 书签适配器
 */
public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder> {
    /**
     * Raw list. Every element must be a BookmarkItem, or onBindViewHolder throws
     * ClassCastException.
     */
    private List items;

    /**
     * 构造函数
     * @param bookmarkItems 书签的数组
     */
    public BookmarkAdapter(List bookmarkItems) {
        items = bookmarkItems;
    }

    /**
     * 获取书签的项目
     */
    public List getItems() {
        return this.items;
    }

    /**
     * 将书签填入控件
     */
    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, int position) {
        BookmarkItem item = (BookmarkItem) items.get(position);
        holder.titleText.setText(item.getTitle());
        holder.siteText.setText(item.getSite());
        // Listeners come from each item, so what a tap or an edit does is decided where the items
        // are built. Binding again replaces any listener left on a recycled row.
        holder.itemLayout.setOnClickListener(item.getOnClickListener());
        holder.editButton.setOnClickListener(item.getOnEditClickListener());
    }

    /**
     * 创建新的实例
     */
    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.bookmark_item, parent, false);
        return new BookmarkViewHolder(view);
    }

    /**
     * 获取数组的大小
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 书签的实例化
     */
    static class BookmarkViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView siteText;
        LinearLayout itemLayout;
        Button editButton;

        /**
         * Looks up the row's views once, so each later bind reuses them without searching the
         * layout again.
         */
        public BookmarkViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.bookmark_title_text);
            siteText = view.findViewById(R.id.bookmark_site_text);
            itemLayout = view.findViewById(R.id.bookmark_item);
            editButton = view.findViewById(R.id.bookmark_edit_button);
        }
    }
}
