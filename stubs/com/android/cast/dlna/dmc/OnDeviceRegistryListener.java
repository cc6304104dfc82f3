/*
 * Stand-in for DLNA-Cast's OnDeviceRegistryListener (com.android.cast.dlna, not served).
 */
package com.android.cast.dlna.dmc;

import org.fourthline.cling.model.meta.Device;

public interface OnDeviceRegistryListener {
    void onDeviceAdded(Device device);

    void onDeviceRemoved(Device device);
}
