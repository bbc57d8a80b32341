/*
 * Lets the user pick columns of a table from a checkbox list and records the chosen names. The
 * constructor loads the dialogs/rule_columns layout, fills the list from the table's columns, and
 * wires Save to close with true and Cancel with false. A close listener then rebuilds the static
 * checkedColumnsList. On true it fills the list with the delimited names of checked columns; on
 * false it leaves the list empty and clears the checkmarks. Callers read the result through
 * getColumns, which returns that one list shared by all instances.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.object.ColumnObject;
import com.mimerio.object.TableObject;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.collections.adapter.ListAdapter;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogStateListener;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TextInput;

public class RuleColumnsDialog
implements ButtonPressListener {
    @BXML
    public Dialog ruleColumnDialog;
    @BXML
    public PushButton saveButton;
    @BXML
    public PushButton cancelButton;
    @BXML
    public TextInput tableName;
    @BXML
    public ListView columnsListView;
    private Dialog dialog;
    /**
     * Static, so all instances share it; each constructor replaces it with a new empty list.
     */
    protected static ArrayList<String> checkedColumnsList;
    
    public Dialog getDialog() {
        return this.ruleColumnDialog;
    }
    
    protected static ArrayList<String> getColumns() {
        return RuleColumnsDialog.checkedColumnsList;
    }
    
    @Override
    public void buttonPressed(final Button button) {
        if (button == this.saveButton) {
            this.dialog.close(true);
        }
        else if (button == this.cancelButton) {
            this.dialog.close(false);
        }
    }
    
    public RuleColumnsDialog(final TableObject tableObj) {
        // readObject binds the @BXML fields to this object, so the buttons and inputs can only be
        // used after this call.
        this.dialog = (Dialog)AppUtil.readObject("dialogs/rule_columns", this, RuleColumnsDialog.class);
        this.dialog.setPreferredWidth(500);
        this.dialog.setPreferredHeight(400);
        this.cancelButton.getButtonPressListeners().add(this);
        this.saveButton.getButtonPressListeners().add(this);
        this.tableName.setText(tableObj.toString());
        tableObj.getColumns(false);
        // getColumns(false) above fills tableObj.columns, and the adapter wraps that same list, so
        // a checked index maps directly to a ColumnObject.
        this.columnsListView.setListData(new ListAdapter<ColumnObject>(tableObj.columns));
        RuleColumnsDialog.checkedColumnsList = new ArrayList<String>();
        this.dialog.getDialogStateListeners().add(new DialogStateListener.Adapter() {
            @Override
            public Vote previewDialogClose(final Dialog dialog, final boolean result) {
                // Cleared on every close, so after a cancel the list is empty and after a save it
                // holds only this close's choices.
                RuleColumnsDialog.checkedColumnsList.clear();
                if (result) {
                    final List<Integer> checkedIndexes = (List<Integer>)RuleColumnsDialog.this.columnsListView.getCheckedIndexes();
                    for (final Integer index : checkedIndexes) {
                        final ColumnObject column = tableObj.columns.get(index);
                        RuleColumnsDialog.checkedColumnsList.add(tableObj.instance.delimitIdentifier(column.name));
                    }
                }
                else {
                    RuleColumnsDialog.this.columnsListView.clearCheckmarks();
                }
                return Vote.APPROVE;
            }
        });
    }
}
