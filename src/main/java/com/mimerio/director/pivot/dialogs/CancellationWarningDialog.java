/*
 * Wraps a dialog loaded from BXML that offers three choices: wait, abandon or kill. Each button
 * records its option and closes the dialog. Callers open it with a close listener and then read
 * getSelectedOption.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.Window;

public class CancellationWarningDialog implements ButtonPressListener {

	public enum Option {
		WAIT, ABANDON, KILL
	};

	private Option selectedOption = Option.WAIT;

	public Option getSelectedOption() {
		return selectedOption;
	}

	@BXML
	public Dialog dialog;

	@BXML
	private PushButton waitButton;
	@BXML
	private PushButton abandonButton;
	@BXML
	private PushButton killButton;

	public CancellationWarningDialog() {
		// readObject fills in the @BXML buttons, so listeners can only be added after this call.
		dialog = (Dialog) AppUtil.readObject("dialogs/cancellation_warning_dialog", this,
				CancellationWarningDialog.class);
		waitButton.getButtonPressListeners().add(this);
		abandonButton.getButtonPressListeners().add(this);
		killButton.getButtonPressListeners().add(this);

	}

	public void open(Window parentWindow, DialogCloseListener listener) {
		// Resetting to WAIT on each open keeps an earlier choice from leaking in. Closing the
		// dialog without pressing a button leaves WAIT as the answer.
		selectedOption = Option.WAIT;
		DialogUtil.openChildDialog(dialog, parentWindow, listener);
	}

	public boolean isOpen() {
		return dialog.isOpen();
	}

	public boolean isClosed() {
		return dialog.isClosed();
	}

	public void close() {
		dialog.close();
	}

	@Override
	public void buttonPressed(Button button) {
		if (button == waitButton) {
			selectedOption = Option.WAIT;
			dialog.close(false);
		} else if (button == abandonButton) {
			selectedOption = Option.ABANDON;
			dialog.close(false);
		} else if (button == killButton) {
			selectedOption = Option.KILL;
			dialog.close(false);
		}
	}
}
