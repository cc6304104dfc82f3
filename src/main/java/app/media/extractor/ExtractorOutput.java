/*
 * Receiver for extractor tracks by id and type, an end-of-tracks signal and a seek map.
 * PLACEHOLDER throws UnsupportedOperationException from every method, so it must be replaced
 * before any call.
 */
package app.media.extractor;

import com.google.android.exoplayer2.extractor.s_2;
import com.google.android.exoplayer2.extractor.u_2;

public interface ExtractorOutput {
    u_2 track(int id, int type);

    void endTracks();

    void seekMap(s_2 seekMap);

    ExtractorOutput PLACEHOLDER = new ExtractorOutput() {
        @Override
        public u_2 track(int id, int type) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void endTracks() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void seekMap(s_2 seekMap) {
            throw new UnsupportedOperationException();
        }
    };
}
