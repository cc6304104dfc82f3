/*
 * Fills the home-page shortcut list: each row shows the first word of the item's title and a round
 * icon, and a tap runs the item's listener. The icon is first set to the planet drawable, then a
 * favicon address built from the item URL is loaded into the same view. Any exception while
 * binding is printed and leaves the row only partly filled.
 */
package com.example.browser.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.browser.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import app.AppContext;
import model.HomeQuickItem;

/**
 * 快捷方式 适配器
 */
public class HomeQuickAdapter extends RecyclerView.Adapter<HomeQuickAdapter.HomeQuickViewHolder> {
    private List items;

    /**
     * 构造
     */
    public HomeQuickAdapter(List homeQuickItems) {
        items = homeQuickItems;
    }

    /**
     * 获取项目数组
     */
    public List getItems() {
        return this.items;
    }

    /**
     * 填入控件
     */
    @Override
    public void onBindViewHolder(HomeQuickViewHolder holder, int position) {
        try {
            HomeQuickItem item = (HomeQuickItem) items.get(position);
            // Shows only the text before the first space, e.g. "Example Domain" becomes "Example".
            holder.titleText.setText(item.getTitle().split(" ")[0]);
            holder.itemLayout.setOnClickListener(item.getOnClickListener());
            String icoUrl = item.getUrl();
            // Loads the local planet drawable first, so the icon shows something even if the
            // favicon request fails or the URL cannot be split.
            Glide.with(AppContext.getContext()).load(com.example.browser.R.drawable.planet).e().into(holder.iconView);
            icoUrl = icoUrl.split("/")[0] + "/" + icoUrl.split("/")[1] + "/" + icoUrl.split("/")[2] + "/favicon.ico";
            Glide.with(AppContext.getContext()).load(icoUrl).e().into(holder.iconView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化视图控件
     */
    @Override
    public HomeQuickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(com.example.browser.R.layout.home_quick_item, parent, false);
        return new HomeQuickViewHolder(view);
    }

    /**
     * 获取项目个数
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 视图控件实例化
     */
    static class HomeQuickViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        CircleImageView iconView;
        TextView titleText;

        public HomeQuickViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(com.example.browser.R.id.home_quick_item);
            iconView = view.findViewById(com.example.browser.R.id.home_quick_icon);
            titleText = view.findViewById(com.example.browser.R.id.home_quick_title);
        }
    }
}
