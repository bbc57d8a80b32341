package com.mimerio.director.pivot.dialogs;

import org.apache.pivot.collections.Sequence;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Container;
import org.apache.pivot.wtk.ContainerListener;
import org.apache.pivot.wtk.Display;
import org.apache.pivot.wtk.Window;
import org.apache.pivot.wtk.WindowListener;

/**
 * Display host of HostFrame and HostDialog. It keeps the title of the AWT frame or dialog it is added
 * to equal to the title of the root owner of the topmost Pivot window on its display.
 */
public class DesktopDisplayHost extends ApplicationContext.DisplayHost {
    private final WindowListener titleListener = new WindowListener.Adapter() {
        @Override
        public void titleChanged(Window window, String previousTitle) {
            updateTitle();
        }
    };

    public DesktopDisplayHost() {
        getDisplay().getContainerListeners().add(new ContainerListener.Adapter() {
            @Override
            public void componentInserted(Container container, int index) {
                ((Window)container.get(index)).getWindowListeners().add(titleListener);
                updateTitle();
            }

            @Override
            public void componentsRemoved(Container container, int index, Sequence<Component> removed) {
                for (int i = 0; i < removed.getLength(); i++) {
                    ((Window)removed.get(i)).getWindowListeners().remove(titleListener);
                }
                updateTitle();
            }
        });
    }

    /**
     * Windows without a titled root owner (tooltips, popups) are passed over.
     */
    private void updateTitle() {
        Display display = getDisplay();
        for (int i = display.getLength() - 1; i >= 0; i--) {
            String title = ((Window)display.get(i)).getRootOwner().getTitle();
            if (title != null) {
                if (getParent() instanceof java.awt.Frame) {
                    ((java.awt.Frame)getParent()).setTitle(title);
                } else if (getParent() instanceof java.awt.Dialog) {
                    ((java.awt.Dialog)getParent()).setTitle(title);
                }
                return;
            }
        }
    }
}
