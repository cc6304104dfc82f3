/*
 * Stand-in for XPopup (com.lxj.xpopup), not the real library: a full-screen black image viewer.
 * A ViewPager (field pager, built in code) shows one ImageView per entry of the image list, filled
 * through the XPopupImageLoader, starting at the position given to setSrcView. A subclass layout
 * (getImplLayoutId) is laid over the pager as its menus and needs no pager of its own; without
 * one, a page counter and a save button are shown (isShowIndicator / isShowSaveButton). Tapping an
 * image calls onRelease(), which dismisses. Paging reports to the OnSrcViewUpdateListener. No zoom,
 * no open/close animation from the source view.
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lxj.xpopup.interfaces.XPopupImageLoader;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageViewerPopupView extends BasePopupView implements View.OnClickListener {
    protected PopupContainer photoViewContainer;
    protected ViewPager pager;
    protected List<Object> urls = new ArrayList<>();
    protected int position;
    protected ImageView srcView;
    protected XPopupImageLoader imageLoader;
    protected OnSrcViewUpdateListener srcViewUpdateListener;
    protected boolean isShowIndicator = true;
    protected boolean isShowSaveButton = true;
    protected TextView tv_pager_indicator;
    protected TextView tv_save;

    public ImageViewerPopupView(Context context) {
        super(context);
    }

    @Override
    protected void initPopupContent() {
        photoViewContainer = new PopupContainer(getContext());
        photoViewContainer.setBackgroundColor(Color.BLACK);
        pager = new ViewPager(getContext());
        pager.setId(View.generateViewId());
        photoViewContainer.addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        View impl = createImplView(photoViewContainer);
        if (impl != null) {
            photoViewContainer.addView(impl);
        } else {
            addDefaultControls();
        }
        addView(photoViewContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void addDefaultControls() {
        tv_pager_indicator = new TextView(getContext());
        tv_pager_indicator.setTextColor(Color.WHITE);
        tv_pager_indicator.setTextSize(16);
        LayoutParams indicatorLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicatorLp.bottomMargin = dp(24);
        photoViewContainer.addView(tv_pager_indicator, indicatorLp);

        tv_save = new TextView(getContext());
        tv_save.setText("保存");
        tv_save.setTextColor(Color.WHITE);
        tv_save.setTextSize(16);
        tv_save.setPadding(dp(12), dp(6), dp(12), dp(6));
        tv_save.setOnClickListener(this);
        LayoutParams saveLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        saveLp.gravity = Gravity.BOTTOM | Gravity.END;
        saveLp.bottomMargin = dp(18);
        saveLp.rightMargin = dp(12);
        photoViewContainer.addView(tv_save, saveLp);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        pager.setAdapter(new PhotoPagerAdapter());
        pager.setCurrentItem(position, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                position = i;
                showPagerIndicator();
                if (srcViewUpdateListener != null) {
                    srcViewUpdateListener.onSrcViewUpdate(ImageViewerPopupView.this, i);
                }
            }
        });
        showPagerIndicator();
        if (tv_save != null) {
            tv_save.setVisibility(isShowSaveButton ? View.VISIBLE : View.GONE);
        }
    }

    private void showPagerIndicator() {
        if (tv_pager_indicator == null) {
            return;
        }
        if (isShowIndicator && urls.size() > 1) {
            tv_pager_indicator.setVisibility(View.VISIBLE);
            tv_pager_indicator.setText((position + 1) + "/" + urls.size());
        } else {
            tv_pager_indicator.setVisibility(View.GONE);
        }
    }

    public ImageViewerPopupView setImageUrls(List<Object> urls) {
        this.urls = urls;
        return this;
    }

    /** The view the viewer was opened from and the page to start at. */
    public ImageViewerPopupView setSrcView(ImageView srcView, int position) {
        this.srcView = srcView;
        this.position = position;
        return this;
    }

    public ImageViewerPopupView setXPopupImageLoader(XPopupImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public ImageViewerPopupView isShowIndicator(boolean isShow) {
        this.isShowIndicator = isShow;
        return this;
    }

    public ImageViewerPopupView isShowSaveButton(boolean isShowSaveButton) {
        this.isShowSaveButton = isShowSaveButton;
        return this;
    }

    public ImageViewerPopupView setSrcViewUpdateListener(OnSrcViewUpdateListener srcViewUpdateListener) {
        this.srcViewUpdateListener = srcViewUpdateListener;
        return this;
    }

    /** Replaces the source view (may be null when the page has none). */
    public void updateSrcView(ImageView imageView) {
        this.srcView = imageView;
    }

    /** Called when the shown image is tapped; closes the viewer. */
    public void onRelease() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v == tv_save) {
            save();
        }
    }

    /** Saves the current image to the album through the image loader. */
    protected void save() {
        if (imageLoader == null || position < 0 || position >= urls.size()) {
            return;
        }
        XPopupUtils.saveBmpToAlbum(getContext(), imageLoader, urls.get(position), null);
    }

    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls == null ? 0 : urls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (imageLoader != null) {
                imageLoader.loadImage(position, urls.get(position), imageView);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRelease();
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Pages are rebuilt after the list changed (e.g. an image was removed).
            return POSITION_NONE;
        }
    }
}
