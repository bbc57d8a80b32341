/*
 * Base class for wizard-like dialogs whose pages are cards, navigated through a list of page links
 * or a tree view. A constructor reads the shared dialog template, and `load` binds the content.
 * `load` turns each card's leading Label into a navigation link or a page title, drops the
 * navigation-table rows that the mode does not use, and routes every button press to
 * `buttonPressed`. Pressing OK goes through `previewDialogClose`, which checks the fields, may ask
 * for confirmation, and then runs `performAction` in an `OKTask`. The close is denied at first;
 * the task listener then closes the dialog, switches it to review-only or re-enables it for a
 * retry, depending on the returned `ActionResult`. Subclasses customise the flow through hooks
 * such as `verifyFields`, `performAction`, `actionCompleted`, `cancelAction` and `getHelpTopic`.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.TextOperations;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.Info;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.object.InstanceObject;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.awt.Color;
import java.awt.Font;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.Sequence;
import org.apache.pivot.util.Vote;
import org.apache.pivot.util.concurrent.AbortException;
import org.apache.pivot.util.concurrent.Task;
import org.apache.pivot.util.concurrent.TaskExecutionException;
import org.apache.pivot.util.concurrent.TaskListener;
import org.apache.pivot.wtk.ActivityIndicator;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Container;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.FillPane;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.LinkButton;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.TaskAdapter;
import org.apache.pivot.wtk.TextArea;
import org.apache.pivot.wtk.Theme;
import org.apache.pivot.wtk.TreeView;
import org.apache.pivot.wtk.TreeViewSelectionListener;
import org.apache.pivot.wtk.content.ButtonData;
import org.apache.pivot.wtk.content.TreeNode;
import org.apache.pivot.wtk.content.TreeViewNodeRenderer;
import org.apache.pivot.wtk.media.Image;

/**
 * Generic dialog template for wizard type dialogs. The dialogs contain a
 * navigation list where each page is handled by a card, together with
 * navigation buttons to move between pages.
 */
public abstract class GenericDialog extends GenericDialogBase {
    /**
     * Outcome of `performAction`: CLOSE closes the dialog with a true result, REVIEW leaves it
     * open with only a Close button, and RETRY re-enables the pages with OK relabelled for another
     * attempt.
     */
    public static enum ActionResult {
        CLOSE, REVIEW, RETRY
    }

    /**
     * PUSHBUTTON keeps the page-link list and, when `info` is set, the connection and progress
     * rows. TREEVIEW removes the page list and those rows, keeping the tree pane for navigation.
     */
    public static enum NavigationType {
        PUSHBUTTON, TREEVIEW
    }

    /*
     * GUI COMPONENTS
     */
    @BXML
    public PushButton prevButton;
    @BXML
    public PushButton nextButton;
    @BXML
    public PushButton finishButton;
    @BXML
    public PushButton okButton;
    @BXML
    public PushButton cancelButton;
    @BXML
    public PushButton closeButton;
    @BXML
    public PushButton cutButton;
    @BXML
    public PushButton copyButton;
    @BXML
    public PushButton pasteButton;
    /**
     * In PUSHBUTTON mode this holds one LinkButton per titled page, in card order.
     * `setSelectedPageIndex` indexes it by card position, so the link order must match the card
     * order.
     */
    @BXML
    public BoxPane pageListPane;
    @BXML
    public FillPane contentPane;
    @BXML
    public TablePane navigationTablePane;
    @BXML
    public FillPane treePane;
    @BXML
    public TreeView optionsTreeView;
    @BXML
    public TablePane.Row treePaneRow;
    @BXML
    public TablePane.Row pageListPaneHeaderRow;
    @BXML
    public TablePane.Row pageListPaneRow;
    @BXML
    public TablePane.Row connectionHeaderRow;
    @BXML
    public TablePane.Row connectionRow;
    @BXML
    public TablePane.Row progressHeaderRow;
    @BXML
    public TablePane.Row progressRow;
    @BXML
    public Label serverName;
    @BXML
    public Label userName;
    @BXML
    public Label databaseTitleLabel;
    @BXML
    public Label databaseNameLabel;
    @BXML
    public ActivityIndicator activityMeter;
    @BXML
    public Button helpButton;
    @BXML
    public Label readyLabel;
    /**
     * The console log card; `startActivity` leaves it enabled while every other card is disabled,
     * so output stays readable during a task.
     */
    @BXML
    public FillPane consoleLogBox;
    @BXML
    public TextArea consoleLogText;

