/*
 * Chainable Glide request options. Each override calls the RequestOptions method of the same name
 * and casts its result to GlideOptions, so a chain such as new
 * GlideOptions().centerCrop().override(100) keeps the subclass type. The class holds no state of
 * its own; every setting lives in the parent. GlideRequestManager.setRequestOptions turns other
 * option objects into this type through apply.
 */
package com.example.threelibrary;

import android.graphics.Bitmap;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose overrides return {@link GlideOptions} so that calls can be chained.
 */
@SuppressWarnings("PMD")
public final class GlideOptions extends RequestOptions {

    /**
     * The casts here and below need the parent to return this object or a GlideOptions copy; any
     * other instance throws ClassCastException. Optional variants skip the transformation, rather
     * than failing, for resource types with no matching transformation.
     */
    @Override
    public GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @Override
    public GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @Override
    public GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    /**
     * One size applies to both width and height, so override(200) equals override(200, 200).
     */
    @Override
    public GlideOptions override(int arg1) {
        return (GlideOptions) super.override(arg1);
    }

    @Override
    public GlideOptions override(int arg1, int arg2) {
        return (GlideOptions) super.override(arg1, arg2);
    }

    @Override
    public GlideOptions placeholder(@DrawableRes int arg1) {
        return (GlideOptions) super.placeholder(arg1);
    }

    @Override
    public GlideOptions priority(Priority arg1) {
        return (GlideOptions) super.priority(arg1);
    }

    @Override
    public <Y> GlideOptions set(Option<Y> arg1, Y arg2) {
        return (GlideOptions) super.set(arg1, arg2);
    }

    @Override
    public GlideOptions signature(Key strategy) {
        return (GlideOptions) super.signature(strategy);
    }

    /**
     * Glide accepts only 0 to 1 inclusive and throws IllegalArgumentException otherwise; 0.5 loads
     * at half the target size.
     */
    @Override
    public GlideOptions sizeMultiplier(float arg1) {
        return (GlideOptions) super.sizeMultiplier(arg1);
    }

    @Override
    public GlideOptions skipMemoryCache(boolean arg1) {
        return (GlideOptions) super.skipMemoryCache(arg1);
    }

    @Override
    public GlideOptions transform(Transformation<Bitmap> arg1) {
        return (GlideOptions) super.transform(arg1);
    }

    @Override
    public GlideOptions useAnimationPool(boolean arg1) {
        return (GlideOptions) super.useAnimationPool(arg1);
    }

    /**
     * Settings present on the argument overwrite the same settings here, and the rest stay as they
     * are. GlideRequestManager relies on this to copy a plain RequestOptions into a new
     * GlideOptions.
     */
    @Override
    public GlideOptions apply(BaseRequestOptions<?> arg1) {
        return (GlideOptions) super.apply(arg1);
    }

    @Override
    public GlideOptions autoClone() {
        return (GlideOptions) super.autoClone();
    }

    @Override
    public GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @Override
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    @Override
    public GlideOptions decode(Class<?> arg1) {
        return (GlideOptions) super.decode(arg1);
    }

    @Override
    public GlideOptions diskCacheStrategy(DiskCacheStrategy arg1) {
        return (GlideOptions) super.diskCacheStrategy(arg1);
    }

    @Override
    public GlideOptions downsample(DownsampleStrategy arg1) {
        return (GlideOptions) super.downsample(arg1);
    }

    @Override
    public GlideOptions error(int arg1) {
        return (GlideOptions) super.error(arg1);
    }

    /**
     * After lock, changing these options throws IllegalStateException unless autoClone was called,
     * in which case each change works on a copy.
     */
    @Override
    public GlideOptions lock() {
        return (GlideOptions) super.lock();
    }
}
