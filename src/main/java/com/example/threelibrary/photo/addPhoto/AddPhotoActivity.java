/*
 * Lets the user compose a post of either up to nine images or one video, choose a target album,
 * and pass everything to AddPhotoLoadingActivity for upload. PhotoGridAdapter shows photoPaths
 * plus a trailing add cell. Taps go to GridItemClickListener, and on first use an ActionSheet
 * whose PickerCallback sets publishMode and maxCount. Picker results return through
 * onActivityResult: images are appended directly, while a video either gets a saved cover frame
 * appended or is first re-encoded with FFmpeg when large for its duration. submitPublish validates
 * and starts the loading screen with request code 2003, whose result re-enables submitting and, on
 * success, finishes this screen.
 */
package com.example.threelibrary.photo.addPhoto;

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
import com.example.threelibrary.R;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.model.AlbumBean;
import com.example.threelibrary.model.CircleTagListEntity;
import com.example.threelibrary.model.GrowPhotoBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.FileUtil;
import com.example.threelibrary.util.PickerConfigUtils;
import com.example.threelibrary.view.SquareImage;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import app.upload.GrowPhotoHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import ffmpeg.FFmpegUtils;

import dialog.ActionSheet;

public class AddPhotoActivity extends BaseActivity {
    ActionSheet pickerDialog;
    /**
     * Paths shown in the grid and sent for upload; in video mode this holds the saved cover image
     * path rather than the video itself.
     */
    List<String> photoPaths;
    private GridView photoGrid;
    private PhotoGridAdapter photoAdapter;
    private ImageView syncAlbumIcon;
    /**
     * Grid capacity, 9 in image mode and 1 in video mode as set by PickerCallback; both pickers
     * request maxCount minus the paths already held.
     */
    int maxCount = 9;
    private boolean syncToGrowth = false;
    /**
     * Chooses what a grid tap does in GridItemClickListener: -1 opens the mode sheet, 1 allows no
     * further adds, 3 opens the image picker.
     */
    int publishMode = -1;
    private String videoPath, videoCoverPath = "", mediaPath;
    private Bitmap thumbBitmap, coverBitmap;
    private long videoDuration, videoSize;
    private EditText contentEdit;
    private RelativeLayout tagLayout;
    private ArrayList<CircleTagListEntity> circleTags = new ArrayList<>();
    public Boolean needSelectTag = false;
    /**
     * Cleared once submitPublish passes its checks so a second tap cannot start another upload;
     * set again on an album error or when request 2003 returns.
     */
    private boolean canSubmit = true;
    public AlbumBean album = null;
    public int albumFun = 0;

    /**
     * Formats the file's last-modified time as yyyy-MM-dd in the default time zone; a missing file
     * reports time 0, so it yields the epoch date.
     */
    private String formatFileDate(String filePath) {
        File file = new File(filePath);
        Date d = new Date(file.lastModified());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(d);
    }

    /**
     * Rebuilds the shared GrowPhotoHolder list from scratch, one bean per path in grid order, each
     * with upload mode 0 and percent 0 so the upload screen starts from zero.
     */
    private void savePhotoBeans() {
        GrowPhotoHolder.getInstance().getPhotos().clear();
        String thePhotoPath;
        String thePhotoDate;
        GrowPhotoBean growPhotoBean;
        for (int i = 0; i < photoPaths.size(); i++) {
            thePhotoPath = photoPaths.get(i);
            thePhotoDate = formatFileDate(photoPaths.get(i));

            growPhotoBean = new GrowPhotoBean();
            growPhotoBean.setPhotoPath(thePhotoPath);
            growPhotoBean.setPhotoDate(thePhotoDate);

            growPhotoBean.setUploadMode(0);
            growPhotoBean.setPercent(0.0);
            GrowPhotoHolder.getInstance().getPhotos().add(growPhotoBean);
        }
    }

