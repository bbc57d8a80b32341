package com.mimerio.director.pivot.dialogs;

import com.mimerio.CatalogProduct;
import com.mimerio.SysmodOptions;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.object.InstanceObject;
import com.mimerio.query.QueryConnection;
import com.mimerio.util.Intl;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.TextInput;

/**
 * System tables modification class.
 * <p>This is the modify system tables {@link GenericDialog} class, which is a
 * model-less dialog box implemented as an event handler.</p>
 * <p>The implementation is made of three classes: the dialog itself listening
 * to BUTTON_PRESSED events; a listener subclass associated only with the radio
 * buttons in SYSTEM TABLES box that enables/disables the "select specific
 * tables" push button; another listener subclass associated only with the
 * radio buttons in the PRODUCT CATALOGS box, which serves to enable/disable
 * the subordinate catalog checkboxes.</p>
 */
public class ModifySystemTablesDialog
	extends UtilityDialogBase
	implements ButtonPressListener {
	/**
	 * Dialog-specific help links.
	 */
	@Override
	protected HelpTopic getHelpTopic(DialogHelpInfo helpInfo) {
		// All three pages share one help topic; any other page index throws
		// IndexOutOfBoundsException.
		switch (helpInfo.getPageIndex()) {
		case GENERAL_PAGE_INDEX: return HelpTopic.MODIFY_SYSTEM_TABLES_DIALOG;
		case OPTIONS_PAGE_INDEX: return HelpTopic.MODIFY_SYSTEM_TABLES_DIALOG;
		case OUTPUT_PAGE_INDEX: return HelpTopic.MODIFY_SYSTEM_TABLES_DIALOG;
		default: throw new IndexOutOfBoundsException();
		}
	}

	// General property interface.

	/**
	 * The database information object.
	 */
	protected DatabaseInfo di = null;

	// Options property interface.

	@BXML public TextInput databaseName;
	@BXML public RadioButton allTables;
	@BXML public RadioButton selectTables;
	@BXML public PushButton selectTablesButton;
	@BXML public RadioButton includeProductCatalogs;
	@BXML public RadioButton excludeProductCatalogs;
	@BXML public RadioButton modifyProductCatalogsOnly;
	@BXML public Checkbox fingres;
	@BXML public Checkbox fingresdbd;
	@BXML public Checkbox fvision;
	@BXML public Checkbox fwindows4gl;
	@BXML public RadioButton plusW;
	@BXML public RadioButton minusW;
	@BXML public ListButton page_size;

	/**
	 * The user-specified tables restriction objects.
	 */
	private MasterDetailDialogState includedTables = null;

	/**
	 * The list of modifiable tables to include.
	 */
	private List<TableInfo> modifiableTablesList = null;

	// Parsed option parameters.

	/**
	 * All options that are specified.
	 */
	private SysmodOptions options;

	// Page numbers.

	/**
	 * The dialog page zero-based index of "General" page.
	 */
	private static final int GENERAL_PAGE_INDEX = 0;

	/**
	 * The dialog page zero-based index of "Options" page.
	 */
	private static final int OPTIONS_PAGE_INDEX = 1;

	/**
	 * The dialog page zero-based index of "Output" page.
	 */
	private static final int OUTPUT_PAGE_INDEX = 2;

	// Action interface.

	/**
	 * The pattern of table names that may not be modified.
	 */
	private static final Pattern disallowedNamePattern =
		Pattern.compile("^ii_.*|^iietab_.*|^spatial_ref_sys");

	// Action listener interface for SYSTEM TABLES box.

	/**
	 * The system-tables-specific listener interface.
	 */
	private class SpecifyListener implements ButtonPressListener {
		/**
		 * The system tables specify button press event method.
		 */
		public void buttonPressed(Button button) {

			if (button.equals(allTables)) { // Disable select tables button
				selectTablesButton.setEnabled(false);
				// Clear any previous list selection.
				if (includedTables != null)
					includedTables.clearAllSelections();
			}
			else if (button.equals(selectTables))
				// Enable select tables button.
				selectTablesButton.setEnabled(true);
			else if (button.equals(selectTablesButton)) { // Pop rest window.
				// The filtered list and its selection state are built once, on the first press,
				// and then reused, so selections survive closing and reopening the table picker.
				if (includedTables == null) { // Recreate state.
					// Only systablesList is checked, but both table folders are loaded when it is
					// missing.
					if (di.systablesList == null) {
						di.loadTables(ContextMenuType.TABLES_FOLDER, false);
						di.loadTables(ContextMenuType.SYSTEM_TABLES_FOLDER,
							false);
					}
					modifiableTablesList = new ArrayList<TableInfo>();
					Iterator<TableInfo> iterator =
						di.systablesList.iterator();
					while (iterator.hasNext()) {
						TableInfo ti = iterator.next();
						Matcher m =
							disallowedNamePattern.matcher(ti.getName());
						// matches() needs the whole name to fit the pattern: "ii_foo" and
						// "spatial_ref_sys" are left out, but "spatial_ref_sys2" is kept.
						if (!m.matches())
							modifiableTablesList.add(ti);
					}
					// Selected indexes in this state are positions in modifiableTablesList;
					// verifyFields maps them back through that list, so the two must stay paired.
					includedTables =
						new MasterDetailDialogState(modifiableTablesList);
				}
				// Display system tables dialog.
				MasterDetailDialogInfo info = new MasterDetailDialogInfo();
				info.dialogState = includedTables;
				info.windowTitle = Intl.getString("sysmodDialog.selectTables");
				info.borderCaption =
					Intl.getString("sysmodDialog.tablesToInclude");
				new MasterDetailDialog(info, getWindow());
			}
		}
	}

	// Action listener interface for PRODUCT CATALOGS box.

	/**
	 * The catalog-specific listener interface.
	 */
	private class ProductsListener implements ButtonPressListener {
		/**
		 * The catalog specify button press event method.
		 */
		public void buttonPressed(Button button) {

			// Include and exclude both disable the product checkboxes; only "modify catalogs only"
			// enables them.
			if (button.equals(includeProductCatalogs))
				setProductsEnabled(false);
			else if (button.equals(excludeProductCatalogs))
				setProductsEnabled(false);
			else if (button.equals(modifyProductCatalogsOnly))
				setProductsEnabled(true);
		}
	}

	// Constructors and initializers.

	/**
	 * Constructs the concrete MODIFY SYSTEM TABLES dialog and displays
	 * it.
	 * @param  di  The database information object.
	 */
	public ModifySystemTablesDialog(DatabaseInfo di) {
		super(di, "dialogs/modify_system_tables",
			"%modifySystemTablesTitle", 640, 480);
		this.di = di;
		init(di);
		// init runs before open, so the fields are filled and the listeners attached before the
		// dialog is shown.
		open();
	}

	/**
	 * Initializes the modify system tables dialog.
	 * @param  di  The database information object.
	 */
	private void init(DatabaseInfo di) {
		databaseName.setText(di.toString());
		SpecifyListener specifyListener = new SpecifyListener();
		ProductsListener productsListener = new ProductsListener();
		allTables.getButtonPressListeners().add(specifyListener);
		selectTables.getButtonPressListeners().add(specifyListener);
		selectTablesButton.getButtonPressListeners().add(specifyListener);
		includeProductCatalogs.getButtonPressListeners().add(productsListener);
		excludeProductCatalogs.getButtonPressListeners().add(productsListener);
		modifyProductCatalogsOnly.getButtonPressListeners()
			.add(productsListener);
		// Entry 0 is the default; verifyFields sets no new page size for it.
		page_size.setSelectedIndex(0);
	}

	/**
	 * Enables the modify product catalogs check box group.
	 * @param  enabled  Enabled state of check box group.
	 */
	private void setProductsEnabled(boolean enabled) {
		fingres.setEnabled(enabled);
		fingresdbd.setEnabled(enabled);
		fvision.setEnabled(enabled);
		fwindows4gl.setEnabled(enabled);
	}

	// Dialog operations.

	/**
	 * Verifies the dialog fields when the OK button is activated.
	 * @return  {@code true} if verification is successful, else
	 *          {@code false}.
	 */
	@Override
	protected boolean verifyFields() {

		// Parse specified options.

		options = new SysmodOptions();

		// With "include" selected, catalogProducts is left as SysmodOptions sets it; "exclude"
		// maps to a set holding only NONE.
		if (excludeProductCatalogs.isSelected())
			options.catalogProducts = EnumSet.of(CatalogProduct.NONE);
		else if (modifyProductCatalogsOnly.isSelected()) {
			EnumSet<CatalogProduct>products =
				EnumSet.noneOf(CatalogProduct.class);
			if (fingres.isSelected())
				products.add(CatalogProduct.INGRES);
			if (fingresdbd.isSelected())
				products.add(CatalogProduct.INGRES_DBD);
			if (fvision.isSelected())
				products.add(CatalogProduct.VISION);
			if (fwindows4gl.isSelected())
				products.add(CatalogProduct.WINDOWS_4GL);
			// "Modify catalogs only" with no product ticked is rejected, and the dialog stays
			// open.
			if (products.size() > 0)
				options.catalogProducts = products;
			else {
				error("%sysmodDialog.errorNoProducts");
				return false;
			}
		}
		// Any entry other than the first must be numeric text, since it is parsed with
		// Integer.parseInt.
		if (page_size.getSelectedIndex() != 0)
			options.newPageSize = Integer.parseInt(
				(String)page_size.getSelectedItem());
		options.wait = plusW.isSelected();
		int tableCount =
			(includedTables == null) ? 0 : includedTables.getSelectedCount();
		// No selected tables leaves options.tables unset; choosing "all tables" clears the
		// selection, so it lands here.
		if (tableCount > 0) {
			InstanceObject instObj = di.obj.instance;
			options.tables = new String[tableCount];

			int i = 0;
			// i advances once per selected index, filling the array sized from getSelectedCount;
			// each name is delimited by the instance.
			for (Integer ix : includedTables.getSelectedIndexes()) {
				options.tables[i] = instObj.delimitIdentifier(
					modifiableTablesList.get(ix).getName());
				i++;
			}
		}

		// Release any connections that may linger.
		QueryConnection.disconnectAll();
		return true;
	}

	/**
	 * Performs the SYSMOD operation.
	 * @return  {@link GenericDialog.ActionResult#REVIEW} if success, or
	 *          {@link GenericDialog.ActionResult#RETRY} if failure.
	 */
	@Override
	protected GenericDialog.ActionResult performAction() {
		// A zero exit status goes to REVIEW; any other status returns RETRY.
		if (showProcessOutput(di.obj.sysmod(options)) == 0)
			return GenericDialog.ActionResult.REVIEW;
		else
			return GenericDialog.ActionResult.RETRY;
	}

	/**
	 * @return  {@code true}: the <tt>sysmod</tt> process output is read
	 *          without blocking.
	 */
	@Override
	protected boolean needsNonblockingReads() { return true; }
}
