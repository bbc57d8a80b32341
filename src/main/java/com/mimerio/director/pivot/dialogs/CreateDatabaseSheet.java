/*
 * Collects the settings for a new database from a paged sheet and runs the creation through the
 * instance object. The constructor fills the list buttons from the instance's locations, users,
 * page sizes, normalizations and collations, and sets every dependent control to its starting
 * state. Checkbox changes reach stateChanged, which routes them to the change methods; these
 * enable or disable the dependent controls. verifyFields checks the name and builds the options
 * into opts and databaseName, which performAction then reads. After the run, actionCompleted or
 * actionFailed reloads the database list, and duringCreate tells actionFailed whether the failure
 * came from the create call.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.CatalogProduct;
import com.mimerio.CreateDBOptions;
import com.mimerio.CreateDBOptions4;
import com.mimerio.IngresServer;
import com.mimerio.ServerClass;
import com.mimerio.UtilityProcessHandle;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.director.pivot.info.UserInfo;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.LocationObject;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.awt.Color;
import java.util.EnumSet;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.collections.adapter.ListAdapter;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.ButtonStateListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.TextArea;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;

/**
 * The sheet is the button-state listener for four checkboxes: read-only, generate front-end,
 * Unicode and distributed. It is the stateChanged method that tells them apart.
 */
