/*
 * Holds the wizard's row, column, quote, null-value and escape choices, each as an enum selection
 * plus a free-typed "other" value, and copies them into LoadOptions through populate. Each
 * get...Argument method returns the matching "other" field when its enum is OTHER, and otherwise
 * the enum's own argument. Defaults are newline rows, pipe columns, no quote character, an
 * empty-string null value and no escape character.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

/**
 * Column options of the Wizard. Stores the column options, the
 * final set of variables of interest
 */
public class ColumnOptions  {
    
    public boolean inputFilesContainHeaderRow;
    public boolean headerRowContainsColumnNames;

    public Delimiter rowDelimiter = Delimiter.NEWLINE;
    /**
     * Read only when rowDelimiter is OTHER; if it is left unset, getRowDelimiterArgument returns
     * null.
     */
    public Character otherRowDelimiter;
    public Character getRowDelimiterArgument() {
        if (rowDelimiter==Delimiter.OTHER) {
            return otherRowDelimiter;
        } else {
            return rowDelimiter.getDelimiterArg();
        }
    }
    
    /**
     * Only the first MAX_PARSE_ATTEMPTS candidate delimiters the recognizer finds are tried, so
     * the user may need OTHER to pick a less frequent one.
     */
    public Delimiter columnDelimiter = Delimiter.PIPE;
    public Character otherColumnDelimiter;

    public Character getColumnDelimiterArgument() {
        if (columnDelimiter==Delimiter.OTHER) {
            return otherColumnDelimiter;
        } else {
            return columnDelimiter.getDelimiterArg();
        }        
    }

    public QuoteCharacter quoteCharacter = QuoteCharacter.NONE;
    public String otherQuoteCharacter;
    public String getQuoteCharacterArgument() {
        if (quoteCharacter==QuoteCharacter.OTHER) {
            return otherQuoteCharacter;
        } else {
            return quoteCharacter.getQuoteArg();
        }
    }

    public NullValue nullValue = NullValue.EMPTY_STRING;
    public String otherNullValue;
    public String getNullValueArgument() {
        if (nullValue==NullValue.OTHER) {
            return otherNullValue;
        } else {
            return nullValue.getNullValueArg();
        }
    }

    public EscapeCharacter escapeCharacter = EscapeCharacter.NONE;
    public String otherEscapeCharacter;
    public String getEscapeCharacterArgument() {
        if (escapeCharacter==EscapeCharacter.OTHER) {
            return otherEscapeCharacter;
        } else {
            return escapeCharacter.getEscapeArg();
        }
    }

    /**
     * Passed unchanged to setSkip as the number of records to skip.
     */
    public int skipRecords = 0;

    public void populate(LoadOptions loadOptions) {
        loadOptions.setSkip(this.skipRecords);
        loadOptions.setNullValue(this.getNullValueArgument());
        // The header flag is taken from inputFilesContainHeaderRow alone.
        loadOptions.setHeader(this.inputFilesContainHeaderRow);
        // A null column delimiter, for example OTHER with no character entered, is passed on as an
        // empty string.
        if (this.getColumnDelimiterArgument() == null) {
            loadOptions.setFieldDelimiter("");
        } else {
            loadOptions.setFieldDelimiter(this.getColumnDelimiterArgument().toString());
        }
        // Same null-to-empty-string handling as the column delimiter, so OTHER with no character
        // entered reaches LoadOptions as "".
        if (this.getRowDelimiterArgument() == null) {
            loadOptions.setRowDelimiter("");
        } else {
            loadOptions.setRowDelimiter(this.getRowDelimiterArgument().toString());
        }
        // Quote and escape arguments are strings and go through as they are, so OTHER with no text
        // passes null.
        loadOptions.setQuote(this.getQuoteCharacterArgument());
        loadOptions.setEscape(this.getEscapeCharacterArgument());
    }

}
