/*
 * Stand-in for DLNA-Cast's DLNACastManager (com.android.cast.dlna, not served; Cling under it is not
 * served either). There is no UPnP network here: a search finds no device; a device comes only from
 * addDevice (a test), and a cast hands the video's address to that device.
 */
package com.android.cast.dlna.dmc;

import android.content.Context;

import com.android.cast.dlna.dmc.control.ICastInterface;
import com.example.threelibrary.model.CastObject;

import org.fourthline.cling.model.meta.Device;

import java.util.ArrayList;
import java.util.List;

public class DLNACastManager {
    private static final DLNACastManager INSTANCE = new DLNACastManager();
    private final List<Device> devices = new ArrayList<>();
    private final List<OnDeviceRegistryListener> listeners = new ArrayList<>();

    public static DLNACastManager getInstance() {
        return INSTANCE;
    }

    /** No renderer reports events here, so the listeners are never called. */
    public void registerActionCallbacks(ICastInterface.CastEventListener cast, ICastInterface.PlayEventListener play,
            ICastInterface.PauseEventListener pause, ICastInterface.StopEventListener stop,
            ICastInterface.SeekToEventListener seekTo) {
    }

    public void bindCastService(Context context) {
    }

    /** The registry goes with the service: its devices and listeners are dropped. */
    public void unbindCastService(Context context) {
        devices.clear();
        listeners.clear();
    }

    /** Finds nothing: no UPnP network is reached. */
    public void search(Object deviceType, int maxSeconds) {
    }

    /** Tells the listener of the devices known so far and of each one added later. */
    public void registerDeviceListener(OnDeviceRegistryListener listener) {
        listeners.add(listener);
        for (Device device : devices) {
            listener.onDeviceAdded(device);
        }
    }

    /** A renderer appears on the network (only a test adds one). */
    public void addDevice(Device device) {
        devices.add(device);
        for (OnDeviceRegistryListener listener : new ArrayList<>(listeners)) {
            listener.onDeviceAdded(device);
        }
    }

    public void cast(Device device, CastObject.CastVideo video) {
        device.play(video.getUrl());
    }
}
