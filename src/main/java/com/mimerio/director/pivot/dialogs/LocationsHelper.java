package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.dialogs.dataloader.DataLoaderWizard;
import com.mimerio.director.pivot.dialogs.dataloader.DataLoaderWizardConfig;
import com.mimerio.director.pivot.documents.LocationType;
import com.mimerio.director.pivot.documents.NewTableDocument;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.InstanceObject;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;

import java.util.List;

import org.apache.pivot.collections.EnumList;
import org.apache.pivot.wtk.Border;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;
import org.apache.pivot.wtk.Window;

/**
 * Handles the locations UI shared by the new table document
 * and the import wizard.
 */
public class LocationsHelper {

	/**
	 * Gathers the same set of controls from either host, so the helper code is shared.
	 * locationsBorder is only set for the import wizard and stays null for the new table document.
	 */
	public class LocationsUI {
		 NewTableDocument newTableDocument;
		 DataLoaderWizard importWizard;
		 TableView columnsTableView;
		TablePane locationsOptionTablePane;
		 TextInput locationTextInput;
	    PushButton locationBuilderButton;
	    Checkbox locationsCheck;
	    ListButton locationTypeList;
		TablePane locationsTablePane;
		 Label locationLabel;
		 BoxPane configureLocationsWarningBoxPane;
		 BoxPane configureColumnLocationsInfoBoxPane;
		 Border locationsBorder;

		public LocationsUI(NewTableDocument newTableDocument)
		{
			this.newTableDocument = newTableDocument;
			this.columnsTableView = newTableDocument.columnsTableView;
			this.locationsOptionTablePane = newTableDocument.locationsOptionTablePane;
			this.locationTextInput = newTableDocument.locationTextInput;
		    this.locationBuilderButton = newTableDocument.locationBuilderButton;
		    this.locationsCheck = newTableDocument.locationsCheck;
		    this.locationTypeList = newTableDocument.locationTypeList;
			this.locationsTablePane = newTableDocument.locationsTablePane;
			this.locationLabel = newTableDocument.locationLabel;
			this.configureLocationsWarningBoxPane = newTableDocument.configureLocationsWarningBoxPane;
			this.configureColumnLocationsInfoBoxPane = newTableDocument.configureColumnLocationsInfoBoxPane;
		}

		public LocationsUI(DataLoaderWizard importWizard)
		{
			this.importWizard = importWizard;
			this.columnsTableView = importWizard.dataMappingsTableView;
			this.locationsOptionTablePane = importWizard.locationsOptionTablePane;
			this.locationTextInput = importWizard.locationTextInput;
		    this.locationBuilderButton = importWizard.locationBuilderButton;
		    this.locationsCheck = importWizard.locationsCheck;
		    this.locationTypeList = importWizard.locationTypeList;
			this.locationsTablePane = importWizard.locationsTablePane;
			this.locationLabel = importWizard.locationLabel;
			this.configureLocationsWarningBoxPane = importWizard.configureLocationsWarningBoxPane;
			this.configureColumnLocationsInfoBoxPane = importWizard.configureColumnLocationsInfoBoxPane;
			this.locationsBorder = importWizard.locationsBorder;
		}
	}

	private NewTableUiType uiType;

	private boolean locationsSupportEnabled = false;
	private LocationsUI ui = null;
	/**
	 * The column count with the location column included. The location column sits second to last,
	 * at index columnsTableSize - 2.
	 */
	int columnsTableSize;

	// dialog related variables
	private Window window;
	private InstanceObject instance;
	private DatabaseInfo dbInfo; // used by the NewTableDocument
	private DataLoaderWizardConfig config; // used by the import wizard

	private LocationPickerDialog locationPickerDialog;

	private TableView.Column locationColumn; // a pointer to the table column which holds the column location value

	private boolean locationsColumnVisible; // will store the logical visible state of the table column

