package com.mimerio.director.pivot.dialogs.dataloader;
import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.dialogs.GenericWizard;
import com.mimerio.director.pivot.dialogs.MessageDialog;
import com.mimerio.object.FileObjectManager;
import com.mimerio.object.LoadFileObject;
import com.mimerio.object.VWLoadFeatureSet;
import com.mimerio.util.Intl;
import java.awt.Desktop;
import java.awt.Font;
import java.io.File;
import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Border;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.CardPane;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.ImageView;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.Orientation;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.ScrollPane;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TableViewHeader;

public class DataLoaderWizard extends GenericWizard implements ButtonPressListener, ListButtonSelectionListener {

    @BXML
    private ListView filesListView;
    @BXML
    private RadioButton existingTableRadioButton;
    @BXML
    private ListButton existingTableNamesListButton;
    @BXML
    private Checkbox parallelModeCheckBox;
    @BXML
    private CardPane dataSourceMessageCardPane;

    public boolean tableExistsAfterFailedExecution = false;
    private boolean hasCurrentUserDataMappings;
    public boolean hasCurrentPartitionMappings;
    private boolean cancelPreviousPageRequestFlag;
    private boolean haveAcceptedDataMappingsWarning = false;
    public static final Font TITLE_FONT = new Font("SansSerif", Font.BOLD, 12);
    
    @Override
    protected boolean onDifferentPageRequested(int currentIndex, int newIndex){
        // Shift the indexes by one when the welcome page wasn't shown this run
        currentIndex += (welcomePageShownThisRun ? 0 : 1);
        newIndex += (welcomePageShownThisRun ? 0 : 1);
        
        // Numbered from the welcome page, this matches CONFIGURE_THE_DATA_MAPPINGS in
        // getHelpTopicForSelectedIndex.
        final int dataMappingsIndex = 4;
        // A backward move from page 4 or later to a page before it is settled here and returns
        // early. So the execution-page steps below only run when going back from page 6 to page 4
        // or 5.
        if (currentIndex >= dataMappingsIndex && newIndex < dataMappingsIndex){
            if (!haveAcceptedDataMappingsWarning && (hasCurrentUserDataMappings || hasCurrentPartitionMappings)) {
                // The answer is stored in both flags. Declining sets the cancel flag and keeps the
                // warning armed. Accepting clears the cancel flag and stops the warning from being
                // shown again.
                final DialogCloseListener confirmationDialogCloseListener = new DialogCloseListener(){
                    @Override
                    public void dialogClosed(Dialog dialog, boolean modal) {
                        boolean accepted = dialog.getResult();
                        cancelPreviousPageRequestFlag = !accepted;
                        haveAcceptedDataMappingsWarning = accepted;
                    }
                };
                log("Data mappings warning confirmation dialog.");
                
                MessageDialog.showConfirmation(
                        getWindow(), 
                        Intl.getString("dataLoaderWizard.dataMappingsPage.warningTitle"), 
                        hasCurrentPartitionMappings ? Intl.getString("dataLoaderWizard.dataMappingsPage.partitionWarningText") : Intl.getString("dataLoaderWizard.dataMappingsPage.warningText"), 
                        confirmationDialogCloseListener);
                // Returns whatever the cancel flag holds once showConfirmation has returned.
                return cancelPreviousPageRequestFlag;
            } 
            return false;
        }
        
        // Numbered from the welcome page, this matches MONITOR_IMPORT_EXECUTION.
        final int executionPageIndex = 6;
        if (currentIndex == executionPageIndex && newIndex < executionPageIndex){
            selectExecutionLogTab();
        }
        if (currentIndex == executionPageIndex && newIndex < executionPageIndex && result == GenericWizard.ExecutionState.WARNING){
            handleStateForRequestPreviousPageAfterWarning();
        }
        if (currentIndex == executionPageIndex && newIndex < executionPageIndex){
            if (tableExistsAfterFailedExecution){
                // Go back to the destination page and select the existing table
                int index = 3;
                if (!welcomePageShownThisRun){
                    index--;
                }
                requestPreviousPageByIndex(index);
                
                // The radio button is pressed before the list is refreshed and the table selected,
                // so that the existing-table list is the active choice.
                existingTableRadioButton.press();
                refreshDatabaseList(config.databaseInfo.getName(), false);
                existingTableNamesListButton.setSelectedItem(config.destinationOptions.newTableName.toLowerCase());
                
                // When the lower-cased table name is not in the list, the selected index is -1.
                // That case and index 0 both fall back to the first entry. The match uses equals,
                // so entries must be lower case to be found.
                if (existingTableNamesListButton.getSelectedIndex() <= 0){
                    existingTableNamesListButton.setSelectedIndex(0);
                }
                
                // The jump to the destination page replaces the requested move, so the request for
                // newIndex is reported as handled.
                return true;
            } 
        }
        return false;
    }
    
