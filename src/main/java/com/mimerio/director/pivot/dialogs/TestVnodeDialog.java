/*
 * Tests an existing server connection definition, or vnode. The constructor opens the dialog and
 * presses OK itself, so the user never has to. performAction opens a name-server connection for
 * the vnode with a test timeout and closes it at once. A success message names the vnode, and any
 * Throwable that reaches actionFailed is shown through showException.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.ConnectionHandle;
import com.mimerio.IIapi;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.VnodeInfo;

/**
 * Dialog used to test an (existing) server connection.
 * 
 */
public class TestVnodeDialog extends VnodeDialogBase {

	// ===============================================================================
	// Instance variables and methods
	// ===============================================================================
	// ---------------------------------
	// ... private fields
	// ---------------------------------

	private VnodeInfo vi;
	/**
	 * Taken from the vnode object when the dialog is built, and used both to connect and in the
	 * success message.
	 */
	private String vnodeName;

	// =================================================================================
	// Construction / Initialization
	// =================================================================================

	/**
	 * Constructor.
	 * 
	 * @param vi
	 *            the selected vnode
	 */
	public TestVnodeDialog(VnodeInfo vi) {
		super(vi.ii, "vnodeTestTitle", "vnodeObjName", SMALL_DIALOG_HEIGHT);

		this.vi = vi;

		vnodeName = vi.obj.name;
		vdtVnodeName.setText(vnodeName);
		open();
		// Pressing OK right after open() starts the test without waiting for the user.
		okButton.press();
	}

	// =================================================================================
	// VnodeDialogBase interface
	// =================================================================================

	@Override
	protected HelpTopic getHelpTopic(DialogHelpInfo info) {
		return HelpTopic.TEST_A_SERVER_CONNECTION_DEFINITION;
	}

	/**
	 * @see VnodeDialogBase.performAction()
	 */
	@Override
	protected GenericDialog.ActionResult performAction() {
		IIapi inst = vi.ii.getInstanceObject().getInst();
		// Null credentials are passed, and TEST_TIMEOUT bounds the attempt; the connection exists
		// only to prove the server is reachable.
		ConnectionHandle conn = inst.connectNameServer(vnodeName, null, null, TEST_TIMEOUT);
		// The handle is released right away, since nothing else uses it.
		inst.disconnect(conn);
		return GenericDialog.ActionResult.CLOSE;
	}

	@Override
	protected void actionCompleted() {
		showInfo(getMainWindow(), "vnodeTestSuccess", vnodeName);
	}

	@Override
	protected void actionFailed(Throwable ex) {
		showException(ex);
	}
}
