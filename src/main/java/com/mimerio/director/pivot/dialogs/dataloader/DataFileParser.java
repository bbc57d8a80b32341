package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.csv.CSVFormat;
import com.mimerio.csv.CSVReader;
import com.mimerio.csv.CSVRecord;
import com.mimerio.director.pivot.AppUtil;
import com.mimerio.object.LoadFileObject;
import com.mimerio.server.RemoteFileReader;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;

import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.HashMap;
import org.apache.pivot.wtk.Border;
import org.apache.pivot.wtk.FillPane;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.Orientation;
import org.apache.pivot.wtk.ScrollPane;
import org.apache.pivot.wtk.TabPane;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TableViewHeader;
import org.apache.pivot.wtk.content.ButtonData;
import org.apache.pivot.wtk.skin.terra.TerraTheme;

/**
 * Parses data files for the {@link DataLoaderWizard} application. Used to generate previews.
 */
public class DataFileParser {
    /**
     * If this is true, an additional check will be performed to ensure that there is no content in the file after the end of the last CSV
     * record. Such content would indicate that something is wrong with the delimiters specified for the file. <br>
     * This check makes all previews load much slower, since it forces the whole file to be read twice to reach the end, despite the
     * second pass only reading the last 2 characters.
     */
    private static boolean trailingDataCheckEnabled = false;

    /**
     * Parses the data files.
     *
     * @param options the ParseOptions which contains information needed to read the file and properly parse and properly display the csv
     *            field data in the file(s) in the preview page based on those options
     * @return a ParseResult object with all the table data for the data files initialized
     */
    public static ParseResult parse(ParseOptions options) {
        ParseResult result = new ParseResult();
        int i = 1;
        // only becomes true when the trailing data check is enabled
        boolean trailingData = false;
        // Each file is parsed on its own. An exception marks only that preview as failed, and the
        // remaining files are still processed.
        for (LoadFileObject file : options.dataFiles) {
            DataFilePreview preview = initializeDataFilePreview(file, options);
            String tabText = options.showPreviewFileNamesInTabs ? preview.getFileBaseName()
                    : Intl.formatString("dataLoaderWizard.columnsPage.tabNameTemplate", i++);
            preview.setTabText(tabText);
            try {
                parse(preview, options);
                preview.setTrailingData(trailingDataCheck(preview, options));
                // The result reports trailing data if any one file has it.
                if (trailingData == false && preview.hasTrailingData())
                    trailingData = true;
            } catch (Exception ex) {
                preview.setParseSuccessful(false);
                preview.setParseException(ex);
            }
            preview.updateDataFilePreview();
            result.previews.add(preview);
        }
        result.trailingData = trailingData;
        return result;
    }

