package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.DesktopApplicationContext;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.Dimensions;
import org.apache.pivot.wtk.Mouse;
import org.apache.pivot.wtk.Display;
import org.apache.pivot.wtk.Window;

/**
 * Hosts a Pivot Dialog inside an AWT JDialog or JFrame. Host size changes are mirrored back into
 * the dialog, and closing the host closes the dialog.
 */
public class PivotDialogHost extends WindowAdapter implements ComponentListener,
		DesktopApplicationContext.DisplayListener, DialogCloseListener {
	// The expected height of the title bar - must match the Pivot title
	// bar's preferred height
	private static final int PIVOT_DIALOG_TITLE_BAR_HEIGHT = 23;

	/**
	 * The delay in milliseconds of the callback used to set the focus on the
	 * dialog's focus component.
	 */
	public static final int FOCUS_INITIAL_COMPONENT_DELAY = 50;
	
	/**
	 * Pixels subtracted when sizing the host and added back in componentResized, so the two
	 * conversions cancel. For a 400x300 dialog with insets left/right 8 and top 30, bottom 8, the
	 * host is 412x311, and resizing maps it back to 400x300.
	 */
	int reduction = 4;

	/**
	 * {@link DialogHostingMode#DIALOG} or {@link DialogHostingMode#FRAME}.
	 * Different hosting components are better in different
	 * circumstances. This primarily dictates whether the dialog opens
	 * with its own taskbar entry or not.
	 */
	private DialogHostingMode dialogHostingMode;
	/**
	 * The dialog to be hosted.
	 */
	private Dialog dialog;
	/**
	 * The window.
	 */
	private Window window = new Window();
	/**
	 * The hosting window (i.e. JDialog or JFrame).
	 */
	public java.awt.Window hostWindow;
	/**
	 * Whether the dialog is modal. Only applies to the
	 * {@link DialogHostingMode#DIALOG} dialog hosting mode.
	 */
	private boolean modal = true;
	/**
	 * The host window insets.
	 */
	Insets insets;
	/**
	 * Whether the host window is resizable or not.
	 */
	private boolean resizable = true;
	/**
	 * The component that should receive focus when the dialog first opens. Note
	 * that the initial focus is set inside a callback. This is because the Pivot
	 * dialog takes its own action on a window gaining focus; to ensure this is
	 * complete before requesting focus on the internal focus
	 * component, the focus is requested after a short delay.
	 */
	private Component focusComponent = null;
	/**
	 * Dialog life cycle listener.
	 */
	private DialogCloseListener dialogCloseListener = null;

	/**
	 * @param dialog
	 *            - the actual dialog that will display in the
	 *            DialogHostingMode
	 * @param dialogHostingMode
	 * @param focusComponent
	 *            The component that should be focused when the dialog
	 *            first opens. Note that the focus request is made inside
	 *            a callback function and hence with a delay - this is
	 *            because focus is immediately taken over by the Pivot
	 *            dialog when it first opens.
	 * @param dialogCloseListener
	 * @param resizable
	 */
	public PivotDialogHost(Dialog dialog,
			DialogHostingMode dialogHostingMode, Component focusComponent,
			DialogCloseListener dialogCloseListener, boolean resizable) {
		this.dialogHostingMode = dialogHostingMode;
		this.focusComponent = focusComponent;

		this.dialog = dialog;

		// The host window supplies the frame and resizing, so the Pivot dialog's own resizing and
		// decorators are switched off.
		AppUtil.setStyles(this.dialog, "{resizable:'false'}");
		this.dialog.getDecorators().removeAll();

		this.dialogCloseListener = dialogCloseListener;

		this.resizable = resizable; 
	}

	public Dialog open(Display display) {
		// Full-screen mode is rejected with IllegalStateException.
		if (DesktopApplicationContext.isFullScreen()) {
			throw new IllegalStateException();
		}

		// Figure out what size the dialog needs to be.
		Dimensions dimensions = dialog.getPreferredSize();

		int width = dimensions.width;
		int height = dimensions.height;
		Display newDisplay = null;

		// Position the dialog centered over the display.
		int x = 0;
		int y = 0;

		if (display == null) {
			Window mainWindow = AppUtil.getMainWindow();
			display = mainWindow == null ? null : mainWindow.getDisplay();
		}

		if (display != null) {
			java.awt.Window hostWindow = display.getHostWindow();

			// Centres on the display. A 400 wide dialog on a 1000 wide display gives x = host x +
			// 300. A dialog wider than the display gives a smaller x than the host's.
			x = hostWindow.getX()
					+ (display.getWidth() - width) / 2;

			y = hostWindow.getY()
					+ (display.getHeight() - height) / 2;

		} 

		switch (dialogHostingMode) {
		case DIALOG:
			HostDialog hostDialog = new HostDialog(display == null ? null : display.getHostWindow(), modal,
					this);
			hostDialog.setResizable(resizable);
			hostDialog.setUndecorated(false); // Enable OS-specific decorations
			hostDialog.setTitle(dialog.getTitle());
			performHostInitialization(hostDialog, width, height, x, y);

			newDisplay = hostDialog.getDisplay();

			break;
		case FRAME:
			HostFrame hostFrame = new HostFrame(this);
			hostFrame.setResizable(resizable);
			hostFrame.setUndecorated(false); // Enable OS-specific decorations
			hostFrame.setTitle(dialog.getTitle());
			performHostInitialization(hostFrame, width, height, x, y);

			newDisplay = hostFrame.getDisplay();

			break;
		default:
			break;
		}
		// The window must be open on the host's display before the dialog can be opened as its
		// owner. This object receives the dialog's close notification.
		this.window.open(newDisplay);
		dialog.open(this.window, this);
		// Moves the dialog up by the title bar height, so its Pivot title bar lies outside the
		// area left for it by the host size. The host's own title bar takes its place.
		dialog.setLocation(-2, -PIVOT_DIALOG_TITLE_BAR_HEIGHT);

		this.hostWindow.requestFocus();
		// Pivot 2.0.5 sends the mouse of every display to its capturer, so a wait cursor captured
		// on the main window must let go before this modal host waits for its dialog.
		if (Mouse.getCapturer() != null) {
			Mouse.setCursor(Cursor.DEFAULT);
			Mouse.release();
		}
		hostWindow.setVisible(true);

		return dialog;
	}

	/**
	 * Sets hostWindow and registers this object for window, component and focus events. These are
	 * removed again in dialogClosed.
	 */
	private void performHostInitialization(java.awt.Window host, int width,
			int height, int x, int y) {
		hostWindow = host;
		// Listen to events for the HostWindow
		hostWindow.addWindowListener(this);
		hostWindow.addComponentListener(this);
		hostWindow.addWindowFocusListener(this);

		// Move the host window to its required location and pack it so
		// that its insets are available, then size it to fit the dialog.
		hostWindow.setLocation(x, y);
		hostWindow.pack();
		
		insets = host.getInsets();

		Dimension dimension = new Dimension(width + insets.left
				+ insets.right - reduction, height
				+ insets.top + insets.bottom
				- PIVOT_DIALOG_TITLE_BAR_HEIGHT - reduction);
		hostWindow.setSize(dimension);
		// The minimum size equals the initial size, so the host cannot shrink below the dialog's
		// preferred size.
		hostWindow.setMinimumSize(dimension);

	}

	@Override
	public void windowClosing(WindowEvent ev) {
		// Asks the Pivot dialog to gracefully close itself.
		dialog.close(false);
	}

	@Override
	public void windowClosed(WindowEvent ev) {
	}


	/**
	 * Tear-down order: hide the host, detach the listeners before dispose, notify the caller's
	 * listener, then release the fields. Nulling insets makes later componentResized calls return
	 * early. This host cannot be reopened afterwards.
	 */
	@Override
	public void dialogClosed(Dialog dialog, boolean modal) {
		hostWindow.setVisible(false);
		hostWindow.removeWindowListener(this);
		hostWindow.removeComponentListener(this);
		hostWindow.removeWindowFocusListener(this);
		if (dialogCloseListener != null) {
			dialogCloseListener.dialogClosed(dialog, modal);
		}

		dialogCloseListener = null;
		hostWindow.dispose();
		hostWindow = null;
		insets = null;
		focusComponent = null;
		this.dialog = null;
		window = null;
	}

	/**
	 * The host window (i.e. {@link HostFrame} or {@link HostDialog}) has
	 * been opened.
	 */
	@Override
	public void hostWindowOpened(Display components) {
		// Do nothing.
	}

	/**
	 * The host window (i.e. {@link HostFrame} or {@link HostDialog}) has
	 * been closed.
	 */
	@Override
	public void hostWindowClosed(Display components) {
		if (dialog != null) {
			dialog.close();
		}
	}

	@Override
	public void componentResized(ComponentEvent e) {
		if (insets == null) {
			// Not yet initialized, or already closed.
			return;
		}

		java.awt.Window window = (java.awt.Window) e.getSource();
		Dimension dimension = window.getSize();

		// This is the inverse of the sizing in performHostInitialization.
		Dimensions dimensions = new Dimensions(dimension.width
				- insets.left - insets.right + reduction, dimension.height
				- insets.top - insets.bottom
				+ PIVOT_DIALOG_TITLE_BAR_HEIGHT + reduction);
		dialog
		.setPreferredSize(dimensions);

		// Ensure that the top-most component retains focus.
		e.getComponent().requestFocus();
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		// Do nothing.
	}

	@Override
	public void componentShown(ComponentEvent e) {
		// Do nothing.
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		// Do nothing.
	}

	/**
	 * Sets focus in the dialog.
	 */
	public void setFocus() {
		hostWindow.requestFocus();
		hostWindow.setVisible(true);
	}

	/**
	 * Only the first focus gain schedules the focus component. Every later gain focuses the dialog
	 * itself.
	 */
	boolean firstFocus = true;

	@Override
	public void windowLostFocus(WindowEvent e) {
		// Do nothing.
	}

	@Override
	public void windowGainedFocus(WindowEvent e) {
		// Runs on every focus gain, whether or not a focus component is scheduled.
		dialog.requestActive();
		if (firstFocus && focusComponent != null) {
			// The delay lets the Pivot dialog take focus first, so that
			// the focus component gets it afterwards.
			final Component focus = focusComponent;
			ApplicationContext.scheduleCallback(new Runnable() {
				@Override
				public void run() {
					focus.requestFocus();
				}
			}, FOCUS_INITIAL_COMPONENT_DELAY);
			firstFocus = false;
		} else {
			dialog.requestFocus();
		}
	}
}
