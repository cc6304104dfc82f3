/*
 * Lets the user write a post made of text plus either up to nine images or one video, and passes
 * it to PublichLoadingActivity for upload. The grid adapter shows photoPaths with a trailing add
 * cell and, on first use, an action sheet that picks video or image mode (publishMode and
 * maxCount). Picker results come back through onActivityResult: images are appended directly,
 * while a video either gets a saved cover image at once or is first compressed on a background
 * task, whose completion adds the cover. Grid refreshes from other threads go through sendMsg(6)
 * and doHandler. Submitting packs the text, paths, tags and flags into a Bundle, and the upload
 * result returns under request code 2003.
 */
package com.example.threelibrary.circle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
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
import com.example.threelibrary.model.CircleTagListEntity;
import com.example.threelibrary.model.GrowPhotoBean;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.FileUtil;
import com.example.threelibrary.util.MathUtils;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.PickerConfigUtils;
import com.example.threelibrary.util.TimeFormatter;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.SquareImage;
import com.hw.videoprocessor.VideoProcessor;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import app.upload.GrowPhotoHolder;

import toast.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import listener.VideoCompressListener;

import com.luck.picture.lib.config.PictureMimeType;

import org.xutils.x;

import ffmpeg.FFmpegUtils;

import dialog.ActionSheet;

import com.luck.picture.lib.PictureSelector;

public class PublichCircleActivity extends BaseActivity {
    private GridView photoGrid;
    private PhotoGridAdapter adapter;
    /**
     * Paths shown in the grid, in display order: the picked images, or in video mode the single
     * saved cover image. Its size against maxCount decides whether the trailing add cell appears.
     */
    List<String> photoPaths;

    /**
     * Upper bound on grid cells. It is set to 1 when video is chosen and back to 9 for images, so
     * once a video's cover is in the list no add cell is shown.
     */
    int maxCount = 9;
    private RelativeLayout tagLayout;

    private EditText contentEdit;
    /**
     * Whether the post is also sent to the growth album. It is passed on at submit and reset to
     * false when the last grid item is removed.
     */
    private boolean growthPhotoSync = false;
    private ImageView syncIcon;
    /**
     * -1 until a media type is chosen, 1 for video, 3 for images. A grid click while the list is
     * empty resets it to -1, so the type sheet is offered again.
     */
    int publishMode = -1;
    private String videoPath;
    /**
     * Starts empty. addVideoCover checks photoPaths for this path to tell whether the cover is
     * already in the grid.
     */
    private String coverPath = "";
    private Bitmap coverBitmap;
    private String coverUrl;

    private Bitmap thumbnail;

    private ArrayList<CircleTagListEntity> selectedTags = new ArrayList<>();
    public Boolean needSelectTag = false;
    public Boolean canSelectTag = true;
    public LoadingPopupView loadingView;
    // Set when the user cancels the compression; its result is then not used
    private volatile boolean compressCancelled;


    /**
     * Both are taken from the last picked video; onActivityResult compares them to decide whether
     * the video must be compressed.
     */
    private long videoDuration;
    private long videoSize;

    ActionSheet typeDialog;

