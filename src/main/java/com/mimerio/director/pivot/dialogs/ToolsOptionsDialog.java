/*
 * Shows and edits the application's tool options in a tree-navigated dialog, moving values between
 * Prefs and the Pivot controls bound by @BXML. The main constructor loads the page tree, calls
 * init(false) once to build list data, renderers and listeners and to copy each preference into
 * its control, then opens the dialog. On confirm, verifyFields checks the custom delimiter, and
 * performAction writes the control values back through saveGeneralOptions and saveQueryOptions,
 * then flushes. Preference change notifications stay deferred while the values are written and are
 * released by a queued UI callback. Some values are converted on the way in and out, such as
 * megabytes against bytes, a leading "default" entry against a stored -1 or "Monospaced", and the
 * connect radio group against two booleans.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.Prefs;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.util.CharUtil;
import com.mimerio.util.GraphicsUtil;
import com.mimerio.util.Intl;

import java.awt.Color;
import java.awt.Font;
import java.io.File;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.EnumList;
import org.apache.pivot.collections.List;
import org.apache.pivot.util.Filter;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Border;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonGroup;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.ButtonStateListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.FileBrowserSheet;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.Orientation;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.Sheet;
import org.apache.pivot.wtk.SheetCloseListener;
import org.apache.pivot.wtk.Spinner;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.Theme;
import org.apache.pivot.wtk.VerticalAlignment;
import org.apache.pivot.wtk.content.ButtonDataRenderer;
import org.apache.pivot.wtk.content.ListButtonDataRenderer;
import org.apache.pivot.wtk.content.ListViewItemRenderer;

/**
 * The dialog registers itself as the state listener of the autocommit and QEP checkboxes, so
 * stateChanged below handles all three.
 */
public class ToolsOptionsDialog extends GenericDialog implements ButtonStateListener {
    // resource bundle holding the display names of the preference values
    private static final String RESOURCE_KEY = "prefs";
    private static final int DEFAULT_FONT_INDEX = 0;

    /**
     * Lays out the button content vertically, top-aligned and filling the width, with wrapping
     * label text. Long checkbox captions therefore break onto several lines instead of widening
     * the page. init shares one instance across several checkboxes.
     */
    public class WrappingCheckboxRenderer extends ButtonDataRenderer {
        public WrappingCheckboxRenderer() {
            setOrientation(Orientation.VERTICAL);
            getStyles().put("verticalAlignment", VerticalAlignment.TOP);
            getStyles().put("fill", true);
            label.getStyles().put("wrapText", true);
        }
    }

    // Helper classes used to fill the list button controls.
    protected static class DefaultResultDestination {
        public Prefs.DefaultResultDestination dest;
        private String displayName;

        /**
         * The display name is read from the "prefs" bundle, using the enum constant's toString as
         * the key, and is what the list button shows.
         */
        public DefaultResultDestination(Prefs.DefaultResultDestination dest) {
            this.dest = dest;
            this.displayName = Intl.getString(RESOURCE_KEY, dest.toString());
        }

        @Override
        public String toString() {
            return displayName;
        }

        /**
         * Linear search by identity over the wrapped enum values. It throws
         * IllegalArgumentException with a localized message when no wrapper holds dest, which
         * cannot happen for lists that init builds from every enum value.
         */
        public static DefaultResultDestination find(Prefs.DefaultResultDestination dest,
                List<DefaultResultDestination> destinations) {
            for (DefaultResultDestination resultDest : destinations) {
                if (resultDest.dest == dest)
                    return resultDest;
            }
            throw new IllegalArgumentException(
                Intl.formatString("optionsDialog.errorCouldNotFind", dest));
        }
    }

    /**
     * Built once by init(false) with one wrapper per Prefs.DefaultResultDestination value, in enum
     * order. init(true) relies on it already existing.
     */
    protected List<DefaultResultDestination> destinations = null;

    private static class RsOutputFormat {
        public Prefs.RsOutputFormat format;
        private String displayName;

        public RsOutputFormat(Prefs.RsOutputFormat format) {
            this.format = format;
            this.displayName = Intl.getString(RESOURCE_KEY, format.toString());
        }

        @Override
        public String toString() {
            return displayName;
        }

        /**
         * Same lookup rule as DefaultResultDestination.find: the first wrapper whose format is
         * identical wins, and otherwise it throws IllegalArgumentException.
         */
        public static RsOutputFormat find(Prefs.RsOutputFormat format,
                List<RsOutputFormat> formats) {
            for (RsOutputFormat outFormat : formats) {
                if (outFormat.format == format)
                    return outFormat;
            }
            throw new IllegalArgumentException(
                Intl.formatString("optionsDialog.errorCouldNotFind", format));
        }
    }

