/*
 * Base class for renderers that holds a listener and a clock between init and release. Subclasses
 * read the clock through getClock and report readiness with notifyListener, and they supply the
 * media clock, output, prepare and stream.
 */
package app.renderer;

import com.google.android.exoplayer2.g2_2;
import com.google.android.exoplayer2.l2_2;
import com.google.android.exoplayer2.m_2;

import app.clock.Clock;

import app.source.Source;
import app.source.TrackGroups;

import app.playback.PlaybackSettings;

import app.util.Checks;

public abstract class TrackRenderer{
    public interface Listener {
        void onReady();
    }

    private Listener listener;
    private  Clock clock;

    protected final Clock getClock() {
        // clock is null before init and after release; the value passes through
        // Checks.checkNotNull.
        return Checks.checkNotNull(clock);
    }

    public void init(Listener listener, Clock clock) {
        this.listener = listener;
        this.clock = clock;
    }


    protected final void notifyListener() {
        // With no listener, as before init or after release, the notification is dropped.
        if (listener != null) {
            listener.onReady();
        }
    }

    /**
     * Called when the renderer is released.
     */
    public void release() {
        listener = null;
        clock = null;
    }

    public abstract RendererParameters getMediaClock();


    public boolean isReady() {
        return false;
    }


    public abstract void setOutput(Object output);

    public abstract PrepareResult prepare(g2_2[] streamFormats, TrackGroups trackGroup,
                                               Source.PeriodId mediaPeriodId, l2_2 timeline) throws m_2;

    public void onPlaybackParametersChanged(PlaybackSettings playbackParameters) {}

    public abstract void setStream(RendererParameters stream);

}
