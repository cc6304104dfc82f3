/*
 * A lazily created fragment that lists search results as rows with an open action and a join
 * action, paged the same way as the book search. registerEventBus reads the arguments, builds the
 * list, hooks the pull gesture and loads page 1. loadSuperPage fetches and merges pages, and shows
 * loadingPopup for page 1. A row's join button leads through a login check to confirmJoin, then
 * after confirmation to joinVillage, which on success posts event 10009 with the row's bean. The
 * page, noMoreData and superBeans fields are shared between these paths.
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

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.allen.library.SuperTextView;
import com.example.threelibrary.LazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import toast.ToastUtil;
import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SuperSearchFragment extends LazyFragment {
    /**
     * These three argument values become path segments of the search URL. A missing one is written
     * into the path as "null".
     */
    private String searchContent,contentType,secondType;
    public RefreshLayout refreshLayout;
    private TextView contentView;
    private ProgressBar progressBar;
    private BaseRecyclerAdapter<SuperBean> superAdapter;
    /**
     * This is the list given to the adapter. Page 1 refills it in place and later pages add to it.
     */
    List<SuperBean> superBeans =new ArrayList<>();

    /**
     * The last page number requested. It starts at 1, each pull adds 1, and a failed later page
     * takes 1 back.
     */
    private int page=1;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview,container,false);
    }

    @Override
    protected void registerEventBus(Bundle bundle) {
        super.registerEventBus(bundle);
        // getArguments() must be non-null here, or this line throws.
        searchContent=getArguments().getString("searchContent",null);
        contentType=getArguments().getString("cType",null);
        secondType=getArguments().getString("cSecondType",null);
        setContentLayout(R.layout.fragment_search_book);

        RecyclerView recyclerView= findViewT(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with one vertical span acts as a vertical list.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(superAdapter=new BaseRecyclerAdapter<SuperBean>(superBeans) {
            @Override
            protected int getItemLayoutId(SuperBean data) {
                return R.layout.item_detail_action;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, final SuperBean bean, int defPosition, int viewType) {
                // Unlike the cover check in the book list, the image is loaded even when its URL
                // is null.
                holder.loadImage(R.id.title_img, bean.getCoverImg(), SuperSearchFragment.this.context);
                holder.setText(R.id.item_title, bean.getName());
                holder.setText(R.id.intro, bean.getContactName());
                // The follow button in this row layout is always hidden here.
                SuperTextView guanzhu = (SuperTextView) holder.getView(R.id.guanzhu);
                guanzhu.setVisibility(View.GONE);
                // The join button is shown only when checkVillageJoined(false) returns false, and
                // this is re-evaluated each time a row is bound.
                if(TrStatic.checkVillageJoined(false)){
                    holder.getView(R.id.in_cun).setVisibility(View.GONE);
                }else {
                    holder.getView(R.id.in_cun).setVisibility(View.VISIBLE);
                }
                // Opening a row passes the bean's mId as "queryCunMId" and its name as "title" to
                // page 2012.
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle=new Bundle();
                        // The open action uses getmId, while joinVillage sends getId as "cunId".
                        bundle.putString("queryCunMId",bean.getmId());
                        bundle.putString("title",bean.getName());
                        AppNavigator.openPage(2012,bundle);
                    }
                });
                // Joining is offered only after checkLogin(true) passes.
                holder.getView(R.id.in_cun).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(TrStatic.checkLogin(true)){
                            confirmJoin(bean);
                        }
                    }
                });
            }
        });

        refreshLayout = findViewT(R.id.refreshLayout);
        // A pull requests the next page after a zero-delay post to the layout's message queue.
        // When noMoreData is set, the layout is told so, but the page is still advanced and
        // requested.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refresh) {
                refresh.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(noMoreData){
                            refresh.finishLoadMoreWithNoMoreData();
                        }
                        page++;
                        loadSuperPage(page);
                    }
                }, 0);
            }
        });

        loadSuperPage(page);
    }
    /**
     * Any message with what 1 shows contentView and hides the progress bar. unregisterEventBus
     * removes pending ones.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            contentView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void unregisterEventBus() {
        super.unregisterEventBus();
        messageHandler.removeMessages(1);
    }

    public void confirmJoin(final SuperBean bean){
        // A confirm popup built with the bean's name. Its last argument is false.
        new XPopup.Builder(context).asConfirm("入村提醒", "是否要加入"+bean.getName(), "暂不加入", "确定加入", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // The join starts 200 ms after confirmation. Cancelling posts an empty task and
                // does nothing else.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        joinVillage(bean);
                    }
                },200);
            }
        },new OnCancelListener() {
            @Override
            public void onCancel() {
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                },200);
            }
        },false).show();
    }

    /**
     * Set when a page has fewer than 20 items. It is never reset.
     */
    private boolean noMoreData=false;
    public void loadSuperPage(final int pageNum){
        // The loading popup opens only for page 1, but onFinished dismisses it after every page.
        if(pageNum==1){
            loadingPopup.show();
        }
        // For example, contentType "a", secondType "b" and searchContent "x y" give apiBaseUrl +
        // "/searchContent/a/b/x%20y" with page=1.
        RequestParams params=TrStatic.buildRequestParams(TrStatic.apiBaseUrl+"/searchContent/"+contentType+"/"+ secondType +"/"+Uri.encode(searchContent));
        params.addQueryStringParameter("page", ""+pageNum);

        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String strResult,int resultType) {
                // A later page delivered with resultType 1 is ignored, so the list and noMoreData
                // stay as they were.
                if(pageNum>1&&resultType==1){
                    return;
                }
                Collection<SuperBean> beansList=ResultParser.parseBeanList(strResult,SuperBean.class).getDataList();
                // Twenty items keep paging open, while 19 set noMoreData.
                if(beansList.size()<20){
                    noMoreData=true;
                }
                // Page 1 controls the empty view. Tapping it finishes the host activity.
                if(pageNum==1){
                    if(beansList.size()==0){
                        findViewT(R.id.no_content).setVisibility(View.VISIBLE);
                        findViewT(R.id.no_content).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().finish();
                            }
                        });
                        findTextView(R.id.no_content).setText("没有搜索到你要的内容吆,请换一个搜索词重新搜索。或者你可以反馈给客服吆。");
                    }else {
                        findViewT(R.id.no_content).setVisibility(View.GONE);
                    }
                    // With resultType 2, a page-1 result equal in JSON to the current list stops
                    // after a toast, leaving the adapter untouched.
                    if(resultType==2&& TrStatic.jsonEquals(superBeans,beansList)){
                        ToastUtil.show("数据相同哦");
                        return;
                    }
                    ToastUtil.show("数据不同哦");
                    // The shared list is refilled in place and rebound, so the adapter and
                    // superBeans stay the same list.
                    superBeans.clear();
                    superBeans.addAll(beansList);
                    superAdapter.setData(superBeans);
                }else{
                    // Later pages are added to superBeans and, through loadMore, to the adapter.
                    superBeans.addAll(beansList);
                    superAdapter.loadMore(beansList);
                }
            }
            @Override
            public void onFinished() {
                loadingPopup.dismiss();
                // The indicators close one second after any outcome.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                },1000);
            }

            // A failed later page steps page back, so the next pull asks for it again.
            // Cancellation gets no handling beyond onFinished.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The rollback applies only when no newer page has been requested. If page 3 fails
                // while page is 3, page becomes 2. If page is 4, nothing changes.
                if(pageNum>1&&page==pageNum){
                    page--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });
    }
    /**
     * Sends "cunId" (the bean's id) and "relationType" 1 to "/inCun" with loadingPopup shown. The
     * popup is dismissed in onSuccess and again in onFinished.
     */
    public void joinVillage(final SuperBean bean){
        loadingPopup.show();
        RequestParams params=TrStatic.buildRequestParams("/inCun");
        params.addQueryStringParameter("cunId",""+bean.getId());
        params.addQueryStringParameter("relationType",""+1);

        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String strResult,int resultType) {
                loadingPopup.dismiss();
                // Only resultType 2 counts as joined: it shows a welcome toast and, 200 ms later,
                // posts event 10009 carrying the bean. Other result types just close the popup.
                if(resultType==2) {
                    TrStatic.showToast("欢迎加入——"+bean.getName());
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            postEventWithData(10009, bean);
                        }
                    }, 200);
                }
            }
            @Override
            public void onFinished() {
                loadingPopup.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any request error only shows a failure toast. No state is changed.
                TrStatic.showToast("加入失败，请稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });
    }
}
