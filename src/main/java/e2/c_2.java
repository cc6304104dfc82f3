package e2;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import com.bumptech.glide.load.resource.bitmap.VideoDecoder;

import java.io.InputStream;

/**
 * Loads an {@link InputStream} for a {@link Uri} accepted by {@code MediaStoreUtil.isMediaStoreVideoUri}, but only when the
 * requested size passes {@code MediaStoreUtil.isThumbnailSize} and the {@code VideoDecoder.TARGET_FRAME} option is -1.
 */
public class c_2 implements ModelLoader<Uri, InputStream> {
    private final Context a;

    public c_2(Context context) {
        // Stores the application context rather than the one passed in, so a long-lived loader
        // never holds a shorter-lived context.
        this.a = context.getApplicationContext();
    }

    // True only when the VideoDecoder.TARGET_FRAME option is set to -1.
    private boolean e(Options options) {
        Long dsizeObj = options.get(VideoDecoder.TARGET_FRAME);
        // The null check must come first, because comparing a null Long to -1 unboxes it and
        // throws NullPointerException.
        return dsizeObj != null && dsizeObj == -1;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(Uri model, int width, int height, Options options) {
        // Both conditions must hold. A missing option or any value other than -1 returns null.
        if (MediaStoreUtil.isThumbnailSize(width, height) && e(options)){
            return new ModelLoader.LoadData<>(
                    new ObjectKey(model),
                    ThumbFetcher.buildVideoFetcher(a, model));
        }
        return null;
    }

    @Override
    public boolean handles(Uri model) {
        return MediaStoreUtil.isMediaStoreVideoUri(model);
    }

    /**
     * Creates {@link c_2} instances.
     */
    public static class a_2 implements ModelLoaderFactory<Uri, InputStream> {
        private final Context a;

        public a_2(Context appContext) {
            this.a = appContext;
        }

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new c_2(a);
        }

        @Override
        public void teardown() {
        }
    }
}
