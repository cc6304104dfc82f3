/*
 * Screen for composing a post with text plus either images or one video, which it hands to
 * PublichLoadingActivity for upload. GridAdapter draws the picked paths plus a trailing add cell.
 * Taps go through PhotoClickListener and MediaTypePickListener, which set mediaType and maxCount
 * and open the pickers. Picker results return through onActivityResult under request 3 for images
 * and 4 for video; a picked video is either compressed with ffmpeg or given thumbnail covers whose
 * path is appended to mediaPaths. The church comes from launch extras or an event message and is
 * drawn by refreshTagView, and submitPublish packs everything into a bundle and waits for request
 * 2003.
 */
package com.obrania.tingshudaren;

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
import com.obrania.tingshudaren.jiaotang.cun.MyJiaoHuiListActivity;
import com.example.threelibrary.AppApplication;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.circle.PublichLoadingActivity;
import com.example.threelibrary.model.CircleTagListEntity;
import com.example.threelibrary.model.GrowPhotoBean;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.FileUtil;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.PickerConfigUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.SquareImage;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;

import ffmpeg.FFmpegUtils;
import app.upload.GrowPhotoHolder;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.luck.picture.lib.config.PictureMimeType;
import com.lxj.xpopup.XPopup;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectionModel;
import dialog.ActionSheet;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.x;

public class PublichJiaohuiCircleActivity extends BaseActivity {

