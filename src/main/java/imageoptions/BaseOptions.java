package imageoptions;

import imagecache.CacheStrategy;

/**
 * Builder base of the image-loading options; setters return the concrete options type.
 */
public abstract class BaseOptions<T extends BaseOptions<T>> {
    protected CacheStrategy cacheStrategy = CacheStrategy.DEFAULT;

    @SuppressWarnings("unchecked")
    public T cacheStrategy(CacheStrategy strategy) {
        this.cacheStrategy = strategy;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T build() {
        return (T) this;
    }
}
