/*
 * Shows the current user's shelf from the local xUtils database as a vertical list through
 * BookshelfAdapter. onCreateViewLazy builds the views and click listeners and then calls
 * loadShelfBooks, and onResumeLazy calls it again so the list is rebuilt from the database each
 * time the fragment returns. Both click paths store the tapped Book in selectedBook before
 * openSelectedBook hands its id and source to AppNavigator. The EventBus is used in one direction
 * here: tapping the empty view posts a MessageBean.
 */
package app.book.list;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.shizhefei.fragment.LazyFragment;

import toast.ToastUtil;

import com.obrania.tingshudaren.HomeActivity;
import com.obrania.tingshudaren.read.bookshelf.BookDetailActivity;
import com.obrania.tingshudaren.read.bookshelf.BookshelfAdapter;
import com.example.browser.R;
import com.example.threelibrary.database.shelf.Book;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.AppApplication;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.ex.DbException;
import org.xutils.x;

public class ShelfFragment extends LazyFragment implements AdapterView.OnItemClickListener {

    /**
     * Backing list for the adapter, cleared and refilled by loadShelfBooks; onItemClick indexes it
     * by adapter position, so its order must match what the adapter shows.
     */
    List<Book> shelfBooks = new ArrayList<>();

    private int page = 1;
    public BookshelfAdapter adapter;

    public LinearLayout emptyView;

    private boolean noMoreData = false;


    private ProgressBar progressBar;
    private TextView hintView;

    /**
     * Written by each click path just before openSelectedBook reads it; it must be non-null at
     * that point or openSelectedBook throws NullPointerException.
     */
    public Book selectedBook = null;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            hintView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.layout_preview, container, false);

        return view;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        // Both argument values are read and discarded; getArguments() must still be non-null or
        // this line throws.
        getArguments().getString("intent_String_tabName");
        getArguments().getInt("CategoryId");


        setContentView(com.obrania.tingshudaren.R.layout.fragment_tabmain_item);
        final HomeActivity mActivity = (HomeActivity) getActivity();

        emptyView = (LinearLayout) findViewById(R.id.shelf_empty);
        // Tapping the empty-shelf view posts a MessageBean on the default EventBus for whatever
        // subscriber handles that message.
        emptyView.setOnClickListener(view -> {
            EventBus.getDefault().post(new MessageBean("currentpostion_1"));
        });


        adapter = new BookshelfAdapter();
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        // With refresh and load-more both disabled, the OnLoadMoreListener below is not triggered
        // by the user's pull gesture.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                //上拉加载更多
                layout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // noMoreData only changes the footer state here; page is still incremented
                        // and loadShelfBooks still runs afterwards.
                        if (noMoreData) {
                            //拉取不到分到数据显示没有更多数据
                            layout.finishLoadMoreWithNoMoreData();
                        }
                        page++;
                        loadShelfBooks(page);
                        layout.finishLoadMore();

                    }
                }, 0);
            }
        });
        adapter.setListener(new BookshelfAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(Book item, int position) {
                selectedBook = item;
                openSelectedBook();
            }

            @Override
            public void onDetailClick(View view, Book item, int position) {
                Intent intent = new Intent(getContext(), BookDetailActivity.class);
                Bundle bundle = new Bundle();
                // The book goes into the Intent as an extra, so Book must be Serializable or
                // Parcelable; the empty bundle adds no further extras.
                intent.putExtra("book", item);
                intent.putExtras(bundle);
                ((HomeActivity) getActivity()).startActivityByAnim(intent, view,"img_cover",android.R.anim.fade_in, android.R.anim.fade_out);
            }

            @Override
            public void onEmpty() {

            }
        });
        // Initial load; the query does not depend on page, so every call reloads the whole shelf.
        loadShelfBooks(page);
    }


    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
        uiHandler.removeMessages(1);
    }

    @Override
    protected void onResumeLazy() {
        // Reloads before the superclass resume so the list reflects books added or moved while the
        // fragment was away.
        loadShelfBooks(page);
        super.onResumeLazy();
    }

    public void loadShelfBooks(int page) {

        ArrayList<Book> cachedBooks = new ArrayList<>();
        try {
            List<Book> allBooks = AppApplication.bookDb.findAll(Book.class);

            // Selects rows whose uuid matches TrStatic.getUuid() and whose on_shelf is "1", with
            // passing true to orderBy giving descending updated_at, so the most recently read book
            // comes first.
            List<Book> localbooks = AppApplication.bookDb.selector(Book.class).where("uuid", "=", TrStatic.getUuid())
                    .and("on_shelf", "=", "1").orderBy("updated_at", true).findAll();

            // A null or empty result shows the empty view, and a non-empty one hides it; on null
            // the list and adapter keep their previous data, while an empty list clears them.
            if (localbooks == null || localbooks.size() == 0) {
                this.emptyView.setVisibility(View.VISIBLE);
            }

            if (localbooks != null) {
                if (localbooks.size() > 0) {
                    this.emptyView.setVisibility(View.GONE);
                }

                shelfBooks.clear();
                shelfBooks.addAll(localbooks);
                adapter.setData(shelfBooks);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }


    }

    public void openSelectedBook() {
        // Uses whichever book was stored last in selectedBook.
        AppNavigator.openBook(selectedBook.getBook_mId(), selectedBook.getFrom_where());
    }


    @Subscribe
    public void onEvent(MessageBean event) {
        // Receives MessageBean posts; the message is read without further effect.
        event.getMessage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // position must lie within shelfBooks or get throws IndexOutOfBoundsException.
        selectedBook = shelfBooks.get(position);
        //更新这本书的阅图时间
        x.task().run(new Runnable() {
            @Override
            public void run() {
                selectedBook.updated_at = TrStatic.getCurrentTimeSeconds();
                try {
                    AppApplication.bookDb.update(selectedBook, "UPDATED_AT");
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });

        // 10 * 1000 ms gives a toast ten seconds after the click.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show("我来了");
            }
        }, 10* 1000);
        // Opens the book at once, without waiting for the timestamp update to finish.
        openSelectedBook();
    }


}
