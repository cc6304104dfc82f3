/*
 * Publishes a post to the square, after first uploading its media if there is any. Parameters from
 * paramBundle choose one of three paths: a direct publish, an upload of a video and its cover, or
 * an upload of a list of images. Each file goes to Qiniu storage on a background task and reports
 * back through sendMsg with code 2002, which doHandler handles. That handler collects the results
 * in uploadResults until expectedCount have arrived, sorts them back into their original order and
 * calls publishSquare. Every outcome ends with result code 2003, and the "result" boolean marks
 * success or failure.
 */
package com.example.threelibrary.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.Quanzi;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import toast.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PublichLoadingActivity extends BaseActivity {
	private List<String> pathList = new ArrayList();// 待上传文件路径列表
	private String videoPath = "";
	private String videoCoverPath = "";
	private int publishMode = -1;// 发布类型 1 视频，-1 直接发布，其他 图片
	private String summary = "";
	private String fromVillageId = "";
	/**
	 * Number of upload results doHandler waits for. It is set to pathList.size() right before any
	 * upload task starts, so it is non-zero whenever a 2002 message can arrive.
	 */
	private int expectedCount = 0;
	/**
	 * Maps with "key" (the file's position in pathList) and "url" (the stored object key). They
	 * are filled in whatever order the uploads finish.
	 */
	private List<Map<String, Object>> uploadResults = new ArrayList<Map<String, Object>>();
	/**
	 * Object keys in pathList order, built from the sorted uploadResults. publishSquare reads
	 * them.
	 */
	private List<String> uploadedUrls = new ArrayList<String>();
	public LoadingPopupView loadingPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_loading);
		Minit(this, true);

		readParamsAndStart();
	}

	/**
	 * Returns at once without a bundle. Otherwise it copies the publish parameters into fields,
	 * fills pathList for the chosen mode, shows a loading popup that back presses and outside
	 * touches can't close, and starts the matching upload.
	 */
	public void readParamsAndStart() {
		if (paramBundle == null) {
			return;
		}

		// A missing mode defaults to 1, which takes the video path.
		publishMode = paramBundle.getInt("publish_circle_mode", 1);
		summary = paramBundle.getString("publish_pic_content");
		fromVillageId = paramBundle.getString("fromCunMId");
		paramBundle.getString("publish_circle_tags");
		paramBundle.getBoolean("publish_circle_to_growthphoto", false);
		String picListStr = paramBundle.getString("publish_pic_list");
		videoPath = paramBundle.getString("publish_video_path");
		videoCoverPath = paramBundle.getString("publish_video_cover");
		mId = paramBundle.getString("mId");

		// Mode -1 calls publishSquare with an empty uploadedUrls, so the image branch there sends
		// an empty sImages.
		if (publishMode == -1) {
			publishSquare();
			return;
		}
		if (publishMode == 1) {
			loadingPopup = (LoadingPopupView) new XPopup.Builder(thisActivity)
					.dismissOnBackPressed(false)
					.dismissOnTouchOutside(false).asLoading("视频上传中")
					.show();
			// Video goes at index 0 and cover at index 1. publishSquare relies on this order after
			// the results are sorted.
			pathList.add(videoPath);
			pathList.add(videoCoverPath);
		} else {
			loadingPopup = (LoadingPopupView) new XPopup.Builder(thisActivity)
					.dismissOnBackPressed(false)
					.dismissOnTouchOutside(false).asLoading("图片上传中")
					.show();
			if (picListStr != null && !picListStr.equals("")) {
				// A string such as "a.jpg,b.jpg" becomes two paths, given keys 0 and 1.
				String[] tempStringArray = picListStr.split(",");
				for (String pic : tempStringArray) {
					pathList.add(pic);
				}
			}
		}

		// 调用上传
		if (publishMode == 1) {// 视频
			this.uploadMediaFiles();
		} else {
			this.uploadImages();
		}

	}

	/**
	 * Shared by every upload task. The first task that sees it blank fetches a token, and later
	 * tasks reuse it.
	 */
	public String uploadToken = "";

	/**
	 * Uses the same result code 2003 as a success. The caller tells them apart by "result" being
	 * false and by msg_code.
	 */
	public void finishWithError(String msgcode) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("result", false);
		bundle.putString("msg_code", msgcode);
		intent.putExtras(bundle);
		setResult(2003, intent);
		this.finish();
	}

	// 处理圈子请求服务器返回数据
	private void publishSquare() {
		Quanzi quanzi = new Quanzi();
		quanzi.setUid(TrStatic.getUuid());
		quanzi.setSummary(summary);

		// Sends a GET to /postSquare with the user, text, category, origin village and the
		// uploaded object keys.
		RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl
				+ "/postSquare");

		params.addQueryStringParameter("uuid", TrStatic.getUuid());
		params.addQueryStringParameter("summary", summary);
		params.addQueryStringParameter("secondCategoryMId", mId);
		params.addQueryStringParameter("fromCunMId", fromVillageId);
		// Index 0 is the video and index 1 the cover, as pathList put them before the sort
		// restored that order.
		if (publishMode == 1) {
			params.addQueryStringParameter("cover", uploadedUrls.get(1));
			params.addQueryStringParameter("videoUrl", uploadedUrls.get(0));
		} else {
			// Joins the keys with commas, and no trailing comma, for example ["k0","k1","k2"]
			// becomes "k0,k1,k2".
			StringBuffer listStr = new StringBuffer();
			for (int i = 0; i < uploadedUrls.size(); i++) {
				listStr.append(uploadedUrls.get(i));
				if (i < uploadedUrls.size() - 1) {
					listStr.append(",");
				}
			}
			params.addQueryStringParameter("sImages", listStr.toString());
		}

		params.addQueryStringParameter("fun", "2");

		TrStatic.requestGet(params, new TrStatic.RequestCallback() {
			@Override
			public void onSuccess(String result, int what) {
				// Only what == 2 with typeCode 1 counts as success. That case dismisses the popup,
				// posts the SquareBean on EventBus as "publishCommentBean" and sets a true result.
				if (what == 2) {
					ResultBean<SquareBean> resultBean = ResultParser.parseBean(
							result, SquareBean.class);

					if (resultBean.getTypeCode() == 1) {
						SquareBean bean = resultBean.getData();
						if (loadingPopup != null) {
							loadingPopup.dismiss();
						}
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putBoolean("result", true);
						intent.putExtra("commentBean", bean);
						intent.putExtras(bundle);
						MessageBean msgbean = new MessageBean("publishCommentBean");
						EventBus.getDefault().post(msgbean.setData(bean));
						setResult(2003, intent);
					}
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
				// onFinished runs on success and failure alike, so the activity closes 200 ms
				// later in every case, if it is still running. On failure no result is set here.
				x
						.task()
						.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (PublichLoadingActivity.this.isRunning) {
									finish();
								}
							}
						}, 200L);
			}
		});
	}

	@Override
	public void doHandler(Message msg) {
		// Each 2002 message holds one finished upload. For images it also updates the popup title
		// with overall progress.
		if (msg.what == 2002) {
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			uploadResults.add(map);
			if (publishMode != 1) {
				// Integer division, so with 3 images the first result gives 1*100/3 = 33 and the
				// second gives 66. A title is only set once percent is above 0.
				int percent = uploadResults.size() * 100
						/ expectedCount;
				x.task().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (PublichLoadingActivity.this.isRunning) {
							if (percent > 0) {
								loadingPopup.setTitle("图片上传中 " + percent + "%");
							}
						}
					}
				}, 200L);
			}

			// Tasks finish out of order, for example keys 2, 0, 1. Sorting by "key" gives 0, 1, 2
			// so that the URLs match the order of pathList.
			if (uploadResults.size() == expectedCount) {// 如果已经上传完成上传关闭提示窗口
				Collections.sort(uploadResults,
						new Comparator<Map<String, Object>>() {
							public int compare(Map<String, Object> o1,
									Map<String, Object> o2) {
								Integer key1 = Integer.valueOf(Integer
										.parseInt(o1.get("key").toString()));
								Integer key2 = Integer.valueOf(Integer
										.parseInt(o2.get("key").toString()));
								return key1.compareTo(key2);
							}
						});
				loading.dismiss();
				// Copies only the "url" values into uploadedUrls, in sorted order, before
				// publishing.
				for (Map<String, Object> uploadresult : uploadResults) {
					String path = uploadresult.get("url").toString();
					uploadedUrls.add(path);
				}
				// 上传完成提交发布图文主题信息服务器
				publishSquare();
			}
		}
		super.doHandler(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the activity unless an upload popup is showing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// While loadingPopup exists and isShow() holds, back asks for confirmation instead of
			// leaving.
			if (loadingPopup != null && loadingPopup.isShow()) {

				// The confirm listener shows the loading popup again after 200 ms. The cancel
				// listener dismisses it and finishes with "fail_01".
				new XPopup.Builder(thisActivity)
						.asConfirm("提示", "是否取消上传图片",
								"取消上传", "继续等待", new OnConfirmListener() {
									@Override
									public void onConfirm() {
										x
												.task()
												.postDelayed(
														new Runnable() {
															@Override
															public void run() {
																if (PublichLoadingActivity.this.isRunning) {
																	loadingPopup
																			.show();
																}
															}
														}, 200L);
									}

								}, new OnCancelListener() {
									@Override
									public void onCancel() {
										x.task().postDelayed(new Runnable() {
											@Override
											public void run() {
												if (PublichLoadingActivity.this.isRunning) {
													loadingPopup.dismiss();
													finishWithError("fail_01");
												}
											}
										}, 200L);
									}
								}, false).show();
				// Returns false after showing the dialog, so the activity stays open while the
				// user chooses.
				return false;
			}
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts one background task per path. Each task's index is captured as its key, so doHandler
	 * can restore the order later.
	 */
	public void uploadImages() {
		uploadResults.clear();
		uploadResults = new ArrayList<Map<String, Object>>();
		expectedCount = pathList.size();

		int index = 0;
		for (String imgurl : pathList) {
			// Copied into a final local because the Runnable needs a fixed value for each
			// iteration, not the loop counter.
			final int key = index;
			final String imgpath = imgurl;
			x.task().run(new Runnable() {
				@Override
				public void run() {
					ToastUtil.log("imgurl:" + imgpath);
					// Fetches the token up to three times while it is still blank. If all three
					// fail, the task ends with "fail_03".
					if (StringUtils.isBlank(uploadToken)) {
						uploadToken = TrStatic.getQiniuToken();
					}
					if (StringUtils.isBlank(uploadToken)) {
						uploadToken = TrStatic.getQiniuToken();
					}
					if (StringUtils.isBlank(uploadToken)) {
						uploadToken = TrStatic.getQiniuToken();
					}

					if (StringUtils.isNotBlank(uploadToken)) {
						String customerPath = TrStatic
								.joinPlatformPath("article");
						// Object key is the platform "article" path plus the MD5 of the local
						// path, so the same local file always maps to the same key.
						String objectkey = customerPath + "/"
								+ StringUtils.md5String(imgpath);
						TrStatic.createUploadManager().put(imgpath, objectkey,
								uploadToken, new UpCompletionHandler() {
									@Override
									public void complete(String uploadKey,
											ResponseInfo info,
											org.json.JSONObject response) {
										if (info.isOK()) {
											// The "key" from the storage response is what gets
											// passed on as "url", not a full address.
											String url = response
													.optString("key");
											Map map = new HashMap();
											map.put("key", key);
											map.put("url", url);
											sendMsg(
													2002,
													map);
										} else {
											// Any failed upload ends the whole activity with
											// "fail_02". Results still pending are dropped.
											finishWithError("fail_02");
										}
									}
								}, null);
					} else {
						finishWithError("fail_03");
					}
				}
			});
			index++;
		}
	}

	// 上传单个视频或封面文件，并回报上传进度
	static class MediaUploadTask implements Runnable {
		final PublichLoadingActivity activity;
		final String filePath;
		final int fileIndex;

		MediaUploadTask(PublichLoadingActivity activity, String filePath,
				int fileIndex) {
			this.activity = activity;
			this.filePath = filePath;
			this.fileIndex = fileIndex;
		}

		/**
		 * Same token steps as in uploadImages. It uploads under the "article1" prefix, adds a
		 * progress handler, and ends with "fail_05" if no token is obtained.
		 */
		public void run() {
			ToastUtil.log("imgurl:" + this.filePath);
			if (StringUtils.isBlank(this.activity.uploadToken)) {
				this.activity.uploadToken = TrStatic.getQiniuToken();
			}
			if (StringUtils.isBlank(this.activity.uploadToken)) {
				this.activity.uploadToken = TrStatic.getQiniuToken();
			}
			if (StringUtils.isBlank(this.activity.uploadToken)) {
				this.activity.uploadToken = TrStatic.getQiniuToken();
			}

			if (StringUtils.isNotBlank(this.activity.uploadToken)) {
				String customerPath = TrStatic
						.joinPlatformPath("article1");
				String objectkey = customerPath + "/"
						+ StringUtils.md5String(this.filePath);

				TrStatic.createUploadManager().put(this.filePath, objectkey,
						this.activity.uploadToken,
						new UploadMediaUploadCompletionHandler(this),
						new UploadOptions(null, null, false,
								new UploadMediaProgressHandler(this), null));
			} else {
				this.activity.finishWithError("fail_05");
			}
		}

		/**
		 * Turns a finished media upload into a 2002 message keyed by fileIndex, or into a
		 * "fail_04" finish when it fails.
		 */
		static class UploadMediaUploadCompletionHandler implements
				UpCompletionHandler {
			final PublichLoadingActivity.MediaUploadTask task;

			UploadMediaUploadCompletionHandler(
					PublichLoadingActivity.MediaUploadTask task) {
				this.task = task;
			}

			public void complete(String key, ResponseInfo info,
					org.json.JSONObject response) {
				if (info.isOK()) {
					String url = response.optString("key");
					Map map = new HashMap();
					map.put("key", Integer.valueOf(this.task.fileIndex));
					map.put("url", url);
					this.task.activity.sendMsg(
							2002, map);
				} else {
					this.task.activity.finishWithError("fail_04");
				}
			}
		}

		/**
		 * Carries one progress value onto the UI thread so the popup title can be updated there.
		 */
		static class UploadProgressTask implements Runnable {
			final PublichLoadingActivity.MediaUploadTask.UploadMediaProgressHandler progressCallback;

			double progress;

			UploadProgressTask(
					PublichLoadingActivity.MediaUploadTask.UploadMediaProgressHandler progressCallback,
					double progress) {
				this.progressCallback = progressCallback;
				this.progress = progress;
			}

			public void run() {
				PublichLoadingActivity.MediaUploadTask task = this.progressCallback.task;
				// Only the video (index 0) updates the title, so the cover's progress never
				// changes it. A progress of 0.456 shows as 45%.
				if ((task.activity.isRunning) && (task.fileIndex == 0)) {
					task.activity.loadingPopup.setTitle("视频上传中 "
							+ (int) (this.progress * 100.0D) + "%");
				}
			}
		}

		/**
		 * Storage progress callbacks need not run on the UI thread, so each value is wrapped in an
		 * UploadProgressTask and posted with runOnUiThread.
		 */
		static class UploadMediaProgressHandler implements UpProgressHandler {
			final PublichLoadingActivity.MediaUploadTask task;

			UploadMediaProgressHandler(
					PublichLoadingActivity.MediaUploadTask task) {
				this.task = task;
			}

			public void progress(String key, double percent) {
				PublichLoadingActivity.MediaUploadTask.UploadProgressTask task = new PublichLoadingActivity.MediaUploadTask.UploadProgressTask(
						this, percent);
				this.task.activity.runOnUiThread(task);
			}
		}
	}

	/**
	 * Resets results and sets expectedCount before starting any task, because a fast upload could
	 * otherwise report before the count exists. Each path, video then cover, runs as its own
	 * MediaUploadTask.
	 */
	public void uploadMediaFiles() {
		uploadResults.clear();
		uploadResults = new ArrayList();
		this.expectedCount = this.pathList.size();

		int index = 0;
		for (String filePath : this.pathList) {
			x.task().run(new MediaUploadTask(this, filePath, index));
			index++;
		}
	}

}
