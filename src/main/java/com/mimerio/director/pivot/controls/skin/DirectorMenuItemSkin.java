/*
 * Changes how a Terra menu item handles a mouse release. When the item is active it finds the
 * MenuPopup that contains it and disables the main window. It then adds a one-time listener that
 * enables the window again when that popup closes, and finally presses the item.
 */
package com.mimerio.director.pivot.controls.skin;

import com.mimerio.director.pivot.AppUtil;

import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Container;
import org.apache.pivot.wtk.Menu;
import org.apache.pivot.wtk.MenuPopup;
import org.apache.pivot.wtk.MenuPopupStateListener;
import org.apache.pivot.wtk.Mouse;
import org.apache.pivot.wtk.skin.terra.TerraMenuItemSkin;

public class DirectorMenuItemSkin extends TerraMenuItemSkin {
    public boolean mouseUp(Component component, Mouse.Button button, int x, int y) {
        boolean conusmed = super.mouseDown(component, button, x, y);

        Menu.Item item = (Menu.Item) getComponent();

        if (item.isActive()) {

            // Walks up the parent chain and stops at the first ancestor whose class is exactly
            // MenuPopup, so a subclass does not match. If there is no such ancestor, no listener
            // is added.
            Container c = component.getParent();
            do {
                if (c.getClass() == MenuPopup.class) {
                    final MenuPopup popup = (MenuPopup) c;
                    AppUtil.getMainWindow().setEnabled(false);
                    popup.getMenuPopupStateListeners().add(new MenuPopupStateListener() {
                        @Override
                        public Vote previewMenuPopupClose(MenuPopup menuPopup, boolean b) {
                            return Vote.APPROVE;
                        }

                        @Override
                        public void menuPopupCloseVetoed(MenuPopup menuPopup, Vote vote) {

                        }

                        @Override
                        public void menuPopupClosed(MenuPopup menuPopup) {
                            // Removing itself here means each listener runs for only one close, so
                            // listeners do not pile up across presses.
                            AppUtil.getMainWindow().setEnabled(true);
                            menuPopup.getMenuPopupStateListeners().remove(this);
                        }
                    });
                    break;
                }
            } while ((c = c.getParent()) != null);


            // The item is pressed only after the close listener is in place, so the main window
            // gets enabled again when the popup closes.
            item.press();
            return conusmed;
        } else {
            return conusmed;
        }
    }

}