    /*
     * General class members
     */
    private LinkButton currentPageLink = null;
    /**
     * The normal theme font and its bold-italic variant; the active page link is drawn in the bold
     * one.
     */
    private Font normalFont;
    private Font boldFont;
    private LinkButton consoleLogBoxLink = null;
    /**
     * Card index of the console log page, taken from the `id` counter when its link is created.
     */
    private int consoleLogBoxIndex;
    /**
     * True only when the log box, its text area and `info` all exist; it decides whether the log
     * is shown and cleared before a task.
     */
    private boolean hasConsoleLog;
    /**
     * Page titles taken from each card's leading Label, in card order, for help lookups.
     */
    private ArrayList<String> pageTitles = new ArrayList<>();
    /**
     * Counter that gives a page link and its container the same automation ID ("0", "1", ...);
     * `buttonPressed` parses it back into the card index.
     */
    int id = 0;
    /**
     * Set once the OK task finishes, so the close it triggers is approved without re-running the
     * checks; reset to false for RETRY.
     */
    private boolean taskCompleted = false;

    /**
     * The running OK task, or null when idle; while it is set and warnings are required, the
     * dialog is registered for application shutdown.
     */
    protected OKTask taskInProgress = null;
    /**
     * Created in `load` only when `requiresCancellationWarning` is true; every use first checks
     * that condition or a running warned task.
     */
    private CancellationWarningDialog cancellationWarningDialog = null;

    private static Image pageLinkIcon = AppUtil.loadImage("form_next_16.gif");
    /**
     * Grey used for links disabled through `enablePage`; enabled links keep black.
     */
    private static Color disabledColor = new Color(200, 200, 200);

    /**
     * Runs `performAction` as a Pivot Task. Here `abort()` only sets the flag that
     * `hasActiveTaskInProgress` reads; `execute` never checks it, so `performAction` has to poll
     * `isAborted` to stop early.
     */
    protected static class OKTask extends Task<ActionResult> {
        private volatile boolean persistentAbortFlag = false;
        private GenericDialog obj;

        public OKTask(GenericDialog obj) {
            this.obj = obj;
        }

        public void abort() {
            persistentAbortFlag = true;
        }

        public boolean isAborted() {
            return persistentAbortFlag;
        }

        /**
         * Returns the `performAction` result, defaulting to CLOSE. The finally block unloads the
         * dialog's instance object even when `performAction` throws, and the exception still
         * reaches the listener's `executeFailed`.
         */
        @Override
        public ActionResult execute() throws TaskExecutionException {
            ActionResult result = ActionResult.CLOSE;
            try {
                result = obj.performAction();
            } finally {
                if (obj.info != null) {
                    InstanceObject instObj = obj.info.getInstanceObject(false);
                    if (instObj != null)
                        instObj.unloadInstance(false);
                }
            }
            return result;
        }
    }

    /**
     * Constructors set this before `load` runs, because `load` and `addDialogPage` branch on it.
     */
    private NavigationType navigationType = NavigationType.PUSHBUTTON;

    public GenericDialog() {
        dialogTemplate = (DirectorDialog) AppUtil.readObject("dialogs/dialog_template", this, GenericDialog.class);
        dialogTemplate.parent = this;

        appObj = DirectorMain.getAppObject();

        updateButtons();
    }

    public GenericDialog(String contentFileName, String title) {
        this((InstanceInfo) null, contentFileName, title);
    }

    public GenericDialog(String contentFileName, String title, int preferredWidth, int preferredHeight, NavigationType navigationType) {
        this((InstanceInfo) null, contentFileName, title, navigationType);
        // The preferred size is applied only after `load` has built the content.
        setWidthHeight(preferredWidth, preferredHeight);
    }

    public GenericDialog(String contentFileName, String title, int preferredWidth, int preferredHeight) {
        this(contentFileName, title, preferredWidth, preferredHeight, NavigationType.PUSHBUTTON);
    }

    public GenericDialog(InstanceInfo info, String contentFileName, String title) {
        this(info, contentFileName, title, NavigationType.PUSHBUTTON);
    }

