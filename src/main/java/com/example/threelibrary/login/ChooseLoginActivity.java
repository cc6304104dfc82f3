/*
 * Runs the login chooser screen: phone login, WeChat and QQ third-party login through the UMeng
 * SDK, and the user-agreement and privacy-policy links. A third-party tap first requires the
 * agreement checkbox and an installed client. The SDK profile map then becomes a WeInfo or QQInfo,
 * which loginWithWeixin or loginWithQQ sends to the /userinfo endpoint. A good reply is saved
 * under the "userinfo" preference, event 10004 is broadcast, and the screen closes 200 ms later.
 * Event 10004 carrying an android Message is also routed into messageHandler, which can start the
 * same login methods from elsewhere.
 */
package com.example.threelibrary.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.JustWebViewActivity;
import com.example.threelibrary.AppApplication;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.QQInfo;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.model.WeInfo;
import com.example.threelibrary.util.CodecUtils;
import com.example.threelibrary.util.JsonPrefs;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import statusbar.StatusBarHelper;

/**
 * The shared "loading" dialog is shown in each SDK onStart. It is dismissed on SDK error or
 * cancel, on a failed server reply, or when messageHandler handles a message.
 */
public class ChooseLoginActivity extends BaseActivity {

    LinearLayout telLoginLayout,qqLoginLayout,closeLayout,weixinLoginLayout;
    /**
     * Filled only by messageHandler (what 1) before the WeChat login call; the SDK callback path
     * passes its own local WeInfo instead.
     */
    WeInfo weInfo;
    QQInfo qqInfo;
    /**
     * Must be checked before either third-party login starts; phone login does not consult it.
     */
    public CheckBox agreeCheckBox;

    @Override
    public void doEvent(MessageBean message) {
        // Code 10004 is the same code this class broadcasts after a successful login. Only
        // payloads that are android Message objects are forwarded, so the bare broadcast from
        // sendEvent(10004) falls through to super.doEvent.
        if (message.getCode()== 10004){
            // isRunning keeps a message from being handled after the activity has stopped running.
            if (isRunning&& messageHandler!=null && message.getData() instanceof Message) {

                Message msg = (Message) message.getData();

                messageHandler.sendMessage(msg);
            }
        }
        super.doEvent(message);
    }

    @Override
    public void finish() {
        super.finish();
        // The transition override is applied after super.finish() so the closing slide animation
        // replaces the default one. This covers every exit path, including the close button, phone
        // login and the delayed finish after login.
        ChooseLoginActivity.this.overridePendingTransition(R.anim.slide_bottom_in_end, R.anim.slide_bottom_out_end);
    }

