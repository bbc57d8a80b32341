package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.util.Environment;
import com.mimerio.util.Intl;

import java.util.Stack;

import org.apache.pivot.wtk.Alert;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.FocusTraversalPolicy;
import org.apache.pivot.wtk.Menu;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.Window;

/**
 * Static methods for launching dialogs.
 *
 */
public class DialogUtil {

    /**
     * Variant for hosting on a window other than the main one.
     */
    public static PivotDialogHost openDialog(Dialog dialog, boolean makeResizable,
            Component focusOnClose, Window mainWindow) {
		return openDialog(dialog, DialogHostingMode.DIALOG, makeResizable, focusOnClose, mainWindow);
	}

    /**
     * Open a modal dialog.
     *
     * @param dialog dialog
     * @param makeResizable configures the host to be resizable
     * @param focusOnClose focus component
     * @return dialog host
     */
    public static PivotDialogHost openDialog(Dialog dialog, boolean makeResizable,
            Component focusOnClose) {
        return openDialog(dialog, DialogHostingMode.DIALOG, makeResizable, focusOnClose, null);
    }

    /**
     * Open a modal dialog.
     *
     * @param dialog dialog
     * @return dialog host
     */
    public static PivotDialogHost openDialog(Dialog dialog) {
        return openDialog(dialog, DialogHostingMode.DIALOG, false, null, null);
    }

	/**
	 * Focus owners saved when modal dialogs open, popped in close order. Frames never push, and
	 * their close never pops, so pushes and pops stay paired.
	 */
	private static Stack<Component> focusedComponentStack = new Stack<Component>();

	/**
	 * Open a frame.
	 * @param dialog dialog
	 * @param makeResizable configures the host to be resizable
	 * @param focusOnClose
	 * @return {@link PivotDialogHost} 
	 */
	public static PivotDialogHost openFrame(Dialog dialog, boolean makeResizable, Component focusOnClose) {
		return openDialog(dialog, DialogHostingMode.FRAME, makeResizable, focusOnClose, null);
	}
	
    /**
     * Open a modal dialog.
     *
     * @param dialog dialog
     * @param makeResizable configures the host to be resizable
     * @param focusOnClose focus component
     * @param mainWindow hosting window. Use only if hosting is within a hosting stage other than {@code AppUtil.getMainWindow()}
     * @return
     */
	private static PivotDialogHost openDialog(Dialog dialog, DialogHostingMode hostingMode, boolean makeResizable,
			Component focusOnClose, Window mainWindow) {

        // A null dialog opens nothing, pushes no focus and returns null.
        if (dialog == null) {
			return null;
		}

		if (hostingMode == DialogHostingMode.DIALOG) {
			// Remember the focused component
			focusedComponentStack.push(Component.getFocusedComponent());
		}
		
		final PivotDialogHost dialogHost;
		// A null mainWindow means the application main window.
		final Window mywin = (mainWindow == null ? AppUtil.getMainWindow() : mainWindow);
		if (isPivotDialogHostingEnabled()) {
			if (hostingMode == DialogHostingMode.DIALOG) {
				// Disabled only in hosted modal mode; DialogUtilCloseListener enables it again on
				// close.
				mywin.setEnabled(false);
			}
			dialogHost = new PivotDialogHost(dialog,
											 hostingMode,
											 focusOnClose,
											 new DialogUtilCloseListener(hostingMode, mywin),
											 makeResizable);

			dialogHost.open(mywin.getDisplay());
		} else {
			// Without hosting the dialog opens on the window itself and no host exists, so callers
			// get null here and must allow for it.
			dialog.open(mywin);
			if (focusOnClose != null) {
				focusOnClose.requestFocus();
			}
			dialogHost = null;
		}

		return dialogHost;
	}

	private static void requestFocusOnWindow(Window mainWindow) {
		// Queued so the focus change runs after the current event finishes, once the dialog has
		// gone.
		ApplicationContext.queueCallback(new Runnable() {
            public void run() {
                // Disassociate the focus traversal policy from the
                // main window before focusing on it, then
                // re-associate it.
                FocusTraversalPolicy policy = mainWindow.getFocusTraversalPolicy();
                mainWindow.setFocusTraversalPolicy(null);
                mainWindow.requestFocus();
                mainWindow.setFocusTraversalPolicy(policy);
            }
        });
	}
	
