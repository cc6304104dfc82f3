/*
 * Screen with two toggle buttons and an open view for NoticePushSettings. Each toggle flips its
 * stored flag and then relabels itself from the value read back, and the open view calls
 * NoticePushSettings.open with this activity.
 */
package com.obrania.tingshudaren;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import notice.NoticePushSettings;

public class HuiDemoActivity extends LocationBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hui_demo);
        Minit(this);

        setupButtons();
    }

    public void setupButtons() {

        final Button noticePushButton = findViewById(R.id.notice_push);
        // The label is built from the stored flag: "已开启" when on, "已关闭" when off.
        noticePushButton.setText("消息推送: " + (NoticePushSettings.isNoticePushEnabled() ? "已开启" : "已关闭"));
        noticePushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is refreshed by reading the flag again after setting it, so it shows
                // the stored state rather than the assumed one.
                NoticePushSettings.setNoticePushEnabled(!NoticePushSettings.isNoticePushEnabled());
                noticePushButton.setText("消息推送: " + (NoticePushSettings.isNoticePushEnabled() ? "已开启" : "已关闭"));
            }
        });

        final Button autoResumeButton = findViewById(R.id.auto_resume);
        autoResumeButton.setText("自动推送: " + (NoticePushSettings.isAutoResumeEnabled() ? "已开启" : "已关闭"));
        autoResumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticePushSettings.setAutoResumeEnabled(!NoticePushSettings.isAutoResumeEnabled());
                autoResumeButton.setText("自动推送: " + (NoticePushSettings.isAutoResumeEnabled() ? "已开启" : "已关闭"));
            }
        });

        final View openView = findViewById(R.id.open);
        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticePushSettings.open(thisActivity);
            }
        });
    }
}
