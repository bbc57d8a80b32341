package com.mimerio.director.pivot;

import com.mimerio.director.pivot.dialogs.DialogUtil;
import com.mimerio.util.Intl;

import java.net.URISyntaxException;
import java.text.NumberFormat;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogStateListener;
import org.apache.pivot.wtk.HyperlinkButton;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TextArea;
import org.apache.pivot.wtk.TextPane;
import org.apache.pivot.wtk.text.ComponentNode;
import org.apache.pivot.wtk.text.Document;
import org.apache.pivot.wtk.text.Paragraph;

/**
 * Controller for the about box. Besides handling its own buttons, it is passed as the state
 * listener for each license sub-dialog it opens.
 */
public class About extends DialogStateListener.Adapter
    implements ButtonPressListener
{
    /**
     * Number of milliseconds to delay before scrolling TextArea or TextPane to the top.
     *
     * Used to work around problem where the scroll in the license window doesn't
     * take effect unless it's delayed.
     */
    public static final int SCROLL_TO_TOP_DELAY_MILLISECONDS = 100;      // kludge for TextArea/TextPane scroll.

    /** The about dialog. */
    private Dialog dialog;

    @BXML
    private Label aboutVersionLabel;
    @BXML
    private Label aboutBuildNumberLabel;
    @BXML
    private Label aboutBuildDateTimeLabel;
    @BXML
    private Label aboutPivotVersionLabel;
    @BXML
    private Label aboutJavaVersionLabel;

    @BXML
    private Label memoryUsed;
    @BXML
    private Label memoryMax;
    @BXML
    private Label processors;

    @BXML
    private TextArea licenseText;
    @BXML
    private PushButton ourLicenseButton;
    @BXML
    private PushButton licensedComponentsButton;
    @BXML
    private PushButton apacheLicenseButton;
    @BXML
    private PushButton lgplLicenseButton;
    @BXML
    private PushButton otherLicensesButton;
    @BXML
    private PushButton closeButton;

    @BXML
    private TextArea textArea;
    @BXML
    private TextPane textPane;
    @BXML
    private PushButton subCloseButton;
    @BXML
    private PushButton copyTextButton;

    private NumberFormat fmt = null;
    private String licensedComponentsFileName;
    private String otherLicensesFileName;
    
    /**
     * Never vetoes closing, so the license sub-dialogs this object listens to always close when
     * asked.
     */
    @Override
    public Vote previewDialogClose(Dialog dialog, boolean result)
    {
        return Vote.APPROVE;
    }

    /** Indicates URL at start of hypertext */
    private static final String HREF_START = "http://";

    /**
     * Parse a text string, and return a corresponding Document.  The text is divided
     * into a series of paragraphs, terminated by line breaks, and URLs are recognized and translated
     * into HyperlinkButtons within the document.
     *
     * @param   text                    Text used to generate Document.
     *
     * @return  Generated text document.
     */
    private Document parseText(String text)
    {
        Document document = new Document();
        // Each line of the text becomes one paragraph. Blank lines between text become empty
        // paragraphs, but split drops trailing blank lines.
        String[] paragraphs = text.split("\\r?\\n");        // Will match, with or without \r char.

        for (String paragraph : paragraphs) {
            int index;
            if ((index = paragraph.indexOf(HREF_START)) >= 0) {
                // May have to split paragraph at URL, possibly producing a
                // trailing paragraph.
                int end = paragraph.indexOf(' ', index);
                // The link runs to the next space or to the end of the line, so punctuation
                // attached to the URL belongs to it until trimmed below.
                if (end < 0) {
                    end = paragraph.length();
                }
                // If preceded by opening parenthesis, back up index one character,
                // to account for including the parentheses as part of the display
                // text for the link.
                if (index > 0  &&  paragraph.charAt(index - 1) == '(') {
                    --index;
                }
                if (index > 0) {
                    document.add(new Paragraph(paragraph.substring(0, index)));
                }
                // Embed URL in HyperlinkButton, in its own paragraph.
                String hypertext = paragraph.substring(index, end);
                try {
                    // Trim trailing period from link, and trailing closing
                    // parenthesis if hypertext starts with an opening parenthesis.
                    int len = hypertext.length();
                    if (hypertext.charAt(len - 1) == '.') {
                        --len;
                    }
                    HyperlinkButton link;
                    // The parentheses are stripped from the target only when both are present. The
                    // display text keeps them, along with any trailing period.
                    if (hypertext.charAt(0) == '('  &&  hypertext.charAt(len - 1) == ')') {
                        link = new HyperlinkButton(hypertext,
                                                   hypertext.substring(1, len - 1));
                    } else {
                        link = new HyperlinkButton(hypertext, hypertext.substring(0, len));
                    }
                    link.setStyleName("licenseHyperlinkButton");
                    document.add(new ComponentNode(link));
                } catch (URISyntaxException use) {
                    // A URL the HyperlinkButton rejects is kept as plain text rather than dropped.
                    document.add(new Paragraph(hypertext));
                }
                // If any text left over, make it one last paragraph.
                if (end < paragraph.length()) {
                    document.add(new Paragraph(paragraph.substring(end)));
                }
            } else {
                // Simple case:  no hyperlinks.
                document.add(new Paragraph(paragraph));
            }
        }
        return document;
    }

    /**
     * Display sub-dialog based on "licenses.bxml" file, with specified resource
     * text in TextArea.
     *
     * @param   titleKey                Name of license text intl substitution string.
     * @param   resourceName            Resource filename for text.
     */
    private void displaySubDialog(String titleKey, String resourceName)
    {
        // Uses the packaged resource only, at the width set in the BXML.
        displaySubDialog(titleKey, null, resourceName, 0);
    }
    private void displaySubDialog(String titleKey, String resourceName, int width)
    {
        displaySubDialog(titleKey, null, resourceName, width);
    }

    /**
     * Display sub-dialog based on "licenses.bxml" file, with specified text in
     * TextArea.
     *
     * Will first look for file name, and if not found, will check for a resource
     * of the given name.
     *
     * @param   titleKey                Name of license text intl substitution string.
     * @param   fileName                File name for text.
     * @param   resourceName            Resource filename for text.
     * @param   width                   Width of sub-dialog, or 0 for default.
     */
    private void displaySubDialog(String titleKey, String fileName, String resourceName, int width)
    {
        // Reading with this object as binder rebinds textArea, textPane, subCloseButton and
        // copyTextButton to the new sub-dialog's components. The listeners below therefore attach
        // to fresh buttons on every call.
        final Dialog subDialog = (Dialog) AppUtil.readObject("licenses", About.this);
        subDialog.setTitle(Intl.getString(titleKey));
        String contents = null;
        // An external file takes precedence over the packaged resource. getFileText gives null
        // only when the file cannot be opened. A file that fails during reading gives an empty
        // string, which is non-null and so skips the resource.
        if (fileName != null  &&  !fileName.isEmpty()) {
            contents = AppUtil.getFileText(fileName);
        }
        if (contents == null  &&  resourceName != null  &&  !resourceName.isEmpty()) {
            contents = AppUtil.getFileResourceText(resourceName, AppUtil.utf8Charset);
        }
        // With no text found, the area keeps its BXML content and the copy button gets no
        // listener.
        if (contents != null) {
            textArea.setText(contents);
            // Need to kludge this, to delay the scroll, since the scroll doesn't
            // work unless it's delayed by slightly more than 0 milliseconds
            final TextArea text = textArea;
            ApplicationContext.scheduleCallback(new Runnable() {
                @Override
                public void run() {
                    text.scrollAreaToVisible(0, 0, 10, 10);
                    // For some reason, the TextArea drops all of its rows.  Forcing
                    // potential visibility toggle as a workaround for the time being.
                    text.setVisible(true);
                }
            }, SCROLL_TO_TOP_DELAY_MILLISECONDS);
            text.scrollAreaToVisible(0, 0, 10, 10);

            copyTextButton.getButtonPressListeners().add(new ButtonPressListener() {
                @Override
                public void buttonPressed(Button button) {
                    text.selectAll();
                    text.copy();
                }
            });
        }
        subCloseButton.getButtonPressListeners().add(new ButtonPressListener() {
            @Override
            public void buttonPressed(Button button) {
                subDialog.close();
            }
        });
        // Zero or less keeps the preferred width from the BXML.
        if (width > 0) {
            subDialog.setPreferredWidth(width);
        }
        // This object is the state listener, and its previewDialogClose always approves.
        DialogUtil.openChildDialog(subDialog, dialog.getWindow(), this);
        subCloseButton.requestFocus();
    }


    /**
     * Display sub-dialog based on "licenses-textpane.bxml" file, with specified resource
     * text in TextPane.
     *
     * @param   titleKey                Name of license text intl substitution string.
     * @param   resourceName            Resource filename for text.
     */
    private void displayTextPaneDialog(String titleKey, String resourceName)
    {
        final Dialog subDialog = (Dialog) AppUtil.readObject("licenses-textpane", About.this);
        subDialog.setTitle(Intl.getString(titleKey));
        String contents = null;
        if (resourceName != null  &&  !resourceName.isEmpty()) {
            contents = AppUtil.getFileResourceText(resourceName, AppUtil.utf8Charset);
        }
        if (contents != null) {
            // Unlike displaySubDialog, the text is parsed into paragraphs so that its URLs become
            // clickable links.
            textPane.setDocument(parseText(contents));
            // Need to kludge this, to delay the scroll, since the scroll doesn't
            // work unless it's delayed by slightly more than 0 milliseconds
            final TextPane text = textPane;
            ApplicationContext.scheduleCallback(new Runnable() {
                @Override
                public void run() {
                    text.scrollAreaToVisible(0, 0, 10, 10);
                    // For some reason, the text component drops all of its rows.  Forcing
                    // potential visibility toggle as a workaround for the time being.
                    text.setVisible(true);
                }
            }, SCROLL_TO_TOP_DELAY_MILLISECONDS);
            text.scrollAreaToVisible(0, 0, 10, 10);

            copyTextButton.getButtonPressListeners().add(new ButtonPressListener() {
                @Override
                public void buttonPressed(Button button) {
                    text.selectAll();
                    text.copy();
                }
            });
        }
        subCloseButton.getButtonPressListeners().add(new ButtonPressListener() {
            @Override
            public void buttonPressed(Button button) {
                subDialog.close();
            }
        });
        DialogUtil.openChildDialog(subDialog, dialog.getWindow(), this);
        subCloseButton.requestFocus();
    }


    /**
     * Constructor that associates the about form with a window and binds it to
     * the XML BXML file.
     *
     * @param appObj        Application object, used to query whether monitoring is shown.
     */
    public About(DirectorMain appObj)
    {
        // Must come first: loading binds the @BXML fields used below, which are null until then.
        dialog = (Dialog) AppUtil.readObject("about", this);

        aboutVersionLabel.setText(DirectorMain.aboutVersion);
        aboutBuildNumberLabel.setText(DirectorMain.aboutBuildNumber);
        aboutBuildDateTimeLabel.setText(DirectorMain.aboutBuildDateTime);

        aboutPivotVersionLabel.setText(DirectorMain.aboutPivotVersion);
        aboutJavaVersionLabel.setText(DirectorMain.aboutJavaVersion);

        ourLicenseButton.getButtonPressListeners().add(this);
        licensedComponentsButton.getButtonPressListeners().add(this);
        apacheLicenseButton.getButtonPressListeners().add(this);
        // The monitoring flag selects which license set is shown. When it is off, the LGPL button
        // is hidden and gets no listener, so its branch in buttonPressed cannot fire.
        if (appObj.showMonitoring()) {
            lgplLicenseButton.getButtonPressListeners().add(this);
            licenseText.setText(AppUtil.getFileResourceText("license.txt", AppUtil.utf8Charset));
            licensedComponentsFileName = "licensed_components.txt";
            otherLicensesFileName = "Other-Licenses";
        } else {
            lgplLicenseButton.setVisible(false);
            licenseText.setText(AppUtil.getFileResourceText("license_nonlgpl.txt", AppUtil.utf8Charset));
            AppUtil.setStyles(licenseText, "{font:{size:'100%'}}");
            licensedComponentsFileName = "licensed_components_nonlgpl.txt";
            otherLicensesFileName = "Other-Licenses-NonLGPL";
        }

        otherLicensesButton.getButtonPressListeners().add(this);
        closeButton.getButtonPressListeners().add(this);

        // Initialize a number formatter to add grouping separators to numbers.
        fmt = NumberFormat.getIntegerInstance();
        // Example: 1234567 displays as "1,234,567" in an English locale.
        fmt.setGroupingUsed(true);
    }
    
    /**
     * Shows the about dialog box.
     */
    public void display()
    {
        // Update memory and CPU usage on display.
        final Runtime runtime = Runtime.getRuntime();
        // Read on every display so the figures are current. Used memory is the heap currently
        // allocated minus its free part.
        final long used = runtime.totalMemory() - runtime.freeMemory();
        final long max  = runtime.maxMemory();
        memoryUsed.setText(Intl.formatString("aboutBox.memoryUsed", fmt.format(used)));
        memoryMax.setText(Intl.formatString("aboutBox.memoryMax", fmt.format(max)));
        processors.setText(String.valueOf(runtime.availableProcessors()));

        DialogUtil.openDialog(dialog);
        // Focus on close button.
        closeButton.requestFocus();
    }

    @Override
    public void buttonPressed(Button button)
    {
        if (button == closeButton) {
            dialog.close();
        } else if (button == ourLicenseButton) {
            // Looks for a "LICENSE" file first and falls back to the "LICENSE.free" resource, in a
            // dialog 450 wide.
            displaySubDialog("aboutBox.actianLicense", "LICENSE", "LICENSE.free", 450);
        } else if (button == licensedComponentsButton) {
            displaySubDialog("aboutBox.licensedComponents",
                             licensedComponentsFileName);
        } else if (button == apacheLicenseButton) {
            displaySubDialog("aboutBox.apacheLicense",
                             "Apache-License",
                             640);
        } else if (button == lgplLicenseButton) {
            displaySubDialog("aboutBox.lgplLicense", "License-LGPL-v3.txt");
        } else if (button == otherLicensesButton) {
            // Only this one is shown in a TextPane, so its URLs become links.
            displayTextPaneDialog("aboutBox.otherLicenses", otherLicensesFileName);
        }
    }
}
