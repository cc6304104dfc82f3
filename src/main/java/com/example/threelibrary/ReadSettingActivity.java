/*
 * Lets the user choose one of three read-aloud modes and stores the choice in the shared cache
 * under CacheKey_Read_Type. onCreate highlights the option that matches the cached value, attaches
 * tutorial-video links to each option's centre text, and attaches click handlers to each option. A
 * click clears all three options, then marks and stores the chosen one. It then calls
 * onReadTypeChanged, which sends event 10024 and uploads the new setting.
 */
package com.example.threelibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.video.BigVideoActivity;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class ReadSettingActivity extends BaseActivity {
    /**
     * Runs after the cache has been updated, so the event and the upload both see the new value.
     */
    public void onReadTypeChanged() {
        sendEvent(10024, null);
        uploadReadSetting();
    }

    public void uploadReadSetting() {
        // The cached value is sent as the readType body parameter; the response and any failure
        // are ignored.
        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/insertReadSetting");
        String readSetting = TrStatic.getCacheValue("CacheKey_Read_Type");
        params.addBodyParameter("readType", readSetting);
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {

            @Override
            public void onSuccess(String result, int what) {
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
        });
    }

    /**
     * Clears the selection and highlight on all three options, so after a click exactly one option
     * is highlighted.
     */
    public void resetReadOptions() {
        findSuperTextView(R.id.read_select).setSelectedState(false);
        findSuperTextView(R.id.read_direct).setSelectedState(false);
        findSuperTextView(R.id.read_no).setSelectedState(false);
        findSuperTextView(R.id.read_select).setBackgroundResource(R.color.transparent);
        findSuperTextView(R.id.read_direct).setBackgroundResource(R.color.transparent);
        findSuperTextView(R.id.read_no).setBackgroundResource(R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_setting);
        Minit(this);
        String readValue = TrStatic.getCacheValue("CacheKey_Read_Type");
        // 3002 selects read_select and 3001 selects read_direct; a blank or any other cached value
        // shows read_no.
        if (!StringUtils.isBlank(readValue) && readValue.equals("3002")) {
            findSuperTextView(R.id.read_select).setSelectedState(true);
            findSuperTextView(R.id.read_select).setBackgroundResource(R.color.title_layout_bg_20);
        } else if (!StringUtils.isBlank(readValue) && readValue.equals("3001")) {
            findSuperTextView(R.id.read_direct).setSelectedState(true);
            findSuperTextView(R.id.read_direct).setBackgroundResource(R.color.title_layout_bg_20);
        } else {
            findSuperTextView(R.id.read_no).setSelectedState(true);
            findSuperTextView(R.id.read_no).setBackgroundResource(R.color.title_layout_bg_20);
        }
        // The click_long view opens its own tutorial video in BigVideoActivity.
        findViewById(R.id.click_long).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ReadSettingActivity.this.thisActivity, BigVideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("videoUrl", "http://videos.example/uploads/jalmerio/长按朗读.mp4");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Tapping an option's centre text plays that option's tutorial video instead of changing
        // the mode.
        findSuperTextView(R.id.read_select).getCenterTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ReadSettingActivity.this.thisActivity, BigVideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("videoUrl", "http://videos.example/uploads/jalmerio/点击选中朗读.mp4");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        findSuperTextView(R.id.read_direct).getCenterTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ReadSettingActivity.this.thisActivity, BigVideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("videoUrl", "http://videos.example/uploads/jalmerio/点击直接朗读.mp4");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        findSuperTextView(R.id.read_select).setTouchable(false);
        findSuperTextView(R.id.read_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetReadOptions();
                findSuperTextView(R.id.read_select).setSelectedState(true);
                // read_select stores 3002 and read_direct stores 3001, the same values onCreate
                // checks.
                TrStatic.saveCacheObject("CacheKey_Read_Type", 3002);
                findSuperTextView(R.id.read_select).setBackgroundResource(R.color.title_layout_bg_20);
                onReadTypeChanged();
            }
        });

        findSuperTextView(R.id.read_direct).setTouchable(false);
        findSuperTextView(R.id.read_direct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetReadOptions();
                findSuperTextView(R.id.read_direct).setSelectedState(true);
                TrStatic.saveCacheObject("CacheKey_Read_Type", 3001);
                findSuperTextView(R.id.read_direct).setBackgroundResource(R.color.title_layout_bg_20);
                onReadTypeChanged();
            }
        });

        findSuperTextView(R.id.read_no).setTouchable(false);
        findSuperTextView(R.id.read_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetReadOptions();
                findSuperTextView(R.id.read_no).setSelectedState(true);
                // read_no removes the key instead of storing a value, and onCreate shows a missing
                // value as read_no next time.
                TrStatic.removeCache("CacheKey_Read_Type");
                findSuperTextView(R.id.read_no).setBackgroundResource(R.color.title_layout_bg_20);
                onReadTypeChanged();
            }
        });
    }
}
