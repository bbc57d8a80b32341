/*
 * Runs a name server script file, chosen by typing a path or browsing, and shows its output. Each
 * change to the path input, including the one made by the file browser, reloads the colored
 * preview through showScriptText. verifyFields requires a readable file, switches to the output
 * pane and creates a fresh buffer. performAction then runs the script with a displayer that
 * appends each output line to that buffer, and returns REVIEW so the dialog stays open. After
 * success or failure, displayAndReload shows the buffer, scrolls to its end and, if the script
 * modified anything, reloads the vnodes after a short delay.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.SyntaxColorizer;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.object.InstanceObject;
import com.mimerio.query.Displayer;
import com.mimerio.query.NameServerScriptRunner;
import com.mimerio.util.Environment;
import com.mimerio.util.FileUtilities;
import com.mimerio.util.Intl;

import java.io.File;
import java.io.IOException;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Bounds;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.FileBrowserSheet;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.Sheet;
import org.apache.pivot.wtk.SheetCloseListener;
import org.apache.pivot.wtk.TextArea;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;
import org.apache.pivot.wtk.TextPane;

public class NameServerScriptDialog extends GenericDialog
        implements ButtonPressListener, SheetCloseListener {
    @BXML
    private TextInput fileNameInput;
    @BXML
    private PushButton fileBrowseButton;
    @BXML
    private TextPane scriptTextPane;
    @BXML
    private TextArea resultArea;

    private DirectorMain appObject;
    private InstanceInfo info;
    private InstanceObject instObj;

    private static final int GENERAL_PAGE_INDEX = 0;
    private static final int OUTPUT_PAGE_INDEX = 1;

    /**
     * Set by performAction and read later by the deferred reload in displayAndReload.
     */
    private boolean anyModify = false;
    /**
     * Null until verifyFields creates it, so the displayer and displayAndReload depend on
     * verifyFields having run first.
     */
    StringBuilder buffer = null;

    private class BufferedDisplayer extends Displayer.Adapter {
        @Override
        public void display(String line) {
            // Each display call adds one line ending in a newline.
            buffer.append(line).append('\n');
        }
    }

    private class TextListener extends TextInputContentListener.Adapter {
        public void textChanged(TextInput textInput) {
            // Runs on every text change, so a partly typed path simply clears the preview until it
            // names an existing file.
            showScriptText(new File(textInput.getText()));
        }
    }

    private boolean showScriptText(File f) {
        if (f.exists() && f.isFile()) {
            try {
                String text = FileUtilities.readFileAsString(f, null, 8);
                scriptTextPane.setDocument(
                        SyntaxColorizer.buildDocument(text, null, null));
                return true;
            }
            catch (IOException e) {
                // An unreadable file is treated like a missing one.
            }
        }
        // A missing path, a directory or an unreadable file all end here: the preview is cleared
        // and false is returned.
        scriptTextPane.setText("");
        return false;
    }

    public NameServerScriptDialog(DirectorMain appObject, InstanceInfo ii) {
        super(ii, "dialogs/nameserver_script_dialog",
                "%nameServerScriptDialog.title",
                640, -1);
        this.info = ii;
        this.appObject = appObject;
        this.instObj = info.getInstanceObject();

        fileBrowseButton.getButtonPressListeners().add(this);
        fileNameInput.getTextInputContentListeners().add(new TextListener());

        open();
    }

    /**
     * verifyFields() is called when the Dialog OK button has been pressed.  It
     * allows for the Dialog to verify that all input is correct.
     *
     * @return returns {@code true} if it is ok to perform the dialog action
     * and {@code false} otherwise (input errors).
     */
    @Override
    protected boolean verifyFields() {
        boolean result = false;
        File input = new File(fileNameInput.getText());

        // Reads the file again here so the preview matches the file that is about to run.
        if (showScriptText(input)) {
            result = true;
        }
        else {
            // A bad path is reported by throwing with the typed path in the message, rather than
            // by returning false.
            throw new IllegalArgumentException(Intl.formatString(
                        "nameServerScriptDialog.fileNotFoundError",
                        fileNameInput.getText()));
        }
        if (result) {
            activateOutputLogPane();
            // A new buffer for each run keeps earlier output from appearing again.
            buffer = new StringBuilder();
        }
        return result;
    }

    /**
     * Runs the selected name server script, collecting its output in the buffer.
     */
    @Override
    protected ActionResult performAction() {
        NameServerScriptRunner runner = new NameServerScriptRunner(instObj,
                fileNameInput.getText(), new BufferedDisplayer());
        runner.run();
        anyModify = runner.anyModified();
        // REVIEW keeps the dialog open so the output can be read.
        return ActionResult.REVIEW;
    }

    @Override
    protected void actionCompleted() {
        // Gather the output and present the result.
        displayAndReload();
    }

    /**
     * Output gathered before the failure is still shown.
     */
    @Override
    protected void actionFailed(Throwable ex) {
        // Gather the output and present the result.
        displayAndReload();
    }

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo info) {
        return HelpTopic.RUN_A_SCRIPT;
    }

    @Override
    public void buttonPressed(Button button) {
        if (button == fileBrowseButton) {
            FileBrowserSheet fb = new FileBrowserSheet(FileBrowserSheet.Mode.OPEN);
            // Browsing starts in the remembered current directory, which sheetClosed updates.
            fb.setRootDirectory(Environment.currentDirectory());
            fb.open(getWindow(), this);
        }
        else {
            super.buttonPressed(button);
        }
    }

    public void sheetClosed(Sheet sheet) {
        FileBrowserSheet fb = (FileBrowserSheet)sheet;
        if (fb.getResult()) {
            File selectedFile = fb.getSelectedFile();
            // Setting the text fires TextListener, which refreshes the preview.
            fileNameInput.setText(selectedFile.getPath());
            // Remembers the chosen file's folder as the starting point for the next browse.
            Environment.setCurrentDirectory(selectedFile.getParentFile());
        }
    }

    private void displayAndReload() {
        resultArea.setText(buffer.toString());
        // Scroll to the end of the output.
        ApplicationContext.queueCallback(new Runnable() {
            @Override
            public void run() {
                // Bounds of the position just past the last character, that is, the end of the
                // output.
                Bounds bounds = resultArea.getCharacterBounds(resultArea.getCharacterCount());
                resultArea.scrollAreaToVisible(bounds);
                if (anyModify) {
                    // Allow a bit of time between action completion and the reload.
                    ApplicationContext.scheduleCallback(new Runnable() {
                        public void run() {
                            // The wait cursor is restored in the finally block even if loading the
                            // vnodes throws.
                            Cursor cursor = AppUtil.setWaitCursor(getWindow());
                            try {
                                info.loadVnodes(true);
                            }
                            finally {
                                AppUtil.restoreCursor(cursor);
                            }
                        }
                    }, 200L);
                }
            }
        });
    }
}
