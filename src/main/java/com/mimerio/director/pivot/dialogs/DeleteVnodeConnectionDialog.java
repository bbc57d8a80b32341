/*
 * Asks for confirmation and then deletes one vnode connection. The constructor shows the address,
 * protocol, port and private-flag fields of the inherited form, fills them with the connection's
 * values and opens the dialog. It does this only when the connection is private or
 * authorizedForGlobals() is true; otherwise it shows the "vnodeNoGlobalsForYou" error and never
 * opens. Confirming runs vci.delete() and closes the dialog.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.VnodeConnectionInfo;

/**
 * View of delete vnode connection definition dialog.
 *
 */
public class DeleteVnodeConnectionDialog extends VnodeDialogBase {
    private VnodeConnectionInfo vci = null;

    public DeleteVnodeConnectionDialog(VnodeConnectionInfo vci) {
        // A null vci throws NullPointerException here, because its ii is read before the field is
        // set.
        super(vci.ii, "vnodeDeleteTitle", "vnodeConnObjName", SMALL_DIALOG_HEIGHT);
        this.vci = vci;
        if (vci.obj.isPrivate || authorizedForGlobals()) {
            vdtAddress.setVisible(true);
            vdtProtocol.setVisible(true);
            vdtPort.setVisible(true);
            vdtBoxPrivateConn.setVisible(true);
            vdtVnodeName.setText(vci.obj.vnodeName);
            vdtAddress.setText(vci.obj.address);
            vdtProtocol.setText(vci.obj.protocol);
            vdtPort.setText(vci.obj.port);
            vdtPrivateConn.setSelected(vci.obj.isPrivate);
            open();
        } else {
            showError(getMainWindow(), "vnodeNoGlobalsForYou");
        }
    }

    @Override
    protected GenericDialog.ActionResult performAction() {
        vci.delete();
        return GenericDialog.ActionResult.CLOSE;
    }

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo dhi) {
        return HelpTopic.DELETE_A_CONNECTION_FOR_AN_EXISTING_SERVER_CONNECTION_DEFINITION;
    }

    @Override
    protected void actionCompleted() {
        vci.vi.loadConnections(true);
    }

    @Override
    protected void actionFailed(Throwable t) {
        // The connection list is reloaded after the exception is shown, so the displayed
        // connections are refreshed after a failed delete as well as a successful one.
        showException(t);
        vci.vi.loadConnections(true);
    }
}
