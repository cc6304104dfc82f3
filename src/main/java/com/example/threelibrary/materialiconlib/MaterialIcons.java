package com.example.threelibrary.materialiconlib;

/**
 * Names of the icons a MaterialIconView can draw (MaterialIconView.setIcon).
 */
public class MaterialIcons {

    public enum IconValue {
        /** An ID card: a person on the left, text lines on the right (SquareAdapter's more button). */
        ACCOUNT_CARD_DETAILS
    }
}
