/*
 * Builds the personal page: a profile header that switches between logged-in and logged-out
 * layouts, plus rows that open history, downloads, favourites, settings, legal pages, sharing,
 * rating and update checks. onCreateViewLazy sets the content, binds the views in initViews, then
 * picks a layout from a silent login check and starts loadUserInfo when the user is logged in. The
 * userInfo field is the shared state: the request callback replaces it and saves it to
 * preferences, the "loginout" event resets it, and refreshUserInfo paints the header from it.
 * onResumeLazy repeats the login check, so the header follows logins made in other screens.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allen.library.SuperTextView;
import com.obrania.tingshudaren.HuiDemoActivity;
import com.obrania.tingshudaren.ad.WebV;
import com.obrania.tingshudaren.history.Mp3HistoryActivity;
import com.obrania.tingshudaren.history.VideoHistoryActivity;
import com.example.JustWebViewActivity;
import com.example.browser.R;
import com.example.threelibrary.AppApplication;
import com.example.threelibrary.AppsActivity;
import com.example.threelibrary.EmptyRecommendActivity;
import com.example.threelibrary.collect.CollectActivity;
import com.example.threelibrary.down.Mp3DownActivity;
import com.example.threelibrary.down.VideoDownActivity;
import com.example.threelibrary.login.InfoActivity;
import com.example.threelibrary.login.SettingActivity;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.CodecUtils;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.JsonPrefs;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;
import com.jgl.baselibrary.model.ShareInfo;
import com.shizhefei.fragment.LazyFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import app.geo.AppConfig2;
import toast.ToastUtil;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class MineFragment extends LazyFragment {
    private CircleImageView avatarView;
    /**
     * Non-null from the start, so refreshUserInfo can run before any server answer arrives.
     */
    private UserInfo userInfo = new UserInfo();
    private LinearLayout loggedInLayout;
    private LinearLayout loggedOutLayout;
    private SuperTextView shareItem;
    private SuperTextView rateItem;
    private TextView nicknameView;
    private TextView loginHintView;
    private SuperTextView settingsItem;
    private SuperTextView feedbackItem;
    private SuperTextView mp3DownItem;
    private SuperTextView mp3HistoryItem;
    private SuperTextView videoHistoryItem;
    private SuperTextView videoDownItem;
    private SuperTextView collectItem;
    private SuperTextView updateItem;
    private SuperTextView agreementItem;
    private SuperTextView privacyItem;
    private SuperTextView spaceItem;
    private SuperTextView articleItem;
    private SuperTextView appsItem;
    private SuperTextView settingItem;
    private SuperTextView recommendItem;
    /**
     * Created with the no-argument constructor, so it is tied to the looper of the thread that
     * builds the fragment. It acts only on what == 1, which repaints the header from userInfo;
     * loadUserInfo posts that message after saving new data.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            if (msg.what == 1) {
                refreshUserInfo();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Fills a ShareInfo with a fixed title, summary and thumbnail, a share link made of the API
     * base plus "/downapp", and setCanShareQuanzi(false), then passes it to
     * TrStatic.showShareMenu.
     */
    private void shareApp() {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setCanShareQuanzi(false);

        shareInfo.setTitle("听书达人--兄弟姐妹的家");
        shareInfo.setShareUrl(AppConfig2.TINGSHU_API_URL+"/downapp");
        shareInfo.setSummary("兄弟姐妹们，我正在使用听书达人app，非常喜欢，介绍给你，点击下载。");
        shareInfo.setImgUrl("http://file.market.xiaomi.com/thumbnail/PNG/l114/AppStore/0524b5085c076998670481cd6315f14a818402284");

        TrStatic.showShareMenu(shareInfo);
    }

    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.layout_preview, viewGroup, false);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // The content view has to exist before initViews runs, or its findViewById calls find
        // nothing.
        setContentView(com.obrania.tingshudaren.R.layout.activity_fragment_user);

        timerHandler.sendEmptyMessageDelayed(1, 3000);
        // Must run before the branch below, because the branch uses loggedInLayout and
        // loggedOutLayout, which initViews assigns.
        this.initViews();


        // checkLogin(false) only tests the login state here; the user info request starts only
        // when it returns true.
        if (TrStatic.checkLogin(false)) {
            loggedOutLayout.setVisibility(View.GONE);
            loggedInLayout.setVisibility(View.VISIBLE);

            loadUserInfo();
        } else {
            loggedOutLayout.setVisibility(View.VISIBLE);
            loggedInLayout.setVisibility(View.GONE);
        }
        // Paints the header at once from the in-memory userInfo, without waiting for loadUserInfo
        // to answer.
        refreshUserInfo();

        findViewById(com.obrania.tingshudaren.R.id.banner_demo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //将要跳转的界面
                Intent intent = new Intent();
                intent.setClass(getContext(), HuiDemoActivity.class);
                startActivity(intent);
            }
        });


        if (AppApplication.config.huiSDKBanner == 1) {
            findViewById(com.obrania.tingshudaren.R.id.huisdk_banner_wrap).setVisibility(View.VISIBLE);
        }
        findViewById(com.obrania.tingshudaren.R.id.huisdk_banner_wrap).setVisibility(View.GONE);
        findViewById(com.obrania.tingshudaren.R.id.huisdk_banner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), WebV.class);
                startActivity(intent);
            }
        });


    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        timerHandler.removeMessages(1);
    }

    @Override
    protected void onResumeLazy() {
        ToastUtil.show("恢复了 frame切换不触发");
        // Repeats the login check on each resume, so a login or logout done in another screen
        // switches the header; while logged in, the user info is fetched again.
        if (TrStatic.checkLogin(false)) {
            loggedOutLayout.setVisibility(View.GONE);
            loggedInLayout.setVisibility(View.VISIBLE);
            loadUserInfo();
        } else {
            loggedOutLayout.setVisibility(View.VISIBLE);
            loggedInLayout.setVisibility(View.GONE);
        }
        super.onResumeLazy();
    }

    /**
     * Fetches the profile with GET apiBaseUrl + "/newMyinfo" plus a channel query parameter. On
     * success it replaces userInfo, saves it, triggers a header repaint and updates the version
     * row. Errors and cancellation leave the previous userInfo and header as they were.
     */
    public void loadUserInfo() {
        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/newMyinfo");
        params.addQueryStringParameter("channel", TrStatic.getChannel());
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int what) {
                // The tab may have been left before the answer came: no context or resources then
                if (!isAdded()) {
                    return;
                }
                ResultBean resultBean = ResultParser.parseBeanList(result, UserInfo.class);

                // Takes the first element of the data list; an empty list throws here, before
                // anything is saved.
                userInfo = (UserInfo) resultBean.getDataList().get(0);

                // Stored under the key "userinfo", so it can be read back from preferences later.
                JsonPrefs.putObject(getContext(), "userinfo", userInfo);

                // 使用Message来传递消息
                Message msg = Message.obtain();
                msg.what = 1; // 定义一个消息类型
                // 发送消息到Handler
                refreshHandler.sendMessage(msg);

                // updateItem stays null until initViews has run.
                if (updateItem != null) {
                    // Both branches write "V." plus the version name in grey; version 2.1, for
                    // example, gives "V.2.1". This replaces the debug suffix set in initViews.
                    // Only the red dot and the right-hand text depend on isCanUpdate.
                    if (userInfo.isCanUpdate()) {
                        updateItem.setCenterTvDrawableRight(getResources().getDrawable(R.drawable.red_circle));
                        updateItem.getRightTextView().setVisibility(View.VISIBLE);
                        updateItem.setCenterString("V." + TrStatic.getVersionName(getContext()));
                        updateItem.setCenterTextColor(Color.GRAY);
                    } else {
                        updateItem.setCenterTvDrawableRight(null);
                        updateItem.getRightTextView().setVisibility(View.GONE);
                        updateItem.setCenterString("V." + TrStatic.getVersionName(getContext()));
                        updateItem.setCenterTextColor(Color.GRAY);
                    }
                }


            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Requires initViews to have run, because both text views and the avatar are dereferenced.
     * Only an empty-string nickname shows the login prompt; the hint view always gets the raw
     * nickname, and the avatar loads through TrStatic.loadImageDefault.
     */
    public void refreshUserInfo() {
        if ("".equals(userInfo.getNickname())) {
            nicknameView.setText("去登陆");
        } else nicknameView.setText(userInfo.getNickname());
        loginHintView.setText(userInfo.getNickname());

        TrStatic.loadImageDefault(avatarView, userInfo.getAvatar());
    }

    /**
     * Binds every header view and row, then attaches the click handlers. The ids come from two R
     * classes, and each must exist in the layout set in onCreateViewLazy. Otherwise findViewById
     * returns null and the later setOnClickListener call throws.
     */
    public void initViews() {

        nicknameView = findViewById(R.id.nickname);
        loginHintView = findViewById(R.id.tv_login_hint);
        avatarView = findViewById(com.obrania.tingshudaren.R.id.avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows guarded by checkLogin(true) open nothing when it returns false. The layout
                // checks in onCreateViewLazy and onResumeLazy pass false instead.
                if (!TrStatic.checkLogin(true)) {
                    return;
                }
                //将要跳转的界面
                Intent intent = new Intent();
                intent.setClass(getContext(), InfoActivity.class);
                startActivity(intent);
            }
        });

        settingsItem = findViewById(R.id.mine_app_setting);
        feedbackItem = findViewById(R.id.mine_app_feedback);
        videoHistoryItem = findViewById(R.id.video_history);
        mp3HistoryItem = findViewById(R.id.mp3_history);
        mp3DownItem = findViewById(R.id.mydown);
        videoDownItem = findViewById(R.id.myVideodown);
        shareItem = findViewById(R.id.mine_app_share);
        collectItem = findViewById(R.id.mine_app_collect);
        updateItem = findViewById(R.id.mine_app_update);
        agreementItem = findViewById(com.obrania.tingshudaren.R.id.user_per);

        privacyItem = findViewById(com.obrania.tingshudaren.R.id.user_pri);

        spaceItem = findViewById(R.id.mine_space);

        articleItem = findViewById(com.obrania.tingshudaren.R.id.mine_article);


        appsItem = findViewById(com.obrania.tingshudaren.R.id.mine_app_tuijian);


        settingItem = findViewById(com.obrania.tingshudaren.R.id.user_setting);

        recommendItem = findViewById(com.obrania.tingshudaren.R.id.mine_app_recommond);


        loggedInLayout = findViewById(R.id.login_ed);
        loggedOutLayout = findViewById(R.id.unlogin);

        // The result of checkLogin(true) is discarded; the click has effect only through what that
        // call does itself.
        loggedOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrStatic.checkLogin(true);
            }
        });
        collectItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //将要跳转的界面
                Intent intent = new Intent();
                intent.setClass(getContext(), CollectActivity.class);
                startActivity(intent);

            }
        });

        mp3DownItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //将要跳转的界面
                Intent intent = new Intent();
                intent.setClass(getContext(), Mp3DownActivity.class);
                startActivity(intent);

            }
        });

        videoDownItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //将要跳转的界面
                Intent intent = new Intent();
                intent.setClass(getContext(), VideoDownActivity.class);
                startActivity(intent);

            }
        });


        rateItem = findViewById(R.id.mine_app_good_reputation);
        rateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    String url = "market://details?id=" + getContext().getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.show(e);
                    TrStatic.showToastWithContext(getContext(), "亲，您未安装任何应用商店，无法评论。");
                }
            }
        });

        settingsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TrStatic.checkLogin(true)) {
                    return;
                }
                //将要跳转的界面
                Intent intent = new Intent();
                intent.setClass(getContext(), SettingActivity.class);
                // Started for a result, with request code 1.
                startActivityForResult(intent, 1);


            }
        });
        spaceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs only when logged in, and opens page 2011 with isMine set to "yes" and
                // queryUuid set to the current uuid.
                if (TrStatic.checkLogin(true)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("isMine", "yes");
                    bundle.putString("queryUuid", TrStatic.getUuid());
                    AppNavigator.openPage(2011, bundle);
                }
            }
        });

        articleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TrStatic.checkLogin(true)) {
                    // The page path is a hash route on the h5Url base, and the bundle's title is
                    // the string "0".
                    String url = AppApplication.h5Url + "#/pages/editor/myArticle";
                    Bundle bundle = new Bundle();
                    bundle.putString("webUrl", url);
                    bundle.putString("title", "0");
                    TrStatic.openWebPage(bundle);
                }
            }
        });

        privacyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //将要跳转的界面
                Intent intent1 = new Intent(getContext(), JustWebViewActivity.class);
                Bundle bundle1 = new Bundle();

                // The URL is the API base plus "/pri/" and the encoded appId; it is built as
                // RequestParams and passed on as that object's toString. The agreement row below
                // does the same with "/per/".
                RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/pri/" + CodecUtils.encode(TrStatic.appId));
                bundle1.putString("webUrl", params.toString());
                bundle1.putString("title", "隐私政策");
                intent1.putExtras(bundle1);
                startActivity(intent1);
            }
        });

        agreementItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //将要跳转的界面
                Intent intent1 = new Intent(getContext(), JustWebViewActivity.class);
                Bundle bundle1 = new Bundle();

                RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/per/" + CodecUtils.encode(TrStatic.appId));
                bundle1.putString("webUrl", params.toString());
                bundle1.putString("title", "用户协议");
                intent1.putExtras(bundle1);
                startActivity(intent1);
            }
        });

        appsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //将要跳转的界面
                Intent intent1 = new Intent(getContext(), AppsActivity.class);
                Bundle bundle1 = new Bundle();


                bundle1.putString("title", "更多应用推荐");
                intent1.putExtras(bundle1);
                startActivity(intent1);
            }
        });
        settingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "通用设置");
                AppNavigator.openPage(2029, bundle);
            }
        });
        recommendItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the recommendation switch is off, an empty-state screen opens with its own
                // title bar text and message; otherwise the recommendation dialog is shown.
                if (TrStatic.isRecommendSwitchOff()) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("titleBar", "听书推荐");
                    bundle.putString("emptyMsg", "听书使用次数太少，暂时没有相关推荐内容");

                    intent.putExtras(bundle);

                    intent.setClass(getActivity(), EmptyRecommendActivity.class);
                    startActivity(intent);
                } else {
                    TrStatic.showRecommendDialog();
                }


            }
        });


        // Sets the starting state of the version row: no red dot, right text hidden, version name
        // in grey. In debug mode the literal "---26" is appended, and a successful loadUserInfo
        // later rewrites the text without it.
        updateItem.setCenterTvDrawableRight(null);
        updateItem.getRightTextView().setVisibility(View.GONE);
        if (AppApplication.debugMode) {
            updateItem.setCenterString("V." + TrStatic.getVersionName(getContext()) + "---26");


        } else {
            updateItem.setCenterString("V." + TrStatic.getVersionName(getContext()));
        }


        updateItem.setCenterTextColor(Color.GRAY);
        updateItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Older Android versions get the dialog-based check with this fragment's context;
                // all others call checkUpdate(false, true).
                if (TrStatic.isOldAndroid()) {
                    TrStatic.checkUpdateWithDialog(false, getContext());
                } else {
                    TrStatic.checkUpdate(false, true);
                }

            }
        });
        //设置反馈
        feedbackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                TrStatic.openFeedback();
            }
        });

        shareItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                shareApp();

            }
        });

        mp3HistoryItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //将要跳转的界面
                Intent intent = new Intent();
                intent.setClass(getContext(), Mp3HistoryActivity.class);
                startActivity(intent);
            }
        });
        videoHistoryItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //将要跳转的界面
                Intent intent = new Intent();
                intent.setClass(getContext(), VideoHistoryActivity.class);
                startActivity(intent);
            }
        });


    }

    /**
     * Only the exact message "loginout" resets userInfo to a new empty instance and repaints the
     * header. This handler does not switch the logged-in and logged-out layouts; onResumeLazy does
     * that on the next resume.
     */
    @Subscribe
    public void onEvent(MessageBean event) {
        event.getMessage();

        if ("loginout".equals(event.getMessage())) {
            userInfo = new UserInfo();
            refreshUserInfo();
        }


    }




}
