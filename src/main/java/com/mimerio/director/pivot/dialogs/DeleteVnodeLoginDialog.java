/*
 * Asks for confirmation and then deletes one vnode login. The constructor shows the login and
 * private-flag fields of the inherited form, fills them from the login and opens the dialog. It
 * does this only when the login is private or authorizedForGlobals() is true; otherwise it shows
 * the "vnodeNoGlobalsForYou" error and never opens. Confirming runs vli.delete() and closes the
 * dialog.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.VnodeLoginInfo;

/**
 * View of delete vnode login definition dialog.
 *
 */
public class DeleteVnodeLoginDialog extends VnodeDialogBase {
    private VnodeLoginInfo vli = null;

    public DeleteVnodeLoginDialog(VnodeLoginInfo vli) {
        super(vli.ii, "vnodeDeleteTitle", "vnodeLoginObjName", SMALL_DIALOG_HEIGHT);
        this.vli = vli;
        if (vli.obj.isPrivate || authorizedForGlobals()) {
            vdtLogin.setVisible(true);
            vdtBoxPrivateLogin.setVisible(true);
            vdtVnodeName.setText(vli.obj.vnodeName);
            vdtLogin.setText(vli.obj.loginName);
            vdtPrivateLogin.setSelected(vli.obj.isPrivate);
            open();
        } else {
            showError(getMainWindow(), "vnodeNoGlobalsForYou");
        }
    }

    @Override
    protected GenericDialog.ActionResult performAction() {
        vli.delete();
        return GenericDialog.ActionResult.CLOSE;
    }

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo dhi) {
        return HelpTopic.DELETE_A_LOGIN_FOR_AN_EXISTING_SERVER_CONNECTION_DEFINITION;
    }

    @Override
    protected void actionCompleted() {
        vli.vi.loadLogins(true);
    }

    @Override
    protected void actionFailed(Throwable t) {
        // Logins are reloaded even after a failure, once the exception is shown, so the list stays
        // current either way.
        showException(t);
        vli.vi.loadLogins(true);
    }
}
