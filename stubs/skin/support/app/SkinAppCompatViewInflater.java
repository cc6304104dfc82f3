/*
 * Stand-in for skin-support (skin.support, AppCompat views), not the real library. No skin packages
 * are available here, so it makes no skinnable views: createView returns null and the normal
 * inflater builds the view.
 */
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SkinAppCompatViewInflater implements SkinLayoutInflater {
    public SkinAppCompatViewInflater() {
    }

    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        return null;
    }
}
