package com.mimerio.director.pivot.documents;

import com.mimerio.director.Prefs;
import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.dialogs.MessageDialog;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.object.InstanceObject;
import com.mimerio.server.RemoteFileReader;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Environment;
import com.mimerio.util.Intl;
import com.mimerio.util.NumericUtil;
import com.mimerio.util.QueuedThread;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Border;
import org.apache.pivot.wtk.Bounds;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.ButtonStateListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentKeyListener;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.FocusTraversalPolicy;
import org.apache.pivot.wtk.Insets;
import org.apache.pivot.wtk.Keyboard;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.Meter;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.content.ListViewItemRenderer;
import org.apache.pivot.wtk.skin.ContainerSkin;
import org.apache.pivot.wtk.validation.IntRangeValidator;

/**
 * Log viewer document. The file is read on refreshThread, and every widget update from that thread
 * goes through ApplicationContext.queueCallback. Find and Go-to panels are shown or hidden by
 * changing their table row heights.
 */
public class LogDocument extends MDIDocument implements ButtonPressListener, ButtonStateListener
{
	//
	//  BXML bindings
	//
	@BXML
	ListView	textList;
	@BXML
	TablePane.Row	findRow;
	@BXML
	BoxPane		findPane;
	@BXML
	TextInput	findTextInput;
	@BXML
	PushButton	findPreviousButton;
	@BXML
	PushButton	findNextButton;
	@BXML
	PushButton	findCancelButton;
	@BXML
	Border		findStatusBorder;
	@BXML
	Label		findStatus;
	@BXML
	Checkbox	findCaseInsensitiveCheck;
	@BXML
	Checkbox	findRegExpCheck;
	@BXML
	TablePane.Row	goToLineRow;
	@BXML
	BoxPane		gotoPane;
	@BXML
	TextInput	gotoLineInput;
	@BXML
	PushButton	gotoLineButton;
	@BXML
	PushButton	gotoBeginButton;
	@BXML
	PushButton	gotoEndButton;
	@BXML
	PushButton	gotoCancelButton;
	@BXML
	TablePane.Row	menuRow;
	@BXML
	PushButton	refreshButton;
	@BXML
	Meter		progressMeter;

	// statusbar items
	@BXML
	BoxPane		instNameBoxPane;
	@BXML
	BoxPane		userNameBoxPane;
	@BXML
	BoxPane		totalRowsBoxPane;
	@BXML
	BoxPane		totalSizeBoxPane;
	@BXML
	Label		instNameLabel;
	@BXML
	Label		userNameLabel;
	@BXML
	Label		totalRowsLabel;
	@BXML
	Label		totalSizeLabel;

	/**
	 * Shared by all log documents and only ever incremented, so each new document gets a distinct
	 * title number.
	 */
	private static int logNumber = 0;
	private DirectorMain appObj = null;
	private InstanceInfo installation = null;
	private String fileName = null;
	private Charset fileCharset = null;
	/**
	 * Each refresh fills a new list on the worker thread, which replaces this one and becomes
	 * textList's data on the UI thread.
	 */
	private List<String> lines = new ArrayList<>();
	private QueuedThread refreshThread = new QueuedThread();
	private long maxFileSize = 0;
	private boolean headOrTail = true;
	private Cursor oldCursor = null;

	protected boolean showingFindPanel = false;
	/**
	 * -1 means the last search found nothing.
	 */
	protected int lastFindLine = -1;
	protected boolean findingRegExp = false;
	protected boolean findingCaseInsensitive = false;
	protected boolean showingGotoPanel = false;
	protected FocusTraversalPolicy defaultFocusPolicy = new ContainerSkin.IndexFocusTraversalPolicy();

	private class ListViewRenderer extends ListViewItemRenderer
	{
		public ListViewRenderer()
		{
			// pad each row horizontally
			getStyles().put("padding", new Insets(0, 4, 0, 4));
		}
	}


	//
	//  doing progress
	//
	private class Progress {
		// fields for doing progress bar for large files
		private boolean doingProgress;
		private double  lastPct;
		private long    lastBytePos;
		private long    totalSizeToRead;
		private long    skippedBytes;
		
