/*
 * Defers a fragment's real setup until it is visible. initView either loads at once (lazy loading
 * off, or visible now), which only sets isLoaded and registers on the EventBus, or builds a
 * FrameLayout placeholder that setContentLayout and setContentView fill later. A visibility hint
 * may arrive before initView and is kept in visibleState. setUserVisibleHint can then trigger the
 * deferred load and reports onShow or onHide on each call, while onStart and onStop report only
 * changes, tracked in visibleToUser. Arguments supply the lazy flag, the query ids and funType,
 * which buildRequestParams and the user checks use.
 */
package com.example.threelibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.lxj.xpopup.impl.LoadingPopupView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.http.RequestParams;

/**
 * 封装了懒加载：对用户可见时才加载内容<br>
 * 并通过onShow，onHide通知可见性变化<br>
 */
public class LazyFragment extends BaseFragment {
    /**
     * Set once the content is loaded and the event bus registered. It gates onLazyStart,
     * onLazyStop, onShow and onHide, and onDestroyView clears it so a later load starts again.
     */
    private boolean isLoaded = false;
    /**
     * Read from the intent_boolean_lazyLoad argument in initView; false loads at once, true waits
     * until the fragment is visible.
     */
    private boolean lazyLoad = true;
    /**
     * Fragment界面，如果使用了EventBus，可将改值设为true<br>
     * 然后可以直接重写onEventMessage()接收消息<br>
     * 可动态修改是否启用
     */
    public boolean eventBusEnabled = true;
    /**
     * Filled from the fun argument, 0 when absent, and sent as the fun query parameter by
     * buildRequestParams.
     */
    public int funType = 0;
    private Bundle savedInstanceState;
    /**
     * -1 until setUserVisibleHint reports visibility, then 1 for visible and 0 for hidden. initView
     * uses this in preference to getUserVisibleHint().
     */
    private int visibleState;
    /**
     * The last visibility passed to onShow or onHide. onStart and onStop compare against it so neither
     * repeats its notice.
     */
    private boolean visibleToUser;
    /**
     * Placeholder built on initView's deferred branch; setContentLayout and setContentView fill it
     * once the root view has a parent, and they need it to exist by then.
     */
    private FrameLayout container2;

    public Context context;
    public Toolbar toolbar;

    public String cunMId;
    public String uuid;
    public LoadingPopupView loadingPopup;
    public Bundle arguments;

    public LazyFragment() {
        TrStatic.generateUuid();
        visibleState = -1;
        visibleToUser = false;
    }

    /**
     * Being final, these lifecycle methods cannot be overridden; subclasses get them through
     * onLazyStart, onLazyStop, onShow and onHide, which run only once isLoaded is set.
     */
    @Deprecated
    @Override
    public final void onPause() {
        super.onPause();
        if (isLoaded) {
            onLazyStart();
        }
    }

    @Deprecated
    @Override
    public final void onResume() {
        super.onResume();
        if (isLoaded) {
            onLazyStop();
        }
    }

    @Deprecated
    @Override
    public final void onStart() {
        super.onStart();
        // Fires only when the last notice was onHide (or there was none) and getUserVisibleHint() holds, so a
        // repeated call does not call onShow twice.
        if (isLoaded && !visibleToUser && getUserVisibleHint()) {
            visibleToUser = true;
            onShow();
        }
    }

    @Deprecated
    @Override
    public final void onStop() {
        super.onStop();
        if (isLoaded && visibleToUser && getUserVisibleHint()) {
            visibleToUser = false;
            onHide();
        }
    }

    @Deprecated
    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        context = getContext();

        // The host activity has to be a BaseActivity; any other activity throws ClassCastException
        // here.
        loadingPopup = TrStatic.showLoading((BaseActivity) getContext());

        this.savedInstanceState = savedInstanceState;

