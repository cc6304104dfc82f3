/*
 * Screen for creating or editing an album: the user picks either up to nine images or one video
 * for a grid, enters a name and summary, optionally chooses a circle, and submits. Picked paths
 * collect in photoPaths, which the grid adapter reads, while pickMode and maxPhotoCount, set by
 * the pick listeners, decide what a tap does and how many cells appear. A video whose size is high
 * for its duration is first re-encoded with FFmpeg, and the saved large thumbnail then becomes its
 * grid entry. Submitting passes everything to AddAlbumLoadingActivity under request 2003, whose
 * result ends the screen. In edit mode the album is loaded first and can also be deleted.
 */
package com.example.threelibrary.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.example.threelibrary.util.PickerConfigUtils;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.SquareImage;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.impl.LoadingPopupView;

import app.upload.GrowPhotoHolder;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import ffmpeg.FFmpegUtils;

import dialog.ActionSheet;

import com.luck.picture.lib.config.PictureMimeType;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectionModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 相册创建/编辑界面
 */
public class AddAlbumActivity extends BaseActivity {
    /**
     * Grid capacity: 9 in image mode or with nothing chosen, 1 in video mode. It is set by
     * PickTypeListener and reset to 9 when the video is deleted.
     */
    int maxPhotoCount = 9;
    /**
     * Local file paths shown in the grid, in order. In video mode it holds the saved cover image
     * path, not the video itself.
     */
    List<String> photoPaths;
    private GridView photoGrid;
    private PhotoGridAdapter gridAdapter;
    ActionSheet actionSheet;
    public int albumType = 0;
    /**
     * Cleared when the grid empties, and sent with the submission as
     * publish_circle_to_growthphoto.
     */
    private boolean publishToGrowthPhoto = false;//发布到成长相册

    /**
     * -1 means nothing is chosen yet, so the next tap offers the type sheet. It is set by
     * PickTypeListener and reset to -1 by deleting the video.
     */
    int pickMode = -1;//1,视频，3.图片
    /**
     * Path of the picked video. It is replaced by the compressed file after FFmpeg succeeds and
     * blanked on failure or deletion.
     */
    private String videoPath;
    private String thumbPath;
    private long videoDuration;
    private long videoSize;
    private Bitmap videoThumbSmall;//小缩略图
    private Bitmap videoThumbLarge;//大缩略图
    private String videoCoverPath = "";//大缩略图路径
    private ImageView syncAlbumIcon; //同步相册图标
    private EditText albumNameEdit;
    private EditText summaryEdit;
    private ArrayList<CircleTagListEntity> circleTags = new ArrayList<CircleTagListEntity>();
    private RelativeLayout tagLayout;
    public Boolean needSelectTag = false;
    public String albumMId = null;

    public LoadingPopupView loadingPopup;
    /**
     * Cleared when submitAlbum starts the upload screen and set again when request 2003 returns,
     * so both submit buttons ignore taps in between.
     */
    private boolean submitEnabled = true;//防止重复提交
    /**
     * Album details loaded in edit mode. It is null while creating or before the request returns,
     * and in that case the save and delete guards let the action through.
     */
    private AlbumBean album;
    public LunBoItemBean selectedCircle = null;


    /**
     * Formats the file's last-modified time as yyyy-MM-dd in the device's default time zone.
     * File.lastModified returns 0 for a missing file, which gives the date of the epoch.
     */
    private String formatFileDate(String filePath) {
        File file = new File(filePath);
        // 获取文件的lastModified时间
        long lastModifiedTimestamp = file.lastModified();  // 毫秒级时间戳
        // 转换为Date对象
        Date lastModifiedDate = new Date(lastModifiedTimestamp);
        // 格式化为 yyyy-MM-dd 格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(lastModifiedDate);
    }

    /**
     * Rebuilds the shared GrowPhotoHolder list from photoPaths for an image upload. The list is
     * cleared first so that a repeated submit does not duplicate entries. Each bean starts with
     * upload mode 0 and percent 0.0, and takes its date from formatFileDate.
     */
    private void buildPhotoBeans() {
        GrowPhotoHolder.getInstance().getPhotos().clear();
        for (int i = 0; i < photoPaths.size(); i++) {
            String path = photoPaths.get(i);
            String createdDate = formatFileDate(photoPaths.get(i));
            GrowPhotoBean item = new GrowPhotoBean();
            item.setPhotoPath(path);
            item.setPhotoDate(createdDate);
            item.setUploadMode(0);
            item.setPercent(0.0);
            GrowPhotoHolder.getInstance().getPhotos().add(item);
        }

    }

