/*
 * Creates a new database user or edits an existing one, depending on which constructor is used.
 * construct fixes the mode, the UserObject and the password panes, then calls init. init fills the
 * privileges, profiles, groups, roles and database-access views from the InstanceInfo caches,
 * loading any cache that is still null. On confirmation, verifyFields gathers every validation
 * error into one message and records the checked roles in roleNames. performAction then copies the
 * widget state into the UserObject, passes roleNames to create or modify, and actionCompleted
 * reloads the user, profile and group caches.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.GroupInfo;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.director.pivot.info.ProfileInfo;
import com.mimerio.director.pivot.info.RoleInfo;
import com.mimerio.director.pivot.info.UserInfo;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.Privilege;
import com.mimerio.object.PrivilegeObject;
import com.mimerio.object.RemoteCommandPrivilegeMode;
import com.mimerio.object.UserObject;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.util.CalendarDate;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.CalendarButton;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;

/**
 * Dialog box for creation/modification of users.
 *
 * Configurable options for a user include name, password, group, profile,
 * roles, expiration date, privileges, options etc.
 */
public class UserManagementDialog extends DbmsAuthenticationManagementDialogBase {

    /**
     * Days added to the current date to preset the expiry calendar, so a dialog opened on day N
     * offers day N+60 even while the expiry checkbox is off.
     */
    private static final int DEFAULT_EXPIRE_TIME_IN_DAYS = 60;
    private InstanceInfo info = null;
    private InstanceObject instObj = null;
    /**
     * Set once in construct. When false, CHANGE_PASSWORD rows are dropped and the
     * DBMS-authentication-required pane, checkbox and checks are skipped.
     */
    private boolean isDBMSAuthSupported;

    @BXML private TablePane optionalColumnNames;
    @BXML private TextInput userNameInput;
    @BXML private ListButton defaultProfilesList;
    @BXML private ListButton defaultGroupsList;
    @BXML private Checkbox  userExpiresCheckbox;
    @BXML private CalendarButton  userExpiryDateCalendarButton;

    @BXML private TextInput passwordInput;

    @BXML private TextInput confirmPasswordInput;

    @BXML private TextInput oldPasswordInput;
    @BXML private Checkbox remoteCommandCheckbox;
    @BXML private Checkbox auditingAllEventsCheckbox;
    @BXML private Checkbox auditingQueryTextCheckbox;

    @BXML private TableView privilegesTableView;
    @BXML private Checkbox userInstanceAccessCheckbox;

    @BXML private TableView securityAccessTableView;

    @BXML private ListView userRolesListView;
    @BXML private BoxPane passwordBoxPane;
    @BXML private BoxPane confirmPasswordBoxPane;
    @BXML private BoxPane oldPasswordBoxPane;
    @BXML private BoxPane changePasswordBoxPane;
    @BXML private PushButton changePasswordPushButton;

    @BXML private BoxPane dbmsAuthenticationRequiredBoxPane;
    @BXML private Checkbox dbmsAuthenticationRequiredCheckbox;

    @BXML private BoxPane disabledGrantsFunctionalityWarningBoxPane;

    /**
     * One child dialog is reused for every press of the change-password button; performAction
     * reads its dialogResult to decide whether a new password is sent.
     */
    private ChangePasswordDialog changePasswordDialog = new ChangePasswordDialog(false);

    /**
     * Page positions matched against DialogHelpInfo.getPageIndex in getHelpTopic; any other index
     * makes that method throw.
     */
    private static final int GENERAL_PAGE_INDEX = 0;
    private static final int PRIVILEGES_PAGE_INDEX = 1;
    private static final int ROLES_PAGE_INDEX = 2;
    private static final int ACCESS_INDEX = 3;
    private static final int OPTIONS_PAGE_INDEX = 4;

    private ManagementDialogMode dialogMode;
    private UserObject userObject;
    /**
     * Rows shown and edited in the privileges table; performAction writes each row back to the
     * UserObject.
     */
    private List<PrivilegeObject> privilegeList = new ArrayList<PrivilegeObject>();
    private List<DatabaseAccessEntry> accessList = new ArrayList<DatabaseAccessEntry>();
    DatabaseAccessRowEditor databaseAccessEditor;
    /**
     * Placeholder inserted at index 0 of the profile and group lists; performAction treats index 0
     * as no choice and stores null.
     */
    private static final String LIST_DEFAULT_VALUE = Intl.getString("securityDropDownDefaultValue");
    /**
     * Rebuilt by verifyFields from the checked role items and handed to create or modify in
     * performAction, so it reflects the last verification.
     */
    private java.util.List<String> roleNames = new java.util.ArrayList<String>();

