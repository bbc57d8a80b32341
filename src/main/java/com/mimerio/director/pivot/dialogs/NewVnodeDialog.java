/*
 * Defines a new vnode on an instance by creating a login and a connection under a fresh vnode
 * object, then optionally test-connecting through it. verifyFields checks the input and rejects
 * names that match the instance host or an existing vnode. performAction creates both objects and
 * runs the test. The created objects stay in fields across attempts so that a retry can delete
 * them first, and every outcome reloads the instance's vnode list.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.ConnectionHandle;
import com.mimerio.IIapi;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.VnodeConnectionObject;
import com.mimerio.object.VnodeLoginObject;
import com.mimerio.object.VnodeObject;
import com.mimerio.util.Intl;

/**
 * Server Connection Definition (New Vnode Dialog)
 */
public class NewVnodeDialog extends VnodeDialogBase {

	// bound values
	private String vnodeName;
	private String login;
	private String password;
	private boolean isPrivateLogin;
	private String address;
	private String protocol;
	private String port;
	private boolean isPrivateConn;
	private boolean isTestRequested;

	// objects to be created
	private VnodeLoginObject vlo;
	private VnodeConnectionObject vco;

	public NewVnodeDialog(InstanceInfo ii) {
		super(ii, "vnodeNewTitle", "vnodeObjName", LARGE_DIALOG_HEIGHT);

		// show the fields
		vdtVnodeName.setEnabled(true);
		vdtLogin.setVisible(true);
		vdtLogin.setEnabled(true);
		vdtPassword1.setVisible(true);
		vdtPassword1.setEnabled(true);
		vdtPassword2.setVisible(true);
		vdtPassword2.setEnabled(true);
		vdtBoxPrivateLogin.setVisible(true);
		vdtAddress.setVisible(true);
		vdtAddress.setEnabled(true);
		vdtProtocolList.setVisible(true);
		vdtProtocolList.setEnabled(true);
		vdtPort.setVisible(true);
		vdtPort.setEnabled(true);
		vdtBoxPrivateConn.setVisible(true);
		vdtPrivateConnComment.setVisible(true);
		vdtBoxTestRequested.setVisible(true);
		if (authorizedForGlobals()) {
			// With global rights the login defaults to private and the connection to global, and
			// both stay changeable.
			vdtPrivateLogin.setSelected(true);
			vdtPrivateLogin.setEnabled(true);
			vdtPrivateConn.setSelected(false);
			vdtPrivateConn.setEnabled(true);
		} else {
			// unprivileged logins can only create private vnodes
			vdtPrivateLogin.setSelected(true);
			vdtPrivateLogin.setEnabled(false);
			vdtPrivateConn.setSelected(true);
			vdtPrivateConn.setEnabled(false);
			vdtPrivateConnComment.setText(Intl.getString("vnodeCreatePrivateOnly"));
		}

		// remove spaces from the value fields
		vdtVnodeName.getComponentStateListeners().add(textTrimmer);
		vdtLogin.getComponentStateListeners().add(textTrimmer);
		vdtAddress.getComponentStateListeners().add(textTrimmer);
		vdtPort.getComponentStateListeners().add(textTrimmer);

		// fill in default values for unbound fields
		vdtPort.setText("II"); // default port
		vdtTestRequested.setSelected(true);

		open();
	}

	@Override
	protected HelpTopic getHelpTopic(DialogHelpInfo info) {
		return HelpTopic.NEW_SERVER_CONNECTION_DEFINITION_DIALOG;
	}

	@Override
	protected boolean verifyFields() {
		vnodeName = vdtVnodeName.getText().trim();
		login = vdtLogin.getText().trim();
		password = vdtPassword1.getText();
		isPrivateLogin = vdtPrivateLogin.isSelected();
		address = vdtAddress.getText().trim();
		protocol = vdtProtocolList.getSelectedItem().toString();
		port = vdtPort.getText().trim();
		isPrivateConn = vdtPrivateConn.isSelected();
		isTestRequested = vdtTestRequested.isSelected();
		// Mismatched passwords are reported before empty fields, so two empty boxes pass this test
		// and then fail the next one.
		if (!password.equals(vdtPassword2.getText())) {
			showError("vnodePasswordMismatch");
			return false;
		}
		if (vnodeName.isEmpty() || login.isEmpty() || password.isEmpty() || address.isEmpty() || protocol.isEmpty()
				|| port.isEmpty()) {
			showError("vnodeEmptyFields");
			return false;
		}
		// A vnode may not share the instance's host name; the test ignores case, so HOST and host
		// are both rejected.
		if (vnodeName.equalsIgnoreCase(ii.getInstanceObject().getHostname())) {
			showError("vnodeReservedName");
			return false;
		}
		// The existence check runs only when no earlier attempt created a login under this name;
		// after such an attempt the name belongs to this dialog's own objects, while a changed
		// name is checked again.
		if (vlo == null || !vlo.vnodeName.equals(vnodeName)) {
			// make sure vnode does not already exist
			InstanceObject instance = ii.getInstanceObject();
			VnodeObject testVnodeObj = new VnodeObject(instance, vnodeName);
			if (testVnodeObj.isDefined(instance)) {
				showError("vnodeNameExists");
				// The vnode list is reloaded so the user sees the entry that blocks the name.
				ii.loadVnodes(true);
				return false;
			}
		}
		return true;
	}

	@Override
	protected ActionResult performAction() {
		IIapi inst;
		ConnectionHandle conn;
		InstanceObject instance = ii.getInstanceObject();

		// replace any login and connection from a previous attempt
		if (vlo != null)
			vlo.delete();
		if (vco != null)
			vco.delete();
		VnodeObject owner = new VnodeObject(instance, vnodeName);
		vlo = new VnodeLoginObject(owner, vnodeName, isPrivateLogin, login, password);
		vco = new VnodeConnectionObject(owner, vnodeName, isPrivateConn, address, protocol, port);
		vlo.create();
		vco.create();

		// test the connection if requested
		if (isTestRequested) {
			inst = instance.getInst();
			// The test connects by vnode name with TEST_TIMEOUT and disconnects at once; an
			// exception here leaves performAction before CLOSE, with the created objects kept for
			// the next attempt to replace.
			conn = inst.connectNameServer(vnodeName, null, null, TEST_TIMEOUT);
			inst.disconnect(conn);
		}

		return ActionResult.CLOSE;
	}

	@Override
	protected void actionCompleted() {
		if (isTestRequested) {
			showInfo(getMainWindow(), "vnodeTestSuccess", vnodeName);
		}
		ii.loadVnodes(true);
	}

	@Override
	protected void actionFailed(Throwable ex) {
		showException(ex);
		ii.loadVnodes(true);
	}

}
