package app.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/**
 * An {@link ResourceTranscoder} that uses the given {@link ResourceTranscoder} to transcode
 * {@link android.graphics.Bitmap}s to bytes and converts the given {@link android.graphics.drawable.Drawable} into a
 * {@link android.graphics.Bitmap}.
 */
public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
    private final BitmapPool bitmapPool;
    private final ResourceTranscoder<Bitmap, byte[]> bitmapEncoder;
    private final ResourceTranscoder<GifDrawable, byte[]> gifEncoder;

    public DrawableBytesTranscoder(
            BitmapPool bitmapPool,
            ResourceTranscoder<Bitmap, byte[]> bitmapEncoder,
            ResourceTranscoder<GifDrawable, byte[]> gifEncoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapEncoder = bitmapEncoder;
        this.gifEncoder = gifEncoder;
    }


    /**
     * Only BitmapDrawable and GifDrawable are handled. Any other drawable returns null, so callers
     * must handle a null result.
     */
    @Override
    public Resource<byte[]> transcode(Resource<Drawable> toTranscode, Options options) {
        Drawable drawable = toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // The bitmap is wrapped again with the pool for the bitmap encoder. On this path the
            // original drawable resource is not recycled here.
            Resource<Bitmap> bitmapResource = BitmapResource.obtain(bitmap, bitmapPool);
            return bitmapEncoder.transcode(bitmapResource, options);
        } else if (drawable instanceof GifDrawable) {
            // The original resource is passed through, so the gif encoder receives it unchanged.
            return gifEncoder.transcode(castToGif(toTranscode), options);
        } else {
            return null;
        }
    }

    /**
     * Call only after checking that get() is a GifDrawable. The cast through the raw type is
     * unchecked.
     */
    private static Resource<GifDrawable> castToGif(Resource<Drawable> toTranscode) {
        // This is safe because we match the instance of Drawable.
        return (Resource<GifDrawable>) (Resource) toTranscode;
    }
}
