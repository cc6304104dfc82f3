/*
 * Deletes the signed-in account after the user proves ownership of a phone number by SMS code.
 * Sending a code checks the number, locks the send button in a 60-second countdown and asks the
 * app component for a code. Submitting passes number, code and request code 10003 to the app
 * component. A 10003 message arriving in doEvent triggers cancelAccount, which calls the
 * cancellation endpoint. On success it logs out locally, broadcasts event code 10009 and closes
 * the screen shortly after.
 */
package com.example.threelibrary.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.JsonPrefs;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.PhoneUtils;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CancelActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled in by initViews; sendCodeButton doubles as the countdown label while a code request
     * is pending.
     */
    Button sendCodeButton;
    EditText phoneEdit;
    EditText codeEdit;
    TextView payCodeText;
    Button submitButton;
    private HashMap<String, Object> mPayMap = new HashMap<String, Object>();
    // 付款方法
    String paymentChannel = "WxPay";

    /**
     * Matches the 10003 request code used in submitVerifyCode; the message data, as a string, is
     * taken as the verified phone number.
     */
    @Override
    public void doEvent(MessageBean messageBean) {
        if (messageBean.getCode() == 10003) {
            cancelAccount(messageBean.getData().toString());
        }
        super.doEvent(messageBean);
    }


    /**
     * Closes the screen for what value 1 and shows a wrong-code toast for what value 0; other
     * values only reach the base handler.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                finish();
            }
            if (msg.what == 0) {
                TrStatic.showToastWithContext(CancelActivity.this, "验证码有误");
            }
            super.handleMessage(msg);
        }

        ;

        ;
    };

    // 发送验证码按钮
    public void sendVerificationCode() {

        // A number rejected by PhoneUtils gets a toast and no countdown or SMS request.
        if (PhoneUtils.isMobile(phoneEdit.getText().toString()) == false) {
            TrStatic.showToastWithContext(CancelActivity.this, "请输入正确的手机号");
        } else {
            // 倒计时
            CancelCountdownTimer timer = new CancelCountdownTimer(60000, 1000);
            timer.start();
            requestSmsCode("86",phoneEdit.getText().toString());
        }
    }


    /**
     * Sends a GET to the cancellation path under TrStatic.apiBaseUrl, with the verified number and
     * the device uuid as query parameters.
     */
    public void cancelAccount(String productname) {
        // http请求
        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/cancellation");
        params.addQueryStringParameter("tel",productname);
        params.addQueryStringParameter("uuid",TrStatic.getUuid());
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String s, int typeCode) {
                ResultBean beanResult = ResultParser.parseBean(s, UserInfo.class);
                // Only a parsed typeCode of 1 counts as success; any other result leaves the
                // screen open with no message shown.
                if (beanResult.getTypeCode() == 1) {
                    TrStatic.logout();
                    TrStatic.showToast("注销成功");
                    // Other screens learn of the deletion through event code 10009 on the default
                    // EventBus.
                    EventBus.getDefault().post(new MessageBean().setCode(10009));
                    // Closing waits 200 ms after the toast and event rather than finishing at
                    // once.
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 200);
                }
            }

            @Override
            public void onFinished() {
                TrStatic.logDebug("6");
                // The only place in this request where the loading indicator is dismissed.
                loading.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                TrStatic.logDebug("3");
            }

            // Logs on each hash computation and otherwise keeps the default hash.
            @Override
            public int hashCode() {
                TrStatic.logDebug("4");
                return super.hashCode();
            }
        });

    }

    /**
     * 属性初始化
     */
    public void initViews() {
        sendCodeButton = (Button) $(R.id.btn_djs);
        phoneEdit = (EditText) $(R.id.tel);
        EditText passwordEdit = (EditText) $(R.id.password);
        codeEdit = (EditText) $(R.id.code);
        EditText inviteCodeEdit = (EditText) $(R.id.yaoqingcode);
        payCodeText = (TextView) $(R.id.paycode);
        submitButton = (Button) $(R.id.registerpost);
        payCodeText.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Taps on the pay-code view are received but do nothing.
        if (view.getId() == R.id.paycode) {
            // 支付码无需处理
        } else if (view.getId() == R.id.login) {
            goToLogin();
        } else if (view.getId() == R.id.btn_djs) {// 发送验证码

            sendVerificationCode();
        }
        else if (view.getId() == R.id.registerpost) {
            submitCancellation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancle_llation);

        // Set before Minit is called, together with the title.
        hasEvenBus=true;
        titleBar = "注销账号";

        Minit(this);

        initViews();

        UserInfo userInfo = JsonPrefs.getObject(context,"userinfo",UserInfo.class);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TrStatic.logDebug("销毁了");
        // Asks the app component to cancel its SMS handlers when this screen is destroyed.
        TrStatic.getAppComponent().cancelSmsHandlers();
    }

    /**
     * Drives the send button's lock and remaining-seconds label.
     */
    private class CancelCountdownTimer extends CountDownTimer {

        public CancelCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setText("重新获取验证码");
            sendCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setClickable(false);
            // 30999 ms left truncates to "30s".
            sendCodeButton.setText(millisUntilFinished / 1000 + "s");
        }

    }

    public void goToLogin() {
        Intent intent = new Intent();
        intent.setClass(CancelActivity.this, LoginActivity.class);
        startActivity(intent);
        // Finishing here means Back from the login screen does not return to account cancellation.
        this.finish();

    }


    public void submitCancellation() {
        // Empty or whitespace-only fields stop submission with a prompt, the phone check coming
        // first; the text itself is sent untrimmed.
        if ("".equals(phoneEdit.getText().toString().trim())) {
            TrStatic.showToastWithContext(CancelActivity.this, "请输入手机号");
        }
       else if ("".equals(codeEdit.getText().toString().trim())) {

            TrStatic.showToastWithContext(CancelActivity.this, "请输入验证码");
        }
        else {
            submitVerifyCode("86",phoneEdit.getText().toString(),codeEdit.getText().toString());
        }

    }

    /**
     * 请求验证码
     *
     * @param area 区号
     * @param tel  手机号
     */
    public void requestSmsCode(String area, String tel) {
        TrStatic.getAppComponent().sendVerificationCode(area, tel);
    }

    /**
     * 提交验证码
     *
     * @param area 区号
     * @param tel  手机号
     * @param code 验证码
     */
    public void submitVerifyCode(final String area, final String tel, String code) {
        // No result returns from this call; success comes back through doEvent as code 10003,
        // which then starts cancelAccount.
        TrStatic.getAppComponent().submitVerificationCode(area,tel,code,10003);
    }
}
