/*
 * Gathers statistics-generation settings for a database into an OptimizeOptions object and runs it
 * through the DatabaseInfo's object. verifyFields turns checkboxes, spinners and format choices,
 * many inherited from StatisticsDialogBase, into flags, an sqlOpts string array, file names and
 * included and excluded table lists. performAction passes these to optimize and shows the process
 * output. A state listener on zs enables or clears the controls that depend on it, and two
 * FileBrowser instances fill the file fields from a local or remote chooser. verifyFields rejects
 * relative file paths, and on success disconnects all query connections before the action runs.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.OptimizeOptions;
import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.controls.LocalOrRemoteFileBrowser;
import com.mimerio.director.pivot.info.ColumnInfo;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.object.FileObjectManager;
import com.mimerio.object.InstanceObject;
import com.mimerio.query.QueryConnection;

import java.awt.Color;

import org.apache.commons.vfs2.FileObject;
import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.ButtonStateListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.Spinner;
import org.apache.pivot.wtk.TextInput;

/**
 * GUI dialog for specifying options and performing statistics generation
 * 
 */
public class GenerateStatisticsDialog extends StatisticsDialogBase implements ButtonStateListener, ButtonPressListener
{
    // dialog-specific interface elements
    @BXML
    public Checkbox zk;
    @BXML
    public Checkbox zs;
    @BXML
    public Checkbox zss;
    @BXML
    public Checkbox zdn;
    @BXML
    public Label zs1Label;
    @BXML
    public Spinner zs1;

    @BXML
    public Checkbox zv;
    @BXML
    public RadioButton plusW;
    @BXML
    public RadioButton minusW;
    @BXML
    public Checkbox l;

    @BXML
    public Checkbox zc;

    @BXML
    public Checkbox zcpk;
    @BXML
    public Checkbox ze;
    @BXML
    public Checkbox zfq;
    @BXML
    public Checkbox znt;
    @BXML
    public Checkbox zh;
    @BXML
    public Checkbox zlr;
    @BXML
    public Checkbox zns;

    @BXML
    public Spinner zr;
    @BXML
    public Spinner zu;

    @BXML
    public Checkbox zw;
    @BXML
    public Checkbox zx;

    @BXML
    public TextInput ifilename;
    @BXML
    public PushButton browseInputFiles;
    @BXML
    public Checkbox zp;
    @BXML
    public Spinner zn;

    @BXML
    public TextInput ofilename;
    @BXML
    public PushButton browseOutputFiles;
    @BXML
    public Checkbox zhex;

    /**
     * Copied from databaseName's style and given to zs1Label so that the label greys out when
     * disabled.
     */
    private Color disabledColor;

    // object to be filled in based on user selections
    private OptimizeOptions options;

    /**
     * Constructs the dialog and its elements
     * @param dbInfo Database to run on
     */
    public GenerateStatisticsDialog(DatabaseInfo dbInfo)
    {
        super(dbInfo, "dialogs/generate_statistics", "%generateStatisticsTitle", 676, 500);

        di = dbInfo;

        // databaseName's own disabledColor style is read once here and reused for zs1Label.
        disabledColor = (Color) databaseName.getStyles().get("disabledColor");

        // If the user disables -zs, disable the sampling percentage spinner also
        zs1Label.getStyles().put("disabledColor", disabledColor);
        // Starts disabled; stateChanged turns it on only when zs becomes selected.
        zs1.setEnabled(false); // disabled by default
        // The dialog listens for state changes only on zs, although stateChanged also checks which
        // button fired.
        zs.getButtonStateListeners().add(this);

        // Setup file browser buttons
        browseInputFiles.getButtonPressListeners().add(new FileBrowser(ifilename, LocalOrRemoteFileBrowser.Mode.OPEN));
        // Input uses OPEN mode and output uses SAVE_AS, each writing into its own text field.
        browseOutputFiles.getButtonPressListeners().add(new FileBrowser(ofilename, LocalOrRemoteFileBrowser.Mode.SAVE_AS));

        open();
    }

    /**
     * previousState UNSELECTED means the button has just become selected. On deselection zss and
     * zdn are also cleared so verifyFields cannot read stale choices; zs1 keeps its value, but
     * verifyFields reads it only while zs is selected.
     */
    public void stateChanged(Button button, Button.State previousState)
    {
        boolean enabled = previousState == Button.State.UNSELECTED;

        if (button.equals(zs))
        {
            if (enabled)
            {
                zss.setEnabled(true);
                zs1Label.setEnabled(true);
                zs1.setEnabled(true);
                zdn.setEnabled(true);
            }
            else
            {
                zss.setEnabled(false);
                zss.setSelected(false);
                zs1Label.setEnabled(false);
                zs1.setEnabled(false);
                zdn.setEnabled(false);
                zdn.setSelected(false);
            }
        }
        // Forces zs1Label to re-lay out and repaint with its new enabled state.
        zs1Label.invalidate();
    }

