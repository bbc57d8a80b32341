/*
 * Dialog for altering a database. verifyFields reads the selected radio buttons, spinners and
 * lists into a new AlterOptions and drops all query connections. performAction then passes those
 * options to the database object and shows the process output. The exit value and the console text
 * decide whether the dialog moves to review or stays open for another try. verifyFields must run
 * before performAction, because options is shared between them.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.AlterOptions;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.object.DatabaseObject;
import com.mimerio.query.QueryConnection;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.Spinner;
import org.apache.pivot.wtk.TextInput;

public class AlterDatabaseDialog extends UtilityDialogBase {

    protected DatabaseInfo di = null;

    private static final int GENERAL_PAGE_INDEX = 0;
    private static final int OUTPUT_PAGE_INDEX = 1;

    /**
     * Text searched for in the console output to spot the case where a checkpoint-deleting alter
     * fails because there is nothing to delete.
     */
    private static final String NO_CHECKPOINTS_AVAILABLE_TO_DELETE_MESSAGE =
            "ALTERDB: No checkpoints available to delete.";

    /**
     * When true, the no-checkpoints case shows an error and asks for a retry. When false, the same
     * case goes to review instead.
     */
    private boolean showErrorForNoCheckpointsToDelete = true;

    @BXML
    public TextInput databaseName;
    @BXML
    public RadioButton disable_journaling;
    @BXML
    public RadioButton delete_oldest_ckp;
    @BXML
    public RadioButton next_jnl_file;
    @BXML
    public RadioButton delete_invalid_ckp;
    @BXML
    public RadioButton disable_mvcc;
    @BXML
    public RadioButton enable_mvcc;
    @BXML
    public RadioButton enable_mustlog;
    @BXML
    public RadioButton disable_mustlog;
    @BXML
    public RadioButton init_jnl_blocks;
    @BXML
    public Spinner init_jnl_blocksn;
    @BXML
    public RadioButton jnl_block_size;
    @BXML
    public ListButton jnl_block_sizen;
    @BXML
    public RadioButton target_jnl_blocks;
    @BXML
    public Spinner target_jnl_blocksn;
    @BXML
    public RadioButton keep;
    @BXML
    public Spinner keepn;
    @BXML
    public RadioButton i;
    @BXML
    public ListButton normalization;
    @BXML
    public ListButton ucollation_name;
    @BXML
    public Checkbox v;

    public AlterDatabaseDialog(DatabaseInfo di) {
        super(di, "dialogs/alter_database", "%alterDatabaseTitle", 640, 522);
        this.di = di;
        init(di);
        open();
    }

    private void init(DatabaseInfo di) {
        this.databaseName.setText(di.toString());

        // Selecting the first entry in each list means verifyFields never reads a null item. For
        // example, the journal block size item is later parsed with Integer.parseInt.
        jnl_block_sizen.setSelectedIndex(0);
        normalization.setSelectedIndex(0);
        ucollation_name.setSelectedIndex(0);

        delete_oldest_ckp.setSelected(true); 
        delete_oldest_ckp.setSelected(false);
    }

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo helpInfo) {
        // Each page index maps to a help topic. Any index other than the two pages throws
        // IndexOutOfBoundsException.
        switch (helpInfo.getPageIndex()) {
            case GENERAL_PAGE_INDEX :
                return HelpTopic.ALTER_DATABASE_DIALOG;
            case OUTPUT_PAGE_INDEX :
                return HelpTopic.ALTERING_DATABASES;
            default :
                throw new IndexOutOfBoundsException();
        }
    }
    /**
     * Built fresh by verifyFields and read by performAction.
     */
    private AlterOptions options;

    @Override
    protected boolean verifyFields() {
        // A new AlterOptions on every check keeps flags from an earlier attempt out of this one.
        options = new AlterOptions();
        if (disable_journaling.isSelected()) {
            options.disableJournaling = true;
        }
        if (delete_oldest_ckp.isSelected()) {
            options.deleteOldestCheckpoint = true;
        }
        if (next_jnl_file.isSelected()) {
            options.nextJournalFile = true;
        }
        if (delete_invalid_ckp.isSelected()) {
            options.deleteInvalidCheckpoints = true;
        }
        if (disable_mvcc.isSelected()) {
            options.disableMVCC = true;
        }
        if (enable_mvcc.isSelected()) {
            options.enableMVCC = true;
        }
        if (enable_mustlog.isSelected()) {
            options.enableMustlog = true;
        }
        if (disable_mustlog.isSelected()) {
            options.disableMustlog = true;
        }
        if (init_jnl_blocks.isSelected()) {
            options.initJournalBlocks = (Integer) init_jnl_blocksn.getSelectedItem();
        }
        if (jnl_block_size.isSelected()) {
            // The block-size list holds strings, so the selected item is parsed into an int. Text
            // that is not a number would throw NumberFormatException.
            options.journalBlockSize = Integer.parseInt((String) jnl_block_sizen.getSelectedItem());
        }
        if (target_jnl_blocks.isSelected()) {
            options.targetJournalBlocks = (Integer) target_jnl_blocksn.getSelectedItem();
        }
        if (keep.isSelected()) {
            options.keep = (Integer) keepn.getSelectedItem();
        }
        if (i.isSelected()) {
            // List index 0 maps to normalization form C, and any other index maps to D.
            options.normalization = (normalization.getSelectedIndex() == 0)
                    ? AlterOptions.NormalizationForm.C
                    : AlterOptions.NormalizationForm.D;
            options.unicodeCollationName = ucollation_name.getSelectedItem().toString().trim();
        }
        if (v.isSelected()) {
            options.verbose = true;
        }
        // Drops every open query connection before the alter runs. The check itself never rejects
        // input, because it always returns true.
        QueryConnection.disconnectAll();
        return true;
    }

    @Override
    protected ActionResult performAction() {
        DatabaseObject dbObj = di.obj;
        // showProcessOutput returns the exit value of the alter process. An exit value of 0 leads
        // straight to review.
        int exitValue = showProcessOutput(dbObj.alter(options));

        if (exitValue == 0) {
            return GenericDialog.ActionResult.REVIEW;
        }

        // On failure, and only when one of the checkpoint-deleting options was chosen, the console
        // text is searched for the no-checkpoints message. The error dialog is queued, so the
        // RETRY result is returned first.
        if (delete_invalid_ckp.isSelected() || delete_oldest_ckp.isSelected() || keep.isSelected()) {
            String output = consoleLogText.getText();
            if (output != null && output.contains(NO_CHECKPOINTS_AVAILABLE_TO_DELETE_MESSAGE)) {
                if (showErrorForNoCheckpointsToDelete) {
                    ApplicationContext.queueCallback(new Runnable() {
                        @Override
                        public void run() {
                            error(Intl.getString("alterdbDialog.noCheckpointsAvailableError"));
                        }
                    });
                    return GenericDialog.ActionResult.RETRY;
                } else {
                    return GenericDialog.ActionResult.REVIEW;
                }
            }
        }

        // Any other failure keeps the dialog open for another try.
        return GenericDialog.ActionResult.RETRY;
    }
}