		private void displayProgress(boolean initial, double pct)
		{
			// Queued so widget changes run on the UI thread even when called from the reader
			// thread. The initial call swaps the refresh button for the meter.
			ApplicationContext.queueCallback(new Runnable(){
				public void run() {
					if (initial) {
						refreshButton.setVisible(false);
					}
					progressMeter.setPercentage(pct);
					if (initial) {
						progressMeter.setVisible(true);
					}
				}
			});
		}

		public void start(boolean isRemote, long totalSize, long maxSize, boolean headOrTail) {
			// Progress is shown for remote files over 10,000 bytes, any file over 1,000,000 bytes,
			// or an unknown size (-1).
			doingProgress = ((isRemote && totalSize > 10000) || 
					totalSize > 1000000 || totalSize == -1);
			
			if (doingProgress)
			{
				lastPct = 0.0;
				lastBytePos = 0;
				// Only a limited read that skips the head offsets bytePos. Example: total
				// 5,000,000, max 1,000,000, headOrTail true gives skippedBytes 4,000,000, so
				// bytePos 4,500,000 shows 50%.
				if (maxSize == 0 || 
				        (totalSize == -1 && headOrTail)) {
					totalSizeToRead = totalSize;
					skippedBytes = 0;
				} else {
					totalSizeToRead = (totalSize == -1 ? maxSize : Math.min(totalSize, maxSize));
					skippedBytes = (headOrTail ? Math.max(totalSize - maxSize, 0) : 0);
				}
				displayProgress(true, 0.0);
			}
		}
	
		public void update(long bytePos) {
			if (doingProgress)
			{
				// The size is unknown, so the meter advances 5% per 65,536 bytes and drops back to
				// 5% once it reaches 100%.
				if (totalSizeToRead == -1) {
					// use a sawtooth: 5,10,15,20,...,100,5,10,15,20,...,100,...
					if (bytePos - lastBytePos >= 65536)
					{
						lastPct += 0.05;
						if (lastPct >= 1.0) {
							lastPct = 0.05;
						}
						lastBytePos = bytePos;
						displayProgress(false, lastPct);
					}
				} else {
					long adjustedBytePos = bytePos - skippedBytes;
					// Clamped to 100%. It repaints only after a gain of at least 5 points, so
					// about 20 UI callbacks per read.
					double donePct = Math.min(((double)adjustedBytePos / totalSizeToRead), 1.0);
					if (donePct - lastPct >= 0.05)
					{
						lastPct = donePct;
						displayProgress(false, lastPct);
					}
				}
			}
		}

