/*
 * Creates or modifies a database role through a paged dialog. Both constructors call construct. It
 * picks CREATE mode with a new RoleObject, or MODIFY mode with the existing role's object,
 * database access data, password state and grants. It then runs init to fill the grantee list,
 * privileges table, database access table and password panes, and opens the dialog. verifyFields
 * gathers every validation error into one message. performAction copies the UI state into
 * roleObject and calls create or modify with the checked grantee names, and actionCompleted then
 * reloads the instance's roles.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.director.pivot.info.RoleInfo;
import com.mimerio.director.pivot.info.UserInfo;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.Privilege;
import com.mimerio.object.PrivilegeObject;
import com.mimerio.object.PrivilegeState;
import com.mimerio.object.RoleGrantObject;
import com.mimerio.object.RoleObject;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentMouseButtonListener;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.Mouse;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;

/**
 * Fields such as okButton, setDbmsPasswordCheckbox, initiallyHasDbmsPasswordSet,
 * showDbmsAuthenticationWarning and disallowedRoleNames are not declared here and come from the
 * base class.
 */
public class RoleManagementDialog extends DbmsAuthenticationManagementDialogBase
{
    // Members of the bxml file
    @BXML private TextInput roleNameInput;
    @BXML private TextInput passwordInput;
    @BXML private TextInput confirmPasswordInput;
    @BXML private TableView privilegesTableView;
    @BXML private Checkbox auditingAllEventsCheckbox;
    @BXML private Checkbox auditingQueryTextCheckbox;
    @BXML private Checkbox roleInstanceAccessCheckbox;
    @BXML private TableView securityAccessTableView;
    @BXML private ListView roleGranteesListView;
    @BXML private BoxPane passwordBoxPane;
    @BXML private BoxPane confirmPasswordBoxPane;
    @BXML private BoxPane changePasswordBoxPane;
    @BXML private PushButton changePasswordPushButton;
    @BXML private BoxPane disabledGrantsFunctionalityWarningBoxPane;

    // member variables
    private InstanceInfo info = null;
    /**
     * Set once in construct along with info, before init reads both; instObj is also used to
     * delimit and validate the role name.
     */
    private InstanceObject instObj = null;

    /** Pages that make up the role dialog */
    private static final int GENERAL_PAGE_INDEX = 0;
    private static final int PRIVILEGES_PAGE_INDEX = 1;
    private static final int GRANTEES_PAGE_INDEX = 2;
    private static final int ACCESS_PAGE_INDEX = 3;
    private static final int OPTIONS_PAGE_INDEX = 4;

    private ManagementDialogMode dialogMode;
    private RoleObject roleObject;
    /**
     * Holds the same PrivilegeObject instances as the role, so toggles made through
     * PrivilegesColumnListener change them in place before performAction passes each back to
     * setPrivilege.
     */
    private List<PrivilegeObject> privilegeList = new ArrayList<PrivilegeObject>();
    /**
     * One entry per database name of the instance, shared with databaseAccessEditor, which applies
     * it to the role in performAction.
     */
    private List<DatabaseAccessEntry> accessList = new ArrayList<DatabaseAccessEntry>();
    DatabaseAccessRowEditor databaseAccessEditor;
    /**
     * Null in CREATE mode; in MODIFY mode it is set before init so the grantee list can start with
     * existing grantees checked.
     */
    private java.util.List<RoleGrantObject> roleGrants;

    // Password
    private ChangePasswordDialog changePasswordDialog = new ChangePasswordDialog(false);
    /**
     * True only in MODIFY mode for a role whose trimmed, lower-cased name is found in
     * disallowedRoleNames; the grantee list is then locked and performAction passes null instead
     * of grantee names.
     */
    private boolean grantFunctionalityDisabled = false;