    /**
     * Actually parses the given preview for the {@link DataLoaderWizard} application.
     *
     * @param preview the object inside which the parsed data is placed
     * @param options the ParseOptions object which specifies how to parse the file and display UI elements for it
     * @throws IOException if anything goes wrong when reading the file
     */
    private static void parse(DataFilePreview preview, ParseOptions options) throws IOException {
        CSVFormat format = new CSVFormat()
                .withFieldSepChar(options.delimiter)
                .withQuoteChar(options.quoteChar)
                .withEscapeChar(options.escape)
                .withIgnoreEmptyLines(options.ignoreEmptyLines)
                .withRecordSep(options.recordSeparator);
        try (Reader rfReader = preview.getFile().getReader(options.charset, true);
                BufferedReader reader = new BufferedReader(rfReader)) {
            CSVReader parser = new CSVReader(reader, format);
            Iterator<CSVRecord> iterator = parser.iterator();
            TableView tableView = new TableView();
            tableView.getStyles().put("font", options.outputFont);
            // to make header look like the rest of the view, we want to always
            // add the trailing vertical grid line separators and disable
            // alternating highlighting
            // (which normally only occurs for the table view body)
            tableView.getStyles().put("includeTrailingVerticalGridLine", true);
            tableView.getStyles().put("includeTrailingHorizontalGridLine", true);
            tableView.getStyles().put("alternateRowBackgroundColor", "#FFFFFF");
            tableView.getStyles().put("showVerticalGridLines", true);
            Color sepColor = (Color) tableView.getStyles().get("verticalGridColor");
            // The vertical separators are drawn darker than the theme's default grid color.
            tableView.getStyles().put("verticalGridColor", TerraTheme.darken(sepColor));
            TableViewHeader header = null;
            org.apache.pivot.collections.ArrayList<HashMap<String, String>> tableData = new org.apache.pivot.collections.ArrayList<>();
            if (options.inputFilesContainHeaderRow) {
                if (iterator.hasNext()) {
                    CSVRecord record = iterator.next();
                    header = configureHeaders(record, tableView, true, preview, options);
                }
            }
            int rowCount = 0;
            // The start row is always 1 and the end row is the number of rows counted, regardless
            // of skipped records. For example, with maxPreviewRows 50 on a 200-record file the
            // range is 1 to 50.
            preview.setStartPreviewRow(1);
            ParsedColumn parsedColumns[] = null;

            // skip records if necessary
            for (int j = 0; j < options.skipRecords && iterator.hasNext(); j++) {
                iterator.next();
            }

            for (int i = 0; i < options.maxPreviewRows && iterator.hasNext(); i++) {
                // Only records actually read are counted in rowCount, and so in the end row and
                // hasRows.
                CSVRecord row;
                try {
                    row = iterator.next();
                } catch (Exception ex) {
                    // A failed read counts as end of file only when the underlying reader has
                    // nothing left. Otherwise the exception is rethrown, and parse(ParseOptions)
                    // then marks this preview as failed instead of showing a partial table.
                    int result = reader.read();
                    if (result == -1)
                        break;
                    else
                        throw ex;
                }
                if (row == null)
                    break; // EOF
                rowCount++;
                // the first data row sets up the headers (when the file has no
                // header row) and the parsed columns
                if (i == 0) {
                    if (options.inputFilesContainHeaderRow == false)
                        header = configureHeaders(row, tableView, false, preview, options);

                    parsedColumns = new ParsedColumn[preview.uiHeaders.length];
                    for (int index = 0; index < preview.uiHeaders.length; index++) {
                        ParsedColumn col = new ParsedColumn(index, options.dataTypeSupportInfo);
                        col.setName(preview.uiRawHeaders[index]);
                        parsedColumns[index] = col;
                    }
                }
                HashMap<String, String> rowMap = new HashMap<String, String>();
                int j = 0;
                for (String col : row) {
                    // Fields beyond the header count are logged and dropped. A record with fewer
                    // fields simply leaves those keys out of rowMap.
                    if (j > preview.uiHeaders.length - 1) {
                        Logging.Error("DataFileParser.parse: on row %1$d, the field number %2$d exceeded the header length %3$d", i, j,
                                preview.uiHeaders.length - 1);
                        break;
                    }
                    String colValue = col == null ? col : col.trim();
                    boolean nullValue = colValue == null || colValue.equals(options.nullValue);
                    // no need to map to token here, since we're just displaying
                    // the nullValue in the preview
                    rowMap.put(preview.uiHeaders[j], nullValue ? null : col);
                    parsedColumns[j].addSampleValue(nullValue ? null : col);
                    Rectangle2D bounds = options.outputFont.getStringBounds(col == null ? "" : col, DataLoaderWizard.fontRenderContext);

                    // 4 extra pixels of padding
                    int length = (int) bounds.getWidth() + 4;
                    // The column width is the widest of the header and all previewed cells, plus 4
                    // pixels. Another 5 is added when the width is applied below: text 60 pixels
                    // wide gives 64, then a column of 69.
                    preview.columnWidths[j] = Math.max(length, preview.columnWidths[j]);
                    j++;
                }
                tableData.add(rowMap);
            }
            preview.setEndPreviewRow(rowCount);
            preview.setParseSuccessful(true);
            preview.setHasRows(rowCount > 0);
            // Only a file with a header row but no data rows gets here with headers. Dummy columns
            // still let column types be assigned. If the file is completely empty, uiHeaders stays
            // null and so do the parsed columns.
            if (parsedColumns == null && preview.uiHeaders != null) {
                parsedColumns = new ParsedColumn[preview.uiHeaders.length];
                // headers but no rows: create dummy columns from preview.uiHeaders
                for (int index = 0; index < preview.uiHeaders.length; index++) {
                    ParsedColumn col = new ParsedColumn(index, options.dataTypeSupportInfo);
                    col.setName(preview.uiRawHeaders[index]);
                    col.setAsDummyColumn();
                    parsedColumns[index] = col;
                }
            }
            preview.setParsedColumns(parsedColumns);
            if (header != null) {
                header.getStyles().put("includeTrailingVerticalGridLine", true);
            }
            ScrollPane scrollPane = new ScrollPane(ScrollPane.ScrollBarPolicy.FILL_TO_CAPACITY,
                    ScrollPane.ScrollBarPolicy.FILL_TO_CAPACITY);
            scrollPane.setColumnHeader(header);
            tableView.setTableData(tableData);
            scrollPane.setView(tableView);
            preview.getBorder().setContent(scrollPane);
            int n = 0;
            // configuring the column widths
            for (TableView.Column column : tableView.getColumns()) {
                // This explicit width replaces the "-1" autowidth set in configureHeaders.
                // columnWidths has one entry per table column.
                column.setWidth(preview.columnWidths[n] + 5, false);
                n++;
            }
            preview.setTableView(tableView);
        }
    }

