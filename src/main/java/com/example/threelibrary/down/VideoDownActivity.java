/*
 * Shows the current user's video downloads as a one-column list, built from rows in the local
 * xUtils database (AppApplication.downDb) joined with Aria's live download state. onStart queries
 * the rows and gives each one its Aria entity by task id, then calls reloadTasks. reloadTasks runs
 * the first refresh straight away and later ones through a one-second debounce timer. Each refresh
 * asks doHandler to update the storage labels and hands downFiles to the adapter on the UI thread.
 * Each row's status text, written by bindTaskStatus, decides what a tap does: pause, restart, or
 * open offline playback. A menu toggles editMode, which shows a delete button on every row.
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
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.DebounceTimer;
import com.example.threelibrary.util.FileUtil;
import com.example.threelibrary.util.StorageInfo;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.jgl.baselibrary.model.RemenBean;

import toast.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * Holds one list, downFiles, that onStart, deleteDownFile and the adapter all share; a refresh
 * pushes its current contents to the adapter.
 */
public class VideoDownActivity extends BaseActivity {

    /**
     * Created in onCreate; refreshData checks it for null before use, since a refresh may run on a
     * background task.
     */
    private BaseRecyclerAdapter<DownFile> downAdapter;
    public TextView leaveMemory, usedMemory, memoryWarn;
    public String downloadPath;
    public RefreshLayout refreshLayout;
    long lastRefreshTime;
    /**
     * Replaced wholesale by onStart, both at once and again 2 seconds later, so code must read
     * this field each time rather than keep an old list reference.
     */
    List<DownFile> downFiles = new ArrayList<DownFile>();

    /**
     * Set back to 1 on resume and on pull-to-refresh, and increased in onLoadMore; no query in
     * this class reads it.
     */
    private int pageIndex = 1;
    private boolean isLoadingMore = false;
    /**
     * Read by convert while binding rows and by onPrepareOptionsMenu; after changing it, call both
     * invalidateOptionsMenu and reloadTasks so the menu and rows agree.
     */
    public boolean editMode = false;
    DebounceTimer refreshTimer = DebounceTimer.create(new Runnable() {
        @Override
        public void run() {
            // isRunning comes from BaseActivity; when it is false the debounced refresh is
            // skipped, so a timer that fires after the screen stops does not touch the views.
            if(!isRunning){
                return;
            }
            refreshData();
        }
    }, 1000L);
    /**
     * Starts at 1 and is increased by every refreshData call. While it is still 1, reloadTasks
     * refreshes directly; after that first refresh it is 2 or more, and reloads go through
     * refreshTimer.
     */
    int refreshCount = 1;

