package com.mimerio.director.pivot.dialogs;

/**
 * Simple "structure" class for holding information about the master/detail dialog.
 */
public class MasterDetailDialogInfo {
	public String windowTitle = null;
	public String borderCaption = null;
	public String masterLabel = null;
	public boolean isSelectOne = false;
	public boolean isSelectDetails = false;
	/**
	 * Required: the dialog constructor dereferences it immediately.
	 */
	public MasterDetailDialogState dialogState = null;
}
