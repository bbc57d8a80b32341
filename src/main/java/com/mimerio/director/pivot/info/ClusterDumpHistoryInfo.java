package com.mimerio.director.pivot.info;

import com.mimerio.object.ClusterDumpHistoryObject;

/**
 * Holds a cluster dump history entry but exposes none of its fields.
 */
public class ClusterDumpHistoryInfo {

	@SuppressWarnings("unused")
	private ClusterDumpHistoryObject history;

	public ClusterDumpHistoryInfo(ClusterDumpHistoryObject history) {
		this.history = history;
	}
}
