/*
 * Lists search suggestions as rows inflated from suggest_item. Each row shows the suggestion text
 * and runs the item's own click listener. The caller's list is stored directly, and its elements
 * must be SuggestItem.
 */
package com.example.browser.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.browser.R;

import java.util.List;

import model.SuggestItem;

/**
 * 搜索建议 适配器
 */
public class SuggestAdapter extends RecyclerView.Adapter<SuggestAdapter.SuggestViewHolder> {
    private List items;

    /**
     * 构建建议框
     */
    public SuggestAdapter(List homeQuickItems) {
        items = homeQuickItems;
    }

    @Override
    public void onBindViewHolder(SuggestViewHolder holder, int position) {
        SuggestItem item = (SuggestItem) items.get(position);
        // The click handler is supplied by each item, so choosing a suggestion is handled where
        // the items are built. Binding again replaces any listener left on a recycled row.
        holder.itemLayout.setOnClickListener(item.getOnClickListener());
        holder.textView.setText(item.getText());
    }

    @Override
    public SuggestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(com.example.browser.R.layout.suggest_item, parent, false);
        return new SuggestViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Size is read from the shared list each time, so the caller must notify the adapter after
        // changing the list.
        return items.size();
    }

    static class SuggestViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        TextView textView;

        public SuggestViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(com.example.browser.R.id.suggest_item);
            textView = view.findViewById(com.example.browser.R.id.suggest_text);
        }
    }
}