	public LocationsHelper(NewTableDocument newTableDocument, InstanceObject instance, DatabaseInfo dbInfo)
	{
		uiType = NewTableUiType.NEW_TABLE;

		window = AppUtil.getMainWindow();
		this.instance = instance;
		this.dbInfo = dbInfo;
		
		ui = new LocationsUI(newTableDocument);

		// 9 columns, so the location column is at index 9 - 2 = 7.
		columnsTableSize = 9;

		//get handle to the hidden location column in table view and remove it.
		locationColumn = ui.columnsTableView.getColumns().get(7);
		// The location column starts hidden. It is shown only when locations are enabled and the
		// type is per-column.
		ui.columnsTableView.getColumns().remove(locationColumn);
		locationsColumnVisible = false;
	}

	public LocationsHelper(DataLoaderWizard importWizard, InstanceObject instance, DataLoaderWizardConfig config)
	{
		uiType = NewTableUiType.IMPORT_WIZARD;

		window = importWizard.getWindow();
		this.instance = instance;
		this.config = config;

		ui = new LocationsUI(importWizard);

		// 12 columns, so the location column is at index 12 - 2 = 10.
		columnsTableSize = 12;

		//get handle to the hidden location column in table view and remove it.
		locationColumn = ui.columnsTableView.getColumns().get(10);
		ui.columnsTableView.getColumns().remove(locationColumn);
		locationsColumnVisible = false;
	}

	public void configure()
	{
		// Without locations support nothing is wired up and the options pane is not made visible,
		// so isLocationSupportEnabled() stays false.
		if (!instance.supportsLocations())
		{
			return;
		}

		locationsSupportEnabled = true;
		
		ui.locationsOptionTablePane.setVisible(true);

		// puts the chosen locations into the location text field
		// when the location picker dialog is closed.
		DialogCloseListener locationPickerDialogCloseListener = new DialogCloseListener() 
		{			
			@Override
			public void dialogClosed(Dialog dialog, boolean modal) 
			{
				// chosenLocations is null after Cancel, so the text field and the modified state
				// are left untouched.
				List<String> chosenLocations = locationPickerDialog.chosenLocations;
				if (chosenLocations != null)
				{
					ui.locationTextInput.setText(CharUtil.makeSimpleStringList(chosenLocations));
					notifyParent();
				}
			}
		};

        ui.locationBuilderButton.getButtonPressListeners().add(new ButtonPressListener() 
		{
			@Override
			public void buttonPressed(Button button) {
				// The database comes from dbInfo for the new table document and from the wizard
				// config for the import wizard.
				DatabaseObject dbObj = null;
				switch(uiType)
				{
				case NEW_TABLE:
					dbObj = dbInfo.obj;
					break;
				case IMPORT_WIZARD:
					dbObj = config.databaseInfo.obj;
					break;
				}
				// A new picker is built on each press, seeded with the current text, so the
				// locations already entered appear checked.
				locationPickerDialog = new LocationPickerDialog(dbObj, ui.locationTextInput.getText());

				DialogUtil.openChildDialog(locationPickerDialog.dialogTemplate, window, locationPickerDialogCloseListener );
			}
		});

        ui.locationTypeList.setListData(new EnumList<LocationType>(LocationType.class));
        // The first enum value is the default. updateLocationText() follows so the label and
        // prompt match it.
        ui.locationTypeList.setSelectedIndex(0);

		updateLocationText();

        // Added after the initial selection, so that selection does not mark the document
        // modified.
        ui.locationTypeList.getListButtonSelectionListeners().add(new ListButtonSelectionListener.Adapter() {
			public void selectedIndexChanged(ListButton listButton, int previousSelectedIndex) {
				updateLocationText();
				configureLocationsColumn();
				handleLocationsMessages();

				notifyParent();
			}
		});

		ui.locationsCheck.getButtonPressListeners().add(new ButtonPressListener() {
			
			@Override
			public void buttonPressed(Button button) {
				boolean selected = button.isSelected();

				ui.locationsTablePane.setVisible(selected);
				ui.locationTypeList.setVisible(selected);

				// Only the import wizard has a border to toggle.
				if (ui.locationsBorder != null)
				{
					ui.locationsBorder.setVisible(selected);
				}

				configureLocationsColumn();
				handleLocationsMessages();

				notifyParent();
			}
		});

        ui.locationTextInput.getTextInputContentListeners().add(new TextInputContentListener.Adapter() {
			public void textChanged(TextInput textInput) {
				handleLocationsMessages();
				notifyParent();
			}
		});

        handleLocationsMessages(); // this should ensure that the initial error message is setup upon dialog initialization
}

