/*
 * Supplies fixed defaults for the import wizard: preview size, table name generation attempts,
 * potential delimiter set size, frequency settings and failed-record handling. Every getter
 * returns a constant except the log prefix, which is looked up in the localized strings on each
 * call.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.util.Intl;

public class ImportWizardOptions {
    private static final String DEFAULT_FAILED_RECORDS_LOG_SUFFIX = ".txt";
    private static final int DEFAULT_MAX_PREVIEW_ROWS = 100;
    private static final int DEFAULT_FREQUENCY = 100;
    /**
     * The default unit is FrequencyUnit.DEFAULT, whose option suffix is empty.
     */
    private static final FrequencyUnit DEFAULT_FREQUENCY_UNIT = FrequencyUnit.DEFAULT;
    private static final int DEFAULT_MAXIMUM_POTENTIAL_DELIMITERS_SET_SIZE = 25;
    private static final int DEFAULT_TABLE_NAME_GENERATION_ATTEMPTS = 100;
    private static final int DEFAULT_NUMBER_OF_FAILED_RECORDS_TO_TERMINATE_AFTER = 100;
    /**
     * Termination after failed records is on by default, with a count of 100.
     */
    private static final boolean DEFAULT_TERMINATE_AFTER_FAILED_RECORDS = true;

    public String getFailedRecordsLogSuffix() {
        return DEFAULT_FAILED_RECORDS_LOG_SUFFIX;
    }

    public String getFailedRecordsLogPrefix() {
        return Intl.getString("dataLoaderWizard.completeWizardPage.failedRecordsLogNamePrefix");
    }

    public int getMaxPreviewRows() {
        return DEFAULT_MAX_PREVIEW_ROWS;
    }

    public int getTableNameGenerationAttempts() {
        return DEFAULT_TABLE_NAME_GENERATION_ATTEMPTS;
    }

    public int getMaximumPotentialDelimiterSetSize() {
        return DEFAULT_MAXIMUM_POTENTIAL_DELIMITERS_SET_SIZE;
    }

    public int getDefaultFrequency() {
        return DEFAULT_FREQUENCY;
    }

    public FrequencyUnit getDefaultFrequencyUnit() {
        return DEFAULT_FREQUENCY_UNIT;
    }

    public boolean getDefaultTerminateAfterFailedRecords() {
        return DEFAULT_TERMINATE_AFTER_FAILED_RECORDS;
    }

    public int getDefaultNumberOfFailedRecordsToTerminateAfter() {
        return DEFAULT_NUMBER_OF_FAILED_RECORDS_TO_TERMINATE_AFTER;
    }
}