        /** 设置参数 */
        this.arguments = getArguments();
        if (this.arguments != null) {
            // Keeps the current value, true, when the key is missing.
            lazyLoad = arguments.getBoolean("intent_boolean_lazyLoad", lazyLoad);

            cunMId = arguments.getString("queryCunMId");
            uuid = arguments.getString("queryUuid");
            funType = arguments.getInt("fun");
        }

        // 判断当前是否对用户可见
        boolean isVisibleToUser;
        // visibleState 1 gives true, 0 gives false, and -1 falls back to the fragment's own hint.
        if (visibleState == -1) {
            isVisibleToUser = getUserVisibleHint();
        } else {
            isVisibleToUser = visibleState == 1;
        }

        // Three outcomes: lazy, visible and not yet loaded loads at once; lazy in any other case
        // builds the placeholder; not lazy loads at once.
        if (lazyLoad) {
            if (isVisibleToUser && !isLoaded) {
                isLoaded = true;
                registerEventBus(savedInstanceState);
            } else {
                // When layoutInflater is null, an inflater from the application context is used
                // instead.
                LayoutInflater inflater = layoutInflater;
                if (inflater == null) {
                    inflater = LayoutInflater.from(getAppContext());
                }
                container2 = new FrameLayout(inflater.getContext());
                View contentView = createContentView(inflater, container2);
                if (contentView != null) {
                    container2.addView(contentView);
                }
                container2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Calls the parent directly, so this class's own setContentView, with its redirect
                // into container2 and its toolbar wiring, does not run for the placeholder.
                super.setContentView(container2);
            }
        } else {
            isLoaded = true;
            registerEventBus(savedInstanceState);
        }


