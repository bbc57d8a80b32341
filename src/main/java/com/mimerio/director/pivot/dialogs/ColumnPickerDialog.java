/*
 * Lets the user tick columns of an object to record them as excluded in a Permission. The
 * constructor fills the list from the given columns, pre-checks names already excluded, and hooks
 * OK and Cancel to close the dialog. On a confirmed close the checked rows replace the
 * permission's excluded names; a cancel leaves them untouched.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.object.ColumnObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogStateListener;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TextInput;

public class ColumnPickerDialog implements ButtonPressListener
{
    @BXML
    public PushButton okButton;

    @BXML
    public PushButton cancelButton;

    @BXML
    public Dialog dialogTemplate;
    {
        // Instance initializers run before the constructor body, so the layout is loaded and bound
        // to this object before the constructor writes to the text inputs, list view and buttons.
        dialogTemplate = (Dialog) AppUtil.readObject("dialogs/column_picker_dialog", this, ColumnPickerDialog.class);
    }

    @BXML
    ListView        columnsListView;
    @BXML
    TextInput       objectOwnerTextInput;
    @BXML
    TextInput       objectNameTextInput;

    /*
     * Create the Dialog
     */
    public ColumnPickerDialog(List<ColumnObject> columns, final Permission permission, String objectOwner, String objectName)
    {
        this.objectOwnerTextInput.setText(objectOwner);
        this.objectNameTextInput.setText(objectName);

        okButton.getButtonPressListeners().add(this);
        cancelButton.getButtonPressListeners().add(this);

        dialogTemplate.getDialogStateListeners().add(new DialogStateListener.Adapter()
        {
            @Override
            public Vote previewDialogClose(Dialog dialog, boolean modalResult)
            {
				// Save column security information if user okay'd the dialog
				// (by pressing the "ok" button)
                if (modalResult)
                {
                    // A null list is replaced with an empty one so the loop below can always add
                    // to it; the names saved are the column names exactly as listed, without
                    // lower-casing or trimming.
                    if (permission.getExcludedColumns() != null)
                    {
                        permission.getExcludedColumns().clear();
                    }
                    else
                    {
                        permission.setExcludedColumns(new ArrayList<String>());
                    }

                    for (int rowIndex : columnsListView.getCheckedIndexes())
                    {
                        permission.getExcludedColumns().add(columnsListView.getListData().get(rowIndex).toString());
                    }
                }

                // Approving in every case means the close is never blocked, whether the dialog was
                // confirmed or cancelled.
                return Vote.APPROVE;
            }
        });

        org.apache.pivot.collections.ArrayList<String> columnsList = new org.apache.pivot.collections.ArrayList<String>();
		HashMap<String, Integer> lookup = new HashMap<String, Integer>();
		int columnIndex = 0;
        for (ColumnObject column : columns)
        {
            columnsList.add(column.name);
			// Keys are lower-cased and trimmed so a stored exclusion such as " Salary " finds a
			// column named "SALARY" at its row; if two columns normalise to the same key, the
			// later row overwrites the earlier one and only it can be pre-checked.
			lookup.put(column.name.toLowerCase().trim(), columnIndex);
			columnIndex++;
        }

        // Add columns to listview
        this.columnsListView.setListData(columnsList);

        // Check excluded columns that come from user grants
        if (permission.getExcludedColumns() != null)
        {
			for (String name : permission.getExcludedColumns()) {
				// Names match lowercased and trimmed, as DBMSObject compares excluded columns
				Integer row = lookup.get(name.toLowerCase().trim());
				// Excluded names that match no listed column are skipped silently.
				if (row != null) {
					columnsListView.setItemChecked(row, true);
				}
            }
        }
    }

    @Override
    public void buttonPressed(Button button)
    {
        // OK closes with a true result, which the state listener above treats as confirmation;
        // Cancel closes without it.
        if (button == okButton)
        {
            dialogTemplate.close(true);
        }
        else if (button == cancelButton)
        {
            dialogTemplate.close();
        }
    }

}
