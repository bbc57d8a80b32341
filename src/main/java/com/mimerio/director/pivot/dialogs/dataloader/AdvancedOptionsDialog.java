package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.dialogs.DialogUtil;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.DialogStateListener;
import org.apache.pivot.wtk.PushButton;

/**
 * Code behind for the Advanced Options Dialog for the LoadFile Wizard.
 */
public class AdvancedOptionsDialog implements ButtonPressListener {

    /**
     * The root object loaded from BXML.
     */
    @BXML
    public Dialog dialogTemplate;

    /**
     * The OK button for this dialog.
     */
    @BXML
    public PushButton okButton;

    /**
     * Checkbox which indicates whether escapes are enabled.
     */
    @BXML
    Checkbox escapesCheckbox;

    /**
     * Checkbox which indicates whether strict nulls are enabled.
     */
    @BXML
    Checkbox strictNullsCheckbox;

    /**
     * Constructs a new AdvancedOptionsDialog.
     */
    public AdvancedOptionsDialog() {
        // Read in the BXML and apply it to this Dialog instance.
        dialogTemplate = (Dialog) AppUtil.readObject("dialogs/dataloader/advanced_options_dialog", this, AdvancedOptionsDialog.class);

        // Attach event listeners.
        this.okButton.getButtonPressListeners().add(this);

        // Closing is always approved, so the dialog closes with either modal result whatever the
        // checkbox states are.
        this.dialogTemplate.getDialogStateListeners().add(new DialogStateListener.Adapter() {
            @Override
            public Vote previewDialogClose(Dialog dialog, boolean modalResult) {
                return Vote.APPROVE;
            }
        });
    }

    /**
     * Opens the specified Dialog as a child of the specified parent.
     * 
     * @param parent
     *            The parent of this Dialog.
     * @param dialogCloseListener
     *            The DialogCloseListener for this Dialog.
     */
    public void open(Dialog parent, DialogCloseListener dialogCloseListener) {
        // The dialog must be opened before focus is requested, so the focus request comes after
        // this call.
        DialogUtil.openChildDialog(this.dialogTemplate, parent, dialogCloseListener, true);
        this.dialogTemplate.requestFocus();
    }

    @Override
    public void buttonPressed(Button button) {
        // Only the OK button has this listener attached. Closing with true hands a positive modal
        // result to the close listener passed to open.
        if (button == this.okButton) {
            this.dialogTemplate.close(true);
        }
    }

}
