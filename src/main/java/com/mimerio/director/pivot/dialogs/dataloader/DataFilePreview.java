package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.object.FileObjectManager;
import com.mimerio.object.LoadFileObject;
import com.mimerio.util.ExceptionUtil;
import com.mimerio.util.Intl;

import java.io.BufferedReader;
import java.io.Reader;
import java.nio.charset.Charset;

import org.apache.pivot.wtk.Border;
import org.apache.pivot.wtk.FillPane;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ScrollPane;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TextArea;
import org.apache.pivot.wtk.content.ButtonData;

/**
 * Encapsulates data and components that provide a data preview for a specific file, e.g. a single data file whose data will be loaded into
 * an Ingres table by the {@link DataLoaderWizard}. Used to generate previews.
 */
public class DataFilePreview {
    /**
     * The table view for this file. This is set by {@link DataFileParser}, after it parses the data file.
     */
    private TableView tableView = null;

    /**
     * The names of headers you see on the files in the preview in the preview tab.<br>
     * These are JSON forms of the raw headers.<br>
     */
    String[] uiHeaders = null; // set by DataFileParser#configureHeaders ONLY

    /**
     * The trimmed raw header names, as they appear in the input csv files or as generated when there are none.
     * <p>
     * These are initialized by {@link DataFileParser}.
     * </p>
     */
    String[] uiRawHeaders = null; // set by DataFileParser#configureHeaders ONLY

    /**
     * The column widths.<br>
     * This must be initialized.
     */
    int[] columnWidths = null; // set by DataFileParser#configureHeaders ONLY

    private LoadFileObject file;
    private Charset characterSet;
    private String tabText;
    /**
     * This row is 1-based.
     */
    private int startPreviewRow;
    /**
     * This equals the number of rows counted while parsing, so it is 0 when none were read.
     */
    private int endPreviewRow;
    private Label label;
    private String styleName;
    private ButtonData buttonData;
    /**
     * This stays false until the parser sets it, so an unparsed preview shows as failed.
     */
    private boolean parseSuccessful;
    private Border border;
    /**
     * This is null when the file had neither header nor rows, or when the parse threw.
     */
    private ParsedColumn[] parsedColumns;
    private FillPane fillPane;
    private boolean hasRows;
    /**
     * This is set only when parsing threw. It stays null after a successful parse.
     */
    private Exception parseException = null;
    /**
     * This can be true only when the parser's trailing data check is enabled.
     */
    private boolean trailingData;

    /** Returns the file object associated with this data file preview */
    public LoadFileObject getFile() {
        return file;
    }

    /**
     * Sets the file to be associated with this data file preview
     *
     * @param file the LoadFileObject associated with this file preview
     */
    public void setFile(LoadFileObject file) {
        this.file = file;
    }

    /** Returns the file name */
    public String getFileName() {
        return file.toString();
    }

    /**
     * Returns the base name of this data file object
     *
     * @return the base name of this file (without folder names etc)
     */
    public String getFileBaseName() {
        // This is the base name of the underlying file object, used as tab text when tabs show
        // file names.
        return FileObjectManager.getBaseName(file.fileObject);
    }

    /**
     * Returns the character encoding of the given file in this data file
     *
     * @return the encoding of this data file
     */
    public Charset getCharacterSet() {
        return characterSet;
    }

    /**
     * Sets the character encoding of this data file in the given charset
     *
     * @param charset the CharSet to which set the character encoding of the file
     */
    public void setCharacterSet(Charset charset) {
        this.characterSet = charset;
    }

    /** Returns the text in the tab for this data file preview */
    public String getTabText() {
        return tabText;
    }

    /**
     * Sets the tab text for this data file preview
     *
     * @param tabText the text we want to appear in the tab
     */
    public void setTabText(String tabText) {
        this.tabText = tabText;
    }

    /** Returns the start row from the csv data file being previewed */
    public int getStartPreviewRow() {
        return startPreviewRow;
    }

    /**
     * Sets the starting row from the csv data file you are previewing
     *
     * @param startPreviewRow the row where we start previewing the contents of the given data file
     */
    public void setStartPreviewRow(int startPreviewRow) {
        this.startPreviewRow = startPreviewRow;
    }

    /** Returns the end row from the csv data file being previewed */
    public int getEndPreviewRow() {
        return endPreviewRow;
    }

    /**
     * Sets the ending row from the csv data file you are previewing
     *
     * @param endPreviewRow set to the row where we end previewing the contents of the given data file
     */
    public void setEndPreviewRow(int endPreviewRow) {
        this.endPreviewRow = endPreviewRow;
    }

    /** Returns the Label in the tab which indicates the range of rows being previewed in the given csv data file */
    public Label getLabel() {
        return label;
    }

    /** Returns the text label in the tab which indicates the range of rows being previewed in the given csv data file */
    public String getLabelText() {
        // This requires a label to have been set, or it throws NullPointerException.
        return getLabel().getText();
    }

    /** Returns the style name set on the label by {@link #updateDataFilePreview()}, or null if it has not been set. */
    public String getStyleName() {
        return styleName;
    }

    /**
     * Sets the Label in the tab which indicates the range of rows being previewed in the given csv data file
     *
     * @param label the Label in the tab which indicates the range of rows being previewed in the given csv data file
     */
    public void setLabel(Label label) {
        this.label = label;
    }

    public ButtonData getButtonData() {
        return buttonData;
    }

    public void setButtonData(ButtonData buttonData) {
        this.buttonData = buttonData;
    }