		public void finish() {
			if (doingProgress)
			{
				displayProgress(false, 1.0);
			}
		}
	};

	
	private void saveRestoreCursor(boolean saving)
	{
		// Queued with the other callbacks. Those queued between a save and a restore run while the
		// wait cursor is shown.
		ApplicationContext.queueCallback(new Runnable(){
			public void run() {
				if (saving) {
					oldCursor = AppUtil.setWaitCursor(appObj.mainWindow);
				} else {
					AppUtil.restoreCursor(oldCursor);
				}
			}
		});
	}

	
	private void displayException(String messageKey, Throwable exception)
	{
		ApplicationContext.queueCallback(new Runnable(){
			public void run() {
				MessageDialog.showException(getWindow(), Intl.getString(messageKey), exception);
			}
		});
	}

	
	/**
	 * Creating a new document and show it.
	 * @param appObj
	 * @param installation
	 */
	public LogDocument(DirectorMain appObj, InstanceInfo installation)
	{
		// The title number comes from the static counter, so it keeps rising across all documents.
		super(DocType.LOG, "documents/logs", Intl.formatString("logDocument.logTitle", ++logNumber), false);

		this.appObj = appObj;

		setContext(installation);
		prefsChanged(appObj.preferences);
		textList.setItemRenderer(new ListViewRenderer());
		refreshButton.getButtonPressListeners().add(this);
		
		findTextInput.getComponentKeyListeners().add(keyListener);
		findPreviousButton.getButtonPressListeners().add(this);
		findNextButton.getButtonPressListeners().add(this);
		findCancelButton.getButtonPressListeners().add(this);
		findCaseInsensitiveCheck.getButtonStateListeners().add(this);
		findRegExpCheck.getButtonStateListeners().add(this);

		gotoLineInput.getComponentKeyListeners().add(keyListener);
		// Field initializers, including those declared further down, have already run, so
		// lineNumberValidator and keyListener are non-null here.
		gotoLineInput.setValidator(lineNumberValidator);
		gotoLineButton.getButtonPressListeners().add(this);
		gotoBeginButton.getButtonPressListeners().add(this);
		gotoEndButton.getButtonPressListeners().add(this);
		gotoCancelButton.getButtonPressListeners().add(this);
		
		// Stays disabled until the first read completes and enables it.
		refreshButton.setEnabled(false);

		show();
		requestListFocus();
	}

	
	/**
	 * Read the entire file and put content into the list.  Params are used by new refreshing thread.
	 * @param name        Name of the log file.
	 * @param fileCharset The detected charset of the file.
	 */
	public void readFile(final String name, final Charset fileCharset)
	{
		// Detaches the list view from lines before the worker reads the file into a new list.
		textList.setListData(new ArrayList<String>());  // clear the list

		refreshThread.submitWork(new Runnable(){
			@SuppressWarnings("null")
			public void run()
			{
				InstanceObject instObj = installation.getInstanceObject();
				try (RemoteFileReader rfReader = new RemoteFileReader(instObj, 
						name, fileCharset, maxFileSize, headOrTail);
						BufferedReader reader = new BufferedReader(rfReader, 32*1024)) {
					
					final List<String> readLines = new ArrayList<>();

					// progress meter
					Progress progress = new Progress();
					progress.start(rfReader.isRemote, rfReader.sizeBytes, maxFileSize, headOrTail);
					
					// loop reading file into list
					String line = null;
					while ((line = reader.readLine()) != null)
					{
						// Tabs become single spaces. Save As writes these altered lines, not the
						// original text.
						readLines.add(line.replace('\t', ' '));
						progress.update(rfReader.bytePos);
					}
					progress.finish();

					// save size info before closing reader
					final long bytesTotal = rfReader.bytePos;
					final long bytesRead = rfReader.bytesRead;

					// display the file
					saveRestoreCursor(true);
					ApplicationContext.queueCallback(new Runnable(){
						public void run() {
							lines = readLines;
							textList.setListData(lines);
							// With no lines this is -1, which leaves nothing selected.
							textList.setSelectedIndex(lines.getLength()-1);	// scroll to end of list
							lineNumberValidator.setMinimum(1);
							// With no lines the maximum is 0, so no Go-to number validates.
							lineNumberValidator.setMaximum(lines.getLength());
							requestListFocus();
							progressMeter.setVisible(false);
							refreshButton.setVisible(true);
							refreshButton.setEnabled(true);
							
							final String linesLabel;
							final String tipLines;
							final String sizeLabel;
							final String tipSize;
							// A limited read marks both counts with "*" and reports bytesRead
							// instead of the final byte position.
							if (rfReader.limited)
							{
								linesLabel = Intl.formatString("logDocument.linesReturned", lines.getLength(), "*");
								tipLines   = Intl.getString("logDocument.tipLimitedLines");
								sizeLabel  = Intl.formatString("logDocument.sizeXB", NumericUtil.formatToRange(bytesRead), "*");
								tipSize    = Intl.formatString("logDocument.tipLimitedSizeXB", NumericUtil.getLongRangeName(bytesRead));
							}
							else
							{
								linesLabel = Intl.formatString("logDocument.linesReturned", lines.getLength(), "");
								tipLines   = Intl.getString("logDocument.tipTotalLines");
								sizeLabel  = Intl.formatString("logDocument.sizeXB", NumericUtil.formatToRange(bytesTotal), "");
								tipSize    = Intl.formatString("logDocument.tipSizeXB", NumericUtil.getLongRangeName(bytesTotal));
							}
							totalRowsLabel.setText(linesLabel);
							totalRowsBoxPane.setTooltipText(tipLines);
							totalSizeLabel.setText(sizeLabel);
							totalSizeBoxPane.setTooltipText(tipSize);
							// Name and charset are stored only after a successful read, so refresh
							// rereads the last file that loaded.
							LogDocument.this.fileName = name;
							LogDocument.this.fileCharset = fileCharset;
							setName(String.format("%1$s - %2$s", installation.toShortName(),
								name.substring(name.lastIndexOf('/') + 1)));
							setModified(false);
							enableSaveActions();
						}
					});
					saveRestoreCursor(false);
				}
				catch (FileNotFoundException fnfe)
				{
					// Caught before IOException, its superclass, so a missing file gets its own
					// message.
					displayException("logDocument.fileNotFoundException", fnfe);
				}
				catch (IOException ioe)
				{
					displayException("logDocument.ioException", ioe);
				}
				catch (Throwable ex)
				{
					displayException("logDocument.exception", ex);
				}
				finally
				{
					ApplicationContext.queueCallback(new Runnable(){
						public void run() {
							progressMeter.setVisible(false);
							refreshButton.setVisible(true);
							refreshButton.setEnabled(fileName != null);
						}
					});
				}
			}
		});
	}

