/*
 * Typed Glide request builder whose overrides call the RequestBuilder method of the same name and
 * cast the result back, so load, option and listener calls chain without losing the
 * GlideRequestBuilder type. GlideRequestManager.as creates it, and its asBitmap, asDrawable,
 * downloadOnly and load methods return it. A caller picks a model with load, adds options or
 * listeners, and then finishes the request with a parent method such as into. Option calls like
 * centerCrop change this builder's request options, and apply merges a whole options object into
 * them. The builder keeps no fields of its own.
 */
package com.example.threelibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

/**
 * @param <TranscodeType> The type of resource this request delivers.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {


  /**
   * Called by {@link GlideRequestManager}.
   *
   * <p>Package private; not meant to be used elsewhere.
   */
  GlideRequestBuilder(
      @NonNull Glide glide,
      @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass,
      @NonNull Context context) {
    // The shown caller is GlideRequestManager.as, which creates a builder for each typed request.
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * Adds to any listeners already set, whereas listener below replaces all earlier listeners with
   * the one given.
   */
  @NonNull
  @Override
  @SuppressWarnings("unchecked")
  public GlideRequestBuilder<TranscodeType> addListener(
      @Nullable RequestListener<TranscodeType> listener) {
    return (GlideRequestBuilder<TranscodeType>) super.addListener(listener);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
    // Settings present on requestOptions overwrite the same settings already on this builder;
    // settings it leaves unset stay as they were.
    return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
  }

  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> centerCrop() {
    return (GlideRequestBuilder<TranscodeType>) super.centerCrop();
  }

  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> centerInside() {
    return (GlideRequestBuilder<TranscodeType>) super.centerInside();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> clone() {
    // The copy can be changed or loaded again without affecting this builder, so one configured
    // builder can feed several loads.
    return (GlideRequestBuilder<TranscodeType>) super.clone();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
    return (GlideRequestBuilder<TranscodeType>) super.decode(resourceClass);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy cacheStrategy) {
    return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(cacheStrategy);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> downsample(
      @NonNull DownsampleStrategy resourceEncoder) {
    return (GlideRequestBuilder<TranscodeType>) super.downsample(resourceEncoder);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> error(int millis) {
    return (GlideRequestBuilder<TranscodeType>) super.error(millis);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> listener(
      @Nullable RequestListener<TranscodeType> listener) {
    return (GlideRequestBuilder<TranscodeType>) super.listener(listener);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> load(@Nullable Drawable drawable) {
    return (GlideRequestBuilder<TranscodeType>) super.load(drawable);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
    return (GlideRequestBuilder<TranscodeType>) super.load(uri);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> load(@Nullable File file) {
    return (GlideRequestBuilder<TranscodeType>) super.load(file);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> load(@Nullable Integer resId) {
    // The Integer is read as an Android resource id.
    return (GlideRequestBuilder<TranscodeType>) super.load(resId);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> load(@Nullable Object model) {
    // The most general model overload: the typed overloads fix the model type at compile time,
    // while with this one Glide picks a loader at run time from the object's class.
    return (GlideRequestBuilder<TranscodeType>) super.load(model);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> load(@Nullable String string) {
    return (GlideRequestBuilder<TranscodeType>) super.load(string);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> optionalCenterCrop() {
    // Unlike centerCrop, the optional variants are skipped rather than failing when the decoded
    // resource type has no matching transformation.
    return (GlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> optionalCenterInside() {
    return (GlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> optionalFitCenter() {
    return (GlideRequestBuilder<TranscodeType>) super.optionalFitCenter();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> override(int size) {
    // Uses size for both width and height, so override(300) asks for a 300 by 300 result.
    return (GlideRequestBuilder<TranscodeType>) super.override(size);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> override(int width, int height) {
    return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> placeholder(int resId) {
    return (GlideRequestBuilder<TranscodeType>) super.placeholder(resId);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
    return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
  }

  @NonNull
  @Override
  @CheckResult
  public <Y> GlideRequestBuilder<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
    // Stores value under option in this request's options; setting the same option again replaces
    // the earlier value.
    return (GlideRequestBuilder<TranscodeType>) super.set(option, value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> signature(@NonNull Key strategy) {
    return (GlideRequestBuilder<TranscodeType>) super.signature(strategy);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> sizeMultiplier(float multiplier) {
    // Glide accepts only 0 to 1 inclusive and throws IllegalArgumentException otherwise; 0.25
    // loads at a quarter of the target size.
    return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(multiplier);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
    // With skip true the result is neither read from nor written to the memory cache; disk caching
    // still follows diskCacheStrategy.
    return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
    return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
  }

  /**
   * Returns a raw GlideRequestBuilder, so calls chained after transform lose the TranscodeType parameter
   * and may need a cast.
   */
  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings({"unchecked", "rawtypes"})
  public GlideRequestBuilder transform(@NonNull Transformation... transformations) {
    return (GlideRequestBuilder) super.transform(transformations);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> useAnimationPool(boolean flag) {
    return (GlideRequestBuilder<TranscodeType>) super.useAnimationPool(flag);
  }

}
