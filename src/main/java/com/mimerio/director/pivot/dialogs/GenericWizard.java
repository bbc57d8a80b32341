package com.mimerio.director.pivot.dialogs;

import com.mimerio.IIapi;
import com.mimerio.UtilityOutputHandler;
import com.mimerio.UtilityProcessHandle;
import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.object.InstanceObject;
import com.mimerio.util.ExceptionUtil;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.util.Vote;
import org.apache.pivot.util.concurrent.AbortException;
import org.apache.pivot.util.concurrent.Task;
import org.apache.pivot.util.concurrent.TaskExecutionException;
import org.apache.pivot.util.concurrent.TaskListener;
import org.apache.pivot.wtk.ActivityIndicator;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Border;
import org.apache.pivot.wtk.Bounds;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.CardPane;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentMouseButtonListener;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.Display;
import org.apache.pivot.wtk.FillPane;
import org.apache.pivot.wtk.ImageView;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.LinkButton;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.Mouse;
import org.apache.pivot.wtk.Prompt;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TabPane;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.TaskAdapter;
import org.apache.pivot.wtk.TextArea;
import org.apache.pivot.wtk.TextPane;
import org.apache.pivot.wtk.Window;
import org.apache.pivot.wtk.WindowStateListener;
import org.apache.pivot.wtk.text.Document;
import org.apache.pivot.wtk.text.Paragraph;

/*
 * A parent class for wizards.
 */
public abstract class GenericWizard extends GenericDialogBase
{
	public class WizardValidationException extends Exception
	{
		public WizardValidationException(String message)
		{
			super(message);
		}
	}

	@BXML
	TablePane navigationTablePane;

	@BXML
	TablePane bannerTablePane;

	@BXML
	TablePane mainTablePane;

	@BXML
	TablePane contentTablePane;

	@BXML
	PushButton helpPushButton;

	@BXML
	PushButton backPushButton;

	@BXML
	PushButton nextPushButton;

	@BXML
	PushButton finishPushButton;

	@BXML
	PushButton closePushButton;

	@BXML
	PushButton cancelPushButton;

	@BXML
	CardPane wizardCardPane;

	@BXML
	Label bannerTitleLabel;

	@BXML
	Label bannerDescriptionLabel;

	@BXML
	BoxPane spacerBoxPane;

	@BXML
	TablePane executionStateTablePane;

	@BXML
	FillPane contentPane;

	@BXML
	PushButton failMoreInfoPushButton;

	@BXML
	BoxPane failedRecordsBoxPane;

	@BXML
	LinkButton errorDetailLinkButton;

	@BXML
	BoxPane errorDetailBoxPane;

	@BXML
	TextPane logTextPane;

	@BXML
	CardPane contentCardPane;

	@BXML
	TabPane executionPageTabPane;

	@BXML
	TextPane outputLogTextPane;

	@BXML
	FillPane outputTab;

	@BXML
	Border outputBorder;

	@BXML
	Border logBorder;

	@BXML
	BoxPane outputAdditionalContent;

	public static final int ARTIFICIAL_DELAY_MILLISECONDS = 0;

	public static int TASK_EXIT_SUCCESS = 0;

	public static int TASK_EXIT_FAIL = 1;

	/**
	 * 
	 * Current possible execution states.
	 * 
	 */
	public enum ExecutionState
	{
		SUCCESS, FAIL, WARNING, EXECUTING
	}

	private boolean bannerNeedsRestoring = false;

	private boolean navigationNeedsRestoring = false;

	protected boolean hasUnsavedChanges = false;

	WizardFailMoreInfoDialog wizardFailMoreInfoDialog = null;

	private boolean hasConsoleLog;

	protected volatile UtilityProcessHandle utilityProcess = null;

	protected WizardTask taskInProgress = null;

	protected void log(String text, LogLevel level)
	{
		if (isDebugMode())
		{
			debugConsole.log(text, level);
		}
	}

	protected void log(String text)
	{
		log(text, LogLevel.INFO);
	}

	protected static boolean isDebugMode()
	{
		return AppUtil.isDebugBuild();
	}

	protected void viewFailMoreInfoPushButtonClickHandler()
	{
		// The dialog is created once and reused on later clicks.
		if (wizardFailMoreInfoDialog == null)
		{
			wizardFailMoreInfoDialog = new WizardFailMoreInfoDialog();
		}
		wizardFailMoreInfoDialog.open(dialogTemplate,
			wizardFailMoreInfoDialogCloseListener, getFailMoreInfo(),
			getDefaultFailMoreInfoSaveDirectory());
	}

	/**
	 * 
	 * Override this method if this wizard does /not/ have a Welcome Page.
	 * 
	 * @return True if this wizard has a welcome page.
	 */
	protected boolean getHasWelcomePage()
	{
		return true;
	}

	protected static class WizardTask extends Task<ExecutionState>
	{
		/**
		 * This flag only ever goes from false to true. It is volatile because the UI thread sets
		 * it while the worker thread polls it through isAborted.
		 */
		private volatile boolean persistentAbortFlag = false;

		private GenericWizard obj;

		public WizardTask(GenericWizard obj)
		{
			this.obj = obj;
		}

		public void abort()
		{
			persistentAbortFlag = true;
		}

		public boolean isAborted()
		{
			return persistentAbortFlag;
		}

		@Override
		public ExecutionState execute() throws TaskExecutionException
		{
			// If performAction throws, this default is never returned. The exception propagates
			// and executeFailed runs instead.
			ExecutionState result = ExecutionState.FAIL;
			try
			{
				result = obj.performAction();
			}
			finally
			{
				// Always runs, so the instance is unloaded on the worker thread whether
				// performAction returns or throws.
				obj.unloadInstance();
			}
			return result;
		}
	}

	private List<WizardPage> pages = new java.util.ArrayList<WizardPage>();

	private List<Label> labels = new java.util.ArrayList<Label>();

	private List<ImageView> imageViews = new java.util.ArrayList<ImageView>();

	protected boolean welcomePageShownThisRun;

	private boolean showNavigationStepNumbers = false;

	List<String> errorList = new ArrayList<String>();

	public GenericWizard(InstanceInfo info, String contentFileName,
		String title, int preferredWidth, int preferredHeight)
	{

		// Provide a template for a wizard.
		dialogTemplate = (DirectorDialog) AppUtil.readObject(
			"dialogs/wizard_template", this, GenericWizard.class);

		// The template is read before load, so the @BXML fields are bound by the time load and
		// init use them.
		dialogTemplate.parent = this;

		appObj = DirectorMain.getAppObject();

		this.info = info;

		load(contentFileName, title);

		setWidthHeight(preferredWidth, preferredHeight);

	}

