package com.mimerio.director.pivot.dialogs;

import com.mimerio.ConnectionInfo;
import com.mimerio.IIapi;
import com.mimerio.SessionAuth;
import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.director.pivot.HelpAvailable;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.TextOperations;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.exception.ConnectionException;
import com.mimerio.object.InstanceObject;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Environment;
import com.mimerio.util.ExceptionUtil;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.net.ConnectException;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.Border;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogStateListener;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;
import org.apache.pivot.wtk.Window;

/**
 * {@linkplain Dialog} for requesting a user name and password for a DBMS
 * Instance.
 * <p>
 * This dialog operates in 2 modes.
 * <ul>
 * <li>Without an {@link InstanceInfo}, the entered credentials are used to
 * establish a new connection.</li>
 * <li>With an {@link InstanceInfo}, the entered credentials update the
 * authentication of its {@link InstanceObject}.</li>
 * </ul>
 * </p>
 * 
 * @see SessionAuth
 */
public class RequestUserNamePasswordDialog extends DialogStateListener.Adapter
        implements ButtonPressListener, HelpAvailable {

    private DirectorDialog dialog = null;
    @BXML
    public PushButton connectButton;
    @BXML
    public PushButton cancelButton;
    @BXML
    public PushButton helpButton;

    @BXML
    private TextInput altInstanceInput;
    @BXML
    private TextInput instanceInput;
    @BXML
    private Border altUserSection;
    @BXML
    private TextInput altLoginNameInput;
    @BXML
    private TextInput altPasswordInput;
    @BXML
    private Checkbox saveAltPasswordCheckbox;

    @BXML
    private Border userSection;
    @BXML
    private TextInput loginNameInput;
    @BXML
    private TextInput passwordInput;
    @BXML
    private Checkbox savePasswordCheckbox;

    private String currentUser;

    private DirectorMain appObject = null;
    private InstanceInfo instanceInfo = null;
    private Throwable connectException = null;
    private boolean dbmsCredentials = false;
    private ConnectionInfo currentConnection = null;
    private ResultListener<Boolean> resultListener = null;

    /**
     * Shows the dialog for a connection, asking for the alternate user name
     * and password.
     * 
     * @param appObject
     *            Associated DirectorMain
     * @param info
     *            Connection information to initialise connection to
     * @param instanceName
     *            Name of the instance
     * @param userName
     *            Name of user to initialize username with
     * @param password
     *            Password to initialise password with
     * @param savePassword
     *            Whether save password flag should be initialised
     */
    public RequestUserNamePasswordDialog(DirectorMain appObject,
            ConnectionInfo info, String instanceName, String userName,
            byte[] password, boolean savePassword) {
        this(appObject, info, instanceName, userName, password, savePassword,
                false);
    }

    public RequestUserNamePasswordDialog(DirectorMain appObject,
            ConnectionInfo info, String instanceName, String userName,
            byte[] password, boolean savePassword, boolean dbmsCredentials) {
        this.currentConnection = info;
        init(appObject, null, instanceName, userName, password, savePassword,
                dbmsCredentials, null, null);
    }

    /**
     * Asks for User Name/Password for a node-level connection.
     * 
     * @param appObject
     *            the current {@link DirectorMain}.
     * @param info
     *            the {@linkplain ConnectionInfo} for the node to connect to.
     * @param dbmsCredentials
     *            if {@code true}, ask for {@code info.getUserName()}; if
     *            {@code false}, ask for {@code info.getAltUserName()}.
     */
    public RequestUserNamePasswordDialog(DirectorMain appObject,
            ConnectionInfo info, boolean dbmsCredentials) {

        // Keeps the caller's ConnectionInfo so that performUpdate can copy over the credential set
        // this dialog does not edit.
        this.currentConnection = info;
        if (dbmsCredentials) {
            init(appObject, null, info.getInstanceName().toString(),
                    info.getUserName(), info.getPassword(),
                    info.getSavePassword(), dbmsCredentials, null, null);
        } else {
            init(appObject, null, info.getInstanceName().toString(),
                    info.getAltUserName(), info.getAltPassword(),
                    info.getSaveAltPassword(), dbmsCredentials, null, null);
        }
    }

    /**
     * Shows the dialog for boot authentication of an instance.
     * 
     * @param appObject
     *            Associated DirectorMain
     * @param instanceInfo
     *            Instance to provide information for.
     * @param dbmsCredentials
     *            if {@code true}, provide us/pw for the user name; if
     *            {@code false}, provide us/pw for the alternate user name.
     */
    public RequestUserNamePasswordDialog(DirectorMain appObject,
            InstanceInfo instanceInfo, boolean dbmsCredentials) {
        this(appObject, instanceInfo, dbmsCredentials, null, null);
    }

    /**
     * Shows the dialog for boot authentication of an instance.
     * 
     * @param appObject
     *            Associated DirectorMain
     * @param instanceInfo
     *            Instance to provide information for.
     * @param dbmsCredentials
     *            if {@code true}, provide us/pw for the user name; if
     *            {@code false}, provide us/pw for the alternate user name.
     * @param resultListener
     *            to be notified of the result.
     * @param mainWindow
     */
    public RequestUserNamePasswordDialog(DirectorMain appObject,
            InstanceInfo instanceInfo, boolean dbmsCredentials,
            ResultListener<Boolean> resultListener, Window mainWindow) {
        // Without an InstanceInfo, currentConnection stays null and every input starts empty; a
        // later connect then reads from a null currentConnection.
        if (instanceInfo != null) {
            this.currentConnection = instanceInfo.getConnectionInfo();
            if (dbmsCredentials) {
                init(appObject, instanceInfo, instanceInfo.toShortName(),
                        this.currentConnection.getUserName(),
                        this.currentConnection.getPassword(),
                        this.currentConnection.getSavePassword(),
                        dbmsCredentials, resultListener, mainWindow);
            } else {
                init(appObject, instanceInfo, instanceInfo.toShortName(),
                        this.currentConnection.getAltUserName(),
                        this.currentConnection.getAltPassword(),
                        this.currentConnection.getSaveAltPassword(),
                        dbmsCredentials, resultListener, mainWindow);
            }
        } else {
            init(appObject, null, null, null, null, false, dbmsCredentials,
                    resultListener, mainWindow);
        }
    }

    @SuppressWarnings("boxing")
    private void init(DirectorMain appObject, InstanceInfo instanceInfo,
            String instanceName, String userName, byte[] password,
            boolean savePassword, boolean dbmsCredentials,
            ResultListener<Boolean> resultListener, Window mainWindow) {

        this.appObject = appObject;
        this.instanceInfo = instanceInfo;
        this.dialog = (DirectorDialog) AppUtil.readObject(
                "dialogs/request_username_password_dialog", //$NON-NLS-1$
                this);
        this.dialog.parent = this;

        // current O/S user name
        this.currentUser = Environment.currentUser();
        Intl.formatString("connectDialog.currentUser", this.currentUser); //$NON-NLS-1$

        // Only one credential section is made visible; the other keeps whatever visibility the
        // BXML gives it.
        this.dbmsCredentials = dbmsCredentials; // true === user name
        if (dbmsCredentials) {
            this.userSection.setVisible(true);
        } else { // false === alt user name
            this.altUserSection.setVisible(true);
        }

        // instance name is not editable
        this.altInstanceInput.setEnabled(false);
        this.instanceInput.setEnabled(false);

        // Listen for text input changes so we can enable connect
        TextContentListener listener = new TextContentListener();
        this.loginNameInput.getTextInputContentListeners().add(listener);
        this.passwordInput.getTextInputContentListeners().add(listener);
        this.altLoginNameInput.getTextInputContentListeners().add(listener);
        this.altPasswordInput.getTextInputContentListeners().add(listener);

        this.connectButton.getButtonPressListeners().add(this);
        this.cancelButton.getButtonPressListeners().add(this);
        this.helpButton.getButtonPressListeners().add(this);
        TextOperations.registerContainer(this.dialog);

        this.dialog.getDialogStateListeners().add(this);

        // Both the normal and the alternate inputs get the same values, so whichever section is
        // visible shows them.
        if (instanceName != null) {
            this.altInstanceInput.setText(instanceName);
            this.instanceInput.setText(instanceName);
        }
        if (userName != null) {
            this.loginNameInput.setText(userName);
            this.altLoginNameInput.setText(userName);
        }
        // The save checkbox is only set when a password is given; with a null password the
        // savePassword argument is ignored.
        if (password != null) {
            this.passwordInput.setText(CharUtil.getUtf8String(password));
            this.savePasswordCheckbox.setSelected(savePassword);
            this.altPasswordInput.setText(CharUtil.getUtf8String(password));
            this.saveAltPasswordCheckbox.setSelected(savePassword);
        }
        enableConnectButton();
        TextOperations.register(this.dialog);
        // Focus goes to the first empty field of the visible section, or to Connect when both are
        // filled.
        Component focusComponent = null;
        if (dbmsCredentials) {
            if (this.loginNameInput.getCharacterCount() == 0) {
                focusComponent = this.loginNameInput;
            } else if (this.passwordInput.getCharacterCount() == 0) {
                focusComponent = this.passwordInput;
            } else {
                focusComponent = this.connectButton;
            }
        } else {
            if (this.altLoginNameInput.getCharacterCount() == 0) {
                focusComponent = this.altLoginNameInput;
            } else if (this.altPasswordInput.getCharacterCount() == 0) {
                focusComponent = this.altPasswordInput;
            } else {
                focusComponent = this.connectButton;
            }
        }
        // Assigned before the dialog opens, so any close that follows already sees the listener.
        this.resultListener = resultListener;
        DialogUtil.openDialog(this.dialog, false, focusComponent, mainWindow);
    }

    @Override
    public void buttonPressed(Button button) {
        if (button == this.connectButton) {
            // Closing with true starts the connect attempt in previewDialogClose; the close is
            // vetoed if it fails.
            this.dialog.close(true);

        } else if (button == this.cancelButton) {
            this.dialog.close(false);
        } else if (button == this.helpButton) {
            this.appObject.helpModule.showHelp(getHelpTopic());
        }
    }

    /**
     * Builds a fresh ConnectionInfo from the visible section and copies the other credential set
     * from currentConnection unchanged. Returns true only when the update or connection went
     * through; otherwise the failure is kept in connectException for dialogCloseVetoed.
     */
    private boolean performUpdate() {
        boolean result = false;
        SessionAuth oldAuth = null;
        // Issues connection to server
        Cursor cursor = AppUtil.setWaitCursor(this.dialog);
        try {
            String name = this.instanceInput.getText();
            ConnectionInfo info = new ConnectionInfo(name);
            boolean savePassword = false;
            if (this.dbmsCredentials) {
                info.setUserName(this.loginNameInput.getText());
                info.setPassword(CharUtil.getUtf8Bytes(this.passwordInput
                        .getText()));
                // The assignment inside the call records the checkbox state, which later decides
                // whether the connection is saved.
                info.setSavePassword(savePassword = this.savePasswordCheckbox
                        .isSelected());
                info.setAltUserName(this.currentConnection.getAltUserName());
                info.setAltPassword(this.currentConnection.getAltPassword());
                info.setSaveAltPassword(this.currentConnection
                        .getSaveAltPassword());
            } else {
                info.setUserName(this.currentConnection.getUserName());
                info.setPassword(this.currentConnection.getPassword());
                info.setSavePassword(this.currentConnection.getSavePassword());
                info.setAltUserName(this.altLoginNameInput.getText());
                info.setAltPassword(CharUtil.getUtf8Bytes(this.altPasswordInput
                        .getText()));
                info.setSaveAltPassword(savePassword = this.saveAltPasswordCheckbox
                        .isSelected());
            }
            // The DBMS password, authentication type and discovery info always come unchanged from
            // currentConnection.
            info.setDBMSPassword(this.currentConnection.getDBMSPassword());
            info.setSaveDBMSPassword(this.currentConnection
                    .getSaveDBMSPassword());
            info.setAuthenticationType(this.currentConnection
                    .getAuthenticationType());
            info.setDiscoveryInfo(this.currentConnection.getDiscoveryInfo());
            SessionAuth newAuth = info.getSessionAuth();
            if (this.instanceInfo != null) {
                InstanceObject instObj = this.instanceInfo.getInstanceObject();
                // The old authentication is captured before the update so that it can be restored.
                // If reading it throws, oldAuth stays null and nothing is restored.
                oldAuth = instObj.getConnectionInfo().getSessionAuth();
                instObj.updateAuthentication(newAuth);
                // The connection is only written back to the explorer when saving was ticked for
                // the edited credentials.
                if (savePassword) {
                    this.appObject.instanceExplorer.updateConnection(
                            this.currentConnection, info);
                }
            } else {
                // With no instance, the credentials open a new connection rather than changing an
                // existing one.
                this.appObject.instanceExplorer.establishConnection(info, null);
            }
            result = true;
        } catch (ConnectionException cex) {
            this.connectException = cex;
        } catch (Throwable e) {
            this.connectException = e;
        } finally {
            // Remove the wait cursor after connect completes
            AppUtil.restoreCursor(cursor);
        }

        // Failed to get proper authentication, restore old
        if ((oldAuth != null) && !result) {
            // A failure after updateAuthentication succeeded, such as in updateConnection, also
            // rolls the authentication back.
            cursor = AppUtil.setWaitCursor(this.dialog);
            try {
                this.instanceInfo.getInstanceObject().updateAuthentication(
                        oldAuth);
            } catch (Throwable e) {
                // A failed restore is only logged, so the original connect failure is still the
                // one reported.
                Logging.Warn(
                        "Unexpected exception restoring old authentication: %1$s", //$NON-NLS-1$
                        ExceptionUtil.toString(e));
            } finally {
                // Remove the wait cursor after authentication update completes
                AppUtil.restoreCursor(cursor);
            }
        }

        return result;
    }

    private void enableConnectButton() {
        // The login name and password of the visible section decide whether
        // connecting is allowed
        boolean enabled = this.dbmsCredentials
                ? (this.loginNameInput.getCharacterCount() != 0)
                        && (this.passwordInput.getCharacterCount() != 0)
                : (this.altLoginNameInput.getCharacterCount() != 0)
                        && (this.altPasswordInput.getCharacterCount() != 0);
        this.connectButton.setEnabled(enabled);
    }

    private class TextContentListener extends TextInputContentListener.Adapter {

        @Override
        public void textChanged(TextInput textInput) {

            enableConnectButton();
        }
    }

    /**
     * Runs after previewDialogClose denied the close. Clearing connectException afterwards keeps
     * an old failure from being shown again on the next veto.
     */
    @Override
    public void dialogCloseVetoed(Dialog dialog, Vote reason) {
        // Display exceptions happening during performUpdate() in the still
        // open dialog
        if (this.connectException != null) {
            handleConnectException(this.connectException);
        }
        this.connectException = null;
    }

    /**
     * Handle connection exceptions.
     * 
     * A refused connection and exceptions other than
     * {@link IIapi.Exception} get a friendly message; otherwise a generic
     * Message Dialog including the exception text is shown.
     * 
     * @param theException
     *            The exception that was thrown as an {@linkplain Throwable}.
     */
    private void handleConnectException(Throwable theException) {
        // A ConnectionException caused by a refused socket gets the refused message. Any other
        // ConnectionException, or an IIapi.Exception, is shown with its own text, and every other
        // throwable gets the generic message.
        String friendlyErrorMessage = null;

        if (theException instanceof ConnectionException) {
            if (theException.getCause() instanceof ConnectException) {
                friendlyErrorMessage = Intl
                    .getString("connectDialog.errorMessageRefused");  //$NON-NLS-1$
            }
        } else if (!(theException instanceof IIapi.Exception)) {
            friendlyErrorMessage = Intl
                    .getString("connectDialog.errorMessageGeneric"); //$NON-NLS-1$
        }

        if (theException instanceof IllegalArgumentException) {
        }

        if (friendlyErrorMessage == null) {
            MessageDialog.showException(this.dialog, theException);
        } else {
            MessageDialog.showException(this.dialog, friendlyErrorMessage,
                    theException, false, false);
        }
    }

    /**
     * Notifies the result listener, or performs the next queued action if
     * there is none.
     * 
     * @param result
     *            Result of dialog close
     */
    private void performActionsOnClose(boolean result) {
        // Exactly one of these runs for each approved close: the listener when one was given,
        // otherwise the next queued application action.
        if (this.resultListener != null) {
            this.resultListener.returnResult(Boolean.valueOf(result));
        } else {
            this.appObject.performNextQueuedAction();
        }
    }

    /**
     * Order matters here. Cancel always approves; a disabled Connect denies without trying;
     * otherwise the close is approved only if performUpdate succeeds. The result is reported
     * before the dialog actually closes.
     */
    @Override
    public Vote previewDialogClose(Dialog dialog, boolean result) {
        if (!result) {
            performActionsOnClose(false);
            return Vote.APPROVE;
        } else if (!this.connectButton.isEnabled()) {
            return Vote.DENY;
        } else if (performUpdate()) {
            performActionsOnClose(true);
            return Vote.APPROVE;
        }

        return Vote.DENY;
    }

    @Override
    public void dialogClosed(Dialog dialog, boolean modal) {
        // Balances TextOperations.register in init.
        TextOperations.unregister(dialog);
    }

    @Override
    public HelpTopic getHelpTopic() {
        return HelpTopic.CONNECT_TO_INSTANCE_DIALOG;
    }
}
