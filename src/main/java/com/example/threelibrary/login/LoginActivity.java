/*
 * Phone-and-password login screen. onCreate builds the views, binds the agreement checkbox and
 * turns the agreement sentence into two tappable links that open the user agreement and privacy
 * policy in a web view. login refuses to run until the checkbox is ticked, then sends the phone,
 * password and platform id. On a success code it stores the returned profile under "userinfo",
 * sends event 10004 and closes. An incoming event with code 10005 also starts a login.
 */
package com.example.threelibrary.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;
import com.gyf.immersionbar.ImmersionBar;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    EditText telInput;
    EditText passwordInput;
    Button submitButton;
    /**
     * Assigned in onCreate, not in initViews. login reads it, so it has to be set before any login
     * call or 10005 event.
     */
    public CheckBox agreeCheckBox;


    /*
    重写事件
     */

    @Override
    public void doEvent(MessageBean messageBean) {
        // Any event with code 10005 retries the login, which still requires the agreement
        // checkbox.
        if (messageBean.getCode() == 10005) {
            login();
        }
        super.doEvent(messageBean);
    }

    /*
    点击事件
     */

    //忘记密码
    public void forget(View view) {
        Intent intent = new Intent();
        intent.setClass(this, FogetpasswordActivity.class);
        startActivity(intent);
        // Finishing this screen means going back from the forgot-password screen does not return
        // here.
        finish();
    }

    //用户协议点击事件

    public void initAgreementText() {
        TextView txtName = findTextView(R.id.txtName);
        String content = "已阅读并同意  《用户协议》  和  《隐私政策》";
        SpannableString ss = new SpannableString(content);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.blue));  //协议变色
        ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.blue));
        // Offsets count characters of content. 8 to 14 covers 《用户协议》 (indices 8–13) and 19 to 25
        // covers 《隐私政策》, so these numbers must change if the text is edited.
        ss.setSpan(span, 8, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(span2, 19, 25, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The true flag makes 18 a size in dp rather than pixels.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(18, true);
        AbsoluteSizeSpan ass2 = new AbsoluteSizeSpan(18, true);
        ss.setSpan(ass, 8, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  //两个span 更改字体大小
        ss.setSpan(ass2, 19, 25, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {  //点击文字执行的方法
                Intent intent = new Intent(thisActivity, JustWebViewActivity.class);
                Bundle bundle = new Bundle();
                String skipText = "";
                // && binds tighter than ||, so the suffix is added for platforms 1, 3 or 7 on the
                // xiaomi channel, or on the vivo channel for any platform.
                if ((TrStatic.platformId.equals("1") || TrStatic.platformId.equals("3") || TrStatic.platformId.equals("7"))
                        && "xiaomi".equals(TrStatic.getChannel()) || "vivo".equals(TrStatic.getChannel())) {
                    skipText = "/jgqq";
                }
                // The link is apiBaseUrl + "/per/" + the encoded appId, with "/jgqq" appended in
                // the channel case above.
                bundle.putString("webUrl", TrStatic.apiBaseUrl + "/per/" + CodecUtils.encode(TrStatic.appId) + skipText);
                bundle.putString("title", "用户协议");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Turns off the default underline so only the color and size spans mark the link.
                ds.setUnderlineText(false);
            }
        };
        ss.setSpan(clickableSpan1, 8, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  //让点击事件 生效
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(thisActivity, JustWebViewActivity.class);
                Bundle bundle = new Bundle();
                String skipText = "";
                // Same channel rule as the user agreement link.
                if ((TrStatic.platformId.equals("1") || TrStatic.platformId.equals("3") || TrStatic.platformId.equals("7"))
                        && "xiaomi".equals(TrStatic.getChannel()) || "vivo".equals(TrStatic.getChannel())) {
                    skipText = "/jgqq";
                }
                bundle.putString("webUrl", TrStatic.apiBaseUrl + "/pri/" + CodecUtils.encode(TrStatic.appId) + skipText);  //链接带上编码后的appid
                bundle.putString("title", "隐私政策");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ss.setSpan(clickableSpan2, 19, 25, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        txtName.setHighlightColor(Color.TRANSPARENT);  //设置点击后的背景颜色为透明
        // LinkMovementMethod is what passes taps to the ClickableSpans; without it the links do
        // not respond.
        txtName.setMovementMethod(LinkMovementMethod.getInstance());
        txtName.setText(ss);


    }

    //初始化控件
    public void initViews() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.main)
                .init();

        telInput = (EditText) $(R.id.tel);
        passwordInput = (EditText) $(R.id.password);
        submitButton = (Button) $(R.id.submit);
        if (!darkMode) {
            // In light mode the button text is set to the black text color explicitly.
            submitButton.setTextColor(getResources().getColor(R.color.black_text_color));  //保持字体颜色不变
        }
        submitButton.setOnClickListener(this);
    }

    //发起登录请求
    public void login() {
        // This check comes first, so no request or loading dialog starts without consent.
        if (!agreeCheckBox.isChecked()) {
            TrStatic.showToast("请先勾选同意后再进行登录");
            return;
        }

        loading.show();
        RequestParams params
                = TrStatic.buildRequestParams("/tellogin");
        params.addQueryStringParameter("tel", telInput.getText().toString());
        params.addQueryStringParameter("password", passwordInput.getText().toString());
        params.addQueryStringParameter("app", TrStatic.platformId);
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public int hashCode() {
                TrStatic.logDebug("4");
                return super.hashCode();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                TrStatic.logDebug("5");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only network-level failures arrive here. A refusal from the server comes through
                // onSuccess with another type code.
                TrStatic.showMessageDialog("登录失败");
                TrStatic.logDebug("3");
            }

            @Override
            public void onFinished() {
                TrStatic.logDebug("6");
                // Runs after success, error or cancel, so the loading dialog is always closed.
                loading.dismiss();
            }

            @Override
            public boolean onCache(String result) {
                TrStatic.logDebug("1");

                return false;
            }

            @Override
            public void onSuccess(String result) {
                ResultBean resultBean = ResultParser.parseBean(result, UserInfo.class);
                // Type code 1 means the login was accepted. Any other code shows the server's
                // message and keeps the form open.
                if (resultBean.getTypeCode() == 1) {
                    UserInfo userInfo = (UserInfo) resultBean.getData();
                    JsonPrefs.putObject(thisActivity, "userinfo", userInfo);
                    TrStatic.showToastWithContext(thisActivity, "登录成功");
                    // Event code 10004 is sent before closing so listening screens learn of the
                    // new login.
                    sendEvent(10004);
                    finish();
                } else {
                    TrStatic.showMessageDialog(resultBean.getMsg());
                }
            }
        });
    }

    /*
    重写点击事件
     */

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submit) {
            login();
        }
    }

    /*
    重写一些方法
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_main);
        hasEvenBus = true;
        Minit(this);
        initViews();   //初始化控件并绑定事件
        // Bound after initViews and before initAgreementText. login depends on this field.
        agreeCheckBox = (CheckBox) findViewById(R.id.checkBox);
        initAgreementText();
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle("登录");

    }


    public void register(View view) {
        Intent intent = new Intent();
        intent.setClass(this, RegisterActivity.class);
        startActivity(intent);
        // As with forget, login is finished so going back from registration does not return to it.
        finish();
    }








}