    /** Returns true if the parse was successful, false otherwise. */
    public boolean isParseSuccessful() {
        return parseSuccessful;
    }

    /**
     * Sets whether the parsing of this data file was successful
     *
     * @param parseSuccessful true if parsing of csv data was successful, else false.
     */
    public void setParseSuccessful(boolean parseSuccessful) {
        this.parseSuccessful = parseSuccessful;
    }

    public Border getBorder() {
        return border;
    }

    /**
     * Sets the border (which contains the scroll pane) for this preview object
     *
     * @param border the Border object for this object
     */
    public void setBorder(Border border) {
        this.border = border;
    }

    /**
     * Updates the label and/or preview in this data file preview object after the parsing is complete or if parsing fails
     */
    public void updateDataFilePreview() {
        // Both text and style depend on parseSuccessful, hasRows and trailingData, so those must
        // be set before this runs.
        if (getLabel() != null) {
            String label;
            if (parseSuccessful) {
                // Without this branch, an empty file would show the range 1 to 0, since the start
                // row is always 1 and the end row is the row count.
                if (hasRows()) {
                    label = Intl.formatString("dataLoaderWizard.columnsPage.previewRowsLabel",
                            getStartPreviewRow(), getEndPreviewRow());
                } else {
                    // zero records present (i.e. 0,0)
                    label = Intl.getString("dataLoaderWizard.columnsPage.previewRowsLabelNoRows");
                }
            } else {
                label = Intl.getString("dataLoaderWizard.columnsPage.parseFailedLabel");
            }
            getLabel().setText(label);
            String styleName;
            // Error takes priority over warning, and warning over success. Trailing data affects
            // only successful parses.
            if (parseSuccessful == false)
                styleName = "errorLabel";
            else
                // a successful parse only gets a warning style when there is trailing data
                styleName = hasTrailingData() ? "warningLabel" : "successLabel";
            getLabel().setStyleName(styleName);
            this.styleName = styleName;
        }
        // The tab text is applied here rather than when it is set. On failure the tab icon
        // switches to the error image.
        getButtonData().setText(getTabText());
        getButtonData().setIcon(AppUtil.loadImage(parseSuccessful ? "DataFile.png" : "ErrorSmall.png"));

        // overwrite the content
        if (parseSuccessful == false) {
            // show the first characters of the data file in a text area in the preview tab
            TextArea textArea = new TextArea();
            // On failure the table is replaced by the beginning of the file, read with a 512 limit
            // and the preview's charset, so the user can see why parsing failed.
            try (Reader reader = getFile().getReader(getCharacterSet(), 512L, false)) {
                try (BufferedReader rdr = new BufferedReader(reader)) {
                    textArea.setText(rdr);
                }
            } catch (Exception ex) {
                // If even the raw file cannot be read, the exception text is shown instead.
                StringBuilder text = new StringBuilder();
                text.append(Intl.getString("dataLoaderWizard.columnsPage.parseCouldNotReadFile"));
                text.append("\n\n");
                text.append(ExceptionUtil.toString(ex));
                textArea.setText(text.toString());
            }
            textArea.setStyleName("failedParseTextArea");
            ScrollPane scrollPane = new ScrollPane(ScrollPane.ScrollBarPolicy.FILL_TO_CAPACITY,
                    ScrollPane.ScrollBarPolicy.FILL_TO_CAPACITY);
            scrollPane.setView(textArea);
            getBorder().setContent(scrollPane);
        }
    }

    /** Returns the array of parsed columns used when determining the proper column types to assign for load into Ingres */
    public ParsedColumn[] getColumns() {
        return parsedColumns;
    }

    /**
     * Sets the array of parsed columns which will be used when determining the proper column types for load into Ingres
     *
     * @param columns the ParsedColumn Object array you want to be parsed
     */
    public void setParsedColumns(ParsedColumn[] columns) {
        this.parsedColumns = columns;
    }

    /** Returns the data file preview pane containing Tabs */
    public FillPane getFillPane() {
        return fillPane;
    }

    /**
     * Sets the fillpane containing the Tabs for this data file
     *
     * @param fillPane the Fillpane containing the Tab where the Label and Border are located
     */
    public void setFillPane(FillPane fillPane) {
        this.fillPane = fillPane;
    }

    /** Returns the tableView for this data file preview */
    public TableView getTableView() {
        return tableView;
    }

    /**
     * Sets the tableView for this data file preview
     *
     * @param tableView the table containing the preview for this data file
     */
    public void setTableView(TableView tableView) {
        this.tableView = tableView;
    }

    /** Returns true if the preview table has rows */
    public boolean hasRows() {
        return hasRows;
    }

    /**
     * Sets whether the preview table has rows
     *
     * @param rows true if csv file has rows, else false
     */
    public void setHasRows(boolean rows) {
        this.hasRows = rows;
    }

    /** Returns the exception, if any, that has occurred while attempting to parse the data file */
    public Exception getParseException() {
        return parseException;
    }

    /**
     * Sets the exception that occurs while attempting to parse the data file
     *
     * @param parseException the exception that occurred while attempting to parse the data file
     */
    public void setParseException(Exception parseException) {
        this.parseException = parseException;
    }

    /** Returns whether there is any data at of the end of the file following the last record */
    public boolean hasTrailingData() {
        return trailingData;
    }

    /**
     * Sets a value for trailing data
     *
     * @param trailingData set to true if there is data at the end of the file following the last record
     */
    public void setTrailingData(boolean trailingData) {
        this.trailingData = trailingData;
    }
}