    public GenericDialog(InstanceInfo info, String contentFileName, String title, NavigationType navigationType) {
        this();

        // `info` and the navigation type must be assigned before `load`, which reads both.
        this.info = info;
        this.navigationType = navigationType;
        load(contentFileName, title);
    }

    public GenericDialog(Info<?> infoObj, String contentFileName, String title) {
        this(infoObj, contentFileName, title, NavigationType.PUSHBUTTON);
    }

    public GenericDialog(Info<?> infoObj, String contentFileName, String title, NavigationType navigationType) {
        this();

        this.infoObj = infoObj;
        // The instance info comes from the object's `ii` field; a null object leaves `info` null,
        // which removes the connection rows.
        if (infoObj != null)
            this.info = infoObj.ii;
        this.navigationType = navigationType;
        load(contentFileName, title);
    }

    public GenericDialog(InstanceInfo info, String contentFileName, String title, int preferredWidth, int preferredHeight, NavigationType navigationType) {
        this(info, contentFileName, title, navigationType);
        setWidthHeight(preferredWidth, preferredHeight);
    }

    public GenericDialog(InstanceInfo info, String contentFileName, String title, int preferredWidth, int preferredHeight) {
        this(info, contentFileName, title, preferredWidth, preferredHeight, NavigationType.PUSHBUTTON);
    }

    public GenericDialog(Info<?> infoObj, String contentFileName, String title, int preferredWidth, int preferredHeight) {
        // The title argument is an Intl key, formatted with the object's type display and its
        // string form. `infoObj` is dereferenced here, so it must not be null for this
        // constructor.
        this(infoObj, contentFileName, String.format(Intl.getKeyString(title), infoObj.objectTypeDisplay, infoObj.toString()));
        setWidthHeight(preferredWidth, preferredHeight);
    }

    /**
     * Load dialog.
     *
     * @param contentFileName File name for bxml file that describes dialog contents.
     * @param title           The title of the dialog.
     */
    @Override
    protected void load(String contentFileName, String title) {
        // After the base load has filled `cardPages`, collects page links or titles, adjusts the
        // navigation layout for the mode, fills the connection and database labels, and wires the
        // buttons.
        super.load(contentFileName, title);

        if (consoleLogBox != null && consoleLogText != null && info != null) {
            hasConsoleLog = true;
        }

        if (requiresCancellationWarning()) {
            cancellationWarningDialog = new CancellationWarningDialog();
        }

        Theme theme = Theme.getTheme();
        normalFont = theme.getFont();
        // The bold-italic font marks the current page link in `setActiveLink`.
        boldFont = normalFont.deriveFont(Font.ITALIC | Font.BOLD);

        // Only Container cards are scanned for a leading title Label; other cards get no link,
        // which would shift link indices against card indices.
        for (Component c : cardPages) {
            if (c instanceof Container)
                addDialogPage((Container) c);
        }
        contentPane.removeAll();
        contentPane.add(cardPages);

        switch (navigationType) {
        case PUSHBUTTON:
            TablePane.RowSequence rows = navigationTablePane.getRows();
            // PUSHBUTTON mode never uses the tree pane. Without an instance, the connection and
            // progress rows are dropped as well, since there is no server or user to show.
            rows.remove(treePaneRow);

            if (info != null) {
                serverName.setText(info.toShortName());
                userName.setText(info.getInstanceObject().getUserName());
            } else {
                rows.remove(connectionHeaderRow);
                rows.remove(connectionRow);
                rows.remove(progressHeaderRow);
                rows.remove(progressRow);
            }
            break;
        case TREEVIEW:
            rows = navigationTablePane.getRows();
            rows.remove(pageListPaneHeaderRow);
            rows.remove(pageListPaneRow);

            rows.remove(connectionHeaderRow);
            rows.remove(connectionRow);
            rows.remove(progressHeaderRow);
            rows.remove(progressRow);
            break;
        }

        // The database labels stay visible only when `infoObj` resolves to a database.
        DatabaseInfo dbInfo = null;
        if (infoObj != null)
            dbInfo = infoObj.getDatabase();
        if (dbInfo != null) {
            databaseNameLabel.setText(dbInfo.toString());
        } else {
            databaseTitleLabel.setVisible(false);
            databaseNameLabel.setVisible(false);
        }

        // This dialog is the single listener for all template buttons; `buttonPressed` tells them
        // apart by identity.
        okButton.getButtonPressListeners().add(this);
        cancelButton.getButtonPressListeners().add(this);
        helpButton.getButtonPressListeners().add(this);
        closeButton.getButtonPressListeners().add(this);

        prevButton.getButtonPressListeners().add(this);
        nextButton.getButtonPressListeners().add(this);
        finishButton.getButtonPressListeners().add(this);

        registerTextOperations();

        setHelpButtonVisibility();
    }

