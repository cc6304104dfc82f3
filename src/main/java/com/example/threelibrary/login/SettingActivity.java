/*
 * Account-management screen that shows and changes which login methods (phone, WeChat, QQ) are
 * linked to the user profile cached under the "userinfo" preference key. refreshBindViews reads
 * that cached profile and switches each method between its unbound row and its bound row. Tapping
 * an unbound WeChat or QQ row asks the UMeng SDK for the platform profile, then calls
 * bindWeChatAccount or bindQqAccount, which send it to "/userinfo". Tapping a bound row calls
 * unbindAccount, which sends a request to "/unUserInfo". Each successful server reply overwrites
 * the cached profile and redraws the rows, so the cache is the single source the screen displays.
 */
package com.example.threelibrary.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.example.threelibrary.AppApplication;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.QQInfo;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.model.WeInfo;
import com.example.threelibrary.util.JsonPrefs;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Relies on BaseActivity for the loading dialog, the $ view lookup, context/thisActivity and the
 * event-bus dispatch into doEvent.
 */
public class SettingActivity extends BaseActivity {

    /**
     * Profile last loaded from preferences by refreshBindViews, or replaced by unbindAccount;
     * unbindAccount reads it to decide whether unlinking is allowed.
     */
    private UserInfo userInfo;
    /**
     * Platform profiles last delivered through messageHandler; bindWeChatAccount and bindQqAccount
     * receive them as arguments rather than reading these fields.
     */
    WeInfo weInfo;
    QQInfo qqInfo;

    /**
     * Receives Messages forwarded from doEvent (event code 10004); every message first dismisses
     * the loading dialog, whatever its code.
     */
    public Handler messageHandler = new Handler() {

        @Override

        public void handleMessage(Message msg) {
            loading.dismiss();
            // Codes 1 and 2 carry a WeInfo or QQInfo in obj and start a bind; -1 and -2 only show
            // a hint; any other code just closes the loading dialog.
            switch (msg.what) {
                case 1:
                    // The assignment stores the profile in the field and passes the same object on
                    // to the bind request in one step.
                    SettingActivity.this.bindWeChatAccount(weInfo = (WeInfo) msg.obj);
                    break;
                case 2:
                    SettingActivity.this.bindQqAccount(qqInfo = (QQInfo) msg.obj);
                    break;
                case -1:
                    TrStatic.showToastWithContext(SettingActivity.this.thisActivity, "检查网络与是否安装微信客户端");
                    break;
                case -2:
                    TrStatic.showToastWithContext(SettingActivity.this.thisActivity, "检查网络与是否安装QQ客户端");
                    break;

            }
        }

    };

    @Override
    public void dobusiness(Context mContext, int position) {
    }

    @Override
    public void doEvent(MessageBean event) {
        // The event's data must be an android.os.Message, or the cast throws ClassCastException.
        if (event.getCode() == 10004) {
            Message msg = (Message) event.getData();
            messageHandler.sendMessage(msg);
        }
        // Code 10009 closes this screen; the checks are independent ifs, so one event can match
        // several of them.
        if (event.getCode() == 10009) {
            finish();
        }
        // Matched on the event's message text, not its code, so any event carrying "myinfoChange"
        // redraws the rows from the cached profile.
        if ("myinfoChange".equals(event.getMessage())) {
            refreshBindViews();
        }
        // Called after the local handling, so the base class still sees every event.
        super.doEvent(event);
    }