	/**
	 * Sets the focus to the log list.
	 */
	public void requestListFocus() {
		textList.requestFocus();
	}

	/**
	 * Getter of installation info for current log
	 * @return	the installation info
	 */
	public InstanceInfo getCurrentInstance() { return installation; }

	/**
	 * Sets target installation to determine which instance should be called
	 * @param installation	target installation
	 */
	public void setContext(InstanceInfo installation)
	{
		// A null installation is ignored and the previous context is kept.
		if (installation != null)
		{
			this.installation = installation;
			instNameLabel.setText(installation.toShortName());
			instNameBoxPane.setTooltipText(Intl.getString("logDocument.tipInstance") + " : " + installation.toShortName());
			userNameLabel.setText(installation.getSessionAuth().getUID());
			userNameBoxPane.setTooltipText(Intl.getString("logDocument.tipUser") + " : " + installation.getSessionAuth().getUID());
		}
	}

	/**
	 * Logs are Saved As...
	 */
	@Override
	public boolean saveAsEnabled() {
		return true;
	}

	/**
	 * Saving directly to source is disabled.
	 */
	@Override
	public boolean saveDisabled() {
		return true;
	}

	/**
	 * Save the log in this file.
	 * @return true on success.
	 */
	@Override
	public boolean saveAs(File newFile, String charsetName) throws IOException
	{
		try (FileOutputStream fos = new FileOutputStream(newFile))
		{
			Charset cs = Charset.forName(charsetName);
			CharsetEncoder encoder = cs.newEncoder();
			// REPORT makes characters the chosen charset cannot encode raise an exception instead of
			// being replaced.
			encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
			encoder.onMalformedInput(CodingErrorAction.REPORT);
			OutputStreamWriter osw = new OutputStreamWriter(fos, encoder);
			BufferedWriter writer = new BufferedWriter(osw);

			for (String line : lines)
			{
				writer.write(line);
				// newLine writes the platform line separator, whatever the source file used.
				writer.newLine();
			}
			writer.flush();
			writer.close();
		}
		// Only the title changes. Refresh still rereads the original log file.
		setName(newFile.getName());
		setModified(false);
		enableSaveActions();

		return true;
	}

	//-------------- Find

	/**
	 * Show the 'Find' panel.
	 */
	public void showFindPanel()
	{
		toggleFindPanel(true);
	}

