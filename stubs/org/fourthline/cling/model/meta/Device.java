/*
 * Stand-in for Cling's Device (org.fourthline.cling, not served): a renderer on the network. No UPnP
 * network is reached here; a device is made by whoever adds it to the DLNACastManager stand-in, and it
 * keeps the address of what was cast to it.
 */
package org.fourthline.cling.model.meta;

public class Device {
    private final String name;
    private String castUrl;

    public Device(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The address last cast to this device (null before any cast). */
    public String getCastUrl() {
        return castUrl;
    }

    public void play(String url) {
        castUrl = url;
    }
}