public class CreateDatabaseSheet
extends UtilityDialogBase
implements ButtonPressListener, ButtonStateListener {
	private InstanceInfo                info       = null;
	private InstanceObject              instObj    = null;
	/**
	 * Rebuilt from scratch by each verifyFields call, so choices from an earlier attempt never
	 * carry over into a retry.
	 */
	private CreateDBOptions4            opts       = null;
    /**
     * Set only once verifyFields has passed its checks, and read by performAction.
     */
    private String                      databaseName = null;

    @BXML private TextInput				nameInput;
    @BXML private ListButton			usersListButton;

    @BXML private BoxPane               optionsPage;

    @BXML private Label                 coordinatorDatabaseNameLabel;
    @BXML private TextInput 			coordinatorDatabaseNameInput;
    @BXML private Label                 noX100TablesLabel;
    @BXML private Checkbox              noX100TablesCheck;
	@BXML private Checkbox 				readOnlyCheck;
    @BXML private Label                 readOnlyLocationLabel;
	@BXML private ListButton            readOnlyLocationInput;
	@BXML private ListButton			pageSizeListButton;
	@BXML private Checkbox				distributedCheck;
	@BXML private Checkbox 				privateCheck;
	@BXML private Checkbox 				alwaysLoggedCheck;
	@BXML private Checkbox 				generateFrontEndCheck;
    @BXML private Label                 legacyFrontEndLabel;
    @BXML private Checkbox              legacyFrontEndCheck;
    @BXML private Label                 openROADFrontEndLabel;
    @BXML private Checkbox              openROADFrontEndCheck;
	@BXML private Checkbox 				unicodeCheck;
    @BXML private Label                 normalizationLabel;
	@BXML private ListButton			normalizationListButton;
	@BXML private ListButton			collationListButton;

    @BXML private TextArea              optionsHelpArea;

	@BXML private ListButton			databaseLocationListButton;
	@BXML private ListButton			workLocationListButton;
	@BXML private ListButton			dumpLocationListButton;
	@BXML private ListButton			journalLocationListButton;
	@BXML private ListButton			checkpointLocationListButton;

    @BXML private TablePane.Row hdfsLocationRow;
    @BXML private BoxPane       useHDFSLocationBox;
    @BXML private Checkbox      useHDFSLocationCheck;
    @BXML private BoxPane       hdfsLocationBox;
    @BXML private ListButton    hdfsLocationListButton;

    private boolean             supportsHDFSLocations = false;
    /**
     * True only while createDB runs. If createDB throws, the reset below is skipped, so the flag
     * is still true when actionFailed handles that failure.
     */
    private volatile boolean    duringCreate          = false;
    /**
     * Read once from the read-only location list's styles and used to grey out labels in
     * handleEnableState.
     */
    private Color               disabledColor;
    private Logging             logger                = new Logging(CreateDatabaseSheet.class);
    /**
     * Stays null until actionCompleted runs after a create.
     */
    private String              newlyCreatedDatabaseName = null;
    
    /**
     * Get the name of the newly created database, or null if not successful.
     * 
     * @return database name or null
     */
    public String getNewlyCreatedDatabaseName() {
    	return newlyCreatedDatabaseName;
    }
    
    @Override
    protected boolean isStartEndLoggingEnabled() {
        return false;
    }

    /**
     * Current default user as set up in the connection.
     */
    private String          defaultUser = null;
    
    /**
     * Current effective user, name may be different from default user.
     */
    private String          effectiveUser = null;

    /**
     * Page indices in tab order. getHelpTopic uses them to choose the help page, and actionFailed
     * uses the general index to return there.
     */
    private static final int GENERAL_PAGE_INDEX = 0;
    private static final int OPTIONS_PAGE_INDEX = 1;
    private static final int LOCATIONS_PAGE_INDEX = 2;
    private static final int OUTPUT_PAGE_INDEX = 3;

	public CreateDatabaseSheet(InstanceInfo ii){
	    this(ii, true);
	}

    public CreateDatabaseSheet(InstanceInfo ii, boolean autoOpen){
        // The @BXML fields are used straight after this call, so they must already be bound when
        // it returns.
        super(ii, "dialogs/director_createdb_sheet", "%createDatabaseTitle", 640, 480);
        info = ii;
        instObj = info.getInstanceObject();

        // Must come before the first handleEnableState call below, or disabled labels would be
        // given a null colour.
        disabledColor = (Color)readOnlyLocationInput.getStyles().get("disabledColor"); 

        nameInput.getTextInputContentListeners().add(new TextChangeListener());

        initEffectiveUser();

        // Disable the Options page for VW instances.
        if (ii.isVW()) {
            enablePage(optionsPage, false);
        }

        // If server isn't X100 then there are no X100 tables,
        // so disable the checkbox:
        if (!ii.isX100()) {
            // Non-X100 servers have no X100 tables, so the option is greyed out. Its checkbox
            // value is still copied into opts later.
            handleEnableState(noX100TablesLabel, noX100TablesCheck, false);
        }

        readOnlyCheck.getButtonStateListeners().add(this);
        // Read-only starts off. That greys out the read-only location picker and leaves the five
        // regular location pickers enabled.
        changeReadOnlyChoice(false);

		pageSizeListButton.setListData(new ListAdapter<String>(DatabaseObject.databasePageSizes));
		pageSizeListButton.setSelectedIndex(0);

		generateFrontEndCheck.getButtonStateListeners().add(this);
        // Front-end catalogue sub-options start enabled.
        changeFrontEndChoice(true);

        unicodeCheck.getButtonStateListeners().add(this);
		// Also fills the collation list with the Unicode collations and selects the first one.
		changeUnicodeChoice(true);

		normalizationListButton.setListData(new ListAdapter<String>(DatabaseObject.databaseNormalizationValues));
		normalizationListButton.setSelectedIndex(0);

        distributedCheck.getButtonStateListeners().add(this);
        // Passing false only disables the coordinator fields. The Star server check runs only when
        // distributed is enabled.
        changeDistributedChoice(false);

        // Stays disabled until TextChangeListener sees at least one character in the name.
        okButton.setEnabled(false);

		List<String> databaseLocationList = new ArrayList<String>();
		List<String> workLocationList = new ArrayList<String>();
		List<String> dumpLocationList = new ArrayList<String>();
		List<String> journalLocationList = new ArrayList<String>();
		List<String> checkpointLocationList = new ArrayList<String>();
        List<String> hdfsLocationList = new ArrayList<String>();

		// Index 0 of each location list is the default entry. verifyFields leaves a location unset
		// in opts when index 0 is selected.
		databaseLocationList.add(Intl.getString("defaultLoc"));
        workLocationList.add(Intl.getString("defaultLoc"));
        dumpLocationList.add(Intl.getString("defaultLoc"));
        journalLocationList.add(Intl.getString("defaultLoc"));
        checkpointLocationList.add(Intl.getString("defaultLoc"));

        // Add a dummy 0-index here for user prompt:
        List<String> readOnlyLocationNames = new ArrayList<String>();
		java.util.List<LocationObject> locations = LocationObject.getLocations(instObj, null, false);
        // Placeholder at index 0. verifyFields rejects a read-only database while this placeholder
        // is still selected.
        readOnlyLocationNames.add(Intl.getString("selectLoc"));
		if (locations != null) {
			for (LocationObject locationObject : locations) {
                if (locationObject.isDataUsage()) {
                    // HDFS data locations go only into the HDFS list, never into the database or
                    // read-only lists.
                    if (locationObject.isHDFSDataLocation()) {
                        hdfsLocationList.add(locationObject.name);
                    } else {
                        readOnlyLocationNames.add(locationObject.name);
                        databaseLocationList.add(locationObject.name);
                    }
                }
                // One location may appear in several lists, one for each usage it has.
                if (locationObject.isWorkUsage())
					workLocationList.add(locationObject.name);
                if (locationObject.isDumpUsage())
					dumpLocationList.add(locationObject.name);
                if (locationObject.isCheckpointUsage())
					checkpointLocationList.add(locationObject.name);
                if (locationObject.isJournalUsage())
                    journalLocationList.add(locationObject.name);
			}
		}
        readOnlyLocationInput.setListData(readOnlyLocationNames);
        readOnlyLocationInput.setSelectedIndex(0);

        databaseLocationListButton.setListData(databaseLocationList);
        workLocationListButton.setListData(workLocationList);
        dumpLocationListButton.setListData(dumpLocationList);
        journalLocationListButton.setListData(journalLocationList);
        checkpointLocationListButton.setListData(checkpointLocationList);
        databaseLocationListButton.setSelectedIndex(0);
        workLocationListButton.setSelectedIndex(0);
        dumpLocationListButton.setSelectedIndex(0);
        journalLocationListButton.setSelectedIndex(0);
        checkpointLocationListButton.setSelectedIndex(0);

        supportsHDFSLocations = instObj.supportsHDFSLocations();
        // The HDFS row is shown only when the instance supports HDFS locations and at least one
        // HDFS data location exists.
        if (supportsHDFSLocations && hdfsLocationList.getLength() > 0) {
            hdfsLocationRow.setHeight(1, true);
            useHDFSLocationBox.setVisible(true);
            hdfsLocationBox.setVisible(true);
            useHDFSLocationCheck.setVisible(true);
            // Pre-selected, so the first HDFS location is used unless the user unticks it.
            useHDFSLocationCheck.setSelected(true);
            useHDFSLocationCheck.getButtonStateListeners().add(new ButtonStateListener() {
                @Override
                public void stateChanged(Button button, Button.State previousState) {
                    hdfsLocationListButton.setEnabled(button.isSelected());
                }
            });
            hdfsLocationListButton.setListData(hdfsLocationList);
            hdfsLocationListButton.setSelectedIndex(0);
            hdfsLocationListButton.setVisible(true);
        }

        if (autoOpen) {
            // Opens the sheet with focus on the name input. Callers that pass false must open it
            // themselves.
            open(nameInput);
        }
    }

    private void initEffectiveUser() {
        defaultUser = instObj.getUserName();
        effectiveUser = defaultUser;

        // Populate the shared user list if it hasn't been loaded yet:
        if (info.usersList == null) {
            // Loads the user list shared on the instance info only when it is not yet present.
            // Later sheets reuse it.
            info.loadUsers(false);
        }
        usersListButton.setListData(info.usersList);
        // Selects the connection's user by case-insensitive match. If no entry matches, nothing is
        // selected and effectiveUser stays the connection user.
        for (UserInfo ui : info.usersList) {
            if (ui.obj.name.equalsIgnoreCase(effectiveUser)) {
                usersListButton.setSelectedItem(ui);
                break;
            }
        }
        usersListButton.getListButtonSelectionListeners().add(new ListButtonSelectionListener.Adapter() {
            @Override
            public void selectedIndexChanged(ListButton listButton, int previousSelectedIndex) {
                UserInfo userInfo = (UserInfo)listButton.getSelectedItem();
                // A null selection leaves the previous effective user in place.
                if (userInfo != null) {
                    effectiveUser = userInfo.obj.name;
                }
            }
        });
    }

    private void handleEnableState(Label label, Component component, boolean enabled) {
        // Enabled labels are forced to black. Disabled ones take the colour captured from the list
        // button's style.
        Color labelColor = enabled ? Color.BLACK : disabledColor;

        label.setEnabled(enabled);
        label.getStyles().put("color", labelColor);

        component.setEnabled(enabled);
    }

    /**
     * Read-only mode and explicit locations are exclusive: enabling the read-only location picker
     * disables the five regular location pickers, and the reverse.
     */
    private void changeReadOnlyChoice(boolean enabled) {
        handleEnableState(readOnlyLocationLabel, readOnlyLocationInput, enabled);

		databaseLocationListButton.setEnabled(!enabled);
        workLocationListButton.setEnabled(!enabled);
        dumpLocationListButton.setEnabled(!enabled);
        journalLocationListButton.setEnabled(!enabled);
        checkpointLocationListButton.setEnabled(!enabled);
    }

    private void changeDistributedChoice(boolean enabled) {
        handleEnableState(coordinatorDatabaseNameLabel, coordinatorDatabaseNameInput, enabled);

        if(enabled) {
            // The warning appears at most once per sheet because the flag is cleared after the
            // first alert. Later toggles only change the enabled state.
            if(warnIfStarServerNotRunningFlag && !isStarServerRunning()) {
                alert(MessageType.WARNING, Intl.getString("warnStarServerNotRunning"));
                warnIfStarServerNotRunningFlag = false;
            }
        }
    }

    public boolean isStarServerRunning() {
        // Reloads the server list on every call, so the answer reflects servers running now rather
        // than cached state.
        info.loadServers(true);
        return info.getNumberofRunningServers(IngresServer.STAR) > 0;
    }
    
    private void changeFrontEndChoice(boolean enabled) {
        handleEnableState(legacyFrontEndLabel, legacyFrontEndCheck, enabled);
        handleEnableState(openROADFrontEndLabel, openROADFrontEndCheck, enabled);
    }

    private void changeUnicodeChoice(boolean enabled) {
        handleEnableState(normalizationLabel, normalizationListButton, enabled);

        // The collation list is replaced whenever Unicode is toggled and reset to its first entry,
        // so a collation chosen before the toggle is lost.
        String[] names = enabled ?
            instObj.getUnicodeCollationsSupported() :
            instObj.getNonUnicodeCollationsSupported();
        collationListButton.setListData(new ListAdapter<String>(java.util.Arrays.asList(names)));
        collationListButton.setSelectedIndex(0);
    }

    @Override
    public void stateChanged(Button button, Button.State previousState) {
        // The new state is the opposite of the previous one. For example, a checkbox that was
        // UNSELECTED is now selected, so enabled is true.
        boolean enabled = previousState == Button.State.UNSELECTED;
        if (button.equals(readOnlyCheck)) {
            changeReadOnlyChoice(enabled);
        } else if(button.equals(generateFrontEndCheck)) {
            changeFrontEndChoice(enabled);
		} else if(button.equals(unicodeCheck)) {
			changeUnicodeChoice(enabled);
		} else if(button.equals(distributedCheck)) {
			changeDistributedChoice(enabled);
		}
	}

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo info) {
        // Maps each tab index to its help topic. Any other index falls through to the exception
        // below.
        switch(info.getPageIndex()) {
        case GENERAL_PAGE_INDEX: return HelpTopic.GENERAL_PAGE_NEW_DATABASE;
        case OPTIONS_PAGE_INDEX: return HelpTopic.OPTIONS_PAGE_NEW_DATABASE;
        case LOCATIONS_PAGE_INDEX: return HelpTopic.LOCATIONS_PAGE_NEW_DATABASE;
        case OUTPUT_PAGE_INDEX: return HelpTopic.OUTPUT_LOG_NEW_DATABASE;
        }
        throw new IndexOutOfBoundsException();
    }
    

    // Warn only once that the Star server is not running
    boolean warnIfStarServerNotRunningFlag = true;

    private class TextChangeListener
    extends TextInputContentListener.Adapter {
        @Override
        public void textChanged(TextInput textInput) {
            if (textInput.equals(nameInput)) {
                // Only an empty name disables OK. Format problems, including a blank-looking name,
                // are caught later by verifyFields.
                okButton.setEnabled(textInput.getCharacterCount() != 0);
            }
        }
    }

	@Override
	protected boolean verifyFields(){
	    String dbName = nameInput.getText();
        // Checks run in order: name format, then whether the name already exists, then the
        // read-only location. The options are built only after all three pass.
        if (!DatabaseObject.checkDBName(dbName)) {
	        error(Intl.formatString("errorDatabaseNameFormat", dbName));
	        return false;
	    }
	    if(DatabaseObject.databaseExists(dbName, info.getInstanceObject())){
	        error(Intl.getString("errorDatabaseExists"));
	        return false;
	    }

	    if (readOnlyCheck.isSelected() && readOnlyLocationInput.getSelectedIndex() == 0) {
	        error("%errorEmptyReadOnlyLocation");
	        return false;
	    }

	    databaseName = nameInput.getText();
		// A fresh options object, so nothing set by a failed or earlier attempt remains.
		opts = new CreateDBOptions4();

        // VW instances never create distributed databases. For others the Star server is checked
        // live, and creation is refused if none is running.
        if(!instObj.isVW() && distributedCheck.isSelected()){
            if(!isStarServerRunning()) {
                error("%errorStarServerNotRunning");
                return false;
            }
			opts.serverClass = ServerClass.INGRES_STAR;
			String coordinatorDatabaseName = coordinatorDatabaseNameInput.getText();
			// The coordinator name is set only when something was typed, and it is trimmed first.
			// Otherwise cdbname keeps its default.
			if(!CharUtil.isNullOrEmpty(coordinatorDatabaseName)){
				logger.debug("verifyFields: setting coordinator db to '%1$s'",coordinatorDatabaseName);
				opts.cdbname = coordinatorDatabaseName.trim();
			}
		}

        boolean noX100Tables = noX100TablesCheck.isSelected();
        logger.debug("verifyFields: setting noX100Tables to '%1$s'", noX100Tables);
        opts.noX100Tables = noX100Tables;

        if (readOnlyCheck.isSelected()) {
            // The read-only location is passed as a delimited identifier. The regular locations
            // below are passed unchanged.
            String readOnlyLoc = CharUtil.delimitIdentifier((String) readOnlyLocationInput.getSelectedItem(), false);
            logger.debug("verifyFields: setting readOnly location to '%1$s'", readOnlyLoc);
            opts.readOnlyLoc = readOnlyLoc;
        }

		int pageSize = CreateDBOptions.convertPageSize(pageSizeListButton.getSelectedItem().toString());
		logger.debug("verifyFields: setting pageSize selection to '%1$d'",pageSize);
		opts.pageSize = pageSize;

        boolean privateDB = privateCheck.isSelected();
        boolean alwaysLogged = alwaysLoggedCheck.isSelected();
        logger.debug("verifyFields: setting private to '%1$s' and alwaysLogged to '%2$s'", privateDB, alwaysLogged);
        opts.privateDB = privateDB;
        opts.alwaysLogged = alwaysLogged;

		boolean genFEcats = generateFrontEndCheck.isSelected();
        boolean genOpenroad = openROADFrontEndCheck.isSelected();
        boolean genLegacy = legacyFrontEndCheck.isSelected();

        // With front-ends on and both kinds ticked, catalogProducts keeps the options object's
        // default. With only legacy ticked, it gets INGRES, INGRES_DBD and VISION. With neither
        // ticked, it is an empty set. With front-ends off, it is just NONE.
        if (genFEcats) {
            if (!genLegacy || !genOpenroad) {
                opts.catalogProducts = EnumSet.noneOf(CatalogProduct.class);
                if (genLegacy) {
                    opts.catalogProducts.add(CatalogProduct.INGRES);
                    opts.catalogProducts.add(CatalogProduct.INGRES_DBD);
                    opts.catalogProducts.add(CatalogProduct.VISION);
                }
                if (genOpenroad) {
                    opts.catalogProducts.add(CatalogProduct.WINDOWS_4GL);
                }
            }
        } else {
            opts.catalogProducts = EnumSet.of(CatalogProduct.NONE);
        }

        logger.debug("verifyFields: setting unicode selections...");    
		// Normalization is sent only for Unicode databases. The collation below is always sent.
		if (unicodeCheck.isSelected()) {
			int normalization = CreateDBOptions.convertNormalization(normalizationListButton.getSelectedItem().toString());
			opts.unicode = true;
			opts.normalization = normalization;
		} else {
			opts.unicode = false;
		}

		opts.collationName = collationListButton.getSelectedItem().toString();

		// Only set an effective user if there is one different to the
        // user specified in the instance connection.
        if (!effectiveUser.equalsIgnoreCase(defaultUser)) {
            opts.effUser = instObj.delimitIdentifier(effectiveUser);
        }

        // Location choices are ignored entirely for read-only databases, even if they were set
        // before read-only was ticked.
        if (!readOnlyCheck.isSelected()) {
            if (databaseLocationListButton.getSelectedIndex() != 0) {
				opts.databaseLoc = (String) databaseLocationListButton.getSelectedItem();
			}

			if (workLocationListButton.getSelectedIndex() != 0) {
				opts.workLoc = (String) workLocationListButton.getSelectedItem();
			}

			if (dumpLocationListButton.getSelectedIndex() != 0) {
				opts.dumpLoc = (String) dumpLocationListButton.getSelectedItem();
			}

			if (journalLocationListButton.getSelectedIndex() != 0) {
				opts.journalLoc = (String) journalLocationListButton.getSelectedItem();
			}

			if (checkpointLocationListButton.getSelectedIndex() != 0) {
				opts.checkpointLoc = (String) checkpointLocationListButton.getSelectedItem();
			}

            // Set extra "Use HDFS" location if selected and a location is available.
            if (supportsHDFSLocations && useHDFSLocationCheck.isSelected() && hdfsLocationListButton.getSelectedIndex() >= 0) {
                opts.hdfsLoc = (String) hdfsLocationListButton.getSelectedItem();
            }
        }
		return true;
	}

    @Override
    protected ActionResult performAction() {
        // This local variable shadows the instObj field and is fetched fresh from the info.
        InstanceObject instObj = info.getInstanceObject();
        DatabaseObject dbObj = new DatabaseObject(instObj, databaseName);
        logger.info("Trying to create the database named '%1$s'...", dbObj);

        duringCreate = true;
        // Blocks until the create utility returns a handle. Its output is shown next.
        UtilityProcessHandle handle = instObj.createDB(dbObj.getName(), opts);
        duringCreate = false;

        int processExitValue = showProcessOutput(handle);
        // Exit code 0 moves the sheet to REVIEW. Any other code returns RETRY, so the user can
        // change settings and try again.
        return (processExitValue == 0) ? ActionResult.REVIEW : ActionResult.RETRY;
    }

    @Override
    protected void actionCompleted() {
        // Refreshes the shared database list so the new database appears in it.
        info.loadDatabases(true);
        newlyCreatedDatabaseName = nameInput.getText();
    }

    @Override
    protected void actionFailed(Throwable ex) {
        // Shows the exception first and then refreshes the database list, since a failed create
        // may still have left changes behind.
        MessageDialog.showException(getWindow(), ex);

        info.loadDatabases(true);
        // Returns to the general page only when the failure happened inside createDB.
        if (duringCreate) {
            // Return to the General page:
            setSelectedPageIndex(GENERAL_PAGE_INDEX);
        }
    }

    /**
     * Exposes the dialog template held by the base class.
     */
    public DirectorDialog getDialogTemplate() {
        return dialogTemplate;
    }

    @Override
    public void dialogClosed(Dialog dialog, boolean modal) {
        super.dialogClosed(dialog, modal);
        // Detaches the shared user list from this button when the sheet closes by replacing it
        // with an empty list.
        usersListButton.setListData(new ArrayList<UserInfo>());
    }
}
