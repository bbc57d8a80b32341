/*
 * A hidden AWT frame that hosts a Pivot display and takes the main window's icons. The constructor
 * copies every Picture icon of the main window, sets them on the frame, attaches a
 * DesktopDisplayHost and enables window events. processWindowEvent ties the display's lifetime to
 * the window. On open, the display joins ApplicationContext's displays, the optional listener is
 * told and the host gets focus. On close, these steps run in reverse and the host is dropped.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.DesktopApplicationContext;
import org.apache.pivot.wtk.Display;
import org.apache.pivot.wtk.media.Image;
import org.apache.pivot.wtk.media.Picture;

public class HostFrame extends Frame {
    /**
     * Exists from construction until WINDOW_CLOSED sets it to null.
     */
    private ApplicationContext.DisplayHost displayHost = new DesktopDisplayHost();
    private DesktopApplicationContext.DisplayListener displayListener;

	public HostFrame(DesktopApplicationContext.DisplayListener displayListener) {
        super();

        // Use the main window's icons for this frame
        ArrayList<BufferedImage> allIcons = new ArrayList<>();
        // Only Picture icons can give a BufferedImage; other Image kinds are skipped.
        for (Image i: AppUtil.getMainWindow().getIcons()) {
        	if(i instanceof Picture){
        		allIcons.add(((Picture)i).getBufferedImage());
        	}
        }
        // One icon goes to setIconImage and several to setIconImages, so the platform can choose a
        // size. With none, the frame keeps its default icon. Example: 16- and 32-pixel pictures
        // produce a list of two.
        if (allIcons.size() == 1) {
        	BufferedImage img = allIcons.get(0);
        	setIconImage(img);       	
        } else if (allIcons.size() > 1){
        	setIconImages(allIcons);
        }
         
        // The frame starts hidden; the code that created it decides when to show it.
        setVisible(false);

        this.displayListener = displayListener;

        // Window events are needed for processWindowEvent
        enableEvents(java.awt.AWTEvent.WINDOW_EVENT_MASK);

        // Focus traversal keys are passed on to the display as ordinary key events.
        setFocusTraversalKeysEnabled(false);
        add(displayHost);
    }

    /* (non-Javadoc)
     * @see java.awt.Container#update(java.awt.Graphics)
     */
    @Override
	public void update(Graphics g) {
        // paint(g) is called directly rather than through the default update.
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
            // Each validate() tells all component listeners that the frame was resized, with id 0,
            // after the layout has been updated.
            componentListener.componentResized(new ComponentEvent(this, 0));
        }
    }

    /* (non-Javadoc)
     * @see java.awt.Window#processWindowEvent(java.awt.event.WindowEvent)
     */
    @Override
	public void processWindowEvent(WindowEvent windowEvent) {
        // Runs the standard window handling before the display bookkeeping below.
        super.processWindowEvent(windowEvent);

        switch (windowEvent.getID()) {
            case java.awt.event.WindowEvent.WINDOW_OPENED: {
                // Registration comes before the listener call, so the listener finds the display
                // already listed.
                ApplicationContext.getDisplays().add(displayHost.getDisplay());

                if (displayListener != null) {
                    displayListener.hostWindowOpened(displayHost.getDisplay());
                }

                // Focus moves to the display host once the frame is open.
                displayHost.requestFocus();
                break;
            }

            case java.awt.event.WindowEvent.WINDOW_CLOSED: {
                // The display is unregistered before the listener hears of the close.
                ApplicationContext.getDisplays().remove(displayHost.getDisplay());

                if (displayListener != null) {
                    displayListener.hostWindowClosed(displayHost.getDisplay());
                }

                // Remove and release the display host
                remove(displayHost);

                // The host and listener are released here, so getDisplay cannot be used after the
                // frame has closed.
                displayHost = null;
                displayListener = null;
                break;
            }
        }
    }

}
