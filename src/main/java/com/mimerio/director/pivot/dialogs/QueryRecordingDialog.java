/*
 * Asks for an output file and recording options, and starts query recording when the dialog is
 * confirmed. The class is its own listener for button presses, button state, sheet close and
 * dialog close. The work happens in previewDialogClose, which starts the QueryRecording and can
 * veto the close. Each radio button carries its RecordOptions as button data, and a press copies
 * that value into kindChoice.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.query.QueryRecording;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.ButtonStateListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogStateListener;
import org.apache.pivot.wtk.FileBrowserSheet;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.Sheet;
import org.apache.pivot.wtk.SheetCloseListener;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;

public class QueryRecordingDialog
    extends DialogStateListener.Adapter
    implements ButtonPressListener, SheetCloseListener, ButtonStateListener
{
    @BXML private Dialog dialog;
    @BXML private PushButton startButton;
    @BXML private PushButton cancelButton;
    @BXML private TextInput fileNameInput;
    @BXML private PushButton fileBrowseButton;
    @BXML private Checkbox appendCheck;
    @BXML private Checkbox legacyModeCheck;
    @BXML private RadioButton modifyingChoice;
    @BXML private RadioButton selectChoice;
    @BXML private RadioButton allChoice;
    @BXML private Checkbox utilitiesCheck;
    
    private DirectorMain appObj;
    /**
     * Kind of statements to record. The constructor sets it to DDL, and each radio button press
     * replaces it.
     */
    private QueryRecording.RecordOptions kindChoice = null;
    
    /**
     * Start is enabled only when the trimmed file name is non-empty; a name of only spaces keeps
     * it disabled.
     */
    private class TextListener extends TextInputContentListener.Adapter
    {
        public void textChanged(TextInput textInput) {
            String text = textInput.getText().trim();
            startButton.setEnabled(! text.isEmpty());
        }
    }
    
    public QueryRecordingDialog(final DirectorMain appObj) {
        this.appObj = appObj;
        // Reading the layout binds the @BXML fields with this object as owner, so it must come
        // before any widget is touched.
        dialog = (Dialog)AppUtil.readObject("dialogs/query_recording_dialog", this);
        modifyingChoice.setButtonData(QueryRecording.RecordOptions.DDL);
        modifyingChoice.getButtonPressListeners().add(this);
        selectChoice.setButtonData(QueryRecording.RecordOptions.SELECT);
        selectChoice.getButtonPressListeners().add(this);
        allChoice.setButtonData(QueryRecording.RecordOptions.ALL);
        allChoice.getButtonPressListeners().add(this);
        kindChoice = QueryRecording.RecordOptions.DDL;
        dialog.getDialogStateListeners().add(this);
        startButton.getButtonPressListeners().add(this);
        startButton.setEnabled(false);
        cancelButton.getButtonPressListeners().add(this);
        fileBrowseButton.getButtonPressListeners().add(this);
        legacyModeCheck.getButtonStateListeners().add(this);
        fileNameInput.getTextInputContentListeners().add(new TextListener());
        DialogUtil.openChildDialog(dialog, appObj.mainWindow, this, false);
    }
    
    /**
     * Start closes with result true, which runs the checks in previewDialogClose; Cancel closes
     * with false. Only the three radio buttons are registered, so the RadioButton branch always
     * sets a RecordOptions value.
     */
    public void buttonPressed(Button button) {
        if (button == startButton) {
            dialog.close(true);
        } else if (button == cancelButton) {
            dialog.close(false);
        } else if (button == fileBrowseButton) {
            FileBrowserSheet fb = new FileBrowserSheet(FileBrowserSheet.Mode.SAVE_AS);
            fb.open(dialog, this);
        } else if (button instanceof RadioButton) {
            kindChoice = (QueryRecording.RecordOptions) button.getButtonData();
        }
    }
    
    /**
     * Legacy mode clears and disables the utilities checkbox. Turning legacy mode off enables the
     * checkbox again, but it stays cleared.
     */
    public void stateChanged(Button button, Button.State previousState) {
        if (button == legacyModeCheck) {
            if (button.isSelected()) {
                utilitiesCheck.setSelected(false);
                utilitiesCheck.setEnabled(false);
            } else {
                utilitiesCheck.setEnabled(true);
            }
        }
    }
    
    /**
     * The chosen path is copied only when the file sheet closed with a positive result; a
     * cancelled sheet leaves the current name.
     */
    public void sheetClosed(Sheet sheet) {
        FileBrowserSheet fb = (FileBrowserSheet)sheet;
        if (fb.getResult()) {
            fileNameInput.setText(fb.getSelectedFile().getPath());
        }
    }
    
    /**
     * Cancel is always approved. With OK, an empty trimmed name or a failing startRecording denies
     * the close, so the dialog stays open. A failure is shown as an exception message.
     */
    public Vote previewDialogClose(Dialog dialog, boolean result) {
        if (! result) {
            return Vote.APPROVE;
        }
        String fileName = fileNameInput.getText().trim();
        if (fileName.isEmpty()) {
            return Vote.DENY;
        }
        QueryRecording qr = new QueryRecording(kindChoice, legacyModeCheck.isSelected(), 
                utilitiesCheck.isSelected());
        try {
            qr.startRecording(fileName, appendCheck.isSelected());
            // The record button state changes only after recording started without an exception.
            appObj.setRecordButtonState(true);
        }
        catch(Exception e) {
            MessageDialog.showException(dialog, e);
            return Vote.DENY;
        }
        return Vote.APPROVE;
    }
}
