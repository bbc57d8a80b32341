/*
 * Shows a block of text in a monospaced text area inside a dialog loaded from a BXML template,
 * closing with a true result when OK is pressed. The close listener approves every close.
 * setLoadOptions replaces the text and, after a short delay, scrolls back to the top-left corner.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.director.pivot.AppUtil;

import java.awt.Font;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogStateListener;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TextArea;

public class VWLoadDumpDialog implements ButtonPressListener {

    @BXML public PushButton okButton;
    /**
     * Set in the field initializer, which runs before the constructor body, so okButton and
     * sqlTextArea are filled before the constructor uses them.
     */
    @BXML public Dialog dialogTemplate = (Dialog) AppUtil.readObject("dialogs/dataloader/vwload_dump_dialog", this, VWLoadDumpDialog.class);
    @BXML TextArea sqlTextArea;

    public static final int SCROLL_TO_TOP_DELAY_MILLISECONDS = 100;

    public VWLoadDumpDialog() {
        okButton.getButtonPressListeners().add(this);
        dialogTemplate.getDialogStateListeners().add(new DialogStateListener.Adapter() {

            @Override
            public Vote previewDialogClose(Dialog dialog, boolean result) {
                return Vote.APPROVE;
            }
        });

        sqlTextArea.getStyles().put("font", new Font("Monospaced", Font.PLAIN, 12));

    }

    public void setLoadOptions(String sql) {
        sqlTextArea.setText(sql);

        // The scroll to the top-left corner and the visibility call run after
        // SCROLL_TO_TOP_DELAY_MILLISECONDS rather than at once.
        ApplicationContext.scheduleCallback(new Runnable() {
            @Override
            public void run() {
                sqlTextArea.scrollAreaToVisible(0, 0, 10, 10);
                sqlTextArea. setVisible(true);
            }
        }, SCROLL_TO_TOP_DELAY_MILLISECONDS);
    }

    @Override
    public void buttonPressed(Button button) {
        if (button == okButton) {
            dialogTemplate.close(true);
        }
    }
}
