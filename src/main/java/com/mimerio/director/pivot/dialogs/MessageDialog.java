package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.util.ExceptionUtil;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.util.HashMap;
import java.util.Map;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Clipboard;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.ImageView;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.LocalManifest;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.Theme;
import org.apache.pivot.wtk.Window;
import org.apache.pivot.wtk.skin.terra.TerraTheme;

/**
 * Every constructor opens the dialog itself. OK closes with true and Cancel with false, and the
 * result reaches the listener passed at construction.
 */
public class MessageDialog implements ButtonPressListener {

	@BXML private Dialog messageDialog;
	@BXML private BoxPane messageBoxPane;
	@BXML private ImageView messageIcon;
	@BXML private Label messageLabel;
	@BXML private PushButton copyButton;
	@BXML private PushButton detailsButton;
	@BXML private PushButton helpButton;
	@BXML private PushButton okButton;
	@BXML private PushButton cancelButton;

	private String helpUrl;
	private String details;

	// Replacement texts for known error codes
	private static Map<Integer, String> directorErrorMessages = new HashMap<Integer, String>();
	static {
		// The keys are error codes. showException uses these texts in place of the exception's own
		// message in the short text. They are looked up once, when the class loads.
		directorErrorMessages.put(786738,
				Intl.getString("messageDialog.errorMessageReplacements.connectionInformationMissing"));
		directorErrorMessages.put(786739,
				Intl.getString("messageDialog.errorMessageReplacements.loginInformationMissing"));
	}

	// Helper function for creating an instance of the MessageDialog that can be used when a
	// confirmation is required (i.e. OK and Cancel buttons get displayed)
	public static MessageDialog showConfirmation(Window parentWindow, String message, String text,
			DialogCloseListener listener) {
		// A warning-style dialog with the default OK and Cancel texts. The choice is reported to
		// the listener.
		return new MessageDialog(
				parentWindow,
				MessageType.WARNING,				// message type
				message,							// title
				text,							// message text
				null,							// no help for this
				null,							// no details for this
				370,							// confirmation dialog's preferred width
				-1,								// default preferred height
				listener,						// listener for on-close events
				false,							// don't show copy button
				true,							// show cancel button
				null,							// just use default for OK text
				null							// just use default for cancel text
				);
	}

	/**
	 * Shows a modal dialog box with localizable message text, and associated characteristics.
	 *
	 * @param parentWindow    owner window
	 * @param message         title of the message box
	 * @param text            text of the message
	 * @param listener        event listener
	 *
	 * @return the created message box object
	 */
	public static MessageDialog showYesNoConfirmation(Window parentWindow, String message,
			String text, DialogCloseListener listener) {
		// The same as showConfirmation, but the OK and Cancel buttons are relabeled Yes and No.
		// Yes closes with true.
		return new MessageDialog(
				parentWindow,
				MessageType.QUESTION,		// message type
				message,					// title
				text,						// message text
				null,						// no help for this
				null,						// no details for this
				370,						// confirmation dialog's preferred width
				-1,							// default preferred height
				listener,					// listener
				false,						// don't show copy button
				true,						// show cancel button
				Intl.getString("messageDialog.yes"),
				Intl.getString("messageDialog.no")
				);
	}

	/**
	 * Shows a modeless dialog box with a message that originates from a localizable resource
	 * bundle.
	 *
	 * @param parentWindow        parent window for this dialog box
	 * @param messageType         type of message (info, warn, error); also determines icon image
	 * @param title               title of dialog; can be localizable string, or null
	 * @param message             message text
	 * @param helpUrl             help URL
	 * @param details             detailed error message text
	 * @param preferredWidth      preferred dialog width, in pixels
	 * @param preferredHeight     preferred dialog height, in pixels
	 */
	public MessageDialog(Window parentWindow, MessageType messageType, String title,
			String message, String helpUrl, String details, int preferredWidth,
			int preferredHeight) {
		// No listener, copy button shown, no Cancel button.
		this(parentWindow, messageType, title, message, helpUrl, details,
				preferredWidth, preferredHeight, null, true, false, null, null);
	}

