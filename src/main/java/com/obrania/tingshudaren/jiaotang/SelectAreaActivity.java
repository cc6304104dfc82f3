/*
 * Lets the user pick a place on an AMap map and hands an address back to the screen that opened
 * it. onCreate seeds selectedLatLng from TrStatic's stored coordinates, and each time the camera
 * stops moving, selectedLatLng becomes the new map centre. The search button forwards that point
 * to SearchableActivity with request code 10. The confirm button returns result code 10 with an
 * "address" extra, but only when address is not blank.
 */
package com.obrania.tingshudaren.jiaotang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.obrania.tingshudaren.LocationBaseActivity;
import com.obrania.tingshudaren.R;
import com.obrania.tingshudaren.listenshengjing.ListenZhangActivity;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;

import toast.ToastUtil;

/**
 * Both the title-bar buttons and any adapter item click land here; the click wiring lives in
 * SelectAreaActivity_ViewBinding.
 */
public class SelectAreaActivity extends LocationBaseActivity implements AdapterView.OnItemClickListener {
    @BindView(R.id.search)
    public LinearLayout search;
    @BindView(R.id.title_left)
    public LinearLayout title_left;
    @BindView(R.id.title_left_tv)
    public TextView title_left_tv;
    @BindView(R.id.title_text)
    public TextView title_text;
    private AMap aMap;
    private MapView mapView;
    /**
     * Null until onCreate runs; after that it holds the last map centre, which the search button
     * reads.
     */
    public LatLng selectedLatLng;
    public CameraPosition cameraPosition;
    /**
     * Starts as "", so confirming before an address is set only shows the toast.
     */
    public String address;

    public SelectAreaActivity() {
        super();
        selectedLatLng = null;
        cameraPosition = null;
        address = "";
    }

    /**
     * The intent used here is the one that launched this screen, so its incoming extras travel on
     * to the search screen or back with the result.
     */
    @OnClick({R.id.title_left, R.id.search})
    public void getEvent(View v) {
        Intent intent = getIntent();
        switch (v.getId()) {
            case R.id.title_left:
                if (StringUtils.isBlank(address)) {
                    TrStatic.showToastWithContext(thisActivity, "请选择地址");
                    return;
                }
                intent.putExtra("address", address);
                setResult(10, intent);
                finish();
                break;
            case R.id.search:
                intent.setClass(this, SearchableActivity.class);
                // Sends the centre where the camera last stopped, or the seeded TrStatic point if
                // the camera has not moved yet.
                intent.putExtra("lat", selectedLatLng.latitude);
                intent.putExtra("lng", selectedLatLng.longitude);
                startActivityForResult(intent, 10);
                overridePendingTransition(0, 0);
                break;
        }
    }

    @Override
    public void dobusiness(Context mAty, int position) {

    }

    public void initTitles() {
        title_text.setText("选择地理位置");
        title_left_tv.setText("确定");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the reply to the search launch, which used request code 10, and only when
        // that reply also uses result code 10.
        if (requestCode == 10 && resultCode == 10) {
            data.getDoubleExtra("lat", TrStatic.latitude);
            data.getDoubleExtra("lng", TrStatic.longitude);
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_area);
        Minit(this, true);
        initTitles();
        mapView = findViewById(R.id.map);
        // MapView must receive the activity's onCreate before getMap is called.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        selectedLatLng = new LatLng(TrStatic.latitude, TrStatic.longitude);
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            public void onCameraChange(CameraPosition camerapos) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition1) {
                // Runs only when a camera move finishes, not during the drag, so the search button
                // uses where the map came to rest.
                selectedLatLng = cameraPosition1.target;
                if (cameraPosition != null) {
                    ToastUtil.log("1a");
                    if (("" + cameraPosition.target.latitude).equals("" + cameraPosition1.target.latitude) && ("" + cameraPosition.target.longitude).equals("" + cameraPosition1.target.longitude)) {
                        ToastUtil.log("位置没变");
                    } else {
                        cameraPosition = cameraPosition1;
                        ToastUtil.log("结束" + cameraPosition1.target + "//" + cameraPosition.target);
                    }
                }
            }
        });
        aMap.setMyLocationEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent();
        intent.setClass(thisActivity, ListenZhangActivity.class);
        startActivity(intent);
    }
}
