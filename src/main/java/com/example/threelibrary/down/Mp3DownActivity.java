/*
 * Lists the current user's music downloads (category "4" in downDb) and pairs each row with its
 * live Aria DownloadEntity. A BaseRecyclerAdapter renders progress, size and status for each row.
 * Tapping a row reads the status text shown in it to decide whether to stop the Aria task, restart
 * it through startDownService, or build a playlist and open the player. The downFiles list is
 * shared by the adapter, playback, deletion and reloads. refreshAdapter pushes that list to the
 * adapter and also sends message 2, which doHandler turns into a storage-space update.
 */
package com.example.threelibrary.down;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.example.threelibrary.AppApplication;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.FileUtil;
import com.example.threelibrary.util.StorageInfo;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;

import app.download.store.DownloadItem;
import app.download.store.Mp3DownloadDao;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.x;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class Mp3DownActivity extends BaseActivity {

	/**
	 * Created in onCreate, so it is null before then; refreshAdapter checks for that.
	 */
	private BaseRecyclerAdapter<DownFile> adapter;

	public RefreshLayout refreshLayout;
	public TextView leaveMemory;

	public TextView usedMemory;
	public TextView memoryWarn;
	public String storagePath;

	/**
	 * Replaced as a whole by loadDownFiles in onStart and its delayed reload, so positions passed
	 * to playFromPosition index into the list currently held here.
	 */
	List<DownFile> downFiles = new ArrayList<>();

	/**
	 * Reset to 1 in onResume and onRefresh, increased on load-more, and passed to startService
	 * when playback starts.
	 */
	private int pageIndex = 1;
	private boolean hasMore = false;
	/**
	 * Toggled from the options menu; convert reads it to show the delete button and add 50dp of
	 * right padding.
	 */
	public boolean editMode = false;

	/**
	 * Static, and filled by the delayed task in showOldDownEntry; only a non-empty result reveals
	 * the old-downloads entry.
	 */
	private static List<DownloadItem> oldDownList;
	private static Mp3DownloadDao oldDownManager;


	/**
	 * Binds one row to its DownloadEntity. It saves a positive entity percent, fills in the file
	 * size once it is known, then switches on the entity state to set the status text and icon.
	 * Callers must pass a DownFile whose entity is non-null, as convert checks.
	 */
	public void updateTaskView(final RecyclerViewHolder holder, DownFile downFile) {
		TextView statusTextView = (TextView) holder.getView(R.id.task_status_tv);
		int viewId = R.id.task_status_img;
		final ImageView statusImageView = (ImageView) holder.getView(viewId);
		final TextView progressTV = (TextView) holder.getView(R.id.progress_tv);
		final ProgressBar taskPB = (ProgressBar) holder.getView(R.id.task_pb);
		final TextView percentTv = (TextView) holder.getView(R.id.percent_num);
		DownloadEntity downloadEntity = downFile.getDownloadEntity();
		taskPB.setMax(100);
		// The percent is written back only when above zero, so a stored "40" still shows 40% after
		// the entity reports 0.
		int percent = downFile.getDownloadEntity().getPercent();
		if (percent > 0) {
			downFile.setPercent("" + downFile.getDownloadEntity().getPercent());
			try {
				AppApplication.downDb.update(downFile);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		if (!StringUtils.isBlank(downFile.getPercent())) {
			taskPB.setProgress(Integer.parseInt(downFile.getPercent()));
			percentTv.setText(downFile.getPercent() + "%");
		}
		holder.getView(R.id.task_status_img).setVisibility(View.VISIBLE);
		holder.getView(R.id.down_controler).setVisibility(View.VISIBLE);
		statusTextView.setVisibility(View.VISIBLE);
		statusTextView.setVisibility(View.VISIBLE);
		taskPB.setVisibility(View.VISIBLE);
		percentTv.setVisibility(View.VISIBLE);
		progressTV.setVisibility(View.GONE);
		// Size is resolved only while the row has none. The entity's reported size is used when it
		// is nonzero; otherwise a state-1 entity's file on disk is measured. Each result is passed
		// to TrStatic.uploadFileSize and saved with replace.
		if (StringUtils.isBlank(downFile.getFileSize())) {
			if (downFile.getDownloadEntity().getFileSize() != 0 && StringUtils.isBlank(downFile.getFileSize())) {
				downFile.setFileSize("" + downFile.getDownloadEntity().getFileSize());

				TrStatic.uploadFileSize(downFile);

				try {
					AppApplication.downDb.replace(downFile);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			if (downFile.getDownloadEntity().getFileSize() == 0 && downloadEntity.getState() == 1) {
				String filePath = downloadEntity.getFilePath();
				downFile.setFileSize("" + TrStatic.getFileSize(new File(filePath)));
				TrStatic.uploadFileSize(downFile);
				try {
					AppApplication.downDb.replace(downFile);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
		progressTV.setText("");

		// Shows "--" until a size is known; the stored size is a byte count kept as a decimal
		// string and parsed as a long.
		String totalSize = "--";
		if (!StringUtils.isBlank(downFile.getFileSize())) {
			totalSize = TrStatic.formatFileSize(Long.parseLong(downFile.getFileSize()));
		}
		holder.setText(R.id.totalKb, totalSize);
		// The status strings set here are what the click handler in convert compares against, so
		// they must stay in step. State 1 is the completed case: the bar is pinned full with max 1
		// and progress 1, then hidden along with the controls and the status text. State 4 also
		// shows a "<size>/s" speed, but only when the speed is positive.
		switch (downloadEntity.getState()) {
		case 0:
			statusTextView.setText("下载出错");
			TrStatic.loadResourceImage(statusImageView, R.drawable.error);
			break;
		case 2:
			statusTextView.setText("继续");
			TrStatic.loadResourceImage(statusImageView, R.drawable.play_white);
			break;
		case 3:
			statusTextView.setText("等待下载");
			TrStatic.loadResourceImage(statusImageView, R.drawable.pause_white);
			break;
		case 1:
			if (StringUtils.isBlank(downFile.getFileSize())) {
				downFile.setFileSize("" + downFile.getDownloadEntity().getFileSize());
			}
			taskPB.setMax(1);
			taskPB.setProgress(1);
			statusTextView.setText(R.string.tasks_manager_demo_status_play);
			holder.getView(R.id.down_controler).setVisibility(View.GONE);
			statusTextView.setText(R.string.tasks_manager_demo_status_completed);
			statusTextView.setVisibility(View.GONE);
			taskPB.setVisibility(View.GONE);
			progressTV.setVisibility(View.GONE);
			percentTv.setVisibility(View.GONE);
			break;
		case 4:
			statusTextView.setText("暂停");
			TrStatic.loadResourceImage(statusImageView, R.drawable.pause_white);
			long speed = downFile.getDownloadEntity().getSpeed();
			String convertSpeed = "";
			if (speed > 0) {
				convertSpeed = String.format("%s/s", FileUtil.formatFileSize(speed));
			}
			progressTV.setVisibility(View.VISIBLE);
			percentTv.setVisibility(View.VISIBLE);
			progressTV.setText(convertSpeed);
			break;
		case 5:
			statusTextView.setText("连接中...");
			TrStatic.loadResourceImage(statusImageView, R.drawable.pause_white).setVisibility(View.GONE);
			break;
		case 6:
			statusTextView.setText("连接中...");
			TrStatic.loadResourceImage(statusImageView, R.drawable.pause_white).setVisibility(View.GONE);
			break;
		case 7:
			statusTextView.setText("已删除...");
			TrStatic.loadResourceImage(statusImageView, R.drawable.pause_white).setVisibility(View.GONE);
			break;
		default:
			statusTextView.setText("");
		}
	}

	/**
	 * Message 2 comes from refreshAdapter, so every list refresh also refreshes the storage
	 * labels.
	 */
	@Override
	public void doHandler(Message msg) {
		if (msg.what == 2) {
			updateMemoryInfo();
		}
		super.doHandler(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down_video);
		Minit(this, true);
		// Registers this activity with Aria for its download events.
		Aria.download(this).register();

		TrStatic.initToolbar(thisActivity, R.id.toolbar, true, "我的音乐下载").inflateMenu(R.menu.down_menu);

		leaveMemory = (TextView) findViewById(R.id.leave_memory);
		usedMemory = (TextView) findViewById(R.id.used_memory);
		usedMemory.setVisibility(View.GONE);
		memoryWarn = (TextView) findViewById(R.id.memory_warn);
		TextView remind = (TextView) findViewById(R.id.remind);
		// The used-space label in updateMemoryInfo measures this directory.
		storagePath = TrStatic.downloadVideoDir;

		showOldDownEntry();

		final WrapRecyclerView mRecyclerView = (WrapRecyclerView) findViewById(R.id.recyclerView);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		// convert runs on every bind and re-attaches both click listeners, so each listener always
		// sees that bind's data and position.
		mRecyclerView.setAdapter(adapter = new BaseRecyclerAdapter<DownFile>(downFiles) {
			@Override
			protected int getItemLayoutId(DownFile downFile) {
				return R.layout.item_tasks_manager;
			}

			@Override
			protected void convert(final RecyclerViewHolder holder, final DownFile data, final int position, int type) {
				final TextView statusTv = (TextView) holder.getView(R.id.task_status_tv);
				holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rows loaded with taskId 0 never receive an entity, so they can't be
						// controlled and the user is asked to delete and download again.
						if (data.getDownloadEntity() == null) {
							TrStatic.showToast("下载有问题，请删除后重新下载");
							return;
						}
						// The action follows the text shown in the row. Active or waiting states
						// stop the task, paused or error states restart it, and anything else is
						// treated as a play request.
						String statusText = ((TextView) holder.getView(R.id.task_status_tv)).getText().toString();
						if ("下载中...".equals(statusText) || "连接中...".equals(statusText) || "等待下载".equals(statusText) || "暂停".equals(statusText)) {
							Aria.download(thisActivity).load(data.getTaskId()).stop();
							TrStatic.showToast("已暂停");
						} else if ("已暂停".equals(statusText) || "继续".equals(statusText) || "下载出错".equals(statusText)) {
							// The restart passes the object from TrStatic.convertObject with its
							// entity cleared, and the row shows "连接中..." at once instead of
							// waiting for the next bind.
							DownFile downFile = TrStatic.convertObject(data, DownFile.class);
							downFile.setDownloadEntity(null);
							startDownService(downFile);
							statusTv.setText("连接中...");
							TrStatic.showToast("开始下载");
						} else {
							// only a completed download (state 1) can be played
							if (data.getDownloadEntity().getState() != 1) {
								TrStatic.showToast("下载中暂时不能播放");
							} else {
								playFromPosition(position);
								AppNavigator.openPlayer();
							}
						}
					}
				});
				holder.setText(R.id.task_name_tv, data.getTitle());
				if (data.getCoverImg() != null) {
					holder.loadImage(R.id.coverImg, data.getCoverImg(), thisActivity);
				}
				View actionDeleteBTN = holder.getView(R.id.task_action_btn_del);
				actionDeleteBTN.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteTask(data);
					}
				});
				LinearLayout rightWrap = (LinearLayout) holder.getView(R.id.right_wrap);
				// The button and padding are reset before edit mode is applied because recycled
				// holders keep the previous row's settings.
				actionDeleteBTN.setVisibility(View.GONE);
				rightWrap.setPadding(rightWrap.getPaddingLeft(), rightWrap.getPaddingTop(), TrStatic.dpToPx(0), rightWrap.getPaddingBottom());
				if (editMode) {
					actionDeleteBTN.setVisibility(View.VISIBLE);
					rightWrap.setPadding(rightWrap.getPaddingLeft(), rightWrap.getPaddingTop(), rightWrap.getPaddingRight() + TrStatic.dpToPx(50), rightWrap.getPaddingBottom());
				}

				// A failed size parse is swallowed, leaving the earlier text; updateTaskView may
				// overwrite totalKb afterwards.
				try {
					String playcount = "- -";
					if (!StringUtils.isBlank(data.getFileSize())) {
						playcount = TrStatic.formatFileSize(Long.parseLong(data.getFileSize()));
					}

					holder.setText(R.id.totalKb, playcount);
				} catch (Exception e) {
				}
				if (data.getDownloadEntity() != null) {
					updateTaskView(holder, data);
				}
			}
		});
		refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
		// Both gestures are disabled here, so the listener below runs only if they are enabled
		// again.
		refreshLayout.setEnableRefresh(false);
		refreshLayout.setEnableLoadMore(false);
		refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

			@Override
			public void onRefresh(RefreshLayout layout) {
				pageIndex = 1;
				lastRefreshTime = System.currentTimeMillis();
				layout.finishRefresh(false);
			}

			@Override
			public void onLoadMore(final RefreshLayout layout) {
				layout.getLayout().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (hasMore) {
							layout.finishLoadMore();
						}
						pageIndex = pageIndex + 1;

						downFiles.size();
					}
				}, 0);
			}
		});
	}


	long lastRefreshTime;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.down_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// ic_why enters edit mode and action_settings leaves it. invalidateOptionsMenu makes
		// onPrepareOptionsMenu swap which item is visible, and refreshAdapter rebinds rows so
		// delete buttons appear or vanish.
		if (id == R.id.ic_why) {
			editMode = true;
			invalidateOptionsMenu();
			refreshAdapter();
		} else if (id == R.id.action_settings) {
			editMode = false;
			invalidateOptionsMenu();
			refreshAdapter();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Exactly one of the two items is visible at a time, depending on editMode.
		menu.findItem(R.id.ic_why).setIcon(R.drawable.del);
		menu.findItem(R.id.action_settings).setTitle("取消");
		menu.findItem(R.id.action_settings).setVisible(editMode);
		menu.findItem(R.id.ic_why).setVisible(!editMode);
		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	public void dobusiness(Context mContext, int startIndex) {
	}


	@Override
	protected void onResume() {
		// Each return to the screen restarts paging, which is the page value later sent with
		// startService.
		pageIndex = 1;
		super.onResume();
	}

	@Override
	protected void onStart() {
		// A second snapshot of the rows and their entities is taken two seconds after the
		// immediate load below. isRunning skips it if the activity is no longer running.
		x.task().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isRunning) {
					return;
				}
				downFiles = loadDownFiles();
				refreshAdapter();

			}
		}, 2000);
		downFiles = loadDownFiles();
		if (downFiles.size() == 0) {
			TrStatic.showToast("没有下载的音乐");
		}
		refreshAdapter();
		super.onStart();
	}

	/**
	 * Marks the row at playPosition as selected and clears any other selected row. If that row was
	 * not already playing, it rebuilds the whole list as XimaMp3 items, saves them with the start
	 * index and starts the player service. Example: with three rows and row 1 selected, tapping
	 * row 2 redraws row 1 as unselected; lastPlay is 1, not 2, so a three-item playlist is saved
	 * with position 2. Tapping the selected row 1 instead does nothing.
	 */
	public void playFromPosition(int playPosition) {
		if (downFiles.size() < playPosition) {
			return;
		}
		int lastPlay = -1;
		for (int i = 0; i < downFiles.size(); i++) {

			if (downFiles.get(i).isSelected()) {
				if (playPosition != i) {
					downFiles.get(i).setSelected(false);
					adapter.updateItem(downFiles, i);
				}
				lastPlay = i;

			}
		}
		if (lastPlay != playPosition) {
			downFiles.get(playPosition).setSelected(true);
			List<XimaMp3> playList = new ArrayList<>();
			for (DownFile downFile : downFiles) {
				XimaMp3 ximaMp3 = new XimaMp3();
				// The stored local path serves as the play URL. loadDownFiles returns only
				// category "4", so mp3Type is 4 for every item.
				ximaMp3.setPlayUrl64(downFile.getPath());
				ximaMp3.setTitle(downFile.getTitle());
				ximaMp3.setDuration(0);
				ximaMp3.setCoverLarge(downFile.getCoverImg());
				ximaMp3.setCoverMiddle(downFile.getCoverImg());
				ximaMp3.setPlaytimes(9876);
				ximaMp3.setmId(downFile.getmId());
				ximaMp3.setFromWhere(downFile.getFromWhere());
				ximaMp3.setMp3Type(Integer.parseInt(downFile.getCateGory()));
				playList.add(ximaMp3);
			}
			TrStatic.saveXimaList(playList);
			TrStatic.saveLastPosition(playPosition);
			startService("down", pageIndex, "ximaMp3", "", TrStatic.umengAppKey, playPosition);

			adapter.updateItem(downFiles, playPosition);
		}
	}


	/**
	 * Shows free space and the size of storagePath; returns early if the views are not yet bound.
	 */
	public void updateMemoryInfo() {
		if (leaveMemory == null) {
			return;
		}
		leaveMemory.setText("剩余空间：" + TrStatic.formatFileSize(StorageInfo.getAvailableBytes()));
		// warn when less than 200 MB is free
		if (StorageInfo.getAvailableBytes() < (200 * 1024 * 1024)) {
			memoryWarn.setVisibility(View.VISIBLE);
		}
		usedMemory.setText("已用空间：" + TrStatic.formatFileSize(TrStatic.getDirSize(new File(storagePath))));
	}

	/**
	 * Removes the row from the list, then from downDb, then cancels its Aria task. If the database
	 * delete throws, the cancel is skipped but the row is already gone from the list.
	 */
	public void deleteTask(DownFile downFile) {
		try {
			downFiles.remove(downFile);
			AppApplication.downDb.delete(downFile);
			Aria.download(thisActivity).load(downFile.getTaskId()).cancel(true);
		} catch (DbException e) {
			e.printStackTrace();
		}

		refreshAdapter();

	}

	/**
	 * Selects the current uuid's category "4" rows, newest created_at first, since xUtils orderBy
	 * with true sorts descending. A null result becomes an empty list, and a DbException returns
	 * the empty list created at the start. Rows with taskId 0 keep a null entity because the local
	 * placeholder is never attached.
	 */
	public List<DownFile> loadDownFiles() {
		List<DownFile> listDownFiles = new ArrayList<>();
		try {
			listDownFiles = AppApplication.downDb.selector(DownFile.class).where("uuid", "=", TrStatic.getUuid()).and("cateGory", "=", "4").orderBy("created_at", true).findAll();
			if (listDownFiles == null) {
				listDownFiles = new ArrayList<>();
			}
			for (DownFile downFile : listDownFiles) {

				DownloadEntity downloadEntity = new DownloadEntity();

				if (downFile.getTaskId() != 0) {
					downloadEntity = Aria.download(this).getDownloadEntity(downFile.getTaskId());
					downFile.setDownloadEntity(downloadEntity);
				}

			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return listDownFiles;
	}

	/**
	 * The old download list is queried in a task delayed by 200 ms and is revealed only when it
	 * has items. The click listener is attached immediately either way.
	 */
	public void showOldDownEntry() {
		x.task().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isRunning) {
					return;
				}
				oldDownManager = new Mp3DownloadDao(thisActivity);
				oldDownList = oldDownManager.queryAll();
				if (oldDownList != null && oldDownList.size() > 0) {
					findViewById(R.id.old_down_mp3).setVisibility(View.VISIBLE);
				}
			}
		}, 200);

		findViewById(R.id.old_down_mp3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppNavigator.openOldDownPage();
			}
		});
	}

	/**
	 * Sends message 2 even before the adapter exists, so storage info updates from onStart. The
	 * data swap is posted to the UI thread because the delayed reload also calls this method.
	 */
	public void refreshAdapter() {
		sendMsg(2);
		if (adapter == null) {
			return;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adapter != null) {
					adapter.setData(downFiles);
				}
			}
		});
	}

}
