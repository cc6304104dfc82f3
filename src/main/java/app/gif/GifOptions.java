package app.gif;

import com.bumptech.glide.load.DecodeFormat;

import options.Option;

public final class GifOptions {

    /**
     * These key strings name the options, so keep them unchanged when editing.
     */
    public static final Option<DecodeFormat> decodeFormat = Option.of(
            "com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat",
            DecodeFormat.c
    );


    public static final Option<Boolean> disableAnimation = Option.of(
            "com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation",
            Boolean.FALSE
    );

}
