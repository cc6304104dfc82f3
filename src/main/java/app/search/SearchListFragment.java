/*
 * Hosts a search result list whose loading and display are delegated to an XimaListScreen
 * subclass, so this fragment only supplies views and reacts to two callback types.
 * registerEventBus reads the search arguments and builds the loader with the searchContent URL. It
 * then hands the loader the recycler view and the refresh layout before calling initView. Callback
 * 2004 shows the no_content message, and 2005 hides it again.
 */
package app.search;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.LazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.model.CommenCallBackBean;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.comment.XimaListScreen;

import java.util.ArrayList;

public class SearchListFragment extends LazyFragment {

    /**
     * Null until registerEventBus builds it, and public so code outside the fragment can reach the
     * loader.
     */
    public XimaListScreen listLoader;

    public SearchListFragment() {
        new ArrayList<>();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    private TextView emptyView;
    private ProgressBar loadingView;
    /**
     * Passed to the loader as its source tag.
     */
    private String sourceTag = "wuqu";
    private String searchContent;
    private String cType;

    private String cSecondType;

    /**
     * Any message shows emptyView and hides loadingView. Messages whose what is 1 are removed in
     * unregisterEventBus.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            emptyView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);

        }
    };

    @Override
    protected void registerEventBus(Bundle savedInstanceState) {
        super.registerEventBus(savedInstanceState);
        // Each argument defaults to null when absent. Together they form the request path given to
        // the loader.
        searchContent = getArguments().getString("searchContent", null);
        cType = getArguments().getString("cType", null);
        cSecondType = getArguments().getString("cSecondType", null);
        this.setContentLayout(R.layout.fragment_search_book);
        // context must be a BaseActivity because its musicService is read through a cast, and any
        // other host throws ClassCastException. The URL uses the same searchContent path as the
        // other search fragments and carries no page parameter here.
        listLoader = new XimaListScreen(((BaseActivity) context).musicService, getActivity(), sourceTag, 1201, "", TrStatic.baseUrl + "/searchContent/" + cType + "/" + cSecondType + "/" + Uri.encode(searchContent)) {
            @Override
            protected void notifyCallBack(CommenCallBackBean commenCallBackBean) {
                // Callback type 2004 shows no_content, and tapping it calls finish() on getActivity().
                if (commenCallBackBean.getCallBackType() == 2004) {
                    SearchListFragment.this.findViewT(R.id.no_content).setVisibility(View.VISIBLE);
                    SearchListFragment.this.findViewT(R.id.no_content).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SearchListFragment.this.getActivity().finish();
                        }
                    });
                    SearchListFragment.this.findTextView(R.id.no_content).setText("\u6ca1\u6709\u641c\u7d22\u5230\u4f60\u8981\u7684\u5185\u5bb9\u5406,\u8bf7\u6362\u4e00\u4e2a\u641c\u7d22\u8bcd\u91cd\u65b0\u641c\u7d22\u3002\u6216\u8005\u4f60\u53ef\u4ee5\u53cd\u9988\u7ed9\u5ba2\u670d\u5406\u3002");
                }
                // 2005 hides no_content again. Callback types other than 2004 and 2005 are
                // ignored.
                if (commenCallBackBean.getCallBackType() == 2005) {
                    SearchListFragment.this.findViewT(R.id.no_content).setVisibility(View.GONE);
                }
            }
        };
        WrapRecyclerView recyclerView = this.findViewT(R.id.recyclerView);
        SmartRefreshLayout mRefreshLayout = this.findViewT(R.id.refreshLayout);
        listLoader.setRecyclerView(recyclerView);
        listLoader.setRefreshLayout(mRefreshLayout);
        // initView is called last, after both views have been handed to the loader.
        listLoader.initView();
    }

    @Override
    protected void unregisterEventBus() {
        super.unregisterEventBus();
        // Removes queued messages whose what is 1, so messageHandler does not touch views after
        // unregistering.
        messageHandler.removeMessages(1);

    }

}
