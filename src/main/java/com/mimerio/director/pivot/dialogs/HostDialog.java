/*
 * An AWT dialog that hosts a Pivot display. Its only child is a DesktopDisplayHost. When the
 * window opens, the display is registered with ApplicationContext, the optional listener is told
 * and the host takes focus. When the window closes, the display is unregistered, the listener is
 * told and the host is removed and released. The modal flag chooses application-wide modality or
 * none.
 */
package com.mimerio.director.pivot.dialogs;

import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;

import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.DesktopApplicationContext;
import org.apache.pivot.wtk.Display;

public class HostDialog extends Dialog {
    /**
     * Created with the dialog, so getDisplay works from construction until WINDOW_CLOSED clears
     * this field.
     */
    private ApplicationContext.DisplayHost displayHost = new DesktopDisplayHost();
    private DesktopApplicationContext.DisplayListener displayListener;

	public HostDialog(Window owner, boolean modal, DesktopApplicationContext.DisplayListener displayListener) {
        // With modal set, APPLICATION_MODAL blocks input to the application's other windows while
        // this dialog is shown.
        super(owner, (modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS));

        this.displayListener = displayListener;

        // Window events are needed for processWindowEvent
        enableEvents(java.awt.AWTEvent.WINDOW_EVENT_MASK);

        // Keys such as Tab then reach the hosted display as key events instead of moving AWT
        // focus.
        setFocusTraversalKeysEnabled(false);
        add(displayHost);
    }

    /* (non-Javadoc)
     * @see java.awt.Container#update(java.awt.Graphics)
     */
    @Override
	public void update(Graphics g) {
        // Paints straight away instead of going through the default update handling.
        paint(g);
    }

    public Display getDisplay() {
        return displayHost.getDisplay();
    }

    /* (non-Javadoc)
     * @see java.awt.Container#validate()
     */
    @Override
	public void validate() {
        super.validate();

        // Fire component resized event
        for (ComponentListener componentListener : getComponentListeners()) {
            // Every validate() reports a resize to all listeners with event id 0, even when the
            // size did not change, so they can react to the new layout.
            componentListener.componentResized(new ComponentEvent(this, 0));
        }
    }

    /* (non-Javadoc)
     * @see java.awt.Window#processWindowEvent(java.awt.event.WindowEvent)
     */
    @Override
	public void processWindowEvent(WindowEvent windowEvent) {
        // The superclass handles the event first, then the display bookkeeping runs.
        super.processWindowEvent(windowEvent);

        switch (windowEvent.getID()) {
            case java.awt.event.WindowEvent.WINDOW_OPENED: {
                // The display is registered before the listener is told, so the listener sees it
                // already in ApplicationContext's displays.
                ApplicationContext.getDisplays().add(displayHost.getDisplay());

                if (displayListener != null) {
                    displayListener.hostWindowOpened(displayHost.getDisplay());
                }

                displayHost.requestFocus();
                break;
            }

            case java.awt.event.WindowEvent.WINDOW_CLOSED: {
                ApplicationContext.getDisplays().remove(displayHost.getDisplay());

                if (displayListener != null) {
                    displayListener.hostWindowClosed(displayHost.getDisplay());
                }

                // Remove and release the display host
                remove(displayHost);

                // After close the dialog holds no display, so getDisplay must not be called on it
                // afterwards.
                displayHost = null;
                displayListener = null;
                break;
            }
        }
    }

}
