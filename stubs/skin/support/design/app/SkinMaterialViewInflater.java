/*
 * Stand-in for skin-support (skin.support, Material views), not the real library. No skin packages
 * are available here, so it makes no skinnable views: createView returns null and the normal
 * inflater builds the view.
 */
package skin.support.design.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import skin.support.app.SkinLayoutInflater;

public class SkinMaterialViewInflater implements SkinLayoutInflater {
    public SkinMaterialViewInflater() {
    }

    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        return null;
    }
}
