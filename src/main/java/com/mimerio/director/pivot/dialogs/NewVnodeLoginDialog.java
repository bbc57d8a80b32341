/*
 * Adds a login to an existing vnode, choosing between a private and a global login by what the
 * vnode already holds and what the user may create. The constructor probes for both kinds of
 * login, then either shows an error and stops or opens the form with the private checkbox preset.
 * verifyFields captures the input, performAction creates the login object, and both outcomes
 * reload the parent's login list.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.VnodeInfo;
import com.mimerio.object.VnodeLoginObject;
import com.mimerio.util.Intl;

/**
 * New Login Dialog
 */
public class NewVnodeLoginDialog extends VnodeDialogBase {

	// VnodeInfo of the parent vnode
	private VnodeInfo vi;

	// bound values
	private String vnodeName;
	private String login;
	private String password;
	private boolean isPrivateLogin;

	public NewVnodeLoginDialog(VnodeInfo vi) {
		super(vi.ii, "vnodeNewTitle", "vnodeLoginObjName", SMALL_DIALOG_HEIGHT);
		this.vi = vi;

		// show fields
		vdtLogin.setVisible(true);
		vdtLogin.setEnabled(true);
		vdtPassword1.setVisible(true);
		vdtPassword1.setEnabled(true);
		vdtPassword2.setVisible(true);
		vdtPassword2.setEnabled(true);
		vdtBoxPrivateLogin.setVisible(true);
		vdtPrivateLogin.setVisible(true);
		vdtPrivateLogin.setEnabled(true);

		// set the vnode name and remove spaces from the login field
		vnodeName = vi.obj.name;
		vdtVnodeName.setText(vnodeName);
		vdtLogin.getComponentStateListeners().add(textTrimmer);

		// set fixed values or defaults
		vdtPrivateLogin.setSelected(true);
		boolean authorized = authorizedForGlobals();

		// make sure vnode does not already contain conflicting logins
		VnodeLoginObject privateLogin = new VnodeLoginObject(null, vnodeName, true, null, null);
		VnodeLoginObject globalLogin = new VnodeLoginObject(null, vnodeName, false, null, null);
		boolean hasPrivateLogin = privateLogin.isDefined(vi.ii.getInstanceObject());
		boolean hasGlobalLogin = globalLogin.isDefined(vi.ii.getInstanceObject());
		// Both logins exist, or a private one exists and the user lacks global rights: nothing can
		// be added, so the constructor returns without calling open.
		if (hasPrivateLogin && (hasGlobalLogin || !authorized)) {
			if (authorized)
				showError(getMainWindow(), "vnodeHasBothLogins");
			else
				showError(getMainWindow(), "vnodeHasAuthLogin");
			return;
		} else if (hasPrivateLogin) {
			// Only a private login exists, so the choice is locked to global.
			vdtPrivateLogin.setSelected(false);
			vdtPrivateLogin.setEnabled(false);
			vdtPrivateLoginComment.setVisible(true);
			vdtPrivateLoginComment.setText(Intl.getString("vnodeHasPrivateLogin"));
		} else if (hasGlobalLogin || !authorized) {
			// A global login exists or the user lacks global rights; the box stays checked from
			// above and is locked, so the new login is private.
			vdtPrivateLogin.setEnabled(false);
			vdtPrivateLoginComment.setVisible(true);
			if (authorized)
				vdtPrivateLoginComment.setText(Intl.getString("vnodeHasGlobalLogin"));
			else
				vdtPrivateLoginComment.setText(Intl.getString("vnodeCreatePrivateOnly"));
		}

		open();
	}

	@Override
	protected HelpTopic getHelpTopic(DialogHelpInfo info) {
		return HelpTopic.LOGIN_DIALOG;
	}

	@Override
	protected boolean verifyFields() {
		login = vdtLogin.getText().trim();
		password = vdtPassword1.getText();
		isPrivateLogin = vdtPrivateLogin.isSelected();
		// The password check comes first, so a mismatch is reported even when other fields are
		// empty.
		if (!password.equals(vdtPassword2.getText())) {
			showError("vnodePasswordMismatch");
			return false;
		}
		if (vnodeName.isEmpty() || login.isEmpty() || password.isEmpty()) {
			showError("vnodeEmptyFields");
			return false;
		}
		return true;
	}

	@Override
	protected ActionResult performAction() {
		VnodeLoginObject vlo = new VnodeLoginObject(vi.obj, vnodeName, isPrivateLogin, login, password);
		vlo.create();
		return ActionResult.CLOSE;
	}

	@Override
	protected void actionCompleted() {
		vi.loadLogins(true);
	}

	@Override
	protected void actionFailed(Throwable ex) {
		showException(ex);
		vi.loadLogins(true);
	}
}