    /**
     * Filled by init(false) with one wrapper per Prefs.RsOutputFormat value and used as the
     * rsOutputFormat list data.
     */
    private List<RsOutputFormat> formats = null;

    protected DirectorMain appObject;
    protected Prefs preferences;

    // Theme font used for the default entry and for fonts that cannot render their own name.
    private Font defaultFont = Theme.getTheme().getFont().deriveFont(12f);

    // Indices for pages in the tree view of options pages.
    private static final int ENVIRONMENT_PAGE_INDEX = 0;
    private static final int QUERY_EXECUTION_PAGE_INDEX = 1;
    private static final int QUERY_RESULTS_PAGE_INDEX = 2;

    // General Page
    @BXML
    Checkbox promptBeforeDisconnecting;
    @BXML
    Checkbox showAdvancedConnectOptions;
    @BXML
    Spinner selectFirstNRowsValue;

    // configs for querylog files
    @BXML
    Spinner maxLogFileSizeReturned;
    @BXML
    ButtonGroup logFileHeadTailGroup;
    @BXML
    RadioButton logFileHead;
    @BXML
    RadioButton logFileTail;

    // Fonts page
    @BXML
    ListButton queryEditorFontFamilyName;
    @BXML
    ListButton queryResultsFontFamilyName;
    @BXML
    Checkbox showMonotypeFontsQueryEditor;
    @BXML
    Checkbox showMonotypeFontsQueryResults;

    // International page
    @BXML
    ListButton uiLanguageInput;
    @BXML
    Border uiLanguageRestartWarning;

    // Startup page
    @BXML
    ButtonGroup connectGroup;
    @BXML
    RadioButton connectLocal;
    @BXML
    RadioButton connectAll;
    @BXML
    RadioButton connectNone;
    @BXML
    Checkbox showStartPage;
    @BXML
    Checkbox showExternalTools;
    @BXML
    Checkbox showDataLoaderWelcomePage;

    // Query Editor page
    @BXML
    Spinner maxRowsReturned;
    @BXML
    ListButton endOfSQLActionListButton;
    @BXML
    Checkbox disconnectAfterScriptCheckbox;
    @BXML
    Checkbox showRuntimeCheckbox;
    @BXML
    Checkbox setAutoCommitOnCheckbox;
    @BXML
    Checkbox setAutoCommitOffCheckbox;
    @BXML
    Checkbox setQEPCheckbox;

    // Query Results Page
    // Export
    @BXML
    PushButton browsePath;
    @BXML
    TextInput defaultQueryLocation;
    @BXML
    ListButton defaultResultDestination;
    @BXML
    ListButton rsOutputFormat;
    @BXML
    TextInput customDelimiter;

    // Text Tab
    @BXML
    Checkbox includeQueryInResultsText;
    @BXML
    Checkbox includeColumnHeadersText;
    @BXML
    Spinner floatFractionDigitsText;

    // Grid Tab
    @BXML
    Checkbox includeQueryInResultsGrid;
    @BXML
    Checkbox includeColumnHeadersGrid;
    @BXML
    Spinner floatFractionDigitsGrid;

    // The language before we open the dialog; used to decide whether the
    // restart warning is shown
    private Prefs.UILanguage originalLanguage;

    /**
     * Used as the browser's disabled-file filter, so every non-directory is disabled and, with
     * hideDisabledFiles, hidden. Only folders can be chosen.
     */
    Filter<File> fileFilter = new Filter<File>() {
        @Override
        public boolean include(File file) {
            return(!file.isDirectory());
        }
    };

    /**
     * Runs when the folder browser sheet closes. Only a confirmed result copies the selected path
     * into defaultQueryLocation, and cancelling leaves the text as it was.
     */
    SheetCloseListener folderBrowserCloseListener = new SheetCloseListener() {
        @Override
        public void sheetClosed(Sheet component) {
            if (fileBrowserSheet.getResult()) {
                File file = fileBrowserSheet.getSelectedFile();
                defaultQueryLocation.setText(file.getPath());
            }
        }
    };

