/*
 * Collects a value for each IN and INOUT parameter of a procedure. The constructor loads the
 * dialogs/rule_params layout and calls init. init builds one ProcParam row per such parameter,
 * showing its name with any "(" suffix removed and its data type. It also installs ParamRowEditor
 * so typed text goes into the row's value. Save closes with true: the close listener rebuilds
 * paramValueList as name and value pairs, and refuses to close while any value is missing. Cancel
 * clears all typed values, and getParamValues returns the pairs from the last accepted save.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.object.ProcedureObject;
import com.mimerio.object.ProcedureParameterObject;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogStateListener;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;
import org.apache.pivot.wtk.content.TableViewRowEditor;

public class RuleParamsDialog
implements ButtonPressListener {
    @BXML
    public Dialog ruleParamDialog;
    @BXML
    public TableView paramsTableView;
    @BXML
    public PushButton saveButton;
    @BXML
    public PushButton cancelButton;
    @BXML
    public TextInput procedureName;
    private Dialog dialog;
    private ProcedureObject procObj;
    /**
     * One editable row per IN or INOUT parameter, in parameter order.
     */
    private ArrayList<ProcParam> paramList;
    /**
     * Filled only by a save that passes the value check; empty until then.
     */
    private ArrayList<ParameterValues> paramValueList;
    final int PARAM_VALUE_COL_INDEX = 2;
    
    public Dialog getDialog() {
        return this.ruleParamDialog;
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
    
    protected ArrayList<ParameterValues> getParamValues() {
        return this.paramValueList;
    }
    
    private void init() {
        ProcParam procParam = null;
        final StringBuilder pName = new StringBuilder();
        this.paramValueList = new ArrayList<ParameterValues>();
        this.cancelButton.getButtonPressListeners().add(this);
        this.saveButton.getButtonPressListeners().add(this);
        this.procedureName.setText(this.procObj.toString());
        // Loads the procedure's parameters before they are read below.
        this.procObj.getParameters(false);
        this.paramList = new ArrayList<ProcParam>();
        for (final ProcedureParameterObject parameter : this.procObj.parameters) {
            // Parameters of any other direction are skipped, so only IN and INOUT parameters get a
            // row.
            if (parameter.direction != ProcedureParameterObject.Direction.IN) {
                if (parameter.direction != ProcedureParameterObject.Direction.INOUT) {
                    continue;
                }
            }
            // The builder is reused, so it is emptied before each parameter's text goes in.
            if (pName.length() > 0) {
                pName.delete(0, pName.length());
            }
            pName.append(parameter.toString());
            // strip the type suffix, keeping only the parameter name
            final int parenIndex = pName.indexOf("(");
            // A "(" at position 0 is left alone. For example, in "p1(integer)" the "(" is at index
            // 2, so the text becomes "p1".
            if (parenIndex > 0) {
                pName.delete(parenIndex, pName.length());
            }
            procParam = new ProcParam(pName.toString());
            procParam.setParamDataType(parameter.columnType.toString());
            this.paramList.add(procParam);
        }
        // The table shows paramList itself, so the editor's changes land in its ProcParam objects.
        this.paramsTableView.setTableData((List)this.paramList);
        this.paramsTableView.setRowEditor((TableViewRowEditor)new ParamRowEditor(this.paramsTableView));
    }
    
    public RuleParamsDialog(final ProcedureObject procObj) {
        this.dialog = (Dialog)AppUtil.readObject("dialogs/rule_params", this, RuleParamsDialog.class);
        this.dialog.setPreferredWidth(500);
        this.dialog.setPreferredHeight(400);
        this.procObj = procObj;
        this.init();
        this.dialog.getDialogStateListeners().add(new DialogStateListener.Adapter() {
            @Override
            public Vote previewDialogClose(final Dialog dialog, final boolean result) {
                ParameterValues paramValues = null;
                if (result) {
                    int index = 0;
                    // Emptied item by item before rebuilding, so repeated saves do not pile up
                    // entries.
                    while (RuleParamsDialog.this.paramValueList.getLength() > 0) {
                        RuleParamsDialog.this.paramValueList.remove(RuleParamsDialog.this.paramValueList.get(0));
                    }
                    for (final ProcParam param : RuleParamsDialog.this.paramList) {
                        final String value = param.getParamValue();
                        // A null or empty value denies the close with an error naming the
                        // parameter. Entries already added for earlier parameters stay in
                        // paramValueList until the next save empties it.
                        if (value == null || value.equals("")) {
                            new MessageDialog(dialog, MessageType.ERROR, Intl.formatString("newRuleDialog.needParam", param.getParamName()));
                            return Vote.DENY;
                        }
                        paramValues = new ParameterValues(param.getParamName());
                        paramValues.setParamValue(param.getParamValue());
                        RuleParamsDialog.this.paramValueList.add(paramValues);
                    }
                }
                else {
                    // Cancel wipes every typed value and sets the same list on the table again so
                    // it redraws with empty values.
                    for (final ProcParam param : RuleParamsDialog.this.paramList) {
                        param.setParamValue(null);
                    }
                    RuleParamsDialog.this.paramsTableView.setTableData((List)RuleParamsDialog.this.paramList);
                }
                return Vote.APPROVE;
            }
        });
    }
    
    /**
     * One table row: the name and data type are set in init, and the value by the row editor's
     * text input.
     */
    public class ProcParam {
        String paramName;
        String paramDataType;
        String paramValue;
        
        public ProcParam(final String paramName) {
            this.paramName = paramName;
        }
        
        public String getParamName() {
            return this.paramName;
        }
        
        public void setParamName(final String paramName) {
            this.paramName = paramName;
        }
        
        public String getParamDataType() {
            return this.paramDataType;
        }
        
        public void setParamDataType(final String paramDataType) {
            this.paramDataType = paramDataType;
        }
        
        public String getParamValue() {
            return this.paramValue;
        }
        
        public void setParamValue(final String paramValue) {
            this.paramValue = paramValue;
        }
    }
    
    /**
     * Edits only the value column, index 2 of paramsTableView, through a text input keyed by that
     * column's name.
     */
    private class ParamRowEditor extends TableViewRowEditor {
        ParamRowEditor(final TableView tableview) {
            // The column is taken from the outer dialog's table, not from the tableview argument.
            final TableView.Column valueCol = RuleParamsDialog.this.paramsTableView.getColumns().get(2);
            final TextInput editorTextInput = new TextInput();
            editorTextInput.setTextKey(valueCol.getName());
            final Component comp = (Component)editorTextInput;
            this.getCellEditors().put(valueCol.getName(), comp);
            // Each text change is written straight into the ProcParam of the currently selected
            // row, so the value is held as soon as it is typed.
            editorTextInput.getTextInputContentListeners().add(new TextInputContentListener.Adapter() {
                @Override
                public void textChanged(final TextInput textInput) {
                    final ProcParam procParam = (ProcParam)RuleParamsDialog.this.paramsTableView.getSelectedRow();
                    procParam.setParamValue(textInput.getText());
                }
            });
        }
    }
    
    /**
     * Name and value pair handed to callers through getParamValues; built only when a save passes
     * the empty-value check.
     */
    protected class ParameterValues {
        protected String paramName;
        protected String paramValue;
        
        ParameterValues(final String paramName) {
            this.paramName = paramName;
        }
        
        protected void setParamName(final String paramName) {
            this.paramName = paramName;
        }
        
        protected String getParamName() {
            return this.paramName;
        }
        
        protected void setParamValue(final String paramValue) {
            this.paramValue = paramValue;
        }
        
        protected String getParamValue() {
            return this.paramValue;
        }
    }
}
