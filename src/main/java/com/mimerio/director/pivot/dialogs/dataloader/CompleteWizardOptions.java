/*
 * Holds the verbosity, recovery and advanced choices from the final wizard page and writes them
 * into LoadOptions in populate. Several flags decide whether a setter is called at all, so when
 * they are false the matching LoadOptions value is left as it was.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

/**
 * Options chosen when completing the load wizard.
 *
 */
public class CompleteWizardOptions {
    
    // -------------------------------
    // --- VERBOSITY OPTIONS ---------
    // -------------------------------
    public boolean showVerboseOutput;

    public boolean enableTimingInformation;

    public boolean showFrequency;
    public int frequency;
    public FrequencyUnit frequencyUnit = FrequencyUnit.DEFAULT;

    /**
     * Joins the number and the unit's suffix with nothing between them; frequency 100 with a
     * suffix "k" gives "100k".
     */
    public String getFrequencyOption() {
        String unitSuffix = frequencyUnit.getOptionSuffix();
        return String.format("%1$s%2$s", String.valueOf(this.frequency) , unitSuffix);
    }

    // -------------------------------
    // --- RECOVERY OPTIONS ----------
    // -------------------------------

    public boolean rollbackOnErrors;

    public boolean logFailedRecords;
    public String logFilePath;

    public boolean terminateAfterNumberOfFailedRecords;
    /**
     * Passed to setErrCount even when terminateAfterNumberOfFailedRecords is false.
     */
    public int failedRecords;
    
    // -------------------------------
    // --- ADVANCED OPTIONS ----------
    // -------------------------------

    public boolean escapes;
    public boolean strictNulls;

    public void populate(LoadOptions loadOptions) {
        // Misc.
        loadOptions.setErrCount(this.failedRecords);
        loadOptions.setRollback(this.rollbackOnErrors);
        loadOptions.setVerbose(this.showVerboseOutput);
        // The log path is passed only when logging of failed records is switched on.
        if (this.logFailedRecords) {
            loadOptions.setLog(this.logFilePath);
        }
        loadOptions.setTimingEnabled(this.enableTimingInformation);
        if (this.showFrequency) {
            loadOptions.setFrequency(this.getFrequencyOption());
        }
        // These setters run only when the flag is true, so they only ever pass true.
        if (this.escapes) {
            loadOptions.setEscapes(this.escapes);
        }
        if (this.strictNulls) {
            loadOptions.setStrictNulls(this.strictNulls);
        }
    }
 }