    /**
     * Constructor for the user management dialog in create mode.
     *
     * @param ii An InstanceInfo object representing the selected Instance type
     */
    public UserManagementDialog(InstanceInfo ii) {
        super(ii, "dialogs/user_management_dialog", "%createUserTitle", 640, 480);
        construct(ii, null);
    }

    /**
     * Constructor for the user management dialog in modify mode.
     *
     * @param user A user object representing the values of the selected user.
     */
    public UserManagementDialog(UserInfo user) {
        super(user.ii, "dialogs/user_management_dialog", "%modifyUserTitle", 640, 480);
        construct(user.ii, user);
    }

    /**
     * Fields are assigned before init because init reads info, instObj, isDBMSAuthSupported,
     * userObject and dialogMode. A user that already has a DBMS password gets the change-password
     * pane instead of the new-password entry panes. The OK button state is set before the dialog
     * opens.
     */
    private void construct(InstanceInfo ii, UserInfo user) {
        info = ii;
        instObj = info.getInstanceObject();
        isDBMSAuthSupported = instObj.isDbmsAuthenticationSupported();
        if (user == null) {
            userObject = new UserObject();
            dialogMode = ManagementDialogMode.CREATE;
        } else {
            userObject = user.obj;
            // Ensure that all the database access information is available
            userObject.loadDatabaseAccessInformation();
            dialogMode = ManagementDialogMode.MODIFY;
            // Inherited flag that splits password handling: when true, a new password can only
            // come from the change-password dialog, and verifyFields skips the match and blank
            // checks.
            this.initiallyHasDbmsPasswordSet = user.obj.hasDbmsPasswordSet();
            if (initiallyHasDbmsPasswordSet) {
                changePasswordBoxPane.setVisible(true);
                
                showDbmsAuthenticationWarning = false;
                setDbmsPasswordCheckbox.setSelected(true);
                passwordBoxPane.setVisible(false);
                confirmPasswordBoxPane.setVisible(false);
                if (isDBMSAuthSupported) {
                    dbmsAuthenticationRequiredBoxPane.setVisible(true);
                }
            }

        }
        // The checkbox is only enabled when the instance has remote command objects and the
        // logged-in user owns the installation. Its state is still set in init and read back in
        // performAction.
        if (!instObj.hasRemoteCommandObjects() || !instObj.isCurrentlyLoggedInUserInstallationOwner()) {
            remoteCommandCheckbox.setEnabled(false);
        }

        init();

        enableOKButton();
        open();
    }

