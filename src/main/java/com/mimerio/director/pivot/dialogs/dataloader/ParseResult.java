/*
 * Holds the previews produced by parsing, in a list that starts empty, and a flag for trailing
 * data.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;

public class ParseResult {
	public List<DataFilePreview> previews = new ArrayList<DataFilePreview>();
	public boolean trailingData;
}