    /**
     * Skipped when videoPath is null or blank.
     */
    private void addVideoThumb() {
        if (!StringUtils.isBlank(videoPath)) {
            // Regenerates both thumbnails from the current video, overwriting any set earlier by
            // onActivityResult or compressVideo.
            videoThumbSmall = createThumbnail(videoPath, 150, 150, MediaStore.Images.Thumbnails.MINI_KIND);
            videoThumbLarge = createThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            videoCoverPath = saveBitmap(videoThumbLarge);
            photoPaths.add(videoCoverPath);
            if (gridAdapter != null)
                gridAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Grabs a frame from the video and scales it with a center crop to tWidth x tHeight. A width
     * of 600 signals that the frame keeps its own size, so a 1280x720 frame stays 1280x720, while
     * 150x150 crops it to a 150 by 150 square. Returns null when no frame can be extracted.
     * OPTIONS_RECYCLE_INPUT lets extractThumbnail recycle the source frame.
     */
    private Bitmap createThumbnail(String videoPath, int tWidth, int tHeight, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap == null) {
            return null;
        }
        if (tWidth == 600) {
            tWidth = bitmap.getWidth();
            tHeight = bitmap.getHeight();
        }
        Bitmap newBitmap = ThumbnailUtils.extractThumbnail(bitmap, tWidth, tHeight,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return newBitmap;
    }

    /**
     * Grid adapter over photoPaths, showing one extra cell, the add tile, while under the cap.
     */
    class PhotoGridAdapter extends BaseAdapter {
        /**
         * Exposes the outer activity to PhotoClickListener and PickTypeListener, which read and
         * set its pick state through this field.
         */
        final AddAlbumActivity activity = AddAlbumActivity.this;

        @Override
        public int getCount() {
            // Size plus one, capped at maxPhotoCount. For example, 3 paths with cap 9 give 4
            // cells, the fourth being the add tile, while 9 paths give 9 cells and no add tile.
            return photoPaths.size() + 1 > maxPhotoCount ? maxPhotoCount : photoPaths.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Items are not looked up through the adapter; getView reads photoPaths directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh cell is inflated on each call, so its listeners and image are set for the
            // current position every time.
            View view = getLayoutInflater().inflate(R.layout.publish_circle_grid_item, null);
            SquareImage circleNoticePic = (SquareImage) view.findViewById(R.id.notice_pic_grid_item_pic);
            final ImageView circleNoticeDelPic = (ImageView) view.findViewById(R.id.notice_pic_grid_item_del);
            circleNoticeDelPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In video mode both thumbnails are released, the paths blanked and pickMode
                    // reset, so a new mode can be chosen.
                    if (pickMode == 1) {
                        if (videoThumbLarge != null) {
                            videoThumbLarge.recycle();
                            videoThumbLarge = null;
                        }
                        if (videoThumbSmall != null) {
                            videoThumbSmall.recycle();
                            videoThumbSmall = null;
                        }
                        videoPath = "";
                        videoCoverPath = "";
                        thumbPath = "";
                        pickMode = -1;
                        maxPhotoCount = 9;
                    }
                    // position was captured when the cell was built. notifyDataSetChanged below
                    // rebuilds the cells so that later deletes use current positions.
                    photoPaths.remove(position);
                    // Emptying the grid also unticks the sync option.
                    if (photoPaths.size() == 0) {
                        syncAlbumIcon.setImageResource(R.drawable.ic_checkbox_uncheckednew);
                        publishToGrowthPhoto = false;
                    }

                    notifyDataSetChanged();
                }
            });

            int photoSize = photoPaths.size();
            // The add tile is the cell right after the last path and exists only while under the
            // cap. It shows the dotted placeholder and hides the delete button.
            if (photoSize < maxPhotoCount && position == photoSize) {
                circleNoticePic.setImageResource(R.drawable.add_photo_bg_dotted);
                circleNoticeDelPic.setVisibility(View.GONE);
            } else {
                circleNoticeDelPic.setVisibility(View.VISIBLE);
                Glide.with(AddAlbumActivity.this.thisActivity)
                        .load("file://" + photoPaths.get(position))
                        .into(circleNoticePic);
            }
            // Every cell, the add tile included, routes taps to PhotoClickListener, which decides
            // what to do by pickMode.
            circleNoticePic.setOnClickListener(new PhotoClickListener(this, position));
            return view;
        }
    }

    final void pickImages() {
        // Number of images still allowed: with cap 9 and 4 paths, 5 more may be picked.
        int remainCount = maxPhotoCount - (photoPaths == null ? 0 : photoPaths.size());
        TrStatic.pickPhotos(AddAlbumActivity.this.thisActivity, remainCount);
    }

    /**
     * Single selection of a clip of up to 15 seconds. The result arrives as request code 4 in
     * onActivityResult. When called from PickTypeListener, this runs before maxPhotoCount becomes
     * 1, so remainCount uses the cap in force at that moment.
     */
    final void pickVideo() {
        PictureSelectionModel model = PictureSelector.create(thisActivity)
                .openGallery(PictureMimeType.ofVideo())
                .selectionMode(1)
                .videoMaxSecond(15)
                .videoQuality(2);
        int remainCount = maxPhotoCount - (photoPaths == null ? 0 : photoPaths.size());
        model.maxSelectNum(remainCount)
                .isCamera(true)
                .imageEngine(PickerConfigUtils.getImageEngine())
                .recordVideoSecond(1260)
                .forResult(4);

    }

    /**
     * Re-encodes videoPath into a smaller MP4 in the cache directory, showing a blocking loading
     * popup meanwhile. On success the compressed file replaces videoPath and gets thumbnails like
     * an uncompressed pick. On failure videoPath is blanked and the error is shown.
     */
    public void compressVideo() {
        File cacheDir = new File(TrStatic.vcCacheDir);
        if (!cacheDir.exists() || !cacheDir.isDirectory()) {
            cacheDir.mkdirs();
        }
        //清空目录下的所有文件
        FileUtil.deleteDir(cacheDir);
        // The check repeats after clearing so that the directory exists before FFmpeg writes into
        // it.
        if (!cacheDir.exists() || !cacheDir.isDirectory()) {
            cacheDir.mkdirs();
        }
        // A millisecond timestamp as the name keeps each output file distinct.
        String outPath = System.currentTimeMillis() + ".mp4";
        File targetFile = new File(cacheDir, outPath);
        // Each argument is its own array element, so either path may contain a space. -y
        // overwrites, and scale=480:-2 keeps aspect with an even height: 1920x1080 becomes
        // 480x270.
        String[] cmd = {"ffmpeg", "-y", "-i", videoPath, "-c:v", "libx264", "-c:a", "aac", "-vf", "scale=480:-2", "-crf", "28", "-b:a", "128k", targetFile.toString()};
        long snt = System.currentTimeMillis();

        // The popup cannot be dismissed by back or outside taps. onKeyDown checks it and offers
        // cancelling instead.
        loadingPopup = (LoadingPopupView) new XPopup.Builder(thisActivity).dismissOnBackPressed(false).dismissOnTouchOutside(false).asLoading("视频转换中...").show();

        FFmpegUtils.getInstance().execute(cmd, new FFmpegUtils.FFmpegCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess() {
                if (loadingPopup != null) {
                    loadingPopup.dismiss();
                }
                // From here on the compressed file is the video that gets submitted.
                videoPath = targetFile.getPath();

                videoThumbSmall = createThumbnail(videoPath, 150, 150, MediaStore.Images.Thumbnails.MINI_KIND);
                videoThumbLarge = createThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                videoCoverPath = saveBitmap(videoThumbLarge);
                saveBitmap(videoThumbSmall);
                photoPaths.add(videoCoverPath);
                // Message 6 makes doHandler refresh the grid, rather than this callback notifying
                // the adapter itself.
                sendMsg(6);
            }

            @Override
            public void onFailure(String error) {
                if (loadingPopup != null) {
                    loadingPopup.dismiss();
                }
                TrStatic.showToast(error);
                //设置成空路径
                videoPath = "";
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Shows the chosen circle's title, or the placeholder prompt when there is none. With a
     * circle, its mId is copied into the inherited mId that submitAlbum sends. With no circle, mId
     * keeps its previous value.
     */
    public void updateTagView() {
        if (selectedCircle != null) {
            ((TextView) findViewById(R.id.tag_type_title)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_title_zhushi)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("");
            ((TextView) findViewById(R.id.tag_type_title)).setText(selectedCircle.getTitle());
            mId = selectedCircle.getmId();

        } else {
            ((TextView) findViewById(R.id.tag_type_title)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_title_zhushi)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("请选择社区");
            ((TextView) findViewById(R.id.tag_type_title)).setText("");
        }


    }

    /**
     * Validates the name and joins the picked paths and tag ids. It then starts
     * AddAlbumLoadingActivity with everything in a bundle and waits for request 2003.
     */
    public void submitAlbum() {
        String content = albumNameEdit.getText().toString();

        String summary = summaryEdit.getText().toString();

        String trimContent = content.trim();
        // Length is checked on the trimmed name, so "  ab " passes with length 2, but the
        // untrimmed text is what gets sent.
        if (trimContent.length() < 1) {
            TrStatic.showToast("请输入相册名称");
            return;
        } else if (trimContent.length() > 15) {
            TrStatic.showToast("字数过长，请限制在15字以内");
            return;
        }


        // Comma-joined paths: [a.jpg, b.jpg] gives "a.jpg,b.jpg", and an empty grid gives an empty
        // string.
        StringBuffer picIds = new StringBuffer();
        for (int i = 0; i < photoPaths.size(); i++) {
            picIds.append(photoPaths.get(i));
            if (i < photoPaths.size() - 1) {
                picIds.append(",");
            }
        }
        StringBuffer circleTagIds = new StringBuffer();
        for (int i = 0; i < circleTags.size(); i++) {
            circleTagIds.append(circleTags.get(i).getId());
            if (i < circleTags.size() - 1) {
                circleTagIds.append(",");
            }
        }

        submitEnabled = false;
        // picIds was built above, so a cover appended here by addVideoThumb is not in
        // publish_pic_list. The cover reaches the upload screen through publish_video_cover.
        if (pickMode == 1) {
            addVideoThumb();
        } else {
            // Image mode, or nothing picked, fills the shared GrowPhotoHolder list before the
            // upload screen starts.
            buildPhotoBeans();
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("publish_pic_list", picIds.toString());
        bundle.putString("publish_pic_content", content);
        bundle.putString("publish_pic_summary", summary.toString());
        bundle.putString("publish_circle_tags", circleTagIds.toString());
        bundle.putString("publish_video_path", videoPath);
        bundle.putString("publish_video_cover", videoCoverPath);
        if (!StringUtils.isBlank(albumMId)) {
            bundle.putString("albumMId", albumMId);
        }
        bundle.putBoolean("publish_circle_to_growthphoto", publishToGrowthPhoto);
        // -1 here means nothing was picked.
        bundle.putInt("publish_circle_mode", pickMode);
        bundle.putString("mId",mId);
        bundle.putInt("fun",paramBundle.getInt("fun"));
        bundle.putString("queryCunMId",queryCunMId);
        bundle.putString("queryUuid",queryUuid);

        intent.setClass(thisActivity, AddAlbumLoadingActivity.class);
        intent.putExtras(bundle);
        // Request code 2003 is handled in onActivityResult, which re-enables submitting.
        startActivityForResult(intent, 2003);
    }

    @Override
    protected void onDestroy() {

        // Pending FFmpeg work is cancelled only when the build flag marks FFmpeg as present.
        if (AppApplication.buildConfig.hasRFFpmeg) {
            FFmpegUtils.getInstance().cancel();
        }
        super.onDestroy();

    }


    /**
     * Returns the path given by TrStatic.saveBitmap, which callers use as the video cover path.
     */
    public String saveBitmap(Bitmap bm) {
        return TrStatic.saveBitmap(bm);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_album);
        hasEvenBus = true;
        Minit(this, false);

        TextView tvTag = (TextView) $(R.id.publish_tag_tv);

        // photoPaths must exist before the adapter is attached, because getCount reads it.
        photoPaths = new ArrayList<>();
        photoGrid = (GridView) $(R.id.publish_circle_grid);
        gridAdapter = new PhotoGridAdapter();
        photoGrid.setAdapter(gridAdapter);


        RelativeLayout tagLayoutView = (RelativeLayout) $(R.id.publish_tag_layout);

        LinearLayout syncAlbumLayout = (LinearLayout) $(R.id.publish_sync_album_layout);
        syncAlbumIcon = (ImageView) $(R.id.publish_sync_album);
        TextView syncAlbumTitle = (TextView) $(R.id.sync_type_title);

        albumNameEdit = (EditText) $(R.id.publish_circle_edit);
        summaryEdit = (EditText) $(R.id.summary);

        // Launch extras: mId and title preselect a circle, fun gives the album type, and
        // needSelectTag decides whether the circle row is shown and required.
        if (paramBundle != null) {
            mId = paramBundle.getString("mId");
            albumType = paramBundle.getInt("fun");
            // getInt returns 0 for a missing key, so a missing or zero type only shows a toast and
            // the screen stays open.
            if(albumType == 0){
                TrStatic.showToast("接口错误，没有返回相册类型");
            }
            String title = paramBundle.getString("title");
            if(mId != null){
                selectedCircle = new LunBoItemBean();
                selectedCircle.setmId(mId);
                selectedCircle.setTitle(title);
            }
            // Called whenever extras exist, so the row shows either the preset title or the
            // prompt.
            updateTagView();
            needSelectTag = paramBundle.getBoolean("needSelectTag");

        } else {
            TrStatic.showToast("接口错误，没有返回相册类型");

        }

        // Without needSelectTag the circle row is hidden, and the submit handlers skip the circle
        // check.
        if (needSelectTag) {
            tagLayout = (RelativeLayout) $(R.id.publish_tag_layout);
            tagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppNavigator.openCirclePicker();
                }
            });
        } else {

            $(R.id.publish_tag_layout).setVisibility(View.GONE);
        }


        // albumMId decides edit versus create mode, and it is also sent with submission and
        // deletion.
        if (paramBundle != null) {
            albumMId = paramBundle.getString("albumMId");

        }

        // Edit mode fetches the album to prefill the name and summary and to keep its canSave and
        // canDel flags.
        if (!StringUtils.isBlank(albumMId)) {
            findTextView(R.id.title).setText("编辑相册");
            this.loading.show();
            RequestParams params = getDParams(TrStatic.apiBaseUrl + "/alubumMIdDetail");
            params.addQueryStringParameter("albumMId", albumMId);
            TrStatic.requestGet(params, new TrStatic.RequestCallback() {
                @Override
                public void onSuccess(String result, int what) {
                    ResultBean resultBean = ResultParser.parseBean(result, AlbumBean.class);
                    album = (AlbumBean) resultBean.getData();
                    // Fields are filled only when present; otherwise the inputs keep their text.
                    if (album != null) {
                        if (album.getName() != null)
                            albumNameEdit.setText(album.getName());
                        if (album.getSummary() != null)
                            summaryEdit.setText(album.getSummary());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // The spinner is dismissed in the finishing callback, not only on success.
                    loading.dismiss();
                }
            });

        } else {
            findTextView(R.id.title).setText("创建相册");
        }


        // There are two submit controls. This one skips the canSave check that submit_button
        // applies.
        $(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a circle is required but none is chosen, the picker opens instead of
                // submitting. A chosen circle arrives through doEvent code 10008.
                if (selectedCircle == null && needSelectTag) {
                    TrStatic.showToast("请选择要发布的圈子");
                    AppNavigator.openCirclePicker();
                } else {
                    if (submitEnabled)
                        submitAlbum();
                }
            }
        });

        $(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a loaded album can block saving. While album is null the guard lets the
                // save go ahead.
                if (album != null && !album.isCanSave()) {
                    TrStatic.showToast("默认相册不能修改");
                    return;
                }

                if (selectedCircle == null && needSelectTag) {
                    TrStatic.showToast("请选择要发布的圈子");
                    AppNavigator.openCirclePicker();
                } else {
                    if (submitEnabled)
                        submitAlbum();
                }
            }
        });


        $(R.id.del_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (album != null && !album.isCanDel()) {
                    TrStatic.showToast("默认相册不能删除");
                    return;
                }
                // The title appends the album name once it is loaded, and otherwise shows the
                // prefix alone.
                new SweetAlertDialog(thisActivity, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("确定要删除" + (album != null ? album.getName() : ""))
                        .setContentText("一旦删除无法恢复")
                        .setConfirmText("删除")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                loading.show();
                                RequestParams params = getDParams(TrStatic.apiBaseUrl + "/delAlbum");
                                params.addQueryStringParameter("albumMId", albumMId);
                                TrStatic.requestGet(params, new TrStatic.RequestCallback() {
                                    @Override
                                    public void onSuccess(String result, int what) {
                                        ResultBean resultBean = ResultParser.parseBean(result, Photo.class);
                                        // Only type code 1 counts as deleted: event 10010 is sent,
                                        // the dialog closes and the screen finishes. Any other
                                        // code leaves the dialog open.
                                        if (resultBean.getTypeCode() == 1) {
                                            sendEvent(10010);
                                            sweetAlertDialog.dismissWithAnimation();
                                            AddAlbumActivity.this.finish();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable ex, boolean isOnCallback) {

                                    }

                                    @Override
                                    public void onCancelled(Callback.CancelledException cex) {

                                    }

                                    @Override
                                    public void onFinished() {
                                        loading.dismiss();
                                    }
                                });
                            }
                        })
                        .show();

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 3 for image picks, 4 for the video pick from pickVideo, and 2003 for the
        // upload screen started by submitAlbum.
        switch (requestCode) {
            case 3:
                if (data != null) {
                    ArrayList<String> paths = TrStatic.getSelectedImagePaths(data);
                    // New paths are appended after the existing ones.
                    photoPaths.addAll(paths);
                    gridAdapter.notifyDataSetChanged();
                }
                break;
            case 4:
                if (data != null) {
                    videoPath = "";

                    // With single selection the loop sees one item. If there were several, the
                    // last item's values would win.
                    for (LocalMedia localMedia : PictureSelector.obtainMultipleResult(data)) {
                        videoPath = TrStatic.getMediaPath(localMedia);
                        videoDuration = localMedia.getDuration();
                        videoSize = localMedia.getSize();

                    }
                    // Compression is skipped when size is below 105 per unit of duration. A
                    // duration of 10000 gives a limit of 1,050,000, so a size of 900,000 keeps the
                    // original, while 2,000,000 runs compressVideo.
                    if (videoSize < videoDuration * 105) {
                        // The original file gets the same thumbnail and grid handling that
                        // compressVideo gives the compressed one.
                        if (videoPath != null) {
                            videoThumbSmall = createThumbnail(videoPath, 150, 150, MediaStore.Images.Thumbnails.MINI_KIND);
                            videoThumbLarge = createThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                            videoCoverPath = saveBitmap(videoThumbLarge);
                            saveBitmap(videoThumbSmall);
                            photoPaths.add(videoCoverPath);
                            sendMsg(6);

                        }
                    } else {
                        compressVideo();
                    }
                }
                break;
            case 2003:
                // Reset before any early return, so submitting works again even when the upload
                // screen returns no data.
                submitEnabled = true;

                if (data == null) {
                    return;
                }
                Bundle bundle = data.getExtras();

                if (bundle == null) {
                    TrStatic.showToast("发布取消");
                    return;
                }
                // A true result shows a create or edit toast and closes this screen. False keeps
                // the screen open so the user can try again.
                if (Boolean.valueOf(bundle.getBoolean("result"))) {
                    if (StringUtils.isNotBlank(albumMId)) {
                        TrStatic.showToast("修改成功");
                    } else {
                        TrStatic.showToast("创建成功");
                    }

                    finish();
                } else {
                    TrStatic.showToast("发布失败");
                }
                break;
        }
    }

    @Override
    public void doEvent(MessageBean message) {
        switch (message.getCode()) {
            case 10008://圈子选择结果
                // The circle chosen in the picker replaces any preselected one, and updateTagView
                // applies its mId.
                selectedCircle = (LunBoItemBean) message.getData();
                updateTagView();
                break;

        }
        super.doEvent(message);
    }

    @Override
    public void canDownLoadCallBack() {
        // PhotoClickListener builds actionSheet just before calling canDownLoad, which leads to
        // this callback.
        actionSheet.show();
    }

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case 6://刷图片
                // Posted by the video handling after photoPaths gains the cover path.
                if (gridAdapter != null)
                    gridAdapter.notifyDataSetChanged();
                break;
        }
        super.doHandler(msg);
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is not called for back, so default back handling never runs here. The screen
        // closes only through finish(). While loadingPopup reports isShow(), a confirm dialog is shown
        // instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadingPopup != null && loadingPopup.isShow()) {
                XPopup.Builder builder = new XPopup.Builder(thisActivity);
                builder.asConfirm("提示", "是否取消上传视频", "取消上传", "继续等待", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The confirm listener calls show() on loadingPopup after 200 ms.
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
                        // The cancel listener calls dismiss() on loadingPopup after 200 ms and stops the
                        // conversion when the build flag is set.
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
                }, false).show();


            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