    /**
     * Runs the base initialisation first, then fills each tab. Profiles, groups and roles must be
     * populated before the modify branch below checks roles by index in userRolesListView.
     */
    protected void init() {
        super.init();

        if (isDBMSAuthSupported) {
            dbmsAuthenticationRequiredCheckbox.setSelected(userObject.isDbmsAuthenticationRequired());
        }

        // Populate the Privileges table
        for (PrivilegeObject privilege : userObject.getPrivileges()) {
            // Without DBMS authentication support the CHANGE_PASSWORD privilege is neither shown
            // nor written back, because performAction only iterates privilegeList.
            if ((privilege.getPrivilege() == Privilege.CHANGE_PASSWORD) && (!isDBMSAuthSupported)) {
                continue;
            }
            privilegeList.add(privilege);
        }
        privilegesTableView.setTableData(privilegeList);
        // The editor is not kept in a field; only the table and the shared privilegeList tie it to
        // this dialog.
        new PrivilegeRowEditor(privilegesTableView, privilegeList);

        // Profiles
        populateProfiles();

        // Groups
        populateGroups();

        // Roles
        populateRoles();

        // Text Change Listeners
        userNameInput.getTextInputContentListeners().add(new TextInputContentListener.Adapter() {
            @Override
            public void textChanged(TextInput textInput) {
                enableOKButton();
            }
        });

        // Presets the calendar to today plus the default span; the modify branch below overwrites
        // it when the user already has an expiry date.
        GregorianCalendar cal = new GregorianCalendar();
        cal.add(Calendar.DATE, DEFAULT_EXPIRE_TIME_IN_DAYS);
        userExpiryDateCalendarButton.setSelectedDate(new CalendarDate(cal));
        // Keeps the calendar enabled only while the expiry checkbox is selected; performAction
        // ignores the calendar when the checkbox is off.
        userExpiresCheckbox.getButtonPressListeners().add(new ButtonPressListener() {
            @Override
            public void buttonPressed(Button button) {
                userExpiryDateCalendarButton.setEnabled(button.isSelected());
            }
        });

        configureAuthenticationFunctionality();

        // Ensure that the database objects are loaded (for the databases tab)
        if (info.dbs == null) {
            info.loadDatabases(false);
        }

        switch (dialogMode) {
            case CREATE:
                // Access list should be initially populated with all known databases
                for (DatabaseInfo dbi : info.dbs.values()) {
                    accessList.add(new DatabaseAccessEntry(dbi.obj.getName()));
                }
                break;
            case MODIFY:
                // Access list should be populated with the databases that the user does not own
                java.util.List<String> ownedDatabases = userObject.getOwnedDatabaseNames();
                for (DatabaseInfo dbi : info.dbs.values()) {
                    String dbName = dbi.obj.getName();
                    if (!ownedDatabases.contains(dbName)) {
                        accessList.add(new DatabaseAccessEntry(dbName));
                    }
                }
                // Roles are matched by their string form; i tracks the list position in step with
                // the loop, because setItemChecked takes an index.
                java.util.List <String> rolesNames = this.userObject.getRolesForUser();
                int i = 0;
                for (Object obj : userRolesListView.getListData()) {
                    if (rolesNames.contains(obj.toString() )) {
                        userRolesListView.setItemChecked(i, true);                        
                    }
                    i++;
                }
                break;
            default:
                break;
        }
        securityAccessTableView.setTableData(accessList);
        // Kept in a field because performAction calls setNewDatabaseAccess on it to apply the
        // edited rows.
        databaseAccessEditor = new DatabaseAccessRowEditor(dialogMode,
                              securityAccessTableView,
                              userInstanceAccessCheckbox,
                              userObject,
                              accessList);

        if (dialogMode == ManagementDialogMode.MODIFY) {
            // In modify mode the name is shown in delimited form and locked, so the user cannot be
            // renamed here.
            userNameInput.setText(instObj.delimitIdentifier(userObject.name));
            userNameInput.setEnabled(false);

            auditingAllEventsCheckbox.setSelected(userObject.isPrivilegeGranted(Privilege.AUDIT_ALL));
            auditingQueryTextCheckbox.setSelected(userObject.isPrivilegeGranted(Privilege.AUDIT_QUERYTEXT));
            if (userObject.hasExpireDate()) {
                userExpiryDateCalendarButton.setSelectedDate(getCalendarDate(userObject.expireDate));
                userExpiryDateCalendarButton.setEnabled(true);
                userExpiresCheckbox.setSelected(true);
            }
        }

        // Initialize remote command privilege checkbox state
        Button.State remoteCommandButtonState = null;
        // Tri-state is switched on only for PARTIAL, which is the only case where the checkbox can
        // show MIXED. performAction maps the three states back to the same modes.
        switch (userObject.remoteCommandPrivilegeMode) {
            case FULL:
                remoteCommandButtonState = Button.State.SELECTED;
                break;
            case PARTIAL:
                remoteCommandCheckbox.setTriState(true);
                remoteCommandButtonState = Button.State.MIXED;
                break;
            case NONE:
                remoteCommandButtonState = Button.State.UNSELECTED;
                break;
            default:
                break;
        }
        remoteCommandCheckbox.setState(remoteCommandButtonState);

        // Closing the change-password dialog with OK only stores the result. The info message
        // tells the user that nothing changes until the main dialog's OK runs performAction.
        DialogCloseListener changePasswordDialogCloseListener = new DialogCloseListener() {
            @Override
            public void dialogClosed(Dialog dialog, boolean modal) {
                if (changePasswordDialog.dialogResult.getCloseMode() == ChangePasswordDialogResult.ChangePasswordDialogCloseMode.OK) {
                    new MessageDialog(getWindow(), MessageType.INFO, "%passwordNotYetChangedWarning");
                }
            }

        };

        changePasswordPushButton.getButtonPressListeners().add(new ButtonPressListener() {
            @Override
            public void buttonPressed(Button button) {
                DialogUtil.openChildDialog(changePasswordDialog.dialogTemplate, getWindow(), changePasswordDialogCloseListener);
            }
        });

    }

