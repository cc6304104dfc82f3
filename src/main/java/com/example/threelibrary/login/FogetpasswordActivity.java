/*
 * Resets a password by phone verification. The send-code button validates the number, starts a
 * 60-second button countdown and asks the app component to SMS a code. Submit checks that all
 * three fields are filled, then hands the code to the app component along with event code 10006.
 * That event, arriving in doEvent, triggers resetPassword, which sends the phone number and new
 * password to /reRegister. On typeCode 1 the user is sent to LoginActivity; otherwise the server
 * message is shown.
 */
package com.example.threelibrary.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.PhoneUtils;
import com.example.threelibrary.util.TrStatic;
import com.gyf.immersionbar.ImmersionBar;

public class FogetpasswordActivity extends BaseActivity implements View.OnClickListener {
    Button sendCodeButton,submitButton;
    EditText telEditText,passwordEditText,codeEditText;
    TextView loginLink;
    @Override
    public void doEvent(MessageBean eventMessage) {
        // 10006: the verification code was accepted
        if (eventMessage.getCode() == 10006) {
            resetPassword();
        }
        super.doEvent(eventMessage);
    }
    public void sendVerifyCode () {
        if (!PhoneUtils.isMobile(telEditText.getText().toString())) {
            TrStatic.showToastWithContext(this, "请输入正确的手机号");
            return;
        }
        // A new timer is created per request: 60000 ms in total, ticking every 1000 ms.
        SmsCountDownTimer mCountDown = new SmsCountDownTimer(60000, 1000);
        mCountDown.start();
        // The countdown starts before the SMS request is issued, and "86" is passed as the area
        // code.
        this.sendSmsCode("86", telEditText.getText().toString());
    }

    public void initViews () {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.main).init();
        sendCodeButton = (Button) this.$(R.id.btn_djs);
        telEditText = (EditText) this.$(R.id.tel);
        passwordEditText = (EditText) this.$(R.id.password);
        codeEditText = (EditText) this.$(R.id.code);
        loginLink = (TextView) this.$(R.id.login);
        submitButton = (Button) this.$(R.id.submit);
        // Outside dark mode the submit text is forced to the black text color.
        if (!darkMode){
            submitButton.setTextColor(getResources().getColor(R.color.black_text_color));
        }

        sendCodeButton.setOnClickListener(this);
        loginLink.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }
    public void goToLogin(){
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_djs) {
            sendVerifyCode();
        }else if (v.getId() == R.id.login) {
           goToLogin();
        }else if (v.getId() == R.id.submit) {
            validateAndSubmit();
        }
    }
    private class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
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
            // Integer division drops the fraction, so 59400 ms remaining shows "59s". Clickability
            // is cleared on each tick, beginning with the tick CountDownTimer delivers at start.
            sendCodeButton.setText(millisUntilFinished/1000+"s");
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login_forgetpassword);
        hasEvenBus = true;
        Minit(this);
        initViews();
    }
    public void resetPassword () {
        // Called only from doEvent on code 10006, after the verification step has reported back.
        // The request carries no verification code itself, only tel and password.
        org.xutils.http.RequestParams requestParams = TrStatic.buildRequestParams("/reRegister");
        requestParams.addQueryStringParameter("tel",telEditText.getText().toString());
        requestParams.addQueryStringParameter("password",passwordEditText.getText().toString());

        org.xutils.x.http().get(requestParams, new org.xutils.common.Callback.CacheCallback<String>() {
            @Override
            public int hashCode() {
                TrStatic.logDebug("4");
                return super.hashCode();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException arg0) {
                TrStatic.logDebug("5");
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                TrStatic.logDebug("3");
            }

            @Override
            public void onFinished() {
                TrStatic.logDebug("6");
            }

            @Override
            public boolean onCache(String arg0) {
                TrStatic.logDebug("1");
                return false;
            }

            @Override
            public void onSuccess(String arg0) {
                // typeCode 1 means the reset succeeded and the user is forwarded to LoginActivity;
                // any other code shows the server's msg in a dialog.
                ResultBean resultBean = ResultParser.parseBean(arg0, UserInfo.class);
                int type = resultBean.getTypeCode();
                if (type == 1) {

                    TrStatic.showToast("密码修改成功,去登录");
                    Intent intent = new Intent();
                    intent.setClass(FogetpasswordActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    TrStatic.showMessageDialog(resultBean.getMsg());
                }


            }
        });
    }
    public void sendSmsCode (String areaCode, String tel) {
        TrStatic.getAppComponent().sendVerificationCode(areaCode, tel);
    }
    /**
     * Checks phone, password, then code, and stops at the first empty one. Trimming is used only
     * for the empty test; the untrimmed text is what gets submitted.
     */
    public void validateAndSubmit () {
        if ("".equals(telEditText.getText().toString().trim())) {
            TrStatic.showToastWithContext(this,"请输入手机号");
            return;
        }
        if ("".equals(passwordEditText.getText().toString().trim())) {
            TrStatic.showToastWithContext(this,"请输入密码");
            return;
        }
        if ("".equals(codeEditText.getText().toString().trim())) {
            TrStatic.showToastWithContext(this,"请输入验证码");
            return;
        }
        submitResetRequest ("86", telEditText.getText().toString(), codeEditText.getText().toString());
    }
    public void submitResetRequest (String areaCode, String tel, String code) {
        // The 10006 passed here is the code that later reaches doEvent and triggers resetPassword.
        TrStatic.getAppComponent().submitVerificationCode(areaCode, tel, code, 10006);
    }
}