    private DataLoaderWizardConfig config = new DataLoaderWizardConfig();
    
    /**
     * Pivot binds each table column by name to the bean property of the same name. The getters
     * must stay named processed, loaded and errors to match the columns in getRecordCountsBoxPane.
     */
    public class ResultCountBean {
        private int processed;

        public int getProcessed() {
            return processed;
        }

        public void setProcessed(int processed) {
            this.processed = processed;
        }

        public int getLoaded() {
            return loaded;
        }

        public void setLoaded(int loaded) {
            this.loaded = loaded;
        }

        public int getErrors() {
            return errors;
        }

        public void setErrors(int errors) {
            this.errors = errors;
        }
        private int loaded;
        private int errors;

        public ResultCountBean(int processed, int loaded, int errors) {
            this.processed = processed;
            this.loaded = loaded;
            this.errors = errors;
        }
    }
    
    /**
     * Bean that can be used to bind timing information to a table view.
     */
    public class TimingSummaryBean {
        public TimingSummaryBean(String elapsedTime, int recordsPerSecond) {
            this.elapsedTime = elapsedTime;
            this.recordsPerSecond = recordsPerSecond;
        }
        
        private String elapsedTime;
        private int recordsPerSecond;

        public String getElapsedTime() {
            return elapsedTime;
        }

        public void setElapsedTime(String elapsedTime) {
            this.elapsedTime = elapsedTime;
        }

        public int getRecordsPerSecond() {
            return recordsPerSecond;
        }

        public void setRecordsPerSecond(int recordsPerSecond) {
            this.recordsPerSecond = recordsPerSecond;
        }
    }
    
    /**
     * Result of the processing of the vwload output, which can then be used to 
     * populate the output additional content box pane
     */
    VWLoadParseResult vwloadParseResult;
    
    
    /**
     * Builds the output panes in this order: summary, errors, timings, then parser exceptions. All
     * of them are added together in one queued UI callback. Nothing is added when there is no
     * parse result.
     */
    protected void addAdditionalOutputContent(){
        
        if (vwloadParseResult == null){
            return;
        }

        final List<BoxPane> boxPanes = new ArrayList<>();
            
        if (vwloadParseResult.hasSummary()){
            boxPanes.add(getTitleBoxPane("dataLoaderWizard.executionPage.summaryTitle"));
            // In parallel mode only the loaded count is shown, as a message, in place of the
            // three-column counts table.
            if (config.getFeatureSet().contains(VWLoadFeatureSet.PARALLEL_LOAD) && config.dataSourceOptions.parallelMode) {
                String message = Intl.formatString("dataLoaderWizard.executionPage.parallelLoadRecordsLoadedCount", vwloadParseResult.getSummary().getLoaded());
                boxPanes.add(getMessageBoxPane(message));
            }
            else {
                boxPanes.add(getRecordCountsBoxPane(vwloadParseResult.getSummary()));
            }
        }

        final int errorCount = vwloadParseResult.getErrors().getLength();
        
        // The errors section also appears with zero listed errors when the parser saw the
        // errors-occurred message.
        if ( errorCount > 0 || vwloadParseResult.errorsOccurredDuringLoadingMessageEncountered){
            
            boxPanes.add(getTitleBoxPane("dataLoaderWizard.executionPage.errorsTitle"));
            
            for (String friendlySummary : vwloadParseResult.getFriendlySummaries()) {
                boxPanes.add(getMessageBoxPane(friendlySummary));
            }
            // This is added once the error count reaches 10, the same figure the message is
            // formatted with. The error list itself is not trimmed here.
            if (errorCount >= 10) {
                boxPanes.add(getMessageBoxPane(Intl.formatString("dataLoaderWizard.executionPage.errorDisplayInformation", 10)));
            }
            boxPanes.add(getErrorsBoxPane(vwloadParseResult.getErrors()));
        }

        if (config.completeWizardOptions.enableTimingInformation == true) {
            // When timing output is enabled, the timing info is expected to be non-null.
            VWLoadTimingInfo timingInfo = vwloadParseResult.getTimingInfo();

            if (timingInfo.hasReadTimingSummary()) {
                boxPanes.add(getTitleBoxPane("dataLoaderWizard.executionPage.timingsSummaryTitle"));
                boxPanes.add(getTimingSummaryBoxPane(timingInfo));
            }

            if (timingInfo.getTimings().getLength() > 0) {
                boxPanes.add(getTitleBoxPane("dataLoaderWizard.executionPage.timingsTitle"));
                boxPanes.add(getTimingsBoxPane(timingInfo));
            }
        }
        
        // Parser exceptions are listed only in debug mode.
        if (isDebugMode()) {
            if (vwloadParseResult.getParserExceptions().getLength() > 0) {
                boxPanes.add(getTitleBoxPane("dataLoaderWizard.executionPage.parserExceptionsTitle"));
                boxPanes.add(getParseExceptionsBoxPane(vwloadParseResult.getParserExceptions()));
            }
        }
        
        // Added to UI thread
        ApplicationContext.queueCallback(new Runnable() {

            @Override
            public void run() {
                for (BoxPane boxPane: boxPanes){
                    getOutputAdditionalContentBoxPane().add(boxPane);
                }
            }
        });
    }

