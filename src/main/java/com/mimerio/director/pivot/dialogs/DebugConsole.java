/*
 * Displays log messages in a dialog loaded from the "dialogs/debug_console" resource, with the
 * debug and trace checkboxes deciding which low levels get through. log() filters by level, splits
 * the message into lines and formats each one. appendText then adds each line as a paragraph on
 * the UI thread and scrolls to the end. A context menu, rebuilt on each opening, offers Clear and
 * Copy, and both depend on the shared isEmpty flag. The static handle* helpers turn values into
 * readable strings for log messages, masking passwords and marking nulls, tabs and newlines.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.ServerClass;
import com.mimerio.director.pivot.AppUtil;
import com.mimerio.util.Intl;

import java.awt.Color;
import java.awt.Font;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.Action;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Bounds;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Clipboard;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogStateListener;
import org.apache.pivot.wtk.LocalManifest;
import org.apache.pivot.wtk.Menu;
import org.apache.pivot.wtk.MenuHandler;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TextPane;
import org.apache.pivot.wtk.content.ButtonData;
import org.apache.pivot.wtk.text.Document;
import org.apache.pivot.wtk.text.Paragraph;

/**
 * Debug Console dialog that displays log messages.
 */
public class DebugConsole implements ButtonPressListener {

	@BXML
	public Dialog dialogTemplate;

	@BXML
	public PushButton closeButton;
	
	@BXML
	TextPane outputTextPane;
	
	@BXML
	Checkbox debugEnabledCheckBox;
	
	@BXML
	Checkbox traceEnabledCheckBox;
	
	
	public static final String NULL_PLACEHOLDER = "<NULL>";
	public static final String TAB_PLACEHOLDER = "<TAB>";
	public static final String NEWLINE_PLACEHOLDER = "<NEW LINE>";
	public static final String PASSWORD_PLACEHOLDER = "******";
	public static final String NO_PASSWORD_PLACEHOLDER = "<no password>";

	/**
	 * True until the first line is logged, and true again after Clear; it enables or disables the
	 * context menu actions.
	 */
	private boolean isEmpty = true;
	
	private boolean addExtraSpacing = false;

	public DebugConsole() {
		 // The @BXML fields used below are not assigned anywhere else in this class, so this load
		 // must run before any of them is touched.
		 dialogTemplate = (Dialog)AppUtil.readObject("dialogs/debug_console", this, DebugConsole.class);
		closeButton.getButtonPressListeners().add(this);
		
		Document logDocument = new Document();
		logDocument.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
		// contextMenuHandler is a field initializer, so it already holds its value when the
		// constructor body runs.
		outputTextPane.setMenuHandler(contextMenuHandler);
		outputTextPane.setDocument(logDocument);
		
		// Trace output is only possible while debug output is on, which matches the check order in
		// log(), so the trace checkbox follows the debug checkbox's state.
		debugEnabledCheckBox.getButtonPressListeners().add(new ButtonPressListener() {
			@Override
			public void buttonPressed(Button button) {
				traceEnabledCheckBox.setEnabled(button.isSelected());
			}
		});

		debugEnabledCheckBox.setSelected(true);
		// Selecting the debug checkbox in code does not pass through the press listener above, so
		// the trace checkbox is enabled explicitly here.
		traceEnabledCheckBox.setEnabled(true);
		traceEnabledCheckBox.setSelected(true);
		
        dialogTemplate.getDialogStateListeners().add(new DialogStateListener.Adapter() {
            // Always approves, so nothing vetoes closing this dialog.
            @Override
            public Vote previewDialogClose(Dialog dialog, boolean modal) {
                return Vote.APPROVE;
            }
        });
	}
	
	

	public void log(String message, LogLevel level) {
		// Levels other than DEBUG and TRACE are always shown; DEBUG needs the debug checkbox, and
		// TRACE needs both checkboxes.
		if (level == LogLevel.DEBUG || level == LogLevel.TRACE) {
			if (!debugEnabledCheckBox.isSelected()) {
				return;
			} else {
				if (level == LogLevel.TRACE && !traceEnabledCheckBox.isSelected()) {
					return;
				}
			}
		}
		boolean isFirstPart = true;
		// Splits on both "\n" and "\r\n". Only the first line gets the level tag, so the following
		// lines of the same message appear without one.
		for (String part : message.split("\\r?\\n")) {
			if (part != null) {
				logImplementation(part, level, isFirstPart);
				isFirstPart = false;
			}
		}
	}

	private void logImplementation(final String message, final LogLevel level, boolean isFirstPart) {
		final String messageToLog1 = isFirstPart ? String.format("[%1$s]", level) : "";
		// The tag is right-aligned in 9 characters. Continuation lines therefore start with 9
		// spaces and a blank, which lines their text up under the first line's text, provided the
		// tag is no longer than 9 characters.
		final String messageToLog2 = String.format("%1$9s %2$s", messageToLog1, message);
		appendText(messageToLog2, level.getColor());
		isEmpty = false;
	}
	
	private void addLineBreak() {
		// Adds an empty paragraph with no colour, which shows as a blank line.
		appendText("", null);
	}

