package com.mimerio.director.pivot.dialogs.dataloader;
import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.director.pivot.controls.LocalOrRemoteFileBrowser;
import com.mimerio.director.pivot.dialogs.CreateDatabaseSheet;
import com.mimerio.director.pivot.dialogs.DialogUtil;
import com.mimerio.director.pivot.dialogs.GenericWizard;
import com.mimerio.director.pivot.dialogs.LogLevel;
import com.mimerio.director.pivot.dialogs.MessageDialog;
import com.mimerio.director.pivot.dialogs.RequestUserNamePasswordDialog;
import com.mimerio.director.pivot.dialogs.ResultListener;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.FileObjectManager;
import com.mimerio.object.LoadFileObject;
import com.mimerio.object.StorageStructure;
import com.mimerio.object.TableObject;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.vfs2.FileObject;
import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.collections.Sequence;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.CardPane;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.ImageView;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.TextInput;

public class DataLoaderWizard extends GenericWizard implements ButtonPressListener,
        ListButtonSelectionListener {

    // The following variables are injected from the associated .bxml file.
    @BXML private ListView filesListView;

    @BXML private RadioButton newTableRadioButton;
    @BXML private RadioButton existingTableRadioButton;

    @BXML private ListButton databaseNameListButton;
    @BXML private ListButton existingTableNamesListButton;

    @BXML private ListButton dataTypeRecognitionListButton;
    @BXML private Label dataTypeRecognitionLabel;
    @BXML private TextInput newTableNameTextInput;

    @BXML private BoxPane existingTablesWarningBoxPane;
    @BXML private Label existingTablesWarningLabel;
    @BXML private ImageView tablesRefreshImageView;

    @BXML private Checkbox journalingCheck;
    @BXML private Checkbox duplicatesCheck;
    @BXML private ListButton pageSizeList;
    @BXML private Label pageSizeLabel;
    @BXML private BoxPane selectDatabaseWarningBoxPane;

    @BXML private CardPane databaseCardPane;
    @BXML private CardPane tableCardPane;

    @BXML public Checkbox partitioningCheck;

    @BXML public Checkbox locationsCheck;
    @BXML public ListButton locationTypeList;

    private final CountDownLatch backgroundInitializationLatch = new CountDownLatch(BACKGROUND_INITIALIZATION_TASK_COUNT);

    private boolean hasCurrentUserDataMappings;
    public boolean hasCurrentPartitionMappings;

    private DirectorMain appObject;
    boolean needsColumnOptionsGuessing = true;
    String generatedTableName = null;
    String coreName;
    Map<String, DatabaseInfo> databaseMap;
    Map<String, TableObject> tablesMap;
    private CreateDatabaseSheet createDatabaseDialog = null;
    private DataLoaderWizardConfig config = new DataLoaderWizardConfig();

    public boolean hasUserManuallyChangedTableName = false;

    /**
     * Options that apply only to creating a table follow the new-table radio button, and the
     * existing-table list is enabled only in the opposite state.
     */
    private void destinationRadioButtonChangedHandler() {
        boolean newTable = newTableRadioButton.isSelected();
        newTableNameTextInput.setEnabled(newTable);
        dataTypeRecognitionLabel.setEnabled(newTable);
        dataTypeRecognitionListButton.setEnabled(newTable);
        existingTableNamesListButton.setEnabled(!newTable);
        journalingCheck.setEnabled(newTable);
        duplicatesCheck.setEnabled(newTable);
        locationsCheck.setEnabled(newTable);
        locationTypeList.setEnabled(newTable);
        partitioningCheck.setEnabled(newTable);

        pageSizeLabel.setEnabled(newTable);
        pageSizeList.setEnabled(newTable);

        if (!newTable) {
            handleExistingTablesConfig();
        } else {
            existingTablesWarningBoxPane.setVisible(false);
        }
    }

    private void handleExistingTablesConfig() {
        // The table list always holds the "Select" prompt, so a length of 1 or less means the
        // database has no user tables. The refresh icon is shown only in that case, not when no
        // database is chosen.
        if (config.databaseInfo != null) {
            // There will always be at least one item (the "Select" prompt item).
            if (existingTableNamesListButton.getListData().getLength() <= 1) {
                existingTableNamesListButton.setEnabled(false);
                existingTablesWarningLabel.setText(
                        Intl.getString("dataLoaderWizard.destinationPage.warningNoUserTables"));
                tablesRefreshImageView.setVisible(true);
                existingTablesWarningBoxPane.setVisible(true);
            } else {
                existingTablesWarningBoxPane.setVisible(false);
                existingTableNamesListButton.setEnabled(true);
            }
        } else {
            existingTableNamesListButton.setEnabled(false);
            existingTablesWarningLabel.setText(
                    Intl.getString("dataLoaderWizard.destinationPage.warningSelectDatabase"));
            tablesRefreshImageView.setVisible(false);
            existingTablesWarningBoxPane.setVisible(true);
        }
    }

    /**
     * Unsaved changes are flagged only when at least one file is listed. The first file is
     * selected so the page always has a current item.
     */
    private void afterSelectingDataFiles() {
        filesListView.setListData(config.dataSourceOptions.dataFiles);

        boolean hasFiles = filesListView.getListData().getLength() > 0;
        if (hasFiles) {
            hasUnsavedChanges = true;
            filesListView.setSelectedIndex(0);
        }

        handleDataSourcePageMessage();
        handleParallelLoadOptionVisibility();
        filesListView.requestFocus();
    }

    /**
     * Files are deduplicated by full path, and a file whose path resolves to null is ignored.
     * Adding a file invalidates existing user or partition mappings and forces the destination
     * back to a new table, because the mappings no longer fit the file set.
     */
    private void addOneDataFile(FileObject file, boolean remoteFile, boolean localInstance) {

        String canonicalFilePath = FileObjectManager.getFullPath(file);
        if (null != canonicalFilePath &&
                !config.dataSourceOptions.canonicalFilePaths.contains(canonicalFilePath)) {
            config.dataSourceOptions.canonicalFilePaths.add(canonicalFilePath);
            config.dataSourceOptions.dataFiles.add(new LoadFileObject(file, remoteFile, localInstance));

            // The column options have to be worked out again for the changed file set.
            needsColumnOptionsGuessing = true;

            if (hasCurrentUserDataMappings || hasCurrentPartitionMappings) {
                invalidateDataMappings();
                newTableNameTextInput.setText("");
                newTableRadioButton.press();
            }

            newTableNameTextInput.setText("");
        }
    }

    private void browseForLocalDataFiles(Button chooseFileButton) {
        log("Browsing for local data files.");

        Cursor previousCursor = AppUtil.setWaitCursor(chooseFileButton);

        try {
            LocalOrRemoteFileBrowser browser =
                    new LocalOrRemoteFileBrowser(LocalOrRemoteFileBrowser.Mode.OPEN_MULTIPLE, null);

            browser.run(dialogTemplate.getWindow(), new LocalOrRemoteFileBrowser.Results.Adapter() {

                @Override
                public void process(FileObject rootDirectory, List<FileObject> selectedFiles) {

                    for (FileObject file : selectedFiles) {
                        addOneDataFile(file, false, config.isLocalInstance);
                    }

                    afterSelectingDataFiles();
                }

                @Override
                public void handleException(Throwable exception) {
                    MessageDialog.showException(dialogTemplate.getWindow(), exception);
                }

            });
        } finally {
            AppUtil.restoreCursor(previousCursor);
        }
    }

    /**
     * Browsing the instance's file system needs an authenticated OS user. After a successful login
     * the method calls itself again to continue. A cancelled or failed login only shows an info
     * message.
     */
    private void browseForDataFiles(final LocalOrRemoteFileBrowser.BrowsingMode browsingMode, final Button chooseFileButton) {
        if (!config.instObj.hasAuthenticatedOSUser()) {
            new RequestUserNamePasswordDialog(appObject, config.instanceInfo, false, new ResultListener<Boolean>() {
                @Override
                public void execute() {
                    if (result) {
                        browseForDataFiles(browsingMode, chooseFileButton);
                    } else {
                        AppUtil.info("%dataLoaderWizard.requiresOsAuthentication",
                                dialogTemplate.getWindow());
                    }
                }
            }, dialogTemplate.getWindow());

            return;
        }

        log("Browsing for data files.");

        Cursor previousCursor = AppUtil.setWaitCursor(chooseFileButton);

        try {
            LocalOrRemoteFileBrowser browser =
                    new LocalOrRemoteFileBrowser(config.instObj,
                            LocalOrRemoteFileBrowser.Mode.OPEN_MULTIPLE, browsingMode);

            browser.run(dialogTemplate.getWindow(), new LocalOrRemoteFileBrowser.Results.Adapter() {

                @Override
                public void process(FileObject rootDirectory, List<FileObject> selectedFiles) {

                    for (FileObject file : selectedFiles) {
                        // Files chosen here are flagged as remote, unlike those from
                        // browseForLocalDataFiles.
                        addOneDataFile(file, true, config.isLocalInstance);
                    }

                    afterSelectingDataFiles();
                }

                @Override
                public void handleException(Throwable exception) {
                    MessageDialog.showException(dialogTemplate.getWindow(), exception);
                }

            });
        } finally {
            AppUtil.restoreCursor(previousCursor);
        }
    }

    /**
     * Like the other delimiter checks, the input is trimmed first, so a lone space or tab typed
     * literally becomes empty and fails. Those must be entered as escapes such as "\t". A null
     * argument throws NullPointerException at trim().
     */
    private boolean isSubstitutionValid(String substitution) {
        substitution = substitution.trim();
        return
                (substitution.length() == 1) ||
                        isValidEscapeCharcter(substitution);
    }

    private boolean isCharacterSetValid(String characterSet) {
        return !CharUtil.isNullOrEmpty(characterSet);
    }

    private boolean isRowDelimiterValid(String rowDelimiter) {
        rowDelimiter = rowDelimiter.trim();
        return
                (rowDelimiter.length() == 1) ||
                        isValidEscapeCharcter(rowDelimiter);
    }

    private boolean isColumnDelimiterValid(String columnDelimiter) {
        columnDelimiter = columnDelimiter.trim();
        return
                (columnDelimiter.length() == 1) ||
                        isValidEscapeCharcter(columnDelimiter);
    }

    private boolean isQuoteCharacterValid(String quoteCharacter) {
        quoteCharacter = quoteCharacter.trim();
        return
                (quoteCharacter.length() == 1) ||
                        isValidEscapeCharcter(quoteCharacter);
    }

    private boolean isEscapeCharacterValid(String escapeCharacter) {
        escapeCharacter = escapeCharacter.trim();
        return
                (escapeCharacter.length() == 1) ||
                        isValidEscapeCharcter(escapeCharacter);
    }

    /**
     * Any null-value text, including empty, is accepted.
     */
    private boolean isNullValueValid(String nullCharacter) {
        return true;
    }

    /**
     * Accepts only the backslash escape forms: two characters (backslash plus one of \\ a b f n r
     * t v), four (backslash plus three digits, e.g. "\101") or six (backslash, 'u', then digits).
     * Anything else, including null, is rejected.
     */
    private boolean isValidEscapeCharcter(String escapeSequence) {
        if (escapeSequence == null) {
            return false;
        }

        escapeSequence = escapeSequence.trim();
        int length = escapeSequence.length();

        // Rejecting other lengths up front means every read below stays inside the string, so
        // read() never returns -1.
        switch (length) {
            case 2:
            case 4:
            case 6:
                break;
            default:
                // All valid escape sequences have lengths of 2, 4, or 6
                return false;

        }

        boolean result = false;
        Reader reader = new StringReader(escapeSequence);

        try {
            char first = (char) reader.read();

            if (first != '\\') {
                result = false;
            } else {
                char secondChar = (char) reader.read();

                if (length == 2) {
                    switch (secondChar) {
                        case '\\':
                        case 'a':
                        case 'b':
                        case 'f':
                        case 'n':
                        case 'r':
                        case 't':
                        case 'v':
                            result = true;
                            break;
                        default:
                            // secondChar is not a valid escape for a length of 2
                    }
                } else if (length == 4) {
                    // Character.isDigit accepts any Unicode digit, not only ASCII 0-9.
                    if (Character.isDigit(secondChar) &&
                            Character.isDigit(reader.read()) &&
                            Character.isDigit(reader.read())) {

                        result = true;
                    }
                } else if (length == 6) {
                    if (secondChar == 'u' &&
                            Character.isDigit(reader.read()) &&
                            Character.isDigit(reader.read()) &&
                            Character.isDigit(reader.read())) {

                        result = true;
                    }
                }
            }

            reader.close();
        } catch (Exception exception) {
            result = false;
        }

        return result;

    }

    @SuppressWarnings("unchecked")
    private void removeFilesButtonClickHandler() {
        log("In Remove Files Button Click Handler", LogLevel.DEBUG);
        Sequence<LoadFileObject> selectedItems = (Sequence<LoadFileObject>) filesListView.getSelectedItems();

        // The first selected position is remembered so that, after removal, the selection stays at
        // the same position or moves to the new last item. Example: 5 files, index 4 selected, 2
        // removed, so the length is 3 and the index becomes 2. An index of -1 (nothing selected)
        // passes through unchanged.
        int index = filesListView.getSelectedIndex();

        for (int i = 0; i < selectedItems.getLength(); i++) {
            LoadFileObject file = selectedItems.get(i);

            // The path set is keyed by this string, so removing the file also lets the same path
            // be added again later.
            String canonicalFilePath = file.toString();
            if (canonicalFilePath != null) {
                log(String.format("Removing: %1$s", canonicalFilePath), LogLevel.DEBUG);
                config.dataSourceOptions.canonicalFilePaths.remove(canonicalFilePath);
            }

            config.dataSourceOptions.dataFiles.remove(file);
        }

        log("Setting list data.", LogLevel.TRACE);
        filesListView.setListData(config.dataSourceOptions.dataFiles);

        int length = config.dataSourceOptions.dataFiles.getLength();
        if (length > 0) {
            if (index > length - 1) {
                index = length - 1;
            }

            log("Setting selected index: " + index, LogLevel.TRACE);
            filesListView.setSelectedIndex(index);
        }

        handleParallelLoadOptionVisibility();
        handleDataSourcePageMessage();
    }

    /**
     * Runs two chained background tasks: this one, then refreshTableNames with the same flag.
     * Outside initialization, navigation disabled here is re-enabled only when the table refresh
     * finishes.
     */
    private void refreshDatabaseList(final String selectedDatabaseName, final boolean initializing) {
        executeLongRunningTask(new LongRunningTask() {
            @Override public void beforeTaskStarted() {
                if (!initializing) {
                    log("refreshDatabaseList method is disabling the navigation.", LogLevel.TRACE);
                    disableNavigation();
                }
                // Card 0 is shown while loading and card 1 afterwards, for both the database and
                // the table panes.
                databaseCardPane.setSelectedIndex(0);
                tableCardPane.setSelectedIndex(0);
            }

            @Override public void afterTaskFinished() {
                databaseCardPane.setSelectedIndex(1);
                refreshTableNames(null, initializing);
            }

            @SuppressWarnings("hiding")
            @Override public void performTask(java.util.List<Runnable> pendingUpdates) {
                databaseNameListButton.clear();
                final List<String> databases = getDatabasesListData();
                // Widget updates are queued in pendingUpdates instead of being made from
                // performTask.
                pendingUpdates.add(new Runnable() {
                    @SuppressWarnings("synthetic-access")
                    @Override public void run() {
                        databaseNameListButton.setListData(databases);
                        // Index 0 is the "Select" prompt. A requested database name then overrides
                        // it, and the name is looked up in databaseMap for config.databaseInfo.
                        databaseNameListButton.setSelectedIndex(0);

                        if (selectedDatabaseName != null) {
                            databaseNameListButton.setSelectedItem(selectedDatabaseName);
                            config.databaseInfo = databaseMap.get(selectedDatabaseName);
                            selectDatabaseWarningBoxPane.setVisible(false);
                            log(String.format("Setting selected database to : '%1$s'", selectedDatabaseName));

                        } else {
                            config.databaseInfo = null;
                            selectDatabaseWarningBoxPane.setVisible(true);
                            log("Setting selected index to 0.", LogLevel.DEBUG);
                        }
                    }
                });
            }

            @Override public String getName() { return "Refresh database list"; }
        });
    }

    /** Loads the databases if needed, stores them in <code>databaseMap</code> and
     * returns the names of the non-system databases, preceded by the "Select" prompt.
     */
    private List<String> getDatabasesListData() {
        log("Refreshing database list.");

        // Databases are loaded only when not already cached on info.
        if (info.dbs == null) {
            info.loadDatabases(false);
        }

        databaseMap = info.dbs;
        List<String> databases = new ArrayList<>();

        // First item in the list is the "Select" prompt.
        databases.add(Intl.getString("dataLoaderWizard.select"));
        for (DatabaseInfo databaseInfo : databaseMap.values()) {
            // System databases are never offered. Because the prompt is always first, a list of
            // length 2 means exactly one user database.
            if (!((DatabaseObject) databaseInfo.obj).sysObj) {
                databases.add(databaseInfo.getName());
            }
        }

        return databases;
    }

    private void refreshTableNames(final String selectedItem, final boolean initializing) {
        executeLongRunningTask(new LongRunningTask() {
            @Override public void beforeTaskStarted() {
                tableCardPane.setSelectedIndex(0);
            }

            @Override public void afterTaskFinished() {
                tableCardPane.setSelectedIndex(1);
                if (selectedItem != null) {
                    existingTableNamesListButton.setSelectedItem(selectedItem);
                }

                // During initialization, a preset non-system table switches the destination to the
                // existing-table option. Otherwise, when only one user database exists, it is
                // chosen automatically.
                if (initializing) {
                    boolean forceRefresh = false;
                    if (config.tableInfo != null &&
                            !((TableObject) config.tableInfo.obj).sysObj) {
                        existingTableRadioButton.setSelected(true);
                        destinationRadioButtonChangedHandler();
                        existingTableNamesListButton.setSelectedItem(config.tableInfo.getName());
                    } else if (isFirstItemSelected(databaseNameListButton) &&
                            databaseNameListButton.getListData().getLength() == 2) {
                        databaseNameListButton.setSelectedIndex(1);
                        // The selection listener is not registered yet, so
                        // the refresh it would do has to be forced.
                        forceRefresh = true;
                    }
                    databasesListButtonSelectedIndexChanged(true, forceRefresh);
                    // The listener is registered only after the initial selection is made, so the
                    // selections above do not trigger it.
                    databaseNameListButton.getListButtonSelectionListeners().add(databasesListButtonSelectionListener);
                    // This is one of the tasks the initialization latch waits for. It is counted
                    // down only on the initializing path.
                    backgroundInitializationLatch.countDown();
                } else {
                    enableNavigation();
                }
            }

            @Override public void performTask(java.util.List<Runnable> pendingUpdates) {
                refreshTableNamesImplementation(pendingUpdates, initializing);
            }

            @Override public String getName() { return "Refresh table names"; }
        });
    }

    private void refreshTableNamesImplementation(java.util.List<Runnable> pendingUpdates, boolean initializing) {
        log("Refreshing table names.");

        final List<String> tableNames = new ArrayList<>();

        // First item is the "Select" prompt.
        tableNames.add(Intl.getString("dataLoaderWizard.select"));
        // tablesMap stays null when no database is selected.
        tablesMap = null;

        if (config.databaseInfo != null) {
            if (config.databaseInfo.tablesList == null) {
                config.databaseInfo.loadTables(ContextMenuType.TABLES_FOLDER, false);
            }

            tablesMap = new HashMap<>();
            int tableCount = 0;


            for (TableObject currTable : ((DatabaseObject) config.databaseInfo.obj).tablesList) {
                // System tables are skipped, and on an X100 instance only tables with X100 storage
                // are listed.
                if (currTable.sysObj ||
                        (config.instanceInfo.isX100() && currTable.storageStructure != StorageStructure.X100)) {
                    log(String.format("Skipping: %1$s", currTable.name), LogLevel.TRACE);
                } else {
                    tableCount++;
                    tableNames.add(currTable.name);
                    tablesMap.put(currTable.name, currTable);
                    log(String.format("Found: %1$s", currTable.name), LogLevel.DEBUG);
                }
            }
        }

        // Generate a new table name unless the user has typed one
        // or the wizard is still initializing.
        if (!hasUserManuallyChangedTableName &&
                !initializing) {
            generatedTableName = generateTableName();
            pendingUpdates.add(new Runnable() {
                @SuppressWarnings("synthetic-access")
                @Override public void run() {
                    newTableNameTextInput.setText(generatedTableName);
                }
            });
        }

        pendingUpdates.add(new Runnable() {
            @SuppressWarnings("synthetic-access")
            @Override public void run() {
                existingTableNamesListButton.clear();
                existingTableNamesListButton.setListData(tableNames);

                // coreName is preselected when it names an existing table; otherwise the prompt is
                // selected.
                if (coreName != null &&
                        tableNames.indexOf(coreName) != -1) {
                    existingTableNamesListButton.setSelectedItem(coreName);
                } else {
                    existingTableNamesListButton.setSelectedIndex(0);
                }
            }
        });
    }

    private void newDatabasePushButtonClickHandler() {
        DialogCloseListener newDatabaseDialogCloseListener = new DialogCloseListener() {
            @Override
            public void dialogClosed(Dialog dialog, boolean call) {
                // Only a successfully created database, with a non-null name, triggers a reload
                // and selection of the new database. The wizard controls are re-enabled however
                // the sheet was closed.
                String newlyCreatedDatabaseName = createDatabaseDialog.getNewlyCreatedDatabaseName();
                if (newlyCreatedDatabaseName != null) {
                    info.getDatabases(false);
                    refreshDatabaseList(newlyCreatedDatabaseName, false);
                    if (info.dbs != null) {
                        storeDatabaseChoice();
                    }
                }

                ensureEnabled();
            }
        };

        createDatabaseDialog = new CreateDatabaseSheet(info, false);
        DialogUtil.openChildDialog(createDatabaseDialog.getDialogTemplate(),
                dialogTemplate.getWindow(), newDatabaseDialogCloseListener);
    }

}