    /**
     * Load content for tree navigation
     *
     * @param contentFileName
     */
    protected void loadTree(String contentFileName) {
        // Reads the tree content and attaches the selection listener. Selecting the first
        // top-level path fires `treeViewChanged`, which shows the card whose automation ID matches
        // that node's user data.
        optionsTreeView = (TreeView) AppUtil.readObject(contentFileName, this);
        optionsTreeView.getTreeViewSelectionListeners().add(treeSelectionListener);
        optionsTreeView.setNodeRenderer(new TreeViewRenderer());

        treePane.removeAll();

        if (optionsTreeView != null) {
            treePane.add(optionsTreeView);
            optionsTreeView.setSelectedPath(new Sequence.Tree.Path(0));
        }

    }

    /**
     * Registers the template's fields for cut, copy and paste, and shows the buttons to match the
     * registered status.
     */
    private void registerTextOperations() {
        // register container for text operations and retrieve copy/cut/paste status
        TextOperations.Fields fields = TextOperations.registerContainer(dialogTemplate);

        // update text operations button visibility based on registered field
        // status
        cutButton.setVisible(fields == TextOperations.Fields.EDITABLE);
        // Copy appears for any registered fields; cut and paste appear only when the fields are
        // editable.
        copyButton.setVisible(fields != TextOperations.Fields.NONE);
        pasteButton.setVisible(fields == TextOperations.Fields.EDITABLE);
    }

    private void addDialogPage(Container container) {
        // A page whose first child is a Label loses that label; its text becomes the page title
        // and, in PUSHBUTTON mode, the link caption.
        Component c1 = container.get(0);
        if (c1 instanceof Label) {
            container.remove(c1);
            Label l = (Label) c1;
            switch (navigationType) {
            case PUSHBUTTON:
                ButtonData data = new ButtonData(pageLinkIcon, l.getText());
                pageTitles.add(l.getText());

                // For example, the third titled page gets ID "2" on both its container and its
                // link, and the counter moves to 3.
                String autoID = Integer.toString(id++);
                container.setAutomationID(autoID);

                LinkButton link = new LinkButton(data);
                link.setAutomationID(autoID);
                link.getButtonPressListeners().add(this);
                // Black keeps the active link readable, because `setActiveLink` disables it.
                link.getStyles().put("disabledColor", Color.BLACK);

                pageListPane.add(link);

                // The first link created becomes the active page.
                if (currentPageLink == null) {
                    setActiveLink(link);
                }
                if (container == consoleLogBox) {
                    consoleLogBoxLink = link;
                    // `id` has already been incremented, so `id - 1` is the ID just assigned,
                    // which is also this page's index when every card is titled.
                    consoleLogBoxIndex = id - 1;
                }
                break;
            case TREEVIEW:
                pageTitles.add(l.getText());
                break;
            }
        }
    }

    /**
     * Shows the warning as a child of this dialog. WAIT clears the application's queued actions
     * and keeps the dialog open. ABANDON and KILL call `cancelAction` with false or true, close
     * this dialog with a false result and run the next queued action.
     */
    private void invokeCancellationWarningDialog() {
        DialogCloseListener closeListener = new DialogCloseListener() {
            @Override
            public void dialogClosed(Dialog dialog, boolean modal) {
                switch (cancellationWarningDialog.getSelectedOption()) {
                case WAIT:
                    appObj.clearQueuedActions();
                    break;
                case ABANDON:
                    cancelAction(false);
                    dialogTemplate.close(false);
                    appObj.performNextQueuedAction();
                    break;
                case KILL:
                    cancelAction(true);
                    dialogTemplate.close(false);
                    appObj.performNextQueuedAction();
                    break;
                default:
                    break;
                }
            }
        };

        DialogUtil.openChildDialog(cancellationWarningDialog.dialog, getWindow(), closeListener);
    }

