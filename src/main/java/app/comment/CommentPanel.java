/*
 * Shows and posts comments for one item identified by mId, wiring a message bar, a comment list
 * and a pull-to-refresh layout that bindViews finds inside the two areas it is given. Comments are
 * fetched page by page by loadComments, parsed in onCommentListLoaded into the shared comments
 * list, and shown through one of two adapters: a full list or a compact top list, chosen by
 * funType and parentMId. Tapping a row or a nested reply stores a reply target in replyMId, toId,
 * toUuid and replyIndex; the submit button turns that state into a top-level post or a reply,
 * sendComment patches or reloads the list on success, and resetInput then clears the target. Like,
 * collect, delete and share actions each send their own GET request, and the subclass receives
 * list-opening events through onCommentCallback. When bindUpLayout is used it must run before
 * bindViews, and after release the view fields are null, so it must be the last call.
 */
package app.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.allen.library.SuperTextView;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.ArticleBean;
import com.example.threelibrary.model.CommenCallBackBean;
import com.example.threelibrary.model.CommentBean;
import com.example.threelibrary.model.CommonResult;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SecontCommentBean;
import com.example.threelibrary.model.SelectBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.CommentListTextView;
import com.example.threelibrary.util.CommentListTextView.CommentInfo;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.ScreenUtil;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.ValueHolder;
import com.example.threelibrary.view.TextEditTextView;
import com.example.threelibrary.zujian.MyStaggeredGridLayoutManager;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.jgl.baselibrary.model.ShareInfo;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import toast.ToastUtil;

import dialog.ActionSheet;
import dialog.ActionSheet.ActionSheetListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses only supply onCommentCallback; view lookup, listeners, paging, posting and sharing
 * are all handled here, starting from initViews or a direct bindViews call.
 */
abstract public class CommentPanel extends BaseScreen {
    public WrapRecyclerView recyclerView;
    private BaseRecyclerAdapter<CommentBean> adapter;
    public LinearLayout noCommentView;
    public LinearLayout upLayout;
    public LinearLayout moreCommentView;
    public LinearLayout shareView;
    public LinearLayout commentUpView;
    public SuperTextView commentCount;
    public TextView msgEditTv, msgEditTvUp;
    public TextEditTextView msgEditText;
    public Button submitButton;
    RefreshLayout refreshLayout;
    private LinearLayout collectWrap;
    private ImageView collectIcon;
    private ImageView collectedIcon;
    public ImageView commentIcon;
    /**
     * Shared by both adapters and every network callback. It is cleared and refilled in place
     * rather than replaced, and adapter.setData or loadMore is called after each change so the
     * rows follow it.
     */
    List<CommentBean> comments = new ArrayList<>();
    /**
     * When setCollected(true) runs before bindViews, the first loadComments call in bindViews is
     * skipped; the collect buttons never change this flag.
     */
    private Boolean collected = false;
    private ActionCallback callback2;
    /**
     * Row index scrolled to, with zero offset, when the comment count badge is tapped; it starts
     * at 1 and is changed through setCommentPosition.
     */
    public int commentPosition = 1;
    /**
     * Reply target: the mId of the comment being answered, set by tapping a row or a nested reply
     * and cleared by resetInput. Null or empty means the next submit posts a top-level comment.
     */
    public String replyMId = null;
    /**
     * When non-empty it overrides replyMId on every submit, so every post becomes a reply to this
     * parent, and a successful post reloads the list instead of patching it.
     */
    public String parentMId = null;
    /**
     * Index into comments of the row being answered; when the server returns a reply, sendComment
     * appends it to that row's nested list. -1 means no row is targeted.
     */
    int replyIndex = -1;
    /**
     * Together with toUuid, identifies the nested reply being answered; 0 and an empty string mean
     * the reply is aimed at the parent comment itself.
     */
    int toId = 0;
    String toUuid = "";
    String replyText = "";
    /**
     * Page number sent to the server, starting at 1; a page-1 result replaces the list, while
     * higher pages are appended.
     */
    int pageIndex = 1;
    /**
     * Set when a page comes back with fewer than 20 items, so the next load-more ends in the
     * no-more-data state; pull-to-refresh clears it.
     */
    private boolean noMoreData = false;
    /**
     * Paging cursor sent as lastCreateTime: the current time for a fresh load, or the create time
     * of the last loaded comment for the next page.
     */
    long lastCreateTime = System.currentTimeMillis();
    public BaseActivity host;
    public int funType;
    String detailType;
    public String sortType = "all";
    /**
     * Row scrolled to when the comment icon is tapped, right after openCommentList has notified
     * the subclass.
     */
    public Integer listPosition = 0;
    String mId;
    /**
     * Set by sendComment after a reply under parentMId; the next onCommentListLoaded consumes it,
     * scrolls to scrollTarget and then clears both fields.
     */
    public boolean scrollPending = false;
    public int scrollTarget = 0;
    /**
     * Counts delayed share attempts while the host's web page is still loading; shareArticle gives
     * up once it exceeds 4.
     */
    public int shareRetries = 0;

    /**
     * The context is cast to BaseActivity and kept as host, so it must be one; host supplies
     * shareInfo, webLoaded and loading for sharing and starts the detail screens.
     */
    public CommentPanel(Activity context, String id, int fun, String sortType, String detailType) {
        super(context);
        host = (BaseActivity) context;
        this.mId = id;
        this.detailType = detailType;
        this.funType = fun;
        this.sortType = sortType;
    }

