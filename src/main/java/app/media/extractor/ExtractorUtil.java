/*
 * prepare takes an input and has an empty body, so calling it does nothing.
 */
package app.media.extractor;

public final class ExtractorUtil {


    public static void prepare(com.google.android.exoplayer2.extractor.a_2.f_2 input) {

    }
}