    /**
     * Each method gets a pair of rows, an unbound row and a bound row, and exactly one of each
     * pair is made visible. If no profile is cached, the rows keep their current visibility.
     */
    public void refreshBindViews() {
        // When AppApplication.isSaving is set, the WeChat and QQ sections are hidden whatever the
        // profile says.
        if (AppApplication.isSaving){
            $(R.id.weixin).setVisibility(View.GONE);
            $(R.id.qq).setVisibility(View.GONE);
        }
         // Reloads the field from preferences each time, so a profile written by a bind callback
         // is picked up here.
         userInfo = JsonPrefs.getObject(this.context, "userinfo", UserInfo.class);
        if (userInfo != null) {
            // A blank number or the literal "****" both count as no phone, showing the bind-phone
            // row instead of the number.
            if (StringUtils.isBlank(userInfo.getTel()) || userInfo.getTel().equals("****")) {
                $(R.id.no_tel).setVisibility(View.VISIBLE);
                $(R.id.tel_wrap).setVisibility(View.GONE);
            } else {
                $(R.id.tel_wrap).setVisibility(View.VISIBLE);
                $(R.id.no_tel).setVisibility(View.GONE);
                TextView tel_content = (TextView) $(R.id.tel_content);
                tel_content.setText(userInfo.getTel());
            }
        }
        // The QQ rows follow UnionID: blank shows the unbound row, anything else the bound row.
        if (userInfo != null) {
            if (StringUtils.isBlank(userInfo.getUnionID())) {
                $(R.id.no_qq).setVisibility(View.VISIBLE);
                $(R.id.qq_wrap).setVisibility(View.GONE);

            } else {
                $(R.id.qq_wrap).setVisibility(View.VISIBLE);
                $(R.id.no_qq).setVisibility(View.GONE);
            }
        }
        // The WeChat rows follow Openid in the same way.
        if (userInfo != null) {
            if (StringUtils.isBlank(userInfo.getOpenid())) {
                $(R.id.no_weixin).setVisibility(View.VISIBLE);
                $(R.id.weixin_wrap).setVisibility(View.GONE);
            } else {
                $(R.id.weixin_wrap).setVisibility(View.VISIBLE);
                $(R.id.no_weixin).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds the layout, draws the link state from the cached profile, then wires every row to its
     * action.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before refreshBindViews runs, so the rows it looks up exist in the activity_setting
        // layout.
        setContentView(R.layout.activity_setting);
        hasEvenBus = true;
        titleBar = "账号管理";
        Minit(this);
        refreshBindViews();
        $(R.id.no_tel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this.thisActivity, BindTelActivity.class);
                SettingActivity.this.startActivity(intent);
            }
        });
        $(R.id.tel_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this.thisActivity, BindTelActivity.class);
                SettingActivity.this.startActivity(intent);
            }
        });
        $(R.id.cancellation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this.thisActivity, CancelActivity.class);
                SettingActivity.this.startActivity(intent);
            }
        });
        $(R.id.no_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.show();
                // Stops here if WeChat is not installed.
                if (!UMShareAPI.get(SettingActivity.this.thisActivity).isInstall(SettingActivity.this.thisActivity, SHARE_MEDIA.WEIXIN)) {
                    TrStatic.showToast("没有检测到微信客户端哦");
                    return;
                }
                // Clears any earlier WeChat authorization kept by the SDK before asking again, so
                // getPlatformInfo fetches a fresh profile and token.
                UMShareAPI.get(SettingActivity.this.thisActivity).deleteOauth(SettingActivity.this.thisActivity, SHARE_MEDIA.WEIXIN, null);
                UMShareAPI.get(SettingActivity.this.thisActivity).getPlatformInfo(thisActivity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        loading.show();
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                        for (String key : map.keySet()) {
                            String value = map.get(key);
                        }
                        // A local WeInfo shadows the field, so this path leaves the activity's
                        // weInfo field unchanged.
                        WeInfo weInfo = new WeInfo();
                        weInfo.setCountry(map.get("country"));

                        weInfo.setUnionid(map.get("unionid"));
                        weInfo.setUserID(map.get("uid"));
                        weInfo.setIcon(map.get("iconurl"));
                        weInfo.setNickname(map.get("name"));
                        weInfo.setToken(map.get("access_token"));
                        weInfo.setCity( map.get("city"));
                        weInfo.setGender( map.get("gender"));
                        weInfo.setProvince( map.get("province"));
                        weInfo.setRefresh_token( map.get("refresh_token"));
                        weInfo.setOpenid( map.get("openid"));
                        // Binds straight from the SDK callback instead of going through
                        // messageHandler.
                        bindWeChatAccount(weInfo);

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                        TrStatic.showToast("错误" + throwable.getMessage());
                        loading.dismiss();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int action) {
                        TrStatic.showToast("取消了微信登录");
                        loading.dismiss();
                    }
                });
            }
        });
        $(R.id.no_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.show();
                // The install check and authorization request for QQ run on a new thread;
                // otherwise the steps match the WeChat path.
                new Thread() {
                    @Override
                    public void run() {
                        if (!UMShareAPI.get(SettingActivity.this.thisActivity).isInstall(SettingActivity.this.thisActivity, SHARE_MEDIA.QQ)) {
                            TrStatic.showToast("没有检测到QQ客户端哦");
                            return;
                        }
                        UMShareAPI.get(SettingActivity.this.thisActivity).deleteOauth(SettingActivity.this.thisActivity, SHARE_MEDIA.QQ, null);
                        // The previous QQ authorization is deleted first, as for WeChat, so a
                        // fresh profile is requested.
                        UMShareAPI.get(SettingActivity.this.thisActivity).getPlatformInfo(thisActivity, SHARE_MEDIA.QQ, new UMAuthListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                                loading.show();
                            }

                            @Override
                            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {

                                for (String key : map.keySet()) {
                                    String value = map.get(key);
                                }
                                // Only unionid, uid, iconurl, name, access_token and gender are
                                // copied; QQ carries no region or openid fields here.
                                QQInfo qqInfo = new QQInfo();
                                qqInfo.setUnionid(map.get("unionid"));
                                qqInfo.setUserID(map.get("uid"));
                                qqInfo.setIcon(map.get("iconurl"));
                                qqInfo.setNickname(map.get("name"));
                                qqInfo.setToken(map.get("access_token"));
                                qqInfo.setGender(map.get("gender"));
                                // bindQqAccount sends the uid from this object, not its unionid,
                                // to the server.
                                bindQqAccount(qqInfo);
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                                TrStatic.showToast("错误" + throwable.getMessage());
                                loading.dismiss();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media, int action) {
                                TrStatic.showToast("取消了QQ登录");
                                loading.dismiss();
                            }
                        });
                    }

                }.start();
            }
        });
        // Bound rows unlink; the string passed becomes the "type" parameter of the unbind request.
        $(R.id.qq_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindAccount("qq");
            }
        });
        $(R.id.weixin_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindAccount("weixin");
            }
        });
        // Clears the login through TrStatic.logout and then closes this screen.
        $(R.id.login_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrStatic.logout();
                SettingActivity.this.finish();
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Sends the QQ profile to "/userinfo" and, on a typeCode of 1, caches and redraws the returned
     * profile.
     */
    public void bindQqAccount(QQInfo qqInfo) {
        RequestParams params = TrStatic.buildRequestParams("/userinfo");
        // The server's unionID parameter is filled from the QQ uid.
        params.addQueryStringParameter("unionID", qqInfo.getUserID());
        // Gender is mapped to a code: "男" becomes "2", "女" becomes "1", and any other non-blank
        // text is sent unchanged.
        String sex = qqInfo.getGender();
        if ("男".equals(qqInfo.getGender()))
            sex = "2";
        if ("女".equals(qqInfo.getGender()))
            sex = "1";
        // Blank or null gender sends "0"; e.g. gender "女" sends sex=1.
        params.addQueryStringParameter("sex", StringUtils.isBlank(qqInfo.getGender()) ? "0" : sex);
        params.addQueryStringParameter("nickname", qqInfo.getNickname());
        params.addQueryStringParameter("avatar", qqInfo.getIcon());
        // An HTTP GET through xUtils; the result callbacks run when the reply arrives.
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ResultBean<UserInfo> resultBean = ResultParser.parseBean(result, UserInfo.class);
                // typeCode 1 means the server accepted the bind and returned the updated profile
                // in data.
                if (resultBean.getTypeCode() == 1) {
                    UserInfo userInfo = resultBean.getData();
                    // Overwrites the cached profile; refreshBindViews then reads it back and
                    // switches the QQ rows.
                    JsonPrefs.putObject(SettingActivity.this.context, "userinfo", userInfo);
                    refreshBindViews();
                } else {
                    TrStatic.showToastWithContext(SettingActivity.this.thisActivity, resultBean.getMsg());
                }
                loading.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a failed request only the dialog is closed; the cached profile stays as it
                // was.
                loading.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                // Returning false tells xUtils not to use a cached response in place of the
                // network reply.
                return false;
            }

            @Override
            public int hashCode() {
                return super.hashCode();
            }
        });
    }

    /**
     * Unlinks WeChat or QQ on the server, then replaces both the field and the cache with the
     * returned profile.
     */
    public void unbindAccount(String option) {
        // Goes ahead only when both Openid and UnionID are non-blank, so that one linked login
        // remains after the other is removed.
        if (StringUtils.isBlank(userInfo.getOpenid()) || StringUtils.isBlank(userInfo.getUnionID())) {
            TrStatic.showToastWithContext(thisActivity, "微信和QQ必须绑定一个哦");
            return;
        }

        // Only the type is sent; the request identifies the user through whatever
        // TrStatic.buildRequestParams adds.
        RequestParams params = TrStatic.buildRequestParams("/unUserInfo");
        params.addQueryStringParameter("type", option);
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ResultBean<UserInfo> resultBean = ResultParser.parseBean(result, UserInfo.class);
                if (resultBean.getTypeCode() == 1) {
                    TrStatic.showToastWithContext(thisActivity, "解绑成功");
                    // The field is set directly here, and the same profile is also written to
                    // preferences, which refreshBindViews then reloads.
                    userInfo = resultBean.getData();
                    JsonPrefs.putObject(context, "userinfo", userInfo);
                    refreshBindViews();
                } else {
                    // A refused unlink is reported in a dialog rather than a toast.
                    TrStatic.showMessageDialog(resultBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public int hashCode() {
                return super.hashCode();
            }
        });
    }

    /**
     * Sends the WeChat profile to "/userinfo"; it follows the same reply handling as bindQqAccount
     * but sends more fields.
     */
    public void bindWeChatAccount(WeInfo weInfo) {
        // A null profile stops before any request, with a toast and the loading dialog left as it
        // is.
        if (weInfo == null) {
            TrStatic.showToast("微信登录失败，请联系客服");
            return;
        }
        // WeChat identity goes in openid and we_unionid, and region in the three we_ fields, so
        // the server can tell it apart from a QQ bind.
        RequestParams params = TrStatic.buildRequestParams("/userinfo");
        params.addQueryStringParameter("openid", weInfo.getOpenid());
        params.addQueryStringParameter("we_unionid", weInfo.getUnionid());
        params.addQueryStringParameter("we_province", weInfo.getProvince());
        params.addQueryStringParameter("we_country", weInfo.getCountry());
        params.addQueryStringParameter("we_city", weInfo.getCity());

        // Same gender mapping as for QQ: "男" gives "2", "女" gives "1", blank gives "0", other text
        // is passed through.
        String sex = weInfo.getGender();
        if ("男".equals(weInfo.getGender()))
            sex = "2";
        if ("女".equals(weInfo.getGender()))
            sex = "1";
        params.addQueryStringParameter("sex", StringUtils.isBlank(weInfo.getGender()) ? "0" : sex);
        params.addQueryStringParameter("nickname", weInfo.getNickname());
        params.addQueryStringParameter("avatar", weInfo.getIcon());
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ResultBean<UserInfo> resultBean = ResultParser.parseBean(result, UserInfo.class);
                // On typeCode 1 the returned profile is cached, and refreshBindViews then shows
                // the WeChat bound row if its Openid is set.
                if (resultBean.getTypeCode() == 1) {
                    UserInfo userInfo = resultBean.getData();
                    JsonPrefs.putObject(SettingActivity.this.context, "userinfo", userInfo);
                    refreshBindViews();
                } else {
                    TrStatic.showToastWithContext(SettingActivity.this.thisActivity, resultBean.getMsg());
                }
                // Closes the dialog opened by the row click whether the server accepted or refused
                // the bind.
                loading.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loading.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public int hashCode() {
                return super.hashCode();
            }
        });
    }

}
