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
    // The shown caller is GlideRequestManager.b, which creates a builder for each typed request.
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * Every override forwards to the parent and narrows the result back to
   * GlideRequestBuilder<TranscodeType>. The cast is unchecked because of generic erasure, so a
   * parent result of another type would fail only at runtime.
   */
  @NonNull
  @Override
  @SuppressWarnings("unchecked")
  public GlideRequestBuilder<TranscodeType> o0(
      @Nullable p2.g_2<TranscodeType> listener) {
    return (GlideRequestBuilder<TranscodeType>) super.o0(listener);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> a(@NonNull p2.a_2<?> requestOptions) {
    return (GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
  }

  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> c() {
    return (GlideRequestBuilder<TranscodeType>) super.c();
  }

  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> d() {
    return (GlideRequestBuilder<TranscodeType>) super.d();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> clone() {
    // Covariant clone, so a copied request keeps the GlideRequestBuilder type and its
    // TranscodeType.
    return (GlideRequestBuilder<TranscodeType>) super.clone();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> f(@NonNull Class<?> resourceClass) {
    return (GlideRequestBuilder<TranscodeType>) super.f(resourceClass);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> g(@NonNull z1.j_2 cacheStrategy) {
    return (GlideRequestBuilder<TranscodeType>) super.g(cacheStrategy);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> h(
      @NonNull g2.l_2 resourceEncoder) {
    return (GlideRequestBuilder<TranscodeType>) super.h(resourceEncoder);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> i(int millis) {
    return (GlideRequestBuilder<TranscodeType>) super.i(millis);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> B0(
      @Nullable p2.g_2<TranscodeType> listener) {
    return (GlideRequestBuilder<TranscodeType>) super.B0(listener);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> C0(@Nullable Drawable drawable) {
    return (GlideRequestBuilder<TranscodeType>) super.C0(drawable);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> D0(@Nullable Uri uri) {
    return (GlideRequestBuilder<TranscodeType>) super.D0(uri);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> E0(@Nullable File file) {
    return (GlideRequestBuilder<TranscodeType>) super.E0(file);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> F0(@Nullable Integer resId) {
    return (GlideRequestBuilder<TranscodeType>) super.F0(resId);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> G0(@Nullable Object model) {
    return (GlideRequestBuilder<TranscodeType>) super.G0(model);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> H0(@Nullable String string) {
    return (GlideRequestBuilder<TranscodeType>) super.H0(string);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> N() {
    return (GlideRequestBuilder<TranscodeType>) super.N();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> O() {
    return (GlideRequestBuilder<TranscodeType>) super.O();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> P() {
    return (GlideRequestBuilder<TranscodeType>) super.P();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> W(int resId) {
    return (GlideRequestBuilder<TranscodeType>) super.W(resId);
  }

  /**
   * Both int arguments pass through unchanged. No range is checked here.
   */
  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> X(int width, int height) {
    return (GlideRequestBuilder<TranscodeType>) super.X(width, height);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> Y(int resId) {
    return (GlideRequestBuilder<TranscodeType>) super.Y(resId);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> Z(@NonNull Priority priority) {
    return (GlideRequestBuilder<TranscodeType>) super.Z(priority);
  }

  @NonNull
  @Override
  @CheckResult
  public <Y> GlideRequestBuilder<TranscodeType> e0(@NonNull x1.e_2<Y> option, @NonNull Y value) {
    return (GlideRequestBuilder<TranscodeType>) super.e0(option, value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> f0(@NonNull x1.c_2 strategy) {
    return (GlideRequestBuilder<TranscodeType>) super.f0(strategy);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> g0(float multiplier) {
    return (GlideRequestBuilder<TranscodeType>) super.g0(multiplier);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> h0(boolean skip) {
    return (GlideRequestBuilder<TranscodeType>) super.h0(skip);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> k0(@NonNull x1.h_2<Bitmap> transformation) {
    return (GlideRequestBuilder<TranscodeType>) super.k0(transformation);
  }

  /**
   * Returns a raw GlideRequestBuilder, so calls chained after m0 lose the TranscodeType parameter
   * and may need a cast.
   */
  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings({"unchecked", "rawtypes"})
  public GlideRequestBuilder m0(@NonNull x1.h_2... transformations) {
    return (GlideRequestBuilder) super.m0(transformations);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> n0(boolean flag) {
    return (GlideRequestBuilder<TranscodeType>) super.n0(flag);
  }

}
