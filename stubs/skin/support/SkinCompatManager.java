/*
 * Stand-in for skin-support (skin.support), not the real library. It keeps the registered view
 * inflaters and the name of the chosen skin (SharedPreferences "skin_stand_in", key "skin_name",
 * empty = the default look). No skin packages exist here, so loading a skin applies nothing: the
 * name is saved or read, and the default look stays.
 */
package skin.support;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import skin.support.app.SkinLayoutInflater;

public class SkinCompatManager {
    private static final String PREFS = "skin_stand_in";
    private static final String KEY_SKIN_NAME = "skin_name";
    private static volatile SkinCompatManager instance;

    private final Context context;
    private final List<SkinLayoutInflater> inflaters = new ArrayList<>();
    private String skinName = "";

    private SkinCompatManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SkinCompatManager withoutActivity(Application application) {
        synchronized (SkinCompatManager.class) {
            if (instance == null || instance.context != application.getApplicationContext()) {
                instance = new SkinCompatManager(application);
            }
        }
        return instance;
    }

    /** The manager set up by withoutActivity, or null before that. */
    public static SkinCompatManager getInstance() {
        return instance;
    }

    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        inflaters.add(inflater);
        return this;
    }

    /** Loads the last chosen skin; only the default look exists here. */
    public void loadSkin() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        skinName = prefs.getString(KEY_SKIN_NAME, "");
        if (!skinName.isEmpty()) {
            Log.w("SkinCompatManager", "skin \"" + skinName + "\" is not available; keeping the default look");
        }
    }

    /**
     * Chooses a skin (strategy as in skin-support, e.g. 1 = built-in resources). The choice is
     * saved, but no skin resources exist here, so the look stays the default.
     */
    public void loadSkin(String skinName, int strategy) {
        this.skinName = skinName == null ? "" : skinName;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_SKIN_NAME, this.skinName).apply();
        Log.w("SkinCompatManager", "skin \"" + this.skinName + "\" is not available; keeping the default look");
    }

    /** Back to the default look (forgets the chosen skin). */
    public void restoreDefaultTheme() {
        skinName = "";
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_SKIN_NAME).apply();
    }
}
