/*
 * Builds and runs a CREATE RULE statement for one table. The constructor takes the table, its
 * owning database and its instance from the passed info. It then calls init, which loads the
 * database's non-system procedures; if there are none, init shows an error and the dialog never
 * opens. Listeners keep the OK, columns and parameters buttons in step with the form, and create
 * the column and parameter child dialogs on demand. verifyFields checks the form and assembles the
 * statement into query, which performAction then runs; actionCompleted reloads the table's rules.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.SyntaxColorizer;
import com.mimerio.director.pivot.info.Info;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.ProcedureObject;
import com.mimerio.object.RuleObject;
import com.mimerio.object.TableObject;
import com.mimerio.query.QueryHandler;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;
import org.apache.pivot.wtk.TextPane;
import org.apache.pivot.wtk.Window;

/**
 * Dialog used for creating a new rule.
 */
public class NewRuleDialog extends GenericDialog {
    @BXML private PushButton columnsButton;
    @BXML private TextInput ruleName;
    @BXML private TextInput tableName;
    @BXML private RadioButton beforeButton;
    @BXML private RadioButton afterButton;
    @BXML private Checkbox updateButton;
    @BXML private Checkbox insertButton;
    @BXML private Checkbox deleteButton;
    @BXML private RadioButton rowButton;
    @BXML private RadioButton statementButton;
    @BXML private TextPane tableCondition;
    @BXML private ListButton procedureList;
    @BXML private PushButton parametersButton;

    /**
     * The selected TableInfo is held in this instance by its Constructor
     */
    protected Info infoInstance = null;

    private TableObject tableObj;
    private TableInfo tableInfo;
    private DatabaseObject dbObj;
    private InstanceObject instObj;
    /**
     * Statement text built by verifyFields and read by performAction, so performAction relies on
     * verifyFields having returned true first.
     */
    private StringBuilder query;
    /**
     * Taken from getWindow() during field initialisation, which runs after the superclass
     * constructor; it is the parent for the child dialogs and for the error messages in
     * verifyFields.
     */
    private Window parentWindow = getWindow();
    /**
     * Rebuilt whenever the selected procedure differs from prevProcObj; its values are used only
     * while it still matches the selection.
     */
    private RuleParamsDialog ruleParamsDialog;
    /**
     * Created on the first press of the columns button and reused afterwards, so earlier column
     * choices stay in it.
     */
    private RuleColumnsDialog ruleColumnsDialog;
    /**
     * Non-system procedures of the database, shown in procedureList; empty means no rule can be
     * created.
     */
    private ArrayList<ProcedureObject> procList;
    private ArrayList<TableObject> tableArrayList;
    /**
     * Procedure for which ruleParamsDialog was last opened; it is set only after that dialog
     * exists, so it is non-null whenever ruleParamsDialog is.
     */
    private ProcedureObject prevProcObj;

    /**
     * Constructor of the New Rule dialog
     *
     * @param info The TableInfo instance of the selected table
     */
    public NewRuleDialog(Info info) {
        super(info, "dialogs/new_rule", "%newRuleDialog.newRule", 664, 510);

        this.infoInstance = info;
        // Both casts require the passed info to be a TableInfo whose obj is a TableObject; any
        // other info fails here with a ClassCastException.
        this.tableInfo = (TableInfo) this.infoInstance;
        //noinspection ConstantConditions
        this.tableObj = (TableObject) this.infoInstance.obj;
        this.instObj = this.tableObj.instance;
        // The table's owner is taken to be its database; it supplies the procedures and names the
        // database that performAction runs the statement against.
        dbObj = (DatabaseObject) tableObj.ownerObj;

        // open() runs only when init succeeds; with no user procedure, init has already shown an
        // error and the dialog stays closed.
        if (this.init())
            open();
    }

