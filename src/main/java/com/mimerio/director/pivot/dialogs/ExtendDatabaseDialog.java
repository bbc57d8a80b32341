/*
 * Collects the settings for extending one or more databases onto a storage location, then runs the
 * extend and refreshes the instance's cached lists. The constructor fills the user, database and
 * location lists and wires their listeners. Those listeners keep the six usage checkboxes, the
 * location inputs and the alter-usages box consistent with the chosen location mode. verifyFields
 * validates the form and, only when every check passes, builds the ExtendOptions that
 * performAction passes to the database's extend call. actionCompleted then reloads locations and
 * databases. Since options is assigned nowhere else, performAction relies on verifyFields having
 * run and returned true first.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.ExtendOptions;
import com.mimerio.ExtendOptions.Usage;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.Info;
import com.mimerio.director.pivot.info.LocationInfo;
import com.mimerio.director.pivot.info.UserInfo;
import com.mimerio.util.Intl;

import java.util.EnumSet;
import java.util.HashMap;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.ButtonStateListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.TextInput;

/**
 * Extend database dialog.
 *
 */
public class ExtendDatabaseDialog
        extends UtilityDialogBase
        implements ButtonPressListener {
    private static final int GENERAL_PAGE_INDEX = 0;
    private static final int OUTPUT_PAGE_INDEX = 1;
    /**
     * Positions in databasesListButton as built by initDatabasesList: entry 0 is the current
     * database, entry 1 asks the user to pick databases.
     */
    private static final int CURRENT_DATABASE_INDEX = 0;
    private static final int SELECT_DATABASE_INDEX = 1;

    /** The database to be extended. */
    protected DatabaseInfo di = null;

    /**
     * The instance object's user name when the dialog opens; verifyFields compares effectiveUser
     * against it so that effUser is only set when a different user was picked.
     */
    private String defaultUser = null;

    /**
     * Starts equal to defaultUser and is replaced by the users list listener whenever the
     * selection changes.
     */
    private String effectiveUser = null;

    @BXML
    public ListButton usersListButton;

    @BXML
    public TextInput locationNameInput;

    @BXML
    public TextInput databaseName;

    @BXML
    public TextInput locationAreaInput;

    @BXML
    public Checkbox databaseCheckbox;

    @BXML
    public Checkbox workCheckbox;

    @BXML
    public Checkbox auxiliaryWorkCheckbox;

    @BXML
    public Checkbox journalCheckbox;

    @BXML
    public Checkbox checkpointCheckbox;

    @BXML
    public Checkbox dumpCheckbox;

    @BXML
    public ListButton databasesListButton;

    @BXML
    public RadioButton existingRadioButton;

    @BXML
    public RadioButton newRadioButton;

    @BXML
    public ListButton existingLocationsListButton;

    @BXML
    public PushButton selectDatabasesButton;

    @BXML
    public Checkbox alterUsagesCheckbox;

    @BXML
    public BoxPane newLocationNameBoxPane;

    @BXML
    public BoxPane existingLocationNameBoxPane;

    /**
     * The location picked in existingLocationsListButton, or null while the placeholder at index 0
     * is selected; setLocationUsages reads it.
     */
    private LocationInfo currentExistingLocation = null;
    /**
     * Maps a list index to its location; keys start at 1 because index 0 holds the placeholder, so
     * the third entry of locationsList is stored under key 3.
     */
    private HashMap<Integer, LocationInfo> locationsHashMap;

    /**
     * Built by verifyFields and consumed by performAction.
     */
    private ExtendOptions options;

    /**
     * Created on the first press of selectDatabasesButton and reused afterwards, so choices made
     * in the picker survive reopening it.
     */
    private MasterDetailDialogState includedDatabases = null;

    /**
     * Constructor.
     *
     * @param      info    The database to be extended.
     */
    public ExtendDatabaseDialog(DatabaseInfo info) {
        super(info, "dialogs/extend_database_dialog",
                "%extendDatabaseTitle", 620, 503);

        di = info;
        di.ii.getInstanceObject();

        // Work and auxiliary work exclude each other: a click that checks one clears the other,
        // and the next listener does the reverse.
        workCheckbox.getButtonPressListeners().add(new ButtonPressListener() {
            @Override
            public void buttonPressed(Button button) {
                if (button.isSelected())
                    auxiliaryWorkCheckbox.setSelected(false);
            }
        });

        auxiliaryWorkCheckbox.getButtonPressListeners().add(new ButtonPressListener() {
            @Override
            public void buttonPressed(Button button) {
                if (button.isSelected())
                    workCheckbox.setSelected(false);
            }
        });

        // Order matters here: initLocationsList may switch to the new-location radio when no
        // locations exist, and locationTypeChanged then applies that mode's enabled states and
        // layout.
        initEffectiveUser();

        databaseName.setText(di.toString());

        initDatabasesList();

        initLocationsList();

        locationTypeChanged();

        existingRadioButton.getButtonPressListeners().add(new ButtonPressListener() {
            @Override
            public void buttonPressed(Button button) {
                locationTypeChanged();
            }
        });

        newRadioButton.getButtonPressListeners().add(new ButtonPressListener() {
            @Override
            public void buttonPressed(Button button) {
                locationTypeChanged();
            }
        });

        // As a state listener it also runs when other code calls setSelected on the checkbox, as
        // the location list listener and locationTypeChanged do. Checking it enables all six
        // usages, regardless of what the location supports.
        alterUsagesCheckbox.getButtonStateListeners().add(new ButtonStateListener() {
            @Override
            public void stateChanged(Button button, Button.State state) {
                if (button.isSelected()) {
                    setUsagesEnabledState(true);
                } else {
                    // Every usage is disabled and cleared, then setLocationUsages enables those the
                    // location supports and restores its area text, as when a location is chosen.
                    setUsagesEnabledState(false);
                    uncheckUsages();
                    setLocationUsages();
                }
            }
        });

        // Opened only after every list and listener is in place.
        open();
    }

    /**
     * Builds the existing-location list with a localized placeholder at index 0, followed by each
     * location's name. Each location is also recorded in locationsHashMap under its list index.
     */
    private void initLocationsList() {
        di.ii.loadLocations(false);
        List<String> listData = new ArrayList<>();
        listData.add(Intl.getString("extendDatabaseDialog.chooseLocation"));
        locationsHashMap = new HashMap<>();

        int i = 0;
        for (LocationInfo location : di.ii.locationsList) {
            // Pre-increment makes the first location key 1, matching its list position after the
            // placeholder.
            locationsHashMap.put(Integer.valueOf(++i), location);
            listData.add(location.getName());
        }

        existingLocationsListButton.setListData(listData);
        existingLocationsListButton.setSelectedIndex(0);
        existingLocationsListButton.getListButtonSelectionListeners().add(new ListButtonSelectionListener() {

            @Override
            public void selectedIndexChanged(ListButton listButton, int previousSelectedIndex) {
                // A new choice discards any earlier alteration: alter usages is cleared and every
                // usage is unchecked and disabled. For a real location, only the usages that
                // location supports are then re-enabled. A location with only data usage, for
                // example, leaves just databaseCheckbox usable.
                alterUsagesCheckbox.setSelected(false);
                setUsagesEnabledState(false);

                int selectedIndex = listButton.getSelectedIndex();
                uncheckUsages();
                if (selectedIndex == 0) {
                    //"Choose a location" option selected
                    currentExistingLocation = null;

                } else {
                    // The int index is autoboxed to the Integer key used when the map was filled.
                    LocationInfo location = locationsHashMap.get(selectedIndex);
                    currentExistingLocation = location;
                    setLocationUsages();

                }
            }

            @Override
            public void selectedItemChanged(ListButton listButton, Object previousSelectedItem) {
            }
        });

        // With no locations, only the new-location mode is possible, so the existing option is
        // disabled and the new radio is preselected.
        if (locationsHashMap.size() == 0) {
            existingRadioButton.setEnabled(false);
            newRadioButton.setSelected(true);
        }
    }


    /**
     * Enables each usage checkbox according to the location's usage flags and copies its area into
     * locationAreaInput. Auxiliary work follows the work flag, since the location has no separate
     * flag for it. Checked states are left alone.
     */
    private void setLocationUsages() {
        if (currentExistingLocation == null) {
            //"Choose a location" item is selected which means no item is selected
            return;
        }

        workCheckbox.setEnabled(currentExistingLocation.isWorkUsage());
        dumpCheckbox.setEnabled(currentExistingLocation.isDumpUsage());
        auxiliaryWorkCheckbox.setEnabled(currentExistingLocation.isWorkUsage());
        checkpointCheckbox.setEnabled(currentExistingLocation.isCheckpointUsage());
        journalCheckbox.setEnabled(currentExistingLocation.isJournalUsage());
        databaseCheckbox.setEnabled(currentExistingLocation.isDataUsage());
        locationAreaInput.setText(currentExistingLocation.getLocationArea());
    }

    private void uncheckUsages() {
        workCheckbox.setState(Button.State.UNSELECTED);
        dumpCheckbox.setState(Button.State.UNSELECTED);
        auxiliaryWorkCheckbox.setState(Button.State.UNSELECTED);
        checkpointCheckbox.setState(Button.State.UNSELECTED);
        journalCheckbox.setState(Button.State.UNSELECTED);
        databaseCheckbox.setState(Button.State.UNSELECTED);
    }

    /**
     * Changes only whether the boxes are enabled; the caller clears their checks with
     * uncheckUsages where needed.
     */
    private void setUsagesEnabledState(boolean isEnabled) {
        workCheckbox.setEnabled(isEnabled);
        dumpCheckbox.setEnabled(isEnabled);
        auxiliaryWorkCheckbox.setEnabled(isEnabled);
        checkpointCheckbox.setEnabled(isEnabled);
        journalCheckbox.setEnabled(isEnabled);
        databaseCheckbox.setEnabled(isEnabled);
    }

    /**
     * Called on start-up and on either radio click: resets the location choice, alter usages and
     * all usage checks, then lays out the inputs for the selected mode.
     */
    private void locationTypeChanged() {
        existingLocationsListButton.setSelectedIndex(0);
        alterUsagesCheckbox.setSelected(false);
        uncheckUsages();

        // For a new location, all usages are enabled first and then journal, checkpoint and dump
        // are disabled. This leaves data, work and auxiliary work, the three that verifyFields
        // accepts as satisfying its usage check.
        if (newRadioButton.isSelected()) {
            setUsagesEnabledState(true);
            existingLocationNameBoxPane.setVisible(false);
            newLocationNameBoxPane.setVisible(true);
            locationAreaInput.setEnabled(true);
            locationAreaInput.setText("");
            locationNameInput.setEnabled(true);
            existingLocationsListButton.setEnabled(false);
            alterUsagesCheckbox.setEnabled(false);
            journalCheckbox.setEnabled(false);
            checkpointCheckbox.setEnabled(false);
            dumpCheckbox.setEnabled(false);
        } else {
            // In existing mode the usages stay disabled until a location is picked or alter usages
            // is checked.
            setUsagesEnabledState(false);
            existingLocationNameBoxPane.setVisible(true);
            newLocationNameBoxPane.setVisible(false);
            locationAreaInput.setEnabled(false);
            locationNameInput.setEnabled(false);
            existingLocationsListButton.setEnabled(true);
            alterUsagesCheckbox.setEnabled(true);
        }
    }

    /**
     * Fills the two-entry database chooser and wires the button that opens the multi-database
     * picker.
     */
    private void initDatabasesList() {
        List<String> listData = new ArrayList<>();
        listData.add(Intl.formatString("extendDatabaseDialog.currentDatabase", di.toString()));
        listData.add(Intl.getString("extendDatabaseDialog.selectDatabases"));
        databasesListButton.setListData(listData);
        databasesListButton.setSelectedIndex(0);
        databasesListButton.getListButtonSelectionListeners().add(new ListButtonSelectionListener() {

            @Override
            public void selectedIndexChanged(ListButton listButton, int previousSelectedIndex) {
                // The picker button is usable only while the select-databases entry is chosen.
                selectDatabasesButton.setEnabled(databasesListButton.getSelectedIndex() == SELECT_DATABASE_INDEX);
            }

            @Override
            public void selectedItemChanged(ListButton listButton, Object previousSelectedItem) {
            }

        });
        selectDatabasesButton.getButtonPressListeners().add(new ButtonPressListener() {

            @Override
            public void buttonPressed(Button button) {
                // The master list holds the instance's non-system databases, with the current
                // database preselected when found.
                if (includedDatabases == null) {
                    int currentDbIndex = -1;
                    int i = 0;
                    ArrayList<Info> databases = new ArrayList<>();
                    for (DatabaseInfo dbInfo : di.ii.dbs.values()) {

                        // skip system databases
                        if (dbInfo.obj.sysObj) {
                            continue;
                        }
                        databases.add(dbInfo);
                        // i counts only the databases added, because the system-database skip
                        // happens before the increment. With dbs yielding a system database, A,
                        // then B, and the current database B, currentDbIndex becomes 1.
                        if (di.toString().equals(dbInfo.getName())) { // we wish to
                                                                 // find the
                                                                 // current db
                                                                 // in the list
                                                                 // so that it
                                                                 // is checked.
                            currentDbIndex = i;
                        }
                        i++;

                    }

                    includedDatabases = new MasterDetailDialogState(databases);
                    if (currentDbIndex != -1) {
                        includedDatabases.getMasters().addSelectedIndex(currentDbIndex);

                    }

                }

                // Each press opens a new MasterDetailDialog on the same state object, so earlier
                // selections are shown again.
                MasterDetailDialogInfo info = new MasterDetailDialogInfo();

                info.dialogState = includedDatabases;
                info.windowTitle = Intl.getString("extendDatabaseDialog.selectDatabasesTitle");
                info.borderCaption = Intl.getString("extendDatabaseDialog.selectDatabasesCaption");
                new MasterDetailDialog(info, getWindow());

            }
        });
    }

    /**
     * The user list is loaded only if the instance has not loaded it yet. The entry matching the
     * default user, compared case-insensitively, is preselected. If none matches, effectiveUser
     * still stays the default user.
     */
    private void initEffectiveUser() {
        defaultUser = di.ii.getInstanceObject().getUserName();
        effectiveUser = defaultUser;

        if (di.ii.usersList == null) {
            di.ii.loadUsers(false);
        }
        usersListButton.setListData(di.ii.usersList);

        for (UserInfo ui : di.ii.usersList) {
            if (ui.obj.name.equalsIgnoreCase(effectiveUser)) {
                usersListButton.setSelectedItem(ui);
                break;
            }
        }

        usersListButton.getListButtonSelectionListeners().add(new ListButtonSelectionListener.Adapter() {
            @Override
            public void selectedIndexChanged(ListButton listButton, int previousSelectionIndex) {
                // The list data comes from usersList, so each selected item is a UserInfo.
                effectiveUser = (((UserInfo) listButton.getSelectedItem()).obj).name;
            }
        });
    }

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo helpInfo) {
        return (HelpTopic.EXTEND_DATABASE_DIALOG);
    }

    /**
     * Checks run in order, and the first failure shows its message and returns false. options is
     * only replaced after all checks pass.
     */
    @Override
    protected boolean verifyFields() {

        if (databasesListButton.getSelectedIndex() == SELECT_DATABASE_INDEX) {

            // A never-opened picker (null state) counts the same as an empty selection.
            if (includedDatabases == null || includedDatabases.getSelectedCount() == 0) {
                error("%extendDatabaseDialog.errorSelectDatabase");
                return false;
            }
        }

        // At least one of data, work or auxiliary work is required; journal, checkpoint or dump
        // alone is rejected.
        if (!auxiliaryWorkCheckbox.isSelected() && !workCheckbox.isSelected() && !databaseCheckbox.isSelected()) {
            error("%extendDatabaseDialog.errorSelectUsage");
            return false;
        }

        if (newRadioButton.isSelected()) {
            String locationName = locationNameInput.getText();
            if (locationName == null || locationName.isEmpty()) {
                error("%extendDatabaseDialog.errorLocationName");
                return false;
            }

            String locationArea = locationAreaInput.getText();
            if (locationArea == null || locationArea.isEmpty()) {
                error("%extendDatabaseDialog.errorLocationArea");
                return false;
            }

        } else {

            // Index 0 is the placeholder, not a location.
            if (existingLocationsListButton.getSelectedIndex() == 0) {
                error("%extendDatabaseDialog.errorChooseExistingLocation");
                return false;
            }

        }

        options = new ExtendOptions();

        // Set effective user only if changed (default is current user)
        if (!defaultUser.equals(effectiveUser)) {
            options.effUser = effectiveUser;
        }

        if (newRadioButton.isSelected()) {
            options.areaDirectory = locationAreaInput.getText();
            options.location = locationNameInput.getText();
            options.rawPct = 0;

        } else {
            // The item text is the location's name, as added by initLocationsList.
            options.location = existingLocationsListButton.getSelectedItem().toString();

            if (alterUsagesCheckbox.isSelected()) {
                // Altering usages applies only to an existing location, since the checkbox is
                // disabled in new mode.
                options.alter = true;
            }
        }

        // Collects one Usage per checked box.
        EnumSet<Usage> usages = EnumSet.noneOf(Usage.class);
        if (checkpointCheckbox.isSelected())
            usages.add(Usage.CHECKPOINT);
        if (auxiliaryWorkCheckbox.isSelected())
            usages.add(Usage.AUXILIARY_WORK);
        if (databaseCheckbox.isSelected())
            usages.add(Usage.DATA);
        if (dumpCheckbox.isSelected())
            usages.add(Usage.DUMP);
        if (journalCheckbox.isSelected())
            usages.add(Usage.JOURNAL);
        if (workCheckbox.isSelected())
            usages.add(Usage.WORK);
        options.locationUsages = (usages.size() > 0) ? usages : null;

        switch (databasesListButton.getSelectedIndex()) {
        case CURRENT_DATABASE_INDEX:
            options.dbnames = new String[] {di.toString() };
            break;

        case SELECT_DATABASE_INDEX:
            // The selected masters' names are copied in the order getSelectedIndexes returns them.
            int databaseCount = (includedDatabases == null) ? 0 : includedDatabases.getSelectedCount();
            if (databaseCount > 0) {
                options.dbnames = new String[databaseCount];
                int i = 0;
                for (int index : includedDatabases.getSelectedIndexes()) {
                    options.dbnames[i++] = includedDatabases.getMaster(index).toString();
                }
            } else {
                options.noDB = true;
            }
            break;
        }

        return true;
    }

    @Override
    protected GenericDialog.ActionResult performAction() {
        // A zero result from showProcessOutput gives REVIEW; any other value gives RETRY.
        if (showProcessOutput(di.obj.extend(options)) == 0) {
            return GenericDialog.ActionResult.REVIEW;
        }

        return GenericDialog.ActionResult.RETRY;
    }

    @Override
    protected void actionCompleted() {
        // Both cached lists are reloaded because the extend may have created a location or changed
        // the databases it was applied to.
        di.ii.loadLocations(true);
        di.ii.loadDatabases(true);
    }
}
