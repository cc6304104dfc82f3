/*
 * Shows a book passed in the intent's serialized "book" extra, with its cover, title and buttons
 * to read it or remove it from the shelf database. It also keeps a playlist of XimaMp3 items in
 * which one item is marked selected. Both dobusiness and onResume go through selectItem, which
 * moves that mark, caches the list and starts playback from the chosen position. closePage uses a
 * shared-element exit transition when the launch flag asks for it on API 21 and above; otherwise
 * it finishes with a fade-out.
 */
package com.obrania.tingshudaren.read.bookshelf;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.obrania.tingshudaren.LocationBaseActivity;
import com.obrania.tingshudaren.R;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.database.shelf.Book;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.util.MusicListKeys;
import com.example.threelibrary.util.TrStatic;

import app.geo.AppConfig2;

import toast.ToastUtil;

import recycler.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class BookDetailActivity extends LocationBaseActivity {

    @BindView(R.id.ifl_content)
    FrameLayout ifl_content;

    private ImageView coverView;
    private TextView nameView;
    private TextView introView;
    private TextView shelfView;
    private TextView readView;
    private TextView loadingView;
    private Animation fadeOutAnim;

    /**
     * Read from the "start_with_share_ele" intent extra in onCreate and defaults to false, so
     * closePage falls back to a plain finish with a fade-out.
     */
    private Boolean startWithShareEle = false;
    public Book book=null;

    private BaseRecyclerAdapter<XimaMp3> adapter;
    List<XimaMp3> playlist=new ArrayList<>();
    private String sourceName="wuqu";
    private int sourceType=1;

    @Override
    public void dobusiness(Context mContext, int position) {
        selectItem(position);
    }

    public void selectItem(int position){
        // Out-of-range positions, including any position on an empty playlist, change nothing.
        if(position<0||playlist.size()<=position) return;
        int oldIndex=-1;
        // Clears the mark on every other selected item and records the last selected index. With
        // item 2 selected and position 4, item 2 is cleared and redrawn, so oldIndex is 2.
        for(int i=0;i<playlist.size();i++){
            if(playlist.get(i).isSelected()){
                if(position==i){
                }else{
                    playlist.get(i).setSelected(false);
                    adapter.updateItem(playlist,i);
                }
                oldIndex=i;
            }
        }
        // Acts only when the target was not already selected. With position 2 while item 2 is
        // selected, oldIndex is 2, so nothing is cached or restarted.
        if(oldIndex!=position){
            playlist.get(position).setSelected(true);
            // The list is saved with its new selection flag under musicListKey before the service
            // is started at the same index.
            TrStatic.saveCacheObject(MusicListKeys.musicListKey,playlist);
            startService(sourceName,sourceType,"ximaMp3",  "", AppConfig2.CHANGSHI_LIST_URL,position);
            adapter.updateItem(playlist,position);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        Minit(this);

        if (getIntent() != null) {
            startWithShareEle = getIntent().getBooleanExtra("start_with_share_ele", false);
        }
        book = (Book) getIntent().getSerializableExtra("book");
        initViews();

        AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeOutAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        //当动画结束时回掉这个方法
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                //动画结束后隐藏加载提示
                loadingView.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });


        ifl_content.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                closePage();
            }
        });

    }
    @Override
    protected void onDestroy() {
        ToastUtil.show("子类销毁");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Re-syncs the highlighted item to the service's current index. Any exception is swallowed
        // so that resuming still reaches super.onResume.
        try {
            if(musicService!=null) {
                selectItem(musicService.getCurrentIndex());
            }
        } catch (Exception e) {
        }
        super.onResume();
    }



    public void closePage(){
        // finishAfterTransition needs API 21. In every other case the page finishes with no enter
        // animation for the screen below and a fade-out for this one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if(getStartWithShareEle()){
                finishAfterTransition();
            }else{
                finish();
                overridePendingTransition(0, android.R.anim.fade_out);
            }
        }else{
            finish();
            overridePendingTransition(0, android.R.anim.fade_out);
        }
    }

    public Boolean getStartWithShareEle() {
        return startWithShareEle;
    }
    public void onReadClick(){
        // A null url shows a network error toast; any other url only shows a toast.
        if(book.url==null){
            TrStatic.showToastWithContext(thisActivity,"网路错误");
        }else{
            TrStatic.showToast("你确定还有用这个按钮");
        }
    }
    public void initViews(){
        // These locals shadow the field of the same name. Only the views used later are stored in
        // fields.
        FrameLayout ifl_content=  this.findViewById(R.id.ifl_content);
        ImageView iv_blur_cover=  this.findViewById(R.id.iv_blur_cover);
        coverView =  this.findViewById(R.id.iv_cover);
        nameView= this.findViewById(R.id.tv_name);
        TextView authorView= this.findViewById(R.id.tv_author);
        TextView originView= this.findViewById(R.id.tv_origin);
        TextView chapterView= this.findViewById(R.id.tv_chapter);
        introView= this.findViewById(R.id.tv_intro);
        shelfView= this.findViewById(R.id.tv_shelf);
        readView= this.findViewById(R.id.tv_read);
        loadingView= this.findViewById(R.id.tv_loading);

        // Lets a long intro scroll inside its own TextView.
        introView.setMovementMethod(ScrollingMovementMethod.getInstance());
        TrStatic.loadImageDefault(coverView,book.img_url);

        nameView.setText(book.title);
        introView.setText(book.title);
        readView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReadClick();
            }
        });
        shelfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Removes the book through the shared dbBook. On a DbException the stack trace
                    // is printed and closePage is skipped, so the page stays open.
                    BaseActivity.dbBook.delete(book);
                    TrStatic.showToastWithContext(thisActivity,"已移除");
                    closePage();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
