package com.mimerio.director.pivot.dialogs.dataloader;
import com.mimerio.annotations.Category;
import com.mimerio.annotations.Description;
import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.dialogs.BaseColumnBean;
import com.mimerio.director.pivot.dialogs.DialogUtil;
import com.mimerio.director.pivot.dialogs.GenericWizard;
import com.mimerio.director.pivot.dialogs.MessageDialog;
import com.mimerio.exception.DataTypeFormatException;
import com.mimerio.object.ColumnObject;
import com.mimerio.object.ColumnType;
import com.mimerio.object.DataType;
import com.mimerio.object.DefaultType;
import com.mimerio.object.FileObjectManager;
import com.mimerio.object.InstanceObject;
import com.mimerio.server.RemoteFileReader;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Environment;
import com.mimerio.util.FileUtilities;
import com.mimerio.util.Intl;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;
import org.apache.pivot.wtk.media.Image;

/**
 * Wizard for loading data files into a table. Mappings are kept separately for the new table and
 * the existing table mapping modes, and the current mode decides which list is validated.
 */
public class DataLoaderWizard extends GenericWizard implements ButtonPressListener, ListButtonSelectionListener {

    private DataTypeSupportInfo dataTypeSupportInfo = new DataTypeSupportInfo();

    private boolean requiresManualParse = false;

    private boolean hasCurrentUserDataMappings;

    private ImportWizardOptions options;

    public List<BaseColumnBean> dataMappingsNewTable;

    List<BaseColumnBean> dataMappingsExistingTable;

    private List<String> destinationsList;

    private DataLoaderWizardConfig config = new DataLoaderWizardConfig();

    @Override
    protected String getFailMoreInfo() {
        String content = "";
        try {
            // Any read failure is shown to the user, and an empty string is returned.
            content = readFile(config.completeWizardOptions.logFilePath);
        } catch (Exception e) {
            MessageDialog.showException(this.getWindow(), e);
        }
        return content;
    }

    /**
     * Invalidates the current user data mappings and partition mappings.
     */
    private void invalidateDataMappings() {
        // Both flags are cleared together, so any change that voids the data mappings also voids
        // the partition mappings.
        if (hasCurrentUserDataMappings || hasCurrentPartitionMappings) {
            log("Invalidating user data mappings.");
            hasCurrentPartitionMappings = false;
            hasCurrentUserDataMappings = false;
        }
    }

    /**
     * Existing table column types keyed by column name; read by
     * DataMapping.getExistingColumnDataType.
     */
    HashMap<String, String> existingTableDataTypes = new HashMap<>();

    /**
     * One row of the mapping table. It is an inner class so it can read the wizard's config,
     * window and existing column types.
     */
    public class DataMapping extends BaseColumnBean {
        public static final String SOURCE_CATEGORY = "source_category";

        public static final String DATA_TYPE_CATEGORY = "data_type_category";

        public static final String ALLOW_NULLS_CATEGORY = "allow_nulls_category";

        public static final String DEFAULT_CATEGORY = "default_category";

        public static final String DEFAULT_VALUE_CATEGORY = "default_value_category";

        public static final String DATE_FORMAT_CATEGORY = "date_format_category";

        private java.util.List<String> alternativeDestinations;

        private java.util.List<String> alternativeDataTypes;

        private boolean ignored = false;

        private boolean deletable = false;

        private String source;

        private boolean allowNulls;

        private DefaultType defaultSetting = DefaultType.WITH_DEFAULT;

        private String defaultValue;

        private boolean unique;

        private String dateFormat;

        private boolean isPrimaryKey = false;

        private ParsedColumn parsedColumn;

        private ColumnObject columnObject;

        private ColumnType mappingType = null;

        private DataMappingErrorState errorState = DataMappingErrorState.OK;

        private String tooltipText;

        private InstanceObject instance;

        public DataMapping(InstanceObject instance) {
            this.instance = instance;
        }

