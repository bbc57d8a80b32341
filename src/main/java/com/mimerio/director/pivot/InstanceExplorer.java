package com.mimerio.director.pivot;

import com.mimerio.AuthenticationType;
import com.mimerio.ConnectionInfo;
import com.mimerio.InstanceName;
import com.mimerio.ServerType;
import com.mimerio.director.ConnectionHistoryProvider;
import com.mimerio.director.pivot.dialogs.DialogUtil;
import com.mimerio.director.pivot.dialogs.DisconnectDialog;
import com.mimerio.director.pivot.dialogs.MessageDialog;
import com.mimerio.director.pivot.info.ActionInfo;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.discovery.Discovery;
import com.mimerio.discovery.PathUtilities;
import com.mimerio.exception.ConnectionException;
import com.mimerio.exception.IngresException;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Environment;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.pivot.collections.Sequence;
import org.apache.pivot.wtk.Alert;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentMouseButtonListener;
import org.apache.pivot.wtk.ComponentMouseListener;
import org.apache.pivot.wtk.ComponentMouseWheelListener;
import org.apache.pivot.wtk.Container;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.ImageView;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.LinkButton;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.Mouse;
import org.apache.pivot.wtk.TreeView;

/**
 * This class handles the display of the current connections in the Object
 * Explorer region of the pane on the left side of the main window.
 */
public class InstanceExplorer
{
	/**
	 * A listener interface to receive notifications about instance connections
	 * and disconnections, so that any UI components that should be disabled can
	 * be enabled or disabled accordingly.
	 */
	public interface Listener
	{
		/**
		 * Notification that an instance has been added.
		 * 
		 * @param instance
		 *            The newly added instance
		 */
		public void instanceAdded(InstanceInfo instance);

		/**
		 * Notification that an instance has been removed.
		 * 
		 * @param instance
		 *            The newly removed instance
		 */
		public void instanceRemoved(InstanceInfo instance);

		/**
		 * Empty implementations, so a listener overrides only what it needs.
		 */
		public class Adapter implements Listener
		{
			@Override
			public void instanceAdded(InstanceInfo instance)
			{
			}

			@Override
			public void instanceRemoved(InstanceInfo instance)
			{
			}
		}
	}

	private ConnectionHistoryProvider connectionHistoryProvider;

	private List<Listener> listeners = new ArrayList<>();