    /**
     * Builds a 150x150 thumbnail and a full-size cover, saves the cover, and appends its path to
     * photoPaths each time it runs; nothing happens when videoPath is null.
     */
    private void addVideoCover() {
        if (videoPath != null) {
            thumbBitmap = createThumbnail(videoPath, 150, 150,
                    MediaStore.Images.Thumbnails.MINI_KIND);
            coverBitmap = createThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            videoCoverPath = saveBitmap(coverBitmap);
            photoPaths.add(videoCoverPath);
            if (photoAdapter != null) {
                photoAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Returns null when no frame can be read. Width 600 is treated as "keep the frame's own size",
     * so the full-screen cover is not cropped, while the 150 request is centre-cropped to 150x150.
     * OPTIONS_RECYCLE_INPUT frees the intermediate frame.
     */
    private Bitmap createThumbnail(String filePath, int width, int height, int type) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath,
                type);
        if (bitmap == null) {
            return null;
        }
        if (width == 600) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }



    /**
     * Requests only the free slots, e.g. maxCount 9 with 3 paths held asks for 6.
     */
    final void openImagePicker() {
        TrStatic.pickPhotos(thisActivity, maxCount - ((photoPaths == null) ? 0 : photoPaths.size()));
    }

    /**
     * Single selection of one video from the gallery or camera; the result comes back with request
     * code 4.
     */
    final void openVideoPicker() {
        PictureSelector.create(thisActivity)
                .openGallery(PictureMimeType.ofVideo())
                .selectionMode(1)
                .videoMaxSecond(15)
                .videoQuality(2)
                .maxSelectNum(maxCount - ((photoPaths == null) ? 0 : photoPaths.size()))
                .isCamera(true)
                .imageEngine(PickerConfigUtils.getImageEngine())
                .recordVideoSecond(1260)
                .forResult(4);
    }

    /**
     * Shown while FFmpeg runs; onKeyDown checks it to decide whether back finishes the screen.
     */
    public LoadingPopupView loadingPopup;

    //压缩视频
    public void compressVideo() {
        // The cache directory is emptied before each run and recreated afterwards in case the
        // delete removed it, so the output file always has a parent directory.
        File compressDir = new File(TrStatic.vcCacheDir);
        if (!compressDir.exists() || !compressDir.isDirectory()) {
            //创建文件夹
            compressDir.mkdirs();
        }
        FileUtil.deleteDir(compressDir);
        if (!compressDir.exists() || !compressDir.isDirectory()) {
            //创建文件夹
            compressDir.mkdirs();
        }
        // A timestamp name keeps each run's output distinct.
        File outputFile = new File(compressDir, System.currentTimeMillis() + ".mp4");

        // Each argument is its own array element, so videoPath and the cache path may contain
        // spaces. scale=480:-2 sets the width to 480 and the height to the even value that keeps
        // the aspect ratio, e.g. 1920x1080 becomes 480x270. -y overwrites an existing output.
        String[] commands = {"ffmpeg", "-y", "-i", videoPath, "-c:v", "libx264", "-c:a", "aac", "-vf", "scale=480:-2", "-crf", "28", "-b:a", "128k", outputFile.toString()};
        long startTime = System.currentTimeMillis();
        // Back and outside touches cannot close this popup; only the FFmpeg callbacks or the
        // back-key dialog in onKeyDown dismiss it.
        loadingPopup = (LoadingPopupView) new XPopup.Builder(thisActivity).dismissOnBackPressed(false).dismissOnTouchOutside(false).asLoading("视频转换中...").show();
        FFmpegUtils.getInstance().execute(commands, new FFmpegUtils.FFmpegCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess() {
                // The compressed file replaces the picked video, so both the upload and the cover
                // frame use the re-encoded version.
                videoPath = outputFile.getAbsolutePath();
                File outVideoFile = new File(videoPath);
                videoSize = outVideoFile.length();
                addVideoCover();
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingPopup.dismiss();
                    }
                }, 200);

            }