	@Override
	protected void load(String contentFileName, String title)
	{
		super.load(contentFileName, title);

		// Move the first component into the card pages.
		Component executionPage = contentPane.get(0);

		contentPane.remove(executionPage);

		cardPages.add(executionPage);

		contentPane.add(cardPages);
	}

	private DebugConsole debugConsole = null;

	protected void init()
	{
		// When not in debug mode, debugConsole stays null and log does nothing.
		if (isDebugMode())
		{
			debugConsole = new DebugConsole();
			PivotDialogHost host = DialogUtil.openFrame(
				debugConsole.dialogTemplate, true, null);
			try
			{
				host.hostWindow.setLocation(0, 0);
			}
			catch (Exception e1)
			{
				// ignore
			}
			// Closing the wizard also closes the debug console if it is still open.
			dialogTemplate.dialogCloseListener = new DialogCloseListener()
			{

				@Override
				public void dialogClosed(Dialog dialog, boolean modal)
				{
					if (debugConsole != null
						&& debugConsole.dialogTemplate != null
						&& !debugConsole.dialogTemplate.isClosed())
					{
						debugConsole.dialogTemplate.close();
					}
				}
			};
			log("Debug Console Initialized.", LogLevel.MESSAGE);
		}

		// Make sure the dialog knows who to talk to regarding callbacks.
		dialogTemplate.genericWizard = this;

		// This must be set before configureNavigationAndWelcomePage and initializeCurrentPage,
		// because both use it to offset card indexes.
		welcomePageShownThisRun = getHasWelcomePage();

		hasConsoleLog = true;

		// Pages must be populated before the navigation labels and dividers are built from them.
		addWizardPages(pages);

		helpPushButton.getButtonPressListeners().add(
			new ButtonPressListener()
			{
				public void buttonPressed(Button button)
				{
					showHelp(wizardCardPane.getSelectedIndex());
				}
			});

		configureNavigationAndWelcomePage();
		initializeCurrentPage();

		cancelPushButton.getButtonPressListeners().add(
			new ButtonPressListener()
			{
				public void buttonPressed(Button button)
				{
					cancelPushButtonClickHandler();
				}
			});

		finishPushButton.getButtonPressListeners().add(
			new ButtonPressListener()
			{
				public void buttonPressed(Button button)
				{
					finishButtonClickHandler();
				}
			});

		closePushButton.getButtonPressListeners().add(
			new ButtonPressListener()
			{
				public void buttonPressed(Button button)
				{
					closePushButtonClickHandler();
				}
			});

		failMoreInfoPushButton.getButtonPressListeners().add(
			new ButtonPressListener()
			{
				@Override
				public void buttonPressed(Button button)
				{
					viewFailMoreInfoPushButtonClickHandler();
				}
			});

		errorDetailLinkButton.getButtonPressListeners().add(
			new ButtonPressListener()
			{
				@Override
				public void buttonPressed(Button button)
				{
					if (finalException != null)
					{
						MessageDialog.showException(getWindow(),
							finalException);
					}
				}
			});

		outputBorder.setMenuHandler(new CopyMenuHandler(outputLogTextPane));

		handleNavigationHandlers(true);
	}

	// Collapse runs of line breaks into single newlines.
	private void setOutput(String text)
	{
		// Every run of CR and LF characters becomes one newline. For example, "a\r\n\r\nb" becomes
		// "a\nb", so blank lines are dropped.
		outputLogTextPane.setText(text.replaceAll("[\r\n]+", "\n"));
		outputLogTextPane.getDocument()
			.setFont(new Font("Monospaced", Font.PLAIN, 12));
	}

	public Vote previewDialogClose(final Dialog dialog, boolean result)
	{
		log("Preview Dialog Close with result=" + result, LogLevel.DEBUG);

		// Only a non-forced close with unsaved changes is intercepted. If getConfirmationMessage
		// returns null, the close is simply denied and no prompt is shown.
		if (hasUnsavedChanges && !result)
		{
			final Dialog wizardDialog = dialog;

			if (getConfirmationMessage() != null)
			{
				log("Setting up close listener for confirmation dialog.");
				DialogCloseListener confirmationDialogCloseListener = new DialogCloseListener()
				{
					@Override
					public void dialogClosed(Dialog dialog, boolean modal)
					{
						if (dialog.getResult())
						{
							log("OK", LogLevel.BUTTON);
							log("Force closing the dialog.");
							// Closing with result true passes back through previewDialogClose,
							// which then approves the close.
							wizardDialog.close(true);
						}
					}
				};

				log("Showing confirmation dialog.");
				MessageDialog.showConfirmation(getWindow(),
					getConfirmationTitle(), getConfirmationMessage(),
					confirmationDialogCloseListener);
			}

			log("Denying the close.");
			return Vote.DENY;
		}
		log("No unsaved changes and not forcing a close so exit.");
		return Vote.APPROVE;
	}

	/**
	 * Children of this dialog will implement this to populate
	 * WizardPage objects that will be displayed in the navigation
	 * and the content panes.
	 */
	protected void addWizardPages(List<WizardPage> pages)
	{
		log("Adding wizard pages.", LogLevel.DEBUG);
	}

	ButtonPressListener nextButtonPressListener = new ButtonPressListener()
	{
		@Override
		public void buttonPressed(Button button)
		{
			final int currentIndex = wizardCardPane.getSelectedIndex();
			boolean cancel = onDifferentPageRequested(currentIndex,
				currentIndex + 1);

			if (cancel)
			{
				return;
			}

			// The Back and Next listeners are detached while the request is issued and reattached
			// right after. The page change itself finishes later on the UI thread.
			handleNavigationHandlers(false);
			requestNextPage();
			handleNavigationHandlers(true);
		}
	};

	ButtonPressListener previousButtonPressListener = new ButtonPressListener()
	{
		@Override
		public void buttonPressed(Button button)
		{
			final int currentIndex = wizardCardPane.getSelectedIndex();
			boolean cancel = onDifferentPageRequested(currentIndex,
				currentIndex - 1);

			if (cancel)
			{
				return;
			}

			handleNavigationHandlers(false);
			requestPreviousPage();
			handleNavigationHandlers(true);
		}
	};

