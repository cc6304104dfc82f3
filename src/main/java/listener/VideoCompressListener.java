package listener;

import com.hw.videoprocessor.util.VideoProgressListener;

/**
 * Progress of a video compression (PublichCircleActivity passes it to
 * VideoProcessor.progressListener, which takes the library's VideoProgressListener). progress is a
 * fraction from 0 to 1; the compressor calls onComplete when the output file is written and
 * onError when it fails.
 */
public interface VideoCompressListener extends VideoProgressListener {

    @Override
    default void onProgress(float progress) {
    }

    default void onComplete() {
    }

    default void onError(Exception e) {
    }
}
