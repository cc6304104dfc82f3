/*
 * Shows a full-screen image pager over a list of Photo objects, with a page counter, a back button
 * and a menu that opens a PhotoFunPopup for the photo on screen. loadPhotos fills photoItems with
 * the resolved URL of each photo and hands them to the parent viewer, and setSrcView records the
 * opening position so that onCreate can draw the counter. Choosing an action in PhotoFunPopup
 * removes the entry from photoItems at once and sends a delete request. On success it tells the
 * UpdateBackViewListener, then rebinds the pager and counter after a delay. In preview mode the
 * menus stay hidden and a release goes to the parent's handling; otherwise each release toggles
 * both menus together.
 */
package com.example.threelibrary.XPopup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.threelibrary.R;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.photo.addPhoto.PhotoFunPopup;
import com.example.threelibrary.util.TrStatic;
import com.lxj.xpopup.core.ImageViewerPopupView;

import toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import com.lxj.xpopup.XPopup;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CustomImageViewerPopup extends ImageViewerPopupView {
    /**
     * These views are looked up in onCreate() and are null until then, so updatePageCount and the
     * non-preview branch of onRelease need onCreate to have run.
     */
    public TextView countText;
    public LinearLayout topMenu, bottomMenu, moreFunMenu, backButton;
    /**
     * Set to this popup in onCreate; the delayed runnable in showFunPopup uses it to reach the
     * popup from inside the nested anonymous classes.
     */
    public CustomImageViewerPopup self;

    /**
     * URLs shown by the pager, in the same order as photos. loadPhotos appends to this list rather
     * than replacing it, and a delete action removes one entry by its position.
     */
    List<Object> photoItems = new ArrayList<Object>();
    /**
     * The Photo objects behind the pages; showFunPopup indexes this list by the pager's current
     * item to pick the photo it hands to PhotoFunPopup.
     */
    List<Photo> photos = new ArrayList<Photo>();

    /**
     * Index of the page on screen, as last recorded by setSrcView or showFunPopup. For example,
     * index 2 of 5 photos makes the counter show 3/5.
     */
    public int currentPosition = 0;
    /**
     * Defaults to true. It is read in onCreate() and onRelease(), so setJustPreview(false) must be called before
     * onCreate() runs, or the menus start hidden.
     */
    public boolean justPreview = true;
    /**
     * Told after a server delete succeeds, so the list that opened the viewer can drop the same
     * photo. It must be set through setOnUpdateBackViewListener before any delete action runs.
     */
    private UpdateBackViewListener updateBackViewListener;

    public void setJustPreview(boolean justPreview) {
        this.justPreview = justPreview;
    }


    public void setOnUpdateBackViewListener(UpdateBackViewListener updateBackViewListener) {
        this.updateBackViewListener = updateBackViewListener;
    }
    /**
     * Implemented by the screen that owns the thumbnails; position is the index the photo had in
     * the viewer before it was removed.
     */
    public interface UpdateBackViewListener {
        //更新原列表视图
        void onPhotoRemoved(Photo photo, int position);
    }

    public CustomImageViewerPopup(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        self = CustomImageViewerPopup.this;
        countText = (TextView) findViewById(R.id.count_total);
        topMenu = (LinearLayout) findViewById(R.id.top_menu);
        bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);
        moreFunMenu = (LinearLayout) findViewById(R.id.more_fun);
        backButton = (LinearLayout) findViewById(R.id.back);

        if (justPreview == true) {
            topMenu.setVisibility(View.GONE);
            bottomMenu.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        moreFunMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFunPopup();
            }
        });

        // The total comes from photoItems, so loadPhotos must run before onCreate; otherwise the
        // counter reads 1/0.
        countText.setText(currentPosition + 1 + "/" + photoItems.size());
    }

    @Override
    public void onRelease() {
        if (justPreview == true) {
            super.onRelease();
        } else {
            // Hiding clears both menus and showing restores both.
            if (topMenu.getVisibility() == View.VISIBLE) {
                topMenu.setVisibility(View.GONE);
                bottomMenu.setVisibility(View.GONE);
            } else {
                topMenu.setVisibility(View.VISIBLE);
                bottomMenu.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public ImageViewerPopupView setSrcView(ImageView imageView, int position) {
        ToastUtil.log("position:--->" + position);
        // The position of the photo that was opened is stored.
        currentPosition = position;
        return super.setSrcView(imageView, position);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.custom_image_viewer_popup;
    }

    /**
     * Resolves each photo's image URL through TrStatic.resolveUrl, passes the list to
     * setImageUrls, and returns this so the call can be chained.
     */
    public ImageViewerPopupView loadPhotos(List<Photo> photos) {
        this.photos = photos;
        for (Photo ch_le_entity : photos) {
            photoItems.add(TrStatic.resolveUrl(ch_le_entity.getImgUrl()));
        }
        setImageUrls(photoItems);
        return this;
    }

    public void showFunPopup() {
        // Reads the pager instead of the stored position, because swiping changes the page without
        // going through setSrcView.
        currentPosition = pager.getCurrentItem();
        final PhotoFunPopup popup = new PhotoFunPopup(getContext(), photos.get(currentPosition), currentPosition);
        popup.setCommonListener(new PhotoFunPopup.ActionListener() {
            @Override
            public void onItemAction(final Photo photo, final int position) {
                // The entry leaves photoItems at once, while the pager is only rebound later, in
                // the success callback.
                photoItems.remove(position);

                    RequestParams entity = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/delPhoto");
                    // The server finds the photo to delete by its mId.
                    entity.addQueryStringParameter("photoMId", photo.getmId());
                    TrStatic.requestGet(entity, new TrStatic.RequestCallback() {
                        @Override
                        public void onSuccess(String jsonString, int what) {
                            updateBackViewListener.onPhotoRemoved(photo, position);
                            // After 200 ms the pager is rebound to the shortened list and the
                            // counter is redrawn from the pager's current item. An empty list then
                            // ends with self.dismiss().
                            x.task().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    self.setImageUrls(photoItems);
                                    pager.getAdapter().notifyDataSetChanged();
                                    int position = pager.getCurrentItem();
                                    updatePageCount(null, position);
                                    // Passes the new page to the parent viewer's
                                    // srcViewUpdateListener, so the caller can point the source
                                    // view at the thumbnail for that page.
                                    srcViewUpdateListener.onSrcViewUpdate(self, position);
                                    if (photoItems.size() == 0) {
                                        self.dismiss();
                                    }
                                }
                            }, 200);

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });


                // This dismiss() runs as soon as the request is queued, without waiting for its
                // result.
                dismiss();
            }

            @Override
            public void onDataChanged() {
                dismiss();
            }
        });
        // The menu has no dimmed background and is destroyed on dismiss, so each menu tap builds a
        // fresh PhotoFunPopup.
        new XPopup.Builder(getContext()).hasShadowBg(Boolean.FALSE).isDestroyOnDismiss(true).enableDrag(true).asCustom(popup).show();
    }

    /**
     * The total comes from photoItems. For example, after one of four photos is removed and the
     * pager sits on index 2, the counter reads 3/3.
     */
    public void updatePageCount(ImageViewerPopupView popupView, int position) {
        countText.setText(position + 1 + "/" + photoItems.size());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