	/**
	 * 
	 * Children should implement this method and return false (i.e. do not
	 * cancel) if the user can proceed to the destination page or true
	 * (i.e. cancel) if not.
	 * 
	 * @param currentIndex
	 *            The page we are currently on.
	 * @param newIndex
	 *            The page we will be going to.
	 */
	protected boolean onDifferentPageRequested(int currentIndex, int newIndex)
	{
		return false;
	}

	private void setExecutionState(ExecutionState state)
	{

		log("Setting execution state: " + state, LogLevel.DEBUG);

		if (state != ExecutionState.EXECUTING)
		{
			// Only terminal states are recorded, so result keeps the last finished outcome while a
			// new run is executing.
			result = state;
		}

		TablePane.Row row = executionStateTablePane.getRows().get(0);
		// The row holds the icon or spinner cell plus the summary label. The previous pair is
		// removed so repeated calls replace it rather than stacking cells.
		if (row.getLength() == 2)
		{
			row.remove(0, 2);
		}

		Label label = new Label();
		AppUtil.setStyles(label, "{padding : {top : 10}}");

		bannerDescriptionLabel.setText("");

		ImageView imageView = null;

		switch (state)
		{
			case EXECUTING:
				bannerTitleLabel.setText(Intl
					.getString("wizardTemplate.executingBannerTitle"));

				ActivityIndicator indicator = new ActivityIndicator();

				indicator.setPreferredWidth(64);
				indicator.setPreferredHeight(64);
				indicator.setActive(true);
				row.add(indicator);
				break;

			case SUCCESS:
				bannerTitleLabel.setText(Intl
					.getString("wizardTemplate.successBannerTitle"));
				imageView = new ImageView();
				imageView.setPreferredWidth(64);
				imageView.setPreferredHeight(64);
				imageView.setImage(AppUtil.loadImage("Success.png"));

				row.add(imageView);
				backPushButton.setVisible(false);
				cancelPushButton.setVisible(false);
				finishPushButton.setVisible(false);
				closePushButton.setVisible(true);

				failedRecordsBoxPane.setVisible(false);
				failMoreInfoPushButton.setVisible(false);
				errorDetailBoxPane.setVisible(false);
				errorDetailLinkButton.setVisible(false);

				closePushButton.requestFocus();
				log("Clearing unsaved changes flag.", LogLevel.DEBUG);
				hasUnsavedChanges = false;
				break;

			case WARNING:
			case FAIL:

				imageView = new ImageView();
				imageView.setPreferredWidth(64);
				imageView.setPreferredHeight(64);

				if (state == ExecutionState.FAIL)
				{
					imageView.setImage(AppUtil.loadImage("Fail.png"));
					bannerTitleLabel.setText(Intl
						.getString("wizardTemplate.failBannerTitle"));
					cancelPushButton.setEnabled(true);
				}
				else
				{
					imageView.setImage(AppUtil.loadImage("Warning.png"));
					bannerTitleLabel.setText(Intl
						.getString("wizardTemplate.warningBannerTitle"));
					// A warning counts as finished, so clearing the flag lets the dialog close
					// without the unsaved-changes prompt.
					// handleStateForRequestPreviousPageAfterWarning sets it again.
					hasUnsavedChanges = false;
					cancelPushButton.setVisible(false);
					closePushButton.setVisible(true);
				}

				row.add(imageView);

				cancelPushButton.setEnabled(true);

				backPushButton.setVisible(true);
				backPushButton.setEnabled(true);

				spacerBoxPane.setVisible(true);

				finishPushButton.setEnabled(true);
				finishPushButton.setVisible(false);

				if (hasFailMoreInfo())
				{
					log("Has more fail info so showing the relevant components.");
					failedRecordsBoxPane.setVisible(true);
					failMoreInfoPushButton.setVisible(true);
				}
				if (finalException != null)
				{
					errorDetailBoxPane.setVisible(true);
					errorDetailLinkButton.setVisible(true);
				}

				break;
		}

		label.setText(getSummaryText(state));
		row.add(label);
	}

	protected boolean hasFailMoreInfo()
	{
		return false;
	}

	protected String getFailMoreInfo()
	{
		return "";
	}

	protected String getSummaryText(ExecutionState state)
	{
		return "";
	}

	protected void onFail()
	{}

	private void finishButtonClickHandler()
	{
		log("Finish Button Click Handler", LogLevel.DEBUG);

		int selectedIndex = wizardCardPane.getSelectedIndex();

		/*
		 * Validate the current page. If it fails, we stay here.
		 */
		try
		{
			validatePage(selectedIndex);

		}
		catch (WizardValidationException ex)
		{
			handleWizardValidationException(ex);
			return;
		}

		final int newIndex = selectedIndex + 1;

		onLeavingPage(selectedIndex);
		// This call is on the UI thread, so pendingUpdates is null here, which the
		// onBeforeNextPageShown contract allows.
		onBeforeNextPageShown(newIndex, null);
		// newIndex is the card after the last page, which is where execution progress and results
		// are shown.
		wizardCardPane.setSelectedIndex(newIndex);

		outputTab.setEnabled(false);

		// Disable the main GUI elements of this dialog until the task is
		// complete.
		cancelPushButton.setEnabled(false);
		backPushButton.setEnabled(false);
		finishPushButton.setEnabled(false);

		showNavigation(false);

		// This sets the spinner and the executing banner before the worker starts, so the user
		// sees the wizard is busy straight away.
		setExecutionState(ExecutionState.EXECUTING);

		if (hasConsoleLog)
		{
			logTextPane.requestFocus();
			// A fresh Document discards the log from any earlier run, for example a retry after
			// Back from a failed result.
			logTextPane.setDocument(new Document());
		}

		WizardTask wizardTask = new WizardTask(this);

		TaskListener<GenericWizard.ExecutionState> taskListener = new TaskListener<GenericWizard.ExecutionState>()
		{

			@Override
			public void taskExecuted(Task<GenericWizard.ExecutionState> task)
			{
				Cursor cursor = AppUtil.setWaitCursor(getWindow());
				actionCompleted();
				AppUtil.restoreCursor(cursor);
				ExecutionState result = task.getResult();
				switch (result)
				{
					case SUCCESS:
						setExecutionState(ExecutionState.SUCCESS);
						break;
					case WARNING:
						setExecutionState(ExecutionState.WARNING);
						performPostFailureCleanup();
						break;
					case FAIL:
						setExecutionState(ExecutionState.FAIL);
						performPostFailureCleanup();
						break;
					default:
						// Do nothing.
				}
			}

			@Override
			public void executeFailed(Task<GenericWizard.ExecutionState> task)
			{
				Logging.Except("WizardTask failed", task.getFault());
				setExecutionState(ExecutionState.FAIL);

			}

		};

		// This must be assigned before execute, because the TaskWrapper in showProcessOutput reads
		// taskInProgress.isAborted() while performAction runs.
		taskInProgress = wizardTask;
		clearAdditionalOutputContent();
		finalException = null;
		errorDetailBoxPane.setVisible(false);
		errorDetailLinkButton.setVisible(false);
		wizardTask.execute(new TaskAdapter<GenericWizard.ExecutionState>(
			taskListener));
	}

