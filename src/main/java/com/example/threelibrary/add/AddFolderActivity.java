/*
 * Lets the user create or edit an album with a name, a summary, and either up to nine photos or a
 * single video, then hands everything to AddFolderLoadingActivity for upload. The grid adapter
 * draws photoPaths plus a trailing add cell. Taps go through PhotoItemClickListener and
 * PickTypeListener, which set mediaType and maxPhotos, and picker results come back through
 * onActivityResult. A video whose size is not below its duration times 105 is re-encoded with
 * FFmpeg before its cover frame joins the grid. A non-blank albumMId loads that album for editing
 * or deletion, and the loading screen's result (request 2003) re-enables submitting and closes
 * this screen on success.
 */
package com.example.threelibrary.add;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.example.threelibrary.AppApplication;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.AlbumBean;
import com.example.threelibrary.model.CircleTagListEntity;
import com.example.threelibrary.model.GrowPhotoBean;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.FileUtil;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.SquareImage;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;

import app.upload.GrowPhotoHolder;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import ffmpeg.FFmpegUtils;
import dialog.ActionSheet;
import com.luck.picture.lib.PictureSelector;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddFolderActivity extends BaseActivity {
    /**
     * Grid adapter over the activity's photoPaths; cells are not backed by item objects, so
     * getItem and getItemId return placeholders.
     */
    class PhotoGridAdapter extends BaseAdapter {
        /**
         * Exposed so PhotoItemClickListener and PickTypeListener can reach the activity's fields
         * through the adapter they are given.
         */
        final AddFolderActivity activity = AddFolderActivity.this;

        @Override
        public int getCount() {
            // One cell per path plus the add cell, capped at maxPhotos. With 3 photos and a cap of
            // 9 there are 4 cells. With 9 photos there are 9 and the add cell disappears. In video
            // mode the cap of 1 leaves either the add cell or the cover.
            return photoPaths.size() + 1 > maxPhotos ? maxPhotos : photoPaths.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View arg1, ViewGroup arg2) {
            // A new item view is inflated on every call; the recycled view in arg1 is not reused.
            View contentView = getLayoutInflater().inflate(R.layout.publish_circle_grid_item,
                    null);
            ImageView item_pic = (SquareImage) contentView.findViewById(R.id.notice_pic_grid_item_pic);
            ImageView item_del = (ImageView) contentView.findViewById(R.id.notice_pic_grid_item_del);
            // The listener keeps the position this cell had when drawn; notifyDataSetChanged
            // afterwards redraws every cell so positions match the shortened list again.
            item_del.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // In video mode the only entry is the cover, so deleting it drops all video
                    // state. Both bitmaps are recycled to free their pixels, and the cap returns
                    // to 9.
                    if (mediaType == 1) {
                        if (largeThumb != null) {
                            largeThumb.recycle();
                            largeThumb = null;
                        }
                        if (smallThumb != null) {
                            smallThumb.recycle();
                            smallThumb = null;
                        }
                        videoPath = "";
                        videoCover = "";
                        thumbPath = "";
                        mediaType = -1;
                        maxPhotos = 9;
                    }
                    photoPaths.remove(position);
                    // An emptied list also turns growth sync off. Deleting the video cover resets
                    // mediaType above, so the type choice is offered again.
                    if (photoPaths.size() == 0) {
                        syncAlbumIcon.setImageResource(R.drawable.ic_checkbox_uncheckednew);
                        publishToGrowth = false;
                    }
                    notifyDataSetChanged();
                }
            });
            int size = photoPaths.size();
            // The cell one past the last path is the add cell, shown only while below the cap; it
            // hides the delete button.
            if (size < maxPhotos && position == size) {
                item_pic.setImageResource(R.drawable.add_photo_bg_dotted);
                item_del.setVisibility(View.GONE);
            } else {
                item_del.setVisibility(View.VISIBLE);
                Glide.with(thisActivity)
                        .load("file://" + photoPaths.get(position))
                        .into(item_pic);
            }
            // Every cell, the add cell included, gets a listener; PhotoItemClickListener decides
            // what the tap does from mediaType and position.
            item_pic.setOnClickListener(new PhotoItemClickListener(this, position));
            return contentView;
        }
    }

    /**
     * Cap on grid entries: 9 for photos or before a type is chosen, 1 in video mode.
     */
    int maxPhotos = 9;
    /**
     * Album type taken from the "fun" extra and passed on unchanged; 0 is treated as missing.
     */
    public int funMode = 0;
    /**
     * Sent as publish_circle_to_growthphoto and cleared whenever the grid is emptied.
     */
    private boolean publishToGrowth = false;
    /**
     * -1 means no type is chosen yet, which makes the next grid tap offer the video/image choice.
     */
    int mediaType = -1;// 1视频 3图片
    private RelativeLayout tagLayout;
    private EditText nameEdit, summaryEdit;
    private GridView photoGrid;
    private ImageView syncAlbumIcon;
    ActionSheet actionSheet;
    /**
     * Frame thumbnails of the current video at 150×150 and full size; recycled when the cover is
     * deleted.
     */
    private Bitmap smallThumb, largeThumb;
    /**
     * Only videoCover starts as ""; videoPath and thumbPath start as null.
     */
    private String videoPath, thumbPath, videoCover = "";
    /**
     * Joined as comma-separated ids into publish_circle_tags.
     */
    private ArrayList<CircleTagListEntity> circleTags = new ArrayList<>();
    /**
     * Local file paths shown in the grid; in video mode it holds just the saved cover image.
     */
    List<String> photoPaths;
    /**
     * When true, a community must be chosen before submitting and the tag row opens the picker.
     */
    public Boolean needSelectTag = false;
    /**
     * Non-blank means the screen edits the album with this id instead of creating one.
     */
    public String albumMId = null;
    private AlbumBean album;
    private PhotoGridAdapter photoAdapter;
    /**
     * Cleared when the loading activity is launched and set again when it returns with request
     * 2003, so repeated taps don't start a second upload.
     */
    private boolean submitEnabled = true;
    public LunBoItemBean selectedCircle = null;
    /**
     * Kept so the back key can tell whether a compression is running.
     */
    public LoadingPopupView loadingPopup;


    /**
     * Taken from the last selected video; compared in onActivityResult to decide whether to
     * compress.
     */
    private long duration, size;

    /**
     * Returns the file's last-modified day as yyyy-MM-dd in the default time zone;
     * File.lastModified gives 0 for a missing file, which formats as the epoch day.
     */
    private String formatFileDate(String path) {
        File file = new File(path);
        Date date = new Date(file.lastModified());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    private void saveGrowPhotos() {
        // The shared singleton list is cleared first so only this submission's photos remain, then
        // one bean per path is added in grid order, each with upload mode 0 and 0 progress.
        GrowPhotoHolder.getInstance().getPhotos().clear();
        for (int i = 0; i < photoPaths.size(); i++) {
            String filepath = photoPaths.get(i);
            String fileDate = formatFileDate(photoPaths.get(i));
            GrowPhotoBean bean = new GrowPhotoBean();
            bean.setPhotoPath(filepath);
            bean.setPhotoDate(fileDate);
            bean.setUploadMode(0);
            bean.setPercent(0.0);
            GrowPhotoHolder.getInstance().getPhotos().add(bean);
        }
    }


    /**
     * Builds both thumbnails from videoPath, saves the large one to a file and appends that file
     * as the grid's cover entry; a null videoPath does nothing.
     */
    private void addVideoCover() {
        String path = videoPath;
        if (path != null) {
            smallThumb = createThumbnail(path, 150, 150, MediaStore.Images.Thumbnails.MINI_KIND);
            largeThumb = createThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            videoCover = saveBitmapToPath(largeThumb);
            photoPaths.add(videoCover);
            if (photoAdapter != null) {
                photoAdapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * 创建视频文件的缩略图
     *
     * @param videoPath 视频文件路径
     * @param width     视频缩略图期望的宽度，600表示使用原始宽度
     * @param height    视频缩略图期望的高度
     * @param kind      MICRO_KIND, MINI_KIND 或 FULL_SCREEN_KIND ，其中之一
     */
    private Bitmap createThumbnail(String videoPath, int width, int height, int kind) {
        // When no frame can be read this returns null without scaling.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap == null) {
            return null;
        }
        // 顺序不能反
        if (width == 600) {
            // 600 works as a flag for keeping the frame's own size: a 1280×720 frame stays
            // 1280×720, while 150×150 yields a 150×150 square.
            width = bitmap.getWidth();

            height = bitmap.getHeight();
        }
        // extractThumbnail center-crops to the target aspect and scales; OPTIONS_RECYCLE_INPUT
        // recycles the decoded frame, so only the returned bitmap is usable afterwards.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    final void prepareVideoPick() {
    }

    /**
     * 展示图片选择器
     */
    final void showPhotoPicker() {
        // Requests only the free slots: with 3 photos and a cap of 9 the picker allows 6; a null
        // list counts as empty.
        TrStatic.pickPhotos(thisActivity, maxPhotos - (photoPaths == null ? 0 : photoPaths.size()));
    }

    public void compressVideo() {
        // ffmpeg -y -i input.mp4 -c:v libx264 -c:a aac -vf scale=480:-2 -crf 28
        // -b:a 128k output.mp4
        File parentDir = new File(TrStatic.vcCacheDir);
        if (!parentDir.exists() || !parentDir.isDirectory()) {
            parentDir.mkdirs();
        }
        // The cache folder is emptied before each run so earlier outputs don't pile up; the check
        // below recreates the folder if deleteDir removed it as well.
        FileUtil.deleteDir(parentDir);
        if (!parentDir.exists() || !parentDir.isDirectory()) {
            parentDir.mkdirs();
        }
        // Named by the current time in milliseconds so each run writes a new file.
        final File outputFile = new File(parentDir, System.currentTimeMillis() + ".mp4");
        // Each argument is its own array element, so videoPath and the cache path may contain
        // spaces. scale=480:-2 gives a 480-wide video with an even height that keeps the aspect
        // ratio.
        final String[] commands = {"ffmpeg", "-y", "-i", videoPath, "-c:v", "libx264", "-c:a", "aac", "-vf", "scale=480:-2", "-crf", "28", "-b:a", "128k", outputFile.toString()};
        final long startTime = System.currentTimeMillis();
        // 转换中
        loadingPopup = (LoadingPopupView) new XPopup.Builder(thisActivity).dismissOnBackPressed(false)
                .dismissOnTouchOutside(false).asLoading("视频转换中...").show();
        // The loading popup built above ignores back and outside taps, and onKeyDown handles back
        // while it shows. Both callbacks below dismiss it however the run ends.
        FFmpegUtils.getInstance().execute(commands, new FFmpegUtils.FFmpegCallback() {
            @Override
            public void onSuccess() {
                if (loadingPopup != null)
                    loadingPopup.dismiss();
                // The compressed file replaces the picked video, so the cover and the upload both
                // use the smaller file.
                videoPath = outputFile.getAbsolutePath();
                addVideoCover();
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFailure(String message) {
                // On failure videoPath still names the picked video and no cover is added, so the
                // grid shows no video entry.
                if (loadingPopup != null)
                    loadingPopup.dismiss();
                TrStatic.showToast("转换发生错误");
            }
        });
    }

    /**
     * Shows the chosen community's title, or a prompt when none is chosen.
     */
    public void refreshTagView() {
        if (selectedCircle != null) {
            ((TextView) findViewById(R.id.tag_type_title)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_title_zhushi)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setVisibility(View.GONE);// 隐藏
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("");
            ((TextView) findViewById(R.id.tag_type_title)).setText(selectedCircle.getTitle());
            // Also copies the chosen community's id into the inherited mId that submitAlbum sends.
            mId = selectedCircle.getmId();
        } else {
            ((TextView) findViewById(R.id.tag_type_title)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_title_zhushi)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("请选择社区");
            ((TextView) findViewById(R.id.tag_type_title)).setText("");
        }

    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_add_album);
        // Turns on event delivery so doEvent receives the community chosen in the picker (code
        // 10008).
        hasEvenBus = true;
        Minit(this, false);
        TextView tag_view = (TextView) $(R.id.publish_tag_tv);
        // Created before the adapter is attached, since getCount reads its size.
        photoPaths = new ArrayList<>();
        photoGrid = (GridView) $(R.id.publish_circle_grid);
        photoAdapter = new PhotoGridAdapter();
        photoGrid.setAdapter(photoAdapter);
        RelativeLayout layout = (RelativeLayout) $(R.id.publish_tag_layout);
        LinearLayout syncAlbumLayout = (LinearLayout) $(R.id.publish_sync_album_layout);
        syncAlbumIcon = (ImageView) $(R.id.publish_sync_album);
        TextView sync_type_title = (TextView) $(R.id.sync_type_title);
        nameEdit = (EditText) $(R.id.publish_circle_edit);
        summaryEdit = (EditText) $(R.id.summary);
        // paramBundle comes from BaseActivity; without it the album type is reported missing.
        if (paramBundle != null) {
            mId = paramBundle.getString("mId");
            funMode = paramBundle.getInt("fun");
            if (funMode == 0) {
                TrStatic.showToast("接口错误，没有返回相册类型");
            }
            String title = paramBundle.getString("title");
            // A preset community is rebuilt from the mId and title extras so refreshTagView can
            // show it.
            if (mId != null) {
                selectedCircle = new LunBoItemBean();
                selectedCircle.setmId(mId);
                selectedCircle.setTitle(title);
            }
            refreshTagView();
            // Read after refreshTagView, so it only decides whether the tag row below is clickable
            // or hidden.
            needSelectTag = paramBundle.getBoolean("needSelectTag");
        } else {
            TrStatic.showToast("接口错误，没有返回相册类型");
        }

        if (needSelectTag) {
            tagLayout = (RelativeLayout) $(R.id.publish_tag_layout);
            tagLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    AppNavigator.openCirclePicker();
                }

            });

        } else {
            $(R.id.publish_tag_layout).setVisibility(View.GONE);
        }
        if (paramBundle != null) {
            albumMId = paramBundle.getString("albumMId");
        }
        if (!StringUtils.isBlank(albumMId)) {
            // 如果有albumId参数， 说明是编辑相册
            findTextView(R.id.title).setText("编辑相册");
            // Edit mode fetches the album to prefill name and summary; the spinner closes in
            // onFinished whatever the outcome, and errors leave the fields empty.
            loading.show();
            RequestParams params = getDParams(TrStatic.apiBaseUrl + "/alubumMIdDetail");
            params.addQueryStringParameter("albumMId", albumMId);
            TrStatic.requestGet(params, new TrStatic.RequestCallback() {
                @Override
                public void onSuccess(String result, int requestId) {
                    // A null data object leaves both fields as typed; each field is filled only
                    // when its value is non-null.
                    ResultBean<AlbumBean> b = ResultParser.parseBean(result, AlbumBean.class);
                    album = b.getData();
                    if (album != null) {

                        if (album.getName() != null) {
                            nameEdit.setText(album.getName());
                        }
                        if (album.getSummary() != null) {
                            summaryEdit.setText(album.getSummary());
                        }
                    }
                }

                @Override
                public void onFinished() {
                    loading.dismiss();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }
            });
        } else {
            this.findTextView(R.id.title).setText("创建相册");

        }
        // 创建相册按钮
        $(R.id.submit).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Both buttons check for a community before anything else, so a missing choice
                // reopens the picker instead of submitting.
                if (selectedCircle == null && needSelectTag) {
                    TrStatic.showToast("请选择要发布的圈子");
                    AppNavigator.openCirclePicker();
                    return;
                }
                if (submitEnabled) {
                    submitAlbum();
                }
            }

        });
        // 编辑保存按钮
        $(R.id.submit_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 权限控制
                if (album != null && !album.isCanSave()) {
                    // The save button also refuses albums whose isCanSave is false.
                    TrStatic.showToast("默认相册不能修改");
                    return;
                }
                if (selectedCircle == null && needSelectTag) {
                    TrStatic.showToast("请选择要发布的圈子");
                    AppNavigator.openCirclePicker();
                    return;
                }
                if (submitEnabled) {
                    submitAlbum();
                }
            }

        });
        $(R.id.del_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (album != null && !album.isCanDel()) {
                    TrStatic.showToast("默认相册不能删除");
                    return;
                }
                // Deletion asks for confirmation first; the request runs only from the dialog's
                // confirm button.
                SweetAlertDialog dialog = new SweetAlertDialog(thisActivity, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText("确定要删除" + (album != null ? album.getName() : ""))
                        .setContentText("一旦删除无法恢复").setConfirmText("删除").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    // 点击删除时触发
                    @Override
                    public void onClick(final SweetAlertDialog sweetAlertDialog) {
                        loading.show();
                        RequestParams params = getDParams(TrStatic.apiBaseUrl + "/delAlbum");
                        params.addQueryStringParameter("albumMId", albumMId);
                        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
                            @Override
                            public void onSuccess(String result, int requestId) {
                                ResultBean<Photo> res = ResultParser.parseBean(result, Photo.class);

                                // typeCode 1 means deleted: event 10010 is broadcast and the
                                // screen closes. Any other code leaves the dialog open without a
                                // message.
                                if (res.getTypeCode() == 1) {
                                    sendEvent(10010);
                                    sweetAlertDialog.dismissWithAnimation();
                                    finish();
                                }
                            }

                            @Override
                            public void onFinished() {
                                loading.dismiss();
                            }

                            @Override
                            public void onCancelled(CancelledException cex) {
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                            }
                        });
                    }
                }).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops a compression still running when the screen is destroyed; only builds with FFmpeg
        // have a job to cancel.
        if (AppApplication.buildConfig.hasRFFpmeg) {
            FFmpegUtils.getInstance().cancel();
        }
        super.onDestroy();
    }

    public void submitAlbum() {
        String circleTitle = nameEdit.getText().toString();
        String summary = summaryEdit.getText().toString();
        final String ct = circleTitle.trim();
        // The length check uses the trimmed name, 1 to 15 characters, but the untrimmed text is
        // what gets sent.
        if (ct.length() < 1) {
            TrStatic.showToast("请输入相册名称");
            return;
        }
        if (ct.length() > 15) {
            TrStatic.showToast("字数过长，请限制在15字以内");
            return;
        }
        StringBuffer b = new StringBuffer();
        // Joins paths with commas and no trailing comma: [a, b, c] gives "a,b,c", and an empty
        // list gives "".
        for (int i = 0; i < photoPaths.size(); i++) {
            b.append(photoPaths.get(i));
            if (i < photoPaths.size() - 1) {
                b.append(",");
            }
        }
        StringBuffer tagbuf = new StringBuffer();
        for (int i = 0; i < circleTags.size(); i++) {
            tagbuf.append(circleTags.get(i).getId());
            if (i < circleTags.size() - 1) {
                tagbuf.append(",");
            }
        }
        // Cleared only after validation passes, so a rejected name doesn't block later taps.
        submitEnabled = false;
        Bundle bb = new Bundle();
        Intent intent = new Intent();
        // A cover created here is appended to photoPaths after the path list was joined above, so
        // it travels only as publish_video_cover.
        if (mediaType == 1) {
            if (StringUtils.isBlank(videoCover) && StringUtils.isNotBlank(videoPath)) {
                addVideoCover();
            }
        } else {
            // Photo mode also fills GrowPhotoHolder with the selected paths before launching.
            saveGrowPhotos();
        }

        bb.putString("publish_pic_list", b.toString());
        bb.putString("publish_pic_content", circleTitle);
        bb.putString("publish_pic_summary", summary.toString());
        bb.putString("publish_circle_tags", tagbuf.toString());
        bb.putString("publish_video_path", videoPath);
        bb.putString("publish_video_cover", videoCover);
        if (!StringUtils.isBlank(this.albumMId)) {
            bb.putString("albumMId", albumMId);
        }
        bb.putBoolean("publish_circle_to_growthphoto", publishToGrowth);
        bb.putInt("publish_circle_mode", mediaType);
        bb.putString("mId", mId);
        bb.putInt("fun", funMode);
        // 低卡的mId
        bb.putString("queryCunMId", queryCunMId);
        // 低卡的uuid
        bb.putString("queryUuid", queryUuid);
        intent.setClass(thisActivity, AddFolderLoadingActivity.class);
        intent.putExtras(bb);
        // The result arrives in onActivityResult under request 2003.
        startActivityForResult(intent, 2003);
    }

    public String saveBitmapToPath(Bitmap bitmap) {
        return TrStatic.saveBitmap(bitmap);
    }

    @Override
    public void canDownLoadCallBack() {
        // actionSheet is built in PhotoItemClickListener just before it calls canDownLoad, so it
        // is set when this runs.
        actionSheet.show();
    }

    @Override
    public void doEvent(MessageBean msgbean) {
        switch (msgbean.getCode()) {
            // Code 10008 carries the community chosen in the picker.
            case 10008:
                selectedCircle = (LunBoItemBean) msgbean.getData();
                refreshTagView();
                break;

            default:
                break;
        }
        super.doEvent(msgbean);
    }

    @Override
    public void doHandler(Message m) {
        switch (m.what) {
            // Message 6 is sent after a video cover is added in onActivityResult.
            case 6:
                if (photoAdapter != null) {
                    photoAdapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
        super.doHandler(m);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 从相册选取的图片
            case 3:
                // Request 3 returns picked images; they are appended after those already in the
                // grid.
                if (data != null) {

                    ArrayList<String> pathmap = TrStatic.getSelectedImagePaths(data);
                    photoPaths.addAll(pathmap);
                    photoAdapter.notifyDataSetChanged();
                }
                break;
            // 获取视频
            case 4:
                if (data != null) {
                    // With several items the loop keeps only the last one's path, duration and
                    // size.
                    List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
                    videoPath = "";
                    for (LocalMedia m : medias) {
                        videoPath = TrStatic.getMediaPath(m);
                        duration = m.getDuration();
                        size = m.getSize();
                    }
                    // The size limit grows with duration: a duration of 10,000 gives 1,050,000,
                    // and a file of that size or more is compressed first.
                    long maxVideoSize = duration * 105;
                    if (size < maxVideoSize) {
                        if (videoPath != null) {
                            smallThumb = createThumbnail(videoPath, 150, 150, MediaStore.Images.Thumbnails.MINI_KIND);
                            largeThumb = createThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                            videoCover = saveBitmapToPath(largeThumb);
                            // The small thumbnail is written too, but its path is not kept.
                            saveBitmapToPath(smallThumb);
                            // 将路径添加到adapter显示
                            photoPaths.add(videoCover);
                            // The grid is refreshed through the handler as message 6.
                            sendMsg(6);
                        }
                    } else {
                        // compressVideo adds the cover itself in its success callback.
                        compressVideo();
                    }
                }
                break;
            case 2003:
                // Re-enabled before anything else, so a cancelled or failed upload still allows
                // another submit.
                submitEnabled = true;
                if (data == null) {
                    // Returning without data shows no message.
                    return;
                }
                Bundle b = data.getExtras();
                if (b == null) {
                    TrStatic.showToast("发布取消");
                } else {
                    Boolean result = b.getBoolean("result");
                    // A missing result key also reads as false and shows the failure message.
                    if (result) {
                        if (StringUtils.isNotBlank(albumMId)) {
                            TrStatic.showToast("修改成功");
                        } else {
                            TrStatic.showToast("创建成功");
                        }
                        finish();
                    } else {
                        TrStatic.showToast("发布失败");
                    }

                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back during compression asks before stopping; otherwise it closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BasePopupView popup = loadingPopup;
            if (popup != null && popup.isShow()) {
                // The confirm listener shows the loading popup again after 200 ms. The cancel
                // listener closes it and stops FFmpeg after the same delay. The trailing false
                // keeps the cancel button visible.
                new XPopup.Builder(thisActivity).asConfirm(
                        "提示", "是否取消上传视频", "取消上传", "继续等待", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                x.task().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingPopup.show();
                                    }
                                }, 200);
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                x.task().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingPopup.dismiss();
                                        if (AppApplication.buildConfig.hasRFFpmeg) {
                                            FFmpegUtils.getInstance().cancel();
                                        }
                                    }
                                }, 200);

                            }
                        }, false
                ).show();
                // Returning false without finishing keeps the screen open while the user decides.
                return false;
            }
            finish();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
}