    /**
     * Helps to initialize everything in the given preview for the {@link DataLoaderWizard} application.
     *
     * @param file along with {@code options} identifies the preview to be initialized
     * @param options along with {@code file} identifies the preview to be initialized
     * @return the newly initialized DataFilePreview object
     */
    private static DataFilePreview initializeDataFilePreview(LoadFileObject file, ParseOptions options) {
        DataFilePreview result = new DataFilePreview();
        result.setFile(file);
        result.setCharacterSet(options.charset);
        FillPane fillPane = new FillPane(Orientation.HORIZONTAL);
        TablePane tablePane = new TablePane();
        tablePane.getColumns().add(new TablePane.Column(1, true));
        if (options.showPreviewFileNamesInTabs == false) {
            // Rows are added in order: the file name (only when tabs are numbered), the optional
            // preview label, then the table, which takes the remaining height.
            TablePane.Row fileNameRow = new TablePane.Row(20);
            tablePane.getRows().add(fileNameRow);
            Label fileNameLabel = new Label(result.getFileName());
            result.setLabel(fileNameLabel);
            fileNameRow.add(fileNameLabel);
        }
        Label previewLabel = new Label();
        result.setLabel(previewLabel);
        if (options.showPreviewRowsLabel) {
            TablePane.Row labelRow = new TablePane.Row(20);
            tablePane.getRows().add(labelRow);
            labelRow.add(previewLabel);
        }
        TablePane.Row tableViewRow = new TablePane.Row(1, true);
        tablePane.getRows().add(tableViewRow);
        Border border = new Border();
        result.setBorder(border);
        AppUtil.setStyles(border, "{padding:2}");
        // This is a placeholder. parse() or updateDataFilePreview replaces the border content.
        ScrollPane scrollPane = new ScrollPane(ScrollPane.ScrollBarPolicy.FILL_TO_CAPACITY,
                ScrollPane.ScrollBarPolicy.FILL_TO_CAPACITY);
        border.setContent(scrollPane);
        tableViewRow.add(border);
        ButtonData buttonData = new ButtonData(AppUtil.loadImage("DataFile.png"), "");
        result.setButtonData(buttonData);
        // The tab shows this ButtonData, and updateDataFilePreview later changes its text and
        // icon.
        TabPane.setTabData(fillPane, buttonData);
        fillPane.add(tablePane);
        result.setFillPane(fillPane);
        return result;
    }

