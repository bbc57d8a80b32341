/*
 * Dialog for entering a new password twice, with an optional field for the old password. OK closes
 * with a true modal result, and a close listener checks the inputs before the dialog may close. On
 * success, the old and new passwords and the OK mode go into dialogResult. A cancel records only
 * the CANCEL mode.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogStateListener;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TextInput;

public class ChangePasswordDialog implements ButtonPressListener {

    @BXML
    public Dialog dialogTemplate;

    @BXML
    private PushButton okButton;

    @BXML
    private PushButton cancelButton;

    @BXML
    private BoxPane oldPasswordBoxPane;

    @BXML
    private TextInput oldPasswordInput;

    @BXML
    private BoxPane passwordBoxPane;

    @BXML
    private TextInput passwordInput;

    @BXML
    private BoxPane confirmPasswordBoxPane;

    @BXML
    private TextInput confirmPasswordInput;

    public ChangePasswordDialogResult dialogResult = new ChangePasswordDialogResult();


    public ChangePasswordDialog(final boolean showOldPassword) {
        dialogTemplate = (Dialog) AppUtil.readObject("dialogs/change_password_dialog", this, ChangePasswordDialog.class);

        // Without the old-password row, the dialog is shrunk to a height of 150.
        if (!showOldPassword) {
            oldPasswordBoxPane.setVisible(false);
            dialogTemplate.setMinimumHeight(150);
            dialogTemplate.setPreferredHeight(150);
        }

        okButton.getButtonPressListeners().add(this);
        cancelButton.getButtonPressListeners().add(this);

        dialogTemplate.getDialogStateListeners().add(new DialogStateListener.Adapter() {
            @Override
            public Vote previewDialogClose(Dialog target, boolean modalResult) {
                // The checks run only for an OK close, and the first check that fails wins. For
                // example, "abc" and "abd" report a mismatch. Two entries of only spaces pass the
                // match check and fail the blank check.
                if (modalResult) {
                    String errorMessage = null;

                    if (!passwordInput.getText().equals(confirmPasswordInput.getText())) {
                        errorMessage = "%passwordsDoNotMatchError";
                    } else if (passwordInput.getText().trim().isEmpty()) {
                        errorMessage = "%passwordBlankOrWhitespaceError";
                    } else if (showOldPassword && oldPasswordInput.getText().trim().isEmpty()) {
                        // a blank old password is currently accepted without an error
                    }

                    if (errorMessage != null) {
                        new MessageDialog(dialogTemplate.getWindow(), MessageType.ERROR, errorMessage);
                        // DENY keeps the dialog open behind the error message, and dialogResult is
                        // not changed.
                        return Vote.DENY;
                    }

                    dialogResult.setOldPassword(oldPasswordInput.getText());
                    dialogResult.setPassword(passwordInput.getText());
                    dialogResult.setCloseMode(ChangePasswordDialogResult.ChangePasswordDialogCloseMode.OK);
                } else {
                    dialogResult.setCloseMode(ChangePasswordDialogResult.ChangePasswordDialogCloseMode.CANCEL);
                }
                return Vote.APPROVE;
            }
        });
    }

    @Override
    public void buttonPressed(Button button) {
        if (button == okButton) {
            // OK closes with true so the close listener validates and stores the passwords. Cancel
            // closes without a modal result, which the listener records as CANCEL.
            dialogTemplate.close(true);
        } else if (button == cancelButton) {
            dialogTemplate.close();
        }
    }
}