	/**
	 * 
	 * Override this method to provide any custom post-failure actions.
	 * Default implementation does nothing.
	 * 
	 */
	protected void performPostFailureCleanup()
	{}

	private void cancelPushButtonClickHandler()
	{
		log("CANCEL", LogLevel.BUTTON);
		close();
	}

	private void addColumnWithWidth(TablePane tablePane, String width)
	{
		TablePane.Column column = new TablePane.Column();
		column.setWidth(width);
		tablePane.getColumns().add(column);
	}

	private void showBanner(boolean show)
	{
		bannerTablePane.setVisible(show);
	}

	private void showNavigation(boolean show)
	{
		navigationTablePane.setVisible(show);
		// A height of 0 collapses row 1 so the hidden navigation takes no space. -1 lets the row
		// return to its preferred height.
		int rowHeight = show ? -1 : 0;
		mainTablePane.getRows().get(1).setHeight(rowHeight);
	}

	public void progress()
	{
		// The checks run in priority order. An open validation prompt takes the action first, then
		// Close, then Next, then Finish. Only a visible and enabled button is acted on.
		if (validationPrompt != null)
		{
			validationPrompt.close();
		}

		else if (closePushButton.isVisible())
		{
			close();
		}
		else if (nextPushButton.isVisible() && nextPushButton.isEnabled())
		{
			requestNextPage();
		}
		else if (finishPushButton.isVisible() && finishPushButton.isEnabled())
		{
			finishButtonClickHandler();
		}
	}

	private void requestNextPage()
	{
		log("NEXT >", LogLevel.BUTTON);

		int selectedIndex = wizardCardPane.getSelectedIndex();

		if (hasNextPage())
		{
			setContentActivityIndicatorVisible(true);
			setNavigationButtonsEnabled(false);

			setNavigationAndBannerEnabled(false);

			NextPageTask task = new NextPageTask(selectedIndex);
			TaskListener<GenericWizard.WizardValidationException> taskListener = new TaskListener<GenericWizard.WizardValidationException>()
			{
				@Override
				public void taskExecuted(
					Task<GenericWizard.WizardValidationException> task)
				{
					log("Task Executed.", LogLevel.DEBUG);
					WizardValidationException ex = task.getResult();

					if (ex != null)
					{
						log("Task resulted in an exception.", LogLevel.DEBUG);
						handleWizardValidationException(ex);
					}

					setNavigationButtonsEnabled(true);
					setContentActivityIndicatorVisible(false);
					setNavigationAndBannerEnabled(true);

					if (hasNextPage())
					{
						nextPushButton.requestFocus();
					}
					else
					{
						finishPushButton.requestFocus();
					}
				}

				@Override
				public void executeFailed(
					Task<GenericWizard.WizardValidationException> task)
				{
					log("Execution Failed!");
					System.err.println(task.getFault());

					setNavigationButtonsEnabled(true);
					setContentActivityIndicatorVisible(false);
					setNavigationAndBannerEnabled(true);

					nextPushButton.requestFocus();
				}

			};

			log("Executing task.", LogLevel.DEBUG);

			task.execute(new TaskAdapter<GenericWizard.WizardValidationException>(
				taskListener));
		}
	}

	/**
	 * 
	 * 
	 * Enable/disable all the navigation buttons in the panel at once.
	 * 
	 * @param enabled
	 */
	private void setNavigationButtonsEnabled(boolean enabled)
	{
		nextPushButton.setEnabled(enabled);
		helpPushButton.setEnabled(enabled);
		backPushButton.setEnabled(enabled);
		finishPushButton.setEnabled(enabled);
		cancelPushButton.setEnabled(enabled);
	}

	public class NextPageTask extends Task<WizardValidationException>
	{
		int selectedIndex;

		public NextPageTask(int selectedIndex)
		{

			this.selectedIndex = selectedIndex;

		}

		/**
		 * Runs on a worker thread, so validatePage, onLeavingPage and onBeforeNextPageShown all
		 * run off the UI thread. A validation failure is returned as the task result rather than
		 * thrown, so taskExecuted shows it. Other failures reach executeFailed instead.
		 */
		@Override
		public WizardValidationException execute() throws TaskExecutionException
		{
			WizardValidationException result = null;
			log("Executing Next Page Task.", LogLevel.DEBUG);

			try
			{

				final int newIndex = selectedIndex + 1;

				validatePage(selectedIndex);

				onLeavingPage(selectedIndex);

				final List<Runnable> pendingUpdates = new ArrayList<Runnable>();
				onBeforeNextPageShown(newIndex, pendingUpdates);

				log("Scheduling callback to change page.", LogLevel.DEBUG);

				// Schedule the page change to run on UI thread after validation
				// succeeds.
				ApplicationContext.scheduleCallback(new Runnable()
				{
					@Override
					public void run()
					{
						for (Runnable runnable : pendingUpdates)
						{
							runnable.run();
						}

						wizardCardPane.setSelectedIndex(newIndex);
						initializeCurrentPage();
					}
				}, ARTIFICIAL_DELAY_MILLISECONDS);

			}
			catch (WizardValidationException ex)
			{
				result = ex;
			}
			finally
			{
				log("Unloading instance loaded on this thread.", LogLevel.DEBUG);
				// Runs on both success and failure, so whatever instance state this thread loaded
				// is always released before the task ends.
				unloadInstance();
			}

			log("Returning task result.", LogLevel.DEBUG);
			return result;
		}
	}