	/**
	 * Shows a modeless dialog box with a message that originates from a localizable resource
	 * bundle.
	 *
	 * @param parentWindow        parent window for this dialog box
	 * @param messageType         type of message (info, warn, error); also determines icon image
	 * @param title               title of dialog; can be localizable string, or null
	 * @param message             message text
	 * @param helpUrl             help URL
	 * @param details             detailed error message text
	 * @param preferredWidth      preferred dialog width, in pixels
	 * @param preferredHeight     preferred dialog height, in pixels
	 * @param listener            event listener
	 * @param showCopyToClipboard include copy button
	 * @param showCancelButton    include cancel button
	 * @param okButtonText        localizable OK button text (null to use default)
	 * @param cancelButtonText    localizable cancel button text (null to use default)
	 */
	public MessageDialog(Window parentWindow, MessageType messageType, String title,
			String message, String helpUrl, String details, int preferredWidth,
			int preferredHeight, DialogCloseListener listener, boolean showCopyToClipboard,
			boolean showCancelButton, String okButtonText, String cancelButtonText) {

		this.helpUrl = helpUrl;
		this.details = details;

		// Binds all @BXML fields, so it must come before any use of them.
		messageDialog = (Dialog)AppUtil.readObject("dialogs/message_dialog", this,
				MessageDialog.class);

		if (title == null) {
			// With no title, the message type name in lower case is used as a key under
			// messageDialog. For example, WARNING becomes "warning".
			String titleKey = messageType.toString().toLowerCase();
			messageDialog.setTitle(Intl.getString("messageDialog", titleKey));
		} else {
			messageDialog.setTitle(Intl.getKeyString(title));
		}

		// The cast requires the current theme to be a TerraTheme, otherwise it throws
		// ClassCastException.
		TerraTheme theme = (TerraTheme)Theme.getTheme();
		messageDialog.getStyles().put("backgroundColor", theme.getColor(9));
		messageIcon.setImage(theme.getMessageIcon(messageType));

		messageLabel.setText(Intl.getKeyString(message));
		// A null text keeps the button text from the BXML template.
		if (okButtonText != null) {
			String okText = Intl.getKeyString(okButtonText);
			okButton.setTooltipText(okText);
			okButton.setButtonData(okText);
		}
		if (cancelButtonText != null) {
			String cancelText = Intl.getKeyString(cancelButtonText);
			cancelButton.setTooltipText(cancelText);
			cancelButton.setButtonData(cancelText);
		}

		// Listeners are added to all five buttons. Hidden ones simply cannot be pressed.
		okButton.getButtonPressListeners().add(this);
		cancelButton.getButtonPressListeners().add(this);
		copyButton.getButtonPressListeners().add(this);
		detailsButton.getButtonPressListeners().add(this);
		helpButton.getButtonPressListeners().add(this);

		// -1 keeps the layout's own preferred size. Any other value is applied as given.
		if (preferredWidth != -1) {
			messageDialog.setPreferredWidth(preferredWidth);
		}
		if (preferredHeight != -1) {
			messageDialog.setPreferredHeight(preferredHeight);
		}
		// Details and Help are hidden when there is nothing to show for them.
		if (details == null) {
			detailsButton.setVisible(false);
		}
		if (helpUrl == null) {
			helpButton.setVisible(false);
		} else {
			helpButton.setTooltipText(helpUrl);
		}
		if (! showCopyToClipboard) {
			copyButton.setVisible(false);
		}
		if (! showCancelButton) {
			cancelButton.setVisible(false);
		}

		// Opened only after all configuration. The listener receives the close event.
		DialogUtil.openChildDialog(messageDialog, parentWindow, listener);
		okButton.requestFocus();
	}

	/**
	 * Shows a modeless dialog box with a localizable message-text.
	 *
	 * @param parentWindow    parent window for this dialog box
	 * @param messageType     type of message (info, warn, error); also determines icon image
	 * @param message         message text
	 */
	public MessageDialog(Window parentWindow, MessageType messageType, String message) {
		// These short constructors take the title from the message type, use the default size,
		// show Copy and hide Cancel.
		this(parentWindow, messageType, null, message, null, null, -1, -1);
	}

	/**
	 * Shows a modeless dialog box with a localizable message-text and a Help button that
	 * is tied to the given URL.
	 *
	 * @param parentWindow    parent window for this dialog box
	 * @param messageType     type of message (info, warn, error); also determines icon image
	 * @param message         message text
	 * @param helpUrl         URL for help text
	 */
	public MessageDialog(Window parentWindow, MessageType messageType, String message,
			String helpUrl) {
		this(parentWindow, messageType, null, message, helpUrl, null, -1, -1);
	}

