/*
 * Stand-in for DLNA-Cast's ICastInterface (com.android.cast.dlna, not served): the renderer's event
 * listeners, which the caller implements with no methods.
 */
package com.android.cast.dlna.dmc.control;

public interface ICastInterface {
    interface CastEventListener {
    }

    interface PlayEventListener {
    }

    interface PauseEventListener {
    }

    interface StopEventListener {
    }

    interface SeekToEventListener {
    }
}