	/**
	 * Add an Listener to receive notification of additions and removals of
	 * instances.
	 * 
	 * @param listener
	 *            The InstanceListener to add.
	 */
	public void addListener(Listener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Remove an InstanceListener.
	 * 
	 * @param listener
	 *            The InstanceListener to remove.
	 * @return True if the listener was removed, false if it wasn't found in the
	 *         list of listeners
	 */
	public boolean removeListener(Listener listener)
	{
		return listeners.remove(listener);
	}

	private void notifyListenersOnConnect(InstanceInfo instance)
	{
		// Listeners run in registration order; one added twice is notified twice.
		for (Listener listener : listeners)
		{
			listener.instanceAdded(instance);
		}
	}

	private void notifyListenersOnDisconnect(InstanceInfo instance)
	{
		for (Listener listener : listeners)
		{
			listener.instanceRemoved(instance);
		}
	}

	/** List of local instances. */
	private List<Discovery.ExtendedInfo> localInstances = null;

	/**
	 * List of instances connected in the tree view, in the order they appear
	 * there.
	 */
	private List<ConnectionInfo> currentInstances = new ArrayList<>();

	private ConnectionInfo initialConnInfo = null;

	/** The DirectorMain instance for the application. */
	private DirectorMain appObj;

	/** The Container that instances will be added to in the insight pane. */
	private Container instanceContainer;

	/** The current selection within the instance container. Can be null. */
	private BoxPane currentSelection;
	private boolean filterDatabaseObjects;

	private static final String WHITE_BACKGROUND_STYLE = "{backgroundColor:'white'}"; //$NON-NLS-1$
	private static final String BOLD_FONT_STYLE = "{font:{bold:true}}"; //$NON-NLS-1$

	private static Logging log = new Logging(InstanceExplorer.class);

	private static final int HIGHLIGHTED_DISCONNECTED_BACKGROUND_COLOR = 10;

	private static final int DISCONNECTED_BACKGROUND_COLOR = 4;

	private static final int HIGHLIGHTED_DISCONNECTED_TEXT_COLOR = 0;

	private static final int DISCONNECTED_TEXT_COLOR = 7;

	private static final int SELECTED_BACKGROUND_COLOR = 12;

	private static final int SELECTED_TEXT_COLOR = 4;

	private static final int DISCONNECTED_INSTANCE_LABEL_INDEX = 1; // Label in
																		// BoxPane

	private Button findLocalButton;

	/**
	 * Constructor for the InstanceExplorer.
	 * 
	 * @param appObj
	 *            The DirectorMain instance
	 * @param container
	 *            The Container to add new instances to
	 */
	public InstanceExplorer(DirectorMain appObj, Container container)
	{
		this.appObj = appObj;
		this.instanceContainer = container;
		this.connectionHistoryProvider = new ConnectionHistoryProvider(appObj);
		// The app's filter toggle starts out matching the preference.
		this.filterDatabaseObjects = appObj.preferences.getShowAccessibleObjectsOnly();
		this.appObj.setFilterToggle(filterDatabaseObjects);
	}

	/**
	 * Handle a change in current selection.
	 * 
	 * @param bp
	 *            The new current selection
	 * @param mouseOver
	 *            True if the mouse is over the new current selection
	 */
	public void setSelection(BoxPane bp, boolean mouseOver)
	{
		log.debug("setSelection to %1$s", bp); //$NON-NLS-1$

		// The old selection goes back to the plain look before the new one is highlighted.
		if (currentSelection != null)
		{
			// Display new color for old current selection
			setDisconnectedInstanceMouseOverState(currentSelection, false, false);
		}

		currentSelection = bp;
		if (currentSelection != null)
		{
			// Display new color and font for new current selection
			setDisconnectedInstanceMouseOverState(currentSelection, mouseOver, true);
			// Selecting a placeholder clears tree selections, so only one item looks selected.
			appObj.contextMenu.unselectAllTrees(null);
		}
	}

	public ConnectionInfo getCurrentSelectionInfo()
	{
		return (currentSelection != null) ? (ConnectionInfo) currentSelection
				.getAttribute(MenuAttribute.CONN_INFO) : null;
	}

	/**
	 * Handle a change in filtering.
	 */
	public void toggleFilter()
	{
		// appObj's toggle is the source, and every connected instance is updated to match.
		this.filterDatabaseObjects = appObj.getFilterToggle();
		List<InstanceInfo> instances = this.getConnectedInstances();
		for (InstanceInfo ii : instances)
		{
			ii.setFilterObjects(filterDatabaseObjects);
		}
	}

	/**
	 * Waits for local IIMGMTSVR startup completion
	 * 
	 * @return true if local IIMGMTSVR started and detected
	 */
	private boolean waitforIIMGMTSVR()
	{
		int seconds = 0;
		boolean started = false;
		log.debug("Waiting for the local management server to start..."); //$NON-NLS-1$
		do
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException ie)
			{
				log.except("Thread.sleep interrupted", ie); //$NON-NLS-1$
			}
			localInstances = ConnectionInfo.getLocalInstances(true);
		} while ((localInstances.isEmpty()) && (++seconds < 10));
		started = !localInstances.isEmpty();
		log.debug("Wait for local management server start is over:  %1$s", started ? "started" : "not started"); //$NON-NLS-1$
		return started;
	}

	/**
	 * Adds or removes the "Find Local" link button at the top of the local
	 * instance section, depending upon whether or not any local discoverable
	 * instances were found.
	 * 
	 * @param add
	 *            True if the button is to be added, false if it is to be
	 *            removed.
	 * @param pathMgmtsvr
	 *            Path to iimgmtsvr, or null if the button is to be removed.
	 */
	private void handleFindLocalButton(boolean add, final File pathMgmtsvr)
	{
		if (add)
		{
			if (findLocalButton == null)
			{
				findLocalButton = new LinkButton(Intl.getString("findLocalButton")); //$NON-NLS-1$
				AppUtil.setStyles(findLocalButton, BOLD_FONT_STYLE);
				instanceContainer.add(findLocalButton);
				findLocalButton.getButtonPressListeners().add(new ButtonPressListener()
				{
					@Override
					public void buttonPressed(final Button button)
					{
						// Disabled so repeated presses cannot launch several servers; it is
						// enabled again on failure.
						button.setEnabled(false);
						// The launch and up to ten seconds of polling run on their own thread, and
						// all UI work is queued back.
						Thread startThread = new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									new ProcessBuilder(pathMgmtsvr.getPath()).start();
								}
								catch (Throwable e)
								{
									ApplicationContext.queueCallback(new Runnable()
									{
										@Override
										public void run()
										{
											button.setEnabled(true);
											MessageDialog.showException(appObj.mainWindow,
													new IngresException(Intl
															.getString("discoveryStartError"), e)); //$NON-NLS-1$
										}
									});
									// No waiting when the process could not be launched.
									return;
								}

								final boolean started = waitforIIMGMTSVR();
								ApplicationContext.queueCallback(new Runnable()
								{
									@Override
									public void run()
									{
										if (started)
										{
											// waitforIIMGMTSVR has filled localInstances, so this
											// pass removes the button and lists the local
											// instances.
											populateInstanceTree(false, true);
										}
										else
										{
											button.setEnabled(true);
											IngresException ie = new IngresException(
													Intl.getString("discoveryOtherError")); //$NON-NLS-1$
											MessageDialog
													.showException(appObj.mainWindow, ie);
										}
									}
								});
							}
						});
						startThread.start();
					}
				});
			}
		}
		else
		{
			if (findLocalButton != null)
			{
				instanceContainer.remove(findLocalButton);
				findLocalButton = null;
			}
		}
	}

	/**
	 * Return a list of ExtendedInfo objects for any local instances.
	 * 
	 * @return The List of ExtendedInfo objects for instances, which may be
	 *         empty
	 */
	public List<Discovery.ExtendedInfo> getLocalInstances()
	{
		// Loaded once and cached; waitforIIMGMTSVR replaces the cache.
		if (localInstances == null)
		{
			localInstances = ConnectionInfo.getLocalInstances(false);
		}
		return localInstances;
	}

	/**
	 * Find the index of the InstanceInfo in the instanceContainer.
	 * 
	 * @param instance
	 *            the InstanceInfo to search for
	 * @return the index, or -1 if it can't be found
	 */
	private int findInstance(InstanceInfo instance)
	{
		return instanceContainer.indexOf(instance.getTreeView());
	}

	/**
	 * Find the index of the disconnected instance in the instanceContainer.
	 * 
	 * @param info
	 *            the ConnectionInfo to search for
	 * @return the index, or -1 if it can't be found
	 */
	private int findPlaceholder(ConnectionInfo info)
	{
		int ix = -1;
		for (Component comp : instanceContainer)
		{
			// The first BoxPane whose info is the same instance wins.
			if (comp instanceof BoxPane) // placeholders are BoxPanes
			{
				if (info.isSameInstance((ConnectionInfo) comp
						.getAttribute(MenuAttribute.CONN_INFO)))
				{
					ix = instanceContainer.indexOf(comp);
					break;
				}
			}
		}
		return ix;
	}

	/**
	 * Create a placeholder component containing information about the instance.
	 * 
	 * @param info
	 *            The ConnectionInfo for which to generate the component
	 * @return The constructed BoxPane containing the label with instance
	 *         information
	 */
	private BoxPane makePlaceholder(ConnectionInfo info)
	{
		Discovery.ExtendedInfo di = info.getDiscoveryInfo();
		BoxPane bp = new BoxPane();
		bp.add(new ImageView(AppUtil.loadImage("database3_16.gif"))); //$NON-NLS-1$
		Label lbl = new Label(di.toString());
		bp.setAutomationID(di.toString());
		AppUtil.setStyles(lbl, "{color:" + DISCONNECTED_TEXT_COLOR + "}"); //$NON-NLS-1$ //$NON-NLS-2$
		bp.add(lbl);
		AppUtil.setStyles(bp, "{padding:{left:22}}"); //$NON-NLS-1$
		bp.setAttribute(MenuAttribute.CONN_INFO, info);

		// Handle mouse and keyboard events
		bp.getComponentMouseListeners().add(new ComponentMouseListener.Adapter()
		{
			@Override
			public void mouseOver(Component component)
			{
				setDisconnectedInstanceMouseOverState(component, true,
						(BoxPane) component == currentSelection);
			}

			@Override
			public void mouseOut(Component component)
			{
				setDisconnectedInstanceMouseOverState(component, false,
						(BoxPane) component == currentSelection);
			}
		});

		bp.getComponentMouseWheelListeners().add(new ComponentMouseWheelListener()
		{

			@Override
			public boolean mouseWheel(Component component, Mouse.ScrollType scrollType,
					int scrollAmount, int wheelRotation, int x, int y)
			{
				// Turning the wheel drops the hover look. Returning false leaves the event
				// unconsumed.
				setDisconnectedInstanceMouseOverState(component, false,
						(BoxPane) component == currentSelection);
				return false;
			}
		});

		bp.getComponentMouseButtonListeners().add(new ComponentMouseButtonListener.Adapter()
		{
			@Override
			public boolean mouseClick(Component component, Mouse.Button button, int x,
					int y, int count)
			{
				if (count == 1)
				{
					if ((currentSelection != null)
							&& (currentSelection == (BoxPane) component))
					{
						// Single click on already selected component deselects
						// it!
						setSelection(null, true);
					}
					else
					{
						setSelection((BoxPane) component, true);
					}
				}
				else if (count == 2)
				{
					// Double-click on placeholder instance displays Connect,
					// not the context menu, even if
					// the instance has previously been successfully connected.
					if (currentSelection != (BoxPane) component)
					{
						setSelection((BoxPane) component, true);
					}
					DirectorAction.getAction(Actions.connectWithPassword)
							.perform(component);
				}
				return false;
			}
		});

		appObj.contextMenu.setHandlers(bp);
		return bp;
	}

	private void scrollIntoView(final Component comp)
	{
		// Runs on the UI thread. A tree also clears other trees' selections and takes focus.
		ApplicationContext.queueCallback(new Runnable()
		{
			@Override
			public void run()
			{
				comp.scrollAreaToVisible(0, 0, 32, 16);
				if (comp instanceof TreeView)
				{
					TreeView instTree = (TreeView) comp;
					appObj.contextMenu.unselectAllTrees(instTree);
					instTree.requestFocus();
				}
			}
		});
	}

	/**
	 * Private helper method to add the initial connection given in the
	 * preferences, if any, to the current connections.
	 */
	private void populateInitialInstance()
	{
		String initialConnectionString = appObj.preferences.getInitialConnectionString();
		if (!CharUtil.isNullOrEmpty(initialConnectionString))
		{
			log.info("Initial connection string = \"%1$s\"", initialConnectionString); //$NON-NLS-1$

			// Retrieve the host ID or host name from the initial string. For
			// now, this will be in the format "hostID,username" or
			// "hostname,username".
			String[] values = initialConnectionString.split(","); //$NON-NLS-1$
			// Anything but exactly two comma-separated fields is ignored. The fields are not
			// trimmed.
			if (values.length == 2)
			{
				String hostID = values[0];
				String user = values[1];
				log.info("populateInitialInstance: host=\"%1$s\", user=\"%2$s\"", //$NON-NLS-1$
						hostID, user);

				ConnectionInfo connInfo = new ConnectionInfo(hostID);
				connInfo.setUserName(user);
				connInfo.setAuthenticationType(AuthenticationType.ANOTHER_USER);
				try
				{
					// Rig the ConnectionInfo to find the particular instance
					// for the host ID / host name given.
					ConnectionInfo.Status status = connInfo.findInstance(false);
					log.info(
							"populateInitialInstance: findInstance(%1$s) => %2$s", connInfo, status); //$NON-NLS-1$
				}
				catch (Throwable ex)
				{
					log.except("populateInitialInstance: trying to find instance", //$NON-NLS-1$
							ex);
				}
				finally
				{
					// In finally, so the initial connection is listed even when findInstance
					// fails, and then shows as a placeholder. Being ANOTHER_USER, it is only ever
					// queued by populateInstanceTree, never connected there directly.
					currentInstances.add(connInfo);
					initialConnInfo = connInfo;
				}
			}
		}
	}

	/**
	 * Flesh out the current connections in this class from the preferences.
	 * Any previous 'current' connections will be removed.
	 * 
	 * @param refresh
	 *            Indicates whether or not to refresh from a previous value
	 * @param showOSAuthMessage
	 *            Whether to show an information message if the user will be
	 *            (silently) connected as the current OS user.
	 */
	public void populateInstanceTree(boolean refresh, boolean showOSAuthMessage)
	{
		localInstances = getLocalInstances();
		if (localInstances.isEmpty())
		{
			// Try to enable the "Find Local" button
			File pathMgmtsvr = PathUtilities.getUtilityPath(PathUtilities.getIISystem(),
					"iimgmtsvr"); //$NON-NLS-1$
			// The button is offered only when no local instance was found and the iimgmtsvr
			// utility exists.
			if (pathMgmtsvr != null)
			{
				handleFindLocalButton(true, pathMgmtsvr);
			}
		}
		else
		{
			// Remove the "Find Local" button, if present
			handleFindLocalButton(false, null);
		}

		// The list is rebuilt in order: initial connection first, then saved entries, then newly
		// discovered local instances.
		currentInstances.clear();
		populateInitialInstance();

		String[] lastInstances = appObj.preferences.getCurrentConnections();
		if (lastInstances != null)
		{
			// Copy the list of last current instances to "currentInstances",
			// skipping duplicate entries.
			Set<String> instanceSet = new HashSet<>();
			if (initialConnInfo != null)
			{
				// The initial connection's ID is seeded first, so a saved entry for the same
				// instance is dropped in its favour. IDs are the first CSV field, e.g. "ID,user"
				// gives "ID".
				String serialForm = initialConnInfo.toSerializableForm();
				String instanceID = CharUtil.getFirstFromCSV(serialForm);
				log.info("initial connection instanceID = \"%1$s\"", instanceID); //$NON-NLS-1$
				instanceSet.add(instanceID);
			}
			for (String instance : lastInstances)
			{
				String instanceID = CharUtil.getFirstFromCSV(instance);
				log.info("last connection instanceID = \"%1$s\"", instanceID); //$NON-NLS-1$
				if (!instanceSet.contains(instanceID))
				{
					log.info(
							"adding connection (not duplicate) instanceID = \"%1$s\"", instanceID); //$NON-NLS-1$
					instanceSet.add(instanceID);
					currentInstances.add(ConnectionInfo.fromSerializableForm(instance));
				}
				else
				{
					log.info(
							"removing lastInstances duplicate entry: '%1$s'", instance); //$NON-NLS-1$
				}
			}
		}

		// Add any local instances found by the discovery, that aren't already
		// in the current connections list, to the user interface
		for (Discovery.ExtendedInfo di : localInstances)
		{
			boolean found = false;
			for (ConnectionInfo info : currentInstances)
			{
				// A matching entry takes the freshly discovered info; unmatched local instances
				// are appended after the saved ones.
				if (info.getDiscoveryInfo().equals(di))
				{
					info.setDiscoveryInfo(di);
					found = true;
					break;
				}
			}
			if (!found)
			{
				currentInstances.add(new ConnectionInfo(di));
			}
		}
		// The deduplicated list is saved before any connection attempt.
		updateCurrentInstances();

		boolean connectLocal = appObj.preferences.getConnectAttempt();
		boolean connectAll = appObj.preferences.getConnectAll();
		log.debug(
				"Populating tree with %1$d current instances, connectLocal=%2$s, connectAll=%3$s", //$NON-NLS-1$
				currentInstances.size(), connectLocal, connectAll);
		for (ConnectionInfo info : currentInstances)
		{
			Discovery.ExtendedInfo di = info.getDiscoveryInfo();
			int ix = -1;
			// && binds tighter than ||, so this reads (no InstanceInfo and no placeholder) or
			// (placeholder exists and the instance is local). findPlaceholder runs only when no
			// InstanceInfo exists. Otherwise ix stays -1 and the entry is skipped as already
			// connected. Local entries with a placeholder are tried again on every pass; remote
			// ones with a placeholder are left alone.
			if ((InstanceInfo.getInstance(info) == null)
					&& ((ix = findPlaceholder(info)) < 0) || ((ix >= 0) && info.getLocal()))
			{
				boolean connected = false;
				if (connectLocal && (info.getLocal() || connectAll))
				{
					if (info.getAuthenticationType() == AuthenticationType.CURRENT_USER)
					{
						// Try to connect again, as current user
						try
						{
							info.setDiscoveryInfo(di);
							// With a placeholder present, the info is passed as its own old info,
							// so the new tree takes the placeholder's slot instead of being
							// appended.
							addInstanceToObjectExplorer(info, (ix >= 0) ? info : null,
									false, showOSAuthMessage);
							connected = true;
						}
						catch (Throwable ex)
						{
							// On a failure with a display and outside a refresh, the error is
							// shown, queued connections are cleared and population stops here.
							// Later entries get no placeholder in this pass. During a refresh or
							// without a display the failure is only logged and the loop goes on.
							if (appObj.displayAvailable && !refresh)
							{
								MessageDialog.showException(appObj.mainWindow, ex);

								// Clear all other queued connections
								appObj.clearQueuedConnections();
								return;
							}
							log.except(ex);
						}
					}
					else
					{
						// Any other authentication type is queued, not attempted here.
						appObj.addQueuedConnection(info);
					}
				}
				log.debug("Instance: %1$s, connected=%2$s, index=%3$d", info, connected, //$NON-NLS-1$
						ix);
				// A placeholder is added only when the entry did not connect now and has none yet,
				// so queued connections show a placeholder until they connect.
				if (!connected && (ix < 0))
				{
					BoxPane bp = makePlaceholder(info);
					instanceContainer.add(bp);
					scrollIntoView(bp);
				}
			}
		}
	}

	/**
	 * Establish visual effects for status of disconnected instance based on
	 * mouse over and/or click state.
	 * 
	 * @param component
	 *            Component for which to toggle the status
	 * @param mouseOver
	 *            Indicate whether or not the mouse is over this component
	 * @param selected
	 *            Indicate whether or not this component is selected
	 */
	private void setDisconnectedInstanceMouseOverState(Component component,
			boolean mouseOver, boolean selected)
	{
		// Want visual effect on BoxPane to change to indicate mouse over
		int backgroundColorIndex;
		int textColorIndex;

		// Selected takes precedence over hover, so the selection stays visible under the pointer.
		if (selected)
		{
			backgroundColorIndex = SELECTED_BACKGROUND_COLOR;
			textColorIndex = SELECTED_TEXT_COLOR;
		}
		else if (mouseOver)
		{
			backgroundColorIndex = HIGHLIGHTED_DISCONNECTED_BACKGROUND_COLOR;
			textColorIndex = HIGHLIGHTED_DISCONNECTED_TEXT_COLOR;
		}
		else
		{
			backgroundColorIndex = DISCONNECTED_BACKGROUND_COLOR;
			textColorIndex = DISCONNECTED_TEXT_COLOR;
		}

		AppUtil.setStyles(component,
				String.format("{backgroundColor:%1$s}", backgroundColorIndex)); //$NON-NLS-1$

		// The object is actually a BoxPane that contains an image and
		// a label, so we need to change the color of the label
		BoxPane bp = as(BoxPane.class, component);
		if (bp != null)
		{
			// Only BoxPanes laid out as in makePlaceholder (image, then label) get the label
			// recoloured; others change background only.
			if (bp.getLength() >= 2)
			{
				Label lbl = as(Label.class, bp.get(DISCONNECTED_INSTANCE_LABEL_INDEX));
				if (lbl != null)
				{
					AppUtil.setStyles(lbl,
							String.format("{color:%1$s}", textColorIndex)); //$NON-NLS-1$
				}
			}
		}
	}

	private boolean connectedOK = false;
	private int confirmationDialogResult = -1;

	/**
	 * Prompt the user to start a local IIMGMTSVR, then start it if the user
	 * responds yes to the query
	 * 
	 * @param iName
	 *            InstanceName
	 * 
	 * @return true if local IIMGMTSVR started and detected
	 */
	private boolean promptStartLocalIIMGMTSVR(final InstanceName iName)
	{
		// connectedOK is reset on every call. True comes back only on Windows with a display,
		// after the service exists, the user answers Yes, it starts and discovery sees it.
		connectedOK = false;
		if (!Environment.isWindows())
		{
			return connectedOK;
		}
		if (!appObj.displayAvailable)
		{
			return connectedOK;
		}
		try
		{
			Process p = Runtime.getRuntime().exec(
					"sc query Manager_Service_" + iName.getInstallationCode()); //$NON-NLS-1$
			p.waitFor();
			final int exitValue = p.exitValue();
			// A non-zero exit from sc query ends here with false. The alert is queued to the UI
			// thread and the user is not prompted.
			if (exitValue != 0)
			{
				ApplicationContext.queueCallback(new Runnable()
				{
					@Override
					public void run()
					{
						DialogUtil.showSimpleAlert(MessageType.ERROR, Intl
								.formatString(
										"connectDialog.errorMessageServiceNotFound", //$NON-NLS-1$
										iName.toString(), exitValue),
								appObj.mainWindow);
					}
				});
				return connectedOK;
			}
		}
		catch (IOException e1)
		{
			// return if error
			return connectedOK;
		}
		catch (InterruptedException e2)
		{
			// return if error
			return connectedOK;
		}

		final ReentrantLock lock = new ReentrantLock();
		final Condition wait = lock.newCondition();
		final Alert alert = new Alert(MessageType.QUESTION,
				Intl.formatString("connectDialog.promptStartIIMGMTSVR", iName.toString()), //$NON-NLS-1$
				null);
		Alert.OptionSequence options = alert.getOptions();
		// Removing the single default option leaves Yes at index 0 and No at index 1, which the
		// result check below relies on.
		options.remove(0, 1);
		options.add(Intl.getString("saveFilePrompt.yes")); //$NON-NLS-1$
		options.add(Intl.getString("saveFilePrompt.no")); //$NON-NLS-1$
		alert.setSelectedOptionIndex(0);
		alert.setPreferredWidth(480);
		ApplicationContext.queueCallback(new Runnable()
		{
			@Override
			public void run()
			{
				DialogUtil.openChildDialog(alert, appObj.mainWindow,
						new DialogCloseListener()
						{
							@Override
							public void dialogClosed(Dialog dialog, boolean modal)
							{
								Alert alert = (Alert) dialog;
								// Closing the dialog without a choice counts as 1, the No option.
								confirmationDialogResult = dialog.getResult() ? alert
										.getSelectedOptionIndex() : 1;
										lock.lock();
										try
										{
											wait.signal();
										}
										finally
										{
											lock.unlock();
										}
							}
						});
			}
		});
		lock.lock();
		try
		{
			// Blocks the calling thread until the dialog listener signals. The dialog is opened
			// through queueCallback, so this method must not run on the UI thread, or the dialog
			// never opens.
			wait.await();
		}
		catch (InterruptedException e1)
		{
		}
		finally
		{
			lock.unlock();
		}
		if (confirmationDialogResult == 0)
		{
			int errorval = 0;
			try
			{
				Process p = Runtime.getRuntime().exec(
						"sc start Manager_Service_" + iName.getInstallationCode()); //$NON-NLS-1$
				p.waitFor();
				// The exit code is read only after discovery has been polled, so success needs
				// both a zero exit from sc start and an instance found within the wait.
				boolean started = waitforIIMGMTSVR();
				errorval = p.exitValue();
				if ((errorval == 0) && started)
				{
					connectedOK = true;
				}
			}
			catch (IOException | InterruptedException e1)
			{
				// Do nothing
			}

			// The alert appears only for a non-zero exit. A zero exit with no instance discovered,
			// or an exception (errorval stays 0), returns false with no alert.
			if (errorval != 0)
			{
				final String errorMsg = Intl.formatString(
						"connectDialog.errorStartIIMGMTSVR", iName.toString(), errorval); //$NON-NLS-1$
				ApplicationContext.queueCallback(new Runnable()
				{
					@Override
					public void run()
					{
						DialogUtil.showSimpleAlert(MessageType.ERROR, errorMsg,
								appObj.mainWindow);
					}
				});
			}
		}
		return connectedOK;
	}

	public InstanceInfo establishConnection(ConnectionInfo info, ConnectionInfo oldInfo)
			throws Throwable
	{
		return establishConnection(info, oldInfo, true);
	}

	/**
	 * Establish connection
	 * 
	 * @param info
	 *            new ConnectionInfo object
	 * @param oldInfo
	 *            old connection info to be replaced, if any
	 * @param showOSAuthMessage
	 *            True if the message about connecting with the OS credential
	 *            should be displayed.
	 * @return InstanceInfo instance of InstanceInfo
	 * @throws Throwable
	 *             thrown from the caller
	 */
	public InstanceInfo establishConnection(ConnectionInfo info, ConnectionInfo oldInfo,
			boolean showOSAuthMessage) throws Throwable
	{
		InstanceName iName = info.getInstanceName();
		// hostName is used only in error messages.
		String hostName = (info.getServerType() == ServerType.REMOTE) ? iName
				.getServerName() : "local"; //$NON-NLS-1$
		String installationCode = iName.getInstallationCode();

		while (true)
		{
			ConnectionInfo.Status status = info.findInstance(false);
			switch (status)
			{
			case OK:
				InstanceInfo ii = addInstanceToObjectExplorer(info, oldInfo, true,
						showOSAuthMessage);
				// The next queued connection starts only after this one succeeds, so queued
				// connections run one at a time.
				ApplicationContext.queueCallback(new Runnable()
				{
					@Override
					public void run()
					{
						appObj.performNextQueuedConnection();
					}
				});
				return ii;
			case NO_INSTANCES:
				// For a local instance a discovery update is tried first, and the start prompt
				// only if that fails. Remote instances throw at once. The NOT_FOUND cases below
				// follow the same rule.
				if (info.getLocal() && info.update() || info.getLocal()
						&& promptStartLocalIIMGMTSVR(iName))
				{
					// break leaves only the switch; the while loop calls findInstance again with
					// the updated info.
					break; // Discovery successful, keep going
				}
				throw new ConnectionException(Intl.formatString(
						"connectDialog.errorMessageNoInstances", hostName), hostName); //$NON-NLS-1$
			case EMPTY_CODE:
				throw new ConnectionException(Intl.formatString(
						"connectDialog.errorMessageNeedCode", hostName), hostName); //$NON-NLS-1$
			case NOT_FOUND_SINGLE:
				if (info.getLocal() && info.update() || info.getLocal()
						&& promptStartLocalIIMGMTSVR(iName))
				{
					break; // Discovery successful, keep going
				}
				throw new ConnectionException(Intl.formatString(
						"connectDialog.errorMessageNotFound", hostName), hostName); //$NON-NLS-1$
			case NOT_FOUND_MULTIPLE:
				if (info.getLocal() && info.update() || info.getLocal()
						&& promptStartLocalIIMGMTSVR(iName))
				{
					break; // Discovery successful, keep going
				}
				throw new ConnectionException(Intl.formatString(
						"connectDialog.errorMessageInstanceNotFound", installationCode, //$NON-NLS-1$
						hostName), hostName);
			}
		}
	}

	public void updateConnection(ConnectionInfo oldInfo, ConnectionInfo ci)
	{
		// This overload searches currentInstances, so ix is a list index, not a container index.
		// Replacing in place keeps the saved order.
		int ix = findInstance((oldInfo == null) ? ci : oldInfo);
		if (ix < 0)
		{
			currentInstances.add(ci);
		}
		else
		{
			currentInstances.set(ix, ci);
		}
		updateCurrentInstances();
	}

	/**
	 * Volatile because these are written on the calling thread and read in callbacks queued to the
	 * UI thread.
	 */
	private volatile int currentInstanceIndex = -1;
	private volatile ConnectionInfo currentInfo = null;

	/**
	 * Records in currentInstanceIndex the container slot the new tree will take, with -1 meaning
	 * append. With an old info, that info's placeholder is used. With an existing connected tree,
	 * the tree is swapped for a placeholder at the same index, and currentInfo becomes its info so
	 * updateConnection replaces that entry. Otherwise the new info's own placeholder is used.
	 */
	private void findExistingAndMakePlaceholder(ConnectionInfo ci, InstanceInfo existingInstance)
	{
		if (currentInfo != null)
		{
			// An old connection is being replaced
			currentInstanceIndex = findPlaceholder(currentInfo);
			log.debug("currentInstanceIndex from findPlaceholder = %1$d", currentInstanceIndex); //$NON-NLS-1$
		}
		else if (existingInstance != null)
		{
			currentInfo = existingInstance.getConnectionInfo();
			currentInstanceIndex = findInstance(existingInstance);
			log.debug("currentInstanceIndex from findInstance = %1$d", currentInstanceIndex); //$NON-NLS-1$
			if (currentInstanceIndex >= 0)
			{
				// We found an existing connected TreeView.
				// Remove the tree view and replace it with a disconnected
				// placeholder.
				BoxPane bp = makePlaceholder(currentInfo);
				instanceContainer.remove(currentInstanceIndex, 1);
				instanceContainer.insert(bp, currentInstanceIndex);
				scrollIntoView(bp);
			}
		}
		else
		{
			currentInstanceIndex = findPlaceholder(ci);
			log.debug("currentInstanceIndex from findPlaceholder = %1$d", currentInstanceIndex); //$NON-NLS-1$
		}
	}

	private void putNewInstanceIntoPlace(ConnectionInfo ci, TreeView instTree, InstanceInfo ii,
			boolean addCInfo, boolean showOSAuthMessage)
	{
		appObj.contextMenu.setHandlers(instTree);

		log.debug("currentInstanceIndex inside putNewInstanceIntoPlace = %1$d", //$NON-NLS-1$
				currentInstanceIndex);
		if (currentInstanceIndex >= 0)
		{
			// The cast relies on currentInstanceIndex naming a placeholder's slot, as
			// findExistingAndMakePlaceholder sets it. Selection is cleared first so
			// currentSelection does not point at a removed pane.
			BoxPane bp = (BoxPane) instanceContainer.get(currentInstanceIndex);
			if (bp == currentSelection)
			{
				// Clear the current selection pointer if the current selection
				// is about to be removed
				setSelection(null, false);
			}
			instanceContainer.remove(currentInstanceIndex, 1);
			instanceContainer.insert(instTree, currentInstanceIndex);
		}
		else
		{
			instanceContainer.add(instTree);
		}
		scrollIntoView(instTree);

		if (addCInfo)
		{
			// currentInfo, when set, names the entry in currentInstances to replace; otherwise ci
			// is matched or appended.
			updateConnection(currentInfo, ci);
		}

		notifyListenersOnConnect(ii);

		connectionHistoryProvider.addConnectionDetails(ci);

		if (showOSAuthMessage)
		{
			ActionInfo info = new ActionInfo(instTree);
			info.setContext(instTree);
			appObj.addQueuedAction(Actions.showOSAuthMessage, info);
		}
	}

	/**
	 * Configures an instance in the insight panel after establishing a
	 * connection.
	 * 
	 * @param ci
	 *            New connection info
	 * @param oldInfo
	 *            Old connection info to be replaced.
	 * @param addCInfo
	 *            True if the ConnectionInfo should be added to the history.
	 * @param showOSAuthMessage
	 *            True if the message about connecting with the OS credential
	 *            should be displayed.
	 * @return InstanceInfo for the added instance
	 * @throws Throwable
	 *             thrown from the caller
	 */
	public InstanceInfo addInstanceToObjectExplorer(final ConnectionInfo ci,
			ConnectionInfo oldInfo, final boolean addCInfo, final boolean showOSAuthMessage)
			throws Throwable
	{
		InstanceInfo ii = null;
		// These fields are shared with the queued callbacks below and are reset on each call.
		// findExistingAndMakePlaceholder sets the index that putNewInstanceIntoPlace then reads.
		currentInstanceIndex = -1;
		currentInfo = oldInfo;
		log.debug("currentInstanceIndex reset to -1 in addInstanceToObjectExplorer"); //$NON-NLS-1$

		try
		{
			final InstanceInfo existingInstance = InstanceInfo.getInstance(ci);
			if (existingInstance != null)
			{
				existingInstance.unloadAndRemoveInstance();
			}

			// With showOSAuthMessage set, container changes are queued to the UI thread. The two
			// callbacks run in queue order, so the slot is found before the new tree goes into it.
			// Otherwise both run directly on the calling thread.
			if (showOSAuthMessage)
			{
				ApplicationContext.queueCallback(new Runnable()
				{
					@Override
					public void run()
					{
						findExistingAndMakePlaceholder(ci, existingInstance);
					}
				});
			}
			else
			{
				findExistingAndMakePlaceholder(ci, existingInstance);
			}

			appObj.reportConnecting(ci);

			ii = new InstanceInfo(ci, filterDatabaseObjects);
			final TreeView instTree = ii.loadTree();
			AppUtil.setStyles(instTree, WHITE_BACKGROUND_STYLE);

			if (showOSAuthMessage)
			{
				final InstanceInfo newInstance = ii;
				ApplicationContext.queueCallback(new Runnable()
				{
					@Override
					public void run()
					{
						putNewInstanceIntoPlace(ci, instTree, newInstance, addCInfo,
								showOSAuthMessage);
					}
				});
			}
			else
			{
				putNewInstanceIntoPlace(ci, instTree, ii, addCInfo, showOSAuthMessage);
			}

			return ii;
		}
		catch (Throwable e)
		{
			// ii is set only once the constructor returns, so a failure in loadTree or later
			// unloads the half-built instance before rethrowing. Failures inside the queued
			// callbacks happen later and are not caught here.
			if (ii != null)
			{
				ii.unloadAndRemoveInstance();
			}
			throw e;
		}
	}

	public List<InstanceInfo> getConnectedInstances()
	{
		List<InstanceInfo> list = new ArrayList<InstanceInfo>();
		for (Component comp : instanceContainer)
		{
			if (comp instanceof TreeView)
			{
				InstanceInfo ii = InstanceInfo.getInstance((TreeView) comp);
				if (ii == null)
				{
					log.error("Unable to find InstanceInfo for TreeView %1$s", comp); //$NON-NLS-1$
				}
				list.add(ii);
			}
		}
		return list;
	}

	private int findInstance(ConnectionInfo info)
	{
		int index = 0;
		for (ConnectionInfo conn : currentInstances)
		{
			if (conn.isSameInstance(info))
			{
				return index;
			}
			index++;
		}
		return -1;
	}

	private void updateCurrentInstances()
	{
		String[] instances = new String[currentInstances.size()];
		int i = 0;
		for (ConnectionInfo info : currentInstances)
		{
			instances[i++] = info.toSerializableForm();
		}

		// A rejected value is logged and dropped. The in-memory list keeps the change even if the
		// stored preference does not.
		try
		{
			appObj.preferences.setCurrentConnections(instances);
			appObj.preferences.flush();
		}
		catch (IllegalArgumentException iae)
		{
			// Handle occasional problem with too many persisted preferences
			log.except("InstanceExplorer.updateCurrentInstances: value too long", iae); //$NON-NLS-1$
		}
	}

	/**
	 * Refreshes the tree view of the insight panel.
	 */
	public void refresh()
	{
		populateInstanceTree(true, true);
		List<InstanceInfo> instances = getConnectedInstances();
		for (InstanceInfo ii : instances)
		{
			ii.refreshTree();
		}
	}

	/**
	 * Assign the focus to a newly connected instance, now that at least one
	 * instance is connected.
	 */
	public void selectNewlyConnectedInstance()
	{
		log.debug(
				"selecting first connected instance, currentInstanceIndex = %1$d, currentTreeView = %2$s", //$NON-NLS-1$
				currentInstanceIndex, appObj.contextMenu.currentTreeView);
		TreeView newCurrentTree = null;
		// With no current tree, the first tree gets focus; otherwise the slot of the last
		// placement does.
		if (appObj.contextMenu.currentTreeView == null)
		{
			// Select the first instance tree view in the insight panel
			for (Component comp : instanceContainer)
			{
				if (comp instanceof TreeView)
				{
					newCurrentTree = (TreeView) comp;
					break;
				}
			}
		}
		else if (currentInstanceIndex >= 0)
		{
			Component comp = instanceContainer.get(currentInstanceIndex);
			if (comp instanceof TreeView)
			{
				newCurrentTree = (TreeView) comp;
			}
		}
		if (newCurrentTree != null)
		{
			log.debug("Requestion focus on %1$s...", newCurrentTree); //$NON-NLS-1$
			newCurrentTree.requestFocus();
			// Clear the current selection
			setSelection(null, false);

			// Reset so a later call does not reuse a stale slot.
			currentInstanceIndex = -1;
			log.debug("currentInstanceIndex reset to -1 in selectNewlyConnectionInstance"); //$NON-NLS-1$
		}
	}

	public int getLength()
	{
		return instanceContainer.getLength();
	}

	public int getIndex(Object obj)
	{
		if (obj instanceof ConnectionInfo)
		{
			return findPlaceholder((ConnectionInfo) obj);
		}
		else if (obj instanceof InstanceInfo)
		{
			return findInstance((InstanceInfo) obj);
		}
		return -1;
	}

	/**
	 * Move the current tree view up by one in the insight panel, and move the
	 * connection info accordingly in the current connections list
	 * 
	 * @param instance
	 *            InstanceInfo for the connected instance to move up
	 * @param info
	 *            ConnectionInfo for the new place in currentInstances
	 */
	public void moveConnectionUp(InstanceInfo instance, ConnectionInfo info)
	{
		// The container index and the currentInstances index are found separately because the
		// container can also hold the Find Local button, so the two orders need not match. Index 0
		// cannot move up.
		int index = (instance != null) ? getIndex(instance) : getIndex(info);
		if (index >= 1)
		{
			Sequence<Component> removed = instanceContainer.remove(index, 1);
			Component comp = removed.get(0);
			instanceContainer.insert(comp, index - 1);
			scrollIntoView(comp);

			// Move the current connection up in the list of current instances
			if ((index = findInstance(info)) >= 1)
			{
				currentInstances.remove(index);
				currentInstances.add(index - 1, info);
				updateCurrentInstances();
			}
		}
	}

	/**
	 * Move the current tree view down by one in the insight panel, and move the
	 * connection info accordingly in the current connections list
	 * 
	 * @param instance
	 *            InstanceInfo for the connected instance to move down
	 * @param info
	 *            ConnectionInfo for the new place in currentInstances
	 */
	public void moveConnectionDown(InstanceInfo instance, ConnectionInfo info)
	{
		int index = (instance != null) ? getIndex(instance) : getIndex(info);
		// The last component and the last list entry cannot move down.
		if (index >= 0 && index < instanceContainer.getLength() - 1)
		{
			Sequence<Component> removed = instanceContainer.remove(index, 1);
			Component comp = removed.get(0);
			instanceContainer.insert(comp, index + 1);
			scrollIntoView(comp);

			// Move the current connection down in the list of current instances
			if ((index = findInstance(info)) >= 0
					&& index < currentInstances.size() - 1)
			{
				currentInstances.remove(index);
				currentInstances.add(index + 1, info);
				updateCurrentInstances();
			}
		}
	}

	/**
	 * Remove a connection from the insight panel and the current insatnces.
	 * 
	 * @param info
	 *            ConnectionInfo for the connection to remove
	 * @return True if the connection was removed, false if not
	 */
	public boolean removeConnection(ConnectionInfo info)
	{
		int ix = findInstance(info);
		if (ix >= 0)
		{
			currentInstances.remove(ix);
			updateCurrentInstances();
			// Only a placeholder is removed here; a connected tree must already be gone, as in
			// disconnectOrRemove.
			if ((ix = findPlaceholder(info)) >= 0)
			{
				BoxPane bp = (BoxPane) instanceContainer.get(ix);
				if (bp == currentSelection)
				{
					// Clear the current selection pointer if the current
					// selection is about to be removed
					setSelection(null, false);
				}
				instanceContainer.remove(ix, 1);
			}
			return true;
		}
		return false;
	}

	/**
	 * Disconnect a connected instance.
	 * 
	 * @param ii
	 *            The InstanceInfo to disconnect
	 * @param remove
	 *            True if it is to be removed as well
	 * @return True if the instance was disconnected, false if not
	 */
	public boolean disconnectOrRemove(InstanceInfo ii, boolean remove)
	{
		if (ii != null)
		{
			try
			{
				appObj.disconnectQueryDocuments(ii);
				ii.unloadAndRemoveInstance();
				// Only a tree still in the container counts as disconnected; otherwise false is
				// returned and listeners are not notified.
				int index = instanceContainer.remove(ii.getTreeView());
				if (index < 0)
				{
					return false;
				}
				if (ii == appObj.currentInstance)
				{
					appObj.currentInstance = null;
					appObj.updateDatabaseList(appObj.currentInstance);
				}
				ConnectionInfo info = ii.getConnectionInfo();
				if (remove)
				{
					removeConnection(info);
				}
				else
				{
					// The placeholder takes the tree's slot and becomes the selection.
					BoxPane bp = makePlaceholder(info);
					instanceContainer.insert(bp, index);
					scrollIntoView(bp);
					setSelection(bp, false);
				}
				notifyListenersOnDisconnect(ii);
				return true;
			}
			catch (Throwable e)
			{
				MessageDialog.showException(appObj.mainWindow, e);
				return false;
			}
		}
		return false;
	}

	/**
	 * Disconnect or remove one or more instances, optionally prompting the user
	 * for confirmation.
	 * 
	 * @param instance
	 *            InstanceInfo to disconnect or remove
	 * @param remove
	 *            True if the instance is also to be removed
	 */
	public void promptAndDisconnectOrRemove(final InstanceInfo instance, final boolean remove)
	{
		if (instance != null)
		{
			if (appObj.preferences.getPromptBeforeDisconnecting())
			{
				final Alert alert = new Alert(MessageType.QUESTION, Intl.formatString(
						"disconnectPrompt.forOne", instance.toShortName()), null); //$NON-NLS-1$
				Alert.OptionSequence options = alert.getOptions();
				options.remove(0, 1);
				options.add(Intl.getString("saveFilePrompt.yes")); //$NON-NLS-1$
				options.add(Intl.getString("saveFilePrompt.no")); //$NON-NLS-1$
				alert.setSelectedOptionIndex(0);

				alert.setPreferredWidth(400);

				DialogUtil.openChildDialog(alert, appObj.mainWindow,
						new DialogCloseListener()
						{
							@Override
							public void dialogClosed(Dialog dialog, boolean modal)
							{
								// Only Yes (index 0) acts; No or closing the dialog does nothing.
								if (dialog.getResult())
								{
									Alert alert = (Alert) dialog;
									int index = alert.getSelectedOptionIndex();
									switch (index)
									{
									case 0:
										disconnectOrRemove(instance, remove);
										break;

									default:
										break;
									}
								}
							}
						});
			}
			else
			{
				disconnectOrRemove(instance, remove);
			}
		}
		else
		{
			// Disconnect or remove multiple connected instances
			new DisconnectDialog(appObj, remove);
		}
	}

	/**
	 * Disconnect all connected instances.
	 * 
	 * @return True if all instances were disconnected
	 */
	public boolean disconnectAll()
	{
		for (InstanceInfo ii : getConnectedInstances())
		{
			// Stops at the first failure, leaving the rest connected. The list is built before the
			// loop, so removals do not disturb iteration.
			if (!disconnectOrRemove(ii, false))
			{
				return false;
			}
		}

		return true;
	}

	private static <T> T as(Class<T> t, Object o)
	{
		// Returns null for null or any other type instead of throwing.
		return t.isInstance(o) ? t.cast(o) : null;
	}
}
