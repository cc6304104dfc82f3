/*
 * Adds AMap location lookup and download-service hookup to the shared base activity. When the base
 * calls canLocationCallBack, a new client is built in high-accuracy mode with a 10-second interval
 * and started. Its listener stops the client on the first callback and, if the error code is zero,
 * posts the latitude and longitude under event code 10027. In the activity whose activityName is
 * "HomeActivity", an incoming event 10026 calls canLocation.
 */
package com.obrania.tingshudaren;

import android.content.Intent;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.threelibrary.AppApplication;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.service_download.BaseDownloadAriaService;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.TrStatic;

/**
 * 定位类
 */
public class LocationBaseActivity extends BaseActivity {

    /**
     * Null until initLocation runs; each call replaces it with a new client, and the listener
     * reads it to stop itself.
     */
    public AMapLocationClient locationClient = null;

    /**
     * 初始化定位对象并开始定位
     */
    @Override
    public void canLocationCallBack() {
        if(AppApplication.debugMode){
            TrStatic.showToast("盛情成功了");
        }
        // Exceptions from initLocation are only printed, and startLocation runs only when it
        // succeeds.
        try {
            initLocation();
            locationClient.startLocation();
        } catch (Exception e) {

            e.printStackTrace();
        }
        // The base handler runs whether or not the client started.
        super.canLocationCallBack();
    }


    /**
     * 初始化定位
     *
     */
    public void initLocation() throws Exception {
        //初始化client
        locationClient = new AMapLocationClient(thisActivity);
        //设置定位配置,回调监听
        AMapLocationListener locationListener = new AMapLocationListener() {

            @Override
            public void onLocationChanged(AMapLocation amapLocation ) {

                // Stopping on the first callback gives at most one result per startLocation, even
                // with the 10-second interval; a non-zero error code sends nothing.
                locationClient.stopLocation();
                if (amapLocation.getErrorCode() != 0) {
                    return;
                }
                double lat=amapLocation.getLatitude();
                double lng=amapLocation.getLongitude();

                SuperBean latLngMsg=new SuperBean();
                // Coordinates travel as strings made by concatenation, e.g. 31.23 becomes "31.23".
                latLngMsg.setLat(lat+"");
                latLngMsg.setLng(lng+"");
                sendEvent(10027, latLngMsg); //通知外界经纬度

            }
        };
        //设置监听
        locationClient.setLocationListener(locationListener);
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 1000*10 is 10,000 ms.
        mOption.setInterval(1000*10);// 设置定位间隔

        mOption.isOnceLocation();// 仅查询是否单次定位，结果未使用
        locationClient.setLocationOption(mOption);

    }


    @Override
    public BaseDownloadAriaService getDownloadAriaService(IBinder iBinder) {
        // Works only if the binder is BaseDownloadAriaService's LocalBinder; any other binder
        // throws ClassCastException.
        return ((BaseDownloadAriaService.LocalBinder) iBinder).getService();
    }

    @Override
    public Intent getDownloadAriaServiceIntent() {
        return new Intent(this, BaseDownloadAriaService.class);    }

    @Override
    public void doEvent(MessageBean messageBean) {
        // Only the activity named HomeActivity reacts to code 10026; every event still reaches the
        // base handler.
        if("HomeActivity".equals(activityName)){
            if (messageBean.getCode() == 10026) {
                canLocation();
            }
        }

        super.doEvent(messageBean);
    }
}