    /**
     * Shows or hides the password panes to match the set-password checkbox. A user who already has
     * a password gets the change-password pane, otherwise the new-password and confirm panes.
     */
    protected void onSetDbmsPasswordChanged(boolean value) {
        if (isDBMSAuthSupported) {
            dbmsAuthenticationRequiredBoxPane.setVisible(value);
        }
        if (userObject.hasDbmsPasswordSet()) {
            changePasswordBoxPane.setVisible(value);
        } else {
            passwordBoxPane.setVisible(value);
            confirmPasswordBoxPane.setVisible(value);
        }
    }

    /**
     * Called on every name edit and once from construct; OK is enabled exactly when the name field
     * is non-empty. Full name validation waits for verifyFields.
     */
    private void enableOKButton() {
        String userName = userNameInput.getText();
        boolean enable = false;
        if (!CharUtil.isNullOrEmpty(userName)) {
            enable = true;
        }

        okButton.setEnabled(enable);
    }

    /**
     * Keeps the first 10 characters and turns underscores into hyphens, so "YYYY_MM_DD…" decodes
     * as "YYYY-MM-DD". A string shorter than 10 characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static CalendarDate getCalendarDate(String dateString) {
        String input = dateString.substring(0, 10).replaceAll("_", "-");
        return CalendarDate.decode(input);
    }

    /**
     * Loads profiles if they are not cached yet. An empty list disables the button but still holds
     * the placeholder at index 0, which is selected unless the user already has a profile name.
     */
    private void populateProfiles() {
        if (info.profilesList == null) {
            info.loadProfiles(false);
        }

        List<String> profiles = new ArrayList<String>();
        for (ProfileInfo profile: info.profilesList) {
            profiles.add(profile.obj.name);
        }
        if (profiles.isEmpty()) {
            defaultProfilesList.setEnabled(false);
        }
        profiles.insert(LIST_DEFAULT_VALUE, 0);
        defaultProfilesList.setListData(profiles);
        if (!CharUtil.isNullOrEmpty(userObject.profileName)) {
            defaultProfilesList.setSelectedItem(userObject.profileName);
        } else {
            defaultProfilesList.setSelectedIndex(0);
        }
    }

    /**
     * Same scheme as populateProfiles: the placeholder sits at index 0, and an existing default
     * group is preselected by name.
     */
    private void populateGroups() {
        if (info.groupsList == null) {
            info.loadGroups(false);
        }

        List<String> groups = new ArrayList<String>();
        for (GroupInfo group: info.groupsList) {
            groups.add(group.obj.name);
        }
        if (groups.isEmpty()) {
            defaultGroupsList.setEnabled(false);
        }
        groups.insert(LIST_DEFAULT_VALUE, 0);
        defaultGroupsList.setListData(groups);
        if (!CharUtil.isNullOrEmpty(userObject.defaultGroup)) {
            defaultGroupsList.setSelectedItem(userObject.defaultGroup);
        } else {
            defaultGroupsList.setSelectedIndex(0);
        }
    }

