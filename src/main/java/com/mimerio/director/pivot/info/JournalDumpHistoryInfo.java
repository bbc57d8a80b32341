/*
 * Keeps the single journal dump history record passed to its constructor in a private field.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.object.JournalDumpHistoryObject;

public class JournalDumpHistoryInfo {

    @SuppressWarnings("unused")
    private JournalDumpHistoryObject history;

    public JournalDumpHistoryInfo (JournalDumpHistoryObject history) {
        this.history = history;
    }
}