        public boolean isPrimaryKey() {
            return isPrimaryKey;
        }

        public void setPrimaryKey(boolean isPrimaryKey) {
            this.isPrimaryKey = isPrimaryKey;
            // Setting the flag always clears allowNulls, even when it is set to false, so
            // unmarking a primary key does not restore nulls.
            allowNulls = false;
        }

        /** Primary key icon for a primary key column that is not ignored, otherwise the default icon. */
        public Image getActive() {
            // A primary key icon is shown only for a primary key that is not ignored.
            return AppUtil.loadImage(isPrimaryKey & !isIgnored() ? "primary_key_16.gif" : "winpos-14.png");
        }

        // no-op setter; the image is derived from the mapping state.
        public void setActive(Image isActive) {}

        public Image getErrorState() {
            switch (errorState) {
                case WARNING:
                    return AppUtil.loadImage("WarningSmall.png");
                case ERROR:
                    return AppUtil.loadImage("ErrorSmall.png");
                default:
                    return AppUtil.loadImage("OkSmall.png");
            }
        }

        public void setErrorState(DataMappingErrorState errorState) {
            this.errorState = errorState;
        }

        // no-op setter; the image is derived from the error state.
        public void setErrorState(Image errorState) {}

        @Category(SOURCE_CATEGORY)
        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        @Category(DATA_TYPE_CATEGORY)
        @Description("columnDataTypeHint")
        public String getDataType() {
            // An unset type is shown as an empty string, never null.
            return mappingType == null ? "" : mappingType.toString();
        }

        public void setDataType(String dataType) {

            // Kept so a type that fails to decode leaves the previous type in place.
            ColumnType originalDataType = mappingType;

            try {
                // decode ingres data type, else issue error message dialog and revert.
                mappingType = ColumnType.decode(dataType, instance);
                // An empty type is stored as null, so getDataType returns "" and isDate and the
                // validation treat it as unspecified.
                if (mappingType.getDataType() == DataType.EMPTY) {
                    mappingType = null;
                }
            } catch (DataTypeFormatException e) {

                // revert to original data type.
                mappingType = originalDataType;
                // The alert is shown on the wizard's window after the previous type has been
                // restored.
                DialogUtil.showSimpleAlert(MessageType.WARNING, e.getMessage(), DataLoaderWizard.this.getWindow());
            }
        }

        @Category(ALLOW_NULLS_CATEGORY)
        public boolean getAllowNulls() {
            return allowNulls;
        }

        public void setAllowNulls(boolean allowNulls) {
            this.allowNulls = allowNulls;
        }

        @Category(DEFAULT_CATEGORY)
        public Button.State getDefaultSetting() {
            // The tri-state check box maps to the default type: MIXED is WITH_DEFAULT, SELECTED is
            // DEFAULT_VALUE and UNSELECTED is NOT_DEFAULT.
            switch (defaultSetting) {
                case WITH_DEFAULT:
                    return Button.State.MIXED;
                case DEFAULT_VALUE:
                    return Button.State.SELECTED;
                case NOT_DEFAULT:
                    return Button.State.UNSELECTED;
                default:
                    return null;
            }
        }

        public void setDefaultSetting(Button.State setting) {
            // The state must not be null; switching on a null enum throws NullPointerException.
            switch (setting) {
                case MIXED:
                    defaultSetting = DefaultType.WITH_DEFAULT;
                    break;
                case SELECTED:
                    defaultSetting = DefaultType.DEFAULT_VALUE;
                    break;
                case UNSELECTED:
                    defaultSetting = DefaultType.NOT_DEFAULT;
                    break;
                default:
                    break;
            }
        }

        @Category(DEFAULT_VALUE_CATEGORY)
        public String getDefaultValue() {
            return defaultValue;
        }

        public void setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        public boolean isUnique() {
            return unique;
        }

        public void setUnique(boolean unique) {
            this.unique = unique;
        }

