package com.mimerio.director.pivot.dialogs;

/**
 * How to host a Pivot dialog within a parent window.
 *
 */
public enum DialogHostingMode {
	/**
	 * Separate window, not blocking the main window; no focus is saved for it.
	 */
	FRAME,
	/**
	 * Modal: the owner window is disabled and the focused component is saved until close.
	 */
	DIALOG
}
