/*
 * Shows browsing history entries in a RecyclerView. onCreateViewHolder inflates a history_item row
 * whose holder caches six views. onBindViewHolder fills those views from the HistoryItem at the
 * same index: a running number, the title, site and time as text, and listeners for the row and
 * its delete button. The list is kept by reference, so removals made by a delete listener appear
 * only after the adapter is notified.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.browser.R;

import java.util.List;

/**
 * 历史列表适配器
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    private List<HistoryItem> items;


    public HistoryAdapter(List<HistoryItem> items) {
        this.items = items;
    }


    /**
     * Holds the row's views, found once when the row is created.
     */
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


    @Override
    @NonNull
    public HistoryAdapter.HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_item, parent, false);
        return new HistoryViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        HistoryItem item = items.get(position);
        // The number comes from the row position, not from the item, so it starts at 1 and shifts
        // when earlier rows go: position 0 shows "1" and position 4 shows "5".
        holder.idText.setText(String.valueOf(position + 1));
        holder.titleText.setText(item.getTitle());
        holder.siteText.setText(item.getSite());
        // Time is shown exactly as stored; no formatting happens here.
        holder.timeText.setText(item.getTime());
        // Null listeners are set too, which clears any handlers a recycled row still had.
        holder.itemLayout.setOnClickListener(item.getItemClickListener());
        holder.deleteButton.setOnClickListener(item.getDeleteClickListener());
    }

}
