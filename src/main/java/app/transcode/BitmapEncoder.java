/*
 * Compresses a decoded bitmap into a byte array using a format and quality fixed at construction,
 * so a bitmap resource can be stored as plain bytes. The no-argument constructor picks JPEG at
 * quality 100.
 */
package app.transcode;

import android.graphics.Bitmap;

import app.photo.buffer.ByteArrayResource;

import java.io.ByteArrayOutputStream;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/**
 * An {@link ResourceTranscoder} that transcodes {@link android.graphics.Bitmap}s to byte arrays using
 * {@link android.graphics.Bitmap#compress(android.graphics.Bitmap.CompressFormat, int, java.io.OutputStream)}.
 */
public class BitmapEncoder implements ResourceTranscoder<Bitmap, byte[]> {
    private final Bitmap.CompressFormat format;
    private final int quality;


    public BitmapEncoder() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }


    public BitmapEncoder(Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Bitmap> resource, Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Bitmap bitmap = resource.get();
        bitmap.compress(format, quality, os);
        // The input resource is recycled once its pixels have been written. The caller must not
        // use it after transcode returns, and only the returned ByteArrayResource keeps the data.
        resource.recycle();
        return new ByteArrayResource(os.toByteArray());
    }
}
