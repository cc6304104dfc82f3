/*
 * Screen for posting a short text that forwards an article to the community feed. onCreate reads
 * an article id and title from paramBundle, loads the article's cover, title and description into
 * the page, and shows the chosen community tag; the picker result arrives later through doEvent.
 * submit checks the text length, and postSummary sends it with the article id as a GET request to
 * /postSquare. On success it posts an EventBus message, sets result 2003 and closes the screen. A
 * media grid shares pictures, mediaMode and maxCount among the adapter, the click listener and
 * onActivityResult, and a large video pick is compressed with FFmpeg under a blocking loading
 * popup.
 */
package com.example.threelibrary.circle;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.threelibrary.AppApplication;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.Quanzi;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.FileUtil;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.SquareImage;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.impl.LoadingPopupView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ffmpeg.FFmpegUtils;
import dialog.ActionSheet;
import com.luck.picture.lib.PictureSelector;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PublichForwardArticleActivity extends BaseActivity {
    /**
     * Upper bound on grid entries: 9 in image mode, and 1 once video is chosen in
     * MediaTypeSelectListener; the delete handler resets it to 9.
     */
    int maxCount = 9;
    /**
     * Media mode of the grid: -1 before anything is chosen, 1 after choosing video, 3 after
     * choosing images; GridItemClickListener and the delete handler branch on it.
     */
    int mediaMode = -1;
    private String imagePath = "";
    List<String> pictures;//记录已选的图片
    private ImageGridAdapter gridAdapter;
    private ImageView syncAlbumImage;

    /**
     * Only ever set back to false here, when the last picture is removed.
     */
    private boolean isSyncAlbum;

    private String videoPath;
    private long mediaSize;
    private long mediaDuration;

    private Bitmap thumbnail;//选取照片界面的硕略图
    private Bitmap coverBitmap;
    private String coverPath;
    private EditText contentEdit;
    private RelativeLayout tagLayout;

    ActionSheet mediaTypeDialog;

    /**
     * Read from paramBundle in onCreate; when false the tag row is hidden and the article id from
     * the bundle stays in use.
     */
    public Boolean needSelectTag = false;
    /**
     * Article shown in the tag row; set from the bundle in onCreate or from a picker event in
     * doEvent, and refreshTagView copies its id into mId.
     */
    public LunBoItemBean selectedItem=null;

    /**
     * A thumbW of 600 works as a "keep original size" switch: (600, 600) returns the frame at its
     * own width and height, while (150, 150) center-crops to 150x150. OPTIONS_RECYCLE_INPUT frees
     * the original frame, so it must not be used after this returns. Returns null when no frame
     * can be read from the file.
     */
    private Bitmap createThumbnail(String videoPath, int thumbW, int thumbH, int flag) {
        final Bitmap originalBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, flag);
        if (originalBitmap == null) {
            return null;
        }
        int imgW = thumbW;
        int imgH = thumbH;
        if (imgW == 600) {
            imgW = originalBitmap.getWidth();
            imgH = originalBitmap.getHeight();
        }
        return ThumbnailUtils.extractThumbnail(originalBitmap, imgW, imgH, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    @Override
    public void doHandler(Message msg) {
        // Message 6 comes from onActivityResult after a video cover is added to pictures, and
        // redraws the grid from the handler.
        switch (msg.what) {
            case 6:
                if (gridAdapter != null) {
                    gridAdapter.notifyDataSetChanged();
                }
                break;
        }
        super.doHandler(msg);
    }

    @Override
    public void canDownLoadCallBack() {
        // mediaTypeDialog is created in GridItemClickListener just before canDownLoad() is called,
        // so it is non-null on the path shown here.
        mediaTypeDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publich_forward_article);
        this.hasEvenBus = true;
        Minit(this, false);
        TextView publishTag = (TextView) $(R.id.publish_tag_tv);
        pictures = new ArrayList<String>();
        gridAdapter = new ImageGridAdapter();
        RelativeLayout relativeLayout = (RelativeLayout) $(R.id.publish_tag_layout);
        LinearLayout syncAlbumLayout = (LinearLayout) $(R.id.publish_sync_album_layout);
        syncAlbumImage = (ImageView) $(R.id.publish_sync_album);
        TextView syncTypeTitle = (TextView) $(R.id.sync_type_title);

        contentEdit = (EditText) $(R.id.publish_circle_edit);
        // The bundle's article is wrapped in selectedItem so refreshTagView can show its title,
        // and the detail request fills the preview.
        if(paramBundle!=null) {
            mId = paramBundle.getString("mId");
            String title = paramBundle.getString("title");
            if(mId!=null) {
                selectedItem = new LunBoItemBean();
                selectedItem.setmId(mId);
                selectedItem.setTitle(title);
                loadArticleDetail();
            }
            refreshTagView();
            // Read after refreshTagView, so a missing key leaves it false and the tag row is
            // hidden below.
            needSelectTag = paramBundle.getBoolean("needSelectTag");
        }
        if(needSelectTag) {
            tagLayout = (RelativeLayout) $(R.id.publish_tag_layout);
            tagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picked community comes back as an event with code 10008, handled in
                    // doEvent.
                    AppNavigator.openCirclePicker();
                }
            });
        }else{
            $(R.id.publish_tag_layout).setVisibility(View.GONE);
        }
        $(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

    }

    public LoadingPopupView loadingPopup;
    public void compressVideo() {
        File targetDir = new File(TrStatic.vcCacheDir);
        // The directory is made, cleared with FileUtil.deleteDir, then made again in case that
        // call removed the directory itself, so the new file lands in an empty, existing folder.
        if (!targetDir.exists() || !targetDir.isDirectory()) {
            targetDir.mkdirs();
        }
        FileUtil.deleteDir(targetDir);
        if (!targetDir.exists() || !targetDir.isDirectory()) {
            targetDir.mkdirs();
        }
        // The timestamp keeps the output name distinct between runs.
        File targetFile = new File(targetDir, System.currentTimeMillis() + ".mp4");
        // scale=480:-2 gives a width of 480 and a height that keeps the aspect ratio, rounded to
        // an even number.
        // Each argument is its own array element, so videoPath and the cache path may contain
        // spaces.
        String[] cmdDebugString = {"ffmpeg", "-y", "-i", videoPath, "-c:v", "libx264", "-c:a", "aac", "-vf", "scale=480:-2", "-crf", "28", "-b:a", "128k", targetFile.toString()};
        long timeStamp = System.currentTimeMillis();
        // The popup cannot be closed by back or an outside tap, so onKeyDown is the only way to
        // stop waiting.
        loadingPopup = (LoadingPopupView) new XPopup.Builder(thisActivity)
                .dismissOnBackPressed(false).dismissOnTouchOutside(false)
                 .asLoading("视频转换中...").show();
        FFmpegUtils.getInstance().execute(cmdDebugString, new FFmpegUtils.FFmpegCallback() {
            @Override
            public void onSuccess() {
                // The picked path is replaced by the compressed file only on success; on failure
                // the original path stays.
                videoPath = targetFile.getPath();
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the popup never stays up after the job ends.
                loadingPopup.dismiss();
            }
        });
    }

    public void loadArticleDetail() {
        // Fetches the article by mId and fills the cover image, title and author views; cancel and
        // error do nothing, so those views keep their layout defaults.
        final RequestParams requestParams = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/getArticleDetail");
        requestParams.addQueryStringParameter("mId", mId);
        TrStatic.requestGet(requestParams, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int flag) {
                ResultBean resultBean = ResultParser.parseBean(result, SuperBean.class);
                SuperBean vItemBean = (SuperBean) resultBean.getData();
                TrStatic.loadImage(findImageView(R.id.remen_img), vItemBean.getCoverImg());
                findTextView(R.id.remen_title, vItemBean.getTitle());
                findTextView(R.id.author, vItemBean.getDes());
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void refreshTagView() {
        // With a selection the title and its note are shown and the prompt is hidden; without one
        // the prompt "请选择社区" is shown. Taking mId from the selection means a community picked
        // later replaces the id from the bundle for the post.
        if(selectedItem != null) {
            ((TextView) findViewById(R.id.tag_type_title)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_title_zhushi)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("");
            ((TextView) findViewById(R.id.tag_type_title)).setText(selectedItem.getTitle());
            mId = selectedItem.getmId();
        }else{
            ((TextView) findViewById(R.id.tag_type_title)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_title_zhushi)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("请选择社区");
            ((TextView) findViewById(R.id.tag_type_title)).setText("");
        }
    }

    public void submit() {
        String content = contentEdit.getText().toString();
        // String length counts UTF-16 units: 1200 passes, 1201 is rejected with a toast, and an
        // empty text is still posted.
        if (content.length() > 1200) {
            TrStatic.showToast("字数过长，请限制在1200字以内");
            return;
        }
        postSummary(content);
    }

    public String saveBitmapToFile(Bitmap bitmap) {
        return TrStatic.saveBitmap(bitmap);
    }
    private void postSummary(String content) {
        // On success this loading view is not dismissed here; the activity finishes 200 ms later
        // instead.
        loading.show();
        Quanzi quanzi = new Quanzi();
        quanzi.setUid(TrStatic.getUuid());
        quanzi.setSummary(content);
        RequestParams requestParams = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/postSquare");
        requestParams.addQueryStringParameter("uuid", TrStatic.getUuid());
        requestParams.addQueryStringParameter("summary", content);
        // mId is the bundle's article or the one from the last refreshTagView call, whichever came
        // later.
        requestParams.addQueryStringParameter("articleMId", mId);
        // Both type values are fixed strings for every forward sent from this screen.
        requestParams.addQueryStringParameter("quanziStype", "5");
        requestParams.addQueryStringParameter("fun", "2");
        TrStatic.requestGet(requestParams, new TrStatic.RequestCallback() {
            // Per-request flag that lets onFinished tell an error apart from a completed request.
            boolean failed = false;

            @Override
            public void onCancelled(Callback.CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                failed = true;
                TrStatic.showToast("发布失败");
            }

            @Override
            public void onFinished() {
                // After an error the screen stays open so the text is kept; otherwise it closes. The
                // 200 ms delay and the isRunning check keep it from finishing an activity that is
                // already gone.
                if (failed) {
                    loading.dismiss();
                    return;
                }
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isRunning) {
                            finish();
                        }
                    }
                }, 200);
            }

            @Override
            public void onSuccess(String arg0, int flag) {
                // Only flag 2 with typeCode 1 counts as a created post; any other reply still
                // leads onFinished to close the screen, just without a result or event.
                if(flag == 2){
                    ResultBean bean = ResultParser.parseBean(arg0, SquareBean.class);
                    int code = bean.getTypeCode();
                    if (code == 1) {
                        SquareBean dbean = (SquareBean) bean.getData();
                        if (loadingPopup != null) {
                            loadingPopup.dismiss();
                        }
                        Intent intent = new Intent();
                        Bundle b = new Bundle();
                        //把返回数据存入Bundle
                        b.putBoolean("result", true);
                        intent.putExtra("commentBean", dbean);
                        intent.putExtras(b);
                        // Other screens receive the new SquareBean through the
                        // "publishCommentBean" EventBus message, and the caller through result
                        // 2003 with "result" true.
                        MessageBean messageBean = new MessageBean("publishCommentBean").setData(dbean);
                        org.greenrobot.eventbus.EventBus.getDefault().post(messageBean);
                        setResult(2003, intent);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 3 returns image paths, which are appended after any already picked;
            // openImagePicker limits how many can be chosen.
            case 3:
                if (data != null) {
                    ArrayList<String> paths = TrStatic.getSelectedImagePaths(data);
                    pictures.addAll(paths);
                    gridAdapter.notifyDataSetChanged();
                }
                break;
                case 4:
                if (data != null) {
                    videoPath = "";
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // Only the last item's path, duration and size are kept; an empty list leaves
                    // videoPath as "" and the previous duration and size.
                    for (LocalMedia m : selectList) {
                        videoPath = TrStatic.getMediaPath(m);
                        mediaDuration = m.getDuration();
                        mediaSize = m.getSize();
                    }
                    // large files relative to their duration get compressed first
                    boolean needCompress = mediaDuration * 105 <= mediaSize;
                    if (!needCompress) {
                        if (videoPath != null) {
                            // A 150x150 cropped thumbnail and a full-size cover are made; the
                            // cover's saved path goes into pictures, and message 6 redraws the
                            // grid.
                            thumbnail = createThumbnail(videoPath, 150, 150, MediaStore.Images.Thumbnails.MINI_KIND);
                            coverBitmap = createThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                            imagePath = saveBitmapToFile(coverBitmap);
                            saveBitmapToFile(thumbnail);
                            pictures.add(imagePath);
                            sendMsg(6);
                        }
                    }else{
                        compressVideo();
                    }

                }
                break;
                // Result 2003 matches the code set by postSummary: no extras means cancelled,
                // "result" true shows a done toast and closes this screen as well.
                case 2003:
                    if(data==null){
                        return;
                    }
                    Bundle extras = data.getExtras();
                    if(extras==null){
                        TrStatic.showToast("发布取消");
                    }else{
                        Boolean result = extras.getBoolean("result");
                        if(result){
                            TrStatic.showToast("发布完毕");
                            finish();
                        }else{
                            TrStatic.showToast("发布失败");
                        }
                    }
                    break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a running compression so it does not keep working after the screen is gone.
        if (AppApplication.buildConfig.hasRFFpmeg) {
            FFmpegUtils.getInstance().cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While compressing, back asks before leaving: the confirm listener shows the loading
            // popup again, and the cancel listener dismisses it and stops FFmpeg. Both wait 200 ms
            // and check isRunning so they do not touch a closed screen.
            if (loadingPopup != null && loadingPopup.isShow()) {
                new XPopup.Builder(thisActivity).asConfirm("提示", "是否取消上传视频", "取消上传", "继续等待", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(isRunning) {
                                    loadingPopup.show();
                                }
                            }
                        }, 200);

                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(isRunning) {
                                    loadingPopup.dismiss();
                                    if (AppApplication.buildConfig.hasRFFpmeg) {
                                        FFmpegUtils.getInstance().cancel();
                                    }
                                }
                            }
                        }, 200);

                    }
                },false).show();
            } else {
                finish();
            }
            // Back is handled here without passing it to super, in both branches.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void doEvent(MessageBean event) {
        // Code 10008 carries the LunBoItemBean picked from the community picker opened in
        // onCreate.
        if (event.getCode() == 10008) {
            selectedItem = (LunBoItemBean) event.getData();
            refreshTagView();
        }
        super.doEvent(event);
    }

    final void openImagePicker() {
        // Remaining slots: with maxCount 9 and 4 pictures the picker allows 5; a null list counts
        // as 0.
        int allowedCount = maxCount - (pictures == null ? 0 : pictures.size());
        TrStatic.pickPhotos(thisActivity, allowedCount);
    }

    final void pickVideo() {
    }

    /**
     * Click handler for one grid cell; position is fixed when getView builds the cell.
     */
    class GridItemClickListener implements View.OnClickListener {
        private final int position;

        GridItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The first tap asks for a media type; the sheet is stored in mediaTypeDialog, which
            // canDownLoadCallBack shows.
            if (mediaMode == -1) {//初始状态
                if (isFinishing()) {
                    return;
                }
                int[] mediaTypeItems = {R.string.publish_circle_video, R.string.publish_circle_image};
                mediaTypeDialog = new ActionSheet(thisActivity, mediaTypeItems, new MediaTypeSelectListener());
                canDownLoad();
            } else if (mediaMode == 1) {
                // a video has already been chosen, nothing more to pick
            } else if (mediaMode == 3) {
                int size = pictures.size();
                // In image mode only the trailing add cell opens the picker, and only while below
                // the limit.
                if (size < maxCount && position == size) {
                    openImagePicker();
                }
            }
        }

        class MediaTypeSelectListener implements ActionSheet.ActionSheetListener {

            @Override
            public void onItemClick(int resId) {
                // Choosing video locks the grid to one entry; choosing images opens the picker at
                // once if the tapped cell is the add cell, then allows nine entries.
                if (resId == R.string.publish_circle_video) {
                    pickVideo();
                    mediaMode = 1;
                    maxCount = 1;
                } else if (resId == R.string.publish_circle_image) {
                    int size = pictures.size();
                    if (size < maxCount) {
                        if (position == size) {
                            openImagePicker();
                        }
                    }
                    mediaMode = 3;
                    maxCount = 9;
                }
            }

        }
    }

    class ImageGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One cell per picture plus one add cell, capped at maxCount: 3 pictures give 4 cells,
            // 9 give 9 with no add cell, and video mode gives 1.
            return (pictures.size() + 1 > maxCount) ? maxCount : (pictures.size() + 1);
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
            // A new view is inflated on every call, without reusing convertView, so each cell gets
            // fresh listeners bound to its current position.
            View inflate = getLayoutInflater().inflate(R.layout.publish_circle_grid_item, null);
            SquareImage imageView = (SquareImage) inflate.findViewById(R.id.notice_pic_grid_item_pic);
            ImageView delimgView = (ImageView) inflate.findViewById(R.id.notice_pic_grid_item_del);
            delimgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaMode == 1) {
                        if (coverBitmap != null) {
                            coverBitmap.recycle();
                            coverBitmap = null;
                        }
                        if (thumbnail != null) {
                            thumbnail.recycle();
                            thumbnail = null;
                        }
                        videoPath = "";
                        imagePath = "";
                        coverPath = "";
                        mediaMode = -1;
                        maxCount = 9;
                    }
                    // Removal is by the position captured when the cell was built, so
                    // notifyDataSetChanged() must follow to rebuild the views with new positions.
                    // In video mode the bitmaps and paths are cleared first, and the media type is
                    // reset so a new one can be chosen.
                    pictures.remove(position);
                    // Removing the last picture also unticks the album sync box.
                    if (pictures.size() == 0) {
                        syncAlbumImage.setImageResource(R.drawable.ic_checkbox_uncheckednew);
                        isSyncAlbum = false;
                    }
                    notifyDataSetChanged();
                }
            });
            int size = pictures.size();
            // The cell just past the last picture, when there is room, is the dotted add button
            // with no delete icon; every other cell shows its picture from the local path.
            if (size < maxCount && position == size) {
                imageView.setImageResource(R.drawable.add_photo_bg_dotted);
                delimgView.setVisibility(View.GONE);
            } else {
                delimgView.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(thisActivity).load("file://" + pictures.get(position)).into(imageView);
            }

            imageView.setOnClickListener(new GridItemClickListener(position));

            return inflate;
        }
    }
}