    /**
     * Draws each font-list entry in its own face at size 12, so the drop-down previews the fonts.
     * Index 0 is the localized default entry and keeps defaultFont.
     */
    ListViewItemRenderer fontItemRenderer = new ListViewItemRenderer() {
        @Override
        public void render(Object item, int index, ListView listView, boolean selected, boolean state, boolean highlighted, boolean disabled) {
            super.render(item, index, listView, selected, state, highlighted, disabled);
            if(item != null) {
                String fontFamilyName = (String) item;
                Font displayFont = defaultFont;
                if (index > 0) {
                    displayFont = Font.decode(fontFamilyName + "-12");
                    // canDisplayUpTo returns -1 when the font can draw the whole string, otherwise
                    // the index of the first character it cannot draw. Any value of 0 or more
                    // falls back to defaultFont and marks the entry in blue. For example, a symbol
                    // font that lacks Latin letters would return 0 for its own name.
                    if (displayFont.canDisplayUpTo(fontFamilyName) >= 0) {
                        displayFont = defaultFont;
                        label.getStyles().put("color", Color.BLUE);
                    }
                }
                label.getStyles().put("font", displayFont);
            }
        }
    };

    /**
     * Same preview rule as fontItemRenderer, but for the closed button's face. The list index is
     * not passed here, so the button's selected index decides whether the default entry is being
     * shown.
     */
    ListButtonDataRenderer fontDataRenderer = new ListButtonDataRenderer() {
        @Override
        public void render(Object data, Button button, boolean highlight) {
            super.render(data, button, highlight);
            if(data != null) {
                String fontFamilyName = (String) data;
                Font displayFont = defaultFont;
                if(((ListButton)button).getSelectedIndex() > 0) {
                    displayFont = Font.decode(fontFamilyName + "-12");
                    if(displayFont.canDisplayUpTo(fontFamilyName) >= 0) {
                        displayFont = defaultFont;
                        label.getStyles().put("color", Color.BLUE);
                    }
                }
                label.getStyles().put("font", displayFont);
            }
        }
    };


    /**
     * Makes the autocommit-on and autocommit-off checkboxes mutually exclusive while still
     * allowing both to be off. A previous state of UNSELECTED means the button has just been
     * selected. Clearing the partner then fires this method again with SELECTED as the previous
     * state, which does nothing, so the calls do not loop.
     */
    @Override
    public void stateChanged(Button button, Button.State previousState) {
        boolean selected = previousState == Button.State.UNSELECTED;
        if (button.equals(setAutoCommitOnCheckbox) && selected) {
            setAutoCommitOffCheckbox.setSelected(false);
        }
        if (button.equals(setAutoCommitOffCheckbox) && selected) {
            setAutoCommitOnCheckbox.setSelected(false);
        }
    }

    /**
     * Created lazily on the first Browse press and reused afterwards, so the last root directory
     * and styles persist between opens.
     */
    protected FileBrowserSheet fileBrowserSheet = null;

    /**
     * Both lists come from GraphicsUtil with the localized default label inserted at index 0.
     * Index 0 therefore always means the "Monospaced" default, and real family names start at 1.
     */
    protected List<String> monospacedFonts;
    protected List<String> fonts;

    /**
     * Display order of the end-of-script choices. init selects by the ordinal of
     * Prefs.EndOfSQLAction, so the order here must line up with the mapping in saveQueryOptions:
     * COMMIT_ROLLBACK, COMMIT, ROLLBACK.
     */
    protected enum EndOfScript {
        commitRollbackOnError,
        commitAlways,
        rollbackAlways;

        /**
         * super.toString() is Enum's, which returns the constant name, so a constant such as
         * commitAlways reads the key "optionsDialog.commitAlways".
         */
        private String displayString = Intl.getString(String.format("optionsDialog.%s", super.toString()));

        @Override
        public String toString() {
            return(displayString);
        }
    }

    /**
     * init must run before open so that the controls already hold the stored preferences when the
     * window first appears.
     */
    public ToolsOptionsDialog(DirectorMain appObject) {
        super("dialogs/tools_options", "%optionsDialog.title", 740, 420, NavigationType.TREEVIEW);
        this.appObject = appObject;
        this.preferences = appObject.preferences;
        loadTree( "dialogs/options_tree_menu_generic");
        init(false);
        open();
    }


    /**
     * Constructor for subclasses that supply their own content and navigation.
     */
    public ToolsOptionsDialog(String contentFileName, String title, int preferredWidth, int preferredHeight,
            NavigationType navigationType) {
        // Unlike the main constructor, this one does not load a tree, call init or open the
        // dialog, and appObject and preferences stay null. The caller is responsible for those
        // steps.
        super(contentFileName, title, preferredWidth, preferredHeight, navigationType);
    }