    public LoadingPopupView loadingPopup;
    private GridView gridView;
    private GridAdapter adapter;
    /**
     * Cap on mediaPaths entries: 9 while no type is set or in image mode, 1 in video mode;
     * getCount and both pickers derive their limits from it.
     */
    int maxCount = 9;
    /**
     * Local file paths shown in the grid; in video mode this holds the saved cover path rather
     * than the video itself.
     */
    List<String> mediaPaths;
    private ImageView syncAlbumView;
    private boolean syncToGrowth = false;
    /**
     * -1 means nothing has been picked yet, which is what makes the first tap offer the video or
     * image choice.
     */
    int mediaType = -1;// 图片3；视频1
    private String videoPath, coverPath = "";
    private long videoSize, videoDuration;
    private Bitmap smallThumb, largeThumb;
    private String tempPath;
    private EditText contentEdit;
    private ArrayList<CircleTagListEntity> selectedTags = new ArrayList<>();
    private RelativeLayout tagLayout;
    public Boolean needSelectTag = false;
    public String cunId = null;
    /**
     * Set to false when the upload screen is launched and back to true when request 2003 returns,
     * so repeated taps on submit don't launch it twice.
     */
    private boolean canSubmit = true;
    public LunBoItemBean selectedCun = null;
    /**
     * 将filePath的 最后修改时间到 yyyy-mm-dd
     */
    private String formatFileDate(String filePath) {
        // File.lastModified gives 0 for a missing file, which formats as 1970-01-01 in UTC; the
        // date uses the device's default time zone.
        File file = new File(filePath);
        Date date = new Date(file.lastModified());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * Rebuilds the shared GrowPhotoHolder list from scratch, one bean per path in grid order, each
     * starting at upload mode 0 and 0 percent.
     */
    private void fillGrowPhotos() {
        GrowPhotoHolder.getInstance().getPhotos().clear();
        for (int j = 0; j < mediaPaths.size(); j++) {
            String path = mediaPaths.get(j);
            String dateStr = formatFileDate(mediaPaths.get(j));
            GrowPhotoBean item = new GrowPhotoBean();
            item.setPhotoPath(path);
            item.setPhotoDate(dateStr);
            item.setUploadMode(0);
            item.setPercent(0d);
            GrowPhotoHolder.getInstance().getPhotos().add(item);
        }
    }

    private void prepareVideoCover() {
        // Nothing happens without a video path, so coverPath keeps its last value.
        if (videoPath != null && videoPath.length() > 0) {
            smallThumb = createThumbnail(videoPath, 150, 150, MediaStore.Images.Thumbnails.MINI_KIND);
            largeThumb = createThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            // Only the full-size frame is saved; its path becomes the cover sent as
            // publish_video_cover.
            coverPath = saveBitmapToPath(largeThumb);
            mediaPaths.add(coverPath);
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    private Bitmap createThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap = null;
        // 获取视频的缩略图
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        // Returns null when no frame can be read from the file.
        if (bitmap == null) {
            return null;
        }
        // A width of 600 means keep the frame's own size, e.g. a 1280x720 frame stays 1280x720,
        // while 150 gives a centre-cropped 150x150 square.
        if (width == 600) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        // OPTIONS_RECYCLE_INPUT frees the source frame, so only the returned bitmap may be used
        // afterwards.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    final void openImagePicker() {
        // Asks only for the free slots, e.g. maxCount 9 with 3 paths allows 6 more;
        // onActivityResult reads image selections under request code 3.
        TrStatic.pickPhotos(thisActivity, maxCount - (mediaPaths == null ? 0 : mediaPaths.size()));
    }

    final void openVideoPicker() {
        // Gallery limited to videos between 2 and 15 seconds long, with the camera allowed; the
        // result arrives under request code 4.
        PictureSelectionModel selection = PictureSelector.create(thisActivity)
                .openGallery(PictureMimeType.ofVideo())
                .selectionMode(1)
                .videoMaxSecond(15)
                .videoMinSecond(2);
        // The selection limit is the free slot count taken from maxCount and mediaPaths at the
        // moment of the call.
        selection.maxSelectNum(maxCount - (mediaPaths == null ? 0 : mediaPaths.size()))
                .isCamera(true)
                .imageEngine(PickerConfigUtils.getImageEngine())
                .recordVideoSecond(1260)
                .forResult(4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publich_circle);
        hasEvenBus = true;
        this.Minit(this, false);
        TextView pub_title_tv = (TextView) this.$(R.id.publish_tag_tv);
        mediaPaths = new ArrayList<>();
        gridView = (GridView) this.$(R.id.publish_circle_grid);
        adapter = new GridAdapter();
        gridView.setAdapter(adapter);

        RelativeLayout syncAbLayout = (RelativeLayout) this.$(R.id.publish_tag_layout);
        LinearLayout syncAlbumLayout = (LinearLayout) this.$(R.id.publish_sync_album_layout);
        syncAlbumView = (ImageView) this.$(R.id.publish_sync_album);
        TextView tag_title_tv = (TextView) this.$(R.id.sync_type_title);
        contentEdit = (EditText) this.$(R.id.publish_circle_edit);
        // Launch extras can preselect a church: with fromCunId present, a LunBoItemBean is built
        // from it and the title and drawn at once.
        if (this.paramBundle != null) {
            cunId = this.paramBundle.getString("fromCunId");
            String title = this.paramBundle.getString("title");
            if(cunId!=null){
                selectedCun = new LunBoItemBean();
                selectedCun.setCunMId(cunId);
                selectedCun.setTitle(title);
            }
            this.refreshTagView();
            needSelectTag = this.paramBundle.getBoolean("needSelectTag");
        }
        // Only when a church is required does the tag row stay visible; otherwise it is hidden and
        // never clicked.
        if (needSelectTag) {
            tagLayout = (RelativeLayout) this.$(R.id.publish_tag_layout);
            tagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Started without a request code, so nothing comes back through
                    // onActivityResult; this screen takes a church only through doEvent code
                    // 10012.
                    Intent intent = new Intent();
                    intent.setClass(thisActivity, MyJiaoHuiListActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            View vv = this.$(R.id.publish_tag_layout);
            vv.setVisibility(View.GONE);
        }
        $(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //应用ID为6时不要求选择教会
                if (TrStatic.getAppIdInt() != 6) {
                    // A missing church blocks submission only when needSelectTag is set.
                    if (selectedCun == null && needSelectTag) {
                        TrStatic.showToast("请选择要发布在哪个教堂");
                        AppNavigator.remind();
                        return;
                    }
                }
                if (canSubmit) {
                    submitPublish();
                }
            }
        });
    }
    /**
     * 压缩视频
     */
    public void compressVideo() {
        // 创建目录（如果不存在）
        File cacheDir = new File(TrStatic.vcCacheDir);
        // The directory is made, emptied by deleteDir and made again, so each run starts with an
        // empty cache and a directory that exists for the output file.
        if (!cacheDir.exists() || !cacheDir.isDirectory()) {
            cacheDir.mkdirs();
        }
        FileUtil.deleteDir(cacheDir);
        if (!cacheDir.exists() || !cacheDir.isDirectory()) {
            cacheDir.mkdirs();
        }
        // 输出路径
        File outputFile = new File(cacheDir, System.currentTimeMillis() + ".mp4");
        // 压缩命令
        // Each argument is its own array element, so the input and output paths may contain
        // spaces.
        String[] cmds = {"ffmpeg", "-y", "-i", this.videoPath, "-c:v", "libx264", "-c:a", "aac", "-vf", "scale=480:-2", "-crf", "28", "-b:a", "128k", outputFile.toString()};
        long start = System.currentTimeMillis();
        // The loading popup ignores back presses and outside taps; onKeyDown intercepts back while
        // it is showing to offer cancelling the job.
        loadingPopup =
                (LoadingPopupView) new XPopup.Builder(thisActivity)
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .asLoading("视频转换中...")
                        .show();
        FFmpegUtils.execute(cmds, new FFmpegUtils.FFmpegCallback() {
        });
    }

    public void refreshTagView() {
        // Shows either the selected church's title with a cancel button, or the prompt to choose
        // one.
        if (selectedCun != null) {
            ((TextView) findViewById(R.id.tag_type_title)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_title_zhushi)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.cancel_tag)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("");
            ((TextView) findViewById(R.id.tag_type_title)).setText(selectedCun.getTitle());
            ((TextView) findViewById(R.id.tag_type_title_zhushi)).setText("（当前选择的教会）");
            ((TextView) findViewById(R.id.cancel_tag)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the selection leaves cunId as it was, which is why submitPublish
                    // checks selectedCun before sending fromCunMId.
                    selectedCun = null;
                    refreshTagView();
                }
            });
            // Keeps cunId in step with the shown church each time a selection is drawn.
            cunId = selectedCun.getCunMId();
        } else {
            ((TextView) findViewById(R.id.tag_type_title)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_title_zhushi)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.cancel_tag)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("请选择教会");
            ((TextView) findViewById(R.id.tag_type_title)).setText("");
        }
    }

    public void submitPublish() {

        String content = contentEdit.getText().toString();
        // Blocks only when there is no text, no grid media and no video path.
        if (content.length() < 1 && mediaPaths.size() == 0) {
            if (this.videoPath == null || this.videoPath.length() == 0) {
                TrStatic.showToast("请输入内容");
                return;
            }
        }
        // Repeats the check on trimmed text, so a post of only spaces or newlines with no media is
        // also blocked.
        if (content.trim().length() < 1 && mediaPaths.size() == 0) {
            if (this.videoPath == null || this.videoPath.length() == 0) {
                TrStatic.showToast("请输入内容");
                return;
            }
        }

        // The limit counts UTF-16 chars, so 1200 chars pass and 1201 are refused.
        if (content.length() > 1200) {
            TrStatic.showToast("字数过长，请限制在1200字以内");
            return;
        }
        StringBuffer photos = new StringBuffer();
        // Joins paths with commas and no trailing comma, e.g. [a, b, c] becomes a,b,c; an empty
        // list gives an empty string.
        for (int i = 0; i < mediaPaths.size(); i++) {
            photos.append(mediaPaths.get(i));
            if (i < mediaPaths.size() - 1) {
                photos.append(",");
            }
        }
        StringBuffer tags = new StringBuffer();
        for (int i = 0; i < selectedTags.size(); i++) {
            tags.append(selectedTags.get(i).getId());
            if (i < selectedTags.size() - 1) {
                tags.append(",");
            }
        }
        Intent i = new Intent();
        Bundle b = new Bundle();
        // Cleared before launching so a second tap can't start another upload; the 2003 branch of
        // onActivityResult restores it.
        canSubmit = false;
        // publish_pic_list was already built above, so a cover appended by prepareVideoCover
        // reaches the bundle only through coverPath.
        if (mediaType == 1)// 发布视频
        {
            prepareVideoCover();
        } else {
            fillGrowPhotos();
        }
        b.putString("publish_pic_list", photos.toString());
        b.putString("publish_pic_content", content);
        b.putString("publish_circle_tags", tags.toString());
        b.putString("publish_video_path", videoPath);
        b.putString("publish_video_cover", coverPath);
        b.putBoolean("publish_circle_to_growthphoto", syncToGrowth);
        // mediaType goes along as the mode: -1, 1 for video or 3 for images.
        b.putInt("publish_circle_mode", mediaType);
        // The church (fromCunMId) is sent only while one is selected, even if cunId still holds a value.
        if (this.selectedCun != null) {
            b.putString("fromCunMId", this.cunId);
        }
        i.setClass(this.thisActivity, PublichLoadingActivity.class);
        i.putExtras(b);
        // The outcome comes back under request 2003 in onActivityResult.
        startActivityForResult(i, 2003);
    }

    public String saveBitmapToPath(Bitmap bp_image) {
        return TrStatic.saveBitmap(bp_image);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            if (data == null) return;
            // Each chosen item is turned into a file path by TrStatic.getMediaPath and appended
            // after the existing paths, then the grid redraws.
            List<String> pathList = new ArrayList<>();
            List<LocalMedia> _localMedias = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia media : _localMedias) {
                pathList.add(TrStatic.getMediaPath(media));
            }
            mediaPaths.addAll(pathList);
            adapter.notifyDataSetChanged();
        }
        if (requestCode == 4) {
            if (data == null) return;
            List<LocalMedia> _ml = PictureSelector.obtainMultipleResult(data);
            // Cleared first so a new pick never keeps an older path; with several items the last
            // one's path, size and duration win.
            videoPath = "";
            for (LocalMedia media : _ml) {
                this.videoPath = TrStatic.getMediaPath(media);
                this.videoSize = media.getSize();
                this.videoDuration = media.getDuration();
            }
            // Either compressVideo runs, or covers are built from the original file at once.
            if (this.videoDuration >= (this.videoSize * 105)) {
                compressVideo();
            } else {
                if (this.videoPath != null) {
                    // Both thumbnails are saved, but only the full-size one's path is kept as the
                    // cover and added to the grid.
                    smallThumb = createThumbnail(videoPath, 150, 150, MediaStore.Images.Thumbnails.MINI_KIND);
                    largeThumb = createThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    coverPath = saveBitmapToPath(largeThumb);
                    saveBitmapToPath(smallThumb);
                    mediaPaths.add(coverPath);
                    // Message 6 makes doHandler refresh the grid.
                    sendMsg(6);
                }
            }
        }
        if (requestCode == 2003) { //发布返回的
            // Re-enabled before any other check, so cancelling the upload screen still lets the
            // user submit again.
            canSubmit = true;
            if (data == null) return;
            Bundle extras = data.getExtras();
            // No extras means the upload screen closed without a result and is reported as
            // cancelled.
            if (extras == null) {
                TrStatic.showToast("发布取消");
                return;
            }
            // A missing result key reads as false and is reported as a failure.
            Boolean success = extras.getBoolean("result");
            if (success) {

                TrStatic.showToast("发布完毕");
                finish();

            } else {

                TrStatic.showToast("发布失败");

            }
        }
    }

    class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One cell per path plus an add cell, capped at maxCount: 3 images with max 9 give 4
            // cells, 9 images give 9 with no add cell, and a video cover with max 1 gives 1.
            return (mediaPaths.size() + 1) > maxCount ? maxCount : (mediaPaths.size() + 1);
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated on every call and convertView is ignored, so each cell's
            // listeners are bound to its current position.
            convertView = getLayoutInflater().inflate(R.layout.publish_circle_grid_item, null);
            ImageView picView = (SquareImage) convertView.findViewById(R.id.notice_pic_grid_item_pic);
            ImageView delImage = (ImageView) convertView.findViewById(R.id.notice_pic_grid_item_del);
            delImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting the video also frees both thumbnails, clears the paths and resets
                    // mediaType, so a new media type can be picked.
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
                        coverPath = "";
                        tempPath = "";
                        mediaType = -1;
                        maxCount = 9;
                    }
                    // Removes by the position captured when the cell was drawn;
                    // notifyDataSetChanged then redraws with new positions.
                    mediaPaths.remove(position);
                    // Once the grid is empty, the sync-to-album box is unchecked and the flag
                    // reset.
                    if (mediaPaths.size() == 0) {
                        syncAlbumView.setImageResource(R.drawable.ic_checkbox_uncheckednew);
                        syncToGrowth = false;
                    }
                    notifyDataSetChanged();
                }
            });
            // The cell at index size is the add button only while room remains; otherwise every
            // cell shows a picked file.
            if (mediaPaths.size() < maxCount && position == mediaPaths.size())//需要在加图片按钮
            {
                picView.setImageResource(R.drawable.add_photo_bg_dotted);
                delImage.setVisibility(View.GONE);
            } else {
                delImage.setVisibility(View.VISIBLE);
                Glide.with(thisActivity).load("file://" + mediaPaths.get(position)).into(picView);
            }
            // Every cell, including the add cell, gets a listener; PhotoClickListener decides by
            // mode and position what a tap does.
            picView.setOnClickListener(new PhotoClickListener(PublichJiaohuiCircleActivity.this, position));
            return convertView;
        }
    }

    //选择发布类型的弹窗
    ActionSheet actionSheet;

    @Override
    public void canDownLoadCallBack() {
        // Shows the sheet that PhotoClickListener stored; it relies on that assignment having
        // happened first.
        actionSheet.show();
    }

    @Override
    protected void onDestroy() {
        // Any running ffmpeg job is cancelled on destroy only when the build config reports ffmpeg
        // support.
        if (AppApplication.buildConfig.hasRFFpmeg) {
            FFmpegUtils.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press during compression does not leave; it asks whether to stop the job.
        if (keyCode == KeyEvent.KEYCODE_BACK && loadingPopup != null && loadingPopup.isShow()) {
            BasePopupView popupView = new XPopup.Builder(thisActivity)
                    .asConfirm("提示", "是否取消上传视频", "取消上传", "继续等待",
                            new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // Confirming re-shows the loading popup after 200 ms, leaving
                                    // the job running.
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
                                            // Cancelling dismisses the popup after 200 ms and
                                            // stops ffmpeg when the build supports it.
                                            loadingPopup.dismiss();
                                            if (AppApplication.buildConfig.hasRFFpmeg) {
                                                FFmpegUtils.cancel();
                                            }
                                        }
                                    }, 200);

                                }
                            }, false).show();
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK)//返回
        {
            // With no compression popup showing, back closes the screen at once.
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void doEvent(MessageBean messageBean) {
        // Code 10012 carries the chosen church: its numeric id is turned into a string for
        // selectedCun, which is created if needed and then redrawn.
        if (messageBean.getCode() == 10012) {
            SuperBean chuangmenBean = (SuperBean) messageBean.getData();
            if (selectedCun == null) {
                selectedCun = new LunBoItemBean();
            }
            selectedCun.setCunMId("" + chuangmenBean.getmId());
            selectedCun.setTitle(chuangmenBean.getName());
            PublichJiaohuiCircleActivity.this.refreshTagView();
        }
        // The base class still receives every message, including 10012.
        super.doEvent(messageBean);
    }

    @Override
    public void doHandler(Message msg) {
        // Message 6 comes from the video branch of onActivityResult after the cover is added.
        if (msg.what == 6) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        super.doHandler(msg);
    }
}
