/*
 * Shows plain text under a title and adds a Copy All item to the text area's context menu. The
 * constructor resolves the title through Intl.getKeyString. afterBind sets the title and installs
 * the menu handler, and init puts the string into the text area.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.wtk.Action;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.Menu;
import org.apache.pivot.wtk.MenuHandler;
import org.apache.pivot.wtk.TextArea;
import org.apache.pivot.wtk.content.ButtonData;

/**
 * {@code GenericDialogTextAreaPage} is the page of the
 * {@code GenericDialogDatabase} that displays some plain text.
 */

public class GenericDialogTextAreaPage
    extends GenericDialogPage<String> {
    @BXML
    Label dialogPageTitleLabel;

    @BXML
    TextArea textArea;

    private String dialogPageTitle;

    public GenericDialogTextAreaPage(String pageTitle, String dataObject) {
        super(dataObject);

        // The title is resolved once, at construction, so the label text is fixed before binding.
        this.dialogPageTitle = Intl.getKeyString(pageTitle);
    }

    @Override
    protected void afterBind() {
        dialogPageTitleLabel.setText(dialogPageTitle);

        // The handler runs each time a context menu is built, and each time it adds a new section
        // with one item that selects all the text and copies it.
        textArea.setMenuHandler(new MenuHandler.Adapter() {
            @Override
            public boolean configureContextMenu(
                Component component,
                Menu menu,
                int x,
                int y) {
                Menu.Section menuSection = new Menu.Section();
                menu.getSections().add(menuSection);

                Menu.Item copyMenuItem = new Menu.Item();
                ButtonData copyMenuItemButtonData =
                    new ButtonData(
                        AppUtil.loadImage("menu/copy_16.gif"),
                        Intl.getString("copyAll"));

                copyMenuItem.setButtonData(copyMenuItemButtonData);
                copyMenuItem.setAction(new Action() {
                    @Override
                    public void perform(Component source) {
                        // Selecting everything first makes copy take the whole text, not just the
                        // user's current selection, and the text stays fully selected afterwards.
                        textArea.selectAll();
                        textArea.copy();
                    }

                });
                menuSection.add(copyMenuItem);

                return false;
            }
        });

    }

    @Override
    protected String getContentFileName() {
        return "dialogs/generic_dialog_text_area_page";
    }

    @Override
    protected void init() {
        textArea.setText(getDataObject());
    }
}