    /**
     * Read the preferences and populate the controls.
     * 
     * @param reinit {@code true} to only refresh the control values, or {@code false}
     * to also set up the lists, renderers and listeners of a newly opened dialog.
     */
    protected void init(boolean reinit) {
        // The one-time setup below adds listeners and list data. Running it again on a refresh
        // would register duplicate listeners, so a refresh passes true and only the value-copying
        // part after this block runs.
        if (!reinit) {
            destinations = new ArrayList<DefaultResultDestination>();
            for (Prefs.DefaultResultDestination dest : Prefs.DefaultResultDestination.values()) {
                destinations.add(new DefaultResultDestination(dest));
            }

            formats = new ArrayList<RsOutputFormat>();
            for (Prefs.RsOutputFormat format : Prefs.RsOutputFormat.values()) {
                formats.add(new RsOutputFormat(format));
            }

            // General Page
            uiLanguageInput.setListData(new EnumList<Prefs.UILanguage>(Prefs.UILanguage.class));

            // Query Results Page / Export.
            defaultResultDestination.setListData(destinations);
            rsOutputFormat.setListData(formats);

            // A single renderer instance is shared by all of the checkboxes listed below.
            ButtonDataRenderer renderer = new WrappingCheckboxRenderer();

            // General page.
            showStartPage.setDataRenderer(renderer);
            showExternalTools.setDataRenderer(renderer);
            promptBeforeDisconnecting.setDataRenderer(renderer);
            showDataLoaderWelcomePage.setDataRenderer(renderer);

            // Query page (Grid Tab).
            includeQueryInResultsGrid.setDataRenderer(renderer);
            includeColumnHeadersGrid.setDataRenderer(renderer);

            // Query page (Text Tab).
            includeQueryInResultsText.setDataRenderer(renderer);
            includeColumnHeadersText.setDataRenderer(renderer);

            // Enables the delimiter text only while the custom delimiter format is selected. init
            // sets the same state explicitly later, because selecting an item that is already
            // selected may not fire this listener.
            rsOutputFormat.getListButtonSelectionListeners().add(new ListButtonSelectionListener.Adapter() {
                @Override
                public void selectedItemChanged(ListButton listButton, Object previousSelectedItem) {
                    RsOutputFormat currentItem = (RsOutputFormat) listButton.getSelectedItem();
                    customDelimiter.setEnabled(currentItem.format == Prefs.RsOutputFormat.CUSTOM_DELIMITER);
                }
            });

            // Shows the restart warning whenever the chosen language differs from the one stored
            // when the dialog was filled. Choosing the original language again hides it.
            uiLanguageInput.getListButtonSelectionListeners().add(new ListButtonSelectionListener.Adapter() {
                @Override
                public void selectedItemChanged(ListButton listButton, Object previousSelectedItem) {
                    Prefs.UILanguage currentLanguage = (Prefs.UILanguage) listButton.getSelectedItem();
                    uiLanguageRestartWarning.setVisible(currentLanguage != originalLanguage);
                }
            });

            // Each list is a new ArrayList, so inserting the default label at index 0 does not
            // alter the collection GraphicsUtil returned.
            monospacedFonts = new ArrayList<String>(GraphicsUtil.getMonospacedFontFamilyNames());
            monospacedFonts.insert(Intl.getString("optionsDialog.defaultOption"), 0);
            fonts = new ArrayList<String>(GraphicsUtil.getAllFontFamilyNames());
            fonts.insert(Intl.getString("optionsDialog.defaultOption"), 0);
            // Fonts page: filter fonts list according to the "Show Monospaced Fonts Only" check box.
            showMonotypeFontsQueryEditor.getButtonPressListeners().add(new ButtonPressListener() {
                @Override
                public void buttonPressed(Button button) {
                    processFontsList(queryEditorFontFamilyName, button.isSelected());
                }
            });

            // The list holds EndOfScript constants, so the button shows their localized toString
            // values and getSelectedItem returns the constant itself.
            endOfSQLActionListButton.setListData(new EnumList<EndOfScript>(EndOfScript.class));

            setAutoCommitOnCheckbox.getButtonStateListeners().add(this);
            setAutoCommitOffCheckbox.getButtonStateListeners().add(this);
            setQEPCheckbox.getButtonStateListeners().add(this);

            showMonotypeFontsQueryResults.getButtonPressListeners().add(new ButtonPressListener() {
                @Override
                public void buttonPressed(Button button) {
                    processFontsList(queryResultsFontFamilyName, button.isSelected());
                }
            });

            // add renderers to font ListButtons
            queryEditorFontFamilyName.setItemRenderer(fontItemRenderer);
            queryEditorFontFamilyName.setDataRenderer(fontDataRenderer);

            queryResultsFontFamilyName.setItemRenderer(fontItemRenderer);
            queryResultsFontFamilyName.setDataRenderer(fontDataRenderer);

            // Browse for Query Source Location.
            browsePath.getButtonPressListeners().add(new ButtonPressListener() {
                @Override
                public void buttonPressed(Button button) {
                    // Relies on the field initialiser order: fileFilter and
                    // folderBrowserCloseListener are already set when this handler first runs.
                    if (fileBrowserSheet == null)
                        fileBrowserSheet = new FileBrowserSheet(FileBrowserSheet.Mode.SAVE_TO);

                    // The browser starts in the folder currently typed in, when that folder
                    // exists. Otherwise it starts in the user's home directory, for example when
                    // the field is empty or names a file.
                    File dir = new File(defaultQueryLocation.getText());
                    if (dir.isDirectory() && dir.exists()) {
                        fileBrowserSheet.setRootDirectory(dir);
                    }
                    else
                        fileBrowserSheet.setRootDirectory(new File(System.getProperty("user.home")));
                    fileBrowserSheet.setDisabledFileFilter(fileFilter);
                    fileBrowserSheet.getStyles().put("hideDisabledFiles", true);
                    fileBrowserSheet.open(dialogTemplate.getWindow(), folderBrowserCloseListener);
                }
            });
        }

        // General options
        promptBeforeDisconnecting.setSelected(preferences.getPromptBeforeDisconnecting());
        // Values copied from here on run on every init call, both the first fill and any refresh.
        showAdvancedConnectOptions.setSelected(preferences.getShowAdvancedConnectOptions());
        showExternalTools.setSelected(preferences.getShowExternalTools());

        Integer selectedRows = preferences.getSelectFirstNRowsValue();
        // Spinner data holds strings, so the stored integer is selected through its text form.
        selectFirstNRowsValue.setSelectedItem(selectedRows.toString());

        Long selectedLongValue = preferences.getMaxLogFileSizeReturned();
        // The preference is held in bytes and shown in megabytes, using integer division that
        // truncates. For example, 5242880 / 1048576 gives "5", and 1.5 MB would show as "1".
        selectedRows = (int) (selectedLongValue / (1024 * 1024l));
        maxLogFileSizeReturned.setSelectedItem(selectedRows.toString());

        // A true getLogFileHeadOrTail selects the tail button. saveGeneralOptions stores
        // logFileTail.isSelected(), so the same meaning holds in both directions.
        if (preferences.getLogFileHeadOrTail()) {
            logFileHeadTailGroup.setSelection(logFileTail);
        } else {
            logFileHeadTailGroup.setSelection(logFileHead);
        }

        // The original language must be recorded before the selection changes. The language
        // listener then compares against the new value and keeps the restart warning hidden.
        originalLanguage = preferences.getUILanguage();
        uiLanguageInput.setSelectedItem(originalLanguage);

        // Two booleans are mapped onto three radio buttons. An attempt of false selects none
        // regardless of all, true with all selects all, and true without all selects local.
        // saveGeneralOptions writes back (false,false), (true,true) or (true,false) for those
        // three choices.
        boolean local = preferences.getConnectAttempt();
        boolean all = preferences.getConnectAll();
        if (!local) {
            connectGroup.setSelection(connectNone);
        } else if (all) {
            connectGroup.setSelection(connectAll);
        } else {
            connectGroup.setSelection(connectLocal);
        }
        showStartPage.setSelected(preferences.getShowStartPage());
        showDataLoaderWelcomePage.setSelected(preferences.getShowDataLoaderWelcomePage());

        // Query options
        String defaultOption = Intl.getString("optionsDialog.defaultOption");
        // find throws if the stored enum value has no wrapper. That cannot happen while
        // destinations holds every value.
        defaultResultDestination.setSelectedItem(
                DefaultResultDestination.find(preferences.getDefaultResultDestination(),
                        destinations));
        defaultQueryLocation.setText(preferences.getDefaultQueryLocation());

        Prefs.RsOutputFormat outputFormat = preferences.getRsOutputFormat();
        rsOutputFormat.setSelectedItem(RsOutputFormat.find(outputFormat, formats));

        customDelimiter.setText(preferences.getCustomDelimiter());
        customDelimiter.setEnabled(outputFormat == Prefs.RsOutputFormat.CUSTOM_DELIMITER);

        includeQueryInResultsGrid.setSelected(preferences.getIncludeQueryInResultsGrid());
        includeColumnHeadersGrid.setSelected(preferences.getIncludeColumnHeadersGrid());
        int fractionDigitsGrid = preferences.getFractionDigitsGrid();
        List<Object> spinnerData = (List<Object>) floatFractionDigitsGrid.getSpinnerData();
        // Item 0 of each fraction-digits spinner is replaced with the localized default label. A
        // negative stored value selects that entry, and saving maps index 0 back to -1. For
        // example, a stored 3 selects "3", and -1 selects the default label.
        spinnerData.update(0, defaultOption);
        if (fractionDigitsGrid < 0)
            floatFractionDigitsGrid.setSelectedIndex(0);
        else
            floatFractionDigitsGrid.setSelectedItem(String.valueOf(fractionDigitsGrid));

        includeQueryInResultsText.setSelected(preferences.getIncludeQueryInResultsText());
        includeColumnHeadersText.setSelected(preferences.getIncludeColumnHeadersText());
        int fractionDigitsText = preferences.getFractionDigitsText();
        spinnerData = (List<Object>) floatFractionDigitsText.getSpinnerData();
        spinnerData.update(0, defaultOption);
        if (fractionDigitsText < 0)
            floatFractionDigitsText.setSelectedIndex(0);
        else
            floatFractionDigitsText.setSelectedItem(String.valueOf(fractionDigitsText));

        // The list matching the checkbox must be set before the stored font is selected, because
        // the selection is looked up in the current list data.
        showMonotypeFontsQueryEditor.setSelected(preferences.getShowMonospacedFontsOnlyForQueryEditor());
        if (showMonotypeFontsQueryEditor.isSelected()) {
            queryEditorFontFamilyName.setListData(monospacedFonts);
        } else {
            queryEditorFontFamilyName.setListData(fonts);
        }
        String queryEditorFont = preferences.getQueryEditorFontFamilyName();
        // The stored name "Monospaced" stands for the default entry at index 0. Any other name is
        // selected by value in the current list.
        if (queryEditorFont.equals("Monospaced")) {
            queryEditorFontFamilyName.setSelectedIndex(0);
        } else {
            queryEditorFontFamilyName.setSelectedItem(queryEditorFont);
        }

        showMonotypeFontsQueryResults.setSelected(preferences.getShowMonospacedFontsOnlyForQueryResults());
        if (showMonotypeFontsQueryResults.isSelected()) {
            queryResultsFontFamilyName.setListData(monospacedFonts);
        } else {
            queryResultsFontFamilyName.setListData(fonts);
        }

        String queryResultsFont = preferences.getQueryResultsFontFamilyName();
        if (queryResultsFont.equals("Monospaced")) {
            queryResultsFontFamilyName.setSelectedIndex(0);
        } else {
            queryResultsFontFamilyName.setSelectedItem(queryResultsFont);
        }

        // Selects by ordinal, so this works only while the two enums list matching actions in the
        // same order.
        endOfSQLActionListButton.setSelectedIndex(preferences.getEndOfSQLAction().ordinal());
        disconnectAfterScriptCheckbox.setSelected(preferences.getQueryDisconnect());
        showRuntimeCheckbox.setSelected(preferences.getShowRuntime());

        Integer maxRow = preferences.getMaxRowsReturned();
        maxRowsReturned.setSelectedItem(maxRow.toString());

        setAutoCommitOnCheckbox.setSelected(preferences.getSetAutocommitOn());
        setAutoCommitOffCheckbox.setSelected(preferences.getSetAutocommitOff());
        setQEPCheckbox.setSelected(preferences.getSetQEP());
    }

