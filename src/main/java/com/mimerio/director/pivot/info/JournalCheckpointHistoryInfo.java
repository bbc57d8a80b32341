/*
 * Wraps one checkpoint history record and exposes its public fields (date, sequence, first and
 * last journal, validity, mode) through getters. Each getter reads the wrapped object on every
 * call, so later changes to that object show through.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.object.JournalCheckpointHistoryObject;

public class JournalCheckpointHistoryInfo {

    private JournalCheckpointHistoryObject historyObject;

    public JournalCheckpointHistoryInfo (JournalCheckpointHistoryObject historyObject) {
        this.historyObject = historyObject;
    }

    public String getDate() {
        return historyObject.date;
    }

    public int getSequence() {
        return historyObject.sequence;
    }

    public int getFirstJournal() {
        return historyObject.first_jnl;
    }

    public int getLastJournal() {
        return historyObject.last_jnl;
    }

    public int getValid() {
        return historyObject.valid;
    }

    public String getMode() {
        return historyObject.mode;
    }
}
