package imagecache;

/**
 * How loaded images are cached.
 */
public enum CacheStrategy {
    DEFAULT
}