    /**
     * Read the selected item of a spinner and return the integer value it represents.
     *
     * @param spinner The Pivot {@code Spinner} to extract a value from.
     * @return The selected integral value, or -1 if it is empty or not an integer.
     */
    private int getSpinnerValue(Spinner spinner) {
        // Spinner items are strings except where init replaced item 0 with the default label,
        // which fails to parse and yields -1.
        String currentItem = (String) spinner.getSelectedItem();
        // For example, "250" returns 250, while null, "" or a non-numeric label all return -1.
        if (!CharUtil.isNullOrEmpty(currentItem)) {
            try {
                return(Integer.parseInt(currentItem));
            } catch (NumberFormatException ex) {
                // Nothing to do here.
            }
        }
        return(-1);
    }

    /**
     * Swaps a font button between the monospaced and full lists. It keeps the current font when
     * the new list contains it, and otherwise falls back to the default entry. Switching to
     * monospaced-only while a proportional family is selected therefore resets the choice to index
     * 0. The default label sits in both lists, so it is always kept.
     */
    private void processFontsList(ListButton fontsListButton, boolean useMonospaced) {
        String currentFont = (String) fontsListButton.getSelectedItem();
        List<String> newFontsList = useMonospaced ? monospacedFonts : fonts;
        fontsListButton.setListData(newFontsList);

        if (newFontsList.indexOf(currentFont) != -1)
            fontsListButton.setSelectedItem(currentFont);
        else
            fontsListButton.setSelectedIndex(0);
    }