    /**
     * keyboardParent is the view found in setupKeyboardListener, and keyboardOpen records that the
     * layout listener last saw an open keyboard, so the bar is shown again only once when it
     * closes.
     */
    private ViewGroup keyboardParent;
    private boolean keyboardOpen;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * Run once after construction, usually through initViews. It looks up the views in messageArea
     * and commentArea, attaches the listeners, picks an adapter, clears the input, prepares share
     * data and starts the first load, in that order.
     */
    public void bindViews(LinearLayout messageArea, LinearLayout commentArea) {
        // Registered first; the keyboardListenerAdded guard means a second bindViews does not
        // attach another layout listener.
        setupKeyboardListener(R.id.parent_view);
        commentCount = (SuperTextView) messageArea.findViewById(R.id.comment_sum);
        commentIcon = messageArea.findViewById(R.id.ic_comment);
        msgEditText = (TextEditTextView) messageArea.findViewById(R.id.msg_edit_text);
        msgEditTv = (TextView) messageArea.findViewById(R.id.msg_edit_tv);
        submitButton = (Button) messageArea.findViewById(R.id.submit);
        commentUpView = (LinearLayout) messageArea.findViewById(R.id.comment_up);
        shareView = (LinearLayout) messageArea.findViewById(R.id.lo_share);
        collectIcon = messageArea.findViewById(R.id.ic_comment_collect);
        collectWrap = (LinearLayout) messageArea.findViewById(R.id.ic_comment_collect_wrap);
        collectedIcon = messageArea.findViewById(R.id.ic_comment_collected);

        noCommentView = (LinearLayout) commentArea.findViewById(R.id.no_comment);
        moreCommentView = (LinearLayout) commentArea.findViewById(R.id.more_comment);
        recyclerView = (WrapRecyclerView) commentArea.findViewById(R.id.recyclerView);

        // Notifies the subclass through openCommentList, then jumps to listPosition. The cast to
        // StaggeredGridLayoutManager relies on the manager set further down in this method.
        commentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentList();
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                staggeredGridLayoutManager.scrollToPositionWithOffset(listPosition, 0);
            }
        });
        commentCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                staggeredGridLayoutManager.scrollToPositionWithOffset(commentPosition, 0);
            }
        });
        // Icons swap before the request is sent, and collectArticle ignores the reply, so the icon
        // shows the requested state (2 here, 1 below) whatever the server answers.
        collectedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectIcon.setVisibility(View.VISIBLE);
                collectedIcon.setVisibility(View.GONE);
                collectArticle(2);
            }
        });
        collectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectIcon.setVisibility(View.GONE);
                collectedIcon.setVisibility(View.VISIBLE);
                collectArticle(1);

            }
        });

        msgEditTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInput();
            }
        });
        refreshLayout = (RefreshLayout) commentArea.findViewById(R.id.refreshLayout);
        // funType 3 keeps load-more but turns off pull-to-refresh; top mode turns off refresh,
        // load-more and auto load-more, so the short preview only loads when bindViews or a post
        // asks for it.
        if (funType == 3) refreshLayout.setEnableRefresh(false);
        if (sortType.equals("top") && refreshLayout != null) {
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableAutoLoadMore(false);
        }
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
                @Override
                public void onRefresh(final RefreshLayout refreshLayout2) {
                    //刷新数据
                    pageIndex = 1;
                    // Refresh restarts from page 1 with the current time as cursor and clears the
                    // no-more-data state before requesting. finishRefresh(false) stops the spinner
                    // at once, and onFinished in loadComments finishes it again when the reply
                    // arrives.
                    noMoreData = false;
                    refreshLayout2.setNoMoreData(false);
                    lastCreateTime = System.currentTimeMillis();
                    loadComments();
                    refreshLayout2.finishRefresh(false);
                }

                @Override
                public void onLoadMore(final RefreshLayout refreshLayout2) {
                    // Posted with zero delay, so the paging work runs in a later pass of the
                    // message loop instead of inside the listener call.
                    refreshLayout2.getLayout().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Execution continues after finishLoadMoreWithNoMoreData, so the page
                            // number still advances and a request is still sent when comments
                            // exist.
                            if (noMoreData) {
                                refreshLayout2.finishLoadMoreWithNoMoreData();
                            }
                            pageIndex++;
                            // With an empty list only the cursor is reset and no request is sent.
                            // With 40 loaded comments, page 3 sends comments[39]'s createTime as
                            // lastCreateTime.
                            if (comments == null || comments.size() <= 0) {
                                lastCreateTime = System.currentTimeMillis();
                            } else {
                                lastCreateTime = comments.get(comments.size() - 1).getCreateTime();
                                loadComments();
                            }
                        }
                    }, 0);
                }
            });
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless TrStatic.checkLogin(true) returns true.
                if (TrStatic.checkLogin(true)) {
                    // A fixed parent takes precedence over any row the user tapped, so the post
                    // always goes under parentMId.
                    if (StringUtils.isNotEmpty(parentMId)) {
                        replyMId = parentMId;
                    }
                    // A reply target sends the text, parent and nested target to postReply;
                    // otherwise the text becomes a new top-level comment. Both read the edit box
                    // directly, and empty text is rejected inside those methods.
                    if (!StringUtils.isEmpty(replyMId) && replyMId != "-1") {
                        SecontCommentBean secontCommentBean = new SecontCommentBean();
                        secontCommentBean.setContent(msgEditText.getText().toString());
                        secontCommentBean.setParentMId(replyMId);
                        secontCommentBean.setToId(toId);
                        secontCommentBean.setToUuid(toUuid);
                        postReply(secontCommentBean);
                    } else {
                        CommentBean commentBean = new CommentBean();
                        commentBean.setContent(msgEditText.getText().toString());
                        postComment(commentBean);
                    }
                }
            }
        });
        msgEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // replyText mirrors the field after every edit and picks the button background:
                // the grey drawable for empty text, the other drawable once at least one character
                // is typed.
                replyText = msgEditText.getText().toString();
                if (replyText.length() < 1) {
                    submitButton.setBackgroundResource(R.drawable.commit_radius_grey_button);
                } else {
                    submitButton.setBackgroundResource(R.drawable.commit_radius_yellow_button);
                }
            }
        });
        msgEditText.setOnKeyBoardHideListener(new TextEditTextView.OnKeyBoardHideListener() {
            @Override
            public void onKeyBoardHide(int keyCode, KeyEvent event) {
                // The bar comes back when the edit box reports the keyboard hidden, undoing the
                // hide done by showInput.
                commentUpView.setVisibility(View.VISIBLE);
            }
        });
        msgEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus also closes the soft keyboard for this view's window and shows the
                // bar again.
                if (!hasFocus) {
                    hideKeyboard(v);
                    commentUpView.setVisibility(View.VISIBLE);

                }
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareArticle();
            }
        });

        View footer = LayoutInflater.from(context).inflate(R.layout.comment_item_footer, null);
        footer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (moreCommentView != null)
            moreCommentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCommentList();
                }
            });
        if (noCommentView != null)
            noCommentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the empty state focuses the edit box and toggles the soft keyboard
                    // so the first comment can be written straight away.
                    msgEditText.setFocusable(true);
                    msgEditText.setFocusableInTouchMode(true);
                    msgEditText.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) msgEditText.getContext()
                            .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
        if (recyclerView != null) {
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            MyStaggeredGridLayoutManager staggeredGridLayoutManager = new MyStaggeredGridLayoutManager(1, 1) {
            };
            recyclerView.setLayoutManager(staggeredGridLayoutManager);
            // funType 25 without a parent, or funType 28, uses the compact top layout: the bar's
            // children are removed and it is made transparent, upLayout is shown, and the comment
            // area gets a 50dp top margin. upLayout must already be set by bindUpLayout, and the
            // cast assumes commentArea uses RelativeLayout params.
            if (funType == 25 && StringUtils.isEmpty(parentMId)) {
                commentUpView.removeAllViews();
                commentUpView.setAlpha(0f);
                upLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams commentAreaLp = (RelativeLayout.LayoutParams) commentArea.getLayoutParams();
                commentAreaLp.setMargins(0, TrStatic.dpToPx(50), 0, 0);
                commentArea.setLayoutParams(commentAreaLp);
                setTopAdapter();
            } else if (funType == 28) {
                commentUpView.removeAllViews();
                commentUpView.setAlpha(0f);
                upLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams commentAreaLp = (RelativeLayout.LayoutParams) commentArea.getLayoutParams();
                commentAreaLp.setMargins(0, TrStatic.dpToPx(50), 0, 0);
                commentArea.setLayoutParams(commentAreaLp);
                setTopAdapter();
            } else {
                // Other modes hide upLayout and give the comment area a 50dp bottom margin. Its
                // params are first treated as RelativeLayout params; if the cast throws, the catch
                // repeats the same work with LinearLayout params.
                if (upLayout != null) upLayout.setVisibility(View.GONE);
                try {
                    RelativeLayout.LayoutParams commentAreaLp = (RelativeLayout.LayoutParams) commentArea.getLayoutParams();
                    commentAreaLp.setMargins(0, 0, 0, TrStatic.dpToPx(50));
                    commentArea.setLayoutParams(commentAreaLp);
                    setCommentAdapter();
                } catch (Exception e) {
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) commentArea.getLayoutParams();
                    linearLayoutParams.setMargins(0, 0, 0, TrStatic.dpToPx(50));
                    commentArea.setLayoutParams(linearLayoutParams);
                    setCommentAdapter();
                }
            }
        }
        // Clears any reply target and sets the default hint. shareToPlatform(false) runs the share
        // fetch with the flag false, while shareArticle passes true when host.shareInfo is still
        // null.
        resetInput();
        shareToPlatform(false);
        if (!collected) {
            loadComments();
        }
        // Collect state is queried on every bind, whatever the collected flag says.
        checkCollected();
    }

    /**
     * Asks /iscollect about mId with fun fixed at "3" and status "1". A reply with typeCode 1
     * shows the collected icon, any other code shows the uncollected one, and errors leave both
     * icons as they are.
     */
    public void checkCollected() {
        RequestParams request = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/iscollect");
        request.addQueryStringParameter("mId", "" + mId);
        request.addQueryStringParameter("fun", "3");
        request.addQueryStringParameter("detailType", "" + detailType);
        request.addQueryStringParameter("status", "1");
        x.http().get(request, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ResultBean<ArticleBean> resultBean =
                        ResultParser.parseBean(result, ArticleBean.class);
                if (resultBean.getTypeCode() == 1) {
                    collectedIcon.setVisibility(View.VISIBLE);
                    collectIcon.setVisibility(View.GONE);
                } else {
                    collectedIcon.setVisibility(View.GONE);
                    collectIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * like is 1 from the dolike button and 0 from the dellike button. The server reply is shown
     * verbatim as a toast, and the local count is changed by the caller without waiting for it.
     */
    public void likeComment(int like, String mId) {
        RequestParams request = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/squarePostLike");
        request.addQueryStringParameter("mId", mId);
        request.addQueryStringParameter("fun", "" + funType);
        request.addQueryStringParameter("detailType", "" + detailType);
        request.addQueryStringParameter("setlike", "" + like);
        request.addQueryStringParameter("discussType", "1002");
        x.http().get(request, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ToastUtil.show(result);
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Compact adapter over the same comments list; it replaces any adapter already on the
     * recycler.
     */
    public void setTopAdapter() {
        adapter = new TopCommentAdapter(comments);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Receives panel events from this class; openCommentList sends callback type 2002.
     */
    protected abstract void onCommentCallback(CommenCallBackBean viewIndex);

    public void openCommentList() {
        CommenCallBackBean commenCallBackBean = new CommenCallBackBean<>();
        commenCallBackBean.setCallBackType(2002);
        onCommentCallback(commenCallBackBean);
    }

    /**
     * Only acts in "top" mode and removes every item from index 3 on, so at most three remain. It
     * runs after every load and every post.
     */
    public void trimTopComments() {
        if (sortType.equals("top")) {
            while (comments.size() > 3) {
                comments.remove(3);
                // The more-comments link is shown only when something was trimmed and is never
                // hidden again here; e.g. five comments lose index 3 twice, leaving three, with
                // the link visible.
                moreCommentView.setVisibility(View.VISIBLE);
            }
            // The empty view is shown for an empty list, but this method never hides it when
            // comments later arrive.
            if (comments.size() == 0) {
                noCommentView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setCommentPosition(int position) {
        this.commentPosition = position;
    }

    /**
     * Needed before bindViews whenever funType 25 or 28 is used, because bindViews makes upLayout
     * visible; its text view opens the input just like msgEditTv.
     */
    public void bindUpLayout(LinearLayout upLayout) {
        this.upLayout = upLayout;
        msgEditTvUp = (TextView) upLayout.findViewById(R.id.msg_edit_tv_up);
        if (msgEditTvUp != null)
            msgEditTvUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInput();
                }
            });
    }

    public void setCollected(Boolean collected) {
        this.collected = collected;
    }

    /**
     * shareArticle passes a ValueHolder with index 10001 once the web page is loaded, and
     * onCommentListLoaded passes index 20001 when a type-2 result is empty.
     */
    public interface ActionCallback {
        void onResult(ValueHolder holder);
    }

    public void setCallback(ActionCallback call) {
        this.callback2 = call;
    }

    public void setParentMId(String parentMId) {
        this.parentMId = parentMId;
    }

    /**
     * Requires bindViews to have run, since collectWrap is found there.
     */
    public void showCollectWrap() {
        collectWrap.setVisibility(View.VISIBLE);
    }

    // Drops the references to views, data and listeners
    public void release() {
        comments = null;
        noCommentView = null;
        upLayout = null;
        moreCommentView = null;
        shareView = null;
        refreshLayout = null;
        commentUpView = null;
        msgEditTvUp = null;
        msgEditText = null;
        submitButton = null;
        collectWrap = null;
        collectIcon = null;
        collectedIcon = null;
        adapter = null;
        callback2 = null;
        commentCount = null;
        commentIcon = null;
        // The recycler's child views are removed before its reference is dropped.
        ViewGroup group = recyclerView;
        if (group != null) {
            group.removeAllViews();
            recyclerView = null;
        }
    }

    /**
     * Full-list adapter: comment_item rows with like buttons, a report sheet, reply-on-tap and an
     * inline list of nested replies.
     */
    class CommentAdapter extends BaseRecyclerAdapter<CommentBean> {
        CommentAdapter(Collection<CommentBean> copy) {
            super(copy);
        }

        @Override
        protected int getItemLayoutId(CommentBean str) {
            return R.layout.comment_item;
        }

        @Override
        protected void convert(RecyclerViewHolder holder, final CommentBean bean, final int position, final int realPositon) {
            // When serverUrl contains "192", the row position is prefixed to the nickname, e.g.
            // "4__name".
            if (TrStatic.serverUrl.indexOf("192") > -1)
                holder.setText(R.id.nickname, position + "__" + bean.getNickname());
            else
                holder.setText(R.id.nickname, bean.getNickname());

            holder.setText(R.id.content, bean.getContent());
            holder.loadImage(R.id.header, bean.getAvatar(), context);
            holder.setText(R.id.time, bean.getCreated_at());
            holder.setText(R.id.comment_total, "" + bean.getLikes());
            // islike 0 shows the like button; any other value shows the unlike button.
            if (bean.getIslike() == 0) {
                holder.getView(R.id.dellike).setVisibility(View.GONE);
                holder.getView(R.id.dolike).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.dellike).setVisibility(View.VISIBLE);
                holder.getView(R.id.dolike).setVisibility(View.GONE);
            }

            // The avatar and nickname open the author's page only when platformId is "6";
            // otherwise they get no listener here.
            if (TrStatic.platformId.equals("6")) {
                holder.getView(R.id.header).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SuperBean userBean = new SuperBean();
                        userBean.setUuid(bean.getUuid());
                        AppNavigator.openUserPage(userBean);
                    }
                });
                holder.getView(R.id.nickname).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SuperBean userBean = new SuperBean();
                        userBean.setUuid(bean.getUuid());
                        AppNavigator.openUserPage(userBean);
                    }
                });
            }

            // The sheet has one option; choosing it opens the report dialog for this comment's mId
            // and author uuid with codes 2 and 1002.
            holder.getView(R.id.more_fun).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String[] ss = {"举报"};
                    new ActionSheet(activity, ss, new ActionSheetListener() {
                        @Override
                        public void onItemClick(int tag) {
                            if ("举报".equals(ss[tag])) {
                                TrStatic.showReportDialog(context, bean.getmId(), 2, 1002,
                                        bean.getUuid());
                            }
                        }
                    }).show();
                }
            });
            // Tapping the row makes this comment the reply target: its mId and row index are
            // stored, the author's name goes into the hint, and the keyboard is toggled.
            holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replyMId = bean.getmId();
                    msgEditText.setHint("回复" + bean.getNickname());
                    replyIndex = position;
                    msgEditText.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) msgEditText.getContext()
                            .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
            // The request is sent, then the local bean at position is changed right away, e.g. 7
            // likes becomes 6, and updateItem redraws the row at realPositon; the server reply
            // does not change the local count.
            holder.getView(R.id.dellike).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TrStatic.checkLogin(true)) {
                        likeComment(0, bean.getmId());
                        comments.get(position).setIslike(0);
                        comments.get(position).setLikes(comments.get(position).getLikes() - 1);
                        adapter.updateItem(comments, realPositon);
                    }
                }
            });
            holder.getView(R.id.dolike).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TrStatic.checkLogin(true)) {
                        likeComment(1, bean.getmId());
                        comments.get(position).setIslike(1);
                        comments.get(position).setLikes(comments.get(position).getLikes() + 1);
                        adapter.updateItem(comments, realPositon);
                    }
                }
            });
            // Captured for the nested-list listener, so answering a nested item still attaches the
            // reply to this top-level comment.
            final String commentMId = bean.getmId();
            // Holders are reused, so both branches set the nested list's visibility on every bind.
            if (bean.getSecontList() != null && bean.getSecontList().size() > 0) {
                CommentListTextView commentListTextView = holder.getView(R.id.commentlist);
                commentListTextView.setContentColor(Color.parseColor("#285c9d"));
                commentListTextView.setVisibility(View.VISIBLE);
                List<CommentInfo> infos = new ArrayList<>();
                for (int i = 0; i < bean.getSecontList().size(); i++) {
                    SecontCommentBean seco = bean.getSecontList().get(i);
                    // For a reply aimed at another reply (toId > 0), the target's nickname is
                    // found by scanning the same nested list for a matching uuid; with several
                    // matches the last wins, and with none it stays empty.
                    if (seco.getToId() > 0) {
                        String uuid = seco.getToUuid();
                        String toNickname = "";
                        for (SecontCommentBean ss : bean.getSecontList()) {
                            if (ss.getUuid().equals(uuid)) toNickname = ss.getNickname();
                        }
                        infos.add(new CommentInfo()
                                .id(seco.getId())
                                .uuid(seco.getUuid())
                                .content(seco.getContent())
                                .nickname(seco.getNickname())
                                .toNickname(toNickname)
                                .toUuid(uuid));
                    } else {
                        infos.add(new CommentInfo()
                                .id(seco.getId())
                                .uuid(seco.getUuid())
                                .content(seco.getContent())
                                .nickname(seco.getNickname()));
                    }
                }
                commentListTextView.setData(infos);
                commentListTextView.setListener(new CommentListTextView.CommentListListener() {
                    @Override
                    public void onCommentItemClick(int index, CommentInfo mInfo) {
                        ToastUtil.show("onCommentItemClick  position = [" + index + "], mInfo = [" + mInfo + "]\r\n");
                        // A nested tap sets the full reply target: the parent is this row's
                        // comment, and toId and toUuid come from the tapped item, so postReply
                        // sends all three.
                        replyMId = commentMId;
                        toId = mInfo.getId();
                        replyIndex = position;
                        toUuid = mInfo.getUuid();
                        msgEditText.setHint("回复" + mInfo.getNickname());
                        msgEditText.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) msgEditText.getContext()
                                .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    @Override
                    public void onToNickNameClick(int position, CommentInfo mInfo) {
                        ToastUtil.show("onToNickNameClick  position = [" + position + "], mInfo = [" + mInfo + "]\r\n");
                    }

                    @Override
                    public void onNickNameClick(int position, CommentInfo mInfo) {
                        ToastUtil.show("onNickNameClick  position = [" + position + "], mInfo = [" + mInfo + "]\r\n");
                    }

                    @Override
                    public void onOtherClick(View v) {
                    }
                });
            } else {
                holder.getView(R.id.commentlist).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Full-list adapter over the same comments list; it replaces any adapter already on the
     * recycler.
     */
    public void setCommentAdapter() {
        adapter = new CommentAdapter(comments);
        recyclerView.setAdapter(adapter);
    }

    /**
     * position is the row index captured when the row was bound. On typeCode 1 that index is
     * removed from comments and the adapter gets the whole list again; any other code leaves the
     * list unchanged without a message.
     */
    public void deleteComment(final CommentBean commentBean, final int position) {
        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/delComment");
        params.addQueryStringParameter("mId", commentBean.getmId());
        params.addQueryStringParameter("fun", "" + (funType));
        params.addQueryStringParameter("detailType", "" + detailType);
        params.addQueryStringParameter("discussType", "1002");
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ResultBean<CommonResult> resultBean = ResultParser.parseBean(result, CommonResult.class);
                if (resultBean.getTypeCode() == 1) {
                    comments.remove(position);
                    adapter.setData(comments);
                    TrStatic.showToast("删除成功");
                }
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Three paths, picked by host.shareInfo: none yet, a detail type of 10001, or anything else.
     */
    public void shareArticle() {
        if (host.shareInfo == null) {
            // Without share data, the share fetch runs with the flag true.
            shareToPlatform(true);
        } else if (host.shareInfo.getDetailTypeInt() == 10001) {
            // Detail type 10001 needs the host's web page loaded: the loading dialog is shown
            // first, and once webLoaded is true the counter resets and a ValueHolder with index
            // 10001 goes to the callback, if one is set.
            host.loading.show();
            if (host.webLoaded) {
                shareRetries = 0;
                ValueHolder valueHolder = new ValueHolder();
                valueHolder.setIndex(10001);
                if (callback2 != null) {
                    callback2.onResult(valueHolder);
                }
            } else {
                // shareRetries is incremented here and reset once the attempt succeeds or gives up.
                if (shareRetries > 4) {
                    // Counts 0 to 4 each schedule another call 2000 ms later, so the call made
                    // with count 5, about 10 s after the first, resets the counter, dismisses the
                    // loading dialog and shows the failure toast.
                    shareRetries = 0;
                    host.loading.dismiss();
                    TrStatic.showToast("分享调用失败，请联系管理员");
                } else {
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shareRetries++;
                            shareArticle();
                        }
                    }, 2000);
                    TrStatic.showDebugToast("网页没有加载完毕");
                }
            }
        } else {
            // Any other detail type opens the share menu straight from the stored share data.
            TrStatic.showShareMenu(host.shareInfo);
        }
    }

    /**
     * Sends the current page, cursor, mId, fun and detailType; paging state must be set before the
     * call, as onRefresh, onLoadMore and sendComment do.
     */
    public void loadComments() {
        String api = "/commentListByTime";
        // detailType "504" switches to the discussion detail endpoint and also sends
        // queryParentMId; string concatenation turns a null parentMId into the text "null".
        if ("504".equals(detailType)) {
            api = "/discussDetailCommentList";
        }
        RequestParams request = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + api);
        request.addQueryStringParameter("page", pageIndex + "");
        request.addQueryStringParameter("lastCreateTime", lastCreateTime + "");
        request.addQueryStringParameter("mId", mId + "");
        request.addQueryStringParameter("fun", funType + "");
        request.addQueryStringParameter("detailType", "" + detailType);

        if ("504".equals(detailType)) {
            request.addQueryStringParameter("queryParentMId", parentMId + "");
        }
        TrStatic.requestGet(request, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int type) {
                // Results of type 1 are dropped before parsing; other types go to
                // onCommentListLoaded together with the type.
                if (type == 1) return;
                onCommentListLoaded(result, type);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
                // Both spinners are finished after success, error or cancel alike.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    public void onCommentListLoaded(String result, int type) {
        ResultBean<CommentBean> resultBean2 = ResultParser.parseBeanList(result, CommentBean.class);
        List<CommentBean> newComments = resultBean2.getDataList();
        // An empty type-2 result notifies the callback with index 20001, and the rest of the
        // method still runs.
        if (type == 2 && newComments.size() == 0) {
            if (callback2 != null) {
                callback2.onResult(new ValueHolder().setIndex(20001));
            }
        }
        // With typeCode 1, msg carries the total as a decimal string: "0" hides the badge, "150"
        // shows "99+" and "42" shows "42".
        if (resultBean2.getTypeCode() == 1) {
            if (resultBean2.getMsg().equals("0")) commentCount.setVisibility(View.GONE);
            else {
                commentCount.setVisibility(View.VISIBLE);
                if (Integer.parseInt(resultBean2.getMsg()) > 99)
                    commentCount.getCenterTextView().setText("99+");
                else commentCount.getCenterTextView().setText(resultBean2.getMsg());
            }
        }
        // Page size is 20: a full page of 20 re-enables load-more, 19 or fewer marks the end. E.g.
        // 45 comments arrive as pages of 20, 20 and 5.
        if (newComments.size() < 20) {
            noMoreData = true;
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.setEnableLoadMore(true);
        }
        // Page 1 replaces the list; later pages are added to comments and passed to
        // adapter.loadMore with only the new items.
        if (pageIndex == 1) {
            comments.clear();
            comments.addAll(newComments);
            adapter.setData(comments);
            newComments.size();
        } else {
            comments.addAll(newComments);
            adapter.loadMore(newComments);
        }
        // Runs after every load, so top mode never shows more than three rows.
        trimTopComments();
        // A pending scroll is posted 10 ms later rather than run at once, after the adapter has
        // been given the new data.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollPending) {
                    scrollPending = false;
                    StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    staggeredGridLayoutManager.scrollToPositionWithOffset(scrollTarget, 0);
                    scrollTarget = 0;
                }
            }
        }, 10);
    }

    /**
     * Adds the view as a header of the recycler; nothing is scrolled here.
     */
    public void scrollToView(View view) {
        recyclerView.addHeaderView(view);
    }

    protected void setupKeyboardListener(int viewId) {
        // On each layout pass, keybHeight is the root view's height minus the visible frame's
        // height; above screen height + 100 + status bar height the bar is hidden and keyboardOpen
        // is set.
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                keyboardParent.getWindowVisibleDisplayFrame(r);
                Point size = ScreenUtil.getScreenSize(context);
                int statusBarHeight = ScreenUtil.getStatusBarHeight(context);
                int keybHeight = keyboardParent.getRootView().getHeight() - (r.bottom - r.top);
                if (keybHeight > size.y + 100 + statusBarHeight) {
                    commentUpView.setVisibility(View.GONE);
                    keyboardOpen = true;
                } else {
                    // keyboardOpen makes the bar reappear only on the first pass after an opening
                    // was detected, not on every layout pass.
                    if (keyboardOpen) {
                        commentUpView.setVisibility(View.VISIBLE);
                        keyboardOpen = false;
                    }
                }
            }
        };
        // Only the first call registers a listener on the view tree.
        if (keyboardListenerAdded) {
            return;
        }
        // viewId must name a ViewGroup reachable through findView, because it is cast and used as
        // the observed root.
        keyboardParent = (ViewGroup) findView(viewId);
        keyboardParent.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        keyboardListenerAdded = true;
    }

    private boolean keyboardListenerAdded = false;

    /**
     * Sends collectId mId with collectType 3, empty cover and summary, and the given status; the
     * reply and any error are ignored.
     */
    public void collectArticle(int action) {
        RequestParams request = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/collect");
        request.addQueryStringParameter("collectId", mId + "");
        request.addQueryStringParameter("collectType", "3");
        request.addQueryStringParameter("coverImg", "");
        request.addQueryStringParameter("summary", "");
        request.addQueryStringParameter("status", action + "");//status 1为收藏 2为取消收藏
        x.http().get(request, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public void postComment(CommentBean commentBean) {
        RequestParams request = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/postSquareCommit");
        // Empty or whitespace-only content shows a toast and sends nothing; the request built
        // above is simply not used.
        if (StringUtils.isEmpty(commentBean.getContent()) || commentBean.getContent().trim().length() == 0) {
            TrStatic.showToastWithContext(context, "评论内容不能为空");
            return;
        }
        request.addQueryStringParameter("content", commentBean.getContent());
        request.addQueryStringParameter("activity_id", mId + "");
        request.addQueryStringParameter("fun", funType + "");
        request.addQueryStringParameter("detailType", "" + detailType);
        // Shares sendComment with postReply, so both get the same loading, badge and list update.
        sendComment(request);
    }

    /**
     * Shows the base screen's loading dialog, which onFinished dismisses after success, error or
     * cancel.
     */
    public void sendComment(RequestParams request) {
        //提交讨论
        callback.loading.show();
        x.http().get(request, new Callback.CacheCallback<String>() {
            @Override
            public int hashCode() {
                Log.d("tbtbtb", "错误3");
                return super.hashCode();
            }

            @Override
            public boolean onCache(String result) {
                //直接返回true,则本地缓存可用,这次请求不会再发
                Log.d("tbtbtb", result + "错误5");
                return false;
            }

            @Override
            public void onSuccess(String result) {
                // The badge is updated locally: "99+" is read as 99 and stays "99+", "5" becomes
                // "6", "98" becomes "99". Text that is not a number, such as an empty badge, shows
                // a toast and leaves count at 0.
                int count = 0;
                String shown = commentCount.getCenterTextView().getText().toString();
                try {
                    count = "99+".equals(shown) ? 99 : Integer.parseInt(shown);
                } catch (Exception e) {
                    ToastUtil.show("报错" + e);
                }
                // A count of 0 makes the badge visible, since onCommentListLoaded hides it when
                // the total is "0"; it then reads 1.
                if (count == 0) {
                    commentCount.setVisibility(View.VISIBLE);
                }
                commentCount.getCenterTextView().setText(count >= 99 ? "99+" : "" + (count + 1));
                ResultBean<CommentBean> bean = ResultParser.parseBean(result, CommentBean.class);
                // A reply under a fixed parent reloads page 1 with a fresh cursor and scrolls
                // afterwards to comments.size() + 1; e.g. with 8 comments loaded it scrolls to row
                // 9 after the reload.
                if (StringUtils.isNotEmpty(parentMId)) {
                    //如果是子评论
                    pageIndex = 1;
                    lastCreateTime = System.currentTimeMillis();
                    scrollPending = true;
                    if (comments != null) {
                        scrollTarget = comments.size() + 1;
                    } else {
                        scrollTarget = 1;
                    }
                    loadComments();
                    refreshLayout.finishRefresh(false);
                } else {
                    // Otherwise typeCode decides: 2 means the reply is parsed again as
                    // SecontCommentBean and appended to the nested list of row replyIndex, which
                    // must be a valid index; 1 means the new comment is inserted at the top.
                    CommentBean commentBean = bean.getData();
                    if (bean.getTypeCode() == 2) {
                        SecontCommentBean seco = ResultParser.parseBean(result, SecontCommentBean.class).getData();
                        comments.get(replyIndex).getSecontList().add(seco);
                        adapter.setData(comments);
                    } else if (bean.getTypeCode() == 1) {
                        comments.add(0, commentBean);
                        adapter.setData(comments);
                    }
                }
                // The success toast is shown for any typeCode, and the input then loses its reply
                // target, so the next submit starts top-level unless parentMId is set.
                TrStatic.showToastWithContext(context, "评论成功");
                resetInput();
                trimTopComments();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("tbtbtb", "错误4" + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("tbtbtb", "错误1");
            }

            @Override
            public void onFinished() {
                callback.loading.dismiss();
                Log.d("tbtbtb", "完成");
            }
        });
    }

    public void postReply(final SecontCommentBean secontCommentBean) {
        // Rejects empty or whitespace-only text, then a null parent, each with its own toast and
        // no request.
        if (StringUtils.isEmpty(secontCommentBean.getContent()) || secontCommentBean.getContent().trim().length() == 0) {
            TrStatic.showToastWithContext(context, "评论内容不能为空");
            return;
        } else if (secontCommentBean.getParentMId() == null) {
            TrStatic.showToastWithContext(context, "系统错误，请反馈给客服");
            return;
        }
        // Same endpoint as postComment, plus parent_id, toId and toUuid; a null toUuid is sent as
        // the text "null" through concatenation.
        RequestParams request = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/postSquareCommit");
        request.addQueryStringParameter("content", secontCommentBean.getContent());
        request.addQueryStringParameter("activity_id", mId + "");
        request.addQueryStringParameter("parent_id", secontCommentBean.getParentMId());
        request.addQueryStringParameter("toId", secontCommentBean.getToId() + "");
        request.addQueryStringParameter("toUuid", secontCommentBean.getToUuid() + "");
        request.addQueryStringParameter("fun", funType + "");
        request.addQueryStringParameter("detailType", "" + detailType);
        sendComment(request);
    }

    /**
     * Builds share data from mId, funType and detailType and passes it, with the share flag, to
     * TrStatic.fetchShareInfo for the host.
     */
    public void shareToPlatform(Boolean share) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setmId(mId);
        shareInfo.setFun(funType);
        shareInfo.setDetailType("" + detailType);
        TrStatic.fetchShareInfo(share, shareInfo, host);
    }

    /**
     * Uses the window token of the given view, so it must be attached to a window for the keyboard
     * to close.
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Clears every reply-target field and the typed text, then restores the default hint;
     * parentMId is left as it is.
     */
    public void resetInput() {
        replyMId = null;
        toId = 0;
        replyIndex = -1;
        toUuid = "";
        replyText = "";
        msgEditText.setText("");
        msgEditText.setHint("一起聊聊呗");
    }

    /**
     * Both ids must name LinearLayouts found through findView, since they are cast before
     * bindViews uses them.
     */
    public void initViews() {
        bindViews((LinearLayout) findView(R.id.msg_area), (LinearLayout) findView(R.id.comment_area));
    }

    public void showInput() {
        // The bar is hidden while typing; toggleSoftInput flips the keyboard state, so it opens
        // only when the keyboard is closed.
        commentUpView.setVisibility(View.GONE);
        msgEditText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) msgEditText.getContext()
                .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Compact adapter with comment_item_message rows; row taps open a detail screen instead of
     * starting a reply.
     */
    class TopCommentAdapter extends BaseRecyclerAdapter<CommentBean> {
        TopCommentAdapter(Collection<CommentBean> copy) {
            super(copy);
        }

        @Override
        protected int getItemLayoutId(CommentBean str) {
            return R.layout.comment_item_message;
        }

        @Override
        protected void convert(RecyclerViewHolder holder, final CommentBean bean, final int position, final int realPosition) {
            // When serverUrl contains "192", the row position is prefixed to the nickname, as in
            // CommentAdapter.
            if (TrStatic.serverUrl.indexOf("192") > -1)
                holder.setText(R.id.nickname, position + "__" + bean.getNickname());
            else
                holder.setText(R.id.nickname, bean.getNickname());
            holder.setText(R.id.content, bean.getContent());
            holder.loadImage(R.id.header, bean.getAvatar(), context);
            holder.setText(R.id.time, bean.getCreated_at());
            holder.setText(R.id.comment_total, "" + bean.getLikes());
            holder.getView(R.id.more_fun).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Report is always offered and delete only when bean.isCanDel(); the chosen
                    // entry is matched by its label, and delete removes the row at its bound
                    // position.
                    final List<SelectBean> list = new ArrayList<>();
                    list.add(new SelectBean().setName("举报"));
                    if (bean.isCanDel()) list.add(new SelectBean().setName("删除"));
                    new ActionSheet(activity, list, new ActionSheetListener() {
                        @Override
                        public void onItemClick(int tag) {
                            String select = list.get(tag).getName();
                            if ("举报".equals(select)) {
                                TrStatic.showReportDialog(context, bean.getmId(), 2, 1002,
                                        bean.getUuid());
                            }
                            if ("删除".equals(select)) {
                                deleteComment(bean, position);
                            }
                        }
                    }).show();
                }
            });
            // The reply button sets this comment as the reply target with a generic hint; toId and
            // toUuid keep their values.
            holder.getView(R.id.message_replay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replyMId = bean.getmId();
                    msgEditText.setHint("回复");
                    replyIndex = position;
                    msgEditText.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) msgEditText.getContext()
                            .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
            holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens SuperDetailActivity with this comment's id, the panel's mId, this
                    // comment's mId as queryParentMId and detailType "504"; funType 28 is passed
                    // on as 25, any other value unchanged.
                    Intent intent = new Intent();
                    intent.setClass(host, SuperDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", bean.getId());
                    bundle.putString("mId", mId);
                    bundle.putString("queryParentMId", bean.getmId());
                    if (28 == funType) {
                        bundle.putInt("fun", 25);
                    } else {
                        bundle.putInt("fun", funType);
                    }
                    bundle.putString("detailType", "504");
                    intent.putExtras(bundle);
                    host.startActivity(intent);
                }
            });
            // Same local like toggle as CommentAdapter: the request is sent and the bean at
            // position changes without waiting for the reply.
            holder.getView(R.id.dellike).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TrStatic.checkLogin(true)) {
                        likeComment(0, bean.getmId());
                        comments.get(position).setIslike(0);
                        comments.get(position).setLikes(comments.get(position).getLikes() - 1);
                        adapter.updateItem(comments, realPosition);
                    }
                }
            });
            holder.getView(R.id.dolike).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TrStatic.checkLogin(true)) {
                        likeComment(1, bean.getmId());
                        comments.get(position).setIslike(1);
                        comments.get(position).setLikes(comments.get(position).getLikes() + 1);
                        adapter.updateItem(comments, realPosition);
                    }
                }
            });
            bean.getmId();
            if (bean.getSecontList().size() > 0) {
                // The nested list is built exactly as in CommentAdapter, with the target's
                // nickname looked up by uuid.
                CommentListTextView commentListTextView = holder.getView(R.id.commentlist);
                commentListTextView.setContentColor(Color.parseColor("#285c9d"));
                commentListTextView.setVisibility(View.VISIBLE);
                List<CommentInfo> infos = new ArrayList<>();
                for (int i = 0; i < bean.getSecontList().size(); i++) {
                    SecontCommentBean seco = bean.getSecontList().get(i);
                    if (seco.getToId() > 0) {
                        String uuid = seco.getToUuid();
                        String toNickname = "";
                        for (SecontCommentBean ss : bean.getSecontList()) {
                            if (ss.getUuid().equals(uuid)) toNickname = ss.getNickname();
                        }
                        infos.add(new CommentInfo()
                                .id(seco.getId())
                                .uuid(seco.getUuid())
                                .content(seco.getContent())
                                .nickname(seco.getNickname())
                                .toNickname(toNickname)
                                .toUuid(uuid));
                    } else {
                        infos.add(new CommentInfo()
                                .id(seco.getId())
                                .uuid(seco.getUuid())
                                .content(seco.getContent())
                                .nickname(seco.getNickname()));
                    }
                }
                commentListTextView.setData(infos);
                // Every tap on the nested list, names included, goes to onOtherClick, which opens
                // the same detail screen as a row tap but passes funType without the 28-to-25
                // change.
                commentListTextView.setListener(new CommentListTextView.CommentListListener() {
                    @Override
                    public void onCommentItemClick(int position, CommentInfo mInfo) {
                        onOtherClick(null);
                    }

                    @Override
                    public void onToNickNameClick(int position, CommentInfo mInfo) {
                        onOtherClick(null);
                    }

                    @Override
                    public void onNickNameClick(int position, CommentInfo mInfo) {
                        onOtherClick(null);
                    }

                    @Override
                    public void onOtherClick(View v) {
                        ToastUtil.show("onOtherClick\r\n");
                        Intent intent = new Intent();
                        intent.setClass(host, SuperDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", bean.getId());
                        bundle.putString("mId", mId);
                        bundle.putString("queryParentMId", bean.getmId());
                        bundle.putInt("fun", funType);
                        bundle.putString("detailType", "504");
                        intent.putExtras(bundle);
                        host.startActivity(intent);
                    }
                });
            } else {
                holder.getView(R.id.commentlist).setVisibility(View.GONE);
            }
        }
    }
}
