/*
 * Shows history entries as numbered RecyclerView rows inflated from history_item. Each row shows
 * the title, site and time, with the entry's own click and delete listeners. The caller's list is
 * stored directly, so the caller changes that list and then notifies the adapter.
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

import model.HistoryItem;

/**
 * 历史记录的适配器
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
    /**
     * Elements are cast to HistoryItem in onBindViewHolder, so every element must be one.
     */
    private List items;

    public HistoryAdapter(List historyItems) {
        items = historyItems;
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        HistoryItem item = (HistoryItem) items.get(position);
        // Numbers rows from 1: position 0 shows "1" and position 4 shows "5". The number follows
        // list position, so it shifts when earlier entries are removed and the rows are bound
        // again.
        holder.idText.setText(String.valueOf(position + 1));
        holder.titleText.setText(item.getTitle());
        holder.siteText.setText(item.getSite());
        holder.timeText.setText(item.getTime());
        holder.itemLayout.setOnClickListener(item.getOnClickListener());
        // Deleting is left to the item's listener; the adapter itself never removes entries.
        holder.deleteButton.setOnClickListener(item.getOnDeleteClickListener());
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.history_item, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The row count is read from the shared list each time it is asked for.
        return items.size();
    }

    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView idText;
        TextView titleText;
        TextView siteText;
        TextView timeText;
        LinearLayout itemLayout;
        Button deleteButton;

        public HistoryViewHolder(View view) {
            super(view);
            idText = view.findViewById(R.id.history_id_text);
            titleText = view.findViewById(R.id.history_title_text);
            siteText = view.findViewById(R.id.history_site_text);
            timeText = view.findViewById(R.id.history_time_text);
            itemLayout = view.findViewById(R.id.history_item);
            deleteButton = view.findViewById(R.id.history_delete_button);
        }
    }
}
