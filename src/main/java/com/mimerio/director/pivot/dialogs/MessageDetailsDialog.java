/*
 * Shows a block of details text in a child dialog built from a BXML template, with one button that
 * copies the text to the clipboard and one that closes the dialog. The template is loaded in a
 * field initializer, which runs before the constructor, so the constructor can then fill in the
 * title and text, register this object on both buttons, and open the dialog.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Clipboard;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.LocalManifest;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.TextArea;
import org.apache.pivot.wtk.Window;

public class MessageDetailsDialog implements ButtonPressListener {

	/**
	 * Field initializers run before the constructor body, so the fields below must already be set
	 * when the constructor first uses them.
	 */
	@BXML private Dialog detailsDialog = (Dialog)AppUtil.readObject("dialogs/message_details_dialog",
			this, MessageDetailsDialog.class);

	@BXML private TablePane mainTablePane;
	@BXML private TextArea detailsText;
	@BXML private PushButton copyButton;
	@BXML private PushButton okButton;

	public MessageDetailsDialog(Window ownerWindow, String title, String details) {
		detailsDialog.setTitle(title);
		detailsText.setText(details);
		okButton.getButtonPressListeners().add(this);
		copyButton.getButtonPressListeners().add(this);

		DialogUtil.openChildDialog(detailsDialog, ownerWindow, null);
		okButton.requestFocus();
	}

	/* (non-Javadoc)
	 * @see org.apache.pivot.wtk.ButtonPressListener#buttonPressed(org.apache.pivot.wtk.Button)
	 */
	@Override
 public void buttonPressed(Button button) {
		// Copies the text area's current content rather than the details string passed to the
		// constructor.
		if (button == copyButton) {
			LocalManifest content = new LocalManifest();
			content.putText(detailsText.getText());
			Clipboard.setContent(content);
		} else if (button == okButton) {
			detailsDialog.close();
		}
	}

}
