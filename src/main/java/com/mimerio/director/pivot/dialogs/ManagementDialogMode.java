/*
 * Selects whether a management dialog creates or modifies an object.
 */
package com.mimerio.director.pivot.dialogs;

public enum ManagementDialogMode
{
	CREATE,
	MODIFY
}
