/*
 * Creates a new location or edits an existing one, working on a LocationObject that the chosen
 * constructor supplies. init() then prepares the inputs. In create mode it fills nothing and
 * attaches listeners. In modify mode it loads the name and area and locks them. Both modes load
 * the usage checkboxes from the object. The OK button is enabled only while name and area are both
 * non-empty. The GenericDialog overrides validate the name, copy the inputs back into the object,
 * call create() or modify(), and then reload the instance's locations.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.controls.LocalOrRemoteFileBrowser;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.director.pivot.info.LocationInfo;
import com.mimerio.object.FileObjectManager;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.LocationObject;
import com.mimerio.util.CharUtil;

import org.apache.commons.vfs2.FileObject;
import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;

/**
 * Dialog for creating or modifying a location.
 */
public class LocationManagementDialog extends GenericDialog
{
	/**
	 * Set by the constructor before init(), and read by init() and performAction() to choose the
	 * same branch in both.
	 */
	private ManagementDialogMode dialogMode;

	@BXML public TextInput locationNameInput;
	@BXML public TextInput locationAreaInput;
	@BXML public PushButton locationAreaBrowse;
	@BXML public Checkbox databaseCheckbox;
	@BXML public Checkbox workCheckbox;
	@BXML public Checkbox journalCheckbox;
	@BXML public Checkbox checkpointCheckbox;
	@BXML public Checkbox dumpCheckbox;

	private boolean workCheckboxSavedSelectedState;
	private boolean journalCheckboxSavedSelectedState;
	private boolean checkpointCheckboxSavedSelectedState;
	private boolean dumpCheckboxSavedSelectedState;
	private boolean databaseCheckboxSavedSelectedState;

	/**
	 * Read from the object at init and written back unchanged, so saving never alters the raw
	 * percentage.
	 */
	private int rawPercentageSavedValue = 0;
	private LocationObject locationObject;
	
	/**
	 * When creating a location
	 * @param ii
	 */
	public LocationManagementDialog(InstanceInfo ii)
	{
		super(ii, "dialogs/location_management_dialog", "%locationManagementDialog.newLocationTitle", 640, 480);
		dialogMode = ManagementDialogMode.CREATE;
		// Assigned in the body because the field initializer "info = null" runs right after
		// super() returns and would overwrite an earlier value.
		info = ii;
		locationObject = new LocationObject();
		init();
	}

	/**
	 * When editing a location
	 * @param locationInfo
	 */
	public LocationManagementDialog(LocationInfo locationInfo)
	{
		super(locationInfo.ii, "dialogs/location_management_dialog", "%locationManagementDialog.modifyLocationTitle", 640, 480);
		dialogMode = ManagementDialogMode.MODIFY;
		info = locationInfo.ii;
		// The caller's object itself is kept, so performAction() changes it in place before
		// modify() is called.
		locationObject = locationInfo.obj;
		init();
	}

	private InstanceInfo info = null;
	private InstanceObject instObj = null;
	private List<String> spinnerData = null;
	private int spinnerSavedSelectedIndex = 0;

