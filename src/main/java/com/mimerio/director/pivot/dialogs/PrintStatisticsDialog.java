/*
 * Turns the dialog's controls into command-line options for a statdump run and then runs it. The
 * constructor wires the browse button to a save-as file browser that fills the output-file field,
 * then opens the dialog. verifyFields builds a fresh StatdumpOptions from the controls and the
 * table selections and stores it in options. performAction passes that stored object to statdump,
 * so it relies on verifyFields having run and succeeded first.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.StatdumpOptions;
import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.controls.LocalOrRemoteFileBrowser;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.object.FileObjectManager;
import com.mimerio.object.InstanceObject;
import com.mimerio.query.QueryConnection;

import org.apache.commons.vfs2.FileObject;
import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.Spinner;
import org.apache.pivot.wtk.TextInput;

/**
 * The backing class for the "dialogs/print_statistics" XML description.
 */
public class PrintStatisticsDialog extends StatisticsDialogBase {

	// Reflective binding to display fields
	
	@BXML public Checkbox zk;
	@BXML public RadioButton plusW;
	@BXML public RadioButton minusW;
	@BXML public Checkbox zc;
	@BXML public Checkbox zcpk;
	@BXML public Checkbox zdl;
	@BXML public Checkbox zq;
	@BXML public Checkbox zhex;
	@BXML public Spinner zn;
	
	@BXML public TextInput ofilename;
	@BXML public PushButton browseFiles;
	
	/**
	 * Null until verifyFields runs; each call to verifyFields replaces it with a new object.
	 */
	private StatdumpOptions options;
	
	/**
	 * Creates and opens the print statistics dialog for the given database.
	 * @param info The database.
	 */
	public PrintStatisticsDialog(DatabaseInfo info) {
		super(info, "dialogs/print_statistics", "%printStatisticsTitle", 705, 480);
		
		this.browseFiles.getButtonPressListeners()
		.add(new ButtonPressListener() {
			@Override
			public void buttonPressed(Button button) {
				// The cursor is restored in the finally block, so a failing browser cannot leave
				// the wait cursor showing.
				Cursor cursor = AppUtil.setWaitCursor(button);
				try {
					LocalOrRemoteFileBrowser browser = new LocalOrRemoteFileBrowser(
							di.ii.getInstanceObject(), LocalOrRemoteFileBrowser.Mode.SAVE_AS);
					browser.run(dialogTemplate, new LocalOrRemoteFileBrowser.Results.Adapter() {
						@Override
						public void process(FileObject rootDirectory, List<FileObject> selectedFiles) {
							// Only the first selected file is used; a null or empty selection
							// leaves the field's text unchanged.
							if (selectedFiles != null && selectedFiles.getLength() > 0) {
								ofilename.setText(FileObjectManager.getFullPath(selectedFiles.get(0)));
							}
						}
					});
				} finally {
					AppUtil.restoreCursor(cursor);
				}
			}
		});
		// The listener is attached before open() so the button works as soon as the dialog
		// appears.
		open();
	}

