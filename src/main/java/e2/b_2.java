package e2;

import android.content.Context;
import android.net.Uri;

import d2.n_2;
import d2.o_2;
import d2.r_2;

import java.io.InputStream;

import x1.f_2;

/**
 * Loads an {@link InputStream} for a {@link Uri} accepted by {@code y1.b_2.a}, but only when the
 * requested size passes {@code y1.b_2.d}.
 */
public class b_2 implements n_2<Uri, InputStream> {
    private final Context a;

    public b_2(Context context) {
        // Stores the application context rather than the one passed in, so a long-lived loader
        // never holds a shorter-lived context.
        this.a = context.getApplicationContext();
    }

    @Override
    public n_2.a_2<InputStream> b(Uri model, int width, int height, f_2 options) {
        // A size that fails this check gets no load data, and other loaders may handle the request
        // instead.
        if (y1.b_2.d(width, height)) {
            return new n_2.a_2<>(
                new s2.d_2(model),
                y1.c_2.f(a, model));
        }
        // Null here means this loader declines the request.
        return null;
    }

    @Override
    public boolean a(Uri model) {
        return y1.b_2.a(model);
    }

    /**
     * Creates {@link b_2} instances.
     */
    public static class a_2 implements o_2<Uri, InputStream> {
        private final Context a;

        public a_2(Context appContext) {
            this.a = appContext;
        }

        @Override
        public n_2<Uri, InputStream> a(r_2 multiFactory) {
            return new b_2(a);
        }
    }
}
