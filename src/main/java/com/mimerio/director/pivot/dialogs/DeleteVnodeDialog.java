/*
 * Asks for confirmation and then deletes a whole vnode. Unlike the attribute, connection and login
 * dialogs, it refuses only when hasGlobalComponents(vi) is true and authorizedForGlobals() is
 * false, in which case it shows "vnodeIsGlobal". In every other case it shows the vnode name and
 * opens. Confirming runs vi.delete() and closes the dialog. On success or failure, the instance's
 * vnode list is then reloaded.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.VnodeInfo;

/**
 * View of delete vnode dialog.
 *
 */
public class DeleteVnodeDialog extends VnodeDialogBase {
    private VnodeInfo vi = null;

    public DeleteVnodeDialog(VnodeInfo vi) {
        super(vi.ii, "vnodeDeleteTitle", "vnodeObjName", SMALL_DIALOG_HEIGHT);
        this.vi = vi;
        if (hasGlobalComponents(vi) && !authorizedForGlobals()) {
            showError(getMainWindow(), "vnodeIsGlobal");
        } else {
            vdtVnodeName.setText(vi.obj.name);
            open();
        }
    }

    @Override
    protected GenericDialog.ActionResult performAction() {
        vi.delete();
        return GenericDialog.ActionResult.CLOSE;
    }

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo dhi) {
        return HelpTopic.DELETE_A_SERVER_CONNECTION_DEFINITION;
    }

    @Override
    protected void actionCompleted() {
        vi.ii.loadVnodes(true);
    }

    @Override
    protected void actionFailed(Throwable t) {
        showException(t);
        vi.ii.loadVnodes(true);
    }
}