    /**
     * Creates a VERTICAL BoxPane that will display some error information (using getSingleErrorBoxPane)
     */
    private BoxPane getErrorsBoxPane(List<VWLoadError> errors) {
        BoxPane result = new BoxPane(Orientation.VERTICAL);
        for (VWLoadError error : errors){
            result.add(getSingleErrorBoxPane(error));
        }
        return result;
    }
    
    /**
     * Creates a single BoxPane containing information about an error
     */
    private BoxPane getSingleErrorBoxPane(VWLoadError error){
        
        final TableView tableView = new TableView();
        tableView.setSelectMode(TableView.SelectMode.NONE);
        
        final List<ErrorBean> data = new ArrayList<>();
        
        tableView.getColumns().add(new TableView.Column("name", Intl.getString("dataLoaderWizard.executionPage.nameHeader"), 100));
        // The columns total 1000, wider than the 484 title pane, so the scroll pane takes up the
        // overflow.
        tableView.getColumns().add(new TableView.Column("value", Intl.getString("dataLoaderWizard.executionPage.valueHeader"), 900));

        data.add(new ErrorBean("dataLoaderWizard.executionPage.fileName", error.getFile()));
        data.add(new ErrorBean("dataLoaderWizard.executionPage.recordName", Integer.toString(error.getRecord())));
        data.add(new ErrorBean("dataLoaderWizard.executionPage.columnName", error.getColumn()));
        data.add(new ErrorBean("dataLoaderWizard.executionPage.descriptionName", error.getDescription()));
        data.add(new ErrorBean("dataLoaderWizard.executionPage.inputRecordName", error.getInputRecord()));
        
        tableView.setTableData(data);

        final BoxPane errorsBoxPane = createBoxPaneForTable(tableView);
        return errorsBoxPane;
    }
    
    /**
     * Gets a title box pane for additional output content, passing in the 
     * string key for the title.
     * @param text the string key for the title
     */
    private BoxPane getTitleBoxPane(String text){
        BoxPane result = new BoxPane(Orientation.VERTICAL);
        result.setPreferredWidth(484);
        final Label titleLabel = new Label();
        titleLabel.setText(Intl.getString(text));
        AppUtil.setStyles(titleLabel, "{padding:{left:5}}");
        titleLabel.getStyles().put("font", TITLE_FONT);
        result.add(titleLabel);
        return result;
    }
    