    /**
     * Implements ButtonPressListener for the tiny "browse" buttons to browse input and output files
     */
    private class FileBrowser implements ButtonPressListener
    {
        /**
         * Each instance is bound to one text field and one browser mode for its lifetime.
         */
        private TextInput textInput;
        private LocalOrRemoteFileBrowser.Mode mode;

        public FileBrowser(TextInput textInput, LocalOrRemoteFileBrowser.Mode mode)
        {
            this.textInput = textInput;
            this.mode = mode;
        }

        public void buttonPressed(Button button)
        {
            // The wait cursor is restored in the finally block, even when the browser throws.
            Cursor cursor = AppUtil.setWaitCursor(button);
            try
            {
                // The browser is built from the instance object, so chosen paths may be on a
                // remote host.
                LocalOrRemoteFileBrowser browser = new LocalOrRemoteFileBrowser(di.ii.getInstanceObject(), mode);
                browser.run(dialogTemplate, new LocalOrRemoteFileBrowser.Results.Adapter()
                {
                    public void process(FileObject rootDirectory, List<FileObject> selectedFiles)
                    {
                        // Only the first selected file is used; a null or empty selection leaves
                        // the text unchanged.
                        if ((selectedFiles != null) && (selectedFiles.getLength() > 0))
                            textInput.setText(FileObjectManager.getFullPath(selectedFiles.get(0)));
                    }
                });
            }
            finally
            {
                AppUtil.restoreCursor(cursor);
            }
        }
    }

