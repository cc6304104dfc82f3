/*
 * Shows home-screen shortcuts in a RecyclerView. Each row is inflated from home_quick_item.
 * Binding sets the first word of the title, the row's click listener and an icon loaded with
 * Glide: first a bundled image, then the site's favicon.ico built from the item's URL. Any
 * exception during binding is caught and printed, and the later steps of that bind are then
 * skipped.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.browser.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 快捷列表适配器
 */
public class QuickAdapter extends RecyclerView.Adapter<QuickAdapter.QuickViewHolder> {

    /**
     * Kept by reference; getItems returns this same list.
     */
    private List<QuickItem> items;


    public QuickAdapter(List<QuickItem> items) {
        this.items = items;
    }


    /**
     * 绑定布局
     */
    static class QuickViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemLayout;
        CircleImageView iconImage;
        TextView titleText;

        public QuickViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.home_quick_item);
            iconImage = view.findViewById(R.id.home_quick_icon);
            titleText = view.findViewById(R.id.home_quick_title);
        }
    }


    @Override
    @NonNull
    public QuickViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_quick_item, parent, false);
        return new QuickViewHolder(view);
    }


    @Override
    public void onBindViewHolder(QuickViewHolder holder, int position) {
        try {
            QuickItem quickItem = items.get(position);
            // Only the text before the first space is shown, so "Example Domain" becomes
            // "Example". A title without spaces is shown whole.
            holder.titleText.setText(quickItem.getTitle().split(" ")[0]);
            holder.itemLayout.setOnClickListener(quickItem.getClickListener());

            //首先显示默认图片
            String iconAddress = quickItem.getUrl();
            Glide.with(holder.itemView.getContext()).load(R.drawable.planet).centerInside().into(holder.iconImage);

            //如果图标存在那么就显示图标
            String url1 = iconAddress.split("/")[0] + "/" + iconAddress.split("/")[1] + "/" + iconAddress.split("/")[2] + "/favicon.ico";
            Glide.with(holder.itemView.getContext()).load(url1).centerInside().into(holder.iconImage);
        } catch (Exception e) {
            // The exception is only printed; the row keeps whatever text, listener and image were
            // set before the failure.
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Returns the live list, not a copy.
     */
    public List<QuickItem> getItems() {
        return items;
    }
}