    /**
     * The approval vote for closing the dialog. Cancel is approved unless a warned task is
     * running; OK is always denied here, and `executeOkTask`'s listener performs the real close
     * later.
     */
    public Vote previewDialogClose(Dialog dialog, boolean result) {
        // if dialog is already forced to be closed then don't execute preview
        if (taskCompleted) {
            return Vote.APPROVE;
        }

        if (!result) {
            // cancel button - check if a cancellation warning dialog needs to
            // be displayed (DENY) or CANCEL
            if (hasActiveTaskInProgress() && requiresCancellationWarning()) {
                // The warning opens only if it is not already showing, so repeated cancel presses
                // never stack dialogs.
                if (cancellationWarningDialog.isClosed()) {
                    invokeCancellationWarningDialog();
                }
                return Vote.DENY;
            } else {
                return Vote.APPROVE;
            }
        }

        // ok button - verify fields are ok before going for ok task
        try {
            // A disabled OK button, which `startActivity` sets during a task, or failed
            // verification blocks the close. A thrown exception is shown and also blocks it.
            if (!okButton.isEnabled() || !verifyFields())
                return Vote.DENY;
        } catch (Throwable ex) {
            MessageDialog.showException(dialogTemplate, ex);
            return Vote.DENY;
        }

        // check if a confirmation message should be displayed - wait for
        // confirmation before continuing
        String confirmationMessage = getConfirmationMessage();
        if (confirmationMessage != null) {
            // With a confirmation message, the task starts only after the user accepts; declining
            // leaves the dialog as it was.
            DialogCloseListener confirmationDialogCloseListener = new DialogCloseListener() {
                @Override
                public void dialogClosed(Dialog dialog, boolean modal) {
                    if (dialog.getResult()) {
                        executeOkTask();
                    }
                }
            };
            MessageDialog.showConfirmation(getWindow(), getConfirmationTitle(), confirmationMessage, confirmationDialogCloseListener);
        } else {
            executeOkTask();
        }
        // Even after starting the task, the close is denied. When the task ends with CLOSE, the
        // listener sets `taskCompleted` before calling `close(true)`, so that second preview
        // returns APPROVE straight away.
        return Vote.DENY;
    }

    private void executeOkTask() {
        // Disables the pages and OK before the task starts, so OK cannot start a second task.
        startActivity();
        // set output log if the pane exists
        if (hasConsoleLog) {
            activateOutputLogPane();
            consoleLogText.setText("");
        }

        OKTask okTask = new OKTask(this);
        TaskListener<ActionResult> taskListener = new TaskListener<ActionResult>() {
            @Override
            public void taskExecuted(Task<ActionResult> task) {
                Logging.Debug("OKTask finished");

                // Cleared first so that a close triggered below no longer sees an active task.
                clearTaskInProgress();

                // `actionCompleted` runs under a wait cursor, and the cursor is restored
                // afterwards.
                Cursor cursor = AppUtil.setWaitCursor(getWindow());
                actionCompleted();
                AppUtil.restoreCursor(cursor);
                stopActivity();

                taskCompleted = true;
                ActionResult result = task.getResult();
                switch (result) {
                case CLOSE:
                    dialogTemplate.close(true);
                    break;
                case REVIEW:
                    resetForReviewOnly();
                    break;
                case RETRY:
                    resetForRetry();
                    // A retry must go through verification and confirmation again, so the flag is
                    // dropped after `resetForRetry`.
                    taskCompleted = false;
                    break;
                }
            }

            @Override
            public void executeFailed(Task<ActionResult> task) {
                Logging.Error("OKTask failed: %1$s", task.getFault());

                clearTaskInProgress();
                stopActivity();

                Throwable fault = task.getFault();
                if (!(fault instanceof AbortException)) {
                    actionFailed(fault);
                    resetForRetry();
                }
            }
        };

        // The task is recorded before it starts, so a cancel pressed during execution finds it.
        setTaskInProgress(okTask);
        okTask.execute(new TaskAdapter(taskListener));
    }

