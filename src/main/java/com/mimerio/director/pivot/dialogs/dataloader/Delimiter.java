/*
 * Lists field and record separators with localized display names, each flagged as usable for data,
 * for records, or both. The two static lists filter values() by those flags, keeping declaration
 * order. getDelimiterFromCharacter maps a character back to its constant.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.util.Intl;

import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;

public enum Delimiter {

    /**
     * CARRIAGE_RETURN_LINE_FEED has no single character, so getDelimiterFromCharacter never
     * returns it.
     */
    CARRIAGE_RETURN_LINE_FEED("dataLoaderWizard.dataDelimiter.carriageReturnLineFeed",null,false,true),
    PIPE("dataLoaderWizard.dataDelimiter.pipe", '|',true,false),
    NEWLINE("dataLoaderWizard.dataDelimiter.newLine", '\n',false,true),
    CARRIAGE_RETURN("dataLoaderWizard.dataDelimiter.carriageReturn", '\r',false,true),
    FORM_FEED("dataLoaderWizard.dataDelimiter.formFeed", '\f',false,true),

    SEMICOLON("dataLoaderWizard.dataDelimiter.semicolon", ';',true,false),
    COLON("dataLoaderWizard.dataDelimiter.colon", ':',true,false),
    COMMA("dataLoaderWizard.dataDelimiter.comma", ',',true,false),
    TAB("dataLoaderWizard.dataDelimiter.tab", '\t',true,false),
    SPACE("dataLoaderWizard.dataDelimiter.space", ' ',true,false),

    /**
     * OTHER appears in both lists and has no character of its own.
     */
    OTHER("dataLoaderWizard.other",null,true,true);
    private String delimiterDisplay;
    private Character delimiterArg;
    private boolean dataDelimiter;
    private boolean recordDelimiter;

    /**
     * Builds a new list on each call, so callers may change it without affecting the enum. For
     * example, COMMA is included here but NEWLINE is not.
     */
    public static List<Delimiter> getDataDelimiters() {
        List<Delimiter> result = new ArrayList<Delimiter>();

        for (Delimiter val : Delimiter.values()) {
            if (val.dataDelimiter) {
                result.add(val);
            }
        }

        return result;
    }

    public static List<Delimiter> getRecordDelimiters() {
        List<Delimiter> result = new ArrayList<Delimiter>();

        for (Delimiter val : Delimiter.values()) {
            if (val.recordDelimiter) {
                result.add(val);
            }
        }

        return result;
    }

    /**
     * Scans in declaration order for the first constant whose character equals the argument. For
     * example, ';' gives SEMICOLON, while '#' matches nothing and gives OTHER. A null argument
     * gives null, not OTHER.
     */
    public static Delimiter getDelimiterFromCharacter(Character character) {
        if (character != null) {
            for (Delimiter delimiter : Delimiter.values()) {
                if (character.equals(delimiter.delimiterArg)) {
                    return delimiter;
                }
            }

            return Delimiter.OTHER;
        } else {
            return null;
        }
    }

    Delimiter(String key, Character arg, boolean dataDelimiter, boolean recordDelimiter) {
        this.delimiterDisplay = Intl.getString(key);
        this.delimiterArg = arg;
        this.dataDelimiter = dataDelimiter;
        this.recordDelimiter = recordDelimiter;
    }

    public Character getDelimiterArg() {
        return this.delimiterArg;
    }

    @Override
    public String toString() {
        return this.delimiterDisplay;
    }
}
