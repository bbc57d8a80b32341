/*
 * Shows extra detail about a wizard failure in a child dialog and lets the user save that text to
 * a file. The constructor loads the BXML dialog and registers this object for both buttons, and a
 * state listener approves every close request. open stores the text, sets the directory that Save
 * As starts from, opens the dialog as a child, and schedules a short delayed scroll of the text
 * area to its top. Saving goes through a Save As sheet and remembers the chosen file's parent
 * directory for the next save.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.util.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.DialogStateListener;
import org.apache.pivot.wtk.FileBrowserSheet;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.Sheet;
import org.apache.pivot.wtk.SheetCloseListener;
import org.apache.pivot.wtk.TextArea;

public class WizardFailMoreInfoDialog implements ButtonPressListener {

	@BXML
	public PushButton okButton;

	@BXML
	public PushButton saveLocallyAsButton;

	@BXML
	public Dialog dialogTemplate;

	@BXML
	public TextArea moreInfoTextArea;

	/**
	 * Delay before the scheduled callback scrolls the text area back to its top after opening.
	 */
	public static final int SCROLL_TO_TOP_DELAY_MILLISECONDS = 50;

	/**
	 * The text written by Save As; it is replaced on each call to open.
	 */
	private String moreInfo = "";

	public WizardFailMoreInfoDialog() {
		// Loading the template fills the bound button and text fields that are used in the lines
		// below, so it must come first.
		dialogTemplate = (Dialog) AppUtil.readObject(
				"dialogs/wizard_fail_more_info_dialog", this,
				WizardFailMoreInfoDialog.class);
		okButton.getButtonPressListeners().add(this);
		saveLocallyAsButton.getButtonPressListeners().add(this);
		dialogTemplate.getDialogStateListeners().add(
				new DialogStateListener.Adapter() {
					@Override
					public Vote previewDialogClose(Dialog dialog, boolean result) {
						// Close requests are approved without any check.
						return Vote.APPROVE;
					}
				});
	}

	public void open(Dialog parent, DialogCloseListener closeListener,
			String infoText, File defaultSaveDirectory) {
		moreInfo = infoText;
		// saveLocally later reads this directory from Environment to preselect it in the file
		// browser.
		Environment.setCurrentDirectory(defaultSaveDirectory);
		moreInfoTextArea.setText(infoText);
		DialogUtil.openChildDialog(dialogTemplate, parent, closeListener, true);

		final TextArea text = moreInfoTextArea;
		ApplicationContext.scheduleCallback(new Runnable() {
			@Override
			public void run() {
				// Scrolling the small rectangle at the origin into view shows the start of the
				// text.
				text.scrollAreaToVisible(0, 0, 10, 10);
				text.setVisible(true);
			}
		}, SCROLL_TO_TOP_DELAY_MILLISECONDS);
		dialogTemplate.requestFocus();
	}

	@Override
	public void buttonPressed(Button button) {
		if (button == okButton) {
			// OK closes the dialog with a true result; Save As leaves it open.
			dialogTemplate.close(true);
		} else if (button == saveLocallyAsButton) {
			saveLocally();
		}
	}

	private void saveLocally() {
		final FileBrowserSheet fileBrowserSheet = new FileBrowserSheet();

		File defaultSaveDirectory = Environment.currentDirectory();
		// The directory is preselected only when it is not null and exists.
		if (defaultSaveDirectory != null
				&& (defaultSaveDirectory.isDirectory() || defaultSaveDirectory
						.exists())) {
			fileBrowserSheet.setSelectedFile(defaultSaveDirectory);
		}

		fileBrowserSheet.setMode(FileBrowserSheet.Mode.SAVE_AS);
		fileBrowserSheet.open(dialogTemplate.getWindow(), new SheetCloseListener() {
			public void sheetClosed(Sheet sheet) {
				// The result is true only when the user confirmed a file in the sheet.
				if (sheet.getResult() == true) {
					File selectedFile = fileBrowserSheet.getSelectedFile();
					// The parent directory is remembered, so the next Save As starts there.
					if (selectedFile.getParentFile().isDirectory()) {
						Environment.setCurrentDirectory(selectedFile
								.getParentFile());
					}
					// Choosing a directory shows an error alert; for a file, any write error is
					// shown with its message.
					if (!selectedFile.isDirectory()) {
						try {
							writeStringToFile(selectedFile,
									WizardFailMoreInfoDialog.this.moreInfo);
						} catch (IOException ex) {
							DialogUtil
									.showSimpleAlert(
											MessageType.ERROR,
											ex.getMessage(),
											WizardFailMoreInfoDialog.this.dialogTemplate
													.getWindow());
						}
					} else {
						DialogUtil
								.showSimpleAlert(
										MessageType.ERROR,
										"%wizardTemplate.failedRecordsDialog.invalidFileError",
										WizardFailMoreInfoDialog.this.dialogTemplate
												.getWindow());
					}
				}
			}
		});
	}

	private void writeStringToFile(File selectedFile, String content)
			throws IOException {
		// FileWriter is opened without append, so an existing file is overwritten. The
		// try-with-resources block closes the writer even when write fails, and IOException
		// reaches the caller.
		try (BufferedWriter bfw = new BufferedWriter(new FileWriter(
				selectedFile))) {
			bfw.write(content);
		} catch (IOException ioe) {
			throw ioe;
		}
	}
}