    @Override
    public void doHandler(Message msg) {

        // Message 2 is what refreshData sends; every message, handled or not, still goes on to
        // BaseActivity.
        switch (msg.what) {
            case 2:
                refreshStorageInfo();
                break;
        }
        super.doHandler(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_video);
        Minit(this, true);
        // Registers this activity with Aria, which the row actions and queryDownFiles then use
        // through Aria.download(this).
        Aria.download(this).register();
        TrStatic.initToolbar(thisActivity, R.id.toolbar, true, "我的视频下载")
                .inflateMenu(R.menu.down_menu);
        leaveMemory = (TextView) findViewById(R.id.leave_memory);
        usedMemory = (TextView) findViewById(R.id.used_memory);
        // The used-space label stays hidden; refreshStorageInfo still sets its text.
        usedMemory.setVisibility(View.GONE);
        memoryWarn = (TextView) findViewById(R.id.memory_warn);
        TextView remind = (TextView) findViewById(R.id.remind);

        downloadPath = TrStatic.downloadVideoDir;

        WrapRecyclerView recyclerView = (WrapRecyclerView) this.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span with orientation 1 (vertical), so the staggered grid acts as a plain vertical
        // list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, 1));

        recyclerView.setAdapter(downAdapter = new BaseRecyclerAdapter<DownFile>(downFiles) {

            @Override
            protected int getItemLayoutId(DownFile model) {
                return R.layout.item_tasks_manager;
            }

            @Override
            protected void convert(final RecyclerViewHolder holder, final DownFile downFile, int position, int type) {
                // Keeps this holder out of the recycle pool, so the click listeners and visibility
                // set for this row are not carried over to a different download.
                holder.setIsRecyclable(false);
                final TextView statusTv = (TextView) holder.getView(R.id.task_status_tv);
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //下载异常没有downFile.getDownloadEntity()
                        String statusStr = ((TextView) holder.getView(R.id.task_status_tv)).getText().toString();
                        // Status is read back from the row's own text, so these strings must match
                        // what bindTaskStatus writes. A row without a download entity only gets
                        // past this check when its text is "下载异常"; convert labels such rows
                        // "下载出错", so tapping them only shows this toast.
                        if (!"下载异常".equals(statusStr)
                                && downFile.getDownloadEntity() == null) {
                            TrStatic.showToast("下载有问题，请删除后重新下载");
                            return;
                        }
                        //下载中可以暂停或停止
                        if("下载中...".equals(statusStr)
                                ||"连接中...".equals(statusStr)
                                ||"等待下载".equals(statusStr)
                                ||"暂停".equals(statusStr)
                        ){
                            Aria.download(thisActivity).load(downFile.getTaskId()).stop();
                            TrStatic.showToast("已暂停");
                        } else if("已暂停".equals(statusStr)
                                ||"继续".equals(statusStr)
                                ||"下载出错".equals(statusStr)
                                ||"下载异常".equals(statusStr)){
                            //重新下载
                            DownFile downfile2 = TrStatic.convertObject(downFile,DownFile.class);
                            downfile2.setDownloadEntity(null);
                            startDownService(downfile2);
                            // The row is relabelled at once, and "连接中..." is in the pause list
                            // above, so a second tap before the next refresh pauses the new task.
                            statusTv.setText("连接中...");
                            TrStatic.showToast("开始下载");
                        }else {
                            // Reached only for labels not matched above, such as the
                            // completed-state text. Only state 1, which the switch in
                            // bindTaskStatus treats as finished, opens the player.
                            if(downFile.getDownloadEntity().getState()!=1) {
                                TrStatic.showToast("下载中暂时不能播放");
                            }else {

                                RemenBean remenBean = new RemenBean();
                                remenBean.setmId(downFile.getmId());
                                // A blank parent id falls back to the item's own mId, so a single
                                // video is treated as its own parent.
                                if(StringUtils.isBlank(downFile.getParentMId())){
                                    remenBean.setParentMId(downFile.getmId());
                                }else {
                                    remenBean.setParentMId(downFile.getParentMId());
                                }
                                remenBean.setvIndex(downFile.getvIndex());
                                remenBean.setTitle(downFile.getTitle());
                                remenBean.setCoverImg(downFile.getCoverImg());
                                remenBean.setFrom(downFile.getFromWhere());
                                remenBean.setStatus("离线");
                                remenBean.setYoukuId(downFile.getPath()); // offline: the downloaded file plays
                                remenBean.setDetailType(downFile.getDetailType());
                                // Both branches open the same navigator call with this offline
                                // RemenBean.
                                if("haokan".equals(remenBean.getDetailType())){
                                    AppNavigator.open(remenBean);
                                }else {
                                    AppNavigator.open(remenBean);
                                }
                            }
                        }
                    }
                });
                holder.setText(R.id.task_name_tv, downFile.getTitle());
                if (downFile.getCoverImg() != null) {
                    holder.loadImage(R.id.coverImg, downFile.getCoverImg(), thisActivity);
                }
                final int actionBtnDel = R.id.task_action_btn_del;
                holder.getView(actionBtnDel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the row from downFiles, the database and Aria, then reloads the
                        // list.
                        deleteDownFile(downFile);
                    }
                });

                LinearLayout rightWrap = (LinearLayout) holder.getView(R.id.right_wrap);
                // Reset to the non-edit layout first and add the edit extras after. Since each
                // bind sets right padding to 0 before adding 50 dp, the padding never stacks up
                // over repeated binds.
                holder.getView(actionBtnDel).setVisibility(View.GONE);
                rightWrap.setPadding(rightWrap.getPaddingLeft(), rightWrap.getPaddingTop(),
                        TrStatic.dpToPx(0.0F), rightWrap.getPaddingBottom());
                if (editMode) {
                    holder.getView(actionBtnDel).setVisibility(View.VISIBLE);
                    rightWrap.setPadding(rightWrap.getPaddingLeft(), rightWrap.getPaddingTop(),
                            rightWrap.getPaddingRight()+TrStatic.dpToPx(50.0F), rightWrap.getPaddingBottom());
                }
                try {
                    // fileSize is a string of bytes; a blank value shows "- -", and bindTaskStatus
                    // later overwrites this label when the row has an entity.
                    String totalKbStr = !StringUtils.isBlank(downFile.getFileSize())
                            ? TrStatic.formatFileSize(Long.parseLong(downFile.getFileSize())) : "- -";
                    holder.setText(R.id.totalKb, totalKbStr);
                }catch (Exception e){
                    //大小无法解析时保留原来的文字
                }

                if(downFile.getTitle().indexOf("别知己") > -1){
                    TrStatic.logDebug("找到了");
                }
                // queryDownFiles leaves the entity null when taskId is 0, and those rows get a
                // fixed error label.
                if(downFile.getDownloadEntity() != null) {
                    bindTaskStatus(holder,downFile);
                }else {
                    TextView taskStatusTv = (TextView) holder.getView(R.id.task_status_tv);
                    taskStatusTv.setText("下载出错");
                    ImageView statusImg = (ImageView)holder.getView(R.id.task_status_img);
                    TrStatic.loadResourceImage(statusImg, R.drawable.error);
                }
            }
        });
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Both pull gestures are switched off here; the listener below only runs if they are
        // enabled.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout rl) {
                pageIndex = 1;
                lastRefreshTime = System.currentTimeMillis();
                // Passing false to finishRefresh ends the refresh animation as not successful; no
                // data is reloaded by this gesture.
                rl.finishRefresh(false);
            }

            @Override
            public void onLoadMore(final RefreshLayout a) {
                a.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoadingMore) {
                            a.finishLoadMore();
                        }
                        pageIndex++;
                        downFiles.size();
                    }
                }, 0L);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.down_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // ic_why enters edit mode and action_settings leaves it. invalidateOptionsMenu makes
        // Android call onPrepareOptionsMenu again, and reloadTasks rebinds rows so the delete
        // buttons show or hide.
        if (id == R.id.ic_why) {
            editMode = true;
            invalidateOptionsMenu();
            reloadTasks();
        } else if (id == R.id.action_settings) {
            editMode = false;
            invalidateOptionsMenu();
            reloadTasks();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Exactly one of the two items is visible at a time: the delete icon outside edit mode,
        // and the "取消" item inside it.
        int menuId = R.id.ic_why;
        menu.findItem( menuId )
                .setIcon(R.drawable.del);
        menuId = R.id.action_settings;
        menu.findItem( menuId )
                .setTitle("取消");
        menu.findItem( menuId )
                .setVisible(editMode);
        menuId = R.id.ic_why;
        menu.findItem( menuId )
                .setVisible(!editMode);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        pageIndex = 1;
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Queries again after 2000 ms and replaces downFiles, so Aria states that change right
        // after start are picked up; the isRunning check skips this once the screen has stopped.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isRunning){
                    return;
                }
                List<DownFile> downFiles2 = queryDownFiles();
                downFiles = downFiles2;
                reloadTasks();
            }
        }, 2000L);
        // The first query runs on the calling thread so the empty-list toast and first reload
        // happen during onStart.
        downFiles = queryDownFiles();
        if (downFiles.size() == 0) {
            TrStatic.showToast("你还没有下载视频哦");
        }
        reloadTasks();
        super.onStart();
    }

    public void refreshStorageInfo() {
        if (leaveMemory != null) {
            leaveMemory.setText("剩余空间：" + TrStatic.formatFileSize(StorageInfo.getAvailableBytes()));
            // The threshold is 1024 * 1024 * 200 = 209,715,200 bytes (200 MB). This is the only
            // line that shows memoryWarn, so once shown it stays visible.
            if (StorageInfo.getAvailableBytes() < 1024 * 1024 * 200) {
                memoryWarn.setVisibility(View.VISIBLE);
            }
            usedMemory.setText("已用空间：" + TrStatic.formatFileSize(TrStatic.getDirSize(new File(downloadPath))));
        }
    }

    /**
     * The list and the database are changed before Aria cancels the task. If the database delete
     * throws DbException, the Aria cancel in the same try is skipped, but the list entry is
     * already removed and the reload still runs.
     */
    public void deleteDownFile(DownFile downFile) {
        try {//这里先删除数据库
            downFiles.remove(downFile);
            AppApplication.downDb.delete(downFile);
            Aria.download(thisActivity).load(downFile.getTaskId()).cancel(true);
        } catch (DbException e) {
            e.printStackTrace();
        }
        reloadTasks();
    }

    public void refreshData() {
        refreshCount ++;
        // Message 2 is handled by doHandler, which calls refreshStorageInfo.
        sendMsg(2);
        if (downAdapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downAdapter != null) {
                        ToastUtil.log("----》来更新了");
                        // Hands over whatever list downFiles points to when this runnable runs, so
                        // a replacement made by onStart's delayed query is picked up.
                        downAdapter.setData(downFiles);
                    }
                }
            });
        }
    }

    public List<DownFile> queryDownFiles() {

        List<DownFile> results = new ArrayList<DownFile>();
        try {
            // The category filter is cateGory = "1001" OR cateGory = "1". It is ANDed with the
            // current user's uuid, so each user sees only their own rows.
            WhereBuilder builder = WhereBuilder.b("cateGory", "=", "1001");
            builder.or("cateGory", "=", "1");
            results = AppApplication.downDb.selector(DownFile.class).where("uuid","=",TrStatic.getUuid())//多用户隔离
                    .and(builder)
                    .orderBy("created_at", true).findAll();
            // findAll can give null when nothing matches; callers always get a non-null list,
            // which onStart's size check needs.
            if(results == null){
                results = new ArrayList<DownFile>();
            }
            for (DownFile downFile2 : results) {
                DownloadEntity downloadEntity = new DownloadEntity();
                // A taskId of 0 means no Aria task; such rows keep a null entity, and convert
                // labels them as errors.
                if(downFile2.getTaskId()!=0){
                    downloadEntity = Aria.download(this).getDownloadEntity(downFile2.getTaskId());
                    downFile2.setDownloadEntity(downloadEntity);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return results;
    }

    public void reloadTasks() {
        TrStatic.logDebug("视频现在来更新了");
        // The choice between a direct and a debounced refresh runs on an xUtils background task,
        // not on the caller's thread.
        x.task().run(new Runnable() {
              @Override
              public void run() {
                  //第一次直接刷新，之后经由防抖计时器刷新
                  if(refreshCount == 1){
                      refreshData();
                  }else {
                      refreshTimer.schedule();
                  }

              }
          });

    }

    /**
     * Requires downFile.getDownloadEntity() to be non-null. convert only calls this when it is.
     */
    public void bindTaskStatus(final RecyclerViewHolder holder,DownFile downFile) {

        DownloadEntity downloadEntity = downFile.getDownloadEntity();
        ProgressBar progressBar = (ProgressBar) holder.getView(R.id.task_pb);
        TextView percentNum = (TextView) holder.getView(R.id.percent_num);

        progressBar.setMax(100);
        // A positive Aria percent is saved to the row as a string and written to the database. A
        // percent of 0 leaves the stored value alone, so the last known progress still shows.
        if( downFile.getDownloadEntity().getPercent()>0 ){
            downFile.setPercent(""+downFile.getDownloadEntity().getPercent());
            try {
                AppApplication.downDb.update(downFile);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        if(!StringUtils.isBlank(downFile.getPercent())){
            // The bar's max is 100, so a stored "37" fills 37 of 100 and shows "37%".
            progressBar.setProgress(Integer.parseInt(downFile.getPercent()));
            percentNum.setText(downFile.getPercent()+"%");
        }
        TextView taskStatusTv = (TextView) holder.getView(R.id.task_status_tv);
        final ImageView statusImg = (ImageView)holder.getView(R.id.task_status_img);
        TextView progress = (TextView) holder.getView(R.id.progress_tv);
        // Every control is made visible first, and the state switch below hides what each state
        // does not need.
        holder.getView(R.id.task_status_img).setVisibility(View.VISIBLE);
        holder.getView(R.id.down_controler).setVisibility(View.VISIBLE);
        taskStatusTv.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        percentNum.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        // The size is filled only while the stored size is blank. It comes from Aria's size if
        // Aria has one; otherwise it is read from the file on disk, but only once the state is 1
        // (complete). Either way it is uploaded and saved with replace.
        if(StringUtils.isBlank(downFile.getFileSize())){
            if(downFile.getDownloadEntity().getFileSize()!=0 && StringUtils.isBlank(downFile.getFileSize())){
                downFile.setFileSize(""+downFile.getDownloadEntity().getFileSize());
                TrStatic.uploadFileSize(downFile);
                try {
                    AppApplication.downDb.replace(downFile);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            //这里如果没有下载文件下载的记录，就让下载完再去读文件的大小
            if(downFile.getDownloadEntity().getFileSize()==0 && downloadEntity.getState() == 1){
                String filePath = downloadEntity.getFilePath();
                downFile.setFileSize(""+TrStatic.getFileSize(new File(filePath)));
                TrStatic.uploadFileSize(downFile);
                try {
                    AppApplication.downDb.replace(downFile);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
        progress.setText("");
        String totalKbStr="--";
        if(!StringUtils.isBlank(downFile.getFileSize())){
            try{
                // A size that will not parse is logged with the row's mId and fun, and the label
                // stays "--".
                totalKbStr = TrStatic.formatFileSize(Long.parseLong(downFile.getFileSize() ));
            }catch(Exception e){
                TrStatic.logError("long转换出错","downFile.getFileSize"+downFile.getFileSize()
                        +"///__mId:"+downFile.getmId() +"///__fun:" +downFile.getFun() ,e);
            }
        }
        holder.setText(R.id.totalKb,totalKbStr);

        downFile.getTitle();
        // Each case sets the label that the row's tap handler later reads back, so changing a
        // string here changes what a tap does.
        switch (downloadEntity.getState()) {
            case 0://下载出错
                taskStatusTv.setText("下载出错");
                TrStatic.loadResourceImage(statusImg, R.drawable.error);
                break;
            case 1://下载完成
                if(StringUtils.isBlank(downFile.getFileSize())){
                    downFile.setFileSize(""+downFile.getDownloadEntity().getFileSize());
                }
                // A max of 1 with progress 1 shows a full bar, though the bar and the controls are
                // then hidden for finished rows.
                progressBar.setMax(1);
                progressBar.setProgress(1);
                taskStatusTv.setText(R.string.tasks_manager_demo_status_play);
                holder.getView(R.id.down_controler).setVisibility(View.GONE);
                taskStatusTv.setText(R.string.tasks_manager_demo_status_completed);
                taskStatusTv.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                percentNum.setVisibility(View.GONE);
                break;
            case 2://已停止
                taskStatusTv.setText("继续");
                TrStatic.loadResourceImage(statusImg, R.drawable.play_white);
                break;
            case 3://等待中
                taskStatusTv.setText("等待下载");
                TrStatic.loadResourceImage(statusImg,R.drawable.pause_white);
                break;
            case 4://下载中
                taskStatusTv.setText("暂停");
                TrStatic.loadResourceImage(statusImg, R.drawable.pause_white);
                // Speed appears only while downloading and only when it is above 0.
                // FileUtil.formatFileSize supplies the size part, and "/s" is appended.
                long speed = downFile.getDownloadEntity().getSpeed();
                String speeStr = "";
                if (speed > 0) {
                    speeStr = String.format("%s/s",
                            FileUtil.formatFileSize(speed));
                }
                progress.setVisibility(View.VISIBLE);
                percentNum.setVisibility(View.VISIBLE);
                progress.setText(speeStr);
                break;
            case 5:
                // States 5 and 6 differ only in the number of dots, and hide the status icon.
                taskStatusTv.setText("连接中.");
                TrStatic.loadResourceImage(statusImg,R.drawable.pause_white).setVisibility(View.GONE);
                break;
            case 6:
                taskStatusTv.setText("连接中..");
                TrStatic.loadResourceImage(statusImg,R.drawable.pause_white).setVisibility(View.GONE);
                break;
            case 7:
                taskStatusTv.setText("已删除...");
                TrStatic.loadResourceImage(statusImg, R.drawable.pause_white).setVisibility(View.GONE);
                break;
            // Any other state clears the label, so a tap on it finds no match in the pause or
            // restart lists and falls to the play check.
            default:
                taskStatusTv.setText("");
                break;

        }
    }

    @Override
    public void dobusiness(Context paramContext, int paramInt) {
    }
}
