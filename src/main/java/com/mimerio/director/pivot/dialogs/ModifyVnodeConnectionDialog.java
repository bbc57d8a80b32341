/*
 * Edits an existing vNode connection by showing its current values in editable fields and then
 * replacing it. The constructor opens the dialog only when the connection is private or the user
 * is authorized for global entries; otherwise it shows an error instead. On OK, verifyFields
 * copies the trimmed field values into this class's fields. performAction then deletes the old
 * connection and creates a new one from those values under the same vNode owner. Both success and
 * failure reload the vNode's connections so the panels show the resulting state.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.VnodeConnectionInfo;
import com.mimerio.object.VnodeConnectionObject;
import com.mimerio.object.VnodeObject;
import com.mimerio.util.Intl;

/**
 * This class implements a dialog to alter a vNode connection.
 */
public class ModifyVnodeConnectionDialog extends VnodeDialogBase {

	private VnodeConnectionInfo vci;
	private String vnodeName;
	private String address;
	private String protocol;
	private String port;
	private boolean isPrivateConn;

	/**
	 * Constructor.
	 * @param vci <code>VnodeConnectionInfo</code> to do the deed.
	 */
	public ModifyVnodeConnectionDialog(VnodeConnectionInfo vci) {
		super(vci.ii, "vnodeModifyTitle", "vnodeConnObjName", SMALL_DIALOG_HEIGHT);

		this.vci = vci;

		boolean authorized = authorizedForGlobals();
		// Private connections can always be edited, while global ones need authorizedForGlobals to
		// return true.
		if (vci.obj.isPrivate || authorized) {

			// Initialize ...
			vdtAddress.setVisible(true);
			vdtAddress.setEnabled(true);
			vdtProtocolList.setVisible(true);
			vdtProtocolList.setEnabled(true);
			vdtPort.setVisible(true);
			vdtPort.setEnabled(true);
			vdtBoxPrivateConn.setVisible(true);
			vdtPrivateConnComment.setVisible(true);
			if (authorized)
				vdtPrivateConn.setEnabled(true);
			else {
				// An unauthorized user only reaches this branch for a private connection, so the
				// checkbox stays selected and locked and the replacement stays private.
				vdtPrivateConn.setEnabled(false);
				vdtPrivateConnComment.setText(
					Intl.getString("vnodeCreatePrivateOnly"));
			}

			vdtAddress.getComponentStateListeners().add(textTrimmer);
			vdtPort.getComponentStateListeners().add(textTrimmer);

			// The vNode name cannot be edited here; it comes from the existing connection and is
			// reused for the replacement.
			vnodeName = vci.obj.vnodeName;
			vdtVnodeName.setText(vnodeName);
			vdtAddress.setText(vci.obj.address);
			vdtPort.setText(vci.obj.port);
			vdtPrivateConn.setSelected(vci.obj.isPrivate);

			// Selects the protocol entry whose text equals the stored protocol; if none matches,
			// the list selection is left unchanged.
			for (Object o : vdtProtocolList.getListData())
				if (o.toString().equals(vci.obj.protocol))
					vdtProtocolList.setSelectedItem(o);

			open(vdtAddress);
			vdtAddress.selectAll();
		}
		else // Show error: only private connections allowed.
			showError(getMainWindow(), "vnodeNoGlobalsForYou");
	}

	/**
	 * Dialog-specific help links.
	 */
	@Override
	protected HelpTopic getHelpTopic(DialogHelpInfo helpInfo) {
		return HelpTopic.CONNECTION_DIALOG;
	}

	@Override
	protected boolean verifyFields() {
		// Read the dialog fields.
		address = vdtAddress.getText().trim();
		protocol = vdtProtocolList.getSelectedItem().toString();
		port = vdtPort.getText().trim();
		isPrivateConn = vdtPrivateConn.isSelected();

		// All fields must be filled in.
		if (!(vnodeName.trim().isEmpty() || address.isEmpty()
			|| protocol.isEmpty() || port.isEmpty()))
			return true;
		else
			showError("vnodeEmptyFields"); // Fields are empty.

		return false;
	}

	@Override
	protected com.mimerio.director.pivot.dialogs.GenericDialog.ActionResult
		performAction() {

		// Replace the connection with a new one under the same owner.
		VnodeObject owner = (VnodeObject)
			vci.obj.ownerObj;

		// The delete runs before the create, so a failure in create leaves neither connection, and
		// actionFailed reloads the list to show that.
		vci.delete(); // Replace object

		VnodeConnectionObject vco =
			new VnodeConnectionObject(owner, vnodeName, isPrivateConn,
				address, protocol, port);

		vco.create();
		return ActionResult.CLOSE;
	}

	@Override
	protected void actionCompleted() {
		vci.vi.loadConnections(true);
	}

	@Override
	protected void actionFailed(Throwable ex) {
		// Force vNode panels to reload.
		showException(ex); // Report error.
		vci.vi.loadConnections(true);
	}
}
