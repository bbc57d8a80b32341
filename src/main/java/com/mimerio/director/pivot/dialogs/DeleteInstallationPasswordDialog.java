/*
 * Confirms and deletes an installation password entry held by a VnodeInfo, then reloads the
 * installation's vnode list after both success and failure. The dialog opens only when
 * authorizedForGlobals passes; otherwise an error is shown instead.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.VnodeInfo;

public class DeleteInstallationPasswordDialog extends VnodeDialogBase
{
    private VnodeInfo vi;

    public DeleteInstallationPasswordDialog(VnodeInfo vi)
    {
        super(vi.ii, "vnodeDeleteTitle", "vnodeIPObjName", SMALL_DIALOG_HEIGHT);
        this.vi = vi;
        // Without that right, the error message is shown and open is never called.
        if (!authorizedForGlobals())
        {
            showError(getMainWindow(), "vnodeNoIPForYou");
        }
        else
        {
            // Shows the password delete prompt and hides the vnode name box in the shared vnode
            // layout.
            this.vdtBoxIPDeletePrompt.setVisible(true);
            this.vdtBoxVnodeName.setVisible(false);
            open();
        }
    }

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo info)
    {
        return HelpTopic.DELETE_A_SERVER_CONNECTION_DEFINITION;
    }

    //========================================================================
    // START GenericDialog overrides

    @Override
    protected ActionResult performAction()
    {
        this.vi.delete();
        return ActionResult.CLOSE;
    }

    @Override
    protected void actionCompleted()
    {
        this.vi.ii.loadVnodes(true);
    }

    @Override
    protected void actionFailed(Throwable ex)
    {
        showException(ex);
        // The vnode list is reloaded after a failure as well, just as after success.
        vi.ii.loadVnodes(true);
    }

    // END GenericDialog overrides
    //========================================================================
}