    /**
     * Uses the first row in a data file to configure the headers for the given tableView
     *
     * @param cols the record whose fields are used as headers in the preview tab
     * @param tableView the table we are currently setting the headers for
     * @param headerRow true if the header row exists, false otherwise
     * @param preview the buffer which helps fill the preview tab with file data
     * @param options the ParseOptions object which specifies how to parse the file and display UI elements for it
     * @return a TableViewHeader object containing the configured headers
     */
    private static TableViewHeader configureHeaders(
            final CSVRecord cols,
            TableView tableView,
            boolean headerRow,
            DataFilePreview preview,
            ParseOptions options) {
        preview.uiHeaders = new String[cols.size()];
        preview.uiRawHeaders = new String[cols.size()];
        preview.columnWidths = new int[cols.size()];
        int headerIndex = 0;
        for (String col : cols) {
            // generate a column name if there is no header row, the header row
            // does not contain column names, or this column name is empty
            if (headerRow == false || (headerRow == true && options.headerRowContainsColumnNames == false) || col == null
                    || col.trim().isEmpty()) {
                col = String.format("col%1$s", headerIndex);
            }
            col = col.trim();
            // JSON encode since Pivot uses JSON as the underlying format
            // anyway. Key names need to not be empty.
            String jsonFormColumnName = CharUtil.getJSONForm(col);
            preview.uiHeaders[headerIndex] = jsonFormColumnName;
            preview.uiRawHeaders[headerIndex] = col;
            final TableView.Column column = new TableView.Column();
            column.setHeaderData(col);
            column.setName(jsonFormColumnName);
            column.setWidth("-1"); // autowidth this column
            column.setCellRenderer(DataLoaderWizard.nullAwareCellRenderer);
            tableView.getColumns().add(column);
            Rectangle2D bounds = options.outputFont.getStringBounds(col, DataLoaderWizard.fontRenderContext);
            // 4 extra pixels of padding
            preview.columnWidths[headerIndex] = (int) bounds.getWidth() + 4;
            headerIndex++;
        }
        TableViewHeader result = new TableViewHeader(tableView);
        // the header gets the same font as the table body
        result.getStyles().put("font", options.outputFont);
        return result;
    }

    /**
     * Helps determine whether there is some data at the end of the file that we aren't showing.
     *
     * @param preview the DataFilePreview object whose file will be processed for trailing data detection
     * @param options the ParseOptions object which specifies how to parse the file and display UI elements for it
     * @return true if trailing data exists, false otherwise
     */
    private static boolean trailingDataCheck(DataFilePreview preview, ParseOptions options) {
        // The check is disabled by default, so trailing data is never reported.
        if (trailingDataCheckEnabled == false)
            return false;
        // first pass: count the characters in the file by skipping to the end
        long charCount;
        try (RemoteFileReader rfReader = new RemoteFileReader(preview.getFile().fileObject, options.charset, false)) {
            // A size of -1 means the size is unknown, so no check is made.
            if (rfReader.sizeBytes != -1)
                charCount = rfReader.skip(rfReader.sizeBytes);
            else
                return false;
        } catch (Exception ex) {
            return false;
        }
        // second pass: read the last 2 characters
        try (RemoteFileReader rfReader = new RemoteFileReader(preview.getFile().fileObject, options.charset, false);
                BufferedReader reader = new BufferedReader(rfReader)) {
            String recordSeparator = options.recordSeparator;
            if (rfReader.sizeBytes == -1)
                return false;
            boolean match;
            // For a file shorter than 2 characters the skip count is negative, which
            // BufferedReader.skip rejects with an exception. That exception is caught below and
            // the method returns false.
            reader.skip(charCount - 2);
            char eol[] = new char[2];
            reader.read(eol, 0, 2);
            if (recordSeparator == null || recordSeparator.isEmpty()) {
                // without a record separator, only check that the last character is a newline
                match = (eol[1] == '\n');
            } else {
                // checking that the last characters match the record separator
                int length = recordSeparator.length();
                // Only the last one or two separator characters are compared. For "\r\n", eol must
                // be exactly '\r' then '\n'.
                char last = recordSeparator.charAt(length - 1);
                if (eol[1] != last)
                    return true;
                if (length > 1) {
                    char penultimate = recordSeparator.charAt(length - 2);
                    if (eol[0] != penultimate)
                        return true;
                }
                return false;
            }
            // no match
            if (!match) {
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }
}