            @Override
            public void onFailure(String errorMsg) {
                // Dismissal is delayed by 200 ms in both outcomes.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingPopup.dismiss();
                    }
                }, 200);
                TrStatic.showToast("视频转换失败:" + errorMsg);

            }
        });
    }

    /**
     * Fetches the user's default album when none was passed in; onSuccess stores it and relabels
     * the header, and onFinished hides the loading view whether the call succeeded or not. onError
     * and onCancelled do nothing, so album keeps its previous value.
     */
    public void loadDefaultAlbum() {
        loading.show();
        String tmpUrl = TrStatic.apiBaseUrl + "/getDefaultAlbum";
        RequestParams params = getDParams(tmpUrl);
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean<AlbumBean> resultBean = ResultParser.parseBean(result, AlbumBean.class);
                album = resultBean.getData();
                refreshAlbumView();
                TextView tag_type_title_zhushi = findViewById(R.id.tag_type_title_zhushi);
                tag_type_title_zhushi.setText("(当前相册)");

            }

            @Override
            public void onFinished() {
                loading.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }

    /**
     * Switches the header between the album name and the "choose album" prompt, and copies the
     * album's MId into mId, which submitPublish sends as the "mId" extra.
     */
    public void refreshAlbumView() {
        if (album != null) {
            findViewById(R.id.tag_type_title).setVisibility(View.VISIBLE);
            findViewById(R.id.tag_type_title_zhushi).setVisibility(View.VISIBLE);
            findViewById(R.id.tag_type_un_select).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("");
            TextView tag_type_title = findViewById(R.id.tag_type_title);
            tag_type_title.setText(album.getName());
            mId = album.getMId();
        } else {
            findViewById(R.id.tag_type_title).setVisibility(View.GONE);
            findViewById(R.id.tag_type_title_zhushi).setVisibility(View.GONE);
            findViewById(R.id.tag_type_un_select).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("请选择相册");
            ((TextView) findViewById(R.id.tag_type_title)).setText("");
        }
    }


    /**
     * Checks run in order: at least one path, non-blank content unless a video is set, and at most
     * 1200 characters.
     */
    public void submitPublish() {
        if (photoPaths.size() == 0) {
            TrStatic.showToast("你还没有上传图片哦");
            return;
        }

        String content = contentEdit.getText().toString();
        if (content.length() < 1 && photoPaths.size() == 0) {
            if (videoPath == null || videoPath.length() == 0) {
                TrStatic.showToast("请输入内容");
                return;
            }
        }
        if (content.trim().length() < 1 && photoPaths.size() == 0) {
            if (videoPath == null || videoPath.length() == 0) {
                TrStatic.showToast("请输入内容");
                return;
            }
        }
        if (content.length() > 1200) {
            TrStatic.showToast("字数过长，请限制在1200字以内");
            return;
        }


        // Joins paths with commas and no trailing separator, e.g. ["a.jpg","b.jpg"] gives
        // "a.jpg,b.jpg"; tag ids are joined the same way.
        StringBuffer photoPathStr = new StringBuffer();
        for (int i = 0; i < photoPaths.size(); i++) {
            photoPathStr.append(photoPaths.get(i));
            if (i < photoPaths.size() - 1) {
                photoPathStr.append(",");
            }
        }
        StringBuffer circleTagIds = new StringBuffer();
        for (int i = 0; i < circleTags.size(); i++) {
            circleTagIds.append(circleTags.get(i).getId());
            if (i < circleTags.size() - 1) {
                circleTagIds.append(",");
            }
        }
        // Set before the album check so that a failure there must restore it, as the block below
        // does.
        canSubmit = false;
        if (publishMode == 1) { //视频情况，发送的缩略图
            addVideoCover();
        } else { //保存路径和日期到所选图片中
            savePhotoBeans();
        }

        // album.getMId() is read here, so album must already be set, either from the start extras,
        // loadDefaultAlbum or doEvent.
        if (StringUtils.isBlank(album.getMId())) {
            TrStatic.showToast("选择相册有误");
            canSubmit = true;
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("publish_pic_list", photoPathStr.toString());
        bundle.putString("publish_pic_content", content);

        bundle.putString("albumMId", album.getMId());
        bundle.putString("publish_circle_tags", circleTagIds.toString());

        bundle.putString("publish_video_path", videoPath);
        bundle.putString("publish_video_cover", videoCoverPath);
        bundle.putBoolean("publish_circle_to_growthphoto", syncToGrowth);

        bundle.putInt("publish_circle_mode", publishMode);// -1 未选，1 视频，3 图片

        bundle.putString("mId", mId);
        bundle.putInt("fun", albumFun);
        bundle.putString("queryCunMId", queryCunMId);
        bundle.putString("queryUuid", queryUuid);

        intent.setClass(thisActivity, AddPhotoLoadingActivity.class);
        intent.putExtras(bundle);

        // The loading screen reports back under 2003, where onActivityResult re-enables submitting
        // and reads the boolean "result".
        startActivityForResult(intent, 2003);
    }

    public String saveBitmap(Bitmap bmp) {
        return TrStatic.saveBitmap(bmp);
    }

    /**
     * Adapter over photoPaths with one extra add cell while there is room.
     */
    class PhotoGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Cell count is min(paths + 1, maxCount): 3 images with maxCount 9 gives 4 cells with
            // the last one for adding, 9 images gives 9 with no add cell, and a video cover with
            // maxCount 1 gives 1.
            return (photoPaths.size() + 1 > maxCount) ? maxCount : photoPaths.size() + 1;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.publish_circle_grid_item, null);
            SquareImage im = view.findViewById(R.id.notice_pic_grid_item_pic);
            ImageView del = view.findViewById(R.id.notice_pic_grid_item_del);
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting the video cover also clears the video state and recycles both
                    // bitmaps. publishMode and maxCount are reset, so a new mode can be chosen.
                    if (publishMode == 1) {
                        if (coverBitmap != null) {
                            coverBitmap.recycle();
                            coverBitmap = null;
                        }
                        if (thumbBitmap != null) {
                            thumbBitmap.recycle();
                            thumbBitmap = null;
                        }
                        videoPath = "";
                        videoCoverPath = "";
                        mediaPath = "";
                        publishMode = -1;
                        maxCount = 9;
                    }
                    // Removes by the position captured when the cell was built, then
                    // notifyDataSetChanged rebuilds every cell so later positions stay correct.
                    photoPaths.remove(position);
                    // With nothing left to post, the sync-to-growth option is switched off and its
                    // icon unchecked.
                    if (photoPaths.size() == 0) {
                        syncAlbumIcon.setImageResource(R.drawable.ic_checkbox_uncheckednew);
                        syncToGrowth = false;
                    }
                    notifyDataSetChanged();
                }
            });
            int len = photoPaths.size();
            // The add cell is the slot just past the last path and exists only while the grid is
            // not full.
            if (len < maxCount && position == len) {
                //添加图片
                im.setImageResource(R.drawable.add_photo_bg_dotted);
                del.setVisibility(View.GONE);
            } else {
                del.setVisibility(View.VISIBLE);
                Glide.with(thisActivity).load("file://" + photoPaths.get(position)).into(im);
            }
            // Both the add cell and filled cells get a listener bound to this position;
            // GridItemClickListener decides what a tap means from publishMode.
            im.setOnClickListener(new GridItemClickListener(AddPhotoActivity.this, position));
            return view;
        }
    }

    /**
     * Start extras may carry mId, name, fun and needSelectTag; without an mId the default album is
     * fetched from the server, otherwise an album is built locally from mId and name.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_photo);
        hasEvenBus = true;
        Minit(this, false);
        TextView tags = (TextView) $(R.id.publish_tag_tv);
        photoPaths = new ArrayList<>();
        photoGrid = (GridView) $(R.id.publish_circle_grid);
        photoAdapter = new PhotoGridAdapter();
        photoGrid.setAdapter(photoAdapter);
        tagLayout = (RelativeLayout) $(R.id.publish_tag_layout);
        LinearLayout syncAlbumLayout = (LinearLayout) $(R.id.publish_sync_album_layout);
        syncAlbumIcon = (ImageView) $(R.id.publish_sync_album);
        TextView sync_type_title = (TextView) $(R.id.sync_type_title);
        contentEdit = (EditText) $(R.id.publish_circle_edit);
        if (paramBundle != null) {
            mId = paramBundle.getString("mId");
            albumFun = paramBundle.getInt("fun");
            if (albumFun == 0) {
                TrStatic.showToast("接口错误，没有返回相册类型");
            }
            String name = paramBundle.getString("name");
            if (mId == null) {
                loadDefaultAlbum();
            } else {
                album = new AlbumBean();
                album.setMId(mId);
                album.setName(name);
            }
            refreshAlbumView();
            needSelectTag = paramBundle.getBoolean("needSelectTag");
        } else {
            loadDefaultAlbum();
        }
        // 始终需要选择相册
        if (needSelectTag = Boolean.TRUE) {
            tagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(thisActivity, SearchAlbumActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            $(R.id.publish_tag_layout).setVisibility(View.GONE);
        }
        // Without an album and with needSelectTag set, submit opens the album search instead of
        // publishing; doEvent with code 10011 is where a new album is stored.
        $(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (album == null&&needSelectTag) {
                    TrStatic.showToast("请选择要发布的相册");
                    Intent intent = new Intent();
                    intent.setClass(thisActivity, SearchAlbumActivity.class);
                    startActivity(intent);
                } else {
                    // canSubmit blocks repeat submits while an upload started by submitPublish is
                    // still running.
                    if (canSubmit) {
                        submitPublish();
                    }
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Only runs when AppApplication.buildConfig.hasRFFpmeg is set.
        if (AppApplication.buildConfig.hasRFFpmeg) {
            FFmpegUtils.getInstance().cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While loadingPopup.isShow() is true, back asks for confirmation instead of finishing.
            if (loadingPopup != null && loadingPopup.isShow()) {
                new XPopup.Builder(thisActivity)
                        .asConfirm("提示", "是否取消上传视频", "取消上传", "继续等待",
                                new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // The choice that keeps waiting shows the loading popup
                                        // again after 200 ms, unless the activity is no longer
                                        // running.
                                        x.task().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!isRunning) {
                                                    return;
                                                }
                                                loadingPopup.show();
                                            }
                                        }, 200);

                                    }
                                }, new OnCancelListener() {
                                    @Override
                                    public void onCancel() {
                                        // The other choice closes the popup and, when hasRFFpmeg
                                        // is set, cancels the running FFmpeg job, so no onSuccess
                                        // follows to replace videoPath.
                                        x.task().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!isRunning) {
                                                    return;
                                                }
                                                loadingPopup.dismiss();
                                                if (AppApplication.buildConfig.hasRFFpmeg) {
                                                    FFmpegUtils.getInstance().cancel();
                                                }
                                            }
                                        }, 200);

                                    }
                                }, false)
                        .show();
                return false;
            } else {
                finish();
            }


            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * pickerDialog must exist before this runs; GridItemClickListener assigns it just before
     * calling canDownLoad.
     */
    @Override
    public void canDownLoadCallBack() {
        pickerDialog.show();
    }

    @Override
    public void doEvent(MessageBean bean) {
        if (bean.getCode() == 10011) {
            album = (AlbumBean) bean.getData();
            refreshAlbumView();
        }
        super.doEvent(bean);
    }

    /**
     * Message 6 is sent by onActivityResult after a video cover is appended, so the grid redraws
     * with the cover.
     */
    @Override
    public void doHandler(Message msg) {
        if (msg.what == 6) {
            if (photoAdapter != null) {
                photoAdapter.notifyDataSetChanged();
            }
        }
        super.doHandler(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3 carries picked image paths, which are appended to the existing ones.
        if (requestCode == 3) {
            if (data != null) {
                ArrayList<String> album = TrStatic.getSelectedImagePaths(data);
                photoPaths.addAll(album);
                photoAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 4) {
            if (data != null) {
                videoPath = "";

                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // Selection mode is single, so the loop leaves the values of the last, and
                // normally only, item.
                for (LocalMedia media : selectList) {
                    videoPath = TrStatic.getMediaPath(media);
                    videoDuration = media.getDuration();
                    videoSize = media.getSize();
                }

                // Size is compared with 105 times the duration: a duration of 10000 gives a limit
                // of 1,050,000, so a size of 900,000 is used as picked while 2,000,000 goes to
                // compressVideo.
                long duration = videoDuration * 105;
                if (videoSize < duration) {
                    if (videoPath != null) {
                        thumbBitmap = createThumbnail(videoPath, 150, 150,
                                MediaStore.Images.Thumbnails.MINI_KIND);
                        coverBitmap = createThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                        videoCoverPath = saveBitmap(coverBitmap);
                        // The thumbnail is written as well, but only the cover path is kept and
                        // added to the grid.
                        saveBitmap(thumbBitmap);
                        photoPaths.add(videoCoverPath);
                        this.sendMsg(6);
                        return;
                    }
                } else {
                    compressVideo();
                    return;
                }
            }
        } else if (requestCode == 2003) {
            // Any return from the loading screen allows submitting again, even without data.
            canSubmit = true;
            if (data == null) {
                return;
            }

            Bundle bundle = data.getExtras();
            if (bundle == null) {
                TrStatic.showToast("发布取消");

            } else {

                // A missing "result" key reads as false and counts as a failed publish.
                Boolean publishSucess = Boolean.valueOf(bundle.getBoolean("result"));
                if (publishSucess) {
                    TrStatic.showToast("发布完毕");
                    finish();
                } else {
                    TrStatic.showToast("发布失败");
                }
            }
        }
    }
}
