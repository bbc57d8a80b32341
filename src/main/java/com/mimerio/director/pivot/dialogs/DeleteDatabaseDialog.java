/*
 * Shows a dialog that drops a database and lets the user choose which installation user the drop
 * runs as. The constructor fills in the name and loads the user list, and a listener keeps
 * effectiveUser in step with the list selection. verifyFields turns that choice into a
 * DestroyOptions and closes all query connections. performAction passes those options to the
 * database object's destroy, so it relies on verifyFields having run first. Databases are reloaded
 * on success and on failure, and the application's list is refreshed only after success.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.DestroyOptions;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.UserInfo;
import com.mimerio.object.DatabaseObject;
import com.mimerio.query.QueryConnection;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.TextInput;

public class DeleteDatabaseDialog extends UtilityDialogBase
{

    @Override
    protected boolean isStartEndLoggingEnabled()
    {
        return false;
    }

    private DatabaseInfo di;
    private DestroyOptions options = null;
    @BXML private TextInput dbName;
    @BXML private ListButton usersListButton;
    private String defaultUser = null;
    private String effectiveUser = null;

    private static final int GENERAL_PAGE_INDEX = 0;
    private static final int OUTPUT_PAGE_INDEX = 1;

    public DeleteDatabaseDialog(DatabaseInfo di)
    {
        // The @BXML fields dbName and usersListButton are used right after this call, so they must
        // already be bound when super returns.
        super(di, "dialogs/delete_database", "%deleteDatabaseTitle", 640, 360);
        this.di = di;
        dbName.setText(di.obj.name);
        initEffectiveUser();
        open();
    }

    private void initEffectiveUser()
    {
        // The instance's own login user is both the default and the starting effective user, so if
        // the selection never changes, verifyFields leaves effUser unset.
        defaultUser = di.ii.getInstanceObject().getUserName();
        effectiveUser = defaultUser;
        // load all users for current Ingres installation if not already loaded
        if (di.ii.usersList == null)
        {
            di.ii.loadUsers(false);
        }
        // The user list must be non-null here, because it is both shown in the list button and
        // iterated below.
        usersListButton.setListData(di.ii.usersList);
        // Preselects the first user whose name matches the login user, ignoring case; if none
        // matches, this loop selects nothing.
        for (UserInfo ui : di.ii.usersList)
        {
            if (ui.obj.name.equalsIgnoreCase(effectiveUser))
            {
                usersListButton.setSelectedItem(ui);
                break;
            }
        }
        usersListButton.getListButtonSelectionListeners().add(new ListButtonSelectionListener.Adapter()
        {
            @Override
            public void selectedIndexChanged(ListButton listButton, int previousSelectedIndex)
            {
                // Only the selected user's name is kept; verifyFields compares it with
                // defaultUser.
                effectiveUser = (((UserInfo)listButton.getSelectedItem()).obj).name;
            }
        });
    }

    //========================================================================
    // START GenericDialog overrides

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo info)
    {
        // Both pages map to the same help topic, and any other page index throws
        // IndexOutOfBoundsException.
        switch (info.getPageIndex())
        {
            case GENERAL_PAGE_INDEX:
                return HelpTopic.DELETE_A_DATABASE;
            case OUTPUT_PAGE_INDEX:
                return HelpTopic.DELETE_A_DATABASE;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    protected boolean verifyFields()
    {
        options = new DestroyOptions();
        // The comparison ignores case, so choosing "Admin" while logged in as "admin" leaves
        // effUser unset and the drop runs as the login user.
        if (!effectiveUser.equalsIgnoreCase(defaultUser))
        {
            // The name is delimited by the instance object before it becomes the effective user
            // option.
            options.effUser = di.ii.getInstanceObject().delimitIdentifier(effectiveUser);
        }
        // when the current user deletes a database owned by another user ...
        // ... if that user has a connection then the delete fails
        QueryConnection.disconnectAll();
        // Always returns true, so no field can block the action.
        return true;
    }

    @Override
    protected GenericDialog.ActionResult performAction()
    {
        DatabaseObject dbObj = this.di.obj;
        // A result of 0 from showProcessOutput leads to REVIEW, and any other value leads to
        // RETRY.
        if (this.showProcessOutput(dbObj.destroy(this.options)) == 0)
        {
            return ActionResult.REVIEW;
        }
        return ActionResult.RETRY;
    }
    
    @Override
    protected void actionCompleted()
    {
        // The installation's database list is reloaded before the application's view is updated
        // from it.
        this.di.ii.loadDatabases(true);
        this.appObj.updateDatabaseList(this.di.ii);
    }

    @Override
    protected void actionFailed(Throwable ex)
    {
        MessageDialog.showException(getWindow(), ex);
        this.di.ii.loadDatabases(true);
    }

    @Override
    protected String getConfirmationTitle()
    {
        return Intl.getString("confirmDatabaseDeleteTitle");
    }

    @Override
    protected String getConfirmationMessage()
    {
        return Intl.getString("confirmDatabaseDeleteMessage");
    }
}
