/*
 * Collects an instance name, an authentication mode and credentials, and offers instance
 * suggestions drawn from discovered local instances and from the connection history. A constructor
 * loads one of two BXML layouts, and init wires the listeners, fills the fields and opens the
 * dialog. Typing in the instance field switches the authentication modes between the local and
 * remote sets and filters the suggestions. Choosing a suggestion fills the credentials from
 * connectionsMap, which is keyed by lowercased display name. Connect closes the dialog with true,
 * which previewDialogClose vetoes while it runs ConnectTask; the task's success listener sets
 * connectActivityFinished and closes the dialog again, and that close is approved.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.AuthenticationType;
import com.mimerio.ConnectionInfo;
import com.mimerio.IIapi;
import com.mimerio.InstanceName;
import com.mimerio.director.ConnectionHistoryProvider;
import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.director.pivot.HelpAvailable;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.TextOperations;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.discovery.Discovery;
import com.mimerio.exception.ConnectionException;
import com.mimerio.server.RemoteConnection;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Environment;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.collections.adapter.ListAdapter;
import org.apache.pivot.util.Vote;
import org.apache.pivot.util.concurrent.AbortException;
import org.apache.pivot.util.concurrent.Task;
import org.apache.pivot.util.concurrent.TaskExecutionException;
import org.apache.pivot.util.concurrent.TaskListener;
import org.apache.pivot.wtk.ActivityIndicator;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogStateListener;
import org.apache.pivot.wtk.Form;
import org.apache.pivot.wtk.GridPane;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.SuggestionPopup;
import org.apache.pivot.wtk.SuggestionPopupSelectionListener;
import org.apache.pivot.wtk.TabPane;
import org.apache.pivot.wtk.TaskAdapter;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;

/**
 * Dialog for choosing an instance and the credentials used to connect to it.
 */
