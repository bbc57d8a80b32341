/*
 * Lists the substitution choices for the data loader with localized labels; both NONE and OTHER
 * carry a null argument, so getSubstitutionArg returns null for each.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.util.Intl;

public enum Substitution {
    NONE("dataLoaderWizard.none", null),
    OTHER("dataLoaderWizard.other", null);

    private String substitutionDisplay;
    private String substitutionArg;

    Substitution(String key, String arg) {
        // Each label is looked up once, when the constants are created.
        this.substitutionDisplay = Intl.getString(key);
        this.substitutionArg = arg;
    }
    public String getSubstitutionArg() {
        return substitutionArg;
    }
    @Override
    public String toString() {
        return substitutionDisplay;
    }
}
