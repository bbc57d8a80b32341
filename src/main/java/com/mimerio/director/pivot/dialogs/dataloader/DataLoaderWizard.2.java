package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.director.pivot.dialogs.GenericWizard;
import com.mimerio.director.pivot.dialogs.LogLevel;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.object.DatabaseObject;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import org.apache.pivot.beans.BXML;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.CardPane;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.RadioButton;

@SuppressWarnings("nls")
public class DataLoaderWizard extends GenericWizard implements ButtonPressListener, ListButtonSelectionListener
{

	@BXML
	private RadioButton existingTableRadioButton;

	@BXML
	private ListButton databaseNameListButton;

	@BXML
	private BoxPane existingTablesWarningBoxPane;

	@BXML
	private BoxPane selectDatabaseWarningBoxPane;

	@BXML
	private CardPane tableCardPane;

    // Counted down once by each background initialization task.
    private final CountDownLatch backgroundInitializationLatch = new CountDownLatch(BACKGROUND_INITIALIZATION_TASK_COUNT);

    private DirectorMain appObject;

    Map<String, DatabaseInfo> databaseMap;

    private String defaultUser = null;

	private DataLoaderWizardConfig config = new DataLoaderWizardConfig();

    private void initEffectiveUser()
    {      
        defaultUser = config.instObj.getUserName();
        config.destinationOptions.effectiveUser = defaultUser;
        if (info.usersList != null)
        {
            // No background task collects updates on this path, so null is passed instead of a
            // pending-updates list.
            setupUserList(null);
            // This path loads nothing in the background, so it counts down the latch here to keep
            // the total at one count per initialization task.
            backgroundInitializationLatch.countDown();
        } else
        {
            executeLongRunningTask(new LongRunningTask()
            {
                @Override
                public void beforeTaskStarted()
                {
                    // Nothing to do.
                }

                @Override
                public void afterTaskFinished()
                {
                    backgroundInitializationLatch.countDown();
                }

                @Override
                public void performTask(java.util.List<Runnable> pendingUpdates)
                {
                    // The users are loaded only if the list is still absent when the task runs.
                    if (info.usersList == null)
                    {
                        // load the users of the instance
                        info.loadUsers(false);
                    }
                    setupUserList(pendingUpdates);
                }
                
                @Override
                public String getName()
                {
                    return "Initialize effective user";
                }
            });
        }        
    }

	public DataLoaderWizard(final DirectorMain appObject, final InstanceInfo ii) {
		super(ii, "dialogs/dataloader/data_loader_wizard", "%dataLoaderWizard.title", 555, 610);
		config.instanceInfo = ii;
		init(appObject);
		open();
	}

	public DataLoaderWizard(final DirectorMain appObject, final DatabaseInfo databaseInfo) {
		super(databaseInfo.ii, "dialogs/dataloader/data_loader_wizard", "%dataLoaderWizard.title", 555, 610);
		// System databases are never preselected; the database stays unset and must be chosen in
		// the wizard.
		if (!((DatabaseObject)databaseInfo.obj).sysObj)
		{
			config.databaseInfo = databaseInfo;
		}
		config.instanceInfo = databaseInfo.ii;
		init(appObject);
		open();
	}

	public DataLoaderWizard(final DirectorMain appObject, final TableInfo tableInfo) {
		super(tableInfo.ii, "dialogs/dataloader/data_loader_wizard", "%dataLoaderWizard.title", 555, 610);
		config.instanceInfo = tableInfo.ii;
		config.tableInfo = tableInfo;
		config.databaseInfo = tableInfo.getDatabase();
		init(appObject);
		open();
	}

	@Override
	protected boolean getHasWelcomePage()
	{
		return appObject.preferences.getShowDataLoaderWelcomePage();
	}


	ListButtonSelectionListener databasesListButtonSelectionListener = new ListButtonSelectionListener()
	{
		public void selectedIndexChanged(final ListButton listButton, final int previousSelectedIndex)
		{
		    // Mappings built for the previous database no longer apply once the selection changes.
		    invalidateDataMappings();
			databasesListButtonSelectedIndexChanged(false, false);
		}

		public void selectedItemChanged(final ListButton listButton, final Object previousSelectedItem)
		{
			// nothing to do
		}
	};


	private void databasesListButtonSelectedIndexChanged(final boolean initializing, final boolean forceRefresh)
	{
		executeLongRunningTask(new LongRunningTask()
		{
			@Override
			public void beforeTaskStarted()
			{
				// Navigation is disabled only for selection changes after startup; during
				// initialization it is left as it is.
				if (!initializing)
				{
					log("databasesListButtonSelectedIndexChanged method is disabling the navigation.", LogLevel.TRACE);
					disableNavigation();
				}
				// Card 0 is shown while the table list is loading, and card 1 is restored in
				// afterTaskFinished.
				tableCardPane.setSelectedIndex(0);
				storeDatabaseChoice();
			}

			@Override
			public void afterTaskFinished()
			{
				if (!initializing)
				{
					log("databasesListButtonSelectedIndexChanged method is enabling the navigation.", LogLevel.TRACE);
					enableNavigation();
				}
				if (existingTableRadioButton.isSelected())
				{
					handleExistingTablesConfig();
				}
				else
				{
					existingTablesWarningBoxPane.setVisible(false);
				}
				tableCardPane.setSelectedIndex(1);
				if (initializing)
				{
					// Only the initializing call counts down the latch, so later selection changes
					// never count it down again.
					backgroundInitializationLatch.countDown();
				}
			}

			@Override
			public void performTask(java.util.List<Runnable> pendingUpdates)
			{
				// During initialization the table names are reloaded only when forceRefresh is
				// set.
				if (!initializing || forceRefresh)
					refreshTableNamesImplementation(pendingUpdates, initializing);
			}
			
			
            @Override
            public String getName()
            {
                return "database list button selected index changed";
            }
		});
	}

	private void storeDatabaseChoice()
	{
	    // Selecting the first entry clears the stored database and shows the select-database
	    // warning.
	    if (isFirstItemSelected(databaseNameListButton))
	    {
	        config.databaseInfo = null;
			selectDatabaseWarningBoxPane.setVisible(true);
	    }
	    else
	    {
	        Object selectedItem = databaseNameListButton.getSelectedItem();
	        // When nothing is selected, the previously stored database is kept.
	        if (selectedItem != null)
	        {
	            // Items are matched by their string form; a name missing from databaseMap stores
	            // null.
	            config.databaseInfo = databaseMap.get(selectedItem.toString());
	        }
			selectDatabaseWarningBoxPane.setVisible(false);
	    }
	}

}
