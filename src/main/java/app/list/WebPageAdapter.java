/*
 * Lists open web pages in a RecyclerView. Each row is inflated from web_page_item. Binding first
 * sets the item's delete and row listeners, then a number, the title and the host text. A blank
 * page, recognised by the title "about:blank", shows a fixed prompt and site name instead; any
 * other page shows its title and the host part of its URL. The list is held by reference, so
 * changes reach the screen only after the adapter is notified.
 */
package app.list;

import android.annotation.SuppressLint;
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

public class WebPageAdapter extends RecyclerView.Adapter<WebPageAdapter.WebPageViewHolder> {

    /**
     * Rows are read from this list by index, and getItemCount returns its size.
     */
    private List<WebPageItem> items;


    public WebPageAdapter(List<WebPageItem> items) {
        this.items = items;
    }


    static class WebPageViewHolder extends RecyclerView.ViewHolder {

        TextView idText;
        TextView titleText;
        TextView siteText;
        Button deleteButton;
        LinearLayout itemLayout;

        public WebPageViewHolder(View view) {
            super(view);
            idText = view.findViewById(R.id.web_page_id_text);
            titleText = view.findViewById(R.id.web_page_title_text);
            siteText = view.findViewById(R.id.web_page_site_text);
            deleteButton = view.findViewById(R.id.web_page_delete_button);
            itemLayout = view.findViewById(R.id.web_page_item);
        }
    }


    @Override
    @NonNull
    public WebPageAdapter.WebPageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.web_page_item, parent, false);
        return new WebPageAdapter.WebPageViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(WebPageAdapter.WebPageViewHolder holder, int position) {
        WebPageItem item = items.get(position);
        holder.deleteButton.setOnClickListener(item.getDeleteClickListener());
        holder.itemLayout.setOnClickListener(item.getItemClickListener());
        // A null title, or a URL without "//", throws here. The exception is printed; the row's
        // listeners are already this item's.
        try {
            // The number shown is the item's own id plus one, not the row position: id 0 shows
            // "1". If the ids do not follow list order, the numbers will not either.
            holder.idText.setText(String.valueOf(item.getId() + 1));
            String title = item.getTitle();
            // The match is exact and case-sensitive; only the literal "about:blank" gets the
            // placeholder.
            if (title.equals("about:blank")) {
                holder.titleText.setText("输入搜索内容");
                holder.siteText.setText("home.example");
            } else {
                holder.titleText.setText(title);
                holder.siteText.setText(item.getUrl().split("/")[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
