/*
 * Shows text, such as SQL, with syntax coloring and an option to pretty-print it. The constructor
 * resolves the title. afterBind sets the title, adds a Copy All context-menu item and makes each
 * checkbox press re-render the text. init attaches the colorizer and renders the text once.
 * updateText always starts from the stored string, so formatted output never replaces it.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.SyntaxColorizer;
import com.mimerio.util.Intl;
import com.mimerio.util.SQLFormatter;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.wtk.Action;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.Menu;
import org.apache.pivot.wtk.MenuHandler;
import org.apache.pivot.wtk.TextPane;
import org.apache.pivot.wtk.content.ButtonData;

/**
 * {@code GenericDialogTextPanePage} is the page of the
 * {@code GenericDialogDatabase} that displays some syntax-colored text.
 */

public class GenericDialogTextPanePage
    extends GenericDialogPage<String> {
    @BXML
    Label dialogPageTitleLabel;

    @BXML
    TextPane textPane;

    @BXML
    Checkbox prettyPrintSQL;

    /**
     * One formatter instance serves every re-render on this page.
     */
    private SQLFormatter formatter = new SQLFormatter();

    private String dialogPageTitle;

    public GenericDialogTextPanePage(String pageTitle, String dataObject) {
        super(dataObject);

        this.dialogPageTitle = Intl.getKeyString(pageTitle);
    }

    @Override
    protected void afterBind() {
        dialogPageTitleLabel.setText(dialogPageTitle);

        // Each time the menu is built, this adds a section whose single item selects all of the
        // pane's text and copies it.
        textPane.setMenuHandler(new MenuHandler.Adapter() {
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
                        textPane.selectAll();
                        textPane.copy();
                    }
                });
                menuSection.add(copyMenuItem);

                return false;
            }
        });

        // Each press re-renders from the original text, so unchecking the box brings back the
        // unformatted text.
        prettyPrintSQL.getButtonPressListeners().add(
            new ButtonPressListener() {
                @Override
                public void buttonPressed(Button button) {
                    updateText();
                }
            });
    }

    @Override
    protected String getContentFileName() {
        return "dialogs/generic_dialog_text_pane_page";
    }

    /**
     * Reads the checkbox state at call time, so it gives the right text both on the first render
     * from init and after each press.
     */
    private void updateText() {
        String text = getDataObject();

        if (prettyPrintSQL.isSelected())
            textPane.setText(formatter.formatSQL(text));
        else
            textPane.setText(text);
    }

    @Override
    protected void init() {
        // Colorize the text
        new SyntaxColorizer(textPane);

        updateText();
    }
}
