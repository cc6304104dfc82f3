/*
 * Converts a string by asking the subclass to translate it as a whole segment in the request's
 * language. When that result is blank, it splits the string into characters, translates each one,
 * and joins them with single spaces. Subclasses supply the word and segment translations.
 */
package app.convert;

import api.ConvertOptions;
import api.Converter;
import function.Mapper;
import request.ConvertRequest;
import stream.StreamUtils;
import text.StringUtils;

/**
 * Converts a whole segment first and falls back to converting each character.
 */
public abstract class BaseStringConverter implements Converter {
    protected abstract String translateWord(String word, ConvertOptions options);

    protected abstract String translateSegment(String string, ConvertOptions options, String segment);

    /**
     * Returns the word translation, or the input unchanged when the translation is blank, so a
     * character is never lost.
     */
    private String translateIfValid(String string, ConvertOptions options) {
        String translated = translateWord(string, options);
        if (StringUtils.isNotBlank(translated)) {
            return translated;
        }
        return string;
    }

    @Override
    public String convert(String string, ConvertRequest request) {
        int stringLength = string.length();
        ConvertOptions options = request.getOptions();
        String language = request.getLanguage();
        if (stringLength == 1) {
            translateIfValid(string, options);
        }

        String res = translateSegment(string, options, language);
        if (StringUtils.isNotBlank(res)) {
            return res;
        }

        // Fallback example: if the segment translation of "ab" is blank and only "a" translates,
        // to "x", the result is "x b".
        return StringUtils.join(
                StreamUtils.mapAll(
                        StringUtils.toCharacters(string),
                        new Mapper<String, String>() {
                            @Override
                            public String map(String source) {
                                return translateIfValid(source, options);
                            }
                        }),
                " "
        );
    }
}