        @Category(DATE_FORMAT_CATEGORY)
        public String getDateFormat() {
            return dateFormat;
        }

        public void setDateFormat(String dateFormat) {
            this.dateFormat = dateFormat;
        }

        public DefaultType getDefaultType() {
            return defaultSetting;
        }

        public boolean isDate() {
            // Checked first because mappingType is null whenever the data type text is empty.
            if (CharUtil.isNullOrEmpty(getDataType())) {
                return false;
            }

            return mappingType.getDataType().isDate();
        }

        /**
         * In new table mode uses the ignored flag; in existing table mode a mapping is ignored
         * when its destination is the ignored marker.
         */
        public boolean isIgnored() {

            boolean returnValue = false;

            // Any other mapping mode reports the mapping as not ignored. In existing table mode
            // the column name must not be null.
            switch (config.destinationOptions.getMappingMode()) {
                case NEW_TABLE:
                    returnValue = ignored;
                    break;
                case EXISTING_TABLE:

                    String columnName = getColumnName();
                    returnValue = columnName.equals(DataLoaderWizardConfig.IGNORED_STRING);
                    break;
                default:
                    break;
            }

            return returnValue;
        }

        public void setIgnored(boolean ignored) {
            this.ignored = ignored;
        }

        public ParsedColumn getParsedColumn() {
            return parsedColumn;
        }

        public void setParsedColumn(ParsedColumn parsedColumn) {
            this.parsedColumn = parsedColumn;
        }

        public ColumnObject getColumnObject() {
            return columnObject;
        }

        public void setColumnObject(ColumnObject columnObject) {
            this.columnObject = columnObject;
        }

        public ColumnType getType() {
            return mappingType;
        }

        public boolean isDeletable() {
            return deletable;
        }

        public void setDeletable(boolean deletable) {
            this.deletable = deletable;
        }

        public java.util.List<String> getAlternativeDestinations() {
            return alternativeDestinations;
        }

        public void setAlternativeDestinations(java.util.List<String> alternativeDestinations) {
            this.alternativeDestinations = alternativeDestinations;
        }

        public java.util.List<String> getAlternativeDataTypes() {
            return alternativeDataTypes;
        }

        public void setAlternativeDataTypes(java.util.List<String> alternativeDataTypes) {
            this.alternativeDataTypes = alternativeDataTypes;
        }

        public String getTooltipText() {
            return tooltipText;
        }

        public void setTooltipText(String tooltipText) {
            this.tooltipText = tooltipText;
        }

        public String getExistingColumnDataType() {
            // Null when the column name is not among the existing table's columns.
            return existingTableDataTypes.get(getColumnName());
        }

        public void setExistingColumnDataType(String existingColumnDataType) {
            // no-op
        }
    }