public class ConnectDialog
    extends DialogStateListener.Adapter
        implements ButtonPressListener,
                   ListButtonSelectionListener,
                   SuggestionPopupSelectionListener,
                   HelpAvailable {

    /**
     * Number of rows the instance suggestion popup shows at once; applied in init only when
     * suggestions are used.
     */
    private static final int SUGGESTION_POPUP_LIST_SIZE = 7;
    private static Logging log = new Logging(ConnectDialog.class);


    /**
     * Loaded from a BXML layout, either by the full constructor before init runs or by init
     * itself, which only loads a layout while this is still null.
     */
    private DirectorDialog dialog = null;


    public  static final String EMPTY_STRING = "";

    /**
     * Display names offered in the popup, built by populateInstanceSuggestions and extended by
     * addToInstanceList when Show Instances discovers new entries. In passwordOnly mode it is
     * never built, but the listeners that read it are not registered either.
     */
    private List<String> instanceSuggestions;
    private SuggestionPopup suggestionPopup = new SuggestionPopup();

    // Dialog controls

    @BXML private Form mainForm;
    @BXML public  PushButton connectButton;
    @BXML public  PushButton cancelButton;
    @BXML public  PushButton cancelAllButton;
    @BXML public  PushButton helpButton;
    @BXML public  PushButton showOptionsButton;
    @BXML public  PushButton hideOptionsButton;
    @BXML public  PushButton showInstancesButton;

    @BXML private TextInput    instanceInput;
    @BXML private ListButton  authenticationModeList;
    @BXML private TextInput     loginNameInput;
    @BXML private TextInput     passwordInput;
    @BXML private Checkbox      savePasswordCheckbox;
    @BXML private TextInput     dbmsPasswordInput;
    @BXML private Checkbox      saveDBMSPasswordCheckbox;
    @BXML private TextInput     altLoginNameInput;
    @BXML private TextInput     altPasswordInput;
    @BXML private Checkbox      saveAltPasswordCheckbox;
    /**
     * These three controls exist only in the options layout and stay null with the plain layout,
     * so code using them checks for null first.
     */
    @BXML private TabPane       optionsTabPane;
    @BXML private BoxPane       additionalParametersPane;
    @BXML private Checkbox      encryptSessionCheckbox;
    @BXML private GridPane      activityGrid;
    @BXML private ActivityIndicator indicator;

    /**
     * Set by changeAuthenticationModes and passed on when the dialog is rebuilt to show or hide
     * options.
     */
    private boolean isRemote = false;

    /**
     * Local modes hold CURRENT_USER at index 0 and ANOTHER_USER at index 1, and remote modes hold
     * only ANOTHER_USER. changeAuthenticationModes and startConnectActivity select by these
     * positions.
     */
    private AuthenticationMode[] localAuthenticationModes;
    private AuthenticationMode[] remoteAuthenticationModes;
    /**
     * True only while the list data is being replaced, so that the selection events fired by
     * setListData do not reach onAuthenticationModeChanged.
     */
    private boolean changingListData = false;
    /**
     * Last mode applied to the fields, so a repeated selection event for the same type does not
     * stash the fields a second time.
     */
    private AuthenticationType currentType = null;
    /**
     * Operating-system user name, shown in the disabled login field while CURRENT_USER is
     * selected.
     */
    private String currentUser;

    private ConnectionHistoryProvider connectionHistoryProvider;
    private int selectedSuggestionIndex = -1;


    /**
     * Pairs a display label with an authentication type; toString returns the label, which is what
     * the ListButton shows.
     */
    public static class AuthenticationMode {
        public String name;
        public AuthenticationType type;

        public AuthenticationMode(String name, AuthenticationType type) {
            this.name = name;
            this.type = type;
        }

        @Override
        public String toString() {
            return name;
        }
    }


    private DirectorMain appObject;

    /**
     * Instances discovered on this machine; they seed the suggestions and decide whether a typed
     * installation code counts as local.
     */
    private java.util.List<Discovery.ExtendedInfo> localInstances;

    /**
     * Keys are lowercased display names, so lookups ignore case. A later put for the same key
     * replaces the earlier entry, which lets history entries replace discovery entries.
     */
    private Map<String, ConnectionInfo> connectionsMap = new HashMap<String, ConnectionInfo>();

    /**
     * These fields hold what the user typed while CURRENT_USER blanks and disables the credential
     * fields, and they are restored on a switch back to ANOTHER_USER. init seeds them from the
     * constructor arguments.
     */
    private String savedUser = null;
    private byte[] savedPassword = null;
    private boolean savePasswordChecked = false;
    private String savedAltUser = null;
    private byte[] savedAltPassword = null;
    private boolean saveAltPasswordChecked = false;
    private byte[] savedDBMSPassword = null;
    private boolean saveDBMSPasswordChecked = false;
    /**
     * When true the instance is fixed: the instance input and Show Instances are disabled and no
     * suggestions are built.
     */
    private boolean passwordOnly = false;
    private boolean saveEncryptSession = false;
    private boolean allowCancelAll = false;

    /**
     * Set before this dialog closes to be replaced by a rebuilt one, so previewDialogClose does
     * not advance the queued actions or connections.
     */
    private boolean reopenForOptions = false;

    private ConnectionInfo currentConnection = null;

    /**
     * Volatile because the task listener sets it. A close with result true is approved only after
     * it is set, and it is reset to false on each connect attempt.
     */
    private volatile boolean connectActivityFinished = false;


    ////////////////////////////////////////////////////////////////////////////
    //
    //  ListButtonSelectionListener methods.
    //
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public void selectedIndexChanged(ListButton listButton,
                                     int previousSelectedIndex) {
        // Only the authentication list registers this listener, but the check keeps other
        // ListButtons from triggering a mode change.
        if (listButton.equals(authenticationModeList)) {
            onAuthenticationModeChanged();
        }
    }

    @Override
    public void selectedItemChanged(ListButton listButton,
                                    Object previousSelectedItem) {
    }


    private boolean duringInit = false;

    /**
     * Applies the selected mode to the credential fields. CURRENT_USER stashes the typed values
     * and checkbox states into the saved fields, then blanks and disables the inputs; ANOTHER_USER
     * writes the saved values back and re-enables them. Either way the Connect button is
     * re-evaluated at the end.
     */
    private void onAuthenticationModeChanged() {
        // The final setSelectedIndex in changeAuthenticationModes runs with this flag cleared, so
        // the new mode is still applied once.
        if (changingListData) {
            return;
        }

        AuthenticationType type =
            ((AuthenticationMode) authenticationModeList.getSelectedItem()).type;

        // Without this check, a second CURRENT_USER event would stash the already-blanked fields.
        // savedUser would become the current user name and the saved passwords would be
        // overwritten from empty inputs.
        if (type == currentType) {
            return;
        }
        currentType = type;

        switch (type) {
            case CURRENT_USER:
                // Save off current values
                savedUser = CharUtil.getNullForEmpty(loginNameInput.getText());
                // set user name as current user and disable
                loginNameInput.setEnabled(false);
                loginNameInput.setText(currentUser);
                savedPassword = CharUtil.getUtf8Bytes(CharUtil.getNullForEmpty(
                    passwordInput.getText()));
                // disable and hide password input
                passwordInput.setEnabled(false);
                passwordInput.setText(EMPTY_STRING);
                passwordInput.setPrompt(EMPTY_STRING);
                // The checkbox state is recorded before it is cleared so that ANOTHER_USER can
                // restore it.
                savePasswordChecked = savePasswordCheckbox.isSelected();
                // disable and uncheck save password checkbox
                savePasswordCheckbox.setSelected(false);
                savePasswordCheckbox.setEnabled(false);

                savedAltUser = CharUtil.getNullForEmpty(altLoginNameInput.getText());
                altLoginNameInput.setEnabled(false);
                altLoginNameInput.setText(EMPTY_STRING);

                savedAltPassword = CharUtil.getUtf8Bytes(CharUtil.getNullForEmpty(
                        altPasswordInput.getText()));
                altPasswordInput.setEnabled(false);
                altPasswordInput.setText(EMPTY_STRING);
                altPasswordInput.setPrompt(EMPTY_STRING);
                saveAltPasswordChecked = saveAltPasswordCheckbox.isSelected();
                saveAltPasswordCheckbox.setSelected(false);
                saveAltPasswordCheckbox.setEnabled(false);

                savedDBMSPassword = CharUtil.getUtf8Bytes(CharUtil.getNullForEmpty(
                        dbmsPasswordInput.getText()));
                dbmsPasswordInput.setEnabled(false);
                dbmsPasswordInput.setText(EMPTY_STRING);
                dbmsPasswordInput.setPrompt(EMPTY_STRING);
                saveDBMSPasswordChecked = saveDBMSPasswordCheckbox.isSelected();
                saveDBMSPasswordCheckbox.setSelected(false);
                saveDBMSPasswordCheckbox.setEnabled(false);
                break;

            case ANOTHER_USER:
{
                // Restore the saved values and enable the fields
                loginNameInput.setText(CharUtil.getEmptyForNull(savedUser));
                loginNameInput.setEnabled(true);
                String password =
                    CharUtil.getEmptyForNull(CharUtil.getUtf8String(savedPassword));
                passwordInput.setText(password);
                passwordInput.setEnabled(true);
                passwordInput.setPrompt(Intl.getString(
                    "connectDialog.passwordHint"));
                savePasswordCheckbox.setEnabled(true);
                // Re-checked only if it was checked before and a password was restored. For
                // example, a box that was saved as checked with no saved password comes back
                // unchecked.
                savePasswordCheckbox.setSelected(savePasswordChecked
                                                 && !password.isEmpty());

                altLoginNameInput.setText(CharUtil.getEmptyForNull(savedAltUser));
                altLoginNameInput.setEnabled(true);

                String altPassword =
                    CharUtil.getEmptyForNull(CharUtil.getUtf8String(savedAltPassword));
                altPasswordInput.setText(altPassword);
                altPasswordInput.setEnabled(true);
                altPasswordInput.setPrompt(Intl.getString(
                        "connectDialog.osPasswordHint"));
                saveAltPasswordCheckbox.setEnabled(true);
                saveAltPasswordCheckbox.setSelected(saveAltPasswordChecked
                                                 && !altPassword.isEmpty());

                String dbmsPassword =
                    CharUtil.getEmptyForNull(CharUtil.getUtf8String(savedDBMSPassword));
                dbmsPasswordInput.setText(dbmsPassword);
                dbmsPasswordInput.setEnabled(true);
                dbmsPasswordInput.setPrompt(Intl.getString(
                    "connectDialog.dbmsPasswordHint"));
                saveDBMSPasswordCheckbox.setEnabled(true);
                saveDBMSPasswordCheckbox.setSelected(saveDBMSPasswordChecked
                                                 && !dbmsPassword.isEmpty());

}
                break;

            default:
                // Do nothing
        }
        // The required fields differ by mode, so the Connect button state has to be recomputed.
        enableConnectButton();
    }


    /**
     * Replaces the mode list with the remote or the local set and picks the selection. Remote
     * always selects index 0, which is ANOTHER_USER. For local, an explicit type wins, then the
     * type of the current selection, and ANOTHER_USER is the fallback.
     */
    private void changeAuthenticationModes(boolean isRemote, AuthenticationType currentType) {
        this.isRemote = isRemote;

        int newIndex = -1;
        AuthenticationMode[] newModes;

        if (isRemote) {
            newModes = remoteAuthenticationModes;
            newIndex = 0;

        } else {
            AuthenticationMode currentMode =
                (AuthenticationMode) authenticationModeList.getSelectedItem();
            // Maps the current selection onto the local list. An ANOTHER_USER entry taken from the
            // remote list maps to index 1.
            int currentIndex = (currentMode == null) ? -1
                : (currentMode.type == AuthenticationType.CURRENT_USER) ? 0 : 1;
            newModes = localAuthenticationModes;

            // If the current type is given, it overrides the current index

            if (currentType != null) {
                // current user is index 0, another user is index 1
                newIndex = (currentType == AuthenticationType.CURRENT_USER)
                    ? 0 : 1;

            } else if (currentIndex != -1) {
                // current index is valid
                newIndex = currentIndex;

            } else {
                // otherwise default to here
                newIndex = 1;
            }
        }

        // The flag brackets only setListData; the selection is set afterwards with the flag
        // cleared, so the listener applies the chosen mode unless it equals currentType.
        changingListData = true;
        authenticationModeList.setListData(new ListAdapter<AuthenticationMode>(java.util.Arrays.asList(newModes)));
        changingListData = false;
        authenticationModeList.setSelectedIndex(newIndex);
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //  SuggestionPopupSelectionListener methods.
    //
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public void selectedIndexChanged(SuggestionPopup suggestionPopup,
                                     int previousSelectedIndex) {
        // When a suggestion is picked, the trimmed, lowercased text is looked up in
        // connectionsMap, and the stored entry sets the mode and the user names. A password and
        // its save checkbox are overwritten only when the stored password is non-null, so
        // otherwise the typed value stays.
        int index = suggestionPopup.getSelectedIndex();

        // The index is recorded only when it changes and there was a previous selection.
        if (index != selectedSuggestionIndex && previousSelectedIndex != -1) {
            selectedSuggestionIndex = index;
        }

        if (index != -1) {
            String suggestion =
                suggestionPopup.getSuggestionData().get(index).toString().trim();
            if (!CharUtil.isNullOrEmpty(suggestion)) {
                String key = suggestion.trim().toLowerCase();
                ConnectionInfo info = connectionsMap.get(key);
                if (info != null) {
                    // A non-local entry gets the remote list, and the stored authentication type
                    // overrides the current selection.
                    changeAuthenticationModes(!info.getLocal(),
                                              info.getAuthenticationType());
                    loginNameInput.setText(
                        CharUtil.getEmptyForNull(info.getUserName()));
                    if (info.getPassword() != null) {
                        passwordInput.setText(
                            CharUtil.getUtf8String(info.getPassword()));
                        savePasswordCheckbox.setSelected(
                            info.getSavePassword());
                    }
                    altLoginNameInput.setText(
                        CharUtil.getEmptyForNull(info.getAltUserName()));
                    if (info.getAltPassword() != null) {
                        altPasswordInput.setText(
                            CharUtil.getUtf8String(info.getAltPassword()));
                        saveAltPasswordCheckbox.setSelected(
                            info.getSaveAltPassword());
                    }
                    if (info.getDBMSPassword()!= null) {
                        dbmsPasswordInput.setText(
                            CharUtil.getUtf8String(info.getDBMSPassword()));
                        saveDBMSPasswordCheckbox.setSelected(
                            info.getSaveDBMSPassword());
                    }
                }
            }
        }

        enableConnectButton();
    }

    @Override
    public void selectedSuggestionChanged(SuggestionPopup suggestionPopup,
                                          Object previousSuggestion) {
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //  Constructors.
    //
    ////////////////////////////////////////////////////////////////////////////


    public ConnectDialog(DirectorMain  appObject,
            ConnectionInfo  fromInfo,
            boolean         multipleConnections,
            String          instanceName,
            boolean         isRemote,
            String          loginName,
            byte[]          password,
            boolean         savePassword,
            String          altLoginName,
            byte[]          altPassword,
            boolean         saveAltPassword,
            byte[]          dbmsPassword,
            boolean         saveDBMSPassword,
            boolean         encryptSession,
            AuthenticationType type,
            boolean         passwordOnly,
            boolean         showOptions) {

        // The layout here follows showOptions rather than the preference. Because the dialog is
        // then non-null, init does not load a layout again.
        this.currentConnection = fromInfo;

        if (showOptions) {
            dialog = (DirectorDialog)AppUtil.readObject(
                    "dialogs/connect_dialog_options", this);
        } else {
            dialog = (DirectorDialog)AppUtil.readObject(
                    "dialogs/director_connect_dialog", this);
        }

        init(appObject, instanceName, isRemote,
            loginName, password, savePassword,
            altLoginName, altPassword, saveAltPassword,
            dbmsPassword, saveDBMSPassword, encryptSession,
            type, passwordOnly, multipleConnections);
    }


    /**
     * Rebuilds the dialog from an existing connection with passwordOnly true, so the instance
     * cannot be changed. The layout is chosen from the preference inside init.
     */
    public ConnectDialog(DirectorMain appObject, ConnectionInfo fromInfo,
            boolean multipleConnections) {

        this.currentConnection = fromInfo;
        init(appObject, fromInfo.getInstanceName().toString(),
            !fromInfo.getLocal(),
            fromInfo.getUserName(), fromInfo.getPassword(),
            fromInfo.getSavePassword(), fromInfo.getAltUserName(),
            fromInfo.getAltPassword(), fromInfo.getSaveAltPassword(),
            fromInfo.getDBMSPassword(), fromInfo.getSaveDBMSPassword(),
            fromInfo.getEncryptSession(),
            fromInfo.getAuthenticationType(), true, multipleConnections);
    }


    /**
     * Constructor for reopening a window.
     * @param appObject
     * @param ii
     */
    public ConnectDialog(DirectorMain  appObject, InstanceInfo ii) {
        // A null InstanceInfo gives an empty dialog. Otherwise the instance's connection info is
        // registered under its short name so that getConnectionInfo finds and updates it.
        ConnectionInfo info;

        if (ii != null) {
            info = ii.getConnectionInfo();

            // Need to fill in map with connection from the InstanceExplorer.
            // Since we don't have changes to this yet, use the same
            // connection info.
            saveConnectionInfoToMap(ii.toShortName(), info, "Adding reconnect");

            // The login name comes from the instance object, while the other credentials come from
            // its ConnectionInfo.
            init(appObject, ii.toShortName(), ii.isRemote(),
                 ii.getInstanceObject().getUserName(),
                 info.getPassword(), info.getSavePassword(),
                 info.getAltUserName(), info.getAltPassword(),
                 info.getSaveAltPassword(),
                 info.getDBMSPassword(), info.getSaveDBMSPassword(),
                 info.getEncryptSession(),
                 info.getAuthenticationType(), true, false);

        } else {
            // Empty dialog: encryption defaults to on, and the null type becomes ANOTHER_USER
            // inside init.
            init(appObject, null, false, null, null, false,
                 null, null, false, null, false, true, null, false, false);
        }
    }


    public ConnectDialog(DirectorMain  appObject) {
        this(appObject, (InstanceInfo) null);
    }


    /**
     * The order of steps matters here. The layout and localInstances must exist before the
     * suggestions are built, the fields must be filled before the authentication modes are set,
     * and duringInit must be cleared before the dialog opens.
     */
    private void init(DirectorMain appObject,
            String          instanceName,
            boolean         isRemote,
            String          loginName,
            byte[]          password,
            boolean         savePassword,
            String          altLoginName,
            byte[]          altPassword,
            boolean         saveAltPassword,
            byte[]          dbmsPassword,
            boolean         saveDBMSPassword,
            boolean         encryptSession,
            AuthenticationType type,
            boolean         passwordOnly,
            boolean         allowCancelAll) {

        // Keeps TextContentListener from running remote detection and suggestion filtering when
        // init sets the instance text.
        duringInit = true;
        this.appObject = appObject;

        connectionHistoryProvider = new ConnectionHistoryProvider(appObject);

        //  Things in an options panel are nullable objects that may or may
        //  not exist when the dialog gets initialized.

        if (dialog == null) {
            // No layout was given by the constructor, so the advanced-options preference chooses
            // between the options and plain layouts.
            if (appObject.preferences.getShowAdvancedConnectOptions()) {
                dialog = (DirectorDialog)AppUtil.readObject(
                    "dialogs/connect_dialog_options", this);
            } else {
                dialog = (DirectorDialog)AppUtil.readObject(
                    "dialogs/director_connect_dialog", this);
            }
        }

        dialog.parent = this;

        currentUser = Environment.currentUser();
        String currentUserDisplayString = Intl.formatString(
            "connectDialog.currentUser", currentUser);

        // Read before the suggestions are built and before any typed installation code is checked
        // against local instances.
        localInstances = appObject.instanceExplorer.getLocalInstances();

        remoteAuthenticationModes = new AuthenticationMode[] {
                new AuthenticationMode(Intl.getString("connectDialog.authenticationUser"),
                                   AuthenticationType.ANOTHER_USER)
            };
        localAuthenticationModes = new AuthenticationMode[] {
                new AuthenticationMode(currentUserDisplayString,
                                   AuthenticationType.CURRENT_USER),
                new AuthenticationMode(Intl.getString("connectDialog.authenticationUser"),
                                   AuthenticationType.ANOTHER_USER)
            };

        // One listener is shared by all the inputs; it tells them apart by the input it receives.
        TextContentListener listener = new TextContentListener();

        this.passwordOnly = passwordOnly;

        //  If an instance was already selected, prevent altering that choice.

        if (passwordOnly) {
            instanceInput.setEnabled(false);
            // instance suggestions not used in passwordOnly
        } else {
            instanceInput.getTextInputContentListeners().add(listener);
        }

        loginNameInput.getTextInputContentListeners().add(listener);
        passwordInput.getTextInputContentListeners().add(listener);

        this.allowCancelAll = allowCancelAll;
        // The cancel-all button is only ever made visible here; otherwise the layout decides its
        // visibility.
        if (allowCancelAll) {
            cancelAllButton.setVisible(true);
        }

        if (passwordOnly) {
            showInstancesButton.setEnabled(false);
            // In passwordOnly mode the map holds just the current connection under its display
            // name, so getConnectionInfo reuses that entry.
            saveConnectionInfoToMap(null, currentConnection, "Adding current");
        } else {
            // Only in this branch are suggestions built and the popup and Show Instances listeners
            // registered.
            populateInstanceSuggestions();
            suggestionPopup.setListSize(SUGGESTION_POPUP_LIST_SIZE);
            suggestionPopup.getSuggestionPopupSelectionListeners().add(this);
            showInstancesButton.getButtonPressListeners().add(this);
        }
        connectButton.getButtonPressListeners().add(this);
        cancelButton.getButtonPressListeners().add(this);
        cancelAllButton.getButtonPressListeners().add(this);
        helpButton.getButtonPressListeners().add(this);
        showOptionsButton.getButtonPressListeners().add(this);
        hideOptionsButton.getButtonPressListeners().add(this);

        // This gives the dialog the utility context menus
        // for selecting text, copy, paste, etc. for text inputs
        TextOperations.registerContainer(dialog);
        // Registers previewDialogClose and dialogClosed for this dialog.
        dialog.getDialogStateListeners().add(this);

        // instance name (may be code or host:ID)
        if (!CharUtil.isNullOrEmpty(instanceName)) {
            // setText fires the content listener, but duringInit limits it to re-evaluating the
            // Connect button.
            instanceInput.setText(instanceName);
            InstanceName name = new InstanceName(instanceName);
            // The isRemote argument is replaced by what the instance name says. Without a name the
            // dialog starts local.
            isRemote = !name.isLocalMachine(false);
        } else {
            isRemote = false;
        }

        // save user name
        this.savedUser = CharUtil.getNullForEmpty(loginName);
        loginNameInput.setText(CharUtil.getEmptyForNull(savedUser));

        // save password
        if (password != null) {
            this.savedPassword = password;
            passwordInput.setText(CharUtil.getUtf8String(savedPassword));
            this.savePasswordChecked = savePassword;
            savePasswordCheckbox.setSelected(savePasswordChecked);
        }

        // save altUser name
        this.savedAltUser = CharUtil.getNullForEmpty(altLoginName);
        altLoginNameInput.setText(
            CharUtil.getEmptyForNull(savedAltUser));

        // save altPassword
        if (altPassword != null) {
            this.savedAltPassword = altPassword;
            altPasswordInput.setText(CharUtil.getUtf8String(savedAltPassword));
            this.saveAltPasswordChecked = saveAltPassword;
            saveAltPasswordCheckbox.setSelected(saveAltPasswordChecked);
        }

        // save dbmsPassword
        if (dbmsPassword != null) {
            this.savedDBMSPassword = dbmsPassword;
            dbmsPasswordInput.setText(CharUtil.getUtf8String(savedDBMSPassword));
            this.saveDBMSPasswordChecked = saveDBMSPassword;
            saveDBMSPasswordCheckbox.setSelected(saveDBMSPasswordChecked);
        }

        // Set the authentication mode type
        if (type == null) {
            // A missing type falls back to ANOTHER_USER, so changeAuthenticationModes always
            // receives an explicit type from init.
            type = AuthenticationType.ANOTHER_USER;
        }

        this.saveEncryptSession = encryptSession;

        // The encryption tab is removed when RemoteConnection reports encryption unsupported;
        // otherwise its checkbox shows the given setting.
        if (optionsTabPane != null && additionalParametersPane != null) {
            if (!RemoteConnection.isEncryptionSupported()) {
                optionsTabPane.getTabs().remove(additionalParametersPane);
            } else {
                encryptSessionCheckbox.setSelected(encryptSession);
            }
        }

        // The initial selection is set before the selection listener is added through this
        // registration.
        changeAuthenticationModes(isRemote, type);
        authenticationModeList.getListButtonSelectionListeners().add(this);

        enableConnectButton();
        TextOperations.register(dialog);
        Component focusComponent = null;

        // With CURRENT_USER no password is needed, so focus goes straight to Connect.
        if (passwordOnly) {
            // set initial focus on the password input
            if (type == AuthenticationType.CURRENT_USER) {
                focusComponent = connectButton;
            } else {
                focusComponent = passwordInput;
            }
        } else {
            focusComponent = instanceInput;
        }
        // Cleared before the dialog opens, so text the user types afterwards gets full handling.
        duringInit = false;
        DialogUtil.openDialog(dialog, false, focusComponent);
    }


    /**
     * Stores info under the lowercased given name, or under its display name if no name is given,
     * and returns the entry it replaced or null. A null info is ignored. For example, "Host::AB"
     * and "host::ab" share one key.
     */
    private ConnectionInfo saveConnectionInfoToMap(
            String name, ConnectionInfo info, String contextMsg) {
        ConnectionInfo oldInfo = null;
        if (info != null) {
            String displayName = (name != null) ? name : info.getDisplayName();

            String key = displayName.toLowerCase();
            oldInfo = connectionsMap.put(key, info);

            log.debug("%1$s connection name \"%2$s\", map key \"%3$s\""
                        + " => %4$d entries.",
                      contextMsg, displayName, key, connectionsMap.size());
        }
        return oldInfo;
    }


    /**
     * Builds the map from discovered local instances and then from the history, whose entries
     * replace discovery entries with the same key. It marks a lone local entry as single and turns
     * the map values into the suggestion list.
     */
    private void populateInstanceSuggestions() {

        // Add local instances.

        addToInstanceList(localInstances, false);

        // Add entries from connection history.

        java.util.List<ConnectionInfo> history =
            connectionHistoryProvider.getConnectionHistory();

        for (ConnectionInfo info : history) {
            // Local history entries are marked not single before the count below decides again.
            if (info.isLocalMachine(false)) {
                info.setSingle(false);
            }
            saveConnectionInfoToMap(null,
                    info, "populateInstanceSuggestions: adding/replacing entry for");
        }

        // See whether there is only one local instance (among local and
        // recent-remote instances), and if so, flag that instance as single.

        int localCount = 0;
        String localKey = null;

        // Counts keys starting with "local"; when exactly one is found, that entry is flagged
        // single.
        for (Map.Entry<String, ConnectionInfo> entry : connectionsMap.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("local")) {
                localKey = key;
                localCount += 1;
            }
        }

        if (localCount == 1) {
            // The entry is removed and then saved again, so its new key comes from the display
            // name computed after setSingle rather than from the old key.
            ConnectionInfo localInfo = connectionsMap.remove(localKey);
            localInfo.setSingle(true);
            saveConnectionInfoToMap(null,
                localInfo, "populateInstanceSuggestions: replacing single entry for");
        }

        //  Populate suggestions list for instanceInput field.
        instanceSuggestions = new ArrayList<String>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, ConnectionInfo> entry : connectionsMap.entrySet()) {
            instanceSuggestions.add(entry.getValue().getDisplayName());
        }
    }


    /**
     * At startup addToSuggestions is false because the suggestion list is built afterwards from
     * the whole map. Show Instances passes true to extend the existing list.
     */
    private void addToInstanceList(java.util.List<Discovery.ExtendedInfo> instances,
            boolean addToSuggestions) {

        for (Discovery.ExtendedInfo di : instances) {
            log.debug("addToInstanceList: host=\"%1$s\", fully-qualified host=\"%2$s\"",
                      di.info.hostName, di.info.fullyQualifiedHostName);
            ConnectionInfo info = new ConnectionInfo(di);

            if (info.isLocalMachine(false)) {
                info.setSingle(false);
            }

            // Only entries that were not in the map yet become new suggestions
            if (saveConnectionInfoToMap(null, info, "addToInstanceList:") == null &&
                addToSuggestions) {

                String displayName = info.getDisplayName();
                log.debug("addToInstanceList: adding suggestion list entry for \"%1$s\"",
                      displayName);
                instanceSuggestions.add(displayName);
            }
        }
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //  ButtonPressListener methods.
    //
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public void buttonPressed(Button button) {
        // The true result is vetoed by previewDialogClose, which starts the connect task instead
        // of closing.
        if (button == connectButton) {
            dialog.close(true);

        } else if (button == cancelButton) {
            dialog.close(false);

        } else if (button == cancelAllButton) {
            // The queued connections are cleared before closing, so the close handler has none
            // left to start.
            appObject.clearQueuedConnections();
            dialog.close(false);

        } else  if (button == helpButton) {
            appObject.helpModule.showHelp(getHelpTopic());

        } else if (button == showOptionsButton) {
            // The flag is set before closing so the queue is left alone. The replacement dialog
            // gets the current field values and the options layout; encryption comes from the
            // stored setting because the plain layout has no checkbox.
            reopenForOptions = true;
            dialog.close(false);
            new ConnectDialog(
                    appObject,
                    currentConnection,
                    allowCancelAll,
                    instanceInput.getText(),
                    isRemote,
                    loginNameInput.getText(),
                    CharUtil.getUtf8Bytes(passwordInput.getText()),
                    savePasswordCheckbox.isSelected(),
                    altLoginNameInput.getText(),
                    CharUtil.getUtf8Bytes(altPasswordInput.getText()),
                    saveAltPasswordCheckbox.isSelected(),
                    CharUtil.getUtf8Bytes(dbmsPasswordInput.getText()),
                    saveDBMSPasswordCheckbox.isSelected(),
                    saveEncryptSession,
                    ((AuthenticationMode) authenticationModeList.getSelectedItem()).type,
                    passwordOnly, true);

        } else if (button == hideOptionsButton) {
            // This side reads the checkbox, which exists because hiding is offered from the
            // options layout.
            reopenForOptions = true;
            dialog.close(false);
            new ConnectDialog(
                    appObject,
                    currentConnection,
                    allowCancelAll,
                    instanceInput.getText(),
                    isRemote,
                    loginNameInput.getText(),
                    CharUtil.getUtf8Bytes(passwordInput.getText()),
                    savePasswordCheckbox.isSelected(),
                    altLoginNameInput.getText(),
                    CharUtil.getUtf8Bytes(altPasswordInput.getText()),
                    saveAltPasswordCheckbox.isSelected(),
                    CharUtil.getUtf8Bytes(dbmsPasswordInput.getText()),
                    saveDBMSPasswordCheckbox.isSelected(),
                    encryptSessionCheckbox.isSelected(),
                    ((AuthenticationMode) authenticationModeList.getSelectedItem()).type,
                    passwordOnly, false);

        } else if (button == showInstancesButton) {
            // Text without an installation code is treated as a machine name: its instances are
            // discovered and new ones are added to the suggestions under a wait cursor, which the
            // finally block restores. Any failure is shown through handleConnectException.
            String instanceName = instanceInput.getText();
            try {
                if (!CharUtil.isNullOrEmpty(instanceName)) {
                    InstanceName name = new InstanceName(instanceName);
                    String code = name.getInstallationCode();
                    if (CharUtil.isNullOrEmpty(code)) {
                        Cursor cursor = AppUtil.setWaitCursor(button);
                        try {
                            addToInstanceList(Discovery.getInstances(
                                    name.getMachineName()), true);
                        } finally {
                            AppUtil.restoreCursor(cursor);
                        }
                    }
                }
                if (instanceSuggestions.getLength() > 0) {
                    suggestionPopup.setSuggestionData(instanceSuggestions);
                    suggestionPopup.open(instanceInput);
                }
            } catch (Throwable ex) {
                handleConnectException(ex);
            }
        }

    }


    /**
     * Runs establishConnection off the UI thread. Any failure is wrapped in TaskExecutionException
     * so that it reaches executeFailed as the task's fault.
     */
    private class ConnectTask extends Task<Void> {

        private ConnectionInfo newInfo;
        private ConnectionInfo currentInfo;

        public ConnectTask(ConnectionInfo newInfo, ConnectionInfo currentInfo) {
            this.newInfo = newInfo;
            this.currentInfo = currentInfo;
        }

        @Override
        public void abort() {
        }

        @Override
        public Void execute() throws TaskExecutionException {
            log.debug("ConnectTask execute, calling 'establishConnection'...");
            try {
                appObject.instanceExplorer.establishConnection(newInfo, currentInfo);
            } catch (Throwable ex) {
                throw new TaskExecutionException(ex);
            } finally {
                log.debug("ConnectTask execute, done with 'establishConnection'.");
            }

            return null;
        }
    }

    /**
     * Reuses the map entry for the trimmed, lowercased instance text, or creates a new one, and
     * overwrites its credentials with the field values. A reused entry is changed in place, so the
     * map holds the edits too.
     */
    private ConnectionInfo getConnectionInfo() {
        String displayName = instanceInput.getText().trim();
        String key = displayName.toLowerCase();
        log.debug("getConnectionInfo: looking in connectionsMap for name \"%1$s\", key \"%2$s\"",
                  displayName, key);
        ConnectionInfo info = connectionsMap.get(key);
        if (info == null) {
            info = new ConnectionInfo(displayName);
            log.debug("getConnectionInfo: new ConnectionInfo \"%1$s\"",
                  info.getDisplayName());
        } else {
            log.debug("getConnectionInfo: found existing connection \"%1$s\"",
                      info.getDisplayName());
        }

        // Now update the connection information with any user changes.
        info.setUserName(loginNameInput.getText().trim());
        // User names are trimmed but passwords are taken as typed.
        info.setPassword(CharUtil.getUtf8Bytes(passwordInput.getText()));
        info.setSavePassword(savePasswordCheckbox.isSelected());

        info.setAltUserName(altLoginNameInput.getText().trim());
        info.setAltPassword(CharUtil.getUtf8Bytes(altPasswordInput.getText()));
        info.setSaveAltPassword(saveAltPasswordCheckbox.isSelected());

        info.setDBMSPassword(CharUtil.getUtf8Bytes(dbmsPasswordInput.getText()));
        info.setSaveDBMSPassword(saveDBMSPasswordCheckbox.isSelected());

        info.setAuthenticationType(
            ((AuthenticationMode) authenticationModeList.getSelectedItem()).type);

        // Encryption is set only when the options layout is shown; otherwise the entry keeps its
        // existing setting.
        if (encryptSessionCheckbox != null) {
            info.setEncryptSession(encryptSessionCheckbox.isSelected());
        }

        return info;
    }



    // Enable the connect button based on user entered values and selections
    // Only allow to connect if all required fields are filled in
    private void enableConnectButton() {
        // With no mode selected the button stays disabled. For example, ANOTHER_USER with an
        // instance and a login but an empty password gives false.
        boolean enabled = false;
        AuthenticationMode mode = (AuthenticationMode) authenticationModeList.getSelectedItem();
        if (mode != null) {
            switch (mode.type) {
                case CURRENT_USER:
                    enabled = (instanceInput.getCharacterCount() != 0);
                    break;
                case ANOTHER_USER:
                    enabled = instanceInput.getCharacterCount() != 0&&
                              loginNameInput.getCharacterCount() != 0 &&
                              passwordInput.getCharacterCount() != 0;
                    break;
            }
        }
        connectButton.setEnabled(enabled);
    }


    private class TextContentListener extends TextInputContentListener.Adapter {

        @Override
        public void textChanged(TextInput textInput) {
            enableConnectButton();

            // Only the instance input gets remote detection and filtering, and only after init.
            if (textInput == instanceInput && !duringInit) {
                String text = textInput.getText().trim();
                boolean remote = false;

                log.debug("textChanged for instance name: \"%1$s\"", text);

                if (!CharUtil.isNullOrEmpty(text)) {
                    InstanceName name = new InstanceName(text, false);
                    remote = !name.isLocalMachine(false);

                    // A well-formed installation code that matches no discovered local
                    // installation, compared ignoring case, is treated as remote.
                    if (!remote && InstanceName.isValidInstallationCode(text)) {
                        // An installation code that matches no local
                        // instance is treated as remote.
                        boolean validLocalID = false;
                        for (Discovery.ExtendedInfo dInfo : localInstances) {
                            if (dInfo.info.IIinstallation.equalsIgnoreCase(text)) {
                                validLocalID = true;
                                break;
                            }
                        }
                        if (!validLocalID) {
                            remote = true;
                        }
                    }

                }

                // A null type keeps the current selection's type when the local list is shown.
                changeAuthenticationModes(remote, null);

                // Prefix match ignoring case; typing "ab" keeps "ABC" and drops "XAB".
                ArrayList<String> suggestions = new ArrayList<String>();
                for (String state : instanceSuggestions) {
                    if (state.toUpperCase().startsWith(text.toUpperCase())) {
                        suggestions.add(state);
                    }
                }

                if (suggestions.getLength() > 0) {
                    suggestionPopup.setSuggestionData(suggestions);
                    suggestionPopup.open(textInput);
                } else {
                    suggestionPopup.close();
                }
            }
        }
    }

    /**
     * A TaskExecutionException is unwrapped first. Refused or timed-out connections and
     * unrecognised exceptions get a fixed message, while input-related exceptions show their own
     * message.
     */
    private void handleConnectException(Throwable exception) {
        String friendlyErrorMessage = null;

        if (exception instanceof TaskExecutionException) {
            // unwrap the exception
            exception = exception.getCause();
        }

        if (exception instanceof ConnectionException) {
            // Only refused and timed-out connections get their own
            // friendly error message
            Throwable cause = exception.getCause();
            if (cause instanceof  ConnectException ||
                    cause instanceof SocketTimeoutException) {
                friendlyErrorMessage = Intl.getString("connectDialog.errorMessageRefused");
            }

        } else if (exception instanceof IllegalArgumentException ||
                   exception instanceof IIapi.Exception) {
            // The messages of these exceptions are self-explanatory as they
            // relate what the user put in to the fields on the form
            // (such as a bad instance name)
        } else {
            friendlyErrorMessage = Intl.getString("connectDialog.errorMessageGeneric");
        }

        // The dialog formats a stack trace and can show it
        // using the Show Details button.
        if (friendlyErrorMessage == null) {
            MessageDialog.showException(dialog, exception);
        } else {
            MessageDialog.showException(dialog, friendlyErrorMessage, exception, false, false);
        }
    }

    /**
     * All buttons are disabled while the task runs, so no second attempt, cancel or layout switch
     * can start.
     */
    private void startActivityIndicator() {
        activityGrid.setVisible(true);
        indicator.setActive(true);
        connectButton.setEnabled(false);
        cancelButton.setEnabled(false);
        cancelAllButton.setEnabled(false);
        helpButton.setEnabled(false);
        showOptionsButton.setEnabled(false);
        hideOptionsButton.setEnabled(false);
    }

    private void stopActivityIndicator() {
        indicator.setActive(false);
        activityGrid.setVisible(false);
        // Connect is re-evaluated from the fields rather than simply re-enabled.
        enableConnectButton();
        cancelButton.setEnabled(true);
        cancelAllButton.setEnabled(true);
        helpButton.setEnabled(true);
        showOptionsButton.setEnabled(true);
        hideOptionsButton.setEnabled(true);
    }

    private void startConnectActivity() {
        ConnectionInfo info = getConnectionInfo();

        // Can't connect remotely with current user authentication
        if (!info.getLocal() && info.getAuthenticationType()
                == AuthenticationType.CURRENT_USER) {
            String errorMessage =
                Intl.getString("connectDialog.errorMessageRemoteNeedsPassword");
            new MessageDialog(dialog, MessageType.ERROR, errorMessage);
            authenticationModeList.setSelectedIndex(1);
            return;
        }

        // Reset so that the next true close is vetoed again until this attempt succeeds.
        connectActivityFinished = false;

        startActivityIndicator();
        ConnectTask connectTask = new ConnectTask(info, currentConnection);
        connectTask.execute(new TaskAdapter<Void>(new TaskListener<Void>() {
            @Override
            public void taskExecuted(Task<Void> task) {
                // Set before closing so that previewDialogClose approves this second close.
                connectActivityFinished=true;
                stopActivityIndicator();
                dialog.close(true);
            }
            @Override
            public void executeFailed(Task<Void> task) {
                stopActivityIndicator();

                // A cancelled connection just closes the dialog,
                // anything else is reported to the user
                Throwable fault = task.getFault();
                // An abort closes the dialog as cancelled; any other fault leaves it open with the
                // error shown.
                if (!(fault instanceof AbortException)) {
                    handleConnectException(fault);
                } else {
                    connectActivityFinished=true;
                    dialog.close(false);
                }
            }
        }));
    }


    /**
     * A true close is vetoed until the connect task finishes. It is also refused outright while
     * required fields are missing or a connect is already running.
     */
    @Override
    public Vote previewDialogClose(Dialog dialog, boolean result) {
        if (result) {
            if (!connectActivityFinished) {
                if (!connectButton.isEnabled()) {
                    return Vote.DENY;
                }
                if (indicator.isActive()) {
                    return Vote.DENY;
                }

                // The task's success listener closes the dialog again, and with the flag set that
                // close passes this check.
                startConnectActivity();
                return Vote.DENY;
            }
        }
Logging.Info("ConnectDialog.previewClose: reopenForOptions=%1$s",
                             reopenForOptions);
        // A dialog being replaced for options skips the queue handling; its replacement does this
        // when it closes.
        if (!reopenForOptions) {
            appObject.performNextQueuedAction();
            // After a connect, establishConnection has already started the next one.
            if (!result) {
                // A cancelled or aborted dialog starts the next queued connection itself.
                appObject.performNextQueuedConnection();
            }
         }
        return Vote.APPROVE;
    }


    /**
     * Releases the text-operation registration made for the dialog in init.
     */
    @Override
    public void dialogClosed(Dialog dialog, boolean modal) {
        // This must match container for de-registration
        TextOperations.unregister(dialog);
    }


    @Override
    public HelpTopic getHelpTopic() {
        return HelpTopic.CONNECT_TO_INSTANCE_DIALOG;
    }
}