    /**
     * Delegates to GenericDialog without any added behaviour.
     */
    @Override
    public void buttonPressed(Button button) {
        super.buttonPressed(button);
    }

    /**
     * Return the context-specific help topic according to the given dialog help info.
     *
     * @param info A {@link DialogHelpInfo} object that describes the source of the
     * current help request.
     * @return {@link HelpTopic} corresponding to the given information object.
     */
    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo info) {
        // The automation IDs for the list items.
        String automationID = info.getAutomationID();
        // The automation ID comes from the selected tree page, and each group of page IDs maps to
        // one help topic.
        if (automationID.equals("Environment") ||
            automationID.equals("EnvironmentFonts") ||
            automationID.equals("EnvironmentInternational") ||
            automationID.equals("EnvironmentStartup")) {
            return(HelpTopic.ENVIRONMENT_OPTIONS_OPTIONS_DIALOG);
        } else if (automationID.equals("QueryExecution") ||
                   automationID.equals("QueryAdvanced")) {
            return(HelpTopic.QUERY_EXECUTION_OPTIONS_OPTIONS_DIALOG);
        } else if (automationID.equals("QueryResults") ||
                   automationID.equals("QueryResultsGrid") ||
                   automationID.equals("QueryResultsText")) {
            return(HelpTopic.QUERY_RESULTS_OPTIONS_OPTIONS_DIALOG);
        } else {
            // An ID outside the groups above is treated as an out-of-range page and throws
            // IndexOutOfBoundsException rather than returning a topic.
            throw(new IndexOutOfBoundsException());
        }
    }

    @Override
    protected boolean verifyFields() {
        // Inspect the custom delimiter text if it is in context.
        RsOutputFormat currentFormat = (RsOutputFormat) rsOutputFormat.getSelectedItem();
        // The delimiter is only checked when the custom format is selected. With any other format,
        // whatever the text holds passes and is still saved.
        if (currentFormat.format == Prefs.RsOutputFormat.CUSTOM_DELIMITER) {
            String delimiter = customDelimiter.getText();
            // A two-character delimiter must be a backslash escape whose second character is one
            // of ' " \ b f n r t. The case of the letter is ignored, so "\T" is also accepted. For
            // example, "\t" passes, and both "ab" and "\x" are rejected.
            if (delimiter.length() == 2) {
                if (delimiter.charAt(0) == '\\') {
                    switch (Character.toLowerCase(delimiter.charAt(1))) {
                        case '\'' :
                        case '"' :
                        case '\\' :
                        case 'b' :
                        case 'f' :
                        case 'n' :
                        case 'r' :
                        case 't' :
                            break;
                        default :
                            error("%optionsDialog.invalidDelim");
                            return(false);
                    }
                } else {
                    error("%optionsDialog.invalidDelim");
                    return(false);
                }
            } else if (delimiter.length() != 1) {
                error("%optionsDialog.invalidDelim");
                return(false);
            }
        }
        return(true);
    }

    /**
     * Extract the general options as they are specified in the user interface, and persist them
     * to the local preferences store.
     */
    protected void saveGeneralOptions() {
        // General options
        preferences.setPromptBeforeDisconnecting(promptBeforeDisconnecting.isSelected());
        preferences.setShowAdvancedConnectOptions(showAdvancedConnectOptions.isSelected());

        // A spinner item that fails to parse is stored as -1.
        int selectRows = getSpinnerValue(selectFirstNRowsValue);
        preferences.setSelectFirstNRowsValue(selectRows);

        // Max Log File settings
        long maxLogFileSize = (long) getSpinnerValue(maxLogFileSizeReturned);
        // Converts the shown megabytes back to bytes, so 5 becomes 5242880. The long cast keeps
        // the multiplication from overflowing int for large values.
        preferences.setMaxLogFileSizeReturned(maxLogFileSize * 1024 * 1024);
        preferences.setLogFileHeadOrTail(logFileTail.isSelected());

        preferences.setShowMonospacedFontsOnlyForQueryEditor(showMonotypeFontsQueryEditor.isSelected());
        // Index 0 is the default entry and is stored as "Monospaced", which init maps back to
        // index 0.
        if (queryEditorFontFamilyName.getSelectedIndex() == 0) {
            preferences.setQueryEditorFontFamilyName("Monospaced");
        } else {
            String queryEditorFont = (String) queryEditorFontFamilyName.getSelectedItem();
            preferences.setQueryEditorFontFamilyName(queryEditorFont);
        }
        preferences.setShowMonospacedFontsOnlyForQueryResults(showMonotypeFontsQueryResults.isSelected());
        if (queryResultsFontFamilyName.getSelectedIndex() == 0) {
            preferences.setQueryResultsFontFamilyName("Monospaced");
        } else {
            String queryResultsFont = (String) queryResultsFontFamilyName.getSelectedItem();
            preferences.setQueryResultsFontFamilyName(queryResultsFont);
        }
        preferences.setUILanguage((Prefs.UILanguage) uiLanguageInput.getSelectedItem());

        // The inverse of the three-way mapping in init. With connectNone selected, both flags stay
        // false.
        Button connect = connectGroup.getSelection();
        boolean local = false;
        boolean all = false;
        if (connect == connectLocal) {
            local = true;
        } else if (connect == connectAll) {
            all = true;
            local = true;
        }
        preferences.setConnectAttempt(local);
        preferences.setConnectAll(all);

        preferences.setShowStartPage(showStartPage.isSelected());
        preferences.setShowExternalTools(showExternalTools.isSelected());
        preferences.setShowDataLoaderWelcomePage(showDataLoaderWelcomePage.isSelected());
    }

    /**
     * Extract the query options as they are specified in the user interface, and persist them
     * to the preference store.
     */
    protected void saveQueryOptions() {
        // Query options
        int nbrRows = getSpinnerValue(maxRowsReturned);
        // The stored maximum is kept when the spinner text does not parse.
        if (nbrRows != -1)
            preferences.setMaxRowsReturned(nbrRows);

        // Translates the dialog's display enum into the Prefs action enum.
        EndOfScript action = (EndOfScript) endOfSQLActionListButton.getSelectedItem();
        switch (action) {
            case commitRollbackOnError:
                preferences.setEndOfSQLAction(Prefs.EndOfSQLAction.COMMIT_ROLLBACK);
                break;
            case commitAlways:
                preferences.setEndOfSQLAction(Prefs.EndOfSQLAction.COMMIT);
                break;
            case rollbackAlways:
                preferences.setEndOfSQLAction(Prefs.EndOfSQLAction.ROLLBACK);
                break;
        }

        preferences.setQueryDisconnect(disconnectAfterScriptCheckbox.isSelected());
        preferences.setShowRuntime(showRuntimeCheckbox.isSelected());
        preferences.setSetAutocommitOn(setAutoCommitOnCheckbox.isSelected());
        preferences.setSetAutocommitOff(setAutoCommitOffCheckbox.isSelected());
        preferences.setSetQEP(setQEPCheckbox.isSelected());

        DefaultResultDestination resultDest = (DefaultResultDestination) defaultResultDestination.getSelectedItem();
        preferences.setDefaultResultDestination(resultDest.dest);
        preferences.setDefaultQueryLocation(defaultQueryLocation.getText());

        RsOutputFormat outFormat = (RsOutputFormat) rsOutputFormat.getSelectedItem();
        preferences.setRsOutputFormat(outFormat.format);
        // Saved for every format, so a delimiter typed earlier survives while another format is
        // selected.
        preferences.setCustomDelimiter(customDelimiter.getText());

        preferences.setIncludeQueryInResultsGrid(includeQueryInResultsGrid.isSelected());
        preferences.setIncludeColumnHeadersGrid(includeColumnHeadersGrid.isSelected());
        // Index 0 is the default label and is stored as -1. Any other item is parsed, so "4" is
        // stored as 4.
        if (floatFractionDigitsGrid.getSelectedIndex() == 0)
            preferences.setFractionDigitsGrid(-1);
        else
            preferences.setFractionDigitsGrid(getSpinnerValue(floatFractionDigitsGrid));

        preferences.setIncludeQueryInResultsText(includeQueryInResultsText.isSelected());
        preferences.setIncludeColumnHeadersText(includeColumnHeadersText.isSelected());
        if (floatFractionDigitsText.getSelectedIndex() == 0)
            preferences.setFractionDigitsText(-1);
        else
            preferences.setFractionDigitsText(getSpinnerValue(floatFractionDigitsText));
    }

    @Override
    protected ActionResult performAction() {
        // Persist the changes to the (local) preferences store, holding back
        // notifications until the dialog has been processed.
        preferences.deferNotifications(true);
        // Both save methods run while notifications are deferred, so listeners see all of the
        // changes together rather than one setter at a time.
        saveGeneralOptions();
        saveQueryOptions();
        preferences.flush();
        // queueCallback runs the runnable later on the UI thread, after the current event
        // handling, including this method's return, has finished. Deferral is therefore lifted
        // only after the dialog has acted on the result.
        ApplicationContext.queueCallback(new Runnable() {
            @Override
            public void run() {
                preferences.deferNotifications(false);
            }
        });
        // Reaching this point means every value has been written and flushed, so the dialog asks
        // to close.
        return(ActionResult.CLOSE);
    }

}