    /**
     * Validates the data mappings of the current mapping mode, adds a warning/error marker to invalid
     * mappings and a tooltip message explaining why a mapping is invalid.
     */
    private void handleErrorStatesAndTooltipText() {

        // This local set hides the destinationsList field; the field is not touched here.
        HashSet<String> destinationsList = new HashSet<>();
        HashSet<String> duplicatedDestinationsList = new HashSet<>();

        StringBuilder builder = new StringBuilder();

        boolean isExistingTable = (config.destinationOptions.getMappingMode() == MappingMode.EXISTING_TABLE);
        List<BaseColumnBean> mappings = isExistingTable ? dataMappingsExistingTable : dataMappingsNewTable;

        if (mappings == null) {
            return;
        }

        // get a list of duplicate destinations, if there are any
        for (BaseColumnBean bean : mappings) {
            DataMapping mapping = (DataMapping) bean;
            // Destinations are compared trimmed and lowercased, so "Name " and "name" count as
            // duplicates. Blank names are skipped so several empty destinations are not reported
            // as duplicates.
            String destination = mapping.getColumnName().trim().toLowerCase();
            if (destination.isEmpty()) {
                continue;
            }

            if (destinationsList.contains(destination)) {
                duplicatedDestinationsList.add(destination);
            } else {
                destinationsList.add(destination);
            }
        }

        for (BaseColumnBean bean : mappings) {
            DataMapping mapping = (DataMapping) bean;

            // Ignored mappings get no marker and skip every rule, including uniqueness. The first
            // loop still counts their names, so a mapping sharing a name with an ignored one is
            // still flagged as duplicate.
            if (mapping.isIgnored()) {
                mapping.setErrorState(DataMappingErrorState.OK);
                mapping.setTooltipText("");
                continue;
            }

            // One builder is reused for all mappings, so it is reset before each one.
            builder.setLength(0);
            DataMappingErrorState errorState = DataMappingErrorState.OK;

            String destination = mapping.getColumnName().trim().toLowerCase();

            // these rules only apply to the new table mapping mode
            if (!isExistingTable) {
                // destination must be specified
                if (destination.isEmpty()) {
                    // An empty destination is reported only in new table mode.
                    addMessage(builder, "dataLoaderWizard.dataMappingsPage.destinationMustBeSpecifiedError");
                    errorState = addErrorState(errorState, DataMappingErrorState.ERROR);
                }

                // data type must be specified
                String dataType = mapping.getDataType().trim().toLowerCase();
                if (dataType.isEmpty()) {
                    addMessage(builder, "dataLoaderWizard.dataMappingsPage.dataTypeMustBeSpecifiedError");
                    errorState = addErrorState(errorState, DataMappingErrorState.ERROR);
                }

                // warning for ipv4 data mapped to another type
                InferredDataType type = mapping.parsedColumn.getInferredDataType();
                // The IP hints are raised only when the server supports IP types and the chosen
                // type name differs, ignoring case, from the inferred one.
                if (dataTypeSupportInfo.hasIpSupport()
                    && type == InferredDataType.IPV4
                    && !dataType.equalsIgnoreCase(InferredDataType.IPV4.toString())) {
                    addMessage(builder, "dataLoaderWizard.dataMappingsPage.looksLikeIPv4Warning");
                    errorState = addErrorState(errorState, DataMappingErrorState.WARNING);
                }

                // warning for ipv6 data mapped to another type
                if (dataTypeSupportInfo.hasIpSupport()
                    && type == InferredDataType.IPV6
                    && !dataType.equalsIgnoreCase(InferredDataType.IPV6.toString())) {
                    addMessage(builder, "dataLoaderWizard.dataMappingsPage.looksLikeIPv6Warning");
                    errorState = addErrorState(errorState, DataMappingErrorState.WARNING);
                }

                // warning for data that looks like a date
                if (mapping.parsedColumn.getCouldBeDate()) {
                    addMessage(builder, "dataLoaderWizard.dataMappingsPage.looksLikeDateWarning");
                    errorState = addErrorState(errorState, DataMappingErrorState.WARNING);
                }

                // warning for data that looks like a boolean
                if (dataTypeSupportInfo.hasBooleanSupport()) {
                    if (mapping.parsedColumn.getCouldBeBoolean()) {
                        addMessage(builder, "dataLoaderWizard.dataMappingsPage.looksLikeBooleanWarning");
                        errorState = addErrorState(errorState, DataMappingErrorState.WARNING);
                    }
                }
            }

            // these rules apply to both the new table and existing table mapping methods
            // destination must be unique
            if (duplicatedDestinationsList.contains(destination)) {
                addMessage(builder, "dataLoaderWizard.dataMappingsPage.uniqueDestinationError");
                errorState = addErrorState(errorState, DataMappingErrorState.ERROR);
            }

            // commit the status and tooltip message to the UI
            mapping.setErrorState(errorState);
            // Trimming removes the blank line that addMessage leaves after the last message.
            mapping.setTooltipText(builder.toString().trim());
        }
    }

