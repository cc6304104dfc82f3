/*
 * Shows a list of bookmarks in a RecyclerView. Each row is inflated from the bookmark_item layout,
 * and its holder looks up the row's views once. Binding copies one BookmarkItem's title, URL and
 * two click listeners into the row. The adapter keeps the caller's list by reference rather than a
 * copy, so changes to that list, or to the one getItems returns, reach the screen only after the
 * caller notifies the adapter.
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
 * 收藏列表适配器
 */
public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder> {

    /**
     * Must not be null, because getItemCount calls size on it. Rows are read from it by index.
     */
    private List<BookmarkItem> items;


    public BookmarkAdapter(List<BookmarkItem> items) {
        this.items = items;
    }


    /**
     * Caches the four views of one row so that binding does not repeat findViewById.
     */
    static class BookmarkViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView siteText;
        LinearLayout itemLayout;
        Button editButton;

        public BookmarkViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.bookmark_title_text);
            siteText = view.findViewById(R.id.bookmark_site_text);
            itemLayout = view.findViewById(R.id.bookmark_item);
            editButton = view.findViewById(R.id.bookmark_edit_button);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, int position) {
        BookmarkItem item = items.get(position);
        holder.titleText.setText(item.getTitle());
        holder.siteText.setText(item.getUrl());
        // Both listeners are set on every bind, even when they are null, so a recycled row never
        // keeps the previous item's handlers.
        holder.itemLayout.setOnClickListener(item.getItemClickListener());
        holder.editButton.setOnClickListener(item.getEditClickListener());
    }


    @Override
    @NonNull
    public BookmarkAdapter.BookmarkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With attachToRoot false the parent still supplies layout parameters, and RecyclerView
        // adds the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bookmark_item, parent, false);
        return new BookmarkViewHolder(view);
    }


    /**
     * Returns the live list, not a copy.
     */
    public List<BookmarkItem> getItems() {
        return items;
    }

}
