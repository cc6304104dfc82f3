/*
 * Stand-in for UMeng Share's WeChat callback screen (com.umeng.socialize.weixin.view), not the real
 * library. The real one receives WeChat's answer and hands it to UMShareAPI; with no WeChat SDK here
 * there is no answer to hand on, so it closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
