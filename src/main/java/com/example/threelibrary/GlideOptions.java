package com.example.threelibrary;

import android.graphics.Bitmap;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Priority;

/**
 * Request options whose overrides return {@link GlideOptions} so that calls can be chained.
 */
@SuppressWarnings("PMD")
public final class GlideOptions extends p2.h_2 {

    /**
     * Every method here forwards to the parent and only narrows the return type, so chained calls
     * stay typed as GlideOptions. A parent result that is not a GlideOptions would throw
     * ClassCastException.
     */
    @Override
    public GlideOptions N() {
        return (GlideOptions) super.N();
    }

    @Override
    public GlideOptions O() {
        return (GlideOptions) super.O();
    }

    @Override
    public GlideOptions P() {
        return (GlideOptions) super.P();
    }

    @Override
    public GlideOptions W(@DrawableRes int arg1) {
        return (GlideOptions) super.W(arg1);
    }

    @Override
    public GlideOptions X(int arg1, int arg2) {
        return (GlideOptions) super.X(arg1, arg2);
    }

    @Override
    public GlideOptions Y(@DrawableRes int arg1) {
        return (GlideOptions) super.Y(arg1);
    }

    @Override
    public GlideOptions Z(Priority arg1) {
        return (GlideOptions) super.Z(arg1);
    }

    @Override
    public <Y> GlideOptions e0(x1.e_2<Y> arg1, Y arg2) {
        return (GlideOptions) super.e0(arg1, arg2);
    }

    @Override
    public GlideOptions f0(x1.c_2 strategy) {
        return (GlideOptions) super.f0(strategy);
    }

    @Override
    public GlideOptions g0(float arg1) {
        return (GlideOptions) super.g0(arg1);
    }

    @Override
    public GlideOptions h0(boolean arg1) {
        return (GlideOptions) super.h0(arg1);
    }

    @Override
    public GlideOptions k0(x1.h_2<Bitmap> arg1) {
        return (GlideOptions) super.k0(arg1);
    }

    @Override
    public GlideOptions n0(boolean arg1) {
        return (GlideOptions) super.n0(arg1);
    }

    @Override
    public GlideOptions a(p2.a_2<?> arg1) {
        return (GlideOptions) super.a(arg1);
    }

    @Override
    public GlideOptions b() {
        return (GlideOptions) super.b();
    }

    @Override
    public GlideOptions c() {
        return (GlideOptions) super.c();
    }

    /**
     * Covariant clone, so callers get a GlideOptions without casting.
     */
    @Override
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    @Override
    public GlideOptions f(Class<?> arg1) {
        return (GlideOptions) super.f(arg1);
    }

    @Override
    public GlideOptions g(z1.j_2 arg1) {
        return (GlideOptions) super.g(arg1);
    }

    @Override
    public GlideOptions h(g2.l_2 arg1) {
        return (GlideOptions) super.h(arg1);
    }

    @Override
    public GlideOptions i(int arg1) {
        return (GlideOptions) super.i(arg1);
    }

    @Override
    public GlideOptions M() {
        return (GlideOptions) super.M();
    }
}