    protected HelpTopic getHelpTopic(DialogHelpInfo info)
    {
        // Maps wizard pages 0 to 4 to their help topics; any other index throws
        // IndexOutOfBoundsException.
        switch(info.getPageIndex())
        {
            case 0:
                return HelpTopic.GENERATE_STATISTICS_DIALOG;
            case 1:
                return HelpTopic.OPTIONS_PAGE_GENERATE_STATISTICS_DIALOG;
            case 2:
                return HelpTopic.DISPLAY_FORMATTING_PAGE_GENERATE_STATISTICS_DIALOG;
            case 3:
                return HelpTopic.INPUT_OUTPUT_FILES_GENERATE_STATISTICS_DIALOG;
            case 4:
                return HelpTopic.OUTPUT_LOG_GENERATE_STATISTICS_DIALOG;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    protected boolean verifyFields()
    {
        InstanceObject instObj = di.ii.getInstanceObject();
        options = new OptimizeOptions();

        // The effective user is set only when it differs from the default, ignoring case, and is
        // stored delimited.
        if (!effectiveUser.equalsIgnoreCase(defaultUser))
            options.effUser = instObj.delimitIdentifier(effectiveUser);

        ArrayList<String> sqlOpts = new ArrayList<>(); 

        if (l.isSelected())
            sqlOpts.add("-l");

        // Each option is its letter followed directly by the selected value, with no separator.
        sqlOpts.add(String.format("-c%s", cN.getSelectedItem()));
        sqlOpts.add(String.format("-t%s", tN.getSelectedItem()));

        sqlOpts.add(String.format("-i1%s", i1N.getSelectedItem()));
        sqlOpts.add(String.format("-i2%s", i2N.getSelectedItem()));
        sqlOpts.add(String.format("-i4%s", i4N.getSelectedItem()));

        Object M = f4xMN2.getSelectedItem();
        Object N = f4xMN3.getSelectedItem();
        String x = ((FloatFormat) f4xMN1.getSelectedItem()).toOptionString();
        // Example: with M at 10 and N at 3, the option is "-f4", then the format's option string,
        // then "10.3".
        sqlOpts.add(String.format("-f4%s%s.%s", x, M, N));

        M = f8xMN2.getSelectedItem();
        N = f8xMN3.getSelectedItem();
        x = ((FloatFormat) f8xMN1.getSelectedItem()).toOptionString();
        sqlOpts.add(String.format("-f8%s%s.%s", x, M, N));

        if (plusW.isSelected())
            sqlOpts.add("+w");

        // Pivot's ArrayList.toArray takes the array class and returns a String array.
        options.sqlOpts = sqlOpts.toArray(String[].class);

        String iFilename = ifilename.getText().trim();
        // An empty input file name leaves iFilename, zp and zn unset; a non-empty one must be an
        // absolute path.
        if (!iFilename.isEmpty())
        {
            if (!instObj.isAbsolutePath(iFilename))
            {
                // Returning false here stops the action, so nothing is built into the table lists.
                error("%gdNeedFullPath");
                return false;
            }

            options.iFilename = iFilename;
            options.zp = zp.isSelected();
            options.zn = (Integer) zn.getSelectedItem();
        }

        String oFilename = ofilename.getText().trim();
        if (!oFilename.isEmpty())
        {
            if (!instObj.isAbsolutePath(oFilename))
            {
                error("%gdNeedFullPath");
                return false;
            }
            options.oFilename = oFilename;
            options.zhex = zhex.isSelected();
        }

        options.zc = zc.isSelected();
        options.zcpk = zcpk.isSelected();
        options.zdn = zdn.isSelected();
        options.ze = ze.isSelected();
        options.zfq = zfq.isSelected();
        options.zh = zh.isSelected();
        options.zk = zk.isSelected();
        options.zlr = zlr.isSelected();
        options.zns = zns.isSelected();
        options.znt = znt.isSelected();

        // With zs on, the one spinner value goes to zss if zss is selected and to zs otherwise, so
        // only one is set; with zs off, neither is set.
        if (zs.isSelected())
        {
            if (zss.isSelected())
            {
                int intPercent = (Integer) zs1.getSelectedItem();
                options.zss = intPercent;
            }
            else
            {
                int intPercent = (Integer) zs1.getSelectedItem();
                options.zs = intPercent;
            }
        }

        options.zr = (Integer) zr.getSelectedItem();
        options.zu = (Integer) zu.getSelectedItem();

        options.zv = zv.isSelected();
        options.zw = zw.isSelected();
        options.zx = zx.isSelected();

        // Now for the trickiest part: working out which tables are included...

        // First count how many tables and indexes we're going to include
        int tableCount = includedTablesAndCols == null ? 0 : includedTablesAndCols.getSelectedCount();
        int indexTableCount = includedIndexTables == null ? 0 : includedIndexTables.getSelectedCount();

        // rTables stays unset when nothing is selected, and otherwise holds exactly one slot for
        // each selected table and index table.
        if ((tableCount + indexTableCount) > 0)
            options.rTables = new OptimizeOptions.TableAndCols[tableCount + indexTableCount];

        // One index fills rTables across both loops: for example, 2 tables and 1 index table fill
        // slots 0 and 1, then 2.
        int i = 0;

        if (tableCount > 0)
        {
            // It's a table, so we need to find the columns

            for (Integer ix : includedTablesAndCols.getSelectedIndexes())
            {
                String rTable = instObj.delimitIdentifier(accessibleTablesList.get(ix).getName());
                String[] aCols = null;

                // A table with no selected columns is stored with a null column array.
                int columnCount = includedTablesAndCols.getSelectedCount(ix);

                if (columnCount > 0)
                {
                    aCols = new String[columnCount];
                    int j = 0;

                    for (Integer iy : includedTablesAndCols.getDetails(ix).getSelectedIndexes())
                    {
                        // ix indexes accessibleTablesList and iy that table's columns, so the
                        // lists must be in the same order as the selection widgets.
                        aCols[j] = instObj.delimitIdentifier(accessibleTablesList.get(ix).columns.get(iy).getName());
                        j++;
                    }
                }

                options.rTables[i] = new OptimizeOptions.TableAndCols(rTable, aCols);
                i++;
            }
        }

        if (indexTableCount > 0)
        {
            for (Integer ix : includedIndexTables.getSelectedIndexes())
            {
                String rTable = accessibleIndexTablesList.get(ix).getName();
                // Index table names are used without delimiting
                options.rTables[i] = new OptimizeOptions.TableAndCols(rTable, null);
                i++;
            }
        }

        // Now the tables that have been explicitly excluded

        int xrTableCount = excludedTables == null ? 0 : excludedTables.getSelectedCount();
        // The excluded names are delimited like the included ones and written to their own array.
        if (xrTableCount > 0)
        {
            options.xrTables = new String[xrTableCount];

            // i is reset because xrTables is a separate array starting at 0.
            i = 0;

            for (Integer ix : excludedTables.getSelectedIndexes())
            {
                options.xrTables[i] = instObj.delimitIdentifier(accessibleTablesList.get(ix).getName());
                i++;
            }
        }

        // Closes all query connections each time validation succeeds, before performAction runs.
        QueryConnection.disconnectAll();
        return true;
    }

    @Override
    protected ActionResult performAction()
    {
        // A process result of 0 moves to the review page; any other value offers a retry.
        if(showProcessOutput(di.obj.optimize(options)) == 0)
            return ActionResult.REVIEW;
        else
            return ActionResult.RETRY;
    }
}