	/**
	 * Show or hide the 'Find' panel.
	 * @param show  Show (true) or hide (false) the Find panel.
	 */
	public void toggleFindPanel(boolean show)
	{
		if (findRow != null)
		{
			if (show)
			{
				// make sure the layout is fixed properly (long lines not displaying)!
				saveRestoreCursor(true);
				// Called only to force a layout pass before the row is shown.
				textList.getPreferredSize();
				// -1 gives the row its natural height, and 0 collapses it.
				findRow.setHeight(-1);
				findPane.setFocusTraversalPolicy(defaultFocusPolicy);
				findRegExpCheck.setSelected(findingRegExp);
				findCaseInsensitiveCheck.setSelected(findingCaseInsensitive);
				findTextInput.requestFocus();
				setFindStatus("");
				showingFindPanel = true;
				saveRestoreCursor(false);
			}
			else
			{
				findRow.setHeight(0);
				// A null policy takes the hidden controls out of tab traversal.
				findPane.setFocusTraversalPolicy(null);
				requestListFocus();
				showingFindPanel = false;
			}
		}
		// The options menu is hidden while a panel is shown, even when findRow is null.
		showOptionsMenu(!show);
	}

	/**
	 * Set the find statusbar text.
	 * @param statusText The text to set into the Find statusbar.
	 */
	private void setFindStatus(String statusText)
	{
		if (CharUtil.isNullOrEmpty(statusText))
		{
			findStatusBorder.setVisible(false);
			findStatus.setText("");
		}
		else
		{
			findStatusBorder.setVisible(true);
			findStatus.setText(statusText);
		}
	}

	/**
	 * Helper enum for finding search directions.
	 */
	private enum Direction { FORWARD, BACKWARD };

	/**
	 * Find the next (forward) or previous (backward) place where the search text is found.
	 * @param direction  The search direction, defined by the Direction enum.
	 */
	@SuppressWarnings("resource")
	private void findNextOrPrevious(Direction direction)
	{
		String findText = findTextInput.getText();
		int currentSelection = textList.getSelectedIndex();
		// If nothing matches, the selection stays cleared, so the next search starts again from
		// the top (forward) or bottom (backward).
		textList.clearSelection();
		setFindStatus("");

		// ok, we got something to search for!
		List<String> lineList = (List<String>) textList.getListData();
		int currentLine = -1;
		switch (direction)
		{
		case FORWARD:
			// starting search from top or next line after current selection
			currentLine = (currentSelection < 0 ? 0 : currentSelection + 1);
			break;
		case BACKWARD:
			// starting search from bottom (below) or previous line before current selection
			currentLine = (currentSelection < 0 ? lineList.getLength() - 1 : currentSelection - 1);
			break;
		}

		// starting position and direction defined; clear old results
		lastFindLine = -1;
		int startLine = currentLine; // save away start position for later test to avoid unnecessary loop
		Pattern pattern = null;

		// pre-compile regex pattern for regex or case-insensitive search
		if (findingRegExp || findingCaseInsensitive)
		{
			int flags = 0;
			// With only case-insensitivity on, LITERAL makes regex metacharacters match
			// themselves.
			if (!findingRegExp)
				flags |= Pattern.LITERAL;
			if (findingCaseInsensitive)
				flags |= Pattern.CASE_INSENSITIVE;
			// With regex on, an expression that does not compile is reported in the Find status.
			try
			{
				pattern = Pattern.compile(findText, flags);
			}
			catch (PatternSyntaxException pse)
			{
				setFindStatus(pse.getDescription());
				return;
			}
		}

		// loop through entries to find match for search text
		while (direction == Direction.FORWARD ? currentLine < lineList.getLength() : currentLine >= 0)
		{
			String line = lineList.get(currentLine);
			// Empty lines are never tested, so nothing can match an empty line. An empty search
			// text matches the first non-empty line.
			if (!line.isEmpty())
			{
				// should probably refine search algorithm going forward
				if (!findingRegExp && !findingCaseInsensitive)
				{
					if (line.indexOf(findText) >= 0)
					{
						lastFindLine = currentLine;
						break;
					}
				}
				else
				{
					// use regex/case-insensitive search
					Matcher m = pattern.matcher(line);
					if (m.find())
					{
						lastFindLine = currentLine;
						break;
					}
				}
			}
			currentLine = (direction == Direction.FORWARD ? currentLine + 1 : currentLine - 1);
		}
		// We reached the end (or start for pgup) of the list w/o finding anything.
		// Do the same search again from the start of the list if the first loop didn't run from the beginning
		if (lastFindLine < 0 && (direction == Direction.FORWARD ? startLine > 0 : startLine < lineList.getLength() - 1))
		{
			currentLine = (direction == Direction.FORWARD ? 0 : lineList.getLength() - 1);
			while (direction == Direction.FORWARD ? currentLine < startLine : currentLine > startLine)
			{
				String line = lineList.get(currentLine);
				if (!line.isEmpty())
				{
					// should probably refine search algorithm going forward
					if (!findingRegExp && !findingCaseInsensitive)
					{
						if (line.indexOf(findText) >= 0)
						{
							lastFindLine = currentLine;
							break;
						}
					}
					else
					{
						// use regex/case-insensitive search
						Matcher m = pattern.matcher(line);
						if (m.find())
						{
							lastFindLine = currentLine;
							break;
						}
					}
				}
				currentLine = (direction == Direction.FORWARD ? currentLine + 1 : currentLine - 1);
			}
		}

		// Update status label & info based on whether we found text, wrapped, or didn't find it at all.
		String statusText = null;
		if (lastFindLine >= 0)
		{
			switch(direction)
			{
			case FORWARD:
				// We found text.  Update status if we wrapped to top.
				if (lastFindLine < startLine)
					statusText = Intl.getString("logDocument.statusWrapBegin");
				break;
			case BACKWARD:
				// We found text.  Update status if we wrapped to bottom.
				if (lastFindLine > startLine)
					statusText = Intl.getString("logDocument.statusWrapEnd");
				break;
			}
			// select the found line
			textList.setSelectedIndex(lastFindLine);

			// scroll the found line into view
			Bounds lineBounds = textList.getItemBounds(lastFindLine);
			textList.scrollAreaToVisible(lineBounds);
		}
		else
		{
			// we didn't find the supplied text.
			statusText = Intl.formatString("logDocument.statusNotFound", findText);
		}

		// update statusbar with a message, if we set one
		if (statusText != null)
		{
			setFindStatus(statusText);
		}
	}

