/*
 * Runs phone-number registration: the user ticks the agreement box, requests an SMS code, then
 * submits phone, password and code. Submitting hands the code to the app component tagged with
 * 10005, and when an event carrying that code reaches doEvent, loginAccount sends phone, password
 * and invite code to the userinfo endpoint. A successful reply is saved under the "userinfo"
 * preference key and opens a nickname dialog, whose own request stores the returned user again and
 * then closes the screen. loginAccount reads the form fields when the event arrives, so they must
 * still hold the values that were submitted.
 */
package com.example.threelibrary.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.example.JustWebViewActivity;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.CodecUtils;
import com.example.threelibrary.util.JsonPrefs;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.PhoneUtils;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;
import com.gyf.immersionbar.ImmersionBar;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.HashMap;

import com.orhanobut.dialogplus.OnClickListener;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 正常注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Acts both as the "get code" trigger and as the countdown display driven by
     * SmsCountDownTimer.
     */
    Button codeButton;
    EditText phoneEdit,passwordEdit,codeEdit,inviteCodeEdit;
    TextView payCodeView,loginView;
    Button registerButton;
    /**
     * Kept in a field so the nickname request callback can dismiss it after the reply.
     */
    public DialogPlus nicknameDialog;
    String nickname;
    /**
     * Gates both sendSmsCode and register; it is bound in onCreate, so neither may run before
     * that.
     */
    public CheckBox agreeCheckBox;

    @Override
    public void doEvent(MessageBean event) {
        // 10005 is the tag passed in registerAccount, so a matching event means the submitted code
        // should be followed by the login request; every event, matching or not, still reaches the
        // base class afterwards.
        if(event.getCode() == 10005){
            loginAccount();//登录下
        }
        super.doEvent(event);
    }

    //输入昵称弹窗
    public void showNicknameDialog() {
        // Built with setCancelable(false), so back or an outside tap cannot close it; only the
        // request callback dismisses it.
        nicknameDialog = DialogPlus.newDialog(thisActivity)
                .setContentHolder(new ViewHolder(R.layout.login_add_nickname))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        // The close button's branch is empty, so tapping it leaves the dialog
                        // open.
                        if (view.getId() == R.id.dialog_close) {

                        } else if (view.getId() == R.id.dialog_sure) {
                            EditText characterEditText = (EditText) findViewById(R.id.characterEditText);
                            // Concatenating with "" turns the Editable into a String; the value is
                            // read at tap time, not when the dialog opened.
                            nickname = characterEditText.getText() + "";
                            // A blank or whitespace-only name such as "   " shows a toast and
                            // returns before any request, keeping the dialog up.
                            if(nickname.trim().length() == 0){
                                TrStatic.showToastWithContext(RegisterActivity.this, "请输入昵称");
                                return;
                            }
                            RequestParams requestParams = TrStatic.buildRequestParams(TrStatic.serverUrl + "/userinfo");
                            requestParams.addQueryStringParameter("nickname", nickname);//昵称
                            // Hidden again in onFinished, which runs after success, error or
                            // cancellation alike.
                            loading.show();
                            x.http().get(requestParams,
                                    new Callback.CacheCallback<String>() {
                                        @Override
                                        public int hashCode() {
                                            TrStatic.logDebug("4");
                                            return super.hashCode();
                                        }

                                        @Override
                                        public void onCancelled(CancelledException arg0) {
                                            TrStatic.logDebug("5");
                                        }

                                        // A failed request only logs, so the dialog stays open and
                                        // the user can tap confirm again.
                                        @Override
                                        public void onError(Throwable arg0, boolean arg1) {
                                            TrStatic.logDebug("3");
                                        }

                                        @Override
                                        public void onFinished() {
                                            TrStatic.logDebug("6");
                                            loading.dismiss();
                                        }

                                        @Override
                                        public void onSuccess(String result) {
                                            ResultBean res = ResultParser.parseBean(result,UserInfo.class);
                                            // A type code of 1 means success; the returned user
                                            // replaces the object stored by loginAccount under the
                                            // same key.
                                            if(res.getTypeCode() == 1){
                                                UserInfo item = (UserInfo) res.getData();
                                                JsonPrefs.putObject(thisActivity, "userinfo", item);
                                                TrStatic.showToastWithContext(RegisterActivity.this,"起名成功");
                                            }else{
                                                TrStatic.showToastWithContext(RegisterActivity.this,res.getMsg());
                                            }
                                            // Both branches dismiss and finish, so a name the
                                            // server rejects still closes the registration screen
                                            // after its message is shown.
                                            nicknameDialog.dismiss();
                                            finish();
                                        }

                                        @Override
                                        public boolean onCache(String result) {
                                            // Returning false means any cached reply is not
                                            // accepted as the result.
                                            return false;
                                        }
                                    });
                        }
                    }
                }).setCancelable(false).setContentBackgroundResource(R.drawable.login_radius).setGravity(Gravity.CENTER).setExpanded(false).create();
        nicknameDialog.show();
    }

    HashMap<String, String> paramsMap = new HashMap<String, String>();

    /**
     * 获取验证码
     */
    public void sendSmsCode(){
        // The agreement check comes first, then the phone format check; only when both pass does
        // the countdown start.
        if(!agreeCheckBox.isChecked()) {
            TrStatic.showToast("请先勾选同意后再进行获取验证码");
            return;
        }
        if (!PhoneUtils.isMobile(phoneEdit.getText().toString())) {
            TrStatic.showToastWithContext(this, "请输入正确的手机号");
            return;
        }

        // 60 000 ms total with a 1 000 ms tick, so the button counts down from about 60s and is
        // re-enabled after one minute.
        new SmsCountDownTimer(60 * 1000, 1000).start();
        // "86" is passed as the country code; registration uses the same value.
        requestSmsCode(
                "86",
                phoneEdit.getText().toString());

    }

    public void setAgreementText(){
        TextView textView = findTextView(R.id.txtName);
        // Character indices: 《用户协议》 spans 6 to 11 and 《隐私政策》 spans 13 to 18, which is why the
        // spans use 6–12 and 13–19 with exclusive ends.
        String str = "已阅读并同意《用户协议》和《隐私政策》";
        SpannableString sp = new SpannableString(str);
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 6, 12, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 13, 19, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // The true flag makes 18 a dp size, so the two links scale with screen density.
        sp.setSpan(new AbsoluteSizeSpan(18, true), 6, 12, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(18, true), 13, 19, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(thisActivity, JustWebViewActivity.class);
                Bundle bundle = new Bundle();
                String url = "";
                // && binds tighter than ||, so the suffix is added for platforms "1", "3" or "7"
                // on the xiaomi channel, or for any platform on vivo; platform "2" on xiaomi gets
                // no suffix.
                if ((TrStatic.platformId.equals("1") || TrStatic.platformId.equals("3") || TrStatic.platformId.equals("7")) && "xiaomi".equals(TrStatic.getChannel())
                        || "vivo".equals(TrStatic.getChannel())) {
                    url += "/jgqq";
                }

                // The agreement page path is apiBaseUrl + "/per/" + the encoded appId, plus the
                // optional suffix.
                bundle.putString("webUrl", TrStatic.apiBaseUrl + "/per/" + CodecUtils.encode(TrStatic.appId) + url);
                bundle.putString("title", "用户协议");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Drops the default link underline; the colour span above still marks the text.
                ds.setUnderlineText(false);
            }
        }, 6, 12, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(thisActivity, JustWebViewActivity.class);
                Bundle bundle = new Bundle();
                String url = "";
                if ((TrStatic.platformId.equals("1") || TrStatic.platformId.equals("3") || TrStatic.platformId.equals("7")) && "xiaomi".equals(TrStatic.getChannel())
                        || "vivo".equals(TrStatic.getChannel())) {
                    url += "/jgqq";
                }

                // Same scheme as the agreement link, using "/pri/" for the privacy page.
                bundle.putString("webUrl", TrStatic.apiBaseUrl + "/pri/" + CodecUtils.encode(TrStatic.appId) + url);
                bundle.putString("title", "隐私政策");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 13, 19, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // A transparent highlight hides the press flash, and LinkMovementMethod is required for
        // ClickableSpan taps to be delivered at all.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(sp);
    }

    String payChannel = "WxPay";

    /**
     * what == 1 closes the screen and what == 0 shows a wrong-code toast; any other value is
     * passed straight to the base handler.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                finish();
            }
            if (msg.what == 0) {
                TrStatic.showToast("验证码有误");
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public void onClick(View v) {

        // The paycode branch is empty, so that view is clickable but does nothing.
        if (v.getId() == R.id.paycode) {
        } else if (v.getId() == R.id.login) {
            gotoLogin();
        } else if (v.getId() == R.id.btn_djs) {
            sendSmsCode();
        } else if (v.getId() == R.id.registerpost) {
            register();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        // Set before Minit(this); doEvent depends on events arriving, including the 10005 one.
        this.hasEvenBus = true;
        Minit(this);
        initViews();

        // Bound before setAgreementText and before any click can reach sendSmsCode or register,
        // which both read it.
        agreeCheckBox = findViewById(R.id.checkBox);
        setAgreementText();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("注册");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TrStatic.logDebug("销毁了");
        // Releases the SMS handlers held by the app component when this screen is destroyed.
        TrStatic.getAppComponent().cancelSmsHandlers();
    }

    public void initViews() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.main).init();

        codeButton = $(R.id.btn_djs);
        phoneEdit = $(R.id.tel);
        passwordEdit = $(R.id.password);
        codeEdit = $(R.id.code);
        inviteCodeEdit = $(R.id.yaoqingcode);
        payCodeView = $(R.id.paycode);
        loginView = $(R.id.login);
        // On platform "6" the login link is hidden, leaving registration as the only path here.
        if(TrStatic.platformId.equals("6")){
            loginView.setVisibility(View.GONE);
        }

        registerButton = $(R.id.registerpost);
        // Outside dark mode the register button text is switched to the black text colour.
        if(!darkMode)registerButton.setTextColor(getResources().getColor(R.color.black_text_color));

        payCodeView.setOnClickListener(this);
        loginView.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    //去登陆
    public void gotoLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        // Finishing means back from the login screen does not return here.
        finish();
    }


    //注册
    public void register() {
        // Checks run in order and stop at the first failure; fields are only checked for being
        // empty after trimming, not for phone format.
        if(!agreeCheckBox.isChecked()) {
            TrStatic.showToast("请先勾选同意后再进行注册");
            return;
        }
        if ("".equals(phoneEdit.getText().toString().trim())) {
            TrStatic.showToastWithContext(this, "请输入手机号");
            return;
        } else if ("".equals(passwordEdit.getText().toString().trim())) {
            TrStatic.showToastWithContext(this, "请输入密码");
            return;
        } else if ("".equals(codeEdit.getText().toString().trim())) {
            TrStatic.showToastWithContext(this, "请输入验证码");
            return;
        }

        // Phone and code are passed untrimmed, so surrounding spaces reach the verifier.
        registerAccount("86",phoneEdit.getText().toString(),codeEdit.getText().toString());

    }

    //请求验证码
    public void requestSmsCode(String serve_code, String phone) {
        // Delegates to the app component; this screen only learns the outcome through events.
        TrStatic.getAppComponent().sendVerificationCode(serve_code,phone);
    }

    /**
     * 验证码倒计时类
     */
    private class SmsCountDownTimer extends CountDownTimer {
        /**
         * 利用内部类自定义一个用于倒计时的类，能够在一定的时间间隔内触发一个指定的操作
         *
         * @param millisInFuture    你要在这个时间段内实现事件简单理解成总时间
         * @param countDownInterval 每隔多长时间执行一次事件
         */
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            codeButton.setText("重新获取验证码");
            // Re-enabled only when the full countdown ends.
            codeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            codeButton.setClickable(false);
            // Integer division truncates, so 59 500 ms left shows "59s".
            codeButton.setText((millisUntilFinished / 1000) + "s");
        }
    }


    /**
     * 注册
     */
    public void registerAccount(String serve_code, String phone, String verify_code) {

        TrStatic.logDebug("错误了1");
        // The 10005 tag must match the code checked in doEvent, or the login step never starts.
        TrStatic.getAppComponent().submitVerificationCode(serve_code,phone,verify_code,10005);
    }

    /**
     * 注册success成功后立马做登录动作
     */
    public void loginAccount() {
        RequestParams re = TrStatic.buildRequestParams("/userinfo");
        re.addQueryStringParameter("tel", phoneEdit.getText().toString());
        re.addQueryStringParameter("password", passwordEdit.getText().toString());
        // The invite code is optional; an empty field sends an empty value.
        re.addQueryStringParameter("yaoqingcode", inviteCodeEdit.getText().toString());
        x.http().get(re, new Callback.CacheCallback<String>() {
            @Override
            public int hashCode() {
                TrStatic.logDebug("4");
                return super.hashCode();
            }

            @Override
            public boolean onCache(String result) {
                TrStatic.logDebug("1");
                return false;
            }

            @Override
            public void onSuccess(String result) {
                ResultBean<UserInfo> res = ResultParser.parseBean(result,UserInfo.class);
                // On success the user is stored before the nickname dialog opens, so the dialog's
                // request follows an already saved login.
                if(res.getTypeCode() == 1){
                    UserInfo item = res.getData();
                    JsonPrefs.putObject(thisActivity, "userinfo", item);
                    TrStatic.showToastWithContext(RegisterActivity.this,"注册成功");
                    showNicknameDialog();//显示昵称名弹窗
                }else{
                    TrStatic.showToastWithContext(RegisterActivity.this,res.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only logged; no toast is shown and the user stays on the form.
                TrStatic.logDebug("3");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                TrStatic.logDebug("5");
            }

            @Override
            public void onFinished() {
                TrStatic.logDebug("6");
                // loading.dismiss runs whatever the outcome.
                loading.dismiss();

            }
        });
    }

}
