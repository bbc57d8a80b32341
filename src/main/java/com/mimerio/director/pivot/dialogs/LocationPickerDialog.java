/*
 * Lets the user pick data locations for a database from a checkable list. The list shows the
 * instance's locations that have data usage. Items whose names are not among the database's extent
 * names are disabled through a filter. Items named in the incoming comma-separated text start out
 * checked. When OK is pressed, buttonPressed() collects the selected items, but the close preview
 * then replaces that list with the checked items, so callers get the checked names. Cancel sets
 * chosenLocations to null.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.ExtentObject;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.LocationObject;
import com.mimerio.util.CharUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.Sequence;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogStateListener;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.PushButton;

public class LocationPickerDialog implements ButtonPressListener {
	
	@BXML public PushButton okButton;
	@BXML public PushButton cancelButton;
	@BXML public Dialog dialogTemplate;
	@BXML public ListView locationsListView;
	@BXML public BoxPane infoBoxPane;
    
	public InstanceObject instance;
	public List<String> chosenLocations;
    
	public LocationPickerDialog(DatabaseObject database, String locations)
	{
		InstanceObject instance = database.instance;
		// The template is loaded first because the following lines use the @BXML fields.
		dialogTemplate = (Dialog)AppUtil.readObject("dialogs/location_picker_dialog", this, LocationPickerDialog.class);

		okButton.getButtonPressListeners().add(this);
        cancelButton.getButtonPressListeners().add(this);
        
        dialogTemplate.getDialogStateListeners().add(new DialogStateListener.Adapter()
        {
            public Vote previewDialogClose(Dialog dialog, boolean result)
            {
            	// Runs only for an OK close, and it rebuilds chosenLocations from the checked
            	// indexes, discarding the list buttonPressed() built from the selection.
            	if (result)
            	{
                    chosenLocations = new ArrayList<String>();
                    addLocationsFromListView(locationsListView);
            	}            	
            	return Vote.APPROVE;
            }
        });
        

		org.apache.pivot.collections.ArrayList<String> locationsList = new org.apache.pivot.collections.ArrayList<String>();
		instance.getLocations(false);
		for(LocationObject loc: instance.locations)
		{
			// Locations without data usage are left out of the list.
			if (loc.isDataUsage())
			{
				locationsList.add(loc.name);
			}
		}
		locationsListView.setListData(locationsList);

		// this section restricts the list to the locations of the database's extents.
		// if this fails, no restriction is applied.
		List<String> allowedLocations = new ArrayList<String>();		
		try {
			// Extent names are taken as the allowed location names.
			database.getExtents(false);
			if (database.extentsList != null)
			{
				for (ExtentObject e: database.extentsList)
				{
					allowedLocations.add(e.name);
				}
			}
			
			locationsListView.setDisabledItemFilter(new LocationFilter(allowedLocations, infoBoxPane));
		} catch (Exception e) {
			// no filter was installed, so no location is restricted
			allowedLocations = null;
		}

		// Any exception during parsing or checking is swallowed and leaves the remaining items
		// unchecked.
		try {
			if ((locations != null) && (!locations.isEmpty()))
			{
				StringBuilder buf = new StringBuilder(locations);
				List<String> textLocations = new ArrayList<String>();
	
				String loc;
				// getFromCSV consumes the buffer token by token and returns null once it is
				// exhausted.
				while ((loc = CharUtil.getFromCSV(buf)) != null)
				{
					loc = loc.trim();
					if (!loc.isEmpty() && !textLocations.contains(loc))
					{
						// Stored in lower case, for example "Data1, data2" gives ["data1",
						// "data2"], which is compared with list names as they are.
						textLocations.add(loc.toLowerCase());
					}
				}

				// Keeps the index in step with the list-data order for setItemChecked.
				int i = 0;
				for (Object o: locationsListView.getListData())
				{
					if (textLocations.contains(o.toString()))
					{
						// the following if statement ensures that the inputted values of the locations
						// are in fact a subset of the allowable values, otherwise the values
						// are skipped.
						if ((allowedLocations != null && allowedLocations.contains(o.toString())) || (allowedLocations == null))
						{
							locationsListView.setItemChecked(i, true);
						}
					}
					i++;
				}
			}
		} catch (Exception e) {
			
		}		



	}
    
	@Override
	public void buttonPressed(Button button) {
		if (button == okButton)
		{
            chosenLocations = new ArrayList<String>();
            Sequence<?> selectedItems = locationsListView.getSelectedItems();
            for (int i = 0; i < selectedItems.getLength(); i++)
            {
                chosenLocations.add(selectedItems.get(i).toString());            	
            }
			dialogTemplate.close(true);
		}
		else if (button == cancelButton)
		{
			// A null result tells the close listener that nothing was chosen.
			chosenLocations = null;
			dialogTemplate.close(false);
		}
	}
	
	private void addLocationsFromListView(ListView listView) {
		// Each boxed index is unboxed to look up the item's name in the list data.
		for (Integer integer: listView.getCheckedIndexes()) {
			int i = integer;
			chosenLocations.add(listView.getListData().get(i).toString());
		}
	}
	
	/**
	 * True only when the dialog was closed with OK.
	 */
	public boolean getResult()
	{
		return dialogTemplate.getResult();		
	}
}
