/*
 * Shows search suggestions in a RecyclerView. Rows are inflated from suggest_item, and each bind
 * puts one SuggestItem's text and click listener on its row. The list is kept by reference, so a
 * caller that changes its contents must notify the adapter before the rows update.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.browser.R;

import java.util.List;

/**
 * 建议列表适配器
 */
public class SuggestAdapter extends RecyclerView.Adapter<SuggestAdapter.SuggestViewHolder> {

    private List<SuggestItem> items;


    public SuggestAdapter(List<SuggestItem> items) {
        this.items = items;
    }


    static class SuggestViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemLayout;
        TextView textView;

        public SuggestViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.suggest_item);
            textView = view.findViewById(R.id.suggest_text);
        }
    }


    @Override
    @NonNull
    public SuggestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent supplies layout parameters while RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.suggest_item, parent, false);
        return new SuggestViewHolder(view);
    }


    @Override
    public void onBindViewHolder(SuggestViewHolder holder, int position) {
        SuggestItem item = items.get(position);
        // A null listener clears any handler left on a recycled row.
        holder.itemLayout.setOnClickListener(item.getClickListener());
        holder.textView.setText(item.getText());
    }


    @Override
    public int getItemCount() {
        return items.size();
    }
}
