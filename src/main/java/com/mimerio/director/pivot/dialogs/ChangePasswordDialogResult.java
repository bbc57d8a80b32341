package com.mimerio.director.pivot.dialogs;

/**
 * What the change password dialog hands back: how it was closed and, after OK, the passwords
 * entered. The close mode stays null until the dialog closes.
 */
public class ChangePasswordDialogResult {
	public enum ChangePasswordDialogCloseMode {
		OK,
		CANCEL
	}

	private String oldPassword;
	private String password;
	private ChangePasswordDialogCloseMode closeMode;

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public ChangePasswordDialogCloseMode getCloseMode() {
		return closeMode;
	}

	public void setCloseMode(ChangePasswordDialogCloseMode closeMode) {
		this.closeMode = closeMode;
	}
}
