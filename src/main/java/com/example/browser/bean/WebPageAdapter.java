/*
 * Lists web-page items as rows inflated from web_page_item, each with a number, title and host
 * plus the item's own delete and click listeners. An item whose title is "about:blank" shows fixed
 * placeholder text instead. An exception while filling in the text is printed, and the rest of
 * that row is left as it was.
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

import model.WebPageItem;

/**
 * 网页adapter
 */
public class WebPageAdapter extends RecyclerView.Adapter<WebPageAdapter.WebPageViewHolder> {
    private List items;

    /**
     * 构造
     */
    public WebPageAdapter(List webPageItems) {
        items = webPageItems;
    }

    /**
     * 填入视图
     */
    @Override
    public void onBindViewHolder(WebPageViewHolder holder, int position) {
        WebPageItem item = (WebPageItem) items.get(position);
        // Listeners are attached before the try block, so the row stays clickable and deletable
        // even when filling in the text throws.
        holder.deleteButton.setOnClickListener(item.getOnDeleteClickListener());
        holder.itemLayout.setOnClickListener(item.getOnClickListener());
        try {
            // Shows the item's stored id plus one, e.g. id 0 displays "1". It uses getId, not the
            // adapter position.
            holder.idText.setText(String.valueOf(item.getId() + 1));
            String url = item.getTitle();
            // A blank page gets a placeholder title and site text instead of its raw address.
            if (url.equals("about:blank")) {
                holder.titleText.setText("输入搜索内容");
                holder.siteText.setText("browser.example");
            } else {
                holder.titleText.setText(url);
                holder.siteText.setText(item.getUrl().split("/")[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建列表项视图
     */
    @Override
    public WebPageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(com.example.browser.R.layout.web_page_item, parent, false);
        return new WebPageViewHolder(view);
    }

    /**
     * 获取Item数目
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * web实例化
     */
    static class WebPageViewHolder extends RecyclerView.ViewHolder {
        TextView idText;
        TextView titleText;
        TextView siteText;
        Button deleteButton;
        LinearLayout itemLayout;

        public WebPageViewHolder(View view) {
            super(view);
            idText = view.findViewById(com.example.browser.R.id.web_page_id_text);
            titleText = view.findViewById(com.example.browser.R.id.web_page_title_text);
            siteText = view.findViewById(com.example.browser.R.id.web_page_site_text);
            deleteButton = view.findViewById(com.example.browser.R.id.web_page_delete_button);
            itemLayout = view.findViewById(com.example.browser.R.id.web_page_item);
        }
    }
}