        // The title bar shows whenever a showFrameTitle argument exists, whatever its value;
        // without that argument or without arguments it is hidden, if the layout has one.
        if (arguments != null) {
            String showFrameTitle = arguments.getString("showFrameTitle");

            if (showFrameTitle != null) {
                if (findView(R.id.title_layout) != null) {
                    findView(R.id.title_layout).setVisibility(View.VISIBLE);
                }

                try {
                    String title = arguments.getString("title");
                    if (StringUtils.isNotBlank(title)) {
                        findTextView(R.id.title).setText(title);
                        // Replaces the full title with its second '·' segment, so "A·B" shows "B";
                        // a title without '·' throws ArrayIndexOutOfBoundsException, which is
                        // caught below, leaving the full title from the line before.
                        findTextView(R.id.title).setText(title.split("·")[1]);
                    }
                } catch (Exception e) {

                }
            } else {
                if (findView(R.id.title_layout) != null) {
                    findView(R.id.title_layout).setVisibility(View.GONE);
                }
            }
        } else {
            if (findView(R.id.title_layout) != null) {
                findView(R.id.title_layout).setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void setContentLayout(int layoutResID) {
        // Content goes into container2 only for a lazy fragment whose root view already has a
        // parent; otherwise the parent class sets the layout as usual.
        if (!(lazyLoad && getRootView() != null && getRootView().getParent() != null)) {
            super.setContentLayout(layoutResID);
        } else {
            // Clearing first leaves exactly one content child in the placeholder after repeated
            // calls.
            container2.removeAllViews();
            View view = layoutInflater.inflate(layoutResID, container2, false);
            container2.addView(view);
        }
    }

    @Override
    public void setContentView(View view) {
        if (!(lazyLoad && getRootView() != null && getRootView().getParent() != null)) {
            super.setContentView(view);
        } else {
            container2.removeAllViews();
            container2.addView(view);
        }

        // Runs after either branch. The toolbar navigation button and R.id.back, when present,
        // both call finish() on getActivity().
        toolbar = (Toolbar) findViewT(R.id.toolbar);
        if (toolbar != null) {
            //设置toolbar

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        }


        if (findViewT(R.id.back) != null) {
            findViewT(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        }
    }

    public RequestParams buildRequestParams(String string) {
        RequestParams requestParams = TrStatic.buildRequestParams(string);
        // Adds fun, queryCunMId and queryUuid to every request built here; a funType of 3 is sent
        // as the string "3".
        requestParams.addQueryStringParameter("fun", "" + funType);
        requestParams.addQueryStringParameter("queryCunMId", cunMId);
        requestParams.addQueryStringParameter("queryUuid", uuid);
        return requestParams;
    }

    /**
     * 查询的uuid是否为当前用户
     */
    public Boolean isCurrentUser() {
        if (StringUtils.isBlank(uuid)) {
            TrStatic.showToast("queryUuid为空");
            return false;
        }

        // "-1" as the current user's uuid or as cunMId always yields false, even when the uuids
        // match.
        if (("-1").equals(TrStatic.getUuid()) || ("-1").equals(cunMId)) {
            return false;
        }

        if (uuid.equals(TrStatic.getUuid())) {
            return true;
        } else {
            return false;
        }
    }

    public Boolean isCunMIdInList() {
        if (StringUtils.isBlank(cunMId)) {
            TrStatic.showToast("queryId 为 空");
            return false;
        }

        for (SuperBean superBean : TrStatic.getCunList()) {
            // Ids are compared as strings, so an mId of 42 matches cunMId "42" but not "042".
            if (cunMId.equals("" + superBean.getmId())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Subclasses return their view here; it is added to the placeholder only on initView's
     * deferred branch, and null adds nothing.
     */
    protected View createContentView(LayoutInflater inflater, ViewGroup container2) {
        return null;
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    protected void onLazyStart() {
    }

    protected void onLazyStop() {
    }

    /**
     * 注册事件
     *
     * @param savedInstanceState
     */
    protected void registerEventBus(Bundle savedInstanceState) {
        // register and unregister both read eventBusEnabled when called, so the flag has to hold
        // the same value at load and at onDestroyView for the two calls to pair.
        if (eventBusEnabled) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 反注册事件
     */
    protected void unregisterEventBus() {
        if (eventBusEnabled) {
            EventBus.getDefault().unregister(this);
        }
    }


    public void postEvent(int code) {
        MessageBean message = new MessageBean();
        // Goes to every MessageBean subscriber on the default EventBus, including this fragment
        // through onEvent once it is registered.
        EventBus.getDefault().post(message.setCode(code));
    }

    public void postEventWithData(int code, Object object) {
        MessageBean message = new MessageBean();
        EventBus.getDefault().post(message.setCode(code).setData(object));
    }

    @Override
    @Subscribe
    public void onEvent(MessageBean event) {
        // The @Subscribe annotation here gives EventBus a subscriber method, which register needs;
        // subclasses override onEventMessage instead.
        onEventMessage(event);
    }

    @Override
    public void onEventMessage(MessageBean event) {
    }

    @Deprecated
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (isLoaded) {
            unregisterEventBus();
        }
        // Cleared even when nothing was loaded, so a later initView or visible hint loads and
        // registers again.
        isLoaded = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Recorded so that a later initView uses this instead of getUserVisibleHint().
        visibleState = isVisibleToUser ? 1 : 0;
        // Deferred load: the first visible hint after the root view exists sets isLoaded,
        // registers and calls onLazyStop, then falls through to onShow below.
        if (isVisibleToUser && !isLoaded && getRootView() != null) {
            isLoaded = true;
            registerEventBus(savedInstanceState);
            onLazyStop();
        }
        // Unlike onStart and onStop, this notifies on every call, even when visibility has not changed.
        if (isLoaded && getRootView() != null) {
            if (isVisibleToUser) {
                visibleToUser = true;
                onShow();
            } else {
                visibleToUser = false;
                onHide();
            }
        }
    }

    public void openActivity(Class<?> cls) {
        Intent intent = new Intent(getActivity(), cls);
        // The Bundle is empty, so the started activity receives no extras.
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivity(intent);

    }
}
