/*
 * ExtractorOutput that discards everything: track returns a new g_2 on every call, and endTracks
 * and seekMap do nothing.
 */
package app.media.extractor;

import com.google.android.exoplayer2.extractor.g_2;
import com.google.android.exoplayer2.extractor.s_2;
import com.google.android.exoplayer2.extractor.u_2;

public final class DummyExtractorOutput implements ExtractorOutput {

    @Override
    public u_2 track(int id, int type) {
        return new g_2();
    }

    @Override
    public void endTracks() {
        // Do nothing.
    }

    @Override
    public void seekMap(s_2 seekMap) {
        // Do nothing.
    }

}