	//-------------- Goto line

	/**
	 * Show the 'Goto' panel.
	 */
	public void showGotoPanel() {
		toggleGotoPanel(true);
	};

	/**
	 * Show or hide the 'Goto' panel.
	 */
	public void toggleGotoPanel(boolean show)
	{
		if (goToLineRow != null)
		{
			if (show)
			{
				// make sure the layout is fixed properly (long lines not displaying)!
				saveRestoreCursor(true);
				textList.getPreferredSize();
				goToLineRow.setHeight(-1);
				gotoPane.setFocusTraversalPolicy(defaultFocusPolicy); // enable tab traversal
				gotoLineInput.requestFocus();
				showingGotoPanel = true;
				saveRestoreCursor(false);
			}
			else
			{
				goToLineRow.setHeight(0);
				gotoPane.setFocusTraversalPolicy(null); // disable tab traversal
				requestListFocus();
				showingGotoPanel = false;
			}
		}
		showOptionsMenu(!show);
	}

	/**
	 * Show or hide the main options menu.
	 * @param show true if shown, false if hidden.
	 */
	private void showOptionsMenu(boolean show)
	{
		if (menuRow != null) {
			menuRow.setHeight(show ? -1 : 0);
		}
	}

	/**
	 * Position the display at the given line.
	 */
	private void gotoLine(String lineText)
	{
		if (!CharUtil.isNullOrEmpty(lineText) && lineNumberValidator.isValid(lineText))
		{
			// The validator has already limited the value to 1..line count. The 1-based number
			// becomes a 0-based index.
			textList.setSelectedIndex(Integer.parseInt(lineText) - 1);
			// The panel closes only after a valid line number.
			toggleGotoPanel(false);	// hide goto panel after use
		}
	}

	/**
	 * Position the display at the given line.
	 */
	private void gotoLine()
	{
		gotoLine(gotoLineInput.getText());
	}

	/**
	 * Helper validator for goto line text input, sets the min/max lines to display.
	 */
	private IntRangeValidator lineNumberValidator = new IntRangeValidator();

