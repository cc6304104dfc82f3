/*
 * Stand-in for the AMap 3D map SDK's AMap (com.amap.api:3dmap): no map is drawn; it keeps the camera
 * listener and the my-location flag it is given.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class AMap {
    private OnCameraChangeListener cameraChangeListener;
    private boolean myLocationEnabled;

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }
}
