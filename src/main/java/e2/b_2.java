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

import java.io.InputStream;

/**
 * Loads an {@link InputStream} for a {@link Uri} accepted by {@code MediaStoreUtil.isMediaStoreImageUri}, but only when the
 * requested size passes {@code MediaStoreUtil.isThumbnailSize}.
 */
public class b_2 implements ModelLoader<Uri, InputStream> {
    private final Context a;

    public b_2(Context context) {
        // Stores the application context rather than the one passed in, so a long-lived loader
        // never holds a shorter-lived context.
        this.a = context.getApplicationContext();
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(Uri model, int width, int height, Options options) {
        // A size that fails this check gets no load data, and other loaders may handle the request
        // instead.
        if (MediaStoreUtil.isThumbnailSize(width, height)) {
            return new ModelLoader.LoadData<>(
                new ObjectKey(model),
                ThumbFetcher.buildImageFetcher(a, model));
        }
        // Null here means this loader declines the request.
        return null;
    }

    @Override
    public boolean handles(Uri model) {
        return MediaStoreUtil.isMediaStoreImageUri(model);
    }

    /**
     * Creates {@link b_2} instances.
     */
    public static class a_2 implements ModelLoaderFactory<Uri, InputStream> {
        private final Context a;

        public a_2(Context appContext) {
            this.a = appContext;
        }

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new b_2(a);
        }

        @Override
        public void teardown() {
        }
    }
}
