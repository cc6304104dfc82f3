/*
 * Bottom sheet of actions for one Photo. onCreate adds one menu entry per flag the photo enables:
 * download unless disabled, then delete, collect and uncollect. The entries are shown in a
 * four-column grid, and a tap dispatches on the entry's title. Download requests storage
 * permission, saves the image to the album and records the saved result in a cached list. Collect
 * and uncollect build a CollectBean for TrStatic.collect. Taps on delete and uncollect also call
 * the ActionListener, so setCommonListener has to be called first.
 */
package com.example.threelibrary.photo.addPhoto;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.R;
import com.example.threelibrary.model.CollectBean;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.jgl.baselibrary.model.RemenBean;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPermission;
import com.lxj.xpopup.util.SmartGlideImageLoader;
import com.lxj.xpopup.util.XPopupUtils;

import toast.ToastUtil;
import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PhotoFunPopup extends BottomPopupView  {
    /**
     * Filled once in onCreate; the order of the flag checks there fixes the order of the grid.
     */
    List<RemenBean> menuItems = new ArrayList<>();
    private ArrayList<String> texts;
    WrapRecyclerView recyclerView;
    private ActionListener listener;
    public Photo photo;
    /**
     * Passed unchanged to onItemAction as actionPosition when delete is tapped.
     */
    public int position;
    /** 操作项点击监听接口 */
    public interface ActionListener {
        /**
         * Called on delete with the popup's own photo and position.
         */
        void onItemAction(Photo photo, int actionPosition);
        /**
         * Called after delete and after uncollect, once the popup has been dismissed.
         */
        void onDataChanged();
    }
    public PhotoFunPopup(Context context, Photo photo, int position) {
        super(context);
        this.photo = photo;
        this.position = position;
    }
    private void collectPhoto(Photo photo) {
        CollectBean collectBean = new CollectBean();
        // Collect sends status 1 and the photo's mId as both collect id and parent id;
        // uncollectPhoto sends status 2 for the same ids.
        collectBean.setCollectType(26);
        collectBean.setCollectId(photo.getmId());
        collectBean.setParentMId(photo.getmId());
        collectBean.setCoverImg(photo.getImgUrl());
        collectBean.setSummary(photo.getSummary());
        collectBean.setStatus(1);
        collectBean.setDetailType("1");
        collectBean.setTitle(photo.getSummary());
        collectBean.setToastMsg("收藏成功");
        TrStatic.collect(collectBean);
    }

    private void deletePhoto(Photo photo) {
        // The deletion itself is left to the listener. The photo argument is not read here;
        // this.photo is passed instead.
        listener.onItemAction(this.photo, position);
        dismiss();
    }

    private void uncollectPhoto(Photo photo) {
        CollectBean collectBean = new CollectBean();
        collectBean.setCollectId(photo.getmId());
        collectBean.setParentMId(photo.getmId());
        collectBean.setStatus(2);
        collectBean.setToastMsg("取消收藏成功");
        // Event 10023 carries the photo and is posted before the uncollect request is sent.
        TrStatic.postEventWithData(10023, photo);
        TrStatic.collect(collectBean);
    }
    @Override
    protected void onCreate() {
        super.onCreate();

        texts = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            texts.add("这是一个自定义Bottom类型的弹窗！你可以在里面添加任何滚动的View，我已经智能处理好嵌套滚动，你只需编写UI和逻辑即可！");
        }

        // Each flag adds one RemenBean holding a drawable id and a title. The click handler
        // matches on that same title text.
        if(!photo.isDisableDown()) {
            RemenBean item;
            item = new RemenBean();
            item.setId(R.drawable.ic_down);
            item.setTitle("下载");
            menuItems.add(item);
        }
        if(photo.isCanDel()) {
            RemenBean item;
            item = new RemenBean();
            item.setId(R.drawable.ic_del);
            item.setTitle("删除");
            menuItems.add(item);
        }
        if (photo.isCanCollect()) {
            RemenBean item;
            item = new RemenBean();
            item.setId(R.drawable.ic_collect);
            item.setTitle("收藏");
            menuItems.add(item);
        }
        if(photo.isCanUnCollect()) {
            RemenBean item;
            item = new RemenBean();
            item.setId(R.drawable.ic_uncollect);
            item.setTitle("取消收藏");
            menuItems.add(item);
        }

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Four columns, so up to four actions fit in one row.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        BaseRecyclerAdapter<RemenBean> adapter = new BaseRecyclerAdapter<RemenBean>(menuItems) {
            @Override
            protected int getItemLayoutId(RemenBean item) {
                return R.layout.item_share;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, final RemenBean bean, int position, int viewType) {
                holder.setText(R.id.remen_title, bean.getTitle());
                ImageView iconView = (ImageView) holder.getView(R.id.remen_img);
                // bean.id holds the drawable resource id set in onCreate.
                iconView.setImageResource(bean.id);
                View parentView = holder.getView(R.id.parent);
                parentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(bean.getTitle() == "下载") {
                            downloadImage(photo.getImgUrl());
                            PhotoFunPopup.this.dismiss();
                        }
                        // For delete, deletePhoto runs the listener's onItemAction and dismisses
                        // the popup before onDataChanged is called.
                        if(bean.getTitle() == "删除") {
                            deletePhoto(photo);
                            PhotoFunPopup.this.dismiss();
                            listener.onDataChanged();
                        }
                        if(bean.getTitle() == "收藏") {
                            collectPhoto(photo);
                            PhotoFunPopup.this.dismiss();
                        }
                        if(bean.getTitle() == "取消收藏") {
                            uncollectPhoto(photo);
                            PhotoFunPopup.this.dismiss();
                            listener.onDataChanged();
                        }
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDismiss() {
        Log.e("tag", "知乎评论 onDismiss");
    }

    @Override
    protected void onShow() {
        super.onShow();
        Log.e("tag", "知乎评论 onShow");
    }

    protected void downloadImage(String img) {
        // The save happens only inside the granted callback; a denial only shows a toast.
        XPermission.create(getContext(), "STORAGE")
            .callback(new XPermission.SimpleCallback() {
                @Override
                public void onGranted() {
                    XPopupUtils.saveBmpToAlbum(getContext(), new SmartGlideImageLoader(), img, new XPopupUtils.SaveCallback() {
                        @Override
                        public void callback(Object arg) {
                            // The callback's argument is recorded as text in the "mydonwImgList"
                            // cache.
                            String donwImg = arg.toString();

                            List<String> mydonwImgList = TrStatic.getCacheList("mydonwImgList",String.class);
                            // A missing or empty cached list is replaced by a new one, so the
                            // first save starts a list of one item. The toast then reads the list
                            // back from the cache to show its size.
                            if(mydonwImgList == null || mydonwImgList.size() == 0) {
                                mydonwImgList = new ArrayList<String>();
                            }
                            mydonwImgList.add(donwImg);
                            TrStatic.saveCacheObject("mydonwImgList",mydonwImgList);
                            ToastUtil.show("相册内容长度为"+TrStatic.getCacheList("mydonwImgList", String.class).size());
                        }
                    });
                }

                @Override
                public void onDenied() {
                    Toast.makeText(getContext(), "没有保存权限，保存功能无法使用！", Toast.LENGTH_SHORT).show();
                }
            }).request();
    }
    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_photo_fun;//自定义你的弹窗布局
    }

    @Override
    protected int getMaxHeight() {
        // Caps the popup at 90% of XPopupUtils.getScreenHeight's value. For example, 2000 gives 1800.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * .9f);
    }

    /**
     * Set this before delete or uncollect is tapped, because those paths call the listener without
     * a null check.
     */
    public void setCommonListener(ActionListener listener) {
        this.listener = listener;
    }
}
