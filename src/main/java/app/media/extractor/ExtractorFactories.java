/*
 * createExtractors ignores its Uri and Map arguments and returns whatever the given factory's
 * createExtractors produces.
 */
package app.media.extractor;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.h_2;

import java.util.Map;

public final class ExtractorFactories {


    static {
        ExtractorsFactory eee = ExtractorsFactory.NONE;
    }


    public static h_2[] createExtractors(ExtractorsFactory factory, Uri any, Map Map) {
        return factory.createExtractors();
    }
}
