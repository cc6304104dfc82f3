/*
 * Stand-in for the AMap 3D map SDK's CameraPosition (com.amap.api:3dmap): the map centre.
 */
package com.amap.api.maps.model;

public class CameraPosition {
    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