    public RoleManagementDialog(InstanceInfo ii)
    {
        super(ii, "dialogs/role_management_dialog", "%createRoleTitle", 640, 480);

        // A null role selects CREATE mode with an empty RoleObject.
        construct(ii, null);
    }

    public RoleManagementDialog(RoleInfo role)
    {
        super(role.ii, "dialogs/role_management_dialog", "%modifyRoleTitle", 640, 480);

        construct(role.ii, role);
    }

    private void construct(InstanceInfo ii, RoleInfo role)
    {
        info = ii;
        instObj = info.getInstanceObject();

        if (role == null )
        {
            roleObject = new RoleObject();
            dialogMode = ManagementDialogMode.CREATE;
        }
        else
        {
            roleObject = role.obj;
            // Access information is loaded here, before init hands roleObject to the
            // DatabaseAccessRowEditor.
            roleObject.loadDatabaseAccessInformation();
            dialogMode = ManagementDialogMode.MODIFY;

            // Password set?
            initiallyHasDbmsPasswordSet = role.obj.hasDbmsAuthentication();
            // This starting state decides, in verifyFields and performAction, whether the password
            // comes from the typed fields or from changePasswordDialog.
            if (initiallyHasDbmsPasswordSet)
            {
                // With a password already set, the change-password button replaces the password
                // and confirm fields, and the checkbox starts selected.
                changePasswordBoxPane.setVisible(true);
                showDbmsAuthenticationWarning = false;
                setDbmsPasswordCheckbox.setSelected(true);

                passwordBoxPane.setVisible(false);
                confirmPasswordBoxPane.setVisible(false);
            }

            roleGrants = role.obj.getRoleGrants();
        }

        // Order matters: init reads roleObject, dialogMode and roleGrants set above, and
        // enableOKButton then sees the name init filled in, so in MODIFY mode OK starts enabled.
        init();
        enableOKButton();
        this.open();
    }


