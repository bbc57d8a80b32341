/*
 * Callback with one method that receives the GenericDialogBase that closed.
 */
package com.mimerio.director.pivot.dialogs;

public interface GenericDialogCloseListener
{
	public void dialogClosed(GenericDialogBase dialogBase);
}
