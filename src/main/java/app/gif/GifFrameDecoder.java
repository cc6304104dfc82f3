package app.gif;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.ResourceDecoder;

import bitmap.BitmapUtils;
import frames.FrameSource;
import options.Options;
import pool.BitmapPool;
import resource.Resource;

/**
 * Turns a FrameSource into a Bitmap for a Glide-style decode pipeline, drawing the result through
 * the shared BitmapPool.
 */
public final class GifFrameDecoder implements ResourceDecoder<FrameSource, Bitmap> {
    private final BitmapPool bitmapPool;

    public GifFrameDecoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }


    @Override
    public boolean handles(@NonNull FrameSource source, @NonNull Options options) {
        // Accepts every source, whatever the options.
        return true;
    }


    /**
     * The width, height and options are ignored; each call takes the next frame from the source.
     */
    @Override
    public Resource<Bitmap> decode(@NonNull FrameSource source, int width, int height,
                                   @NonNull Options options) {
        return BitmapUtils.obtain(source.nextFrame(), bitmapPool);
    }
}