    /**
     * Generates a box pane (and subcomponents) for the record count information
     */
    private BoxPane getRecordCountsBoxPane(VWLoadSummary summary) {
        
        final TableView tableView = new TableView();
        tableView.setSelectMode(TableView.SelectMode.NONE);
        
        // The extra 1 makes the three columns add up to 484 (162 + 161 + 161), the width used by
        // the title panes and timing tables.
        tableView.getColumns().add(new TableView.Column("processed", Intl.getString("dataLoaderWizard.executionPage.processedHeader"), 161 + 1));
        tableView.getColumns().add(new TableView.Column("loaded", Intl.getString("dataLoaderWizard.executionPage.loadedHeader"), 161));
        tableView.getColumns().add(new TableView.Column("errors", Intl.getString("dataLoaderWizard.executionPage.errorsHeader"), 161));
    
        final ResultCountBean resultCountBean = new ResultCountBean(summary.getProcessed(), summary.getLoaded(), summary.getError());
        
        final List<ResultCountBean> data = new ArrayList<>();
        data.add(resultCountBean);

        tableView.setTableData(data);

        final BoxPane recordCountsBoxPane = createBoxPaneForTable(tableView);
        
        return recordCountsBoxPane;

    }
    
    /**
     * Creates a BoxPane for a given TableView object
     */
    private BoxPane createBoxPaneForTable(TableView tableView){
        final BoxPane boxPane = new BoxPane();
        AppUtil.setStyles(boxPane, "{padding:{left:5, bottom:10}}");
        
        final ScrollPane scrollPane = new ScrollPane();
        scrollPane.setView(tableView);
        scrollPane.setColumnHeader(new TableViewHeader(tableView));
        boxPane.add(new Border(scrollPane));
        return boxPane;
    }
    
    /**
     * Builds the Box Pane that holds the whole of the summary timing information
     */
    private BoxPane getTimingSummaryBoxPane (VWLoadTimingInfo timingInfo) {
        final TableView tableView = new TableView();
        tableView.setSelectMode(TableView.SelectMode.NONE);
        
        // Two columns of 242 make up the 484 width.
        tableView.getColumns().add(new TableView.Column("elapsedTime", Intl.getString("dataLoaderWizard.executionPage.elapsedTimeHeader"), 242));
        tableView.getColumns().add(new TableView.Column("recordsPerSecond", Intl.getString("dataLoaderWizard.executionPage.rpsHeader"), 242));
    
        final TimingSummaryBean summary = new TimingSummaryBean(timingInfo.getElapsedTime(), timingInfo.getRecordsPerSecond());
        
        final List<TimingSummaryBean> data = new ArrayList<>();
        data.add(summary);

        tableView.setTableData(data);

        final BoxPane timingsSummaryBoxPane = createBoxPaneForTable(tableView);
        
        return timingsSummaryBoxPane;
    }
    
    /**
     * Creates a table to hold diagnostic information regarding the parsing exceptions
     */
    private BoxPane getParseExceptionsBoxPane(List<VWLoadOutputParserException> parserExceptions){
        final TableView tableView = new TableView();
        tableView.setSelectMode(TableView.SelectMode.NONE);
        
        // The items in parserExceptions must expose lineNumber and displayMessage properties for
        // these columns to bind.
        tableView.getColumns().add(new TableView.Column("lineNumber", Intl.getString("dataLoaderWizard.executionPage.lineNumberHeader"), 100));
        tableView.getColumns().add(new TableView.Column("displayMessage", Intl.getString("dataLoaderWizard.executionPage.messageHeader"), 900));
        
        tableView.setTableData(parserExceptions);

        final BoxPane parserExceptionsBoxPane = createBoxPaneForTable(tableView);
        
        return parserExceptionsBoxPane;
    }
    
    /**
     * Builds the Box Pane that holds the whole of the detailed timing information
     */
    private BoxPane getTimingsBoxPane(VWLoadTimingInfo timingInfo) {
        final TableView tableView = new TableView();
        tableView.setSelectMode(TableView.SelectMode.NONE);
        
        // Each timing entry must expose a rawTiming property.
        tableView.getColumns().add(new TableView.Column("rawTiming", Intl.getString("dataLoaderWizard.executionPage.timingsHeader"), 484));
        
        tableView.setTableData(timingInfo.getTimings());

        final BoxPane timingsDetailedBoxPane = createBoxPaneForTable(tableView);

        return timingsDetailedBoxPane;
    }
    
    /**
     * Bean that can be used to bind error information to a table view.
     */
    public class ErrorBean { 
        private String name;
        private String value;

