/*
 * Lets the user edit a simple vnode made of one login and one connection. The constructor shows an
 * error and returns before opening when the vnode is too complex, or is global and the user lacks
 * global authorization. Otherwise it fills the fields from the first login and connection entries.
 * verifyFields copies the widget values into fields and rejects mismatched or empty input.
 * performAction then deletes the old login and connection objects, creates replacements from those
 * stored values, and can test-connect by vnode name. Either outcome reloads the vnode's logins,
 * connections and attributes.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.ConnectionHandle;
import com.mimerio.IIapi;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.VnodeConnectionInfo;
import com.mimerio.director.pivot.info.VnodeInfo;
import com.mimerio.director.pivot.info.VnodeLoginInfo;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.VnodeConnectionObject;
import com.mimerio.object.VnodeLoginObject;
import com.mimerio.object.VnodeObject;
import com.mimerio.util.Intl;

public class ModifyVnodeDialog extends VnodeDialogBase {
    private VnodeInfo vi;
    private String vnodeName;
    private String login;
    private String password;
    private boolean isPrivateLogin;
    private String address;
    private String protocol;
    private String port;
    private boolean isPrivateConn;
    private boolean isTestRequested;
    private VnodeLoginObject vlo;
    private VnodeConnectionObject vco;

    public ModifyVnodeDialog(VnodeInfo vi) {
        super(vi.ii, "vnodeModifyTitle", "vnodeObjName", LARGE_DIALOG_HEIGHT);
        this.vi = vi;

        // Returning here skips open(), so only the error message is shown and the dialog itself
        // never appears.
        if (!isSimpleVnode(vi)) {
            showError(getMainWindow(), "vnodeTooComplex");
            return;
        }

        // Computed once and reused below to decide whether the private checkboxes may be changed.
        boolean authorized = authorizedForGlobals();
        if (hasGlobalComponents(vi) && !authorized) {
            showError(getMainWindow(), "vnodeIsGlobal");
            return;
        }

        vdtLogin.setVisible(true);
        vdtLogin.setEnabled(true);

        vdtPassword1.setVisible(true);
        vdtPassword1.setEnabled(true);
        vdtPassword2.setVisible(true);
        vdtPassword2.setEnabled(true);
        vdtBoxPrivateLogin.setVisible(true);
        vdtPrivateLogin.setVisible(true);

        vdtAddress.setVisible(true);
        vdtAddress.setEnabled(true);
        vdtProtocolList.setVisible(true);
        vdtProtocolList.setEnabled(true);
        vdtPort.setVisible(true);
        vdtPort.setEnabled(true);
        vdtBoxPrivateConn.setVisible(true);
        vdtPrivateConnComment.setVisible(true);
        vdtBoxTestRequested.setVisible(true);

        vdtLogin.getComponentStateListeners().add(textTrimmer);
        vdtAddress.getComponentStateListeners().add(textTrimmer);
        vdtPort.getComponentStateListeners().add(textTrimmer);

        // Only the first login and first connection are edited; their objects are kept in vlo and
        // vco so performAction can delete exactly these.
        VnodeLoginInfo vli = vi.loginsList.get(0);
        vlo = vli.obj;

        VnodeConnectionInfo vci = vi.connectionsList.get(0);
        vco = vci.obj;

        vnodeName = vlo.vnodeName;
        vdtVnodeName.setText(vnodeName);
        vdtLogin.setText(vlo.loginName);
        vdtPrivateLogin.setSelected(vlo.isPrivate);
        vdtAddress.setText(vco.address);
        // Selects the entry whose text equals the stored protocol; with no match the list keeps
        // its current selection, and with several matches the last one wins.
        for(Object o : vdtProtocolList.getListData()) {
            if (o.toString().equals(vco.protocol)) {
                vdtProtocolList.setSelectedItem(o);
            }
        }
        vdtPort.setText(vco.port);
        vdtPrivateConn.setSelected(vco.isPrivate);
        // The connection test is preselected every time the dialog opens.
        vdtTestRequested.setSelected(true);

        if (authorized) {
            vdtPrivateLogin.setEnabled(true);
            vdtPrivateConn.setEnabled(true);
        }
        else {
            // Without global authorization the private flags are locked at their loaded values,
            // and the comment tells the user only private definitions can be made.
            vdtPrivateLogin.setEnabled(false);
            vdtPrivateConn.setEnabled(false);
            vdtPrivateConnComment.setText(Intl.getString("vnodeCreatePrivateOnly"));
        }

        open(vdtLogin);
        vdtLogin.selectAll();
    }

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo info) {
        return HelpTopic.MODIFY_A_SIMPLE_SERVER_CONNECTION_DEFINITION;
    }

    /**
     * OK Button Press Listener, called when OK button is pressed.
     */
    @Override
    protected boolean verifyFields() {
        // performAction works from these captured fields, not the widgets, so every value it uses
        // must be stored here.
        login = vdtLogin.getText().trim();
        // The password is not trimmed, so leading or trailing spaces are part of it and of the
        // comparison with the second field.
        password = vdtPassword1.getText();
        isPrivateLogin = vdtPrivateLogin.isSelected();
        address = vdtAddress.getText().trim();
        protocol = vdtProtocolList.getSelectedItem().toString();
        port = vdtPort.getText().trim();
        isPrivateConn =  vdtPrivateConn.isSelected();
        isTestRequested = vdtTestRequested.isSelected();

        if (!password.equals(vdtPassword2.getText())) {
            showError("vnodePasswordMismatch");
            return false;
        }

        // Trimmed fields count as empty when blank; for example, a login of three spaces trims to
        // "" and is rejected, while a password of spaces passes this check.
        if (vnodeName.trim().isEmpty() ||
            login.isEmpty() || password.isEmpty() ||
            address.isEmpty() || protocol.isEmpty() ||
            port.isEmpty()
           ) {
            showError("vnodeEmptyFields");
            return false;
        }

        return true;
    }

    @Override
    protected ActionResult performAction() {
        VnodeObject owner = vi.obj;
        InstanceObject instance = vi.ii.getInstanceObject();

        // The old definitions are removed before the new ones are created, so the edited values
        // replace them under the same vnode name and owner.
        vlo.delete();
        vco.delete();

        vlo = new VnodeLoginObject(owner, vnodeName, isPrivateLogin, login, password);
        vco = new VnodeConnectionObject(owner, vnodeName, isPrivateConn, address, protocol, port);

        vlo.create();
        vco.create();

        if (isTestRequested) {
            IIapi inst = instance.getInst();
            // Connects by vnode name with no user or password, so the attempt depends on the login
            // and connection just created; the handle is closed straight away.
            ConnectionHandle conn = inst.connectNameServer(vnodeName, null, null, TEST_TIMEOUT);
            inst.disconnect(conn);
        }
        return ActionResult.CLOSE;
    }

    @Override
    protected void actionCompleted() {
        // The success message appears only when a test actually ran.
        if (isTestRequested) {
            showInfo(getMainWindow(), "vnodeTestSuccess", vnodeName);
        }
        vi.loadLogins(true);
        vi.loadConnections(true);
        vi.loadAttributes(true);
    }

    @Override
    protected void actionFailed(Throwable ex) {
        showException(ex);
        // Reloading also after a failure shows whatever state the deletes and creates left behind.
        vi.loadLogins(true);
        vi.loadConnections(true);
        vi.loadAttributes(true);
    }
}
