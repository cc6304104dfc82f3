package app.gif;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.Resource;

/**
 * Turns a FrameSource into a Bitmap for a Glide-style decode pipeline, drawing the result through
 * the shared BitmapPool.
 */
public final class GifFrameDecoder implements ResourceDecoder<GifDecoder, Bitmap> {
    private final BitmapPool bitmapPool;

    public GifFrameDecoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }


    @Override
    public boolean handles(@NonNull GifDecoder source, @NonNull Options options) {
        // Accepts every source, whatever the options.
        return true;
    }


    /**
     * The width, height and options are ignored; each call takes the next frame from the source.
     */
    @Override
    public Resource<Bitmap> decode(@NonNull GifDecoder source, int width, int height,
                                   @NonNull Options options) {
        return BitmapResource.obtain(source.getNextFrame(), bitmapPool);
    }
}
