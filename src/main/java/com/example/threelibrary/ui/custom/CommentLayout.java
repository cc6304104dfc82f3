/*
 * Loads a target's comments page by page into a list bound to a recycler adapter. getComment sends
 * pageNo, lastId, targetId and funType to commentList. On success, page 1 replaces the list and
 * later pages append to it; a page under 20 items sets noMoreData. In showType "top" the result is
 * cut to three entries by trimTopComments. refreshLayout, commentAdapter, pageAdapter, moreView
 * and emptyView are not assigned in this class and must be set before a response arrives.
 */
package com.example.threelibrary.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.example.threelibrary.model.CommentBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;

import adapter.BaseRecyclerAdapter;
import comment.CommentPageAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import refresh.RefreshLayout;

/**
 * 评论布局，可以通用
 */
public class CommentLayout extends LinearLayout {

    List<CommentBean> comments = new ArrayList<>();
    private boolean noMoreData;

    public LinearLayout emptyView;
    public LinearLayout moreView;

    /**
     * pageNo is never advanced here; callers change it, and a value of 1 makes the next response
     * replace the list.
     */
    int pageNo = 1;
    int lastId = 999999999;
    int targetId;
    int funType;

    public String showType = "all";

    RefreshLayout refreshLayout;
    private BaseRecyclerAdapter<CommentBean> commentAdapter;
    CommentPageAdapter pageAdapter;

    public CommentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * In "top" mode this removes every entry from index 3 on and shows moreView; these
     * views are only ever made visible here, never hidden.
     */
    public void trimTopComments() {
        // top 模式下只保留前三条并显示“更多”，没有评论时显示空视图
        if (showType.equals("top")) {
            // For example, with 5 comments index 3 is removed twice, leaving 3, and moreView is
            // shown; with 3 or fewer the loop never runs.
            while(comments.size()>3){
                comments.remove(3);
                moreView.setVisibility(VISIBLE);
            }
            if(comments.size()==0){
                emptyView.setVisibility(VISIBLE);
            }
        }
    }

    public void getComment() {
        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/commentList");
        params.addQueryStringParameter("page", pageNo + "");
        params.addQueryStringParameter("lastId", lastId + "");
        params.addQueryStringParameter("id", targetId + "");
        params.addQueryStringParameter("fun", funType + "");

        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                List<CommentBean> pageBeans = ResultParser.parseBeanList(result, CommentBean.class).getDataList();
                // A short page, such as 12 items, is taken as the last one; a full page of 20
                // leaves noMoreData unchanged.
                if (pageBeans.size() < 20) {
                    noMoreData = true;
                }
                if (pageNo == 1) {
                    comments.clear();
                    comments.addAll(pageBeans);
                    commentAdapter.setNewData(comments);
                    // pageAdapter is told loading is done only when the first page comes back
                    // empty.
                    if(pageBeans.size()==0){
                        pageAdapter.setDownloaded();
                    }
                } else {
                    comments.addAll(pageBeans);
                    commentAdapter.addData(pageBeans);
                }
                trimTopComments();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike, so the refresh and load-more spinners
                // stop even when the request fails.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public boolean onCache(String result) {
                // Returning false means a cached response is not used in place of the network one.
                return false;
            }
        });
    }

    public void setOnCommentListener(CommentListener commentListener) {


    }

    public interface CommentListener {

    }

    public CommentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

}
