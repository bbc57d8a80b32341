/*
 * Wraps a data-preview dialog loaded from a BXML template, with tabs of previews and a description
 * naming the row limit. The constructor reads the template, hooks the OK button and adds a close
 * listener that approves every close. open fills the description with the row count and shows the
 * dialog as a child of the given parent, and OK closes it with a true result.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.dialogs.DialogUtil;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.DialogStateListener;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TabPane;

public class PreviewDataDialog implements ButtonPressListener {
    @BXML public PushButton okButton;
    @BXML public Dialog dialogTemplate;
    @BXML public TabPane previewTabPane;
    @BXML public Label description;
    public List<DataFilePreview> dataFilePreviews = new ArrayList<DataFilePreview>();

    public PreviewDataDialog() {
        // Reading the template fills okButton and the other @BXML fields, so it must run before
        // the next lines use them.
        dialogTemplate = (Dialog) AppUtil.readObject("dialogs/dataloader/preview_data_dialog", this, PreviewDataDialog.class);
        okButton.getButtonPressListeners().add(this);
        dialogTemplate.getDialogStateListeners().add(new DialogStateListener.Adapter() {
            @Override
            public Vote previewDialogClose(Dialog dialog, boolean result) {
                return Vote.APPROVE;
            }
        });
    }

    public void open(Dialog parent, DialogCloseListener dialogCloseListener, final int maxPreviewRows) {
        // The localized description is formatted with maxPreviewRows on each open.
        description.setText(Intl.formatString("dataLoaderWizard.previewDataDialog.description",maxPreviewRows));
        DialogUtil.openChildDialog(dialogTemplate, parent, dialogCloseListener, true);
        dialogTemplate.requestFocus();
    }

    @Override
    public void buttonPressed(Button button) {
        if (button == okButton) {
            dialogTemplate.close(true);
        }
    }

    public void clearPreviewTabPages() {
        // Removes every tab, from index 0 up to the current tab count.
        previewTabPane.getTabs().remove(0,previewTabPane.getTabs().getLength());
    }
}
