/*
 * Creates a connection entry made of address, protocol, port and private flag for an existing
 * vnode. The constructor shows the connection fields of the shared form and prefills them from the
 * parent, then opens the dialog. verifyFields captures the trimmed values, performAction builds
 * and creates the connection object from them, and completion and failure both reload the parent's
 * connection list.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.VnodeInfo;
import com.mimerio.object.VnodeConnectionObject;
import com.mimerio.util.Intl;

/**
 * New Connection Dialog
 */
public class NewVnodeConnectionDialog extends VnodeDialogBase {

	// VnodeInfo of the parent vnode
	private VnodeInfo vi;

	// bound values
	private String vnodeName;
	private String address;
	private String protocol;
	private String port;
	private boolean isPrivateConn;

	public NewVnodeConnectionDialog(VnodeInfo vi) {
		super(vi.ii, "vnodeNewTitle", "vnodeConnObjName", SMALL_DIALOG_HEIGHT);
		this.vi = vi;

		// show the fields
		vdtAddress.setVisible(true);
		vdtAddress.setEnabled(true);
		vdtProtocolList.setVisible(true);
		vdtProtocolList.setEnabled(true);
		vdtPort.setVisible(true);
		vdtPort.setEnabled(true);
		vdtBoxPrivateConn.setVisible(true);
		vdtPrivateConnComment.setVisible(true);
		if (authorizedForGlobals()) {
			vdtPrivateConn.setEnabled(true);
		} else {
			// A user without global rights can only make a private connection, so the checkbox is
			// set and disabled.
			vdtPrivateConn.setSelected(true);
			vdtPrivateConn.setEnabled(false);
			vdtPrivateConnComment.setText(Intl.getString("vnodeCreatePrivateOnly"));
		}

		// remove spaces from the value field
		vdtAddress.getComponentStateListeners().add(textTrimmer);
		vdtPort.getComponentStateListeners().add(textTrimmer);

		// set fixed values
		vnodeName = vi.obj.name;
		vdtVnodeName.setText(vnodeName);
		// The address starts as the vnode name and the port as a preset default, so the user can
		// accept both unchanged.
		vdtAddress.setText(vnodeName);
		vdtPort.setText("II"); // default port

		open();
	}

	@Override
	protected HelpTopic getHelpTopic(DialogHelpInfo info) {
		return HelpTopic.CONNECTION_DIALOG;
	}

	@Override
	protected boolean verifyFields() {
		address = vdtAddress.getText().trim();
		protocol = vdtProtocolList.getSelectedItem().toString();
		port = vdtPort.getText().trim();
		isPrivateConn = vdtPrivateConn.isSelected();
		// All four values must be non-empty after trimming; otherwise the error is shown and false
		// keeps the dialog from acting.
		if (vnodeName.isEmpty() || address.isEmpty() || protocol.isEmpty() || port.isEmpty()) {
			showError("vnodeEmptyFields");
			return false;
		}
		return true;
	}

	@Override
	protected ActionResult performAction() {
		VnodeConnectionObject vco = new VnodeConnectionObject(vi.obj, vnodeName, isPrivateConn, address, protocol,
				port);
		vco.create();
		return ActionResult.CLOSE;
	}

	@Override
	protected void actionCompleted() {
		vi.loadConnections(true);
	}

	@Override
	protected void actionFailed(Throwable ex) {
		showException(ex);
		vi.loadConnections(true);
	}

}