	/**
	 * Shows a modeless dialog box with a localizable message-text, a Help button (tied to the given
	 * URL), and a Details button (that shows the given detailed error message text).
	 *
	 * @param parentWindow    parent window for this dialog box
	 * @param messageType     type of message (info, warn, error); also determines icon image
	 * @param message         message text
	 * @param helpUrl         URL for help text
	 * @param details         detailed error message text
	 */
	public MessageDialog(Window parentWindow, MessageType messageType, String message,
			String helpUrl, String details) {
		this(parentWindow, messageType, null, message, helpUrl, details, -1, -1);
	}

	/**
	 * Shows a modal exception dialog box.
	 *
	 * @param parentWindow     parent window for this dialog box
	 * @param ex               exception
	 */
	public static void showException(Window parentWindow, Throwable ex) {
		showException(parentWindow, null, ex);
	}

	/**
	 * Shows a modal exception dialog box.
	 *
	 * @param parentWindow     parent window for this dialog box
	 * @param ex               exception
	 * @param isWarning        whether message type is a {@code WARNING} or {@code ERROR}
	 */
	public static void showException(Window parentWindow, Throwable ex, boolean isWarning) {
		showException(parentWindow, null, ex, isWarning);
	}

	/**
	 * Shows a modal exception dialog box.
	 *
	 * @param parentWindow     parent window for this dialog box
	 * @param msg              message to display
	 * @param ex               exception
	 */
	public static void showException(Window parentWindow, String msg, Throwable ex) {
		showException(parentWindow, msg, ex, true, false);
	}

	/**
	 * Shows a modal exception dialog box.
	 *
	 * @param parentWindow     parent window for this dialog box
	 * @param msg              message to display
	 * @param ex               exception
	 * @param isWarning        whether message type is a {@code WARNING} or {@code ERROR}
	 */
	public static void showException(Window parentWindow, String msg, Throwable ex, boolean isWarning) {
		showException(parentWindow, msg, ex, true, isWarning);
	}

	/**
	 * Shows a modal exception dialog box.
	 *
	 * @param parentWindow     parent window for this dialog box
	 * @param msg              message to display
	 * @param ex               exception
	 * @param includeExceptionMessage
	 *                         {@code true} to include the actual exception message in the
	 *                         main message {@code String}
	 * @param isWarning        whether message type is a {@code WARNING} or {@code ERROR}
	 */
	public static void showException(Window parentWindow, String msg, Throwable ex,
			boolean includeExceptionMessage, boolean isWarning) {
		// A given msg is always logged. When the exception text follows, two line breaks separate
		// them, so "Save failed" becomes "Save failed" plus two newlines, then the exception text.
		if (msg != null) {
			Logging.Error(msg);
			if (includeExceptionMessage) { msg = String.format("%s%n%n", msg); }
		} else {
			// With no msg, the short text is only the exception text, or empty if
			// includeExceptionMessage is false.
			msg = "";
		}

		StringBuilder shortMsg = new StringBuilder(msg);
		StringBuilder longMsg = new StringBuilder();

		// The exception is logged whether or not its text is shown.
		Logging.Except(ex);
		// Only the short text goes through the error-code replacements. The long text at the next
		// call passes no map.
		if (includeExceptionMessage) {
			// Generates error string using known error message replacements
			ExceptionUtil.toString(ex, shortMsg, directorErrorMessages, false, false, true);
		}
		ExceptionUtil.toString(ex, longMsg, null, true, false, false);
		// Only the top exception's own frames are listed.
		longMsg.append("\nSTACK TRACE:\n");
		for (StackTraceElement element : ex.getStackTrace()) {
			longMsg.append("at ");
			longMsg.append(element.toString());
			longMsg.append('\n');
		}
		// The long text becomes the details, so the Details button is shown. Help stays hidden
		// because no URL is given.
		new MessageDialog(parentWindow, isWarning ? MessageType.WARNING : MessageType.ERROR,
				shortMsg.toString(), null, longMsg.toString());
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.pivot.wtk.ButtonPressListener#buttonPressed(org.apache.pivot.wtk.Button)
	 */
	@Override
	public void buttonPressed(Button button) {
		if (button == copyButton) {
			LocalManifest content = new LocalManifest();
			content.putText(messageLabel.getText());
			Clipboard.setContent(content);
		} else if (button == detailsButton) {
			// The details dialog is owned by this message dialog.
			String title = Intl.formatString("messageDialog.detailsFormat", messageDialog.getTitle());
			new MessageDetailsDialog(messageDialog, title, details);
		} else if (button == helpButton) {
			AppUtil.doBrowse(helpUrl);
		} else if (button == okButton) {
			messageDialog.close(true);
		} else if (button == cancelButton) {
			messageDialog.close(false);
		}
	}
}