    /**
     * Initialize all the UI components of the New Rule dialog
     *
     * @return true if all is well, false otherwise
     */
    private boolean init() {
        procList = new ArrayList<ProcedureObject>();
        tableArrayList = new ArrayList<TableObject>();

        // Null here makes verifyFields create a new builder on its first call.
        query = null;
        // OK stays disabled until checkOkButton sees a rule name and at least one of insert,
        // update or delete.
        okButton.setEnabled(false);

        // Listener to check if rule name is entered
        ruleName.getTextInputContentListeners().add(new TextInputContentListener.Adapter() {
            @Override
            public void textChanged(TextInput textInput) {
                checkOkButton();
            }
        });

        // Initially disable button "column ..."
        columnsButton.setEnabled(false);

        // Populate TextInput table name
        tableName.setText(tableObj.toString());

        // filter out sys objects and add to an array list
        dbObj.getProcedures(false);
        // getProcedures(false) above fills proceduresList; system procedures are skipped so only
        // user procedures can be chosen.
        for (ProcedureObject p : dbObj.proceduresList) {
            if (p.sysObj)
                continue;
            procList.add(p);
        }

        // Populate ListButton (Combobox) database procedures list
        if (procList.getLength() > 0) {
            // Populate ListButton with procedure
            procedureList.setListData(procList);
            // Selecting the first entry ensures a non-null selected item for hasParams here and
            // for verifyFields later.
            procedureList.setSelectedIndex(0);

            parametersButton.setEnabled(hasParams(procedureList));
            // Listener to check if there are any parameters for each selected procedure
            procedureList.getListButtonSelectionListeners().add(new ListButtonSelectionListener.Adapter() {
                @Override
                public void selectedItemChanged(ListButton listButton, Object previousSelectedItem) {
                    parametersButton.setEnabled((hasParams(listButton)));
                }
            });

            // Listener to open the columns dialog
            columnsButton.getButtonPressListeners().add(new ButtonPressListener() {
                @Override
                public void buttonPressed(Button button) {
                    // The columns dialog is built once, under a wait cursor, and the same instance
                    // is reopened on later presses.
                    if (ruleColumnsDialog == null) {
                        Cursor cursor = AppUtil.setWaitCursor(button);
                        try {
                            ruleColumnsDialog = new RuleColumnsDialog(tableObj);
                        } finally {
                            // The cursor is restored in finally, so it comes back even if building
                            // the dialog throws.
                            AppUtil.restoreCursor(cursor);
                        }
                    }

                    DialogUtil.openChildDialog(ruleColumnsDialog.getDialog(), parentWindow, null);
                }
            });

            // Listener to check the update column
            updateButton.getButtonPressListeners().add(new ButtonPressListener() {
                @Override
                public void buttonPressed(Button button) {
                    // Columns only apply to update, so the columns button follows the update
                    // checkbox.
                    columnsButton.setEnabled(button.isSelected());
                    checkOkButton();
                }
            });

            // Listener to check the delete column
            deleteButton.getButtonPressListeners().add(new ButtonPressListener() {
                @Override
                public void buttonPressed(Button button) {
                    checkOkButton();
                }
            });

            // Listener to check the insert column
            insertButton.getButtonPressListeners().add(new ButtonPressListener() {
                @Override
                public void buttonPressed(Button button) {
                    checkOkButton();
                }
            });

            // Listener to open the parameters dialog for the selected procedure
            parametersButton.getButtonPressListeners().add(new ButtonPressListener() {
                @Override
                public void buttonPressed(Button button) {
                    if (procList.getLength() > 0) {
                        ProcedureObject procObj = (ProcedureObject) procedureList.getSelectedItem();
                        // A new parameters dialog is built the first time and whenever the
                        // selected procedure differs from the one it was built for; for the same
                        // procedure, the old dialog is reopened with its entered values.
                        if (ruleParamsDialog == null) {
                            ruleParamsDialog = new RuleParamsDialog(procObj);
                        } else if (!prevProcObj.equals(procObj)) {
                            ruleParamsDialog = new RuleParamsDialog(procObj);
                        }
                        DialogUtil.openChildDialog(ruleParamsDialog.getDialog(), parentWindow, null);
                        // Remembered so verifyFields can tell whether the dialog's values belong
                        // to the procedure now selected.
                        prevProcObj = procObj;
                    }
                }
            });
        } else {

            // Notify the user that a rule cannot be created when no procedure was found
            new MessageDialog(AppUtil.getMainWindow(),
                              MessageType.ERROR,
                              "%newRuleDialog.needProcedureFirst");
            // Returning false stops the constructor from opening the dialog; none of the listeners
            // above are registered in this case.
            return false;
        }

        tableCondition.setText("");
        new SyntaxColorizer(tableCondition);
        return true;
    }

