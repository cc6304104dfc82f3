/*
 * Produces extractor arrays, either plainly or for a Uri with header lists. NONE is null, so
 * calling through it throws.
 */
package app.media.extractor;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.h_2;

import java.util.List;
import java.util.Map;

public interface ExtractorsFactory {


     h_2[] createExtractors();

    h_2[] createExtractorsForUri(Uri uri, Map<String, List<String>> headers);

    ExtractorsFactory NONE = null;


}
