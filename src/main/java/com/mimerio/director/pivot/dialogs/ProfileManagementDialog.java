/*
 * Creates or modifies a database profile through a GenericDialog. Both constructors go through
 * construct, which picks CREATE mode with a new ProfileObject or MODIFY mode with the given
 * profile's object, then fills the widgets, sets the OK button state and opens the dialog. The
 * dialog hooks verifyFields, getConfirmationMessage and performAction check the input, warn about
 * a past expiry date, and copy the widget state back into the shared profileObject before calling
 * create or modify. actionCompleted then reloads the instance's profile and group lists.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.GroupInfo;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.director.pivot.info.ProfileInfo;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.Privilege;
import com.mimerio.object.PrivilegeObject;
import com.mimerio.object.ProfileObject;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.util.CalendarDate;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.CalendarButton;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;

public class ProfileManagementDialog extends GenericDialog {
    /**
     * Offset for the proposed expiry date: the calendar button starts at today plus 60 days, even
     * when the expiry checkbox is off.
     */
    private static final int DEFAULT_EXPIRE_TIME_IN_DAYS = 60;
    private InstanceInfo info = null;
    private InstanceObject instObj = null;
    @BXML
    private TextInput profileNameInput;
    @BXML
    private TableView privilegesTableView;
    @BXML
    private ListButton defaultGroupsList;
    @BXML
    private Checkbox profileExpiresCheckbox;
    @BXML
    private CalendarButton profileExpiryDateCalendarButton;
    @BXML
    private Checkbox auditingAllEventsCheckbox;
    @BXML
    private Checkbox auditingQueryTextCheckbox;

    /**
     * getHelpTopic maps these three page indices to help topics, and any other index makes it
     * throw.
     */
    private static final int GENERAL_PAGE_INDEX = 0;
    private static final int PRIVILEGES_PAGE_INDEX = 1;
    private static final int OPTIONS_PAGE_INDEX = 2;

    private ManagementDialogMode dialogMode;
    private ProfileObject profileObject;

    /**
     * Working list of privileges that backs the privileges table; performAction applies each entry
     * to profileObject.
     */
    private List<PrivilegeObject> privilegeList = new ArrayList<>();

    public ProfileManagementDialog(InstanceInfo ii) {
        super(ii, "dialogs/profile_management_dialog", "%createProfileTitle", 640, 480);
        construct(ii, null);
    }

    public ProfileManagementDialog(ProfileInfo profile) {
        super(profile.ii, "dialogs/profile_management_dialog", "%modifyProfileTitle", 640, 480);
        construct(profile.ii, profile);
    }

    /**
     * The mode and profileObject are set before init, because init reads both. enableOKButton runs
     * before open, so in create mode OK starts disabled, since the name is still empty.
     */
    private void construct(InstanceInfo ii, ProfileInfo profile) {
        info = ii;
        instObj = info.getInstanceObject();

        if (profile == null) {
            profileObject = new ProfileObject();
            dialogMode = ManagementDialogMode.CREATE;
        } else {
            profileObject = profile.obj;
            profileObject.loadDatabaseAccessInformation();
            dialogMode = ManagementDialogMode.MODIFY;
        }

        init();
        enableOKButton();
        open();
    }

    private void init() {
        for (PrivilegeObject privilege : profileObject.getPrivileges()) {
            privilegeList.add(privilege);
        }
        privilegesTableView.setTableData(privilegeList);
        new PrivilegeRowEditor(privilegesTableView, privilegeList);

        populateGroups();

        profileNameInput.getTextInputContentListeners().add(new TextInputContentListener.Adapter() {
            public void textChanged(TextInput textInput) {
                enableOKButton();
            }
        });

        // The default expiry date is set before the MODIFY branch, which replaces it only when the
        // profile already has an expiry date.
        GregorianCalendar cal = new GregorianCalendar();
        cal.add(Calendar.DAY_OF_MONTH, DEFAULT_EXPIRE_TIME_IN_DAYS);
        profileExpiryDateCalendarButton.setSelectedDate(new CalendarDate(cal));

        // The calendar button is enabled only while the expiry checkbox is checked.
        profileExpiresCheckbox.getButtonPressListeners().add(new ButtonPressListener() {
            public void buttonPressed(Button button) {
                profileExpiryDateCalendarButton.setEnabled(button.isSelected());
            }
        });

        if (dialogMode == ManagementDialogMode.MODIFY) {
            // In modify mode the name is shown delimited and locked, which is why verifyFields
            // checks uniqueness only in create mode.
            profileNameInput.setText(instObj.delimitIdentifier(profileObject.name));
            profileNameInput.setEnabled(false);

            auditingAllEventsCheckbox.setSelected(profileObject.isPrivilegeGranted(Privilege.AUDIT_ALL));
            auditingQueryTextCheckbox.setSelected(profileObject.isPrivilegeGranted(Privilege.AUDIT_QUERYTEXT));

            if (profileObject.hasExpireDate()) {
                profileExpiryDateCalendarButton.setSelectedDate(UserManagementDialog.getCalendarDate(profileObject.expireDate));
                profileExpiryDateCalendarButton.setEnabled(true);
                profileExpiresCheckbox.setSelected(true);
            }
        }
    }

    /**
     * Loads the instance's groups on first use, then offers them after a placeholder entry at
     * index 0.
     */
    private void populateGroups() {
        if (info.groupsList == null) {
            info.loadGroups(false);
        }

        ArrayList<String> groups = new ArrayList<>();
        for (GroupInfo group : info.groupsList) {
            groups.add(group.obj.name);
        }
        // The list is counted before the placeholder is inserted, so an instance with no groups
        // leaves only the placeholder, and the list is disabled.
        if (groups.getLength() == 0) {
            defaultGroupsList.setEnabled(false);
        }

        // performAction treats index 0 as "no default group" and stores null.
        groups.insert(Intl.getString("securityDropDownDefaultValue"), 0);
        defaultGroupsList.setListData(groups);

        if (!CharUtil.isNullOrEmpty(profileObject.defaultGroup)) {
            defaultGroupsList.setSelectedItem(profileObject.defaultGroup);
        } else {
            defaultGroupsList.setSelectedIndex(0);
        }
    }

    @Override
    protected void actionCompleted() {
        // Both lists are reloaded so the instance info shows the created or changed profile and
        // any group it affects.
        info.loadProfiles(true);
        info.loadGroups(true);
    }

    /**
     * OK is enabled only while the name input holds a non-empty string. The text listener added in
     * init reruns this on every edit.
     */
    private void enableOKButton() {
        String profileName = profileNameInput.getText();
        boolean enable = false;
        if (!CharUtil.isNullOrEmpty(profileName)) {
            enable = true;
        }
        okButton.setEnabled(enable);
    }

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo info) {
        switch (info.getPageIndex()) {
            case GENERAL_PAGE_INDEX:
                return HelpTopic.GENERAL_PAGE_PROFILE;
            case PRIVILEGES_PAGE_INDEX:
                return HelpTopic.PRIVILEGES_PAGE_PROFILE;
            case OPTIONS_PAGE_INDEX:
                return HelpTopic.OPTIONS_PAGE_PROFILE;
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    protected boolean verifyFields() {
        // The uniqueness check runs only in create mode, and before the empty-name check, so a
        // duplicate name is reported first.
        if (dialogMode == ManagementDialogMode.CREATE && !info.isUniqueUserName(profileNameInput.getText())) {
            new MessageDialog(getWindow(), MessageType.ERROR, "%securityObjectNameUniqueness");
            return false;
        }

        if (CharUtil.isNullOrEmpty(profileNameInput.getText())) {
            new MessageDialog(getWindow(), MessageType.ERROR, "%profileNameMustBeSpecifiedError");
            return false;
        }

        ProfileObject.validateProfileName(instObj, profileNameInput.getText());

        return true;
    }

    @Override
    protected String getConfirmationMessage() {
        // Returns a message key only when expiry is on and the chosen date is before today; a date
        // equal to today compares as 0 and gives null, meaning no confirmation.
        if (profileExpiresCheckbox.isSelected()) {
            CalendarDate expireDate = profileExpiryDateCalendarButton.getSelectedDate();
            CalendarDate currentDate = new CalendarDate();
            if (expireDate.compareTo(currentDate) < 0) {
                return "%expiresDateInThePast";
            }
        }

        return null;
    }

    @Override
    protected ActionResult performAction() {
        profileObject.instance = instObj;
        profileObject.name = profileNameInput.getText();

        // Index 0 is the placeholder, so only a real group selection is stored.
        if (defaultGroupsList.getSelectedIndex() > 0) {
            Object selectedGroup = defaultGroupsList.getSelectedItem();
            profileObject.defaultGroup = selectedGroup.toString();
        } else {
            profileObject.defaultGroup = null;
        }

        if (profileExpiresCheckbox.isSelected()) {
            // The expiry date is stored as the CalendarDate's string form, or null when the
            // checkbox is off.
            profileObject.expireDate = profileExpiryDateCalendarButton.getSelectedDate().toString();
        } else {
            profileObject.expireDate = null;
        }


        // Table privileges are applied first; the two audit privileges follow from the checkboxes,
        // so their settings are applied last.
        for (PrivilegeObject privilege : privilegeList) {
            profileObject.setPrivilege(privilege);
        }

        profileObject.setPrivilege(Privilege.AUDIT_ALL, auditingAllEventsCheckbox.isSelected());
        profileObject.setPrivilege(Privilege.AUDIT_QUERYTEXT, auditingQueryTextCheckbox.isSelected());

        // The dialog closes after either call. Failures are left to the create and modify methods
        // and to the base class.
        switch (dialogMode) {
            case CREATE:
                profileObject.create();
                break;
            case MODIFY:
                profileObject.modify();
                break;
        }

        return ActionResult.CLOSE;
    }
}
