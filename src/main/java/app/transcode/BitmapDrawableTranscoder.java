package app.transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import app.bitmap.DrawableResources;

import app.util.Preconditions;

import app.options.Options;
import app.resource.Resource;

/**
 * An {@link app.transcode.Transcoder} that converts {@link android.graphics.Bitmap}s into
 * {@link android.graphics.drawable.BitmapDrawable}s.
 */
public class BitmapDrawableTranscoder implements Transcoder<Bitmap, BitmapDrawable> {
    private final Resources resources;

    /**
     * A null Resources fails here, at construction, rather than at the first transcode.
     */
    public BitmapDrawableTranscoder(Resources resources) {
        this.resources = Preconditions.checkNotNull(resources);
    }

    /**
     * The incoming resource is passed whole to DrawableResources.obtain. Options are not used.
     */
    @Override
    public Resource<BitmapDrawable> transcode(Resource<Bitmap> toTranscode, Options options) {
        return DrawableResources.obtain(resources, toTranscode);
    }
}