    @SuppressWarnings("unchecked")
    @Override
    protected void init()
    {
        super.init();

        // populate user list.
        ArrayList<String> usersList = new ArrayList<String>();
        // put "(public)" in list at all times
        usersList.add("(public)");

        // Users are loaded only if the instance has no cached list yet.
        if (info.usersList == null)
            info.loadUsers(false);
        for (UserInfo user : info.usersList)
        {
            // Do not put $ingres in list.
            if (!user.obj.name.equalsIgnoreCase("$ingres"))
                usersList.add(user.obj.name);
        }
        roleGranteesListView.setListData(usersList);

        // If grants of the role exist, set known grantees as checked.
        if (roleGrants != null)
        {
            // Mark role specified grantees checked in the list.
            java.util.List<String> grantees = RoleObject.getRoleGranteeNames(roleGrants);
            // Checks are set by position, so the index follows the list order: with (public) at 0
            // and users after it, a grant to the first listed user checks index 1. Names match by
            // exact string equality.
            int granteeIndex = 0;
            for (Object granteeItem : roleGranteesListView.getListData())
            {
                if (grantees.contains(granteeItem.toString()))
                    roleGranteesListView.setItemChecked(granteeIndex, true);
                granteeIndex += 1;
            }
        }

        // Copies references from the role's privileges into the table's backing list, not copies
        // of the objects.
        for (PrivilegeObject privilege : roleObject.getPrivileges())
            privilegeList.add(privilege);
        
        privilegesTableView.setTableData(privilegeList);
        // The listener adds itself to the table's mouse listeners in its constructor, so no
        // reference needs keeping.
        new PrivilegesColumnListener(privilegesTableView, privilegeList);

        // Re-evaluates the OK button on every edit of the role name.
        roleNameInput.getTextInputContentListeners().add(new TextInputContentListener.Adapter() {
            @Override
            public void textChanged(TextInput textInput)
            {
                enableOKButton();
            }
        });

        configureAuthenticationFunctionality();

        // Databases are loaded only if not already cached; each one gets one access row named
        // after it.
        if (info.dbs == null)
            info.loadDatabases(false);
        for (DatabaseInfo db : info.dbs.values())
            accessList.add(new DatabaseAccessEntry(db.obj.getName()));
        securityAccessTableView.setTableData(accessList);
        
        // Built after accessList is filled and set on the table, since the editor works on that
        // list, the table, the instance-access checkbox and roleObject.
        databaseAccessEditor = new DatabaseAccessRowEditor(dialogMode,
                securityAccessTableView, roleInstanceAccessCheckbox, roleObject, accessList);

        // The name is shown in delimited form and locked; performAction later copies this
        // delimited text back into roleObject.name.
        if (dialogMode == ManagementDialogMode.MODIFY)
        {
            // Indicate that the role name cannot be modified
            roleNameInput.setText(instObj.delimitIdentifier(roleObject.name));
            roleNameInput.setEnabled(false);
            // The audit checkboxes start from the role's current AUDIT_ALL and AUDIT_QUERYTEXT
            // privileges.
            auditingAllEventsCheckbox.setSelected(roleObject.isPrivilegeGranted(Privilege.AUDIT_ALL));
            auditingQueryTextCheckbox.setSelected(roleObject.isPrivilegeGranted(Privilege.AUDIT_QUERYTEXT));
        }

        // Change Password Setup
        final DialogCloseListener changePasswordDialogCloseListener
            = new DialogCloseListener()
        {
            public void dialogClosed(Dialog dialog, boolean modal)
            {
                // After the child dialog closes with OK, the user is told the password is not yet
                // changed, because performAction applies it only when this dialog's own action
                // runs.
                if (changePasswordDialog.dialogResult.getCloseMode() ==
                    ChangePasswordDialogResult.ChangePasswordDialogCloseMode.OK)
                {
                    new MessageDialog(RoleManagementDialog.this.getWindow(), MessageType.INFO,
                                      "%passwordNotYetChangedWarning" );
                }
            }
        };

        changePasswordPushButton.getButtonPressListeners().add(new ButtonPressListener()
        {
            public void buttonPressed(Button button)
            {
                // The same changePasswordDialog instance serves every press of the button.
                DialogUtil.openChildDialog(changePasswordDialog.dialogTemplate,
                        RoleManagementDialog.this.getWindow(), changePasswordDialogCloseListener);
            }
        });

        // existing role
        // disallow the case where grant functionality is not available and it exists already.
        grantFunctionalityDisabled = (dialogMode == ManagementDialogMode.MODIFY) &&
        (disallowedRoleNames.indexOf(roleObject.name.trim().toLowerCase()) != -1);
        // The check is a lookup of the trimmed, lower-cased name, so " Foo " and "foo" are treated
        // alike. Only MODIFY mode is checked here; CREATE mode rejects such names in verifyFields.
        if (grantFunctionalityDisabled)
        {
            roleGranteesListView.setEnabled(false);
            disabledGrantsFunctionalityWarningBoxPane.setVisible(true);
        }
    }

    @Override
    protected void onSetDbmsPasswordChanged(boolean value)
    {
        // Which pane the checkbox toggles depends on whether the role object already carries DBMS
        // authentication: the change-password pane if so, otherwise the password and confirm
        // fields.
        if (roleObject.hasDbmsAuthentication())
        {
            changePasswordBoxPane.setVisible(value);
        }
        else
        {
            passwordBoxPane.setVisible(value);
            confirmPasswordBoxPane.setVisible(value);
        }
    }

    /**
     * Enables and disables the OK button based on whether
     * the UI is validly filled out for the current operation.
     */
    private void enableOKButton()
    {
        // A null or whitespace-only name keeps OK disabled; for example "  " trims to empty.
        String roleName = roleNameInput.getText();

        boolean enable = false;
        if ((roleName != null) &&
            (!roleName.trim().isEmpty()))
            enable = true;

        okButton.setEnabled(enable);
    }

