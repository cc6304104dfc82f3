/*
 * Sets app-wide Glide options and places the disk image cache in a GlideCache folder under the
 * app's disk cache directory.
 */
package com.example.threelibrary;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.example.threelibrary.util.FileUtil;

public class GlideCache extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        String path = Environment.getExternalStorageDirectory() + "";
        String cacheFilePath = FileUtil.getDiskCacheDir(AppApplication.instance) + "/cache/GlideCache";
        // The limit is 1000000 * 100 = 100,000,000 bytes, about 100 MB; DiskLruCacheFactory takes
        // its size in bytes.
        builder.setDiskCache(new DiskLruCacheFactory(cacheFilePath, 1000000 * 100));
    }
}
