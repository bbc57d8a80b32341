/*
 * Edits a single login of a vnode. The constructor refuses global logins to users without global
 * authorization, fills the login name and private flag, and checks whether a login of the opposite
 * scope already exists for the same vnode. The private checkbox is enabled only when the user is
 * authorized and no such login exists; otherwise a comment explains why. verifyFields stores the
 * widget values, and performAction writes a new login from them, deleting the old one first only
 * when its scope changed.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.VnodeLoginInfo;
import com.mimerio.object.VnodeLoginObject;
import com.mimerio.object.VnodeObject;
import com.mimerio.util.Intl;

public class ModifyVnodeLoginDialog extends VnodeDialogBase {
    private VnodeLoginInfo vli;
    private String vnodeName;
    private String login;
    private String password;
    private boolean isPrivateLogin;

    public ModifyVnodeLoginDialog(VnodeLoginInfo vli) {
        super(vli.ii, "vnodeModifyTitle", "vnodeLoginObjName", SMALL_DIALOG_HEIGHT);
        this.vli = vli;

        boolean authorized = authorizedForGlobals();
        if (! vli.obj.isPrivate && !authorized) {
            showError(getMainWindow(), "vnodeNoGlobalsForYou");
            return;
        }

        vdtLogin.setVisible(true);
        vdtLogin.setEnabled(true);

        vdtPassword1.setVisible(true);
        vdtPassword1.setEnabled(true);
        vdtPassword2.setVisible(true);
        vdtPassword2.setEnabled(true);
        vdtBoxPrivateLogin.setVisible(true);
        vdtPrivateLoginComment.setVisible(true);

        vnodeName = vli.obj.vnodeName;
        vdtVnodeName.setText(vnodeName);
        vdtLogin.setText(vli.obj.loginName);
        vdtPrivateLogin.setSelected(vli.obj.isPrivate);

        vdtLogin.getComponentStateListeners().add(textTrimmer);

        // A probe object with the private flag flipped and no owner, login or password; it serves
        // only to ask isDefined whether the other scope already has a login.
        VnodeLoginObject otherLogin = new VnodeLoginObject(null,
                                                           vnodeName,
                                                           ! vli.obj.isPrivate,
                                                           null, null);
        boolean hasOtherLogin = otherLogin.isDefined(vli.ii.getInstanceObject());

        // Example: editing a private login while a global one exists for the same vnode leaves the
        // checkbox disabled, with the "has global login" comment.
        if (authorized && !hasOtherLogin) {
            vdtPrivateLogin.setEnabled(true);
        }
        else {
            vdtPrivateLogin.setEnabled(false);
            if (authorized) {
                if (!vli.obj.isPrivate)
                    vdtPrivateLoginComment.setText(Intl.getString("vnodeHasPrivateLogin"));
                else
                    vdtPrivateLoginComment.setText(Intl.getString("vnodeHasGlobalLogin"));
            }
            else {
                vdtPrivateLoginComment.setText(Intl.getString("vnodeCreatePrivateOnly"));
            }
        }

        open(vdtLogin);
        vdtLogin.selectAll();
    }

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo info) {
        return HelpTopic.LOGIN_DIALOG;
    }

    /**
     * OK Button Press Listener, called when OK button is pressed.
     */
    @Override
    protected boolean verifyFields() {
        login = vdtLogin.getText().trim();
        password = vdtPassword1.getText();
        isPrivateLogin = vdtPrivateLogin.isSelected();

        if (!password.equals(vdtPassword2.getText())) {
            showError("vnodePasswordMismatch");
            return false;
        }

        if (vnodeName.trim().isEmpty() ||
            login.isEmpty() || password.isEmpty()
           ) {
            showError("vnodeEmptyFields");
            return false;
        }

        return true;
    }

    @Override
    protected ActionResult performAction() {
        // The new login gets the same owning vnode as the one being edited.
        VnodeObject owner = (VnodeObject)(vli.obj).ownerObj;

        // The old login is deleted only when its private flag changes; with the same scope, create
        // is called directly for the same vnode name.
        if (isPrivateLogin != vli.obj.isPrivate)
            vli.delete();

        VnodeLoginObject vlo = new VnodeLoginObject(owner, vnodeName, isPrivateLogin,
                                                    login, password);
        vlo.create();
        return ActionResult.CLOSE;
    }

    @Override
    protected void actionCompleted() {
        // Refreshes the logins of the parent vnode; actionFailed does the same because a delete
        // may already have happened.
        vli.vi.loadLogins(true);
    }

    @Override
    protected void actionFailed(Throwable ex) {
        showException(ex);
        vli.vi.loadLogins(true);
    }
}
