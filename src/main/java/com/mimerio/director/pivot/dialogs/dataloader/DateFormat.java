/*
 * Named date formats, each with display text and an argument string.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.util.Intl;

public enum DateFormat {

    DEFAULT("dataLoaderWizard.default",""),
    US,
    MULTINATIONAL,
    MULTINATIONAL4,
    ISO,
    ISO4,
    ISO9075,
    SWEDEN,
    FINLAND,
    GERMAN,
    YMD,
    DMY,
    MDY,
    CUSTOM("dataLoaderWizard.custom",null);
    private String dateFormatDisplay;
    private String dateFormatArg;

    /**
     * Compares the trimmed text with constant names ignoring case, so " iso4 " gives ISO4. Any
     * other non-null text, including an empty string, gives CUSTOM, and null gives DEFAULT.
     */
    public static DateFormat fromString(String text) {
        if (text != null) {
            final String trimmedDateFormat = text.trim();
            for (DateFormat d : DateFormat.values()) {
                if (trimmedDateFormat.equalsIgnoreCase(d.name())) {
                    return d;
                }
            }

            return CUSTOM;
        } else {
            return DEFAULT;
        }
    }

    /**
     * Constants declared without arguments use their own name as both display text and argument.
     */
    DateFormat() {
        this.dateFormatDisplay = super.toString();
        this.dateFormatArg = super.toString();
    }

    /**
     * DEFAULT and CUSTOM resolve a message key for display; DEFAULT's argument is empty and
     * CUSTOM's is null.
     */
    DateFormat(String key, String arg) {
        this.dateFormatDisplay = Intl.getString(key);
        this.dateFormatArg = arg;
    }

    @Override
    public String toString() {
        return this.dateFormatDisplay;
    }
}