    /**
     * Shutdown registration is paired with `clearTaskInProgress` and happens only for dialogs that
     * request cancellation warnings.
     */
    private void setTaskInProgress(OKTask task) {
        taskInProgress = task;
        if (requiresCancellationWarning()) {
            appObj.registerForShutdown(this);
        }
    }

    private void clearTaskInProgress() {
        if (requiresCancellationWarning()) {
            appObj.unregisterForShutdown(this);
        }
        taskInProgress = null;
    }

    /**
     * A task counts as active only while it is recorded and its abort flag is unset.
     */
    private boolean hasActiveTaskInProgress() {
        if (taskInProgress != null && !taskInProgress.isAborted()) {
            return true;
        }

        return false;
    }

    /**
     * The previous link is re-enabled in the normal font; the new link is disabled and bold, so
     * the current page cannot be re-clicked. `link` must not be null.
     */
    protected void setActiveLink(LinkButton link) {
        if (currentPageLink != null) {
            currentPageLink.setEnabled(true);
            currentPageLink.getStyles().put("font", normalFont);
        }

        currentPageLink = link;
        currentPageLink.setEnabled(false);
        currentPageLink.getStyles().put("font", boldFont);
    }

    /**
     * Finds the page's link by the shared automation ID and updates the link, its disabled colour
     * and the page together. Without a matching link, for example in TREEVIEW mode, nothing
     * changes.
     */
    protected void enablePage(Container page, boolean enable) {
        String autoID = page.getAutomationID();

        for (Component c : pageListPane) {
            if (c instanceof LinkButton) {
                LinkButton link = (LinkButton) c;
                if (link.getAutomationID().equals(autoID)) {
                    link.setEnabled(enable);
                    link.getStyles().put("disabledColor", (enable ? Color.BLACK : disabledColor));
                    page.setEnabled(enable);
                    break;
                }
            }
        }
    }

    /**
     * Uses the same ID match as `enablePage`, hiding or showing both the link and the page.
     */
    protected void hidePage(Container page, boolean hidden) {
        String autoID = page.getAutomationID();

        for (Component c : pageListPane) {
            if (c instanceof LinkButton) {
                LinkButton link = (LinkButton) c;
                if (link.getAutomationID().equals(autoID)) {
                    boolean visible = !hidden;
                    link.setVisible(visible);
                    page.setVisible(visible);
                    break;
                }
            }
        }
    }

    /**
     * Returns false when no console log page link exists, as happens in TREEVIEW mode or when the
     * log card has no title label.
     */
    protected boolean activateOutputLogPane() {
        if (consoleLogBoxLink != null) {
            setSelectedPageIndex(consoleLogBoxIndex);
            return true;
        }

        return false;
    }

    public void warning(String messageKey) {
        alert(MessageType.WARNING, messageKey);
    }

    public void error(String messageKey) {
        alert(MessageType.ERROR, messageKey);
    }

    /**
     * `messageKey` is passed through to `DialogUtil` for lookup and display.
     */
    public void alert(MessageType msgType, String messageKey) {
        DialogUtil.showSimpleAlert(msgType, messageKey, dialogTemplate);
    }

    /**
     * Cancel stays enabled so the cancellation path in `previewDialogClose` can still run.
     */
    public void startActivity() {
        activityMeter.setActive(true);
        readyLabel.setText(Intl.getString("gdInProgress"));
        for (Component c : cardPages) {
            if (c != consoleLogBox)
                c.setEnabled(false);
        }

        pageListPane.setEnabled(false);
        okButton.setEnabled(false);
        helpButton.setEnabled(false);
    }

    /**
     * Only the indicator and label are reset; re-enabling the controls is left to `resetForRetry`
     * or `resetForReviewOnly`.
     */
    public void stopActivity() {
        activityMeter.setActive(false);
        readyLabel.setText("");
    }

    /**
     * Re-enables every card, including ones disabled by `enablePage`, and relabels OK with the
     * retry text.
     */
    public void resetForRetry() {
        for (Component c : cardPages) {
            c.setEnabled(true);
        }
        pageListPane.setEnabled(true);

        okButton.setButtonData(new ButtonData(Intl.getString("retry")));
        okButton.setEnabled(true);
        cancelButton.setEnabled(true);
        helpButton.setEnabled(true);
        readyLabel.setText(Intl.getString("ready"));
    }

