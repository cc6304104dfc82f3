/*
 * Shows a centered popup that lists SuperBean entries as rows the user can tick on or off, then
 * passes the whole list back on confirm. setSuperBeanList stores the list it is given and, once
 * the adapter exists, rebinds the adapter to it. A tap on a row flips that entry's checked flag in
 * place, notifies the CommonListener and redraws only that row. A tap on the outer area closes the
 * popup, the success button hands the list to onSubmit, and the add button opens
 * AddFolderActivity. The title and the superBean given before onCreate set the header texts.
 */
package com.example.threelibrary.XPopup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.R;
import com.example.threelibrary.add.AddFolderActivity;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.ArrayList;
import java.util.List;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

/**
 * 弹出视图：标签列表选择
 */
public class FolderPopup extends CenterPopupView {
    /**
     * Built in onCreate and null before then; setSuperBeanList checks it, so a list can be given
     * either before or after the popup is created.
     */
    public BaseRecyclerAdapter<SuperBean> adapter;
    /**
     * The rows on screen and the list handed to onSubmit; each row tap changes the checked flag of
     * its entry in place.
     */
    public List<SuperBean> superBeans = new ArrayList<SuperBean>();
    /**
     * Describes the popup as a whole rather than any single row: its create_title labels the
     * create row and its fun value goes to AddFolderActivity.
     */
    public SuperBean superBean;
    /**
     * Optional. Without it, a row tap only redraws the row, and the success button only closes the
     * popup.
     */
    private CommonListener commonListener;

    public String title;
    WrapRecyclerView recyclerView;

    public FolderPopup(Context context, SuperBean superBean) {
        super(context);
        this.superBean = superBean;
    }

    /**
     * Keeps the list returned by TrStatic.cloneSuperBeans, not the caller's list. Before onCreate() runs,
     * adapter is null and the stored list is picked up when the adapter is built.
     */
    public void setSuperBeanList(List<SuperBean> superBeans) {
        this.superBeans = TrStatic.cloneSuperBeans(superBeans);
        if (this.adapter != null) {
            this.adapter.setData(this.superBeans);
        }
    }

    public void setCommonListener(CommonListener commonListener) {
        this.commonListener = commonListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.tags_popup;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        //绑定数据
        recyclerView = (WrapRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        TextView titleView = (TextView) findViewById(R.id.title);
        // title must be set before onCreate() runs. A blank title leaves the layout's own text.
        if (StringUtils.isNotBlank(title)) {
            titleView.setText(this.title);
        }

        findViewById(R.id.parent).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // With a listener, the listener gets the whole list with its checked flags and decides
        // what to do. Without one, only dismiss() runs.
        findViewById(R.id.success).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonListener != null) {
                    commonListener.onSubmit(superBeans);
                } else {
                    dismiss();
                }
            }
        });

        // A null superBean or a null title leaves the create_title view with the layout's own
        // text.
        if (superBean != null && superBean.getTitle() != null) {
            ((TextView) findViewById(R.id.create_title)).setText(superBean.getCreate_title());
        }

        findViewById(R.id.add_tag).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Needs a non-null superBean; its fun value is passed on as the "fun" extra.
                bundle.putInt("fun", superBean.getFun());
                intent.putExtras(bundle);
                intent.setClass(getContext(), AddFolderActivity.class);
                // Nothing in this class reloads the list afterwards; a new list has to come in
                // through setSuperBeanList.
                getActivity().startActivity(intent);
            }
        });


        // The adapter starts on the current superBeans; a later setSuperBeanList swaps in the new
        // list through setData.
        recyclerView.setAdapter(adapter = new BaseRecyclerAdapter<SuperBean>(superBeans) {

            @Override
            protected int getItemLayoutId(SuperBean superBean) {
                return R.layout.adapter_zhihu_comment;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, SuperBean superBean, final int position, int viewType) {
                holder.setText(R.id.name, superBean.getName());

                // The avatar is hidden first because row views are reused, and any of the three
                // image sources below shows it again. If several are set, later calls write over
                // earlier ones, and the avatar URL is loaded last.
                holder.getView(R.id.avatar).setVisibility(View.GONE);
                if (superBean.getCoverImgId() != 0) {
                    holder.getView(R.id.avatar).setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.avatar, superBean.getCoverImgId());
                    // A color of 0 means no tint is applied.
                    if (superBean.getCoverImgColor() != 0) {
                        TrStatic.tintImageView(holder.getView(R.id.avatar), superBean.getCoverImgColor());
                    }
                }

                //展示封面图
                if (StringUtils.isNotBlank(superBean.getCoverImg())) {
                    holder.getView(R.id.avatar).setVisibility(View.VISIBLE);
                    TrStatic.loadImage(((ImageView) holder.getView(R.id.avatar)), superBean.getCoverImg());
                }
                //展示头像
                if (StringUtils.isNotBlank(superBean.getAvatar())) {
                    holder.getView(R.id.avatar).setVisibility(View.VISIBLE);
                    TrStatic.loadImage(((ImageView) holder.getView(R.id.avatar)), superBean.getAvatar());
                }

                // checked is an int flag in which 1 means selected; any other value shows no tick.
                if (superBean.checked == 1) {
                    holder.setImageResource(R.id.avatar_right, R.drawable.mdi_check_bold).setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.avatar_right, R.drawable.mdi_check_bold);
                    TrStatic.tintImageView(holder.getView(R.id.avatar_right), R.color.main);
                } else {
                    holder.setImageResource(R.id.avatar_right, R.drawable.mdi_check_bold).setVisibility(View.GONE);
                }

                holder.getView(R.id.parent).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips 1 to 0 and any other value to 1; for example, an unset 0 becomes
                        // 1.
                        if (superBeans.get(position).checked == 1) {
                            superBeans.get(position).setChecked(0);
                        } else {
                            superBeans.get(position).setChecked(1);
                        }
                        if (commonListener != null) {
                            // The listener sees the flag after it has been flipped.
                            commonListener.onItemChecked(superBeans.get(position), position);
                        }
                        // Only the tapped row is redrawn, not the whole list.
                        adapter.updateItem(superBeans, position);
                    }
                });
            }
        });

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * onItemChecked fires on every row tap with the new state; onSubmit gets every entry, both
     * checked and unchecked.
     */
    public interface CommonListener {
        void onItemChecked(SuperBean superBean, int position);

        void onSubmit(List<SuperBean> superBeans);
    }

}
