/*
 * Escape character choices with localized names and argument strings; NONE passes an empty string
 * and OTHER passes null.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.util.Intl;

public enum EscapeCharacter {

    NONE("dataLoaderWizard.none",""),
    /**
     * The Java literal holds two backslash characters.
     */
    BACKSLASH("dataLoaderWizard.escapeCharacter.backslash","\\\\"),
    OTHER("dataLoaderWizard.other",null);
    private String escapeDisplay;
    private String escapeArg;

    EscapeCharacter(String key, String arg) {
        this.escapeDisplay = Intl.getString(key);
        this.escapeArg = arg;
    }

    public String getEscapeArg() {
        return this.escapeArg;
    }

    @Override
    public String toString() {
        return this.escapeDisplay;
    }
}
