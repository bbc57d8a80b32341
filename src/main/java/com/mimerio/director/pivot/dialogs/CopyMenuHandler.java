/*
 * Adds a Copy entry to the context menu of a text area or text pane and puts text on the clipboard
 * when it is chosen. The private helpers pass each selection call to whichever of the two types
 * the stored component is. When the menu is built, a non-empty selection makes the item copy only
 * that selection; otherwise it copies all the text by briefly selecting everything and then
 * collapsing the selection back to where it started.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.util.Intl;

import org.apache.pivot.wtk.Action;
import org.apache.pivot.wtk.Clipboard;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.LocalManifest;
import org.apache.pivot.wtk.Menu;
import org.apache.pivot.wtk.MenuHandler;
import org.apache.pivot.wtk.TextArea;
import org.apache.pivot.wtk.TextPane;
import org.apache.pivot.wtk.content.ButtonData;

public class CopyMenuHandler extends MenuHandler.Adapter
{
    private Component textComp;

    public CopyMenuHandler(Component comp)
    {
        // Any other component type makes the constructor throw IllegalArgumentException.
        textComp = comp;
        if (!(comp instanceof TextArea) && !(comp instanceof TextPane))
        {
            throw new IllegalArgumentException("Component must be TextArea or TextPane.");
        }
    }

    private String getSelectedText()
    {
        if (textComp instanceof TextArea)
        {
            return ((TextArea)textComp).getSelectedText();
        }
        else if (textComp instanceof TextPane)
        {
            return ((TextPane)textComp).getSelectedText();
        }
        // Because the constructor accepts only the two types, the null and zero fallbacks in these
        // helpers are not reached.
        return null;
    }

    private int getSelectionStart()
    {
        if (textComp instanceof TextArea)
        {
            return ((TextArea)textComp).getSelectionStart();
        }
        else if (textComp instanceof TextPane)
        {
            return ((TextPane)textComp).getSelectionStart();
        }
        return 0;
    }

    private int getSelectionLength()
    {
        if (textComp instanceof TextArea)
        {
            return ((TextArea)textComp).getSelectionLength();
        }
        else if (textComp instanceof TextPane)
        {
            return ((TextPane)textComp).getSelectionLength();
        }
        return 0;
    }

    private void selectAll()
    {
        if (textComp instanceof TextArea)
        {
            ((TextArea)textComp).selectAll();
        }
        else if (textComp instanceof TextPane)
        {
            ((TextPane)textComp).selectAll();
        }
    }

    private void setSelection(int start, int length)
    {
        if (textComp instanceof TextArea)
        {
            ((TextArea)textComp).setSelection(start, length);
        }
        else if (textComp instanceof TextPane)
        {
            ((TextPane)textComp).setSelection(start, length);
        }
    }

    @Override
    public boolean configureContextMenu(Component component, Menu menu, int x, int y)
    {
        // A new section is appended each time the menu is configured, so the Copy item sits in its
        // own section after any existing ones.
        Menu.Section copyMenuSection = new Menu.Section();
        menu.getSections().add(copyMenuSection);
        Menu.Item copyMenuItem = new Menu.Item();

        ButtonData copyButtonData = new ButtonData();

        boolean hasSelectedText = false;
        String selectedText = null;
        // The selection is read when the menu opens; a zero length skips fetching text, and a null
        // or empty result also counts as no selection.
        if (getSelectionLength() != 0)
        {
            selectedText = getSelectedText();
        }
        if (selectedText != null && selectedText.length() > 0)
        {
            hasSelectedText = true;
        }

        // The menu label follows that same check, reading copy-selected or plain copy.
        String resourceKey = hasSelectedText ? "dataLoaderWizard.copySelected" : "dataLoaderWizard.copy";

        copyButtonData.setIcon(AppUtil.loadImage("menu/copy_16.gif"));
        copyButtonData.setText(Intl.getString(resourceKey));
        copyMenuItem.setButtonData(copyButtonData);
        // A final copy lets the anonymous action capture the flag; the choice between partial and
        // full copy is fixed when the menu opens, though the selected text is read again when the
        // action runs.
        final boolean finalHasSelectedText = hasSelectedText;
        Action copyAction = new Action()
        {
            @Override
            public void perform(Component component)
            {
                    LocalManifest content = new LocalManifest();
                    String text = "";
                    if (finalHasSelectedText)
                    {
                        // If text is selected, only copy that portion
                        text = getSelectedText();
                    }
                    else
                    {
                        // If no text is selected , copy all
                        int start = getSelectionStart();
                        // Remembering the start lets the caret return there: with the caret at 5
                        // the whole text is copied and the selection ends as (5, 0).
                        selectAll();
                        text = getSelectedText();
                        setSelection(start, 0);
                    }
                    content.putText(text);
                    // The new manifest, holding only this plain text, becomes the clipboard
                    // content.
                    Clipboard.setContent(content);
            }
        };
        copyMenuItem.setAction(copyAction);
        copyMenuSection.add(copyMenuItem);

        return true;
    }

}