    /**
     * Cards stay disabled; only the page list is re-enabled, so the results can be browsed. OK and
     * Cancel give way to Close.
     */
    public void resetForReviewOnly() {
        if (requiresCancellationWarning() && cancellationWarningDialog.isOpen()) {
            cancellationWarningDialog.close();
        }
        pageListPane.setEnabled(true);

        okButton.setVisible(false);
        cancelButton.setVisible(false);
        closeButton.setVisible(true);
        closeButton.setEnabled(true);
        helpButton.setEnabled(true);
        readyLabel.setText(Intl.getString("gdDone"));
    }

    public int getSelectedPageIndex() {
        return cardPages.getSelectedIndex();
    }

    /**
     * Out-of-range indices are ignored: with 3 cards, Next on the last page asks for index 3 and
     * nothing happens. The link is moved only if the card pane actually switched, and the
     * page-list child at that index must be a LinkButton.
     */
    public void setSelectedPageIndex(int index) {
        int len = cardPages.getLength();
        if (index >= 0 && index <= len - 1) {
            cardPages.setSelectedIndex(index);
            if (cardPages.getSelectedIndex() == index) {
                setActiveLink((LinkButton) pageListPane.get(index));
            }
        }
    }

    public String getSelectedPageKey() {
        return cardPages.get(getSelectedPageIndex()).getAutomationID();
    }

    public String getSelectedPageTitle() {
        return pageTitles.get(getSelectedPageIndex());
    }

    public String getDialogKey() {
        return cardPages.getName();
    }

    private void setHelpButtonVisibility() {
        helpButton.setVisible(helpButton != null);
    }

    public void invokeHelp() {
        HelpTopic helpTopic = getHelpTopic();

        appObj.helpModule.showHelp(helpTopic);
    }

    /**
     * Gathers the dialog title, the dialog key and the selected page's index, title and key; in
     * TREEVIEW mode it also adds the selected card's automation ID. A null subclass result falls
     * back to the default topic.
     */
    @Override
    public HelpTopic getHelpTopic() {
        DialogHelpInfo info = new DialogHelpInfo();

        info.setDialogTitle(dialogTemplate.getTitle());
        info.setDialogKey(getDialogKey());

        info.setPageIndex(getSelectedPageIndex());
        info.setPageTitle(getSelectedPageTitle());
        info.setPageKey(getSelectedPageKey());

        if (navigationType == NavigationType.TREEVIEW) {
            info.setAutomationID(cardPages.getSelectedCard().getAutomationID());
        }

        HelpTopic helpTopic = getHelpTopic(info);
        if (helpTopic == null) {
            helpTopic = HelpTopic.ACTIAN_DIRECTOR_HELP;
        }

        return helpTopic;
    }

    // subclasses provide the topic; a null result falls back to the
    // default help topic
    protected abstract HelpTopic getHelpTopic(DialogHelpInfo helpInfo);

    /**
     * Every template button and page link lands here; buttons are matched by identity, while a
     * link's automation ID is parsed as the card index.
     */
    @Override
    public void buttonPressed(Button button) {
        Logging.Debug("Got button press for '%1$s'", button);

        if (button == helpButton) {
            invokeHelp();
        } else if (button instanceof LinkButton) {
            // This local variable shadows the `id` counter field.
            String id = button.getAutomationID();
            try {
                int index = Integer.parseInt(id);
                setSelectedPageIndex(index);
            } catch (NumberFormatException ex) {
                // do nothing
            }

            setHelpButtonVisibility();

            Component card = cardPages.getSelectedCard();
            if (card != null) {
                card.requestFocus();
            }
        } else if (button == okButton || button == finishButton) {
            // OK and Finish request a true close, which runs the checks and the task through
            // `previewDialogClose`.
            dialogTemplate.close(true);
        } else if (button == cancelButton || button == closeButton) {
            dialogTemplate.close(false);
        } else if (button == prevButton) {
            // Prev and Next rely on the range check in `setSelectedPageIndex` to stop at the first
            // and last pages.
            setSelectedPageIndex(cardPages.getSelectedIndex() - 1);
        } else if (button == nextButton) {
            setSelectedPageIndex(cardPages.getSelectedIndex() + 1);
        }
    }

