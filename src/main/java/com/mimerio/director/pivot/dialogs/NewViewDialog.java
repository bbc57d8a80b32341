package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.ViewInfo;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.ViewObject;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

/**
 * Dialog used for creating a new view
 */
public class NewViewDialog extends SelectBaseDialog {
    private DatabaseObject dbObj = null;

    /**
     * Constructor for this dialog
     *
     * @param dbInfo   database information
     * @param viewInfo view information
     */
    public NewViewDialog(DatabaseInfo dbInfo, ViewInfo viewInfo) {
        super(dbInfo, viewInfo);
        this.dbInfo = dbInfo;
        dbObj = dbInfo.obj;

        // Change the title of the dialog and set the Labels text
        setTitle("%selectBaseDialog.newViewTitle");
        objectNameText.setText(Intl.getString("selectBaseDialog.name"));
        objectName.setPrompt(Intl.getString("selectBaseDialog.viewNameHint"));

        // WITH CHECK OPTION applies to views, so the box is shown here.
        withCheckOptionBoxPane.setVisible(true);

        open();
    }

    @Override
    protected SelectedObjectType getSelectedObject() {
        return SelectedObjectType.VIEW;
    }

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo info) {
        return HelpTopic.NEW_VIEW_DIALOG;
    }

    @Override
    protected boolean verifyFields() {
        Logging.Debug("verifying new view name \"%1$s\"...", newObjName);

        // Call view validation before creating the new view
        ViewObject.validateViewName(
            dbObj.instance,
            newObjName);

        return true;
    }

    @Override
    protected void actionCompleted() {
        // When scriptQuery is selected, the view list is not reloaded.
        if (!scriptQuery.isSelected())
            dbInfo.loadTables(ContextMenuType.VIEW, true);
    }
}