    /**
     * Create New Rule button will be enabled if Insert OR Update OR Delete or a combination of them is checked
     * and a rule name is entered
     */
    private void checkOkButton() {
        // Example: with update checked and an empty name, OK stays disabled; typing "r1" then
        // enables it.
        if (!updateButton.isSelected() && !insertButton.isSelected() && !deleteButton.isSelected()) {
            okButton.setEnabled(false);
        } else {
            okButton.setEnabled(ruleName.getText().length() > 0);
        }
    }

    /**
     * Check for any parameters for the selected procedure in the given ListButton
     * used for enabling or disabling parameter button
     *
     * @param listButton ListButton passed in
     * @return true if there are parameters, false otherwise
     */
    private boolean hasParams(ListButton listButton) {
        // Loads the selected procedure's parameters, passing false, and reports whether there are
        // any; it assumes an item is selected.
        ProcedureObject procObj = (ProcedureObject) listButton.getSelectedItem();
        procObj.getParameters(false);

        return !procObj.parameters.isEmpty();
    }

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo info) {
        return HelpTopic.NEW_RULE_DIALOG;
    }

    @Override
    protected boolean verifyFields() {
        String CREATE_RULE_QRY = "Create rule ";
        String SPACE = " ";
        String FOR_EACH = "for each ";
        String STATEMENT = "statement ";
        String ROW = "row ";
        String EXEC_PROC = "execute procedure ";
        String LEFT_PAREN = "(";
        String RIGHT_PAREN = ")";
        String COMMA = ",";
        String INSERT = "insert";
        String UPDATE = "update";
        String DELETE = "delete";
        String ON = " on ";
        String EQUAL = "=";
        String BEFORE = " before ";
        String AFTER = " after ";

        // Parameters are loaded here so the check below works even if hasParams never ran for this
        // procedure.
        ProcedureObject procObj = (ProcedureObject) procedureList.getSelectedItem();
        procObj.getParameters(false);

        ArrayList<RuleParamsDialog.ParameterValues> paramValues = null;
        // Dialog values count only if the dialog was last opened for the procedure now selected;
        // values entered for another procedure are ignored.
        if (ruleParamsDialog != null && procObj.equals(prevProcObj)) {
            paramValues = ruleParamsDialog.getParamValues();
        }

        ArrayList<String> ruleColList = null;
        // Columns are read only when update is checked and the columns dialog has been created;
        // they come from a static call on RuleColumnsDialog.
        if (updateButton.isSelected() && (this.ruleColumnsDialog != null)) {
            ruleColList = RuleColumnsDialog.getColumns();
        }

        // A procedure with parameters needs values, so the user must have opened the parameters
        // dialog for this procedure.
        if (!procObj.parameters.isEmpty()) {
            if ((paramValues == null) || (paramValues.getLength() == 0)) {

                new MessageDialog(parentWindow,
                                  MessageType.ERROR,
                                  Intl.formatString("newRuleDialog.procParamsError",
                                                    procObj.toString()));
                return false;
            }
        }

        if (!updateButton.isSelected() && !insertButton.isSelected() && !deleteButton.isSelected()) {
            new MessageDialog(parentWindow,
                              MessageType.ERROR,
                              "%newRuleDialog.actionError");
            return false;
        }

        String name = ruleName.getText();
        try {
            // validateRuleName signals a bad name by throwing IllegalArgumentException, which is
            // shown to the user and keeps the dialog open.
            RuleObject.validateRuleName(
                instObj,
                name);
        } catch (IllegalArgumentException ex) {
            MessageDialog.showException(getWindow(), ex);
            return false;
        }

        // The builder is reused across OK attempts, so it is emptied first; otherwise a new
        // statement would be appended after an earlier one.
        if (query != null) {
            query.delete(0, query.length());
        } else {
            query = new StringBuilder();
        }
        query.append(CREATE_RULE_QRY).append(name);

        if (beforeButton.isSelected())
            query.append(BEFORE);
        else if (afterButton.isSelected())
            query.append(AFTER);

        int i;
        // needComma records whether an event has been written yet, so events are joined by commas
        // with no leading one: insert plus update gives "insert,update".
        boolean needComma = false;

        if (insertButton.isSelected()) {
            query.append(INSERT);
            needComma = true;
        }
        if (deleteButton.isSelected()) {
            if (needComma)
                query.append(COMMA);
            query.append(DELETE);
            needComma = true;
        }
        if (updateButton.isSelected()) {
            if (needComma)
                query.append(COMMA);
            query.append(UPDATE);
            if ((ruleColList != null) && (ruleColList.getLength() != 0)) {
                query.append(LEFT_PAREN);

                i = 0;
                for (String str : ruleColList) {
                    query.append(str);

                    // i is compared before it is incremented, so the loop stops after the last
                    // column with no trailing comma. With c1 and c2: at i=0, 2-0=2, so a comma
                    // follows c1; at i=1, 2-1=1, so it stops after c2, giving "update(c1,c2)".
                    if ((ruleColList.getLength() - i++) == 1)
                        break;
                    query.append(COMMA);
                }
                query.append(RIGHT_PAREN);
            }
        }

        // Example so far: "Create rule r1 before insert,update(c1,c2) on T ".
        query.append(ON).append(tableObj.toString()).append(SPACE);

        // The condition's whitespace is normalised; a null result adds nothing, otherwise the text
        // and a space follow the table.
        String tableConditionText = CharUtil.normalizeWhitespace(tableCondition.getText());
        if (tableConditionText != null)
            query.append(tableConditionText).append(SPACE);

        // The "for each" clause is added only when one of the two granularity radios is selected.
        if (rowButton.isSelected()) {
            query.append(FOR_EACH).append(ROW);
        } else if (statementButton.isSelected()) {
            query.append(FOR_EACH).append(STATEMENT);
        }

        query.append(EXEC_PROC).append(procObj.toString());

        // Without parameter values, the statement ends with the bare procedure name and no
        // parentheses.
        if (paramValues == null || paramValues.getLength() == 0)
            return true;

        query.append(LEFT_PAREN);

        i = 0;
        for (RuleParamsDialog.ParameterValues r : paramValues) {
            query.append(r.paramName)
                 .append(EQUAL)
                 .append(r.paramValue);

            // Same last-item test as for the columns: with a=1 and b=2 the list becomes
            // "(a=1,b=2)"; values go in exactly as entered.
            if ((paramValues.getLength() - i++ == 1))
                break;

            query.append(COMMA);
        }

        query.append(RIGHT_PAREN);

        return true;
    }

    private static class RuleQueryHandler extends QueryHandler {
        @Override
        public String getQuery(Object queryString) {
            // Returns the passed object as the statement unchanged, so the text built by
            // verifyFields runs as is.
            return (String) queryString;
        }
    }

    @Override
    protected ActionResult performAction() {
        // This local fetches the instance through the info's ii and shadows the instObj field.
        InstanceObject instObj = this.infoInstance.ii.getInstanceObject();
        // Runs the built statement against the database named by getRealName(), passing false as
        // the last argument.
        new RuleQueryHandler().run(instObj, query.toString(), dbObj.getRealName(), false);
        return ActionResult.CLOSE;
    }

    @Override
    protected void actionCompleted() {
        // Reloads the table's rules, passing true, so the new rule appears in the table's info.
        this.tableInfo.loadRules(true);
    }
}