    /**
     * Builds the agreement sentence with two styled, tappable ranges. Both ranges open
     * JustWebViewActivity with a "webUrl" and "title" extra.
     */
    public void setupAgreementText () {
        TextView txtName = findTextView(R.id.txtName);
        SpannableString msp = new SpannableString("已阅读并同意  《用户协议》  和  《隐私政策》");
        // Span offsets count characters in the literal: the two spaces after the first six
        // characters put 《 at index 8. So [8,14) covers 《用户协议》 and [19,25) covers 《隐私政策》. Editing
        // the text means recomputing all four ranges.
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 8, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);//设置颜色
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 19, 25, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // The true flag makes 18 a dip size, so the links scale with screen density rather than
        // raw pixels.
        msp.setSpan(new AbsoluteSizeSpan(18,true), 8, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(18,true), 19, 25, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(thisActivity, JustWebViewActivity.class);
                Bundle bundle=new Bundle();
                String channelSuffix = "";
                // The "/jgqq" suffix is added for platformId "1", "3" or "7" on the "xiaomi"
                // channel, or for the "vivo" channel on any platform. For example, platformId "3"
                // with "xiaomi" gets the suffix, while platformId "2" with "xiaomi" gets none.
                if ((TrStatic.platformId.equals("1")||TrStatic.platformId.equals("3")||TrStatic.platformId.equals("7"))&&"xiaomi".equals(TrStatic.getChannel())){
                    channelSuffix = "/jgqq";
                }else if ("vivo".equals(TrStatic.getChannel())){
                    channelSuffix = "/jgqq";
                }
                // The URL is apiBaseUrl + "/per/" + the encoded appId + optional suffix. The
                // privacy link below differs only in using "/pri/".
                bundle.putString("webUrl", TrStatic.apiBaseUrl+"/per/"+ CodecUtils.encode(TrStatic.appId)+channelSuffix);
                bundle.putString("title", "用户协议");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super.updateDrawState is not called, so the span neither underlines nor applies
                // the theme link color. The blue comes from the ForegroundColorSpan set earlier.
                ds.setUnderlineText(false);
            }
        };
        msp.setSpan(clickableSpan, 8, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan privacySpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(thisActivity, JustWebViewActivity.class);
                Bundle bundle=new Bundle();
                String channelSuffix = "";
                // Same channel rule as the agreement link; the two copies must be kept in sync.
                if ((TrStatic.platformId.equals("1")||TrStatic.platformId.equals("3")||TrStatic.platformId.equals("7"))&&"xiaomi".equals(TrStatic.getChannel())){
                    channelSuffix = "/jgqq";
                }else if ("vivo".equals(TrStatic.getChannel())){
                    channelSuffix = "/jgqq";
                }
                bundle.putString("webUrl", TrStatic.apiBaseUrl+"/pri/"+ CodecUtils.encode(TrStatic.appId)+channelSuffix);
                bundle.putString("title", "隐私政策");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        msp.setSpan(privacySpan, 19, 25, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // A transparent highlight stops LinkMovementMethod from painting a colored background over
        // the tapped link.
        txtName.setHighlightColor(Color.TRANSPARENT);
        //设置该句代码之后，再点击内容监听文字就会起作用了
        txtName.setMovementMethod(LinkMovementMethod.getInstance());
        txtName.setText(msp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hasEvenBus is set before Minit(this), keeping the same order as the password-reset
        // screen.
        hasEvenBus = true;
        Minit(this);
        setContentView(R.layout.activity_login_choose);
        telLoginLayout = (LinearLayout) findViewById(R.id.login_tel);
        qqLoginLayout = (LinearLayout) findViewById(R.id.login_qq);
        weixinLoginLayout = (LinearLayout) findViewById(R.id.login_weixin);
        StatusBarHelper.setStatusBarColor(this, true, R.color.white);
        agreeCheckBox = (CheckBox) findViewById(R.id.checkBox);
        setupAgreementText();
        // When AppApplication.isSaving is true, the message area and both third-party login
        // entries are hidden, leaving phone login and close. Their click listeners are still
        // attached below.
        if (AppApplication.isSaving) {
            findViewById(R.id.login_msg).setVisibility(View.GONE);
            findViewById(R.id.login_qq).setVisibility(View.GONE);
            findViewById(R.id.login_weixin).setVisibility(View.GONE);
        }

        weixinLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement check comes first so nothing reaches the SDK until the user
                // consents.
                if (!agreeCheckBox.isChecked()){
                    TrStatic.showToast("请先勾选同意后再进行登录");
                    return;
                }
                if (!UMShareAPI.get(thisActivity).isInstall(thisActivity, SHARE_MEDIA.WEIXIN)) {
                    TrStatic.showToast("没有检测到微信客户端哦");
                    return;
                }
                // Clearing the stored WeChat authorization before getPlatformInfo makes each
                // attempt go through authorization again instead of reusing a previous grant.
                UMShareAPI.get(thisActivity).deleteOauth(thisActivity, SHARE_MEDIA.WEIXIN, null);
                UMShareAPI.get(thisActivity).getPlatformInfo(thisActivity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        loading.show();

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                        for (String key : data.keySet()) {
                            String value = data.get(key);
                        }
                        // Maps the SDK keys onto WeInfo: "uid" becomes userID, "iconurl" the icon,
                        // and "name" the nickname. Absent keys yield null fields.
                        WeInfo info = new WeInfo();
                        info.setCountry(data.get("country"));
                        info.setUnionid(data.get("unionid"));
                        info.setUserID(data.get("uid"));
                        info.setIcon(data.get("iconurl"));
                        info.setNickname(data.get("name"));
                        info.setToken(data.get("access_token"));
                        info.setCity(data.get("city"));
                        info.setGender(data.get("gender"));
                        info.setProvince(data.get("province"));
                        info.setRefresh_token(data.get("refresh_token"));
                        info.setOpenid(data.get("openid"));
                        loginWithWeixin(info);
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                        // The loading dialog opened in onStart must be dismissed here and in
                        // onCancel, because no server request follows.
                        TrStatic.showToast("错误" + t.getMessage());
                        loading.dismiss();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform, int action) {
                        TrStatic.showToast("取消了微信登录");
                        loading.dismiss();
                    }
                });
            }
        });

        qqLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreeCheckBox.isChecked()){
                    TrStatic.showToast("请先勾选同意后再进行登录");
                    return;
                }
                if (!UMShareAPI.get(thisActivity).isInstall(thisActivity, SHARE_MEDIA.QQ)) {
                    TrStatic.showToast("没有检测到QQ客户端哦");
                    return;
                }
                // Same reset-then-fetch order as the WeChat flow, for QQ.
                UMShareAPI.get(thisActivity).deleteOauth(thisActivity, SHARE_MEDIA.QQ, null);
                UMShareAPI.get(thisActivity).getPlatformInfo(thisActivity, SHARE_MEDIA.QQ, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        loading.show();
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

                        for (String key : data.keySet()) {
                            String value = data.get(key);
                        }
                        // QQInfo carries only unionid, uid, icon, name, token and gender. The
                        // location fields used for WeChat are not read.
                        QQInfo info = new QQInfo();
                        info.setUnionid(data.get("unionid"));
                        info.setUserID(data.get("uid"));
                        info.setIcon(data.get("iconurl"));
                        info.setNickname(data.get("name"));
                        info.setToken(data.get("access_token"));
                        info.setGender(data.get("gender"));
                        loginWithQQ(info);
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                        TrStatic.showToast("错误" + t.getMessage());
                        loading.dismiss();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform, int action) {
                        TrStatic.showToast("取消了QQ登录");
                        loading.dismiss();
                    }
                });
            }
        });
        closeLayout = (LinearLayout) findViewById(R.id.close);
        telLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ChooseLoginActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Dismisses loading first for every message. what 1 and 2 carry a WeInfo or QQInfo in obj and
     * start the matching login. what -1 and -2 only show a hint for WeChat or QQ respectively;
     * other values are ignored.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loading.dismiss();
            switch (msg.what) {
                case 1:
                    weInfo = (WeInfo) msg.obj;
                    loginWithWeixin(weInfo);
                    break;
                case 2:
                    qqInfo = (QQInfo) msg.obj;
                    loginWithQQ(qqInfo);
                    break;
                case -1:
                    TrStatic.showToastWithContext(thisActivity, "检查网络与是否安装微信客户端");
                    break;
                case -2:
                    TrStatic.showToastWithContext(thisActivity, "检查网络与是否安装QQ客户端");
                    break;
            }
        }
    };

    /**
     * Sends the QQ profile to /userinfo as GET query parameters. On a good reply it stores the
     * user, broadcasts 10004 and closes; otherwise it shows a failure toast.
     */
    public void loginWithQQ(QQInfo info) {

        org.xutils.http.RequestParams requestParams = TrStatic.buildRequestParams("/userinfo");
        requestParams.addQueryStringParameter("unionID", info.getUserID());
        String gender = info.getGender();
        // Gender is converted to the server code: "男" gives "2", "女" gives "1", and a blank value
        // (checked last, so it wins) gives "0". Any other string is sent unchanged.
        if ("男".equals(info.getGender())) {
            gender = "2";
        }
        if ("女".equals(info.getGender())) {
            gender = "1";
        }
        if (StringUtils.isBlank(info.getGender())){
            gender = "0";
        }
        requestParams.addQueryStringParameter("sex", gender);
        requestParams.addQueryStringParameter("nickname", info.getNickname());
        requestParams.addQueryStringParameter("avatar", info.getIcon());

        requestParams.addQueryStringParameter("uuid", "-1");
        // onCache returning false makes xUtils ignore any cached body, so only the network reply
        // reaches onSuccess.
        org.xutils.x.http().get(requestParams, new org.xutils.common.Callback.CacheCallback<String>() {
            @Override
            public int hashCode() {
                return super.hashCode();
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                ResultBean resultBean = ResultParser.parseBean(result, UserInfo.class);
                // A reply counts as success only when typeCode is 1 and data is non-null; a code
                // of 1 with no data is still a failure.
                if (resultBean.getTypeCode() != 1 || resultBean.getData() == null) {
                    loading.dismiss();
                    TrStatic.showToast("登录失败");
                    return;
                }
                UserInfo data = (UserInfo) resultBean.getData();
                // The user is persisted before event 10004 is sent, so screens reacting to the
                // event can already read "userinfo".
                JsonPrefs.putObject(context, "userinfo", data);
                sendEvent(10004);
                // The 200 ms delay lets the event be handled before the screen closes. The
                // isRunning check skips finish() if the activity stopped meanwhile.
                org.xutils.x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isRunning) {
                            finish();
                        }
                    }
                }, 200);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                //请求失败
                loading.dismiss();
                TrStatic.showToast("登录失败");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                //请求被取消
            }

            @Override
            public void onFinished() {
                //请求结束（无论成功或者失败）
            }
        });
    }

    /**
     * WeChat counterpart of loginWithQQ. It adds openid, unionid and location fields, and uses the
     * same gender codes, success rule and close sequence.
     */
    public void loginWithWeixin(WeInfo info) {

        org.xutils.http.RequestParams requestParams = TrStatic.buildRequestParams("/userinfo");
        requestParams.addQueryStringParameter("openid", info.getOpenid());
        requestParams.addQueryStringParameter("we_unionid", info.getUnionid());
        requestParams.addQueryStringParameter("we_province", info.getProvince());
        requestParams.addQueryStringParameter("we_country", info.getCountry());
        requestParams.addQueryStringParameter("we_city", info.getCity());
        // Same order as the QQ path: "男" gives "2", "女" gives "1", a blank value gives "0", and
        // anything else passes through.
        String gender = info.getGender();
        if ("男".equals(info.getGender())) {
            gender = "2";
        }
        if ("女".equals(info.getGender())) {
            gender = "1";
        }
        if (StringUtils.isBlank(info.getGender())){
            gender = "0";
        }
        requestParams.addQueryStringParameter("sex", gender);
        requestParams.addQueryStringParameter("nickname", info.getNickname());
        requestParams.addQueryStringParameter("avatar", info.getIcon());

        requestParams.addQueryStringParameter("uuid", "-1");
        org.xutils.x.http().get(requestParams, new org.xutils.common.Callback.CacheCallback<String>() {
            @Override
            public int hashCode() {
                return super.hashCode();
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                // Parsed into UserInfo; the same typeCode 1 and non-null data test decides
                // success.
                ResultBean resultBean = ResultParser.parseBean(result, UserInfo.class);
                if (resultBean.getTypeCode() != 1 || resultBean.getData() == null) {
                    loading.dismiss();
                    TrStatic.showToast("登录失败");
                    return;
                }
                UserInfo data = (UserInfo) resultBean.getData();
                JsonPrefs.putObject(context, "userinfo", data);
                sendEvent(10004);
                org.xutils.x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isRunning) {
                            finish();
                        }
                    }
                }, 200);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                //请求失败
                loading.dismiss();
                TrStatic.showToast("登录失败");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                //请求被取消
            }

            @Override
            public void onFinished() {
                //请求结束（无论成功或者失败）
            }
        });
    }

    /**
     * Empty implementation required by BaseActivity.
     */
    @Override
    public void dobusiness(Context mContext, int requstCode) {

    }
}