    @Override
    protected void actionCompleted()
    {
        // Refreshes the instance's role list after the create or modify so it reflects the change.
        info.loadRoles(true);
    }

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo info)
    {
        // The parameter named info shadows the instance field here; any page index other than the
        // five constants throws.
        switch (info.getPageIndex())
        {
            case GENERAL_PAGE_INDEX:
                return HelpTopic.GENERAL_PAGE_ROLE;

            case PRIVILEGES_PAGE_INDEX:
                return HelpTopic.PRIVILEGES_PAGE_ROLE;

            case GRANTEES_PAGE_INDEX:
                return HelpTopic.GRANTEES_PAGE_ROLE;

            case ACCESS_PAGE_INDEX:
                return HelpTopic.ACCESS_PAGE_ROLE;

            case OPTIONS_PAGE_INDEX:
                return HelpTopic.OPTIONS_PAGE_ROLE;
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    protected boolean verifyFields()
    {
        // All failures are gathered into one message, each followed by a blank line, so the user
        // sees every problem at once.
        StringBuilder errorMessage = new StringBuilder();

        // Uniqueness is checked only when creating, using the instance's isUniqueUserName on the
        // raw input text.
        if ((dialogMode == ManagementDialogMode.CREATE) &&
            !info.isUniqueUserName(roleNameInput.getText()))
        {
            errorMessage.append(Intl.getString("securityObjectNameUniqueness"));
            errorMessage.append("\n\n");
        }

        if (roleNameInput.getCharacterCount() == 0)
        {
            errorMessage.append(Intl.getString("roleNameMustBeSpecifiedError"));
            errorMessage.append("\n\n");
        }
        else
        {
            try
            {
                // Syntax problems come back as an IllegalArgumentException whose message joins the
                // list; an empty name skips this call.
                RoleObject.validateRoleName(instObj, roleNameInput.getText());

            }
            catch (IllegalArgumentException ex)
            {
                errorMessage.append(ex.getMessage());
                errorMessage.append("\n\n");
            }
        }

        // The typed fields are validated only when a new password is entered here, since an
        // existing password is changed through the child dialog instead. A mismatch and a blank
        // password are both reported when both apply.
        if ((setDbmsPasswordCheckbox.isSelected()) &&
                !initiallyHasDbmsPasswordSet)
        {
            if (!passwordInput.getText().equals(confirmPasswordInput.getText()))
            {
                errorMessage.append(Intl.getString("passwordsDoNotMatchError"));
                errorMessage.append("\n\n");
            }

            if (passwordInput.getText().trim().isEmpty())
            {
                errorMessage.append(Intl.getString("passwordBlankOrWhitespaceError"));
                errorMessage.append("\n\n");
            }
        }

        if (dialogMode == ManagementDialogMode.CREATE)
        {
            // Creating with a disallowed name is refused, using the same trimmed lower-case lookup
            // as init.
            String loweredRoleName = roleNameInput.getText().trim().toLowerCase();
            if (disallowedRoleNames.indexOf(loweredRoleName) != -1)
            {
                errorMessage.append(Intl.getString("securityObjectDisallowedRoleName"));
                errorMessage.append("\n\n");
            }
        }

        // Returns false after showing the error dialog, and true only when no check appended text.
        if (errorMessage.length() > 0)
        {
            new MessageDialog(getWindow(), MessageType.ERROR, errorMessage.toString());
            return false;
        }

        return true;
    }


    @Override
    protected ActionResult performAction()
    {
        // copy info from UI to the RoleObject
        roleObject.instance = instObj;
        // In MODIFY mode this is the delimited name init put in the locked field.
        roleObject.name = roleNameInput.getText();

        boolean passwordChanged = false;
        // There are three cases. An existing password keeps DBMS authentication and takes a new
        // password only if the change dialog closed with OK. A new password comes from the typed
        // field. An unchecked box turns authentication off and clears the password.
        if (setDbmsPasswordCheckbox.isSelected())
        {
            if (initiallyHasDbmsPasswordSet)
            {
                roleObject.setDbmsAuthentication(true);

                // Pull password out of change password dialog
                ChangePasswordDialogResult changePasswordResult =
                    changePasswordDialog.dialogResult;
                if (changePasswordResult.getCloseMode() ==
                    ChangePasswordDialogResult.ChangePasswordDialogCloseMode.OK)
                {
                    passwordChanged = true;
                    roleObject.rolePassword =
                        changePasswordResult.getPassword();
                }
            }
            else
            {
                roleObject.setDbmsAuthentication(true);
                passwordChanged = true;
                roleObject.rolePassword = passwordInput.getText();
            }
        }
        else
        {
            roleObject.setDbmsAuthentication(false);
            roleObject.rolePassword = null;
        }

        // Privileges
        for (PrivilegeObject privilege : privilegeList)
            roleObject.setPrivilege(privilege);

        // Database Access
        databaseAccessEditor.setNewDatabaseAccess();

        // The audit checkboxes are applied after the privilege list, as explicit on or off
        // settings.
        roleObject.setPrivilege(
                Privilege.AUDIT_ALL, auditingAllEventsCheckbox.isSelected());
        roleObject.setPrivilege(
                Privilege.AUDIT_QUERYTEXT, auditingQueryTextCheckbox.isSelected());

        // create/modify with the checked grantees.
        java.util.List<String> granteeNames = null;
        // When grants are locked, granteeNames stays null; otherwise it holds the text of each
        // checked item, possibly none, and may include (public).
        if (!grantFunctionalityDisabled)
        {
            granteeNames = new java.util.ArrayList<String>();
            for (int checkedIndex : roleGranteesListView.getCheckedIndexes())
                granteeNames.add(roleGranteesListView.getListData().get(checkedIndex).toString());
        }
        switch (dialogMode)
        {
            case CREATE:
                roleObject.create(granteeNames);
                break;
            case MODIFY:
                // passwordChanged can only be true with the checkbox selected, so the first
                // argument is true exactly when a new password was supplied.
                roleObject.modify(
                        passwordChanged && setDbmsPasswordCheckbox.isSelected(), granteeNames);
                break;
            
        }

        return ActionResult.CLOSE;
    }

    /**
     * Toggles a privilege's request-only state when the include column of its row is left-clicked.
     */
    private class PrivilegesColumnListener extends ComponentMouseButtonListener.Adapter
    {
        private static final int INCLUDE_COLUMN = 1;
        
        private List<PrivilegeObject> privilegeList;
        
        public PrivilegesColumnListener(TableView tableView, List<PrivilegeObject> privilegeList)
        {
            this.privilegeList = privilegeList;
            tableView.getComponentMouseButtonListeners().add(this);
        }
        
        @Override
        public boolean mouseClick(Component component, Mouse.Button button, int x, int y, int count) {
            if (button == Mouse.Button.LEFT)
            {
                TableView tableView = (TableView)component;
                // getRowAt returns -1 when no row is under the pointer, so those clicks and clicks
                // on disabled rows are ignored.
                int row = tableView.getRowAt(y);
                if (row != -1 && !tableView.isRowDisabled(row))
                {
                    int col = tableView.getColumnAt(x);
                    if (col == INCLUDE_COLUMN)
                    {
                        // A click flips between ACTIVE_ON_REQUEST and a null state; update puts
                        // the same object back so the list notifies the table to redraw the row.
                        PrivilegeObject item = privilegeList.get(row);
                        if (item.isActiveByRequest())
                            item.setState(null);
                        else
                            item.setState(PrivilegeState.ACTIVE_ON_REQUEST);
                        privilegeList.update(row, item);
                    }
                }
            }
            return false; // allow event to continue to propagate
        }
    }
}