	private void configureLocationsColumn()
	{
		LocationType locationType = (LocationType)ui.locationTypeList.getSelectedItem();
		boolean selected = ui.locationsCheck.isSelected();

		//configure the columns table by removing or adding the location column
		if (selected && locationType == LocationType.PER_COLUMN_LOCATIONS)
		{
			if (!locationsColumnVisible)
			{
				// A count of exactly columnsTableSize - 1 means only the location column is
				// missing; with 9 columns it goes back in at index 7.
				if (ui.columnsTableView.getColumns().getLength() == columnsTableSize - 1)
				{
					// only the location column is missing, put it back at its position
					ui.columnsTableView.getColumns().insert(locationColumn, columnsTableSize - 2);
				}
				else
				{
					// Otherwise the column layout has changed, so the column is appended at the
					// end.
					ui.columnsTableView.getColumns().add(locationColumn);
				}
				locationsColumnVisible = true;
			}
		}
		else
		{
			// The visible flag guards against removing a column that is not in the table.
			if (locationsColumnVisible)
			{
				ui.columnsTableView.getColumns().remove(locationColumn);
				locationsColumnVisible = false;
			}
		}
	}

	public void updateLocationText()
	{
		LocationType locationType = (LocationType)ui.locationTypeList.getSelectedItem();
		String labelKey = "";
		String promptKey = "";

		switch(locationType)
		{
		case TABLE_LEVEL_LOCATION:
			labelKey = "locations.tableLocation";
			promptKey = "locations.tableLocationHint";
			break;

		case PER_COLUMN_LOCATIONS:
			labelKey = "locations.defaultColumnLocation";
			promptKey = "locations.defaultColumnLocationHint";
			break;
		}
		ui.locationLabel.setText(Intl.getString(labelKey));
		ui.locationTextInput.setPrompt(Intl.getString(promptKey));

	}

	/**
	 * The warning is shown only for a table-level location with an empty text field. Per-column
	 * mode shows the info pane instead.
	 */
	private void handleLocationsMessages()
	{
		boolean locationsSelected = ui.locationsCheck.isSelected();		// get the current state of the checkbox "Use locations"
		// show or hide the information controls
		if (!locationsSelected)
		{
			ui.configureLocationsWarningBoxPane.setVisible(false);
			ui.configureColumnLocationsInfoBoxPane.setVisible(false);
			return; 		// we're done, nothing beyond this point matters
		}

		//dealing with the drop down
		LocationType type = (LocationType)ui.locationTypeList.getSelectedItem();
		switch (type)
		{
		case TABLE_LEVEL_LOCATION:
			ui.configureLocationsWarningBoxPane.setVisible(!hasValidTableLocation());
			ui.configureColumnLocationsInfoBoxPane.setVisible(false);
			break;
		case PER_COLUMN_LOCATIONS:
			ui.configureLocationsWarningBoxPane.setVisible(false);
			ui.configureColumnLocationsInfoBoxPane.setVisible(true);
			break;
		default:
			break;
		}
	}

// helper function which determines if the table location text field is populated
	private boolean hasValidTableLocation()
	{
		// if table level locations was selected then the line of code below
		// will return the value of the table location text field
		String location = ui.locationTextInput.getText();

		// in the case where table level locations was selected and
		// the table location text field contains a blank value
		// then a valid value is not present so return false, otherwise
		// return true
		if (CharUtil.isNullOrEmpty(location))
		{
			return false; // no table value present
		}
		return true;
	}

	public boolean isLocationSupportEnabled() { 
		// in order to allow for locations support the LOCATIONS
		// must be available & selected.
		return locationsSupportEnabled && ui.locationsCheck.isSelected(); 
	}

	/**
	 * null whenever locations are unsupported or unchecked.
	 */
	public LocationType getLocationType() {
		return isLocationSupportEnabled() ? (LocationType) ui.locationTypeList.getSelectedItem(): null;
	}

	//marks the new table document as modified.
	public void notifyParent()
	{
		// Only the new table document is marked modified; the import wizard is left alone.
		switch(uiType)
		{
			case NEW_TABLE:
				ui.newTableDocument.setModified(true);
				break;
			default:
				break;
		}
	}

}