	//-------------- Help and Prefs

	/**
	 * Gets the help topic for this document.
	 *
	 * @return the log files help topic.
	 *
	 */
	@Override
	public HelpTopic getHelpTopic() {
		return HelpTopic.DISPLAY_LOG_FILES;
	}

	/**
	 * Preferences changed event.
	 * @param preferences
	 */
	@Override
	public void prefsChanged(Prefs preferences)
	{
		maxFileSize = preferences.getMaxLogFileSizeReturned();
		headOrTail = preferences.getLogFileHeadOrTail();
	}

	/**
	 * Callback for buttons presses.
	 * @param button The button controller.
	 */
	@Override
	public void buttonPressed(Button button) {
		if (button == refreshButton) {
			if (fileName != null) {
				readFile(fileName, fileCharset);
			}
		}
		else if (button == findPreviousButton) {
			findNextOrPrevious(Direction.BACKWARD);
		}
		else if (button == findNextButton) {
			findNextOrPrevious(Direction.FORWARD);
		}
		else if (button == findCancelButton) {
			toggleFindPanel(false);
		}
		else if (button == gotoLineButton) {
			gotoLine();
		}
		else if (button == gotoBeginButton) {
			// On an empty list "1" fails validation, so this does nothing.
			gotoLine("1");
		}
		else if (button == gotoEndButton) {
			gotoLine(String.valueOf(textList.getListData().getLength()));
		}
		else if (button == gotoCancelButton) {
			toggleGotoPanel(false);
		}
	}

	/**
	 * Tracks the state of the find option checkboxes.
	 *
	 * @param button
	 * @param previousState
	 *
	 */
	@Override
	public void stateChanged(Button button, Button.State previousState) {
		if (button == findRegExpCheck) {
			// The flags are read on the next search. toggleFindPanel copies them back into the
			// checkboxes.
			findingRegExp = button.isSelected();
		}
		else if (button == findCaseInsensitiveCheck) {
			findingCaseInsensitive = button.isSelected();
		}
	}

	/**
	 * Inner class for implment ComponentKeyListener
	 */
	private class KeyListener extends ComponentKeyListener.Adapter
	{
		/**
		 * Handles Enter, Escape and Ctrl/Cmd shortcuts in the find and goto inputs.
		 */
		public boolean keyPressed(Component component, int keyCode, Keyboard.KeyLocation keyLocation)
		{
			if (component == findTextInput)
			{
				if (keyCode == Keyboard.KeyCode.ENTER)
				{
					// Shift+Enter searches backward and plain Enter searches forward.
					if (Keyboard.isPressed(Keyboard.Modifier.SHIFT))
						findPreviousButton.press();
					else
						findNextButton.press();
					return true;
				}
				else if (keyCode == Keyboard.KeyCode.ESCAPE)
				{
					toggleFindPanel(false);
					return true;
				}
				else if (keyCode == Keyboard.KeyCode.F)
				{
					// Command on macOS, Control elsewhere. Focus goes back to the list and the
					// Find panel stays open.
					boolean cmdPressed = Keyboard.isPressed(Environment.isOSX() ? Keyboard.Modifier.META : Keyboard.Modifier.CTRL);
					if (cmdPressed)
					{
						setFindStatus("");
						requestListFocus();
						return true;
					}
				}
			}
			else if (component == gotoLineInput)
			{
				if (keyCode == Keyboard.KeyCode.ENTER)
				{
					gotoLineButton.press();
					return true;
				}
				else if (keyCode == Keyboard.KeyCode.ESCAPE)
				{
					toggleGotoPanel(false);
					return true;
				}
				else if (keyCode == Keyboard.KeyCode.G)
				{
					boolean cmdPressed = Keyboard.isPressed(Environment.isOSX() ? Keyboard.Modifier.META : Keyboard.Modifier.CTRL);
					if (cmdPressed)
					{
						requestListFocus();
						return true;
					}
				}
			}

			// Returning true above consumes the key so the text input does not handle it too.
			return false; // don't consume this event
		}
	}

	private KeyListener keyListener = new KeyListener();
}
