package app.io;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The one encoding LineReader accepts.
 */
final class Charsets {
    static final Charset SUPPORTED = StandardCharsets.UTF_8;

    private Charsets() {
    }
}
