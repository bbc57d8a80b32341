/*
 * Creates the installation password, stored as a global login named "*" on a vnode named after the
 * instance's host name. The constructor refuses users without global authorization, hides the
 * vnode name and shows only the two password fields. verifyFields checks that the passwords match
 * and are not empty, then fills in the fixed values. performAction creates the login from them,
 * and either outcome reloads the vnodes.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.VnodeLoginObject;
import com.mimerio.object.VnodeObject;

public class NewInstallationPasswordDialog extends VnodeDialogBase {
    private String vnodeName;
    private String login;
    private String password;
    private boolean isPrivateLogin;

    public NewInstallationPasswordDialog(InstanceInfo ii) {
        super(ii, "vnodeNewTitle", "vnodeIPObjName", SMALL_DIALOG_HEIGHT);
        // The installation password is a global login, so global authorization is required.
        if (!authorizedForGlobals()) {
            showError(getMainWindow(), "vnodeNoIPForYou");
            return;
        }
        vdtBoxVnodeName.setVisible(false);
        vdtPassword1.setVisible(true);
        vdtPassword1.setEnabled(true);
        vdtPassword2.setVisible(true);
        vdtPassword2.setEnabled(true);
        open(vdtPassword1);
    }

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo info) {
        return HelpTopic.NEW_SERVER_CONNECTION_DEFINITION_DIALOG;
    }

    /**
     * OK Button Press Listener, called when OK button is pressed.
     */
    @Override
    protected boolean verifyFields() {
        password = vdtPassword1.getText();
        if (!password.equals(vdtPassword2.getText())) {
            showError("vnodePasswordMismatch");
            return false;
        }
        if (password.isEmpty()) {
            showError("vnodeEmptyFields");
            return false;
        }
        // Example: a host name "dbhost" yields the vnode "dbhost" with login "*" and a global
        // (non-private) login.
        vnodeName = ii.getInstanceObject().getHostname();
        login = "*";
        isPrivateLogin = false;
        return true;
    }

    @Override
    protected ActionResult performAction() {
        InstanceObject instance = ii.getInstanceObject();
        // A new VnodeObject is built for the host name here rather than taken from an existing
        // vnode entry.
        VnodeObject owner = new VnodeObject(instance, vnodeName);
        VnodeLoginObject vlo = new VnodeLoginObject(owner, vnodeName,
                                                    isPrivateLogin, login, password);
        vlo.create();
        return ActionResult.CLOSE;
    }

    @Override
    protected void actionCompleted() {
        ii.loadVnodes(true);
    }

    @Override
    protected void actionFailed(Throwable ex) {
        showException(ex);
        // The vnodes are reloaded after a failure too, so the tree shows the actual state.
        ii.loadVnodes(true);
    }
}
