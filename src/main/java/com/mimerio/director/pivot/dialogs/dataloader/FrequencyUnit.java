/*
 * Units for a frequency value, each pairing display text with an option suffix.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.util.Intl;

public enum FrequencyUnit {

    /**
     * DEFAULT has an empty suffix, while the other units use single letters.
     */
    DEFAULT("-", ""),
    FREQUENCY_k("%dataLoaderWizard.frequency.k", "k"),
    FREQUENCY_m("%dataLoaderWizard.frequency.m", "m"),
    FREQUENCY_g("%dataLoaderWizard.frequency.g", "g");

    private String displayName;
    private String optionSuffix;

    private FrequencyUnit(final String displayName) {
        this(displayName, displayName);
    }

    /**
     * Display text is resolved through Intl.getKeyString, which also receives DEFAULT's plain
     * dash. The one-argument constructor uses the same string for both fields.
     */
    private FrequencyUnit(final String displayName, final String optionSuffix) {
        this.displayName = Intl.getKeyString(displayName);
        this.optionSuffix = optionSuffix;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOptionSuffix() {
        return optionSuffix;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