    /**
     * Severity only rises, OK < WARNING < ERROR. For example, WARNING combined with OK stays
     * WARNING, and WARNING combined with ERROR becomes ERROR. A null existing state makes the
     * switch throw NullPointerException.
     */
    private DataMappingErrorState addErrorState(DataMappingErrorState existingState,
                                                DataMappingErrorState newState) {
        DataMappingErrorState result = null;

        switch (existingState) {
            case OK:
                result = newState;
                break;
            case WARNING:
                result = (newState == DataMappingErrorState.ERROR
                    ? DataMappingErrorState.ERROR
                    : DataMappingErrorState.WARNING);
                break;
            case ERROR:
                result = DataMappingErrorState.ERROR;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Appends the localized message followed by a blank line.
     */
    private void addMessage(StringBuilder builder, String message) {
        // Two newlines put a blank line between messages in the tooltip.
        builder.append(Intl.getString(message));
        builder.append("\n");
        builder.append("\n");
    }

    VWLoadParseResult vwloadParseResult;

    public boolean hasCurrentPartitionMappings;

    boolean showPreviewFileNamesInTabs = true;

    boolean showPreviewRowsLabel = false;

    public static final Font OUTPUT_FONT = new Font("SansSerif", Font.PLAIN, 12);

    @Override
    protected boolean hasFailMoreInfo() {
        // There is nothing to show when failed records are not logged. In parallel mode a remote
        // instance never offers the log. A local one relies on the flag from the load output, so
        // vwloadParseResult must be set by then.
        if (config.completeWizardOptions.logFailedRecords == false) {
            return false;
        }
        if (config.dataSourceOptions.parallelMode) {
            if (config.instanceInfo.isRemote()) {
                return false;
            } else {
                return vwloadParseResult.errorsOccurredDuringLoadingMessageEncountered;
            }
        }

        return isFailedRecordsFileAvailable();
    }

    private boolean isFailedRecordsFileAvailable() {
        try {
            FileObject logFile = FileObjectManager.getFileObject(config.instObj, config.completeWizardOptions.logFilePath);
            return logFile.exists();
        } catch (FileSystemException fse) {
            return false;
        }
    }

    @Override
    protected File getDefaultFailMoreInfoSaveDirectory() {
        return Environment.userHomeDir();
    }

    /**
     * Generate the default path for the failed records log file.
     *
     * @return default path of the failed records log file, or an empty string.
     */
    private String generateDefaultLogLocation() {
        return generateDefaultLogLocation(false);
    }

    /**
     * Uses the instance's current directory, or the home directory when that is null. Returns ""
     * when neither is a folder or on any exception.
     */
    private String generateDefaultLogLocation(boolean isDirectory) {
        try {
            FileObject parent = config.instObj.getCurrentDirectory();
            if (parent == null) {
                parent = config.instObj.getHomeDirectory();
            }

            if (parent == null) {
                return "";
            }

            // makes sure that the parent directory is valid.
            if (!parent.isFolder()) {
                return "";
            }

            // return full path to directory.
            if (isDirectory) {
                return FileObjectManager.getFullPath(parent);
            }

            // A random name built from the configured prefix and suffix; options must be set
            // before this is called.
            String name = FileUtilities.getRandomName(options.getFailedRecordsLogPrefix(),
                options.getFailedRecordsLogSuffix());
            FileObject file = FileObjectManager.getFileObject(parent, name);
            return FileObjectManager.getFullPath(file);
        } catch (Exception e) {
            return "";
        }
    }

    public class ColumnPageOptionsTextInputContentChangedListener extends TextInputContentListener.Adapter {
        @Override
        public void textChanged(TextInput textInput) {
            // A text change always counts as requiring a manual parse.
            parseOptionsChanged(true);
        }
    }

    public class ColumnPageOptionsListButtonPressListener extends ListButtonSelectionListener.Adapter {
        @Override
        public void selectedIndexChanged(ListButton listButton, int selectedIndex) {
            // This local hides the requiresManualParse field. Choosing the last list item is what
            // requires a manual parse.
            boolean requiresManualParse = isLastItemSelected(listButton);
            parseOptionsChanged(requiresManualParse);
        }
    }

    private String readFile(String path) throws Exception {
        String lineSeparator = System.getProperty("line.separator");
        try (RemoteFileReader reader = new RemoteFileReader(config.instObj, path);//
            BufferedReader rdr = new BufferedReader(reader)) {
            // sizeBytes of -1 means the size is unknown; otherwise it only sets the initial
            // capacity.
            StringBuilder fileContents = (reader.sizeBytes == -1) ? new StringBuilder()
                : new StringBuilder((int) reader.sizeBytes);

            String line = null;
            while ((line = rdr.readLine()) != null) {
                // Lines are rejoined with the platform separator, so the file's own line endings
                // are replaced. The last line also gets a trailing separator.
                fileContents.append(line).append(lineSeparator);
            }

            return fileContents.toString();
        }
    }

    private ParseOptions getParseOptions() {
        ParseOptions parseOptions = new ParseOptions();

        parseOptions.delimiter = config.columnOptions.getColumnDelimiterArgument();

        String quoteCharWorker = config.columnOptions.getQuoteCharacterArgument();
        // '\0' stands for no quote character; only the first character of the argument is used.
        parseOptions.quoteChar = CharUtil.isNullOrEmpty(quoteCharWorker) ? '\0' : quoteCharWorker.charAt(0);

        String escapeWorker = config.columnOptions.getEscapeCharacterArgument();
        // '\0' stands for no escape character; only the first character is used.
        parseOptions.escape = CharUtil.isNullOrEmpty(escapeWorker) ? '\0' : escapeWorker.charAt(0);

        Character rowDelim = config.columnOptions.getRowDelimiterArgument();
        // Left null when no row delimiter is configured.
        parseOptions.recordSeparator = rowDelim == null ? null : rowDelim.toString();

        parseOptions.skipRecords = config.columnOptions.skipRecords;
        parseOptions.inputFilesContainHeaderRow = config.columnOptions.inputFilesContainHeaderRow;
        parseOptions.headerRowContainsColumnNames = config.columnOptions.headerRowContainsColumnNames;
        parseOptions.dataFiles = config.dataSourceOptions.dataFiles;
        // Blank lines are always kept as records.
        parseOptions.ignoreEmptyLines = false;

        parseOptions.outputFont = OUTPUT_FONT;
        parseOptions.charset = config.dataSourceOptions.getCharacterSet();
        parseOptions.showPreviewFileNamesInTabs = showPreviewFileNamesInTabs;
        parseOptions.maxPreviewRows = options.getMaxPreviewRows();
        parseOptions.showPreviewRowsLabel = showPreviewRowsLabel;
        parseOptions.nullValue = config.columnOptions.getNullValueArgument();

        parseOptions.instObj = config.instObj;
        // This replaces the charset set above, so the character set's Java name is what the parser
        // uses. Charset.forName throws if that name is unsupported.
        parseOptions.charset = Charset.forName(config.dataSourceOptions.characterSet.getJavaName());

        parseOptions.dataTypeSupportInfo = dataTypeSupportInfo;

        // The complete option set is logged on every parse for diagnosis.
        log(parseOptions.dump());

        return parseOptions;
    }

    /**
     * Return true if the specified datatype name is a date type.
     *
     * @param datatype
     * @return true if it's a date type name.
     */
    private boolean isDate(String datatype) {
        if (CharUtil.isNullOrEmpty(datatype)) {
            return false;
        }

        datatype = datatype.trim();
        // Only "date" and "ansidate" match, ignoring case and surrounding spaces.
        return datatype.equalsIgnoreCase("date") || datatype.equalsIgnoreCase("ansidate");
    }
}