	/**
	 * 
	 * This is run before the next page is shown. It happens after validation on
	 * the old page and just before the NEXT page is shown. You should update
	 * the data on the new page here.
	 * 
	 * Note: The method can be used to schedule callbacks to run on the UI
	 * thread after validation on the thread it started on.
	 * 
	 * 
	 * @param newIndex
	 *            The index of the NEXT page to show.
	 * @param pendingUpdates
	 *            Can be null if on the UI thread. Additional updates that will
	 *            be done on the UI thread.
	 */
	protected void onBeforeNextPageShown(int newIndex,
		List<Runnable> pendingUpdates)
	{
		try
		{
			if (isDebugMode())
			{
				Thread.sleep(ARTIFICIAL_DELAY_MILLISECONDS);
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Override this to do anything before we move on from this page
	 * to the next page.
	 * 
	 */
	protected void onLeavingPage(int oldIndex)
	{
	}

	private boolean hasPreviousPage()
	{
		return wizardCardPane.getSelectedIndex() > 0;
	}

	/**
	 * Return true if there is a next page.
	 */
	private boolean hasNextPage()
	{
		int selectedIndex = wizardCardPane.getSelectedIndex();
		// The last card is excluded before the comparison. With five cards, length becomes 4, so
		// indexes 0 to 2 have a next page and index 3 shows Finish instead. Finish then moves to
		// index 4, the excluded last card.
		int length = wizardCardPane.getLength() - 1; // The last index is fail
														// page, so subtract
														// one.
		return selectedIndex < length - 1;
	}

	private void requestPreviousPage()
	{
		log("< PREVIOUS", LogLevel.BUTTON);

		int selectedIndex = wizardCardPane.getSelectedIndex();

		if (hasPreviousPage())
		{
			wizardCardPane.setSelectedIndex(--selectedIndex);
			// The spacer is shown by FAIL and WARNING results, and it is hidden again on stepping
			// back.
			spacerBoxPane.setVisible(false);
			initializeCurrentPage();

			nextPushButton.requestFocus();
		}
	}

	private void initializeCurrentPage()
	{
		int selectedIndex = wizardCardPane.getSelectedIndex();

		if (welcomePageShownThisRun && selectedIndex == 0)
		{
			showBanner(false);
			showNavigation(false);
		}
		else
		{
			showBanner(true);
			showNavigation(true);

			// With a welcome page at card 0, each card sits one ahead of its entry in pages. For
			// example, card 2 shows pages.get(1). Without a welcome page, card and page indexes
			// are the same.
			int pageIndex = welcomePageShownThisRun ? selectedIndex - 1
				: selectedIndex;
			WizardPage page = pages.get(pageIndex);
			bannerTitleLabel.setText(page.getBannerInfo().getTitle());
			bannerDescriptionLabel.setText(page.getBannerInfo()
				.getDescription());

			for (int i = 0; i < pages.size(); i++)
			{
				Label label = labels.get(i);

				ImageView imageView = null;

				// Last one does not have a divider.
				if (i < pages.size() - 1)
				{
					// The imageViews list holds one fewer entry than pages, because
					// configureNavigationAndWelcomePage adds no divider after the last label.
					// Without this guard, get(i) would go out of range on the last page.
					imageView = imageViews.get(i);
				}

				if (i < pageIndex)
				{
					// In the past, this is an actionable link.
					label.setCursor(Cursor.HAND);
					label.setEnabled(true);
					AppUtil
						.setStyles(
							label,
							"{font:'Arial bold 12', color:'#92F1FF', textDecoration:null, backgroundColor:'#04AEC8'}");

					if (imageView != null)
					{
						imageView.setImage(AppUtil
							.loadImage("nav-blue-simple-divider.png"));
					}

				}
				else if (i == pageIndex)
				{
					label.setCursor(Cursor.DEFAULT);
					label.setEnabled(true);

					AppUtil
						.setStyles(
							label,
							"{font:'Arial bold 12', color:'#FFFFFF', textDecoration:null, backgroundColor:'#04AEC8'}");
					if (imageView != null)
					{
						imageView.setImage(AppUtil
							.loadImage("nav-mixed-simple-divider.png"));
					}

				}
				else
				{
					// In the future, not actionable yet.
					label.setCursor(Cursor.DEFAULT);
					label.setEnabled(false);

					AppUtil
						.setStyles(
							label,
							"{font:'Arial 12', color:'#8A8A8A', textDecoration:null, backgroundColor:'#000000'}");

					if (imageView != null)
					{
						imageView.setImage(AppUtil
							.loadImage("nav-black-simple-divider.png"));
					}
				}
			}
		}

		// If we're on the welcome page, show the sidebar.
		boolean needSidebar = welcomePageShownThisRun && selectedIndex == 0;
		// Cell 0 of row 0 is the sidebar, which is shown only on the welcome card.
		contentTablePane.getRows().get(0).get(0).setVisible(needSidebar);

		// Workout whether to show the next or finish button.
		boolean isWelcomePage = welcomePageShownThisRun && selectedIndex == 0;
		boolean hasNextPage = hasNextPage();
		backPushButton.setEnabled(hasPreviousPage());

		nextPushButton.setEnabled(hasNextPage);
		nextPushButton.setVisible(hasNextPage);

		finishPushButton.setVisible(!hasNextPage);

		if (!hasNextPage)
		{
			finishPushButton.requestFocus();
		}

	}

	private boolean execute()
	{
		return true;
	}

	/**
	 * 
	 * Validate page at the given 0-based index. Throw an exception if the page
	 * was not validated to prevent the user from proceeding.
	 * 
	 * @param index
	 * @throws WizardValidationException
	 */
	private void validatePage(int index) throws WizardValidationException
	{
		log("VALIDATE PAGE " + index, LogLevel.DEBUG);
		errorList.clear();
		// errorList is one shared list, cleared before each run. It is used both from the worker
		// thread (Next) and from the UI thread (Finish).
		validate(index, errorList);
		checkForErrors(errorList);
	}

	protected void checkForErrors(List<String> errorList)
		throws WizardValidationException
	{
		int errorCount = errorList.size();

		log("Number of errors: " + errorCount);

		if (errorCount > 0)
		{
			StringBuilder builder = new StringBuilder();

			for (String error : errorList)
			{
				// Each message is followed by a blank line. For example, "A" and "B" become
				// "A\n\nB\n\n".
				builder.append(error).append("\n\n");
			}

			log("Throwing wizard validation exception.", LogLevel.TRACE);

			throw new WizardValidationException(builder.toString());
		}
	}

	/**
	 * 
	 * Override this to validate the page. Add error messages to the
	 * errors list that will be displayed to the user in a pop-up dialog
	 * if they prevent the user from proceeding. If the list is empty,
	 * the validation is assumed to have passed and the user can proceed
	 * to the next page.
	 * 
	 * @param index
	 *            0-based index of the page to validate.
	 * @param errors
	 *            Add any error messages in human readable form to this list.
	 *            If the list is unchanged after the call, it is assumed
	 *            to have validated successfully and is allowed to continue.
	 */
	protected void validate(int index, List<String> errors)
	{
	}

	private void handleNavigationHandlers(boolean install)
	{
		if (install)
		{
			backPushButton.getButtonPressListeners().add(
				previousButtonPressListener);
			nextPushButton.getButtonPressListeners().add(
				nextButtonPressListener);
		}
		else
		{
			backPushButton.getButtonPressListeners().remove(
				previousButtonPressListener);
			nextPushButton.getButtonPressListeners().remove(
				nextButtonPressListener);
		}

	}

	private void showHelp(int selectedIndex)
	{

		log("HELP", LogLevel.BUTTON);

		HelpTopic topic = getHelpTopicForSelectedIndex(selectedIndex);

		log(String.format("Using the '%1$s' help topic.", topic.toString()),
			LogLevel.DEBUG);

		appObj.helpModule.showHelp(topic);

	}

	/**
	 * 
	 * Get the HelpTopic to display for the current page. Override this in
	 * children.
	 * 
	 * @param selectedIndex
	 * @return The help topic for the page.
	 */
	protected HelpTopic getHelpTopicForSelectedIndex(int selectedIndex)
	{
		return HelpTopic.ACTIAN_DIRECTOR_HELP;
	}

	protected void closePushButtonClickHandler()
	{
		log("CLOSE", LogLevel.BUTTON);
		close();
	}

	private Prompt validationPrompt = null;

	/**
	 * Display the wizard validation exception in a suitable way.
	 * 
	 * @param wizardValidationException
	 */
	protected void handleWizardValidationException(
		WizardValidationException wizardValidationException)
	{
		log("Handling wizard validation exception.", LogLevel.DEBUG);
		String message = wizardValidationException.getMessage();

		log(String.format("Showing following error message:\n%1$s", message),
			LogLevel.ERROR);

		Prompt prompt = new Prompt(MessageType.ERROR,
			Intl.getString("wizardTemplate.correctErrorsTitle"), null);
		TextArea body = new TextArea();
		body.setStyleName("helpTextArea");
		body.setText(message);
		prompt.setBody(body);
		prompt.getWindowStateListeners().add(
			new WindowStateListener.Adapter()
			{

				@Override
				public void windowClosed(Window window, Display display,
					Window owner)
				{
					validationPrompt = null;
				}
			});

		// A non-null validationPrompt makes progress close the prompt. The window listener clears
		// it once the prompt closes.
		validationPrompt = prompt;
		prompt.open(dialogTemplate.getWindow());
	}

	@Override
	protected DialogHostingMode getDialogDisplayMode()
	{
		return DialogHostingMode.FRAME;
	}

	private void configureNavigationAndWelcomePage()
	{
		log("Configuring navigation and welcome page.");

		TablePane.Row row = navigationTablePane.getRows().get(0);

		int index = 0;

		log("Adding/Configuring Wizard Pages", LogLevel.DEBUG);
		for (WizardPage page : pages)
		{

			index++;

			log(String.format("    %1$s : %2$s", String.valueOf(index),
				page.getBreadcrumb()), LogLevel.DEBUG);

			// The index counter is 1-based, so with a welcome card the label's target card equals
			// index. Without one it is index - 1. This value is fixed now and is not recomputed
			// when the welcome card is removed below.
			final int pageIndex = welcomePageShownThisRun ? index : index - 1;

			Label label = new Label(showNavigationStepNumbers ? String.format(
				"%1$s. %2$s", index, page.getBreadcrumb()) : page
				.getBreadcrumb());
			AppUtil
				.setStyles(label,
					"{verticalAlignment:'center', horizontalAlignment:'center',font:'Arial 11'}");

			label.getComponentMouseButtonListeners().add(
				new ComponentMouseButtonListener.Adapter()
				{
					@Override
					public boolean mouseDown(Component component,
						Mouse.Button button, int x, int y)
					{
						// Returning true consumes the press and release, so only the click handler
						// below acts on the label.
						return true;
					}

					@Override
					public boolean mouseUp(Component component,
						Mouse.Button button, int x, int y)
					{
						return true;
					}

					@Override
					public boolean mouseClick(Component component,
						Mouse.Button button, int x, int y, int count)
					{

						boolean cancel = onDifferentPageRequested(
							wizardCardPane.getSelectedIndex(), pageIndex);

						if (!cancel)
						{
							wizardCardPane.setSelectedIndex(pageIndex);
							initializeCurrentPage();
						}

						return true;
					}

				});

			labels.add(label);
			row.add(label);

			addColumnWithWidth(navigationTablePane, "1*");

			// Except for the last page, add a divider.
			if (index < pages.size())
			{
				ImageView imageView = new ImageView();
				imageView.setImage(AppUtil.loadImage("NavDivider.png"));
				imageViews.add(imageView);
				row.add(imageView);

				addColumnWithWidth(navigationTablePane, "-1");
			}
		}
		if (!welcomePageShownThisRun)
		{
			log("Removing Welcome Page.", LogLevel.DEBUG);
			// The welcome card is removed only after the labels have captured their target
			// indexes. Those indexes were already computed without a welcome card, so they stay
			// valid.
			wizardCardPane.remove(0, 1);
			wizardCardPane.setSelectedIndex(0);
		}
	}

	private String processOutput;

	/**
	 * 
	 * The final execution state after a wizard has been completed.
	 * 
	 */
	protected ExecutionState result = null;

	protected Throwable finalException = null;

	/**
	 * 
	 * Override this method to implement the wizard's operation.
	 * 
	 * Default performAction does nothing and returns FAIL.
	 * 
	 * @return The resulting execution state.
	 */
	protected ExecutionState performAction()
	{
		return ExecutionState.FAIL;
	}

	/**
	 * 
	 * Override this method to implement any additional functionality after the
	 * action has completed.
	 * 
	 * Default implementation does nothing.
	 * 
	 */
	protected void actionCompleted()
	{}

	/**
	 * 
	 * Whether text replacements should be applied to the process output.
	 * 
	 * Default: true
	 * 
	 * @return
	 */
	protected boolean performOutputTextReplacements()
	{
		return true;
	}

	protected int showProcessOutput(UtilityProcessHandle processHandle)
	{

		log("Showing process output.");

		utilityProcess = processHandle;

		StringBuilderCallback stringBuilderCallback = null;

		// Show the execution page.
		ApplicationContext.queueCallback(new Runnable()
		{
			@Override
			public void run()
			{
				executionPageTabPane.setSelectedIndex(0);
				outputTab.setEnabled(false);
			}
		});
		try
		{

			// Precondition: this is called from within performAction, because taskInProgress and
			// info must already be set.
			IIapi inst = info.getInstanceObject().getInst();

			UtilityOutputHandler.TaskWrapper task = new UtilityOutputHandler.TaskWrapper()
			{

				@Override
				public boolean isAborted()
				{
					return taskInProgress.isAborted();
				}

				@Override
				public void abort()
				{
					// Abort is signalled by throwing. The exception leaves the handler and is
					// caught by the generic catch below.
					throw new AbortException();
				}

			};

			UtilityOutputHandler.Options options = new UtilityOutputHandler.Options();
			// The call blocks, so this method returns only after the process output handling ends.
			options.blocking = true;
			options.task = task;

			stringBuilderCallback = new StringBuilderCallback();

			UtilityOutputHandler uoh = new UtilityOutputHandler(inst,
				processHandle, stringBuilderCallback, options);

			// This value is returned unchanged when the handler throws, so callers can tell a
			// failed call apart from any real exit code.
			int exitValue = Integer.MIN_VALUE;

			try
			{
				exitValue = uoh.showProcessOutput();
			}
			catch (IIapi.Exception e)
			{
				message(getExceptionLogMessage(e, false), MessageLevel.ERROR);
				showErrorLinkButton(e);
			}
			catch (Exception e)
			{
				MessageDialog.showException(this.getWindow(), e);
			}

			return exitValue;
		}
		finally
		{
			// Clearing this in finally means no reference to a handle remains after the call, even
			// on failure.
			utilityProcess = null;

			// Show the text in processOutput and enable the tab.
			if (stringBuilderCallback != null)
			{
				processOutput = stringBuilderCallback.getText();
				// The collected text is shown and the output tab re-enabled even when the handler
				// failed partway through.
				ApplicationContext.queueCallback(new Runnable()
				{
					@Override
					public void run()
					{
						setOutput(processOutput);
						outputTab.setEnabled(true);
					}
				});
			}
		}
	}

	/**
	 * Controls whether a progress spinner is shown.
	 * 
	 * @param visible
	 */
	protected void setContentActivityIndicatorVisible(boolean visible)
	{
		log(String.format("Setting context activity indicator visible='%1$s'",
			visible), LogLevel.TRACE);
		// Card 1 is the spinner and card 0 is the page content.
		contentCardPane.setSelectedIndex(visible ? 1 : 0);
	}

	/**
	 * Controls whether the navigation and banner are visible.
	 * 
	 * @param visible
	 */
	protected void setNavigationAndBannerVisible(boolean visible)
	{
		if (!visible)
		{
			// We should hide the navigation and banner if they are currently
			// visible.
			if (bannerTablePane.isVisible())
			{
				showBanner(false);
				bannerNeedsRestoring = true;
			}
			if (navigationTablePane.isVisible())
			{
				showNavigation(false);
				navigationNeedsRestoring = true;
			}
		}
		else
		{
			// Only the parts that the hide branch actually hid are restored. Parts that were
			// already hidden stay hidden.
			if (bannerNeedsRestoring)
			{
				showBanner(true);
				bannerNeedsRestoring = false; // reset
			}
			if (navigationNeedsRestoring)
			{
				showNavigation(true);
				navigationNeedsRestoring = false; // reset
			}
		}
	}

	protected void disableNavigation()
	{
		setNavigationAndBannerEnabled(false);
		setNavigationButtonsEnabled(false);
	}

	protected void enableNavigation()
	{
		setNavigationAndBannerEnabled(true);
		setNavigationButtonsEnabled(true);
	}

	private void setNavigationAndBannerEnabled(boolean enabled)
	{
		bannerTablePane.setEnabled(enabled);
		navigationTablePane.setEnabled(enabled);
	}

	protected void setFailMoreInfoButtonText(String text)
	{
		failMoreInfoPushButton.setButtonData(text);
	}

	protected File getDefaultFailMoreInfoSaveDirectory()
	{
		return null;
	}

	protected String getConfirmationTitle()
	{
		return Intl.getString("wizardTemplate.unsavedChangesTitle");
	}

	protected String getConfirmationMessage()
	{
		return Intl.getString("wizardTemplate.unsavedChangesMessage");
	}

	final DialogCloseListener wizardFailMoreInfoDialogCloseListener = new DialogCloseListener()
	{
		@Override
		public void dialogClosed(Dialog dialog, boolean modal)
		{
			log("Fail more info dialog close listener invoked.", LogLevel.TRACE);
			ensureEnabled();
		}
	};

	protected void ensureEnabled()
	{
		log("Ensuring enabled.", LogLevel.DEBUG);
		// This does nothing until the wizard is hosted in a window.
		if (pivotDialogHost == null || pivotDialogHost.hostWindow == null)
		{
			return;
		}
		else
		{
			pivotDialogHost.hostWindow.setEnabled(true);
			pivotDialogHost.hostWindow.toFront();
		}
	}

	/**
	 * 
	 * Execute the task on a separate thread. Ensure interactive elements of the
	 * dialog are disabled while this action runs.
	 * 
	 * @param task
	 */
	protected static void executeLongRunningTask(final LongRunningTask task)
	{

		task.beforeTaskStarted();
		TaskListener<Integer> taskListener = new TaskListener<Integer>()
		{

			@Override
			public void taskExecuted(Task<Integer> task)
			{
				Integer result = task.getResult();
				// The listener receives the same task object that was executed, so this cast
				// matches the executeLongRunningTask parameter.
				LongRunningTask longRunningTask = (LongRunningTask) task;
				// The Integer result is unboxed for this comparison. onTaskFailed always runs
				// before afterTaskFinished.
				if (result == TASK_EXIT_FAIL)
				{
					longRunningTask.onTaskFailed();
				}
				longRunningTask.afterTaskFinished();
			}

			@Override
			public void executeFailed(Task<Integer> task)
			{
				LongRunningTask longRunningTask = (LongRunningTask) task;
				System.err.println(task.getFault());
				longRunningTask.onTaskFailed();
				longRunningTask.afterTaskFinished();
			}

		};

		task.execute(new TaskAdapter<Integer>(taskListener));
	}

	public abstract class LongRunningTask extends Task<Integer>
	{

		@Override
		public Integer execute() throws TaskExecutionException
		{
			int result = TASK_EXIT_SUCCESS;

			log(String.format("Executing Long Running Task: '%1$s'", getName()),
				LogLevel.DEBUG);

			try
			{
				if (isDebugMode())
				{
					Thread.sleep(ARTIFICIAL_DELAY_MILLISECONDS);
				}
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}

			try
			{
				final List<Runnable> pendingUpdates = new ArrayList<Runnable>();
				performTask(pendingUpdates);

				// Run the pending updates list on the UI thread.
				ApplicationContext.queueCallback(new Runnable()
				{
					@Override
					public void run()
					{
						for (Runnable runnable : pendingUpdates)
						{
							runnable.run();
						}
					}
				});
			}
			catch (Exception ex)
			{
				// Any exception from performTask becomes TASK_EXIT_FAIL. In that case the pending
				// updates are never queued.
				result = TASK_EXIT_FAIL;
			}
			finally
			{
				unloadInstance();
			}

			return result;
		}

		protected void onTaskFailed()
		{

		}

		/**
		 * Do any pre-task setup operations here. Will be run on the UI thread.
		 */
		public abstract void beforeTaskStarted();

		/**
		 * Do any cleanup operations that are needed after the task finished.
		 * Will be run on the UI thread.
		 */
		public abstract void afterTaskFinished();

		/**
		 * Schedules any changes that must be applied to the UI after the task
		 * has executed. Alternatively, just need to run the callback on the UI
		 * thread.
		 * 
		 * @param pendingUpdates
		 */
		public abstract void performTask(List<Runnable> pendingUpdates);

		/**
		 * Get a human-readable descriptive name of the task.
		 */
		public abstract String getName();

	}

	/**
	 * 
	 * Request the previous page by absolute page index (0-based).
	 * 
	 * @param index
	 */
	protected void requestPreviousPageByIndex(int index)
	{
		wizardCardPane.setSelectedIndex(index);
		initializeCurrentPage();
	}

	public static String getExceptionLogMessage(Exception ex,
		boolean includeStackTrace)
	{
		// The result is the exception chain, then a newline, and then, if requested, a "STACK
		// TRACE:" section with one "at" line per frame.
		StringBuilder logMessage = new StringBuilder();
		// append stringified exception chain
		ExceptionUtil.toString(ex, logMessage);
		logMessage.append('\n');

		if (includeStackTrace)
		{
			logMessage.append("\nSTACK TRACE:\n");

			// append the stack trace line by line
			for (StackTraceElement element : ex.getStackTrace())
			{
				logMessage.append("at ");
				logMessage.append(element.toString());
				logMessage.append('\n');
			}
		}

		return logMessage.toString();
	}

	/**
	 * 
	 * Select execution log tab.
	 * 
	 */
	protected void selectExecutionLogTab()
	{
		executionPageTabPane.setSelectedIndex(0);
	}

	protected static enum MessageLevel
	{

		NORMAL(Color.DARK_GRAY), ERROR(new Color(196, 30, 58)), WARNING(
			new Color(255, 106, 0)), SUCCESS(new Color(34, 139, 34));

		private MessageLevel(Color color)
		{
			this.color = color;
		}

		private Color color;

		public Color getColor()
		{
			return color;
		}
	}

	protected void message(String text, MessageLevel level)
	{
		final Color color = level.getColor();

		// String.split drops trailing empty strings. For example, "a\n\n" yields only "a".
		for (String line : text.split("\\r?\\n"))
		{
			if (line != null)
			{
				appendText(line, color);
			}
		}

		// An empty paragraph is appended after every message as a separator.
		appendText("", color);
	}

	protected void showErrorLinkButton(Throwable ex)
	{
		// The exception is stored on the calling thread. Visibility is decided later on the UI
		// thread from whatever finalException holds at that point.
		finalException = ex;
		ApplicationContext.queueCallback(new Runnable()
		{
			@Override
			public void run()
			{
				boolean visible = finalException != null;
				errorDetailBoxPane.setVisible(visible);
				errorDetailLinkButton.setVisible(visible);
			}
		});

	}

	private void appendText(final String text, final Color color)
	{
		ApplicationContext.queueCallback(new Runnable()
		{
			@Override
			public void run()
			{
				Paragraph paragraph = new Paragraph(text);

				if (color != null)
				{
					paragraph.setForegroundColor(color);
				}

				logTextPane.getDocument().add(paragraph);

				// Hack to scroll to end.
				ApplicationContext.queueCallback(new Runnable()
				{
					@Override
					public void run()
					{
						logTextPane.clearSelection();
						int index = logTextPane.getCharacterCount() - 1;
						Bounds bounds = logTextPane.getCharacterBounds(index);
						if (bounds != null)
						{
							logTextPane.scrollAreaToVisible(bounds);
						}
						logTextPane.setSelection(index, 0);
					}
				});

			}
		});
	}

	/**
	 * Clears the additional output content box pane before an execution
	 * starts.
	 * 
	 */
	private void clearAdditionalOutputContent()
	{
		// Content that subclasses added in the previous run is removed before each new run starts.
		outputAdditionalContent.removeAll();
	}

	/**
	 * 
	 * Get the BoxPane to which you can add additional output content.
	 * 
	 * This BoxPane is cleared before each execution (even if retried.)
	 * 
	 *
	 */
	protected BoxPane getOutputAdditionalContentBoxPane()
	{
		return outputAdditionalContent;
	}

	protected String getProcessOutput()
	{
		return processOutput;
	}

	private void unloadInstance()
	{
		// This does nothing when info or its instance object is null.
		if (info != null)
		{
			InstanceObject instObj = info.getInstanceObject(false);
			if (instObj != null)
			{
				instObj.unloadInstance(false);
			}
		}
	}

	protected void handleStateForRequestPreviousPageAfterWarning()
	{
		// This undoes the WARNING state so that going back shows Cancel again and closing asks for
		// confirmation.
		cancelPushButton.setVisible(true);
		cancelPushButton.setEnabled(true);
		closePushButton.setVisible(false);
		hasUnsavedChanges = true;
	}
}
