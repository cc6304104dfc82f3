/*
 * Builds the account and settings screen: a header that switches between logged-in and logged-out
 * layouts, and rows that open history, downloads, settings, policy web pages, sharing, store
 * rating, feedback and an update check. registerEventBus installs the content layout, binds views
 * and listeners through initViews, shows the layout that matches the login state and, when logged
 * in, fetches user info. fetchUserInfo stores the result in userInfo, persists it and posts to
 * updateHandler, which redraws the header through refreshUserViews. onLazyStop repeats the login
 * check and fetch, and logout or cancel events reset userInfo to an empty instance.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allen.library.SuperTextView;
import com.example.JustWebViewActivity;
import com.example.threelibrary.AppApplication;
import com.example.threelibrary.LazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.down.Mp3DownActivity;
import com.example.threelibrary.down.VideoDownActivity;
import com.example.threelibrary.history.Mp3HistoryActivity;
import com.example.threelibrary.history.VideoHistoryActivity;
import com.example.threelibrary.login.InfoActivity;
import com.example.threelibrary.login.SettingActivity;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UpdateBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.CodecUtils;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.JsonPrefs;
import com.example.threelibrary.util.Navigator;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.jgl.baselibrary.model.ShareInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import fc.ToastUtil;
import m1.ClientInfo;
import o1.HttpRequestBuilder;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.http.RequestParams;

import p1.UpdateController;
import p1.UpdateDialogConfig;
import q1.UpdateResponseHandler;

public class UserSettingFragment extends LazyFragment {

    /**
     * Starts as an empty instance so refreshUserViews can run before any fetch; it is replaced by
     * the fetched user or reset by logout or cancel events.
     */
    private UserInfo userInfo = new UserInfo();

    private TextView nicknameView;
    private TextView loginHintView;
    private CircleImageView avatarView;
    private LinearLayout loggedInLayout;
    private LinearLayout loggedOutLayout;
    //应用设置
    private SuperTextView settingItem;
    private SuperTextView feedbackItem;
    private SuperTextView videoHistoryItem;
    private SuperTextView mp3HistoryItem;
    private SuperTextView mp3DownloadItem;
    private SuperTextView videoDownloadItem;
    private SuperTextView shareItem;
    private SuperTextView goodReviewItem;
    private SuperTextView updateItem;
    private SuperTextView userAgreementItem;
    private SuperTextView privacyItem;
    private SuperTextView spaceItem;
    private SuperTextView recommendSwitch;

    /**
     * Redraws the header when it receives what==1. The fetch callback posts here instead of
     * calling refreshUserViews directly, so the redraw runs on this handler's looper.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                refreshUserViews();
            }
        }
    };

    @Override
    protected View createContentView(LayoutInflater soruce, ViewGroup frame_container){
        View preview = soruce.inflate(R.layout.layout_preview, frame_container, false);
        return preview;
    }
    @Override
    protected void registerEventBus(Bundle savedInstanceState) {
        super.registerEventBus(savedInstanceState);
        this.setContentLayout(R.layout.activity_fragment_user_setting);
        // Queued with what 1 so that unregisterEventBus can remove it by that code.
        delayHandler.sendEmptyMessageDelayed(1, 3000);
        // Must run before the code below, because it assigns the layouts and text views that the
        // visibility switch and refreshUserViews use.
        initViews();

        if (TrStatic.checkLogin(false)) {
            loggedOutLayout.setVisibility(View.GONE);
            loggedInLayout.setVisibility(View.VISIBLE);
            fetchUserInfo();
        } else {
            loggedOutLayout.setVisibility(View.VISIBLE);
            loggedInLayout.setVisibility(View.GONE);
        }

        // Draws the header immediately from the current userInfo, which is empty on first
        // creation; the fetch redraws it again once data arrives.
        refreshUserViews();
    }


    @SuppressLint("HandlerLeak")
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };


    @Override
    protected void unregisterEventBus() {
        super.unregisterEventBus();
        //移除所有
        delayHandler.removeMessages(1);
    }

    // 此方法用于刷新用户信息
    @Override
    protected void onLazyStop() {
        // Mirrors the branch in registerEventBus with the condition negated, so the header layout
        // follows the current login state and user data is fetched again; super is called last.
        ToastUtil.show("恢复了 frame切换不触发");
        if (TrStatic.checkLogin(false) == false) {
            loggedOutLayout.setVisibility(View.VISIBLE);
            loggedInLayout.setVisibility(View.GONE);
        } else {
            loggedOutLayout.setVisibility(View.GONE);
            loggedInLayout.setVisibility(View.VISIBLE);
            fetchUserInfo();
        }

        super.onLazyStop();
    }

    public void fetchUserInfo() {
        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/newMyinfo");
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

            }

            @Override
            public void onSuccess(String result, int what) {
                // The response is parsed as a list and its first element is taken as the current
                // user.
                ResultBean userResult = ResultParser.parseBeanList(result, UserInfo.class);
                userInfo = (UserInfo) userResult.getDataList().get(0);
                // The user object is also saved under the "userinfo" key, so it is kept beyond
                // this fragment.
                JsonPrefs.putObject(getHostContext(),"userinfo",userInfo);
                Message msg = Message.obtain();
                msg.what = 1;
                // The header redraw is routed through updateHandler with what 1, the only code it
                // reacts to.
                updateHandler.sendMessage(msg);
                //更新提示也和这里共用
                if (null != updateItem) {
                    if (userInfo.isCanUpdate()) {
                        updateItem.N(getResources().getDrawable(R.drawable.red_circle));
                        updateItem.getRightTextView().setVisibility(View.VISIBLE);
                        updateItem.K("V." + TrStatic.getVersionName(getHostContext()));
                        updateItem.L(Color.GRAY);
                    } else {
                        updateItem.N(null);
                        updateItem.getRightTextView().setVisibility(View.GONE);
                        updateItem.K("V." + TrStatic.getVersionName(getHostContext()));
                        updateItem.L(Color.GRAY);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public void refreshUserViews() {
        // Only an exact empty-string nickname shows the login prompt; the hint line always
        // receives the nickname itself.
        if("".equals(userInfo.getNickname())){
            nicknameView.setText("去登陆");
        }else {
            nicknameView.setText(userInfo.getNickname());
        }
        loginHintView.setText(userInfo.getNickname());
        TrStatic.loadImageDefault(avatarView, userInfo.getAvatar());
    }

    public void initViews() {
        nicknameView = (TextView) findView(R.id.nickname);
        loginHintView = (TextView) findView(R.id.tv_login_hint);
        avatarView = (CircleImageView) findView(R.id.avatar);
        // Opens the profile screen only after checkLogin(true) succeeds; otherwise the click
        // returns without doing anything.
        avatarView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!TrStatic.checkLogin(true)) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getHostContext(), InfoActivity.class);
                startActivity(intent);
            }
        });

        settingItem = (SuperTextView) findView(R.id.mine_app_setting);
        feedbackItem = (SuperTextView) findView(R.id.mine_app_feedback);
        videoHistoryItem = (SuperTextView) findView(R.id.video_history);
        mp3HistoryItem = (SuperTextView) findView(R.id.mp3_history);
        mp3DownloadItem = (SuperTextView) findView(R.id.mydown);
        videoDownloadItem = (SuperTextView) findView(R.id.myVideodown);
        shareItem = (SuperTextView) findView(R.id.mine_app_share);
        SuperTextView collectItem = (SuperTextView) findView(R.id.mine_app_collect);
        updateItem = (SuperTextView) findView(R.id.mine_app_update);
        userAgreementItem = (SuperTextView) findView(R.id.user_per);
        privacyItem = (SuperTextView) findView(R.id.user_pri);
        spaceItem = (SuperTextView) findView(R.id.mine_space);
        recommendSwitch = (SuperTextView) findView(R.id.recommend_switch);
        /***设置开关选中颜色***/
        Resources r_s = getResources();
        // ColorStateList takes the first matching state set: checked gets the main color, and the
        // empty set matches every other state, giving white.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}};

        int[] colors = new int[]{
                r_s.getColor(R.color.main),
                r_s.getColor(R.color.white)};

        ColorStateList myColorStateList = new ColorStateList(states, colors);

        recommendSwitch.getSwitch().setThumbTintList(myColorStateList);


        loggedInLayout = (LinearLayout) findView(R.id.login_ed);
        loggedOutLayout = (LinearLayout) findView(R.id.unlogin);

        // The switch's starting value depends only on whether the cached value under this key is
        // blank: blank passes true to e0, anything else passes false.
        if (StringUtils.isBlank(TrStatic.getCacheValue("CacheKey_Recommend_Switch_1005"))){
            recommendSwitch.e0(true);
        }else {
            recommendSwitch.e0(false);
        }

        recommendSwitch.d0(new SuperTextView.y_2(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean z){
            // Unchecking stores "has", which makes the cached value non-blank, so the next
            // initViews takes the false branch; checking calls setCacheFlag on the same key.
            if (z==true){
                TrStatic.setCacheFlag("CacheKey_Recommend_Switch_1005");
            }else{
                TrStatic.saveCache("CacheKey_Recommend_Switch_1005", "has");
            }
            }
        });

        loggedOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of checkLogin(true) is ignored here; the click only triggers the
                // check.
                TrStatic.checkLogin(true);
            }
        });

        mp3DownloadItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getHostContext(), Mp3DownActivity.class);
                startActivity(intent);
            }
        });
        videoDownloadItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getHostContext(), VideoDownActivity.class);
                startActivity(intent);
            }
        });

        goodReviewItem = (SuperTextView) findView(R.id.mine_app_good_reputation);
        // The row is hidden when AppApplication.isSaving is set, but its click listener is still
        // attached.
        if (AppApplication.isSaving) {
            goodReviewItem.setVisibility(View.GONE);
        }
        goodReviewItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String mAddress = "market://details?id=" + getHostContext().getPackageName();
                    Intent marketIntent = new Intent("android.intent.action.VIEW");
                    marketIntent.setData(Uri.parse(mAddress));
                    getHostContext().startActivity(marketIntent);
                } catch (Exception e) {
                    ToastUtil.show(e);
                    //无法加载，说明手机未安装任何应用市场应用，
                    TrStatic.showToastWithContext(getHostContext(), "亲，您未安装任何应用商店，无法评论。");
                }
            }
        });

        settingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TrStatic.checkLogin(true)) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getHostContext(), SettingActivity.class);
                // Started for a result with request code 1, and only after checkLogin(true)
                // succeeds.
                startActivityForResult(intent, 1);
            }
        });

        spaceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TrStatic.checkLogin(true)) {
                    return;
                }

                // The page is opened only for logged-in users, with isMine="yes" and the current
                // uuid as the user to query.
                Bundle bundle = new Bundle();
                bundle.putString("isMine", "yes");
                bundle.putString("queryUuid", TrStatic.getUuid());
                Navigator.openPage(2011, bundle);
            }
        });
        privacyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostContext(), JustWebViewActivity.class);
                Bundle bundle = new Bundle();
                String channelSuffix = TrStatic.getChannelSuffix();
                // The URL is apiBaseUrl + "/pri/" + the encoded appId + the channel suffix + "?c="
                // + the channel; it is shown in the web view under the given title.
                String privacy = TrStatic.apiBaseUrl + "/pri/" + CodecUtils.encode(TrStatic.appId) + channelSuffix + "?c=" + TrStatic.getChannel();
                bundle.putString("webUrl", privacy);
                bundle.putString("title", "隐私政策");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        userAgreementItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostContext(), JustWebViewActivity.class);
                Bundle bundle = new Bundle();
                String channelSuffix = TrStatic.getChannelSuffix();

                // Same URL shape as the privacy page, with the "/per/" path instead.
                String privacy = TrStatic.apiBaseUrl + "/per/" + CodecUtils.encode(TrStatic.appId) + channelSuffix + "?c=" + TrStatic.getChannel();

                bundle.putString("webUrl", privacy);
                bundle.putString("title", "用户协议");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // The row starts in the no-update appearance with the version label; fetchUserInfo
        // switches it to the update appearance when the user's flag says an update exists.
        updateItem.N(null);
        updateItem.getRightTextView().setVisibility(View.GONE);
        updateItem.K("V." + TrStatic.getVersionName(getHostContext()));
        updateItem.L(Color.GRAY);

        updateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update check sends the request parameters' string form as the body, with
                // client headers from TrStatic.buildHeaders.
                RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/appUpdate");
                ClientInfo clientInfo = TrStatic.buildHeaders();
                HttpRequestBuilder.getInstance().newRequest().withClientInfo(clientInfo).withBody(params.toString()).withCallback(new UpdateResponseHandler() {
                    @Override
                    public void onFailure(String errorMsg) {

                    }

                    @Override
                    public UpdateDialogConfig onResponse(UpdateController controller, String result) {
                        UpdateBean versionInfo;
                        try {
                            ResultBean verResult = ResultParser.parseBean(result, UpdateBean.class);
                            versionInfo = (UpdateBean) verResult.getData();
                        } catch (Exception e) {
                            TrStatic.showToastDefault("检查更新失败");
                            return null;
                        }
                        if (!versionInfo.isCanUpdate()) {
                            TrStatic.showToastDefault("已经是最新版本，有好的意见可以联系我们哦");
                            return null;
                        }
                        if (versionInfo.isForce()) {
                            // A forced update is registered with an empty callback.
                            controller.setForceUpdate(() -> {

                            });
                        }
                        // A version of 0 is not passed to the controller.
                        if (versionInfo.getVersion() != 0) {
                            controller.setLatestVersion(versionInfo.getVersion());
                        }
                        if (versionInfo.getAppUrl() != null) {
                            return UpdateDialogConfig.create().setUrl(versionInfo.getAppUrl()).setContent(versionInfo.getContent()).setTitle(versionInfo.getTitle());
                        }
                        return null;
                    }
                }).execute(getHostContext());
            }
        });

        shareItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });

        //用户反馈
        feedbackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrStatic.openFeedback();
            }
        });
        mp3HistoryItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getHostContext(), Mp3HistoryActivity.class);
                startActivity(intent);
            }
        });
        videoHistoryItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getHostContext(), VideoHistoryActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    @Subscribe
    public void onEvent(EventMessage event) {

        // Logout and cancel events both clear the user to an empty instance and redraw the header
        // text and avatar; the logged-in and logged-out layouts are not switched here.
        if ("loginout".equals(event.getMessage())) {
            //注销则清空用户数据
            userInfo = new UserInfo();

            refreshUserViews();
        }

        if ("Cancel".equals(event.getMessage())) {
            userInfo = new UserInfo();

            refreshUserViews();
        }
    }

    private void shareApp() {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setTitle("足迹日记--记录一生的足迹");
        // The share link is serverUrl + "/downapp", and the image is the logo path under
        // imageBaseUrl + platformId.
        shareInfo.setShareUrl(TrStatic.serverUrl + "/downapp");
        shareInfo.setSummary("愿你走出半生，归来仍是少年。");
        shareInfo.setImgUrl(TrStatic.imageBaseUrl + TrStatic.platformId +"/logo/logo.png");

        TrStatic.showShareMenu(shareInfo);
    }
}
