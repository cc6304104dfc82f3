package app.convert;

import api.Converter;
import locator.ServiceLocator;

/**
 * Provides the default converter.
 */
public final class ConverterFactory {
    /**
     * Return default converter.
     *
     * @return Return default converter.
     */
    public static Converter getConverter() {
        // Looks up DefaultConverter through ServiceLocator on every call, with no caching here.
        return ServiceLocator.get(DefaultConverter.class);
    }
}