        /**
         * Constructor takes a string key for the name, which is looked up using Intl
         */
        public ErrorBean(String nameKey, String value) {
            // The name is localized once, when the bean is built. The value is stored as given.
            this.name = Intl.getString(nameKey);
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
    
    /**
     * Generates a message box pane for the informational footer output message box
     */
    private BoxPane getMessageBoxPane(String text){
        
        BoxPane boxPane = new BoxPane();
        AppUtil.setStyles(boxPane, "{padding:{left:5, top:5,bottom:5,right:0}}");
        
        boxPane.setOrientation(Orientation.HORIZONTAL);
        
        ImageView imageView = new ImageView();
        imageView.setImage(AppUtil.loadImage("InformationSmall.png"));
        boxPane.add(imageView);
        
        Label label = new Label(text);
        AppUtil.setStyles(label, "{color:'#344F88'}");
        boxPane.add(label);
        
        return boxPane;
    }

    @Override
    protected HelpTopic getHelpTopicForSelectedIndex(int selectedIndex) {
        // Shift the index by one when the welcome page wasn't shown this run
        selectedIndex += (welcomePageShownThisRun ? 0 : 1);
        
        switch (selectedIndex) {
            case 0: return HelpTopic.START_THE_IMPORT_WIZARD;
            case 1: return HelpTopic.CHOOSE_A_DATA_SOURCE;
            case 2: return HelpTopic.CONFIGURE_COLUMNS;
            case 3: return HelpTopic.SPECIFY_THE_DATA_DESTINATION;
            case 4: return HelpTopic.CONFIGURE_THE_DATA_MAPPINGS;
            case 5: return HelpTopic.COMPLETE_THE_WIZARD;
            case 6: return HelpTopic.MONITOR_IMPORT_EXECUTION;
            default: return HelpTopic.ACTIAN_DIRECTOR_HELP;
        }
    }

    private enum DataSourceMessage {

        // The list of messages in the order they appear on the wizard page.
        NO_MESSAGE(0),
        DATA_FILES_WARNING(1),
        PARALLEL_LOAD_INFO(2),
        PARALLEL_LOAD_WARNING(3);

        private int index;

        public int getIndex() {
            return index;
        }

        DataSourceMessage(int index) {
            this.index = index;
        }
    }

    /**
     * Controls which message is displayed at the top of the Data Source page
     */
    private void handleDataSourcePageMessage() {
        int fileCount = filesListView.getListData().getLength();
        DataSourceMessage message = DataSourceMessage.NO_MESSAGE;
        if (fileCount == 0) {
            message = DataSourceMessage.DATA_FILES_WARNING;
        }
        setDataSourcePageMessage(message);
    }
    
    private void setDataSourcePageMessage(DataSourceMessage message) {
        dataSourceMessageCardPane.setSelectedIndex(message.getIndex());
    }

    /**
     * Make the parallel mode checkbox visible (or not) according to the number of files
     */
    private void handleParallelLoadOptionVisibility() {
        // feature: Parallel load
        if (config.getFeatureSet().contains(VWLoadFeatureSet.PARALLEL_LOAD)) {
            // On Hadoop the option is only offered when every file is an HDFS file
            boolean showCheckbox = false;
            // Parallel mode is offered only for two or more data files.
            if (config.dataSourceOptions.dataFiles.getLength() >= 2) {
                showCheckbox = true;
                if (config.instObj.isOnHadoop()) {
                    for (LoadFileObject f: config.dataSourceOptions.dataFiles) {
                        if (!FileObjectManager.isHDFSFile(f.fileObject)) {
                            showCheckbox = false;
                            break;
                        }
                    }
                }
            }          
            parallelModeCheckBox.setVisible(showCheckbox);
        }
    }

    /**
     * Override to open the log file location in parallel mode
     */
    @Override
    protected void viewFailMoreInfoPushButtonClickHandler() {
        if (config.dataSourceOptions.parallelMode) {
            Desktop desktop = Desktop.getDesktop();
            File dirToOpen = null;
            try {
                dirToOpen = new File(config.completeWizardOptions.logFilePath);
                desktop.open(dirToOpen);
            }
            catch (Exception e) {
                MessageDialog.showException(getWindow(), e);
            }
        }
        else {
            super.viewFailMoreInfoPushButtonClickHandler();
        }
    }

}
