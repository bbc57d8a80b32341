package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.VnodeInfo;
import com.mimerio.object.VnodeLoginObject;
import com.mimerio.object.VnodeObject;

/**
 * User Interface implementation for modifying an installation password.
 */
public class ModifyInstallationPasswordDialog extends VnodeDialogBase {

	private VnodeInfo vi;
	private String vnodeName;
	private String login;
	private String password;
	private boolean isPrivateLogin;

	/**
	 * Constructor.
	 *
	 * @param vi  vnode information
	 */
	public ModifyInstallationPasswordDialog(VnodeInfo vi) {
		super(vi.ii, "vnodeModifyTitle", "vnodeIPObjName", SMALL_DIALOG_HEIGHT);

		this.vi = vi;
		// Without permission an error is shown and the constructor returns before open, so the
		// dialog never appears.
		if (! authorizedForGlobals()) {
			showError(getMainWindow(), "vnodeNoIPForYou");
			return;
		}

		vdtBoxVnodeName.setVisible(false);

		vdtPassword1.setVisible(true);
		vdtPassword1.setEnabled(true);

		vdtPassword2.setVisible(true);
		vdtPassword2.setEnabled(true);

		vnodeName = vi.obj.name;
		open(vdtPassword1);
	}

	@Override
	protected HelpTopic getHelpTopic(DialogHelpInfo info) {
		return HelpTopic.MODIFY_A_SIMPLE_SERVER_CONNECTION_DEFINITION;
	}

	/*
	 * (non-Javadoc)
	 * @see GenericDialog#verifyFields()
	 */
	@Override
	protected boolean verifyFields() {

		password = vdtPassword1.getText();

		// The mismatch is checked first. Two empty fields pass it and are then rejected as empty.
		if (! password.equals(vdtPassword2.getText())) {
			showError("vnodePasswordMismatch");
			return false;
		}
		if (password.isEmpty()) {
			showError("vnodeEmptyFields");
			return false;
		}

		// These login values are fixed whatever is entered. Only the password comes from the user.
		login = "*";
		isPrivateLogin = false;

		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see GenericDialog#performAction()
	 */
	@Override
	protected GenericDialog.ActionResult performAction() {

		// Only the vnode's global login is deleted before it is created again with the new
		// password; its other definitions stay.
		VnodeObject owner = vi.obj;
		new VnodeLoginObject(owner, vnodeName, isPrivateLogin, null, null).delete();

		VnodeLoginObject vlo = new VnodeLoginObject(owner, vnodeName, isPrivateLogin, login, password);
		vlo.create();

		return GenericDialog.ActionResult.CLOSE;
	}

	/*
	 * (non-Javadoc)
	 * @see GenericDialog#actionCompleted()
	 */
	@Override
	protected void actionCompleted() {
	}

	/*
	 * (non-Javadoc)
	 * @see GenericDialog#actionFailed(java.lang.Throwable)
	 */
	@Override
	protected void actionFailed(Throwable ex) {
		showException(ex);
		// Reloads the vnodes after a failure, since the login's delete may already have taken effect.
		vi.ii.loadVnodes(true);
	}
}