	private void appendText(final String messageToLog, final Color color) {
		// Document changes are queued with ApplicationContext.queueCallback so they run on the UI
		// thread whichever thread called log(). The scroll is queued as a second callback so that
		// it runs after the paragraph has been added.
		ApplicationContext.queueCallback(new Runnable() {
			@Override
			public void run() {
				Paragraph paragraph = new Paragraph(messageToLog);
				if (color != null) {
					paragraph.setForegroundColor(color);
				}
				outputTextPane.getDocument().add(paragraph);
				ApplicationContext.queueCallback(new Runnable() {
					@Override
					public void run() {
						outputTextPane.clearSelection();
						// The index of the last character. Scrolling to its bounds and putting a
						// zero-length selection there keeps the view and the caret at the newest
						// line.
						int index = outputTextPane.getCharacterCount() - 1;
						Bounds bounds = outputTextPane.getCharacterBounds(index);
						outputTextPane.scrollAreaToVisible(bounds);
						outputTextPane.setSelection(index, 0);
					}
				});
			}
		});
	}
	

	/**
	 * The menu is built afresh each time it opens, so the Copy label follows the current selection
	 * and both actions follow isEmpty at that moment.
	 */
	private MenuHandler contextMenuHandler = new MenuHandler.Adapter() {
		@Override
		public boolean configureContextMenu(Component component, final org.apache.pivot.wtk.Menu menu, int x, int y) {
			Menu.Section clearMenuSection = new Menu.Section();
			menu.getSections().add(clearMenuSection);
			Menu.Item clearMenuItem = new Menu.Item();
			ButtonData clearButtonData = new ButtonData();
			clearButtonData.setIcon(AppUtil.loadImage("clear.png"));
			clearButtonData.setText(Intl.getString("debugConsole.clear"));
			clearMenuItem.setButtonData(clearButtonData);
			Action clearAction = new Action() {
				@Override
				public void perform(Component source) {
					Document document = outputTextPane.getDocument();
					document.remove(0, document.getLength());
					isEmpty = true;
				}
			};
			clearMenuItem.setAction(clearAction);
			clearMenuSection.add(clearMenuItem);
			Menu.Section copyMenuSection = new Menu.Section();
			menu.getSections().add(copyMenuSection);
			Menu.Item copyMenuItem = new Menu.Item();
			ButtonData copyButtonData = new ButtonData();
			boolean hasSelectedText = false;
			String selectedText = null;
			if (outputTextPane.getSelectionLength() != 0) {
				selectedText = outputTextPane.getSelectedText();
			}
			if (selectedText != null && selectedText.length() > 0) {
				hasSelectedText = true;
			}
			
			String resourceKey = hasSelectedText ? "debugConsole.copySelected" : "debugConsole.copy";
			copyButtonData.setIcon(AppUtil.loadImage("menu/copy_16.gif"));
			copyButtonData.setText(Intl.getString(resourceKey));
			copyMenuItem.setButtonData(copyButtonData);
			// The selection state is captured when the menu opens, and the copy action uses that
			// state even if the selection changes before it runs.
			final boolean finalHasSelectedText = hasSelectedText;
			Action copyAction = new Action() {
				@Override
				public void perform(Component source) {
					LocalManifest content = new LocalManifest();
					String text = "";
					if (finalHasSelectedText) {
						text = outputTextPane.getSelectedText();
					} else {
						// With no selection, all text is selected just to read it, and the
						// selection is then reset to the start.
						outputTextPane.selectAll();
						text = outputTextPane.getSelectedText();
						outputTextPane.setSelection(0, 0);
					}
					content.putText(text);
					Clipboard.setContent(content);
				}
			};
			copyMenuItem.setAction(copyAction);
			copyAction.setEnabled(!isEmpty);
			clearAction.setEnabled(!isEmpty);
			copyMenuSection.add(copyMenuItem);
			
			
			return true;
		}
	};	

	@Override
	public void buttonPressed(Button button) {
		if (button == closeButton) {
			dialogTemplate.close(true);
		}
	}
	
    /**
     * Never shows the password bytes: null or empty gives "<no password>", and anything else gives
     * the asterisk mask.
     */
    public static String handlePasswordValue(byte[] password) {
    	if (password == null || password.length == 0) {
    		return NO_PASSWORD_PLACEHOLDER;
    	}
    	return PASSWORD_PLACEHOLDER;
    }

    /**
     * Joins the elements with a newline plus indent and adds nothing after the last one; for
     * example {"a","b"} with "  " gives "a\n  b", and an empty array gives "".
     */
    public static String handleStringArray(String[] value, String indent) {
    	if (value == null) {
    		return NULL_PLACEHOLDER; 
    	}
    	StringBuilder builder = new StringBuilder();
    	int i = 0;
    	for (String str : value) {
    		++i;
    		builder.append(str);
    		if (i < value.length) {
    			builder.append("\n");
    			builder.append(indent);
    		}
		}
		return builder.toString();
	}

	public static String handleServerClassValue(final ServerClass value) {
		if (value == null) {
			return NULL_PLACEHOLDER;
		}
		return value.getName();
	}

	/**
	 * Wraps the value in single quotes, for example x becomes 'x'. A value that is exactly one
	 * newline or one tab gets a placeholder instead, since it would otherwise be invisible.
	 */
	public static String handleStringValue(final String value) {
		if (value == null) {
			return NULL_PLACEHOLDER;
		}
		if (value.equals("\n")) {
			return NEWLINE_PLACEHOLDER;
		}
		if (value.equals("\t")) {
			return TAB_PLACEHOLDER;
		}
		return String.format("'%1$s'", value);
	}

	public static String handleIntValue(final int value) {
		return String.valueOf(value);
	}
	
	public static String handleBooleanValue(final boolean value) {
		return value ? "True" : "False";
	}

}
