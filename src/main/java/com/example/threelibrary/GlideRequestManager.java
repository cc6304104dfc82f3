package com.example.threelibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;

import m2.q_2;

/**
 * Overrides return GlideRequestBuilder, so requests started from this manager chain with the typed
 * builder.
 */
@SuppressWarnings("unused")
public class GlideRequestManager extends RequestManager {
  public GlideRequestManager(
      @NonNull Glide glide,
      @NonNull m2.l_2 lifecycle,
      @NonNull q_2 treeNode,
      @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @Override
  protected void B(@NonNull p2.h_2 toSet) {
    // The stored options are always a GlideOptions. Any other option object is passed through a()
    // on a new GlideOptions before being set.
    if (toSet instanceof GlideOptions) {
      super.B((GlideOptions) toSet);
    } else {
      super.B(new GlideOptions().a(toSet));
    }
  }

  @NonNull
  @CheckResult
  @Override
  public <ResourceType> GlideRequestBuilder<ResourceType> b(
      @NonNull Class<ResourceType> resourceClass) {
    // Builds the typed builder directly and passes the parent fields a and b through unchanged.
    return new GlideRequestBuilder<>(a, this, resourceClass, b);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Bitmap> i() {
    // The casts here and in m, o and s to w throw ClassCastException if the parent returns a
    // builder that is not a GlideRequestBuilder.
    return (GlideRequestBuilder<Bitmap>) super.i();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Drawable> m() {
    return (GlideRequestBuilder<Drawable>) super.m();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<File> o() {
    return (GlideRequestBuilder<File>) super.o();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Drawable> s(
      @Nullable Drawable drawable) {
    return (GlideRequestBuilder<Drawable>) super.s(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Drawable> t(@Nullable File file) {
    return (GlideRequestBuilder<Drawable>) super.t(file);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Drawable> u(
      @Nullable @DrawableRes Integer resId) {
    return (GlideRequestBuilder<Drawable>) super.u(resId);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Drawable> v(@Nullable Object object) {
    return (GlideRequestBuilder<Drawable>) super.v(object);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Drawable> w(@Nullable String string) {
    return (GlideRequestBuilder<Drawable>) super.w(string);
  }


}
