/*
 * Shows the selected database's name and, on confirmation, runs the database copy with a default
 * set of copy options and shows the process output.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.CopyOptions;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.object.DatabaseObject;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.wtk.Label;

public class CopyDatabaseDialog extends UtilityDialogBase
{
    protected DatabaseInfo di = null;

    @BXML
    public Label databaseName;

    /**
     * Created with defaults and passed to copy unchanged by this class.
     */
    CopyOptions options = new CopyOptions();

    private static final int GENERAL_PAGE_INDEX = 0;
    private static final int OUTPUT_PAGE_INDEX = 1;

    public CopyDatabaseDialog(DatabaseInfo objInfo)
    {
        super(objInfo, "dialogs/copy_database", "%copyDatabaseTitle",
                780, 520);

        di = objInfo;
        init(objInfo);

        open();
    }

    private void init(DatabaseInfo objInfo)
    {
        databaseName.setText(objInfo.toString());
    }

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo info)
    {
        // Neither page has a help topic; any other page index throws IndexOutOfBoundsException.
        switch (info.getPageIndex())
        {
        case GENERAL_PAGE_INDEX:
            return null;
        case OUTPUT_PAGE_INDEX:
            return null;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    protected boolean verifyFields()
    {
        // There are no input fields to check, so verification always passes.
        return true;
    }

    /*
     * Perform the action
     */
    @Override
    protected ActionResult performAction()
    {
        DatabaseObject obj = di.obj;
        // A result of 0 from showProcessOutput gives REVIEW; any other value gives RETRY.
        if (showProcessOutput(obj.copy(options)) == 0)
        {
            return ActionResult.REVIEW;
        }
        else
        {
            return ActionResult.RETRY;
        }
    }
}