	private void init()
	{
		// Cached for the file browser, name validation and performAction().
		instObj = info.getInstanceObject();
		switch (dialogMode)
		{
		case CREATE:
			// Only create mode needs live OK-state updates, because in modify mode the name and
			// area cannot be edited.
			locationNameInput.getTextInputContentListeners().add(new TextInputContentListener.Adapter()
			{
				public void textChanged(TextInput textInput)
				{
					setOKButtonState();
				}
			});
			locationAreaInput.getTextInputContentListeners().add(new TextInputContentListener.Adapter()
			{
				public void textChanged(TextInput textInput)
				{
					setOKButtonState();
				}
			});

			locationAreaBrowse.getButtonPressListeners().add(new ButtonPressListener() 
			{
				@Override
				public void buttonPressed(Button button) 
				{
					// The finally block restores the cursor even if building or running the
					// browser throws.
					Cursor cursor = AppUtil.setWaitCursor(button);
					try {
						LocalOrRemoteFileBrowser browser = new LocalOrRemoteFileBrowser(instObj, LocalOrRemoteFileBrowser.Mode.SAVE_TO);

						browser.run(dialogTemplate, new LocalOrRemoteFileBrowser.Results.Adapter() {
							@Override
							public void process(FileObject rootDirectory, List<FileObject> selectedFiles) 
							{
								// Uses only the first selected file, and a null or empty selection
								// leaves the area text as it was.
								if (selectedFiles != null && selectedFiles.getLength() > 0)
								{
									locationAreaInput.setText(FileObjectManager.getFullPath(selectedFiles.get(0)));
								}
							}
						});
					} finally {
						AppUtil.restoreCursor(cursor);
					}
				}
			});
			break;

		case MODIFY:
			locationNameInput.setText(locationObject.name);
			locationAreaInput.setText(locationObject.getLocationArea());
			// From here on only the usage checkboxes can change when modifying.
			locationNameInput.setEnabled(false);
			locationAreaInput.setEditable(false);
			locationAreaBrowse.setEnabled(false);
			// The tooltip shows the full area path, because the locked field may be too narrow to
			// display it.
			locationAreaInput.setTooltipText(locationObject.getLocationArea());
			break;
		}

		dumpCheckbox.setSelected(locationObject.isDumpUsage());
		journalCheckbox.setSelected(locationObject.isJournalUsage());
		databaseCheckbox.setSelected(locationObject.isDataUsage());
		checkpointCheckbox.setSelected(locationObject.isCheckpointUsage());
		workCheckbox.setSelected(locationObject.isWorkUsage());

		rawPercentageSavedValue = locationObject.getRawPercentage();
		
		// Sets the starting state; in modify mode it is enabled as long as the stored name and
		// area are non-empty.
		setOKButtonState();

		// open() runs last so the dialog shows fully populated inputs and a correct OK state.
		open();
	}

	/*
	 * Check required fields, return true if all entered
	 */
	private boolean checkFields()
	{
		String locationName = locationNameInput.getText();
		String locationArea = locationAreaInput.getText();

		// Only checks for presence, for example a name of "a" with an empty area returns false;
		// the name's characters are checked in verifyFields().
		if (CharUtil.isNullOrEmpty(locationName) ||
			CharUtil.isNullOrEmpty(locationArea))
		{
			return false;
		}
		return true;
	}

	@Override
	protected boolean verifyFields() {
		if (checkFields())
		{
			try
			{
				// Check for invalid character in the location name, notice: single blank space is ok
				LocationObject.validateLocationName(instObj, locationNameInput.getText()); 
				return true;
			}
			catch(IllegalArgumentException ex)
			{
				// Shows the validator's message and falls through to return false, so the dialog
				// stays open for correction.
				new MessageDialog(getWindow(), MessageType.ERROR, ex.getMessage());
			}
		}
		return false;
	}

	/*
	 * Apply the entered values and create or modify the location
	 * @see com.mimerio.director.pivot.dialogs.GenericDialog#performAction()
	 */
	@Override
	protected ActionResult performAction()
	{
		locationObject.name = locationNameInput.getText();
		locationObject.setLocationArea(locationAreaInput.getText());
		// No input in this dialog sets the raw percentage, so the value read at init is kept.
		locationObject.setRawPercentage(rawPercentageSavedValue);
		locationObject.setDataUsage(databaseCheckbox.isSelected());
		locationObject.setCheckpointUsage(checkpointCheckbox.isSelected());
		locationObject.setDumpUsage(dumpCheckbox.isSelected());
		locationObject.setJournalUsage(journalCheckbox.isSelected());
		locationObject.setWorkUsage(workCheckbox.isSelected());
		// The instance is attached before create() or modify(), which act on it.
		locationObject.instance = instObj;
		switch(dialogMode)
		{
		case CREATE:
			locationObject.create();
			break;

		case MODIFY:
			locationObject.modify();
			break;
		}
		
		// Returns CLOSE whenever create() or modify() returns normally; an exception from either
		// propagates out of this method.
		return ActionResult.CLOSE;
	}

	// Set the OK button active only when all fields are filled in
	private void setOKButtonState()
	{
		okButton.setEnabled(checkFields());
	}
	
	protected HelpTopic getHelpTopic(DialogHelpInfo info) 
	{ 
		return HelpTopic.LOCATION_DIALOG; 
	}

	@Override
	protected void actionCompleted()
	{
		// Refreshes the instance's location list so the new or changed location appears.
		info.loadLocations(true);
	}

}
