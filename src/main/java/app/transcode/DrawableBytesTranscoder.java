package app.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.pool.BitmapPool;
import app.gif.GifDrawable;
import app.bitmap.BitmapUtils;
import app.options.Options;
import app.resource.Resource;

/**
 * An {@link app.transcode.Transcoder} that uses the given {@link app.transcode.Transcoder} to transcode
 * {@link android.graphics.Bitmap}s to bytes and converts the given {@link android.graphics.drawable.Drawable} into a
 * {@link android.graphics.Bitmap}.
 */
public final class DrawableBytesTranscoder implements Transcoder<Drawable, byte[]> {
    private final BitmapPool bitmapPool;
    private final Transcoder<Bitmap, byte[]> bitmapEncoder;
    private final Transcoder<GifDrawable, byte[]> gifEncoder;

    public DrawableBytesTranscoder(
            BitmapPool bitmapPool,
            Transcoder<Bitmap, byte[]> bitmapEncoder,
            Transcoder<GifDrawable, byte[]> gifEncoder) {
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
            Resource<Bitmap> bitmapResource = BitmapUtils.obtain(bitmap, bitmapPool);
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
