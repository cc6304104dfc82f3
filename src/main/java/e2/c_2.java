package e2;

import android.content.Context;
import android.net.Uri;

import d2.n_2;
import d2.o_2;
import d2.r_2;

import g2.c0_2;

import java.io.InputStream;

import x1.f_2;

/**
 * Loads an {@link InputStream} for a {@link Uri} accepted by {@code y1.b_2.c}, but only when the
 * requested size passes {@code y1.b_2.d} and the {@code c0_2.d} option is -1.
 */
public class c_2 implements n_2<Uri, InputStream> {
    private final Context a;

    public c_2(Context context) {
        // Stores the application context rather than the one passed in, so a long-lived loader
        // never holds a shorter-lived context.
        this.a = context.getApplicationContext();
    }

    // True only when the c0_2.d option is set to -1.
    private boolean e(f_2 options) {
        Long dsizeObj = options.c(c0_2.d);
        // The null check must come first, because comparing a null Long to -1 unboxes it and
        // throws NullPointerException.
        return dsizeObj != null && dsizeObj == -1;
    }

    @Override
    public n_2.a_2<InputStream> b(Uri model, int width, int height, f_2 options) {
        // Both conditions must hold. A missing option or any value other than -1 returns null.
        if (y1.b_2.d(width, height) && e(options)){
            return new n_2.a_2<>(
                    new s2.d_2(model),
                    y1.c_2.g(a, model));
        }
        return null;
    }

    @Override
    public boolean a(Uri model) {
        return y1.b_2.c(model);
    }

    /**
     * Creates {@link c_2} instances.
     */
    public static class a_2 implements o_2<Uri, InputStream> {
        private final Context a;

        public a_2(Context appContext) {
            this.a = appContext;
        }

        @Override
        public n_2<Uri, InputStream> a(r_2 multiFactory) {
            return new c_2(a);
        }
    }
}
