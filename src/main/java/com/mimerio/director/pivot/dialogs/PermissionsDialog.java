/*
 * Lets the user choose which grantees hold which privileges on one database object, then turns
 * those choices into GrantObject entries that are handed to the object. The constructor builds a
 * PermissionsManager, wires listeners, and drops table columns the object type cannot use; refresh
 * then refills the grantee table and selects a row. That selection listener loads the grantee's
 * Permission list into permissionsTableView, where the user edits it by cell clicks or by a row
 * editor. verifyFields turns the configured grantees into finalGrants and the confirmation text,
 * and performAction relies on the finalGrants list that verifyFields built.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.controls.DirectorTableViewRowEditor;
import com.mimerio.director.pivot.info.Info;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.GrantObject;
import com.mimerio.object.GrantObjectType;
import com.mimerio.object.PrivilegeType;
import com.mimerio.object.RestrictCascadePolicy;
import com.mimerio.object.TableObject;
import com.mimerio.util.Intl;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.EnumSet;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.beans.BeanAdapter;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.EnumList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.Action;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentMouseButtonListener;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.HorizontalAlignment;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.Menu;
import org.apache.pivot.wtk.MenuHandler;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.Mouse;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TabPane;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TableViewSelectionListener;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.VerticalAlignment;

public class PermissionsDialog extends GenericDialog
{
    /**
     * Columns of the permissions table, used to map a clicked column index to its meaning.
     */
    private enum PermissionsDialogColumn
    {
        DisplayName,
        PrivilegeGranted,
        NoOptionOfPrivilegeGranted,
        WithGrantOption,
        Limit
    }

    @BXML private PushButton addGranteeButton;
    @BXML private PushButton modifyColumnPermissionsButton;
    @BXML private TextInput objectOwnerTextInput;
    @BXML private TextInput objectNameTextInput;
    @BXML private TableView configuredGranteesTableView;
    @BXML private TableView permissionsTableView;
    @BXML private TabPane tabPane;
    @BXML private Checkbox allPermissionsCheckBox;
    @BXML private Checkbox allPermissionsWGOCheckBox;
    @BXML private TablePane.Row allPermissionsRow;
    @BXML private ListButton revokePolicyListButton;

    /**
     * Maps each visible column index of permissionsTableView to its meaning. Entries are removed
     * together with the table columns so the indexes stay aligned: once NoOptionOfPrivilegeGranted
     * is dropped, index 2 means WithGrantOption.
     */
    private List<PermissionsDialogColumn> columnList = new ArrayList<>();
    private ColumnPickerDialog columnPickerDialog;
    /**
     * Child pickers; the grantee picker's chosenGrantees field is read by the close listener built
     * in the constructor.
     */
    private GranteePickerDialog granteePickerDialog;
    /**
     * Info object passed into this dialog.
     */
    private Info info;
    /**
     * Manages the grantees and privileges for the object.
     */
    private PermissionsManager manager;
    /**
     * The currently selected/displayed grantee.
     */
    private Grantee currentGrantee;

    /**
     * A list of the GrantObjects to apply.
     */
    private java.util.List<GrantObject> finalGrants;
    /**
     * Title and message of the confirmation shown when some grantees have no permissions set;
     * null when there are none.
     */
    private String confirmationTitle = null;
    private String confirmationMessage = null;

    /**
     * List of Permissions that should be shown in the permissionsTableView for the currently
     * selected Grantee.
     */
    private List<Permission> permissionsTableViewData;

    /**
     * Right-click menu for the grantee table, with one Delete item that removes the clicked
     * grantee from the configured list.
     */
    private class ContextMenuHandler extends MenuHandler.Adapter
    {
        @Override
        public boolean configureContextMenu(Component comp, Menu menu, int x, int y)
        {
            TableView tableView = (TableView) comp;
            int row = tableView.getRowAt(y);
            if (row == -1)
            {
                return false; // suppress menu activation if applicable
            }
            // Selecting the clicked row first is what lets the Delete action read the grantee back
            // from the table selection.
            tableView.setSelectedIndex(row);
            Menu.Section menuSection = new Menu.Section();
            menu.getSections().add(menuSection);
            Menu.Item deleteMenuItem = new Menu.Item(Intl.getString("delete"));
            deleteMenuItem.setAction(new Action()
            {
                @Override
                public void perform(Component comp)
                {
                    Grantee grantee =
                        (Grantee) configuredGranteesTableView.getSelectedRow();
                    // The grantee stays in the manager and is only marked unconfigured; refresh
                    // rebuilds the table from getConfiguredGrantees, so the row disappears and the
                    // first remaining grantee is selected.
                    grantee.setConfigured(false);
                    refresh();
                }
            });
            menuSection.add(deleteMenuItem);
            return false;
        }
    }

    /**
     * One shared handler instance, registered on the grantee table near the end of the
     * constructor.
     */
    private ContextMenuHandler menuHandler = new ContextMenuHandler();
    /**
     * Standard constructor for the PermissionsDialog.
     */
    public PermissionsDialog(Info info)
    {
        // The @BXML fields are dereferenced right after this call, so they must already be bound
        // when the superclass constructor returns.
        super(info, "dialogs/permissions_dialog","%permissionsDialog.title", 640, 660);
        this.info = info;
        // Stays hidden until a permission row whose privilege type supports column exclusion is
        // selected.
        modifyColumnPermissionsButton.setVisible(false);

        objectOwnerTextInput.setText(info.obj.owner);
        objectNameTextInput.setText(info.obj.name);

        try
        {
            manager = new PermissionsManager(info);
        }
        catch (Exception e)
        {
            // On failure the error is shown and the constructor returns early, so no listeners are
            // wired and the dialog is never opened.
            MessageDialog.showException(getMainWindow(),
                Intl.getString("permissionsDialog.managerError"), e, true, false);
            return;
        }

        // Make the list of which column each index belongs to.
        columnList.add(PermissionsDialogColumn.DisplayName);
        columnList.add(PermissionsDialogColumn.PrivilegeGranted);
        columnList.add(PermissionsDialogColumn.NoOptionOfPrivilegeGranted);
        columnList.add(PermissionsDialogColumn.WithGrantOption);
        columnList.add(PermissionsDialogColumn.Limit);

        // EnumList holds every RestrictCascadePolicy constant in declaration order, and index 0
        // makes the first one the default.
        List<RestrictCascadePolicy> revokePolicies = new EnumList<>(RestrictCascadePolicy.class);
        revokePolicyListButton.setListData(revokePolicies);
        revokePolicyListButton.setSelectedIndex(0);

        // determine whether permissions are available appropriate for this object type/version
        if (manager.isAllPrivilegeAvailable() && !manager.hasPrivilegesAvailableWithLimit())
        {
            // The all-privileges row is used only when an ALL privilege exists and no privilege
            // takes a limit; the WITH GRANT OPTION box is also hidden when that option is not
            // supported.
            if (!manager.isWithGrantOptionSupportedForPrivileges())
            {
                allPermissionsWGOCheckBox.setVisible(false);
            }
        }
        else
        {
            allPermissionsCheckBox.setVisible(false);
            allPermissionsWGOCheckBox.setVisible(false);
            // With both checkboxes hidden, a zero height stops the empty row from taking space.
            allPermissionsRow.setHeight(0); // collapse the unused row
        }

        // The dialog we open up will have a DialogCloseListener.  When the dialog closes, we'll
        //   go in here to process it.
        DialogCloseListener granteePickerDialogCloseListener = new DialogCloseListener()
        {
            @Override
            public void dialogClosed(Dialog dialog, boolean modal)
            {
                java.util.ArrayList<String> chosenGrantees =
                    granteePickerDialog.chosenGrantees;
                // Nothing happens when the picker leaves chosenGrantees null or empty.
                if (chosenGrantees != null && chosenGrantees.size() > 0)
                {
                    // Add them all as configured - there is potential for them to be
                    // not configured later, but they will be put into the list either way
                    for (String grantee : chosenGrantees)
                    {
                        // Each chosen name must be a key in granteeMap, because the result of get
                        // is used without a null check.
                        manager.granteeMap.get(grantee).setConfigured(true);
                    }
                    // Passing the name makes refresh select that grantee's row. For example, if
                    // "B" then "A" are chosen, B is selected and the warning below is shown.
                    refresh(chosenGrantees.get(0)); // select the first chosen grantee

                    if (chosenGrantees.size() > 1)
                    {
                        // Show a message saying only the first one can be edited.
                        DialogUtil.showSimpleAlert(MessageType.WARNING,
                            "%permissionsDialog.multipleGranteesWarning", getWindow());
                    }
                }
            }
        };

        // Opens the grantee picker; when it closes, the above listener processes the result.
        addGranteeButton.getButtonPressListeners().add(new ButtonPressListener()
        {
            @Override
            public void buttonPressed(Button button)
            {
                // A new picker is made on each press, so chosenGrantees from an earlier pick is
                // never reused.
                granteePickerDialog = new GranteePickerDialog(manager);
                DialogUtil.openChildDialog(granteePickerDialog.dialogTemplate, getWindow(),
                    granteePickerDialogCloseListener);
            }
        });

        /* Nothing needs to be processed when the column picker dialog closes. */
        DialogCloseListener columnPickerDialogCloseListener = new DialogCloseListener()
        {
            @Override
            public void dialogClosed(Dialog dialog, boolean modal)
            {
            }
        };

        /* This is for when you click the column permission button to select the column
           permissions from the columns available in the table. */
        modifyColumnPermissionsButton.getButtonPressListeners().add(new ButtonPressListener()
        {
            @Override
            public void buttonPressed(Button button)
            {
                // The button only becomes visible for privilege types that support column
                // exclusion, and pressing it requires info to be a TableInfo. getColumns is called
                // for its effect before TableObject.columns is read, and its return value is
                // ignored.
                TableInfo tableInfo = (TableInfo) info;
                tableInfo.getColumns(false);
                // The picker receives the table's columns, the currently selected Permission row,
                // and the object owner and name.
                columnPickerDialog =
                    new ColumnPickerDialog(((TableObject) info.obj).columns,
                        (Permission) permissionsTableView.getSelectedRow(), info.obj.owner,
                        info.obj.name);
                DialogUtil.openChildDialog(columnPickerDialog.dialogTemplate, getWindow(),
                    columnPickerDialogCloseListener);
            }
        });

        // Single selection keeps currentGrantee tied to exactly one row.
        configuredGranteesTableView.setSelectMode(TableView.SelectMode.SINGLE);
        configuredGranteesTableView.getTableViewSelectionListeners().add(
            new TableViewSelectionListener.Adapter()
            {

                @Override
                public void selectedRowChanged(TableView tableView, Object previousSelectedRow)
                {
                    Grantee grantee = (Grantee) tableView.getSelectedRow();

                    // Resets the all-privilege controls to a neutral state first, then sets them
                    // from the newly selected grantee below.
                    tabPane.setEnabled(true);
                    tabPane.setVisible(true);

                    final boolean allAvailable = manager.isAllPrivilegeAvailable()
                        && !manager.hasPrivilegesAvailableWithLimit();
                    if (allAvailable)
                    {
                        allPermissionsCheckBox.setSelected(false);
                        allPermissionsCheckBox.setEnabled(true);

                        if (manager.isWithGrantOptionSupportedForPrivileges())
                        {
                            allPermissionsWGOCheckBox.setSelected(false);
                            // The WITH GRANT OPTION box is hidden here and shown again only when
                            // the grantee holds all privileges.
                            allPermissionsWGOCheckBox.setVisible(false);
                        }
                    }
                    // Hidden again until a permission row is chosen in the newly loaded table.
                    modifyColumnPermissionsButton.setVisible(false);
                    currentGrantee = grantee;

                    if (grantee != null)
                    {
                        // Kept in a field because PermissionsColumnListener indexes this same list
                        // by the clicked row.
                        permissionsTableViewData = grantee.getPermissions();
                        permissionsTableView.setTableData(permissionsTableViewData);

                        if (allAvailable)
                        {
                            allPermissionsCheckBox.setSelected(grantee.hasAllPrivileges());

                            if (manager.isWithGrantOptionSupportedForPrivileges())
                            {
                                allPermissionsWGOCheckBox.setVisible(grantee.hasAllPrivileges());
                                allPermissionsWGOCheckBox.setSelected(
                                    grantee.hasAllPrivilegesWithGrantOption());
                            }
                        }
                        // The permission tabs are shown unless the grantee already has all
                        // privileges and no limits apply. For example, a grantee with all
                        // privileges and no limit privileges sees only the checkboxes.
                        tabPane.setVisible(!grantee.hasAllPrivileges()
                            || manager.hasPrivilegesAvailableWithLimit());
                    }
                }
        });

        permissionsTableView.getTableViewSelectionListeners().add(
            new TableViewSelectionListener.Adapter()
            {
                @Override
                public void selectedRowChanged(TableView tableView, Object previousSelectedRow)
                {
                    Permission permission = (Permission) tableView.getSelectedRow();
                    // A cleared selection leaves the button's visibility unchanged.
                    if (permission != null)
                    {
                        modifyColumnPermissionsButton.setVisible(
                            permission.getPrivilegeType().isColumnExclusionSupported());
                    }
                }
            });

        // listener for all checkbox
        allPermissionsCheckBox.getButtonPressListeners().add(new ButtonPressListener()
        {
            @Override
            public void buttonPressed(Button button)
            {
                // After the press, isSelected reports the new state. Checking the box hides the
                // per-privilege tabs and reveals the WITH GRANT OPTION box when it is supported.
                boolean selected = button.isSelected();
                tabPane.setVisible(!selected);
                if (manager.isWithGrantOptionSupportedForPrivileges())
                {
                    allPermissionsWGOCheckBox.setVisible(selected);
                }
                if (currentGrantee != null)
                {
                    // Only the grantee-level flag changes; the individual Permission values are
                    // left as they were.
                    currentGrantee.setAllPrivileges(selected);
                }
            }
        });

        // listener for all WGO checkbox
        allPermissionsWGOCheckBox.getButtonPressListeners().add(new ButtonPressListener()
        {
            @Override
            public void buttonPressed(Button button)
            {
                if (currentGrantee != null)
                {
                    // Sets the grantee-level WITH GRANT OPTION flag that verifyFields copies into
                    // every grant when all privileges are chosen.
                    currentGrantee.setAllPrivilegesWithGrantOption(button.isSelected());
                }
            }
        });

        this.configuredGranteesTableView.setMenuHandler(menuHandler);

        
        // Without limit privileges, a click on a cell toggles its boolean directly; the listener
        // registers itself, so no reference to it is kept. With limits, a row editor offers
        // checkboxes plus a text field for the limit.
        if (!manager.hasPrivilegesAvailableWithLimit())
        {
            new PermissionsColumnListener(permissionsTableView);
        }
        else
        {
            permissionsTableView.setRowEditor(new PrivilegeRowEditor(permissionsTableView));
        }

        /* Check if at least one privilege of an object type has corresponding NO PRIVILEGE. If no,
           column needs to be removed.*/
        TableView.Column noOptionColumn =
            permissionsTableView.getColumns()
                .get(this.columnList.indexOf(PermissionsDialogColumn.NoOptionOfPrivilegeGranted));

        /* Check if at least one privilege of an object type supports WITH GRANT OPTION. If no,
           column needs to be removed.*/
        TableView.Column withGrantOptionColumn =
            permissionsTableView.getColumns()
                .get(this.columnList.indexOf(PermissionsDialogColumn.WithGrantOption));

        /* Check if at least one privilege of an object type supports LIMIT. If no, column needs to
           be removed.*/
        TableView.Column limitColumn =
            permissionsTableView.getColumns()
                .get(this.columnList.indexOf(PermissionsDialogColumn.Limit));

        if (!manager.hasPrivilegesAvailableWithNoOption())
        {
            permissionsTableView.getColumns().remove(noOptionColumn);
            // Removing by value keeps columnList aligned with the table's remaining columns.
            this.columnList.remove(PermissionsDialogColumn.NoOptionOfPrivilegeGranted);
        }
        if (!manager.isWithGrantOptionSupportedForPrivileges())
        {
            permissionsTableView.getColumns().remove(withGrantOptionColumn);
            this.columnList.remove(PermissionsDialogColumn.WithGrantOption);
        }
        if (!manager.hasPrivilegesAvailableWithLimit())
        {
            permissionsTableView.getColumns().remove(limitColumn);
            this.columnList.remove(PermissionsDialogColumn.Limit);
        }

        // Fills the grantee table and selects its first row, which loads that grantee's
        // permissions before the dialog opens.
        refresh();
        this.open();
    }

    /**
     * With no name given, the first configured grantee is selected.
     */
    private void refresh()
    {
        refresh(null);
    }

    private void refresh(String selectedGranteeName)
    {
        // The tabs stay disabled until the selection listener enables them for a chosen grantee.
        // Clearing the table first avoids showing a stale grantee's permissions.
        tabPane.setEnabled(false);
        permissionsTableView.setTableData(new ArrayList());

        List<Grantee> granteeList = new ArrayList<>();

        // index starts at -1 and is incremented before use, so the first grantee gets 0.
        // selectedIndex defaults to 0, so a null or unmatched name selects the first row.
        int index = -1;
        int selectedIndex = 0;

        for (Grantee grantee : manager.getConfiguredGrantees())
        {
            index++;
            granteeList.add(grantee);

            if (selectedGranteeName != null && selectedGranteeName.equals(grantee.getName()))
            {
                selectedIndex = index;
            }
        }

        configuredGranteesTableView.setTableData(granteeList);

        if (granteeList.getLength() > 0)
        {
            // Selecting the row is what loads that grantee's permissions, through the selection
            // listener on this table.
            configuredGranteesTableView.setSelectedIndex(selectedIndex);
        }
        else
        {
            // With no configured grantees, the tabs remain disabled from above and the
            // all-privileges controls are turned off.
            allPermissionsCheckBox.setEnabled(false);
            allPermissionsWGOCheckBox.setVisible(false);
        }
    }

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo info)
    {
        return HelpTopic.PERMISSIONS_DIALOG;
    }

    /**
     * Rebuilds finalGrants and the confirmation text, and always returns true. A grantee without
     * any permission therefore only triggers a confirmation and never blocks the action.
     */
    @Override
    protected boolean verifyFields()
    {
        // verification: check that all configured grantees have at least one permission.
        // if a grantee does not have a permission, a confirmation is shown.
        boolean emptyGranteeList = false;

        String realName;
        // A DatabaseObject supplies its real name for the grant; any other object falls back to
        // its plain name field.
        if (info.obj instanceof DatabaseObject)
        {
            realName = ((DatabaseObject) info.obj).getRealName();
        }
        else
        {
            realName = info.obj.name;
        }

        // A new list on each call means repeated verification never accumulates duplicate grants.
        finalGrants = new java.util.ArrayList<>();
        RestrictCascadePolicy revokePolicy =
            (RestrictCascadePolicy) revokePolicyListButton.getSelectedItem();

        StringBuilder emptyGranteesMessage = new StringBuilder();

        for (Grantee grantee: manager.getConfiguredGrantees())
        {
            // One grant is made for each PrivilegeType valid for the object's class and instance,
            // for example three grants when three types apply. Per-permission settings, limits and
            // column exclusions are ignored in this case, and such a grantee is never reported as
            // empty.
            if (grantee.hasAllPrivileges())
            {
                // In this case the desired result is a permission created for all privileges
                // available for the given object
                EnumSet<PrivilegeType> types =
                    PrivilegeType.getPrivilegesForType(info.obj.getClass(), info.obj.instance);

                for (PrivilegeType type : types)
                {
                    GrantObject grant = new GrantObject(info.obj.instance);
                    grant.excludedColumns = null; // don't distribute column exclusions if all priv.
                    grant.privilegeType = type;
                    grant.granteeType = grantee.getType();
                    grant.permitUser = grantee.getName();
                    grant.hasWithGrantOption = grantee.hasAllPrivilegesWithGrantOption();
                    grant.objectName = realName;
                    grant.objectOwner = info.obj.owner;
                    grant.objectType = GrantObjectType.fromObjectType(info.obj.getClass());
                    grant.revokePolicy = revokePolicy;
                    finalGrants.add(grant);
                }
            }
            else
            {
                boolean hasAnyPermissionsSet = false; // for the grantee

                // Here, we include all permissions which are granted or have their
                // corresponding NO privilege option set.
                for (Permission permission : grantee.getPermissions())
                {
                    // A permission counts when it is granted, or when its type has a NO variant
                    // and that variant is set. A permission with neither produces no grant.
                    if (permission.isPrivilegeGranted() ||
                        (permission.getPrivilegeType().hasCorrespondingNoPrivilege() &&
                        permission.isNoOptionOfPrivilegeGranted()))
                    {
                        GrantObject grant = new GrantObject(info.obj.instance);
                        grant.excludedColumns = permission.getExcludedColumns();
                        grant.privilegeType = permission.getPrivilegeType();
                        grant.granteeType = grantee.getType();
                        grant.permitUser = grantee.getName();
                        grant.hasWithGrantOption = permission.isWithGrantOption();
                        grant.objectName = realName;
                        grant.objectOwner = info.obj.owner;
                        grant.objectType = GrantObjectType.fromObjectType(info.obj.getClass());
                        grant.revokePolicy = revokePolicy;

                        // The limit is copied only when the grant accepts one; otherwise the
                        // GrantObject keeps whatever its constructor set.
                        if (grant.isLimitValueAllowed())
                        {
                            grant.limit = permission.getLimit();
                        }

                        if (permission.getPrivilegeType().hasCorrespondingNoPrivilege()
                            && permission.isNoOptionOfPrivilegeGranted())
                        {
                            grant.noPrivilegeActive = true;
                        }

                        finalGrants.add(grant);

                        hasAnyPermissionsSet = true;

                    }
                }

                // Each grantee without any counted permission is added to the message as its
                // lowercased type and name, with entries joined by ", ".
                if (!hasAnyPermissionsSet)
                {
                    emptyGranteeList = true;

                    if (emptyGranteesMessage.length() > 0)
                    {
                        emptyGranteesMessage.append(", ");
                    }

                    emptyGranteesMessage.append(String.format("%1$s %2$s",
                        grantee.getType().toString().toLowerCase(),
                        grantee.getName()));
                }
            }
        }

        if (emptyGranteeList)
        {
            confirmationMessage = Intl.formatString("permissionsDialog.emptyGranteeWarning",
                emptyGranteesMessage.toString());
            confirmationTitle = Intl.getString("permissionsDialog.emptyGranteeMessageTitle");
        }
        else
        {
            // Cleared so that an earlier failed check does not leave a stale confirmation behind.
            confirmationMessage = null;
            confirmationTitle = null;
        }

        return true;
    }

    @Override
    protected ActionResult performAction()
    {
        // Uses the list built by the latest verifyFields call.
        info.obj.setGrantsForObject(finalGrants);
        return ActionResult.CLOSE;
    }

    /**
     * No further work is done after the action completes.
     */
    @Override
    protected void actionCompleted()
    {
    }

    @Override
    protected String getConfirmationMessage()
    {
        // Null when verifyFields found no grantee without permissions.
        return confirmationMessage;
    }

    @Override
    protected String getConfirmationTitle()
    {
        return confirmationTitle;
    }

    /**
     * Builds a cell editor for each column by finding the Permission getter named after the
     * column. A boolean getter yields a centred checkbox bound by its selected key, an int getter
     * yields a TextInput bound by its text key, and other types get no editor. Every column name
     * must have a getter on Permission, since the Method is dereferenced without a check.
     */
    public class PrivilegeRowEditor extends DirectorTableViewRowEditor
    {
        /**
         * These keys must equal the column names, because the cell editors are stored under the
         * column names.
         */
        private static final String PRIVILEGE_GRANTED_CHECKBOX_KEY = "privilegeGranted";
        private static final String NO_OPTION_OF_PRIVILEGE_GRANTED_CHECKBOX_KEY =
            "noOptionOfPrivilegeGranted";
        private static final String LIMIT_FIELD_KEY = "limit";
    
        public PrivilegeRowEditor(TableView tableView)
        {
            TableView.ColumnSequence columns = tableView.getColumns();
            for (TableView.Column column : columns)
            {
                String columnName = column.getName();
                Component comp = null;
                Method method =
                    BeanAdapter.getGetterMethod(Permission.class, columnName);
                Type returnType = method.getGenericReturnType();
                if (returnType.equals(boolean.class))
                {
                    /*
                     * Make a checkbox and set the key to the column name.
                     */
                    BoxPane bp = new BoxPane();
                    Checkbox checkbox = new Checkbox();
                    checkbox.setSelectedKey(columnName);
                    bp.add(checkbox);
                    bp.getStyles().put("padding", 3);
                    bp.getStyles().put("verticalAlignment", VerticalAlignment.CENTER);
                    bp.getStyles().put("horizontalAlignment", HorizontalAlignment.CENTER);
                    checkbox.getButtonPressListeners().add(new ButtonPressListener()
                    {
                        @Override
                        public void buttonPressed(Button button)
                        {
                            // Mutual exclusion runs first, so the limit field is re-evaluated
                            // against the already-adjusted privilege checkbox.
                            processMutuallyExclusiveOptions(button);
                            processLimitField(button);
                        }
                    });
                    comp = bp;
                }
                else if (returnType.equals(int.class))
                {
                    TextInput editorTextInput = new TextInput();
                    editorTextInput.setTextKey(columnName);
                    comp = editorTextInput;
                }
                if (comp != null)
                {
                    getCellEditors().put(columnName, comp);
                }
            }        
        }
        
        /**
         * The limit input is enabled only while the privilege-granted checkbox is checked. This
         * assumes both editors exist, which holds when the table has those columns.
         */
        private void processLimitField(Button button)
        {
            Checkbox privilegeGrantedCheckBox = getCheckBoxByKey(PRIVILEGE_GRANTED_CHECKBOX_KEY);
            TextInput limitInput = (TextInput) getCellEditors().get(LIMIT_FIELD_KEY);
            limitInput.setEnabled(privilegeGrantedCheckBox.getState() == Button.State.SELECTED);
        }
        
        /**
         * Checking either the privilege box or its NO variant clears the other. Unchecking does
         * nothing, and any other checkbox key, such as with grant option, falls through with no
         * effect.
         */
        private void processMutuallyExclusiveOptions(Button button)
        {
            if (button.getState() != Button.State.SELECTED)
            {
                //Do not take any action when a mutually exclusive checkbox is deselected.
                return;
            }
            
            String key = button.getSelectedKey();
    
            if (key.equals(PRIVILEGE_GRANTED_CHECKBOX_KEY))
            {
                //Deselect no option of privilege granted checkbox.
                Checkbox cb = getCheckBoxByKey(NO_OPTION_OF_PRIVILEGE_GRANTED_CHECKBOX_KEY);
                // getCheckBoxByKey returns null when there is no editor for that key.
                if (cb != null)
                {
                    cb.setState(Button.State.UNSELECTED);
                }
            }
            else if (key.equals(NO_OPTION_OF_PRIVILEGE_GRANTED_CHECKBOX_KEY))
            {
                //Deselect privilege granted checkbox.
                getCheckBoxByKey(PRIVILEGE_GRANTED_CHECKBOX_KEY).setState(Button.State.UNSELECTED);
            }
        }
        
        /**
         * Boolean editors are BoxPanes wrapping a single checkbox at index 0, so this unwraps
         * them; it returns null when no editor is stored under the key.
         */
        private Checkbox getCheckBoxByKey(String key)
        {
            Component comp = getCellEditors().get(key);
            if (comp == null)
            {
                return null;
            }
            else
            {
                BoxPane boxPane = (BoxPane) comp;
                Checkbox checkbox = (Checkbox) boxPane.get(0);
            
                return checkbox;
            }
        }
    
        /**
         * After the base setup, the limit input is shown only for rows whose privilege type allows
         * a limit.
         */
        @Override
        public void beginEdit(TableView tableView, int rowIndex, int columnIndex)
        {
            super.beginEdit(tableView, rowIndex, columnIndex);
            List<?> tableData = tableView.getTableData();
            Permission tableRow = (Permission) tableData.get(rowIndex);
            TextInput input = (TextInput) getCellEditors().get(LIMIT_FIELD_KEY);
            input.setVisible(tableRow.getPrivilegeType().isLimitValueAllowed());
        }
    }

    /**
     * Toggles a permission flag when the user left-clicks its cell, used when no privilege takes a
     * limit.
     */
    private class PermissionsColumnListener extends ComponentMouseButtonListener.Adapter
    {
        public PermissionsColumnListener(TableView tableView)
        {
            tableView.getComponentMouseButtonListeners().add(this);
        }

        @Override
        public boolean mouseClick(Component component, Mouse.Button button, int x, int y, int count)
        {
            if (button == Mouse.Button.LEFT)
            {
                TableView tableView = (TableView) component;
                int row = tableView.getRowAt(y);
                // Clicks below the last row give -1 and are ignored, as are disabled rows.
                if (row >= 0 && !tableView.isRowDisabled(row))
                {
                    int col = tableView.getColumnAt(x);
                    // Column 0 is the display name, and -1 means the click missed every column, so
                    // neither toggles anything.
                    if (col > 0)
                    {
                        // columnList translates the visible index even after columns were removed.
                        // For example, with the NoOption column gone, clicking column 2 toggles
                        // WithGrantOption.
                        PermissionsDialogColumn column = columnList.get(col);
                        // row indexes the same list that was set as the table data, so the two
                        // stay in step.
                        Permission item = permissionsTableViewData.get(row);
                        switch (column)
                        {
                            case PrivilegeGranted:
                                item.setPrivilegeGranted(!item.isPrivilegeGranted());
                                break;

                            case NoOptionOfPrivilegeGranted:
                                item.setNoOptionOfPrivilegeGranted(!item
                                    .isNoOptionOfPrivilegeGranted());
                                break;

                            case WithGrantOption:
                                item.setWithGrantOption(!item.isWithGrantOption());
                                break;

                            default: // includes Limit and DisplayName columns
                                break;
                        }
                        // Writing the same object back notifies the list's listeners, so the table
                        // redraws the toggled cell.
                        permissionsTableViewData.update(row, item);
                    }
                }
            }
            // Returning false leaves the click unconsumed for other listeners.
            return false;
        }
    }
}