    /**
     * Roles get no placeholder, so list indexes map directly to role names in init and
     * verifyFields.
     */
    private void populateRoles() {
        if (info.rolesList == null) {
            info.loadRoles(false);
        }

        List<String> rolesList = new ArrayList<String>();
        for (RoleInfo role : info.rolesList) {
            rolesList.add(role.obj.name);
        }

        userRolesListView.setListData(rolesList);

        // Disable the roles that may not be granted to users,
        // and show a warning when the user attempts to do so.
        userRolesListView.setDisabledItemFilter(new DisabledRoleFilter(disallowedRoleNames, disabledGrantsFunctionalityWarningBoxPane));
    }

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo info) {
        switch(info.getPageIndex()) {
            case GENERAL_PAGE_INDEX:
                return HelpTopic.GENERAL_PAGE_USER;
            case PRIVILEGES_PAGE_INDEX:
                return HelpTopic.PRIVILEGES_PAGE_USER;
            case ROLES_PAGE_INDEX:
                return HelpTopic.ROLES_PAGE_USER;
            case ACCESS_INDEX:
                return HelpTopic.ACCESS_PAGE_USER;
            case OPTIONS_PAGE_INDEX:
                return HelpTopic.OPTIONS_PAGE_USER;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Every failed check appends its message and a blank line, so the user sees all problems in
     * one error dialog, and the method returns false if any was found.
     */
    @Override
    protected boolean verifyFields() {
        StringBuilder errorMessage = new StringBuilder();

        // Uniqueness is checked only in create mode, since a modified user keeps its existing,
        // locked name.
        if ((dialogMode == ManagementDialogMode.CREATE) && (!info.isUniqueUserName(userNameInput.getText()))) {
            errorMessage.append(Intl.getString("securityObjectNameUniqueness"));
            errorMessage.append("\n\n");
        }

        if (userNameInput.getCharacterCount() == 0) {
            errorMessage.append(Intl.getString("userNameMustBeSpecifiedError"));
            errorMessage.append("\n\n");

        } else {
            // Run the basic validation for this user-name,
            // to ensure that the string is not empty and consists of valid characters
            try {
                UserObject.validateUserName(instObj, userNameInput.getText());
            } catch (IllegalArgumentException ex) {
                errorMessage.append(ex.getMessage());
                errorMessage.append("\n\n");
            }
        }

        // These checks apply only to a password typed into this dialog; an existing password is
        // changed through the child dialog instead.
        if ((setDbmsPasswordCheckbox.isSelected()) && (!initiallyHasDbmsPasswordSet)) {
            if (!passwordInput.getText().equals(confirmPasswordInput.getText())) {
                errorMessage.append(Intl.getString("passwordsDoNotMatchError"));
                errorMessage.append("\n\n");
            }

            if (CharUtil.isNullOrEmpty(passwordInput.getText())) {
                errorMessage.append(Intl.getString("passwordBlankOrWhitespaceError"));
                errorMessage.append("\n\n");
            }
        }

        // Raise error if SECURITY privilege is granted, and DBMS authentication is also required.
        do {
            // The do/while(false) block lets break skip the SECURITY check when DBMS
            // authentication is unsupported, no password is set or authentication is not required.
            if ((!isDBMSAuthSupported) || (!setDbmsPasswordCheckbox.isSelected())
                    || (!dbmsAuthenticationRequiredCheckbox.isSelected())) {
                // DBMS authentication is not in use.
                break;
            }
            // Only the first SECURITY privilege entry is checked
            for (PrivilegeObject privilege : privilegeList) {
                if (privilege.getPrivilege() != Privilege.SECURITY) {
                    continue;
                }
                if (privilege.isActiveByDefault() || privilege.isActiveByRequest()) {
                    errorMessage.append(Intl.getString("dbmsAuthRequiredAndSecurityPrivilegeError"));
                    errorMessage.append("\n\n");
                }
                break;
            }

        } while (false);

        // Cleared first so repeated OK attempts do not accumulate duplicate names. A disallowed
        // role is matched on its lower-cased, trimmed name, and the error is raised only in create
        // mode.
        roleNames.clear();
        for (Iterator i = userRolesListView.getCheckedIndexes().iterator(); i.hasNext();) {
            int index = (Integer) i.next();
            String roleName = userRolesListView.getListData().get(index).toString();
            roleNames.add(roleName);
            if ((disallowedRoleNames.indexOf(roleName.toLowerCase().trim()) != -1) && (dialogMode == ManagementDialogMode.CREATE)) {
                errorMessage.append(Intl.formatString("securityObjectDisallowedRoleNameGranted", roleName));
                errorMessage.append("\n\n");
            }

        }

        if (errorMessage.length() > 0) {
            new MessageDialog(getWindow(), MessageType.ERROR, errorMessage.toString());
            return false;
        }
        return true;
    }

    /**
     * Returns a message key when the chosen expiry is strictly before today, so today itself
     * passes. null means no confirmation is needed.
     */
    @Override
    protected String getConfirmationMessage() {
        if (userExpiresCheckbox.isSelected()) {
            CalendarDate expireDate = userExpiryDateCalendarButton.getSelectedDate();
            CalendarDate currentDate = new CalendarDate();
            if (expireDate.compareTo(currentDate) < 0 ) {
                return "%expiresDateInThePast";
            }
        }
        return null;
    }

    /**
     * Copies every tab into userObject in turn, then calls create or modify with the roleNames
     * list that verifyFields collected.
     */
    @Override
    protected ActionResult performAction() {
        userObject.instance = instObj;
        userObject.name = userNameInput.getText();

        // Index 0 is the placeholder, so it and any null selection clear the default group.
        if (defaultGroupsList.getSelectedIndex() > 0) {
            Object o = defaultGroupsList.getSelectedItem();
            if (o != null) {
                userObject.defaultGroup = o.toString();
            } else {
                userObject.defaultGroup = null;
            }
        } else {
            userObject.defaultGroup = null;
        }

        if (defaultProfilesList.getSelectedIndex() > 0) {
            Object o = defaultProfilesList.getSelectedItem();
            if (o != null) {
                userObject.profileName = o.toString();
            } else {
                userObject.profileName = null;
            }
        } else {
            userObject.profileName = null;
        }

        if (userExpiresCheckbox.isSelected()) {
            // Stored in CalendarDate's string form; getCalendarDate reads back only the first 10
            // characters.
            userObject.expireDate = userExpiryDateCalendarButton.getSelectedDate().toString();
        } else {
            userObject.expireDate = null; // user never expires
        }

        boolean passwordChanged = false;
        String oldPassword = null;

        // Authentication-required is kept only while a DBMS password is set; otherwise it is
        // forced off.
        if (isDBMSAuthSupported) {
            if (setDbmsPasswordCheckbox.isSelected()) {
                userObject.setDbmsAuthenticationRequired(dbmsAuthenticationRequiredCheckbox.isSelected());
            } else {
                userObject.setDbmsAuthenticationRequired(false);
            }
        }

        if (setDbmsPasswordCheckbox.isSelected()) {
            // With an existing password, a new one is sent only if the change-password dialog
            // closed with OK. Otherwise passwordChanged stays false and userPassword is left
            // untouched.
            if (initiallyHasDbmsPasswordSet) {
                userObject.setDbmsPasswordSet(true);
                ChangePasswordDialogResult changePasswordResult = changePasswordDialog.dialogResult;
                if (changePasswordResult.getCloseMode() == ChangePasswordDialogResult.ChangePasswordDialogCloseMode.OK) {
                    passwordChanged = true;
                    userObject.userPassword = changePasswordResult.getPassword();
                    oldPassword = changePasswordResult.getOldPassword();
                }
            } else {
                // A first password comes from the entry fields, which verifyFields has already
                // checked for a match and for emptiness.
                userObject.setDbmsPasswordSet(true);
                passwordChanged = true;
                userObject.userPassword = passwordInput.getText();
                oldPassword = oldPasswordInput.getText();
            }
        } else {
            if (isDBMSAuthSupported) {
                userObject.setDbmsAuthenticationRequired(false);
            }
            // Unchecking the password option clears the password and turns DBMS authentication
            // off.
            userObject.userPassword = null;
            oldPassword = oldPasswordInput.getText();
            userObject.setDbmsPasswordSet(false);
        }

        // Map out privileges
        for (PrivilegeObject privilege : privilegeList) {
            userObject.setPrivilege(privilege);
        }

        databaseAccessEditor.setNewDatabaseAccess();

        // Reverse of the mapping in init: SELECTED becomes FULL, UNSELECTED becomes NONE and MIXED
        // becomes PARTIAL.
        switch (remoteCommandCheckbox.getState()) {
            case SELECTED:
                userObject.remoteCommandPrivilegeMode = RemoteCommandPrivilegeMode.FULL;
                break;
            case UNSELECTED:
                userObject.remoteCommandPrivilegeMode = RemoteCommandPrivilegeMode.NONE;
                break;
            case MIXED:
                userObject.remoteCommandPrivilegeMode = RemoteCommandPrivilegeMode.PARTIAL;
                break;
            default:
                break;
        }

        // The two auditing privileges come from the options checkboxes and are applied after the
        // privilege table rows.
        userObject.setPrivilege(Privilege.AUDIT_ALL, auditingAllEventsCheckbox.isSelected());
        userObject.setPrivilege(Privilege.AUDIT_QUERYTEXT, auditingQueryTextCheckbox.isSelected());

        switch (dialogMode) {
            case CREATE:
                userObject.create(roleNames);
                break;
            case MODIFY:
                // The password is flagged as changed only when it was actually replaced and the
                // set-password option is still selected.
                userObject.modify(passwordChanged && setDbmsPasswordCheckbox.isSelected(), oldPassword, roleNames);
                break;
            default:
                break;
        }

        return ActionResult.CLOSE;
    }

    @Override
    protected void actionCompleted() {
        // Reload (in case of defaults)
        info.loadUsers(true);
        // Reloads with true so the cached lists pick up values the server may have filled in.
        info.loadProfiles(true);
        info.loadGroups(true);
    }
}
