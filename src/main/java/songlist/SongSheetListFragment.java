package songlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.LazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.songSheet.SongSheetDetailActivity;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;

import java.util.ArrayList;
import java.util.List;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

/**
 * One tab of SongSheetActivity: the signed-in user's song sheets of the kind in the "fun" argument
 * (4 songs, 1204 books); a tap opens the sheet's items in SongSheetDetailActivity.
 */
public class SongSheetListFragment extends LazyFragment {
    List<SuperBean> sheets = new ArrayList<>();
    private BaseRecyclerAdapter<SuperBean> adapter;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    @Override
    protected void registerEventBus(Bundle savedInstanceState) {
        super.registerEventBus(savedInstanceState);
        this.setContentLayout(R.layout.fragment_book_sheet);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        adapter = new BaseRecyclerAdapter<SuperBean>(sheets) {
            @Override
            protected int getItemLayoutId(SuperBean sheet) {
                return R.layout.item_textview_grey;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, final SuperBean sheet, int position, int viewType) {
                holder.setText(R.id.simple_title, sheet.getName());
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), SongSheetDetailActivity.class);
                        intent.putExtra("folder_mId", sheet.getmId());
                        intent.putExtra("title", sheet.getName());
                        startActivity(intent);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        loadSheets();
    }

    /** The user's sheets of this kind (getFolderList with the fun argument). */
    public void loadSheets() {
        TrStatic.requestGet(buildRequestParams(TrStatic.apiBaseUrl + "/getFolderList"), new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int code) {
                sheets.clear();
                sheets.addAll(ResultParser.parseBeanList(result, SuperBean.class).getDataList());
                adapter.setData(sheets);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
