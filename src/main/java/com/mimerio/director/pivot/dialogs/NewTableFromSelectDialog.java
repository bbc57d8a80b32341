/*
 * Adapts the select-based creation dialog to create a table from a query. The constructor retitles
 * the dialog, relabels the name field and hides the check-option control, then opens it.
 * verifyFields validates the chosen table name, and actionCompleted reloads the database's tables.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.TableObject;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

/**
 * Dialog used for creating table using Select statement
 */
public class NewTableFromSelectDialog extends SelectBaseDialog {
    private DatabaseObject dbObj;

    public NewTableFromSelectDialog(DatabaseInfo dbInfo, TableInfo tableInfo) {
        super(dbInfo, tableInfo);
        this.dbInfo = dbInfo;
        dbObj = dbInfo.obj;

        // Change the title of the dialog and set the Label text
        setTitle("%selectBaseDialog.newTableFromSelectTitle");
        objectNameText.setText(Intl.getString("selectBaseDialog.name"));
        objectName.setPrompt(Intl.getString("selectBaseDialog.tableNameHint"));

        // With-check-option applies only to views, so it is cleared and hidden here.
        withCheckOption.setSelected(false);
        withCheckOptionBoxPane.setVisible(false);
        open();
    }

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo info) {
        return HelpTopic.NEW_TABLE_FROM_SELECT_DIALOG;
    }

    @Override
    protected boolean verifyFields() {
        // Nothing here catches what validateTableName may throw, so the method returns true
        // whenever that validation returns normally.
        Logging.Debug(
            "verifying new table name \"%1$s\"...",
            newObjName);

        // Call table validation before creating the new table
        TableObject.validateTableName(
            dbObj.instance,
            newObjName);

        return true;
    }

    @Override
    protected void actionCompleted() {
        // Reloads the tables under the TABLE menu type, passing true, so the new table appears.
        dbInfo.loadTables(ContextMenuType.TABLE, true);
    }

    @Override
    protected SelectedObjectType getSelectedObject() {
        return SelectedObjectType.TABLE;
    }
}