    /**
     * Tells whether to host dialogs inside a frame. The dialog will then
     * appear in a window, rather than an embedded modal dialog.
     */
	public static boolean isPivotDialogHostingEnabled() {
        // True only for the desktop app; otherwise dialogs are embedded in the main window.
        return Environment.isDesktopApp();
    }

    /**
     * Open a modal dialog. This is a convenience method with 
     * {@code makeResizable=true}.
     *
     * @param child dialog to show
     * @param parentWindow the parent window to launch the modal dialog from.
     * @param closeListener
     */
    public static void openChildDialog(Dialog child, Window parentWindow, DialogCloseListener closeListener) {
        openChildDialog(child, parentWindow, closeListener, true);
    }

    /**
     * @param child
     * @param parentWindow
     * @param closeListener
     * @param makeResizable
     */
    public static void openChildDialog(Dialog child, Window parentWindow, DialogCloseListener closeListener, boolean makeResizable) {
        
        // Pushed in both branches, so each child dialog needs a close that pops it again.
        focusedComponentStack.push(Component.getFocusedComponent());
        
		if (isPivotDialogHostingEnabled()) {

            DialogUtilCloseListener duCloseListener = new DialogUtilCloseListener(
                    DialogHostingMode.DIALOG, parentWindow);

			PivotDialogHost newHost = new PivotDialogHost(child, 
					DialogHostingMode.DIALOG,
                    null, closeListener, makeResizable);
			newHost.open(parentWindow.getDisplay());
            // The modal host's open returns only once the child has closed, so the owner's close
            // handling runs after the caller's closeListener.
            duCloseListener.dialogClosed(child, true);
            
		} else {
			// Without hosting the caller's closeListener is passed straight to the dialog.
			child.open(parentWindow, closeListener);
		}
	}

	/**
	 * A simple implementation of {@link DialogCloseListener}
	 */
	public static class DialogUtilCloseListener implements DialogCloseListener {

		DialogHostingMode mode;
        Window ownerWindow;
        
		/**
         * @param mode hosting mode
         * @param ownerWindow the main window. The owner window can get its
         * focus back when the dialog/frame is closed.
		 */
        public DialogUtilCloseListener(DialogHostingMode mode, Window ownerWindow) {
			this.mode = mode;
            this.ownerWindow = ownerWindow;
		}

		@Override
		public void dialogClosed(Dialog dialog, boolean modal) {
            
            if (dialog instanceof DirectorDialog) {
                DirectorDialog directorDialog = (DirectorDialog) dialog;
                if (directorDialog.dialogCloseListener != null) {
                    // The dialog's own listener runs before the owner is enabled again and before
                    // focus moves.
                    directorDialog.dialogCloseListener.dialogClosed(dialog, modal);
                }
            }
            
			if (mode == DialogHostingMode.DIALOG) {
				ownerWindow.setEnabled(true);
                requestFocusOnWindow(ownerWindow);
                // Guard against a stack drained by closes without a matching push.
                if (!focusedComponentStack.isEmpty()) {
                    final Component comp = focusedComponentStack.pop();
                    // A menu is not given focus back; a null entry means nothing had focus when
                    // the dialog opened.
                    if (comp != null && !(comp instanceof Menu)) {
                        // Queued after the window focus request, so the saved component gets focus
                        // last.
                        ApplicationContext.queueCallback(new Runnable() {

                            @Override
                            public void run() {
                                // A failed focus request is ignored; the component may no longer
                                // be able to take focus.
                                try {
                                    comp.requestFocus();
                                } catch (Exception e) {
                                    //NOOP
                                }

                            }
                        });
                    }
                }
			} else {
				// Framed dialog is now closing.
                requestFocusOnWindow(ownerWindow);
			}
		}
	}

    /**
     * Alert with the given localized message and a single localized ok option; it opens as a
     * non-resizable child of owner.
     */
    public static void showSimpleAlert(MessageType messageType, String messageKey, Window owner) {
        final Alert alert = new Alert(messageType, Intl.getKeyString(messageKey), null);
        Alert.OptionSequence options = alert.getOptions();
        // Drops the first option and adds the ok label in its place, then selects it.
        options.remove(0, 1);
        options.add(Intl.getString("ok"));
        alert.setSelectedOptionIndex(0);
        DialogUtil.openChildDialog(alert, owner, null, false);
    }

}