    /**
     * Formats the file's last-modified time as a day such as 2020-03-15. A missing file gives
     * lastModified 0, so the date of the epoch is returned.
     */
    private String formatFileDate(String imagePath) {
        File imageFile = new File(imagePath);
        Date date = new Date(imageFile.lastModified());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * Rebuilds the shared GrowPhotoHolder list with one GrowPhotoBean per grid path, each with
     * upload mode 0 and percent 0. The list is cleared first so entries from an earlier submit do
     * not stay behind.
     */
    private void savePhotoItems() {
        GrowPhotoHolder.getInstance().getPhotos().clear();
        //生成成长手册数据
        for (int i = 0; i < photoPaths.size(); i++) {
            String photoPath = photoPaths.get(i);
            String photoDate = formatFileDate(photoPaths.get(i));
            GrowPhotoBean photoBean = new GrowPhotoBean();
            photoBean.setPhotoPath(photoPath);
            photoBean.setPhotoDate(photoDate);
            photoBean.setUploadMode(0);
            photoBean.setPercent(0.0);
            GrowPhotoHolder.getInstance().getPhotos().add(photoBean);
        }
    }

    private void addVideoCover() {
        if (videoPath != null && videoPath.length() > 0 && !photoPaths.contains(coverPath)) {
            // This is called at submit in video mode. Picking the video already added its cover,
            // so only a video without one in the list gets it here, and the grid is refreshed.
            thumbnail = createVideoThumbnail(videoPath, 150, 150, MediaStore.Video.Thumbnails.MINI_KIND); //缩略图
            coverBitmap = createVideoThumbnail(videoPath, 600, 600, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);//视频预览图
            // The full-size preview is written to a file so that its path can sit in photoPaths
            // like an image path.
            coverPath = saveBitmapToFile(coverBitmap);
            photoPaths.add(coverPath);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns null when the platform cannot decode a frame. Callers pass 600 to ask for the
     * frame's own size, e.g. a 1280×720 frame stays 1280×720, while 150 crops and scales it to
     * 150×150. OPTIONS_RECYCLE_INPUT recycles the first bitmap once the second is made.
     */
    private Bitmap createVideoThumbnail(String url, int width, int height,
                                        int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(url, kind);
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
     * Shows one cell per path plus an add cell. Items have no ids or objects, and views are looked
     * up by position only.
     */
    class PhotoGridAdapter extends BaseAdapter {
        /**
         * The count is the path count plus one, capped at maxCount. For example, 3 images give 4
         * cells with the last one as the add cell, while 9 images (or a video's cover with
         * maxCount 1) fill every cell and leave no add cell.
         */
        @Override
        public int getCount() {
            //定义最后一个为添加图标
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
        public View getView(int position, View view, ViewGroup parent) {
            // A new row is inflated on every call rather than reusing the recycled view, so the
            // listeners set below always bind to this call's position.
            view = getLayoutInflater().inflate(R.layout.publish_circle_grid_item, null);
            ImageView pic = (SquareImage) view.findViewById(R.id.notice_pic_grid_item_pic);
            ImageView del = (ImageView) view.findViewById(R.id.notice_pic_grid_item_del);
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In video mode the only item is the cover, so deleting it also drops the
                    // video. The bitmaps are recycled and the paths emptied so that a later submit
                    // finds no video.
                    if(publishMode==1){
                        //视频模式删除首先删除缩略图，再删除视频
                        if (coverBitmap != null) {
                            coverBitmap.recycle();
                            coverBitmap = null;
                        }
                        if (thumbnail != null) {
                            thumbnail.recycle();
                            thumbnail = null;
                        }
                        videoPath = "";
                        coverPath = "";
                        coverUrl = "";
                    }

                    // Removes by the position this row was built for. The refresh that follows
                    // rebuilds every row, so the positions captured by the other rows stay
                    // current.
                    photoPaths.remove(position);
                    if (photoPaths.size() == 0) {
                        syncIcon.setImageResource(R.drawable.ic_checkbox_uncheckednew);
                        growthPhotoSync = false;
                    }
                    notifyDataSetChanged();
                }
            });
            int count = photoPaths.size();
            // The add cell is the slot just past the last path, and it exists only while there is
            // room. For example, with 2 paths and maxCount 9, position 2 shows the dotted add
            // image with no delete button.
            if (count < maxCount && position == count) {
                pic.setImageResource(R.drawable.add_photo_bg_dotted);
                del.setVisibility(View.GONE);
            } else {
                del.setVisibility(View.VISIBLE);
                Glide.with(thisActivity).load("file://" + photoPaths.get(position)).into(pic);
            }
            pic.setOnClickListener(new GridItemClickListener(position));
            return view;
        }

        /**
         * Handles a tap on any cell. Taps on image cells do nothing unless the mode is undecided;
         * then any cell opens the type sheet.
         */
        class GridItemClickListener implements View.OnClickListener {
            int position;

            GridItemClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                //当前照片数量
                int count = photoPaths.size();
                //如果照片数量为0，发布模式为初始模式
                if (count == 0) {
                    publishMode = -1;
                }

                //初始模式，选择弹出图片/视频选择器
                if (publishMode == -1) {
                    // No sheet is built once the activity is closing.
                    if (isFinishing()) {
                        return;
                    }
                    int[] typeArr = new int[]{R.string.publish_circle_video, R.string.publish_circle_image};
                    typeDialog = new ActionSheet(thisActivity, typeArr, new MediaTypeListener());
                    // The sheet is shown later by canDownLoadCallBack, which reads typeDialog, so
                    // it must be assigned before this call.
                    canDownLoad();

                } else if (publishMode == 1) {
                    //视频模式，超过最大数量不能选择视频
                    if (count < maxCount && position == count) {
                        // In video mode maxCount is 1, so this branch only fires while the cover
                        // is absent, for example after it was deleted.
                        openVideoPicker();
                    }
                } else if (publishMode == 3) {
                    //图片模式
                    if (count < maxCount && position == count) {
                        openImagePicker();
                    }
                }
            }

            /**
             * Turns the sheet choice into a mode. Video sets maxCount 1, and images set maxCount
             * 9.
             */
            class MediaTypeListener implements ActionSheet.ActionSheetListener {
                @Override
                public void onItemClick(final int value) {
                    if (value == R.string.publish_circle_video) {
                        openVideoPicker();
                        publishMode = 1;
                        maxCount = 1;
                    } else if (value == R.string.publish_circle_image) {
                        int count = photoPaths.size();
                        // The image picker opens right away only if the tapped cell is the add
                        // cell; otherwise only the mode is set.
                        if (count < maxCount) {
                            if (position == count) {
                                openImagePicker();
                            }
                        }
                        publishMode = 3;
                        maxCount = 9;
                    }
                }
            }
        }
    }

    /**
     * Asks for at most the remaining free slots, e.g. maxCount 9 with 4 paths lets 5 more be
     * picked.
     */
    final void openImagePicker() {
        TrStatic.pickPhotos(thisActivity, maxCount - ((photoPaths == null) ? 0 : photoPaths.size()));
    }

    final void openVideoPicker() {
        // Request code 4 ties the result to case 4 of onActivityResult. The selection count is the
        // free slots left at the moment of the call.
        PictureSelector.create(thisActivity).openGallery(PictureMimeType.ofVideo()).selectionMode(1).videoMaxSecond(15).videoQuality(2).maxSelectNum(maxCount - ((photoPaths == null) ? 0 : photoPaths.size())).isCamera(true).imageEngine(PickerConfigUtils.getImageEngine()).recordVideoSecond(1260).forResult(4);
    }

    /*视频压缩回调*/
    public void onVideoCompressed(String src, final String out) {
        // Runs when compression completes and is not cancelled, and switches videoPath to the
        // compressed file before building its cover. Dismissing the loading popup and refreshing
        // the grid both go through posted work: a delayed task and sendMsg(6).
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingView.dismiss();
            }
        }, 200);


        ToastUtil.show("成功");
        videoPath = out;
        if (videoPath != null) {
            thumbnail = createVideoThumbnail(videoPath, 150, 150, MediaStore.Video.Thumbnails.MINI_KIND); //缩略图
            coverBitmap = createVideoThumbnail(videoPath, 600, 600, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);//视频预览图
            coverPath = saveBitmapToFile(coverBitmap);

            saveBitmapToFile(thumbnail);

            photoPaths.add(coverPath);
            // doHandler answers code 6 by refreshing the grid adapter.
            sendMsg(6);
        }
    }

    //压缩视频
    public void compressVideo() {
        // Writes a smaller copy of videoPath into TrStatic.vcCacheDir with VideoProcessor on a
        // background task, under a loading popup that touch and back cannot close. onKeyDown
        // offers the cancel instead.
        File vcCacheDir = new File(TrStatic.vcCacheDir);
        if (!vcCacheDir.exists() || !vcCacheDir.isDirectory()) {
            vcCacheDir.mkdirs();
        }
        // The cache folder is emptied and recreated so that only this run's output file stays in
        // it. The output file is named after the current time.
        FileUtil.deleteDir(vcCacheDir);
        if (!vcCacheDir.exists() || !vcCacheDir.isDirectory()) {
            vcCacheDir.mkdirs();
        }
        // Clears any cancel left over from an earlier run, so this run's result is not dropped.
        compressCancelled = false;
        File file = new File(vcCacheDir, System.currentTimeMillis() + ".mp4");
        String cmd = "ffmpeg -y -i " + videoPath + " -c:v libx264 -c:a aac -vf scale=480:-2 -crf 28 -b:a 128k " + file;
        String[] cmds = cmd.split(" ");
        long currentTime = System.currentTimeMillis();

        // Kept in a field so that the progress callbacks, the failure path and onKeyDown can
        // update, dismiss or re-show it.
        loadingView = (LoadingPopupView) new XPopup.Builder(thisActivity)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asLoading("视频转换中...        ").show();

        x.task().run(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                media.setDataSource(videoPath);
                String inputWidth = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String inputHeight = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String inputBitRate = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                String orientation = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                // A video without a rotation entry is taken as not rotated.
                int rotation = orientation == null ? 0 : Integer.parseInt(orientation);
                try {

                    Log.i("excuteFFmpeg","压缩视频input文件大小——"+ FileUtil.formatFileSize(FileUtil.getFileSize(videoPath)));
                    Log.i("excuteFFmpeg","压缩视频input文件宽——"+inputWidth);
                    Log.i("excuteFFmpeg","压缩视频input文件高——"+inputHeight);
                    Log.i("excuteFFmpeg","压缩视频input文件bitrate——"+inputBitRate);

                    long compressBeginTime = System.currentTimeMillis();
                    int outputWidth;
                    int outputHeight;
                    outputWidth = 480;
                    // Width is fixed at 480 and the height keeps the input's aspect ratio, e.g.
                    // 1920×1080 gives 480×270. If the width or height metadata is missing,
                    // parseInt throws, and the catch below reports the failure.
                    outputHeight = (int) MathUtils.div(outputWidth * Integer.parseInt(inputHeight), Integer.parseInt(inputWidth), 2);
                    // For a rotated video the stored width and height are swapped on screen, so
                    // 480 goes to the height instead, e.g. 1920×1080 at 90 degrees gives 853×480.
                    if (rotation == 90 || rotation == 270) {
                        outputWidth = (int) MathUtils.div(outputWidth * Integer.parseInt(inputWidth), Integer.parseInt(inputHeight), 2);
                        outputHeight = 480;
                    }

                    Log.i("excuteFFmpeg","压缩视频input文件高转换成宽度——"+outputWidth);
                    Log.i("excuteFFmpeg","压缩视频input文件高转换成高度——"+outputHeight);
                    // The output bitrate is set to 1024*512 = 524288.
                    VideoProcessor.processor(thisActivity)
                            .input(videoPath)
                            .output(file.getPath())
                            .outWidth(outputWidth)
                            .outHeight(outputHeight)
                            .bitrate(1024 * 512)
                            .progressListener(new VideoCompressListener() {
                                @Override
                                public void onError(Exception e) {
                                    VideoCompressListener.super.onError(e);
                                }

                                @Override
                                public void onProgress(final float progress) {

                                    x.task().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A progress of 0.457 shows as 45%, because the
                                            // fraction is multiplied by 100 and truncated. Zero
                                            // progress leaves the title unchanged.
                                            if (progress > 0) {
                                                loadingView.setTitle("视频转换中 " + ((int) (progress * 100)) + "%");
                                            }
                                        }
                                    }, 200);
                                }

                                @Override
                                public void onComplete() {
                                    long compressEndTime = System.currentTimeMillis();
                                    Log.i("excuteFFmpeg","压缩视频"+"所用时间————"+ TimeFormatter.formatDuration(compressEndTime - compressBeginTime));
                                    Log.i("excuteFFmpeg","压缩视频"+"output文件大小——"+ FileUtil.formatFileSize(FileUtil.getFileSize(file.getPath())));
                                    // The output's metadata is read back so that its size,
                                    // dimensions and bitrate can be logged next to the input's.
                                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                                    media.setDataSource(file.getPath());
                                    String inputWidth = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                    String inputHeight = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                    String inputBitRate = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                                    Log.i("excuteFFmpeg","压缩视频"+"output文件宽——"+inputWidth);
                                    Log.i("excuteFFmpeg","压缩视频"+"output文件高——"+inputHeight);
                                    Log.i("excuteFFmpeg","压缩视频"+"output文件bitrate——"+inputBitRate);
                                    // Unless cancelled, this hands the compressed file to
                                    // onVideoCompressed, which switches videoPath to it and adds the cover.
                                    if (!compressCancelled) {
                                        onVideoCompressed(videoPath, file.getPath());
                                    }
                                    VideoCompressListener.super.onComplete();
                                }
                            }).process();
                } catch (Exception e) {
                    // A failed compression closes the popup and says so.
                    Log.e("excuteFFmpeg", "压缩视频失败", e);
                    x.task().post(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.dismiss();
                            ToastUtil.show("视频转换失败");
                        }
                    });
                }

            }
        });


    }

    //保存bitmap到本地
    public String saveBitmapToFile(Bitmap finalBitmap) {
        // Returns the path that TrStatic.saveBitmap reports for the saved bitmap. That path is
        // what goes into coverPath and photoPaths.
        return TrStatic.saveBitmap(finalBitmap);
    }

    /**
     * Shows the chosen tag's title, or the "请选择社区" placeholder when no tag is set. It also copies
     * the tag's mId into this.mId, which submitPublish sends.
     */
    public void updateTagView() {
        if (selectedTag != null) {
            ((TextView) findViewById(R.id.tag_type_title)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_title_zhushi)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("");

            ((TextView) findViewById(R.id.tag_type_title)).setText(selectedTag.getTitle());
            // A tag that cannot be changed is shown in dark grey. The colour is not reset if
            // canSelectTag later changes.
            if (!canSelectTag) {
                //如果不可以修改,灰化
                ((TextView) findViewById(R.id.tag_type_title)).setTextColor(getResources().getColor(R.color.darkgrey));
            }
            // This keeps mId in step with whichever tag came last, whether from the launch bundle
            // or from event 10008.
            mId = selectedTag.getmId();
        } else {
            ((TextView) findViewById(R.id.tag_type_title)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_title_zhushi)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("请选择社区");
            ((TextView) findViewById(R.id.tag_type_title)).setText("");
        }
    }

    /**
     * Blocks a second submit while the upload screen is open. submitPublish sets it to false, and
     * the 2003 result sets it back to true.
     */
    private boolean canSubmit = true;
    public LunBoItemBean selectedTag = null;//当前选中的tag

    /**
     * Checks the input, builds comma-joined path and tag-id strings, fills the growth album list
     * or the video cover, and starts PublichLoadingActivity with all of it.
     */
    public void submitPublish() {
        String content = contentEdit.getText().toString();
        // A post needs non-blank text, at least one path, or a video. Text longer than 1200
        // characters is refused even when media is present.
        if (content.length() < 1 && photoPaths.size() == 0 && (videoPath == null || videoPath.length() == 0)) {
            TrStatic.showToast("请输入内容");
            return;
        } else if (content.trim().length() < 1 && photoPaths.size() == 0 && (videoPath == null || videoPath.length() == 0)) {
            TrStatic.showToast("请输入内容");
            return;
        } else if (content.length() > 1200) {
            TrStatic.showToast("字数过长，请限制在1200字以内");
            return;
        }
        // For example, paths a.jpg and b.jpg become "a.jpg,b.jpg". The string is built before
        // addVideoCover, so a cover added there only travels under publish_video_cover.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < photoPaths.size(); i++) {
            sb.append(photoPaths.get(i));
            if (i < photoPaths.size() - 1) {
                sb.append(",");
            }
        }
        StringBuffer tagIdsSb = new StringBuffer();
        for (int i = 0; i < selectedTags.size(); i++) {
            tagIdsSb.append(selectedTags.get(i).getId());
            if (i < selectedTags.size() - 1) {
                tagIdsSb.append(",");
            }
        }

        // Set before the screen starts so that a quick second tap does nothing.
        canSubmit = false;

        // Video posts only make sure the cover exists; image posts fill GrowPhotoHolder for the
        // growth album.
        if (publishMode == 1) {
            addVideoCover();
        } else {
            savePhotoItems();
        }

        Intent intent = new Intent();
        Bundle bundleParam = new Bundle();
        bundleParam.putString("publish_pic_list", sb.toString());
        bundleParam.putString("publish_pic_content", content);
        bundleParam.putString("publish_circle_tags", tagIdsSb.toString());
        bundleParam.putString("publish_video_path", videoPath);
        bundleParam.putString("publish_video_cover", coverPath);
        bundleParam.putBoolean("publish_circle_to_growthphoto", growthPhotoSync);
        bundleParam.putInt("publish_circle_mode", publishMode);
        bundleParam.putString("mId", this.mId);

        intent.setClass(thisActivity, PublichLoadingActivity.class);
        intent.putExtras(bundleParam);
        // The upload screen's answer returns to case 2003 of onActivityResult.
        startActivityForResult(intent, 2003);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publich_circle);
        this.hasEvenBus = true;
        Minit(this, false);
        if (paramBundle != null) {
            // Bundle.getBoolean returns false for a missing key, so a bundle without these keys
            // turns tag picking off and marks the tag as fixed.
            needSelectTag = paramBundle.getBoolean("needSelectTag");
            canSelectTag = paramBundle.getBoolean("canSelectTag");
        }
        TextView publishTag = (TextView) $(R.id.publish_tag_tv);
        // Created before the adapter is attached, because getCount and getView read it.
        photoPaths = new ArrayList<>();

        photoGrid = (GridView) $(R.id.publish_circle_grid);
        adapter = new PhotoGridAdapter();
        photoGrid.setAdapter(adapter);

        tagLayout = (RelativeLayout) $(R.id.publish_tag_layout);
        LinearLayout syncLayout = (LinearLayout) $(R.id.publish_sync_album_layout);
        syncIcon = (ImageView) $(R.id.publish_sync_album);

        TextView syncTypeTitle = (TextView) $(R.id.sync_type_title);
        contentEdit = (EditText) $(R.id.publish_circle_edit);

        // A launch mId together with a title preselects that tag; without an mId the tag view
        // shows the placeholder.
        if (paramBundle != null) {
            mId = paramBundle.getString("mId");
            String title = paramBundle.getString("title");
            if (mId != null) {
                selectedTag = new LunBoItemBean();
                selectedTag.setmId(mId);
                selectedTag.setTitle(title);
            }
            updateTagView();
        }

        // Without needSelectTag the tag row is hidden, and submit does not ask for a tag.
        if (needSelectTag) {
            tagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (canSelectTag) {
                        AppNavigator.openCirclePicker();
                    } else {
                        TrStatic.showToast("当前标签不可更改");
                    }
                }
            });
        } else {
            $(R.id.publish_tag_layout).setVisibility(View.GONE);
        }

        $(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops here when TrStatic.checkLogin(true) returns false.
                if (TrStatic.checkLogin(true) == false) return;

                // A required tag that is still missing opens the circle picker instead of
                // submitting.
                if (selectedTag == null && needSelectTag) {
                    TrStatic.showToast("请选择要发布的圈子");
                    AppNavigator.openCirclePicker();
                    return;
                }

                if (canSubmit) {
                    submitPublish();
                }
            }
        });
    }

    /**
     * Shows the media-type sheet that the grid click built, after a 20 ms delay on the main task
     * queue.
     */
    @Override
    public void canDownLoadCallBack() {
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                typeDialog.show();
            }
        }, 20);
    }

    @Override
    public void doEvent(MessageBean messageBean) {
        // Event code 10008 carries a LunBoItemBean that becomes the selected tag and refreshes the
        // tag row.
        if (messageBean.getCode() == 10008) {
            selectedTag = (LunBoItemBean) messageBean.getData();
            updateTagView();
        }
        super.doEvent(messageBean);
    }

    @Override
    public void doHandler(Message msg) {
        // Code 6 is sent once a video cover has been added from a picker result or after
        // compression.
        if (msg.what == 6) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        super.doHandler(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Video picker result. A video below the size limit gets its cover saved right away; a
            // larger one is compressed first, and onVideoCompressed adds the cover later.
            case 4: {
                if (data == null) {
                    break;
                }
                videoPath = "";
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // When several items are returned, the last one wins for path, duration and size.
                for (LocalMedia media : selectList) {
                    videoPath = TrStatic.getMediaPath(media);
                    videoDuration = media.getDuration();
                    videoSize = media.getSize();
                }
                // The limit is 105 times the duration, e.g. a duration of 10000 gives 1050000. A
                // size of 2000000 then goes to compressVideo, while 900000 is used as is.
                long limitSize = 105 * videoDuration;
                if (videoSize < limitSize) {
                    if (videoPath != null) {
                        thumbnail = createVideoThumbnail(videoPath, 150, 150, MediaStore.Video.Thumbnails.MINI_KIND); //缩略图
                        coverBitmap = createVideoThumbnail(videoPath, 600, 600, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);//视频预览图
                        coverPath = saveBitmapToFile(coverBitmap);
                        saveBitmapToFile(thumbnail);
                        photoPaths.add(coverPath);
                        sendMsg(6);
                    }
                } else {
                    compressVideo();
                }
                break;
            }
            // Image picker result. The returned paths are appended after any already in the grid.
            case 3: {
                if (data == null) {
                    break;
                }
                ArrayList<String> selectedPhotos = TrStatic.getSelectedImagePaths(data);
                photoPaths.addAll(selectedPhotos);
                adapter.notifyDataSetChanged();
                break;
            }
            // Upload result. canSubmit is reset whatever the outcome; a bundle with result true
            // closes this screen, and false shows the msg_code.
            case 2003: {
                canSubmit = true;
                if (data == null) {
                    break;
                }
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    TrStatic.showToast("发布取消");
                } else {
                    Boolean result = bundle.getBoolean("result");
                    String msgCode = bundle.getString("msg_code");
                    if (result) {
                        TrStatic.showToast("发布完毕");
                        finish();
                    } else {
                        TrStatic.showToast("发布失败" + msgCode);
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a running FFmpeg job when the build includes it, so it does not outlive the
        // screen.
        if (AppApplication.buildConfig.hasRFFpmeg) {
            FFmpegUtils.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the loading popup is up, back asks whether to stop the conversion instead of
        // leaving. Otherwise it closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadingView != null && loadingView.isShow()) {
                new XPopup.Builder(thisActivity).asConfirm("提示", "是否取消上传视频", "取消上传", "继续等待", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Re-shows the loading popup after 200 ms so the user can keep waiting for
                        // the conversion.
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.show();
                            }
                        }, 200);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        // With the flag set, the completion callback skips onVideoCompressed, so a
                        // video that finishes later never replaces videoPath.
                        compressCancelled = true;
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.dismiss();
                                if (AppApplication.buildConfig.hasRFFpmeg) {
                                    FFmpegUtils.cancel();
                                }
                            }
                        }, 200);
                    }
                }, false).show();

                // Returning false here keeps the base class from handling the back key as well.
                return false;
            } else {
                finish();
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
