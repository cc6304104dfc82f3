/*
 * Demo screen for casting a video over DLNA: one button searches the network and keeps the most
 * recently added device, and another casts a fixed video URL to it. The cast service is bound in
 * onStart and unbound in onStop, so searching and casting work only while the activity is started.
 * The shared device field links the two buttons; casting before any device is found only shows a
 * toast.
 */
package com.example;

import android.os.Bundle;
import android.view.View;

import com.android.cast.dlna.dmc.DLNACastManager;
import com.android.cast.dlna.dmc.OnDeviceRegistryListener;
import com.android.cast.dlna.dmc.control.ICastInterface;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.CastObject;
import com.example.threelibrary.util.TrStatic;

import org.fourthline.cling.model.meta.Device;

import toast.ToastUtil;

public class DLNADemoActivity extends BaseActivity {
    /**
     * Set by the registry listener's onDeviceAdded callback and read by the cast button; it is
     * null until a device appears.
     */
    Device device;

    @Override
    public void active_back(View mView) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dlan_demo);
        Minit(this, true);
        // Each listener is an anonymous class with an empty body, which compiles only because the
        // interfaces leave nothing abstract, so every event keeps the interfaces' default
        // behavior.
        DLNACastManager.getInstance().registerActionCallbacks(new ICastInterface.CastEventListener() {},
                new ICastInterface.PlayEventListener() {}, new ICastInterface.PauseEventListener() {},
                new ICastInterface.StopEventListener() {}, new ICastInterface.SeekToEventListener() {});
        findViewById(R.id.start_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DLNACastManager.getInstance().search(null, 60);
                // Registered after the search starts; each device added later overwrites the
                // stored one, so the last device found becomes the cast target.
                DLNACastManager.getInstance().registerDeviceListener(new OnDeviceRegistryListener() {
                    @Override
                    public void onDeviceAdded(Device device) {
                        DLNADemoActivity.this.device = device;
                        ToastUtil.showWithTag("onDeviceAdded", "");
                    }

                    @Override
                    public void onDeviceRemoved(Device device) {
                        ToastUtil.showWithTag("onDeviceRemoved", "");
                    }
                });
            }
        });

        findViewById(R.id.start_cast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device == null) {
                    TrStatic.showToast("device为空");
                } else {
                    //执行投屏
                    DLNACastManager.getInstance().cast(device, CastObject.CastVideo.newInstance(TrStatic.webRootUrl + "/media/sermon.mp4", "只是id",
                            "这是标题"));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {/**在onStart中绑定投屏服务*/
        DLNACastManager.getInstance().bindCastService(this);
        super.onStart();
    }

    @Override
    protected void onStop() {/**在onStop中解绑投屏服务*/
        DLNACastManager.getInstance().unbindCastService(this);
        super.onStop();
    }
}
