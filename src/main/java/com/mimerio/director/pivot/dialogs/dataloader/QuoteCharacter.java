/*
 * Lists the quote-character choices for the data loader, each with a localized label and the quote
 * string to use; NONE carries an empty string and OTHER carries null.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.util.Intl;

public enum QuoteCharacter {
    NONE("dataLoaderWizard.none", ""),
    DOUBLE("dataLoaderWizard.quoteCharacter.doubleQuote", "\""),
    SINGLE("dataLoaderWizard.quoteCharacter.singleQuote", "'"),
    OTHER("dataLoaderWizard.other", null);

    private String quoteDisplay;
    private String quoteArg;
    QuoteCharacter(String key, String arg) {
        // Each label is looked up once, when the constants are created.
        this.quoteDisplay = Intl.getString(key);
        this.quoteArg = arg;
    }
    public String getQuoteArg() {
        return quoteArg;
    }
    @Override
    public String toString() {
        return quoteDisplay;
    }
}
