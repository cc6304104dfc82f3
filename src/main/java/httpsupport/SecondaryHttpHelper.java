package httpsupport;

import android.content.Context;

import httpclient.HttpHelper;

/**
 * A second HttpHelper store in its own database. AppApplication.initApp creates one and keeps no
 * reference; nothing in the tree reads from it.
 */
public class SecondaryHttpHelper extends HttpHelper {
    public SecondaryHttpHelper(Context context) {
        super(context, "http_cache_2.db");
    }
}
