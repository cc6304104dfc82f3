/*
 * Shows a centered popup that lists SuperBean rows with an optional title, and its height is
 * capped at 85% of the screen. Set the list, title and listener before the popup is shown, because
 * onCreate() reads them once to build the adapter and the title. Clicking a row passes that bean
 * and its position to the listener, then closes the popup.
 */
package com.example.threelibrary.XPopup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.R;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.lxj.xpopup.widget.VerticalRecyclerView;

import java.util.ArrayList;
import java.util.List;

import com.lxj.easyadapter.EasyAdapter;
import com.lxj.easyadapter.MultiItemTypeAdapter;
import com.lxj.easyadapter.ViewHolder;

public class ZhihuCommentPopup extends CenterPopupView {

    /**
     * Starts as an empty list, so the popup shows no rows unless setSuperBeanList supplies one.
     */
    public List<SuperBean> superBeanList = new ArrayList<>();

    public String title;

    VerticalRecyclerView recyclerView;

    private ItemClickListener commonListener;

    public ZhihuCommentPopup(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        recyclerView = findViewById(R.id.recyclerView);
        TextView titleTV=findViewById(R.id.title);
        // A null or blank title leaves the text that the layout already holds.
        if (StringUtils.isNotBlank(title)){
            titleTV.setText(title);
        }
        MultiItemTypeAdapter<SuperBean> adapter = new EasyAdapter<SuperBean>(superBeanList, R.layout.adapter_zhihu_comment) {

            @Override
            protected void bind(ViewHolder holder, SuperBean t, int position) {
                holder.setText(R.id.name, t.getName());
                // The avatar is hidden first so that each row starts hidden, and any image source
                // present shows it again.
                holder.getView(R.id.avatar).setVisibility(View.GONE);
                if (t.getCoverImgId() != 0) {
                    holder.getView(R.id.avatar).setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.avatar, t.getCoverImgId());
                }
                // Checks run in the order resource id, cover URL, avatar URL, so when several are
                // present the avatar URL is requested last on the same view.
                if (StringUtils.isNotBlank(t.getCoverImg())) {
                    holder.getView(R.id.avatar).setVisibility(View.VISIBLE);
                    TrStatic.loadImage((ImageView) holder.getView(R.id.avatar), t.getCoverImg());
                }
                if (StringUtils.isNotBlank(t.getAvatar())) {
                    holder.getView(R.id.avatar).setVisibility(View.VISIBLE);
                    TrStatic.loadImage((ImageView) holder.getView(R.id.avatar), t.getAvatar());
                }
            }
        };

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Throws NullPointerException if setCommonListener was never called. It reads the
                // current field, so a list replaced after onCreate() ran no longer matches the rows
                // shown.
                commonListener.onItemClick(superBeanList.get(position), position);
                // Dismissing after the callback means the listener runs while the popup is still
                // showing.
                dismiss();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getImplLayoutId() {
        // This layout must contain the recyclerView and title ids that onCreate() looks up.
        return R.layout.custom_bottom_popup;
    }

    // 设置最大高度为屏幕的.85
    @Override
    protected int getMaxHeight() {
        // For example, a screen 2000 px tall gives 1700, and the int cast drops any fraction.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * .85f);
    }

    public interface ItemClickListener {
        void onItemClick(SuperBean bean, int position);
    }

    public void setCommonListener(ItemClickListener commonListener) {
        this.commonListener = commonListener;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Call before onCreate() runs; the adapter keeps the list it was built with.
     */
    public void setSuperBeanList(List<SuperBean> superBeanList) {
        this.superBeanList = superBeanList;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