	@Override
	protected HelpTopic getHelpTopic(DialogHelpInfo info) {
		// Maps each page index to its help topic; any index outside 0 to 4 throws.
		switch (info.getPageIndex()) {
		case 0: return HelpTopic.GENERAL_PAGE_DISPLAY_STATISTICS_DIALOG;
		case 1: return HelpTopic.OPTIONS_PAGE_DISPLAY_STATISTICS_DIALOG;
		case 2: return HelpTopic.DISPLAY_FORMATTING_PAGE_DISPLAY_STATISTICS_DIALOG;
		case 3: return HelpTopic.OUTPUT_FILE_PAGE_DISPLAY_STATISTICS_DIALOG;
		case 4: return HelpTopic.OUTPUT_LOG_PAGE_DISPLAY_STATISTICS_DIALOG;
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	protected boolean verifyFields() {
		InstanceObject instObj = di.ii.getInstanceObject();
		options = new StatdumpOptions();

		// The comparison ignores case, so an effective user that differs from the default only in
		// case sets no effUser.
		if (!effectiveUser.equalsIgnoreCase(defaultUser))
			options.effUser = instObj.delimitIdentifier(effectiveUser);
		
		// Output formatting options
		ArrayList<String> sqlOpts = new ArrayList<String>();
		
		// Each option is a prefix followed by the selected item's string, so a selection of 10 in
		// cN gives "-c10".
		sqlOpts.add(String.format("-c%s", this.cN.getSelectedItem()));
		sqlOpts.add(String.format("-t%s", this.tN.getSelectedItem()));
		sqlOpts.add(String.format("-i1%s", this.i1N.getSelectedItem()));
		sqlOpts.add(String.format("-i2%s", this.i2N.getSelectedItem()));
		sqlOpts.add(String.format("-i4%s", this.i4N.getSelectedItem()));
		
		Object M;
		Object N;
		String x;
		
		M = this.f4xMN2.getSelectedItem();
		N = this.f4xMN3.getSelectedItem();
		x = ((FloatFormat)this.f4xMN1.getSelectedItem()).toOptionString(); 
		// If toOptionString returns "e" and the spinners show 12 and 4, this adds "-f4e12.4".
		sqlOpts.add(String.format("-f4%s%s.%s", x, M, N));
		
		M = this.f8xMN2.getSelectedItem();
		N = this.f8xMN3.getSelectedItem();
		x = ((FloatFormat)this.f8xMN1.getSelectedItem()).toOptionString(); 
		sqlOpts.add(String.format("-f8%s%s.%s", x, M, N));
			
		if (this.plusW.isSelected())
			sqlOpts.add("+w");

		options.sqlOpts = sqlOpts.toArray(String[].class);

		
		String oFilename = this.ofilename.getText().trim();
		
		// An empty name sets no oFilename, while a relative name stops validation with an error
		// and returns false.
		if (!oFilename.isEmpty()) {
			if (!instObj.isAbsolutePath(oFilename)) {
				error("%gdNeedFullPath");
				return false; 
			}
			options.oFilename = oFilename;
		}
		
		options.zhex = this.zhex.isSelected();
		options.zc = this.zc.isSelected();
		options.zcpk = this.zcpk.isSelected();
		options.zdl = this.zdl.isSelected();
		options.zq = this.zq.isSelected();
		// The cast assumes the spinner's items are Integers.
		options.zn = (Integer)this.zn.getSelectedItem();
		
		
		// A null list counts as zero selections.
		int tableCount = includedTablesAndCols == null ? 0 : includedTablesAndCols.getSelectedCount();  
		int indexTableCount = includedIndexTables == null ? 0 : includedIndexTables.getSelectedCount();
		
		// rTables stays null when nothing is selected; otherwise its length equals the two counts
		// added together, so the two loops below fill it exactly.
		if (tableCount + indexTableCount > 0)
			options.rTables = new StatdumpOptions.TableAndCols[tableCount + indexTableCount];
		
		// i is shared by both loops, so index tables are placed after the regular tables, e.g. two
		// tables and one index table fill slots 0, 1 and 2.
		int i = 0;
		if (tableCount > 0) {
			for (Integer ix : includedTablesAndCols.getSelectedIndexes()) {
				//Using the table option for a single table
				String rTable = instObj.delimitIdentifier(
									accessibleTablesList.get(ix).getName());
				String[] aCols = null;
				int columnCount = includedTablesAndCols.getSelectedCount(ix);
				
				// With no columns selected, aCols stays null and the table is passed without a
				// column list.
				if (columnCount > 0) {
					aCols = new String[columnCount];
					int j = 0;
					for (Integer iy : includedTablesAndCols.getDetails(ix).getSelectedIndexes()) {
						aCols[j] = instObj.delimitIdentifier(
								accessibleTablesList.get(ix).columns.get(iy).getName());j++;
					}
				}
				options.rTables[i] = new StatdumpOptions.TableAndCols(rTable, aCols);
				i++;
			}
		} 
		
		if (indexTableCount > 0) {
			for (Integer ix : includedIndexTables.getSelectedIndexes()) {
				// The index table name is used as getName returns it, with no column list.
				String rTable = accessibleIndexTablesList.get(ix).getName();
				options.rTables[i] = new StatdumpOptions.TableAndCols(rTable, null);
				i++;
			}
		}

		// Excluded tables
		int xrTableCount = excludedTables == null ? 0 : excludedTables.getSelectedCount();
		if (xrTableCount > 0) {
			options.xrTables = new String[xrTableCount];
			// i is reset because the excluded tables go into their own array, starting at slot 0.
			i = 0;
			for (Integer ix : excludedTables.getSelectedIndexes()) {
				options.xrTables[i] = instObj.delimitIdentifier(
						accessibleTablesList.get(ix).getName());
				i++;
			}
		}
		
		
		QueryConnection.disconnectAll();

		return true;
	}

	@Override
	protected ActionResult performAction() {
		int sysCode = showProcessOutput(di.obj.statdump(options));
		// An exit code of 0 leads to REVIEW; any other code leads to RETRY.
		if (sysCode == 0)
			return ActionResult.REVIEW;
		
		return ActionResult.RETRY;
	}

}
