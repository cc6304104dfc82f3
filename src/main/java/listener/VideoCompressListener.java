package listener;

/**
 * Progress of a video compression (PublichCircleActivity passes it to
 * VideoProcessor.progressListener). progress is a fraction from 0 to 1; the compressor calls
 * onComplete when the output file is written and onError when it fails.
 */
public interface VideoCompressListener {

    default void onProgress(float progress) {
    }

    default void onComplete() {
    }

    default void onError(Exception e) {
    }
}
