/*
 * Exposes one dump checkpoint history record through getters that return its fields directly, so
 * each value is read from the held object at call time.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.object.DumpCheckpointHistoryObject;

public class DumpCheckpointHistoryInfo {
    
	private DumpCheckpointHistoryObject historyObject;
	
	public DumpCheckpointHistoryInfo(DumpCheckpointHistoryObject historyObject) {
		this.historyObject = historyObject;
	}

	public String getDate() {
		return historyObject.date;
	}

	public int getSequence() {
		return historyObject.sequence;
	}
	
	public int getFirstDump() {
		return historyObject.first_dmp;
	}
	
	public int getLastDump() {
		return historyObject.last_dmp;
	}
	
	public int getValid() {
		return historyObject.valid;
	}
	
	public String getMode() {
		return historyObject.mode;
	}
}
