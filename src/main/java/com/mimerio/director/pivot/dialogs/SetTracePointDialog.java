/*
 * Builds a dialog that sets an instance's trace options: tracing off, on for all databases, on for
 * one database only, or on for all but one, plus an optional QEP style, an output location and a
 * blob segment count. init fills the database lists and the segment spinner, wires listeners that
 * enable or disable dependent controls, and opens the dialog. On confirmation verifyFields checks
 * that the chosen radio option has a database, then performAction turns the control states into
 * TracePoint options and executes it. TraceQueryHandler echoes the generated queries and trace
 * messages into the dialog's console text.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.TextAreaCallback;
import com.mimerio.director.pivot.controls.LocalOrRemoteFileBrowser;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.object.FileObjectManager;
import com.mimerio.object.TracePoint;
import com.mimerio.query.AdHocQueryHandler;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;

import java.awt.Color;

import org.apache.commons.vfs2.FileObject;
import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.EnumList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonGroup;
import org.apache.pivot.wtk.ButtonGroupListener;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.ButtonStateListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.Spinner;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.content.ListItem;

public class SetTracePointDialog
    extends GenericDialog
{
    @BXML private ButtonGroup traceOptionsGroup;
    @BXML private RadioButton traceOffButton;
    
    @BXML private RadioButton traceOnAllButton;
    @BXML private RadioButton traceOnOnlyButton;
    @BXML private ListButton databaseOnlyList;
    @BXML private RadioButton traceOnExceptButton;
    @BXML private ListButton databaseExceptList;
    @BXML private Checkbox addQEPOption;
    @BXML private Label qepStyleLabel;
    @BXML private ListButton qepStyleList;
    @BXML private TextInput traceLocationInput;
    @BXML private PushButton locationPushButton;
    @BXML private Spinner blobSegmentsValue;
        
    private Color enabledColor;
    private Color disabledColor;
    private RadioButton currentSelection;
    /**
     * Spinner choices that follow a leading "all" entry; 16 is the entry marked and preselected as
     * the default.
     */
    private static int[] segmentDefaultValues = { 1, 2, 4, 6, 8, 10, 12, 16, 20, 24, 28, 32, 40, 48, 56, 64, 80, 96, 112, 128, 256, 512 };
    
    public SetTracePointDialog(DatabaseInfo info)
    {
        super(info, "dialogs/trace_point", "%dbmsTraceOptions.title", 705, 480);
        // init uses the bound controls, so it runs only after the superclass constructor has set
        // up the dialog.
        init();
    }
    
    public SetTracePointDialog(InstanceInfo ii)
    {
        super(ii, "dialogs/trace_point", "%dbmsTraceOptions.title", 705, 480);
        init();
    }
    
    @SuppressWarnings("unchecked")
    private void init()
    {
        // Only a DatabaseInfo context preselects a database; an instance context leaves currentIdx
        // at -1, so neither list has a selection and the "only" button is not forced on.
        DatabaseInfo currentDB = (infoObj != null && infoObj instanceof DatabaseInfo) ? (DatabaseInfo) infoObj : null;
        List<ListItem> databaseList = new ArrayList<ListItem>(info.dbs.size());
        int currentIdx = -1, idx = 0;
        // Both list buttons share these items; each item carries its DatabaseInfo as user data,
        // which performAction reads back to get the dbID.
        for (DatabaseInfo dbInfo : info.dbs.values()) {
            ListItem item = new ListItem(dbInfo.getIcon(), dbInfo.obj.toString());
            item.setUserData(dbInfo);
            databaseList.add(item);
            if (dbInfo == currentDB)
                currentIdx = idx;
            idx++;
        }
        databaseOnlyList.setListData(databaseList);
        databaseExceptList.setListData(databaseList);
        databaseOnlyList.setSelectedIndex(currentIdx);
        databaseExceptList.setSelectedIndex(currentIdx);
        if (currentIdx >= 0)
            traceOnOnlyButton.setSelected(true);
        // Captured from the text input's styles so handleQEPChange can give qepStyleLabel a
        // matching enabled or disabled look.
        enabledColor = (Color) traceLocationInput.getStyles().get("color");
        disabledColor = (Color) traceLocationInput.getStyles().get("disabledColor");
        
        // Index 0 holds the "all" entry and every value sits one index later, so 16 at array index
        // 7 becomes spinner index 8 and gets the default suffix.
        List<String> segmentValues = new ArrayList<String>(segmentDefaultValues.length + 2);
        int selectedIndex = -1;
        segmentValues.add(Intl.getString("dbmsTraceOptions.all"));
        for (int i = 0; i < segmentDefaultValues.length; i++) {
            String value = String.valueOf(segmentDefaultValues[i]);
            if (segmentDefaultValues[i] == 16) {
                selectedIndex = i + 1;
                value += Intl.getString("dbmsTraceOptions.default");
            }
            segmentValues.add(value);
        }
        blobSegmentsValue.setSpinnerData(segmentValues);
        blobSegmentsValue.setSelectedIndex(selectedIndex);
        
        traceOptionsGroup.getButtonGroupListeners().add(new ButtonGroupListener.Adapter() {
            @Override
            public void selectionChanged(ButtonGroup buttonGroup, Button previousSelection) {
                handleRadioSelectionChange();
            }
        });
        // Called once directly because the "only" button may have been selected before this
        // listener existed; this also sets currentSelection before open.
        handleRadioSelectionChange();
        
        addQEPOption.getButtonStateListeners().add(new ButtonStateListener() {
            @Override
            public void stateChanged(Button button, Button.State previousState) {
                handleQEPChange();
            }
        });
        // Syncs the QEP style controls with the checkbox's initial state, since the listener only
        // reacts to later changes.
        handleQEPChange();
        
        EnumList<TracePoint.QEPStyle> list = new EnumList<TracePoint.QEPStyle>(TracePoint.QEPStyle.class);
        qepStyleList.setListData(list);
        // SEGMENTED is the preselected style; it is only sent when the QEP checkbox is ticked and
        // tracing is not off.
        qepStyleList.setSelectedItem(TracePoint.QEPStyle.SEGMENTED);
        
        locationPushButton.getButtonPressListeners().add(new ButtonPressListener() {
            @Override
            public void buttonPressed(Button button) {
                // The wait cursor is restored in the finally block even if creating or running the
                // browser throws.
                Cursor cursor = AppUtil.setWaitCursor(button);
                try {
                    LocalOrRemoteFileBrowser browser = new LocalOrRemoteFileBrowser(info.getInstanceObject(),
                            LocalOrRemoteFileBrowser.Mode.SAVE_TO);
                    browser.run(dialogTemplate, new LocalOrRemoteFileBrowser.Results.Adapter() {
                        @Override
                        public void process(FileObject rootDirectory, List<FileObject> selectedFiles) {
                            // Only the first selected file is used; a null or empty selection
                            // leaves the location text unchanged.
                            if ((selectedFiles != null) && (selectedFiles.getLength() > 0)) {
                                traceLocationInput.setText(FileObjectManager.getFullPath(selectedFiles.get(0)));
                            }
                        }
                    });
                }
                finally {
                    AppUtil.restoreCursor(cursor);
                }
            }
        });
        
        open(currentSelection);
    }
    
    private void handleRadioSelectionChange()
    {
        // Assumes every button in the group is a RadioButton. Each database list is enabled only
        // for its own option, and the QEP and blob controls are disabled only when tracing is off.
        currentSelection = (RadioButton) traceOptionsGroup.getSelection();
        databaseOnlyList.setEnabled(currentSelection == traceOnOnlyButton);
        databaseExceptList.setEnabled(currentSelection == traceOnExceptButton);
        addQEPOption.setEnabled(currentSelection != traceOffButton);
        blobSegmentsValue.setEnabled(currentSelection != traceOffButton);
    }
    
    private void handleQEPChange()
    {
        boolean isQEPSelected = addQEPOption.isSelected();
        // Labels have no enabled state here, so the color is swapped by hand to follow the
        // checkbox.
        qepStyleLabel.getStyles().put("color", isQEPSelected ? enabledColor : disabledColor);
        qepStyleList.setEnabled(isQEPSelected);
    }
    
    @Override
    protected boolean verifyFields()
    {
        // performAction casts the selected list item without a null check, so the "only" and
        // "except" options are rejected here while their list has no selection; other options
        // always pass.
        if (currentSelection == traceOnOnlyButton) {
            if (databaseOnlyList.getSelectedIndex() == -1)
                return false;
        }
        else if (currentSelection == traceOnExceptButton) {
            if (databaseExceptList.getSelectedIndex() == -1)
                return false;
        }
        return true;
    }
    
    /**
     * Sends progress to consoleLogText through a TextAreaCallback: a start message, each query
     * wrapped in newlines, each trace message on its own line, then an end message.
     */
    private class TraceQueryHandler
        extends AdHocQueryHandler
    {
        private TextAreaCallback callback;
        
        public TraceQueryHandler()
        {
            callback = new TextAreaCallback(consoleLogText);
        }
        
        @Override
        public void start()
        {
            callback.displayNextText(Intl.getString("dbmsTraceOptions.startingMessage"));
        }
        
        @Override
        public String getQuery(Object obj)
        {
            // The query text comes from the base handler unchanged; it is only echoed to the
            // console before being returned.
            String query = super.getQuery(obj);
            callback.displayNextText("\n" + query + "\n");
            return query;
        }
        
        @Override
        public boolean trace(String msg)
        {
            callback.displayNextText(msg + "\n");
            return true;
        }
        
        @Override
        public void finish()
        {
            callback.displayNextText(Intl.getString("dbmsTraceOptions.endingMessage"));
        }
    }
    
    @Override
    protected ActionResult performAction()
    {
        TracePoint.Level level;
        DatabaseInfo dbInfo = null;
        int dbID = -1;
        
        // Any selection other than off, only or except, including the "all" button, falls through
        // to Level.ON.
        if (currentSelection == traceOffButton)
            level = TracePoint.Level.OFF;
        else if (currentSelection == traceOnOnlyButton) {
            level = TracePoint.Level.DB_ONLY;
            dbInfo = (DatabaseInfo)((ListItem)databaseOnlyList.getSelectedItem()).getUserData();
        }
        else if (currentSelection == traceOnExceptButton) {
            level = TracePoint.Level.DB_EXCEPT;
            dbInfo = (DatabaseInfo)((ListItem)databaseExceptList.getSelectedItem()).getUserData();
        }
        else
            level = TracePoint.Level.ON;

        // dbID stays -1 for OFF and ON, where no database is targeted.
        if (dbInfo != null)
            dbID = dbInfo.obj.dbID;
        
        TracePoint tracePoint = new TracePoint(info.getInstanceObject());
        tracePoint.setTraceOption(level, dbID);
        
        // The checkbox keeps its state while disabled, so the level check stops a ticked box from
        // adding QEP output when tracing is off.
        if (level != TracePoint.Level.OFF && addQEPOption.isSelected())
            tracePoint.setTraceOption(TracePoint.Level.ADD_QEP, qepStyleList.getSelectedItem());
        
        String tracePath = traceLocationInput.getText();
        // An empty or null location sends no location option.
        if (!CharUtil.isNullOrEmpty(tracePath))
            tracePoint.setTraceLocation(tracePath);
        
        // The segment count is sent only when tracing is on; for OFF the spinner is disabled and
        // ignored.
        if (level != TracePoint.Level.OFF) {
            int segmentIndex = blobSegmentsValue.getSelectedIndex();
            // The first entry means "all" segments, sent as 0
            if (segmentIndex == 0)
                tracePoint.setTraceOption(TracePoint.Level.SET_BLOBS, 0);
            else {
                // Entries are the number text, with the localized default suffix after 16; the
                // first whitespace-separated token is parsed, so "32" yields 32.
                String item = (String)blobSegmentsValue.getSelectedItem();
                String[] parts = item.split("\\s");
                int value = Integer.valueOf(parts[0]);
                tracePoint.setTraceOption(TracePoint.Level.SET_BLOBS, value);
            }
        }
            
        // A new handler is used for each execution, so its messages go to this dialog's console.
        tracePoint.execute(new TraceQueryHandler());
        return ActionResult.REVIEW;
    }
    
    @Override
    public HelpTopic getHelpTopic(DialogHelpInfo info)
    {
        // The help topic is fixed and does not depend on the passed help info.
        return HelpTopic.DBMS_TRACE_OPTIONS_DIALOG;
    }
}