    /**
     * Hides node icons and their width, so tree rows show text only.
     */
    public class TreeViewRenderer extends TreeViewNodeRenderer {
        public TreeViewRenderer() {
            setShowIcon(false);
            setIconWidth(0);
        }
    }

    private TreeSelectionListener treeSelectionListener = new TreeSelectionListener();

    private class TreeSelectionListener extends TreeViewSelectionListener.Adapter {

        @Override
        public void selectedNodeChanged(TreeView treeView, Object previousSelectedNode) {
            treeViewChanged(treeView);
        }
    }

    /**
     * The selected node's user data must be a String equal to some card's automation ID. The first
     * match becomes the visible card; with no match the selection stays unchanged. The page links
     * are not touched here.
     */
    private void treeViewChanged(TreeView treeView) {

        TreeNode treeNode = (TreeNode) treeView.getSelectedNode();
        String id = (String) treeNode.getUserData();

        int index = 0;
        for (Component c : cardPages) {
            if (c.getAutomationID().equals(id)) {
                cardPages.setSelectedIndex(index);
                break;
            }
            index++;
        }
    }

    //
    // Methods and properties for use with dialog as subclassed
    //
    /**
     * Verify fields before enabling dialog close
     */
    protected boolean verifyFields() {
        // Runs on the UI thread from `previewDialogClose`; returning false keeps the dialog open.
        return true;
    }

    /**
     * Do action associated with the dialog.
     */
    protected GenericDialog.ActionResult performAction() {
        // Runs inside `OKTask.execute`, off the UI thread through the task's executor.
        return ActionResult.CLOSE;
    }

    /**
     * Called on success before the result is applied, while the wait cursor is shown.
     */
    protected void actionCompleted() {
    }

    /**
     * The default shows the exception; `resetForRetry` always follows it.
     */
    protected void actionFailed(Throwable ex) {
        MessageDialog.showException(dialogTemplate, ex);
    }

    /**
     * `kill` is true for the KILL warning option and false for ABANDON.
     */
    protected void cancelAction(boolean kill) {
    }

    /**
     * Check if dialog should warn user about cancellation. Process cancellation
     * will be handled by {@link #cancelAction(boolean)} if cancellation warning
     * option is enabled
     */
    protected boolean requiresCancellationWarning() {
        return false;
    }

    /**
     * Pages can be added only before the dialog is displayed. Text operations are unregistered and
     * registered again, so the new page's fields are included.
     */
    protected void addPage(GenericDialogPage page) {
        if (displayed)
            throw new IllegalStateException("Dialog is already displayed.");

        TextOperations.unregisterContainer(dialogTemplate);
        Container container = (Container) AppUtil.readObject(page.getContentFileName(), page);
        // Order: binding, `afterBind`, then `addDialogPage` strips the title label and adds the
        // link, then the card is added and `init` runs on the finished page.
        page.afterBind();

        addDialogPage(container);
        cardPages.add(container);
        page.init();

        registerTextOperations();
    }

    /**
     * Get the confirmation title to be displayed as part of the message dialog.
     *
     * @return String representing a title for confirmation message dialog.
     */
    protected String getConfirmationTitle() {
        return null;
    }

    /**
     * Get the confirmation message to be displayed when okButton is hit.
     *
     * @return String representing confirmation message. If null then
     * confirmation is not required.
     */
    protected String getConfirmationMessage() {
        return null;
    }

    /**
     * Return text to be used for the OK button.
     */
    protected String getOkButtonText() {
        // Null or blank keeps the template's label, as does the matching Cancel hook.
        return null;
    }

    protected String getCancelButtonText() {
        return null;
    }

    protected boolean isOkButtonVisible() {
        return true;
    }

    protected boolean isCancelButtonVisible() {
        return true;
    }

    /**
     * Called from the constructor, before `load`, so these hooks must not rely on loaded content.
     */
    private void updateButtons() {
        cancelButton.setVisible(isCancelButtonVisible());
        okButton.setVisible(isOkButtonVisible());

        if (getCancelButtonText() != null && !getCancelButtonText().trim().isEmpty())
            cancelButton.setButtonData(getCancelButtonText());

        if (getOkButtonText() != null && !getOkButtonText().trim().isEmpty())
            okButton.setButtonData(getOkButtonText());
    }
}
