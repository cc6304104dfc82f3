package searchpage;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.R;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

/**
 * Search tab of SearchContentActivity for a category type that has no tab of its own. Like the
 * other tabs it asks apiBaseUrl + "/searchContent/{cType}/{cSecondType}/{searchContent}" (page 1)
 * with the arguments the activity passes, and lists the results as cover, title and summary.
 */
public class DefaultSearchFragment extends Fragment {
    private final List<SuperBean> results = new ArrayList<>();
    private BaseRecyclerAdapter<SuperBean> adapter;
    private ProgressBar progressBar;
    private TextView emptyView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new BaseRecyclerAdapter<SuperBean>(results) {
            @Override
            protected int getItemLayoutId(SuperBean item) {
                return R.layout.list_item_book;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, SuperBean item, int position, int viewType) {
                String title = StringUtils.isNotBlank(item.getTitle()) ? item.getTitle() : item.getName();
                holder.setText(R.id.tv_title, title);
                holder.setText(R.id.tv_describe, item.getSummary());
                holder.loadImage(R.id.iv_cover, item.getCoverImg(), holder.itemView.getContext());
            }
        };
        list.setAdapter(adapter);
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        emptyView = new TextView(inflater.getContext());
        emptyView.setText("没有找到相关内容");
        emptyView.setTextColor(Color.parseColor("#888888"));
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        progressBar = new ProgressBar(inflater.getContext());
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        loadResults();
        return root;
    }

    private void loadResults() {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String searchContent = args.getString("searchContent");
        String cType = args.getString("cType");
        String cSecondType = args.getString("cSecondType");
        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/searchContent/" + cType + "/" + cSecondType + "/" + Uri.encode(searchContent));
        params.addQueryStringParameter("page", "1");
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int what) {
                if (adapter == null) {
                    return;
                }
                List<SuperBean> found = ResultParser.parseBeanList(result, SuperBean.class).getDataList();
                adapter.setData(found == null ? new ArrayList<SuperBean>() : found);
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (adapter != null && adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
        emptyView = null;
        progressBar = null;
    }
}
