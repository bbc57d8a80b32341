/*
 * Dialog for backing up a database. SpecifyListener switches between backing up all tables and
 * backing up a chosen set. It loads the table list once and keeps the chosen set in a
 * MasterDetailDialogState that survives repeated openings of the picker. verifyFields turns the
 * controls into a BackupOptions, rejects an empty table choice and drops all query connections.
 * performAction runs the backup and shows its output, going to review on exit value 0 and
 * otherwise retrying.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.BackupOptions;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.query.QueryConnection;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.Border;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.Spinner;

public class BackupDatabaseDialog extends UtilityDialogBase implements ButtonPressListener {

    protected DatabaseInfo di = null;

    /**
     * Shared by the all-tables and select-tables radio buttons and by the button that opens the
     * table picker.
     */
    private class SpecifyListener implements ButtonPressListener {

        @Override
        public void buttonPressed(Button button) {
            if (button.equals(allTables)) {
                // Choosing all tables shows the journaling options and clears any earlier table
                // picks, so a later switch back does not reuse them.
                selectTablesButton.setEnabled(false);
                journallingStatusBorder.setVisible(true);

                if (includedTables != null) {
                    includedTables.clearAllSelections();
                }
            } else if (button.equals(selectTables)) {
                selectTablesButton.setEnabled(true);
                journallingStatusBorder.setVisible(false);
            } else if (button.equals(selectTablesButton)) {
                // The table state is built only on the first open, after loading the tables if
                // they are not loaded yet. Later opens reuse it, so earlier picks stay selected.
                if (includedTables == null) {
                    if (di.tablesList == null) {
                        di.loadTables(ContextMenuType.TABLES_FOLDER, false);
                    }
                    // Copies the tables into a list that verifyFields indexes with the picker's
                    // selected indexes, so both must keep the same order.
                    accessibleTablesList = new ArrayList<TableInfo>();
                    for (TableInfo ti : di.tablesList) {
                    	accessibleTablesList.add(ti);
                    }
                    includedTables = new MasterDetailDialogState(accessibleTablesList);
                }

                MasterDetailDialogInfo mddi = new MasterDetailDialogInfo();
                mddi.dialogState = includedTables;
                mddi.windowTitle = Intl.getString("ckpdbDialog.selectTables");
                mddi.borderCaption = Intl.getString("ckpdbDialog.tablesToInclude");

                new MasterDetailDialog(mddi, getWindow());
            }
        }

    }

    private static final int GENERAL_PAGE_INDEX = 0;
    private static final int OPTIONS_PAGE_INDEX = 1;
    private static final int OUTPUT_PAGE_INDEX = 2;

    @BXML
    public RadioButton allTables;
    @BXML
    public RadioButton selectTables;
    @BXML
    public PushButton selectTablesButton;

    @BXML
    public RadioButton defaultJournaling;
    @BXML
    public RadioButton enableJournaling;
    @BXML
    public RadioButton disableJournaling;

    @BXML
    public RadioButton plusW;
    @BXML
    public RadioButton minusW;
    @BXML
    public Checkbox d;
    @BXML
    public Checkbox v;
    @BXML
    public Checkbox l;

    @BXML
    public Spinner mn;
    @BXML
    public Spinner mm;
    @BXML
    public Spinner ss;

    @BXML
    public Border journallingStatusBorder;

    @Override
    protected boolean needsNonblockingReads() {
        return true;
    }

    /**
     * Both stay null until the picker is first opened.
     */
    private MasterDetailDialogState includedTables = null;
    private List<TableInfo> accessibleTablesList = null;

    public BackupDatabaseDialog(DatabaseInfo di) {
        super(di, "dialogs/backup_database", "%backupDatabaseTitle", 950, 480);
        this.di = di;
        init(di);
        open();
    }

    private void init(DatabaseInfo di) {
        SpecifyListener specifyListener = new SpecifyListener();
        allTables.getButtonPressListeners().add(specifyListener);
        selectTables.getButtonPressListeners().add(specifyListener);
        selectTablesButton.getButtonPressListeners().add(specifyListener);
    }

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo helpInfo) {
        switch (helpInfo.getPageIndex()) {
            case GENERAL_PAGE_INDEX :
                return HelpTopic.BACKUP_DATABASE_DIALOG;
            case OPTIONS_PAGE_INDEX :
                return HelpTopic.BACKUP_DATABASE_DIALOG;
            case OUTPUT_PAGE_INDEX :
                return HelpTopic.BACKUP_DATABASE_DIALOG;
            default :
                throw new IndexOutOfBoundsException();
        }
    }
    private BackupOptions options;

    @Override
    protected boolean verifyFields() {
        options = new BackupOptions();

        // destroyAllPrevious, lock, verbose and wait come straight from their checkboxes and radio
        // buttons, whatever table scope is chosen.
        options.destroyAllPrevious = d.isSelected();
        // The journaling choice applies only to an all-tables backup. With selected tables, both
        // flags stay at their defaults.
        if (allTables.isSelected()) {
            options.enableJournaling = enableJournaling.isSelected();
            options.disableJournaling = disableJournaling.isSelected();
        }

        options.lockDatabase = l.isSelected();
        options.verbose = v.isSelected();
        options.wait = plusW.isSelected();

        int locationsAtOnce = (Integer) mn.getSelectedItem();
        // A count of 1 or less leaves locationsAtOnce at its default. For example, 3 sets it to 3.
        if (locationsAtOnce > 1) {
            options.locationsAtOnce = locationsAtOnce;
        }

        if (options.wait) {
            int min = (Integer) mm.getSelectedItem();
            int sec = (Integer) ss.getSelectedItem();
            // 0 minutes and 0 seconds leave timeout unset. 3 minutes and 5 seconds give "03:05".
            if (min != 0 || sec != 0) {
                options.timeout = String.format("%1$02d:%2$02d", min, sec);
            }
        }

        if (selectTables.isSelected()) {
            int tableCount = (includedTables == null) ? 0 : includedTables.getSelectedCount();

            // A table backup with no picks, or with the picker never opened, shows an error and
            // returns false.
            if (tableCount <= 0) {
                new MessageDialog(getWindow(), MessageType.ERROR, Intl.getString("ckpdbDialog.selectTablesError"));
                return false;
            }

            // The array is sized to the selected count and filled in index order with each picked
            // table's name.
            options.tableNames = new String[tableCount];
            int i = 0;
            for (Integer ix : includedTables.getSelectedIndexes()) {
                options.tableNames[i] = accessibleTablesList.get(ix).toString();
                i++;
            }
        }

        // Drops every open query connection before the backup process runs.
        QueryConnection.disconnectAll();
        return true;
    }

    @Override
    protected ActionResult performAction() {
        if (showProcessOutput(di.obj.backup(options)) == 0) {
            return GenericDialog.ActionResult.REVIEW;
        }
        return GenericDialog.ActionResult.RETRY;
    }
}
