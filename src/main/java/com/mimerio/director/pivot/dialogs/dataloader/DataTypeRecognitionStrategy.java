/*
 * Three levels of data type recognition, each shown by a localized name.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.util.Intl;

public enum DataTypeRecognitionStrategy {

    DO_NOT_RECOGNIZE("dataLoaderWizard.doNotRecognize"),
    NORMAL("dataLoaderWizard.normal"),
    AGGRESSIVE("dataLoaderWizard.aggressive");
    private String displayName;

    /**
     * The argument is a message key resolved once at enum initialization, so toString returns the
     * translated text, not the key.
     */
    DataTypeRecognitionStrategy(String displayName) {
        this.displayName = Intl.getString(displayName);
    }

    @Override
    public String toString() {
        return displayName;
    }
}
