/*
 * A base delete dialog built around a list button of choices and a RESTRICT/CASCADE radio pair.
 * The constructor puts the object type into the name label, removes the page list rows and adds
 * the two radio buttons to one button group with RESTRICT selected; subclasses read that group.
 * Its own hooks do no work: verifyFields accepts, performAction closes and there is no help topic.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.Info;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.ButtonGroup;
import org.apache.pivot.wtk.Form;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.TablePane;

public class DeleteSelectedObjectDialog extends GenericDialog
{
    /**
     * Each constant shows localized text through toString, while getSQLText gives the constant's
     * name, such as RESTRICT, for use in SQL.
     */
    protected enum ActionEnum
    {
        RESTRICT("deleteOptions.restrict"),
        CASCADE("deleteOptions.cascade");

        private String displayText;

        ActionEnum(String key)
        {
            // The text is looked up only once, when the enum constants are created.
            this.displayText = Intl.getString(key);
        }

        public String getSQLText()
        {
            // Enum's own toString returns the constant's name, bypassing the localized override
            // below.
            return super.toString();
        }

        @Override
        public String toString()
        {
            return this.displayText;
        }
    }

    protected Info<?> obj = null;
    @BXML public ListButton objectNameInput;
    @BXML public BoxPane namePane;
    @BXML public Form deleteSelectedObjectForm;
    @BXML public BoxPane selectedUpdate;
    protected ButtonGroup buttonGroup;

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo info)
    {
        return null;
    }

    @Override
    protected boolean verifyFields()
    {
        return true;
    }

    @Override
    protected GenericDialog.ActionResult performAction()
    {
        return ActionResult.CLOSE;
    }

    @Override
    protected void actionCompleted()
    {
    }

    public DeleteSelectedObjectDialog(Info<?> info)
    {
        super(info, "dialogs/delete_selected_object", "%deleteObjectTitle", 640, 320);

        obj = info;

        String nameLabel = String.format(Form.getLabel(namePane), info.objectTypeDisplay);
        Form.setLabel(namePane, nameLabel);
        // get rid of the pageListPane (used for FKDeleteDialog)
        TablePane.RowSequence rows = navigationTablePane.getRows();
        rows.remove(pageListPaneHeaderRow);
        rows.remove(pageListPaneRow);
        buttonGroup = new ButtonGroup();
        // The enum constant is the button data, so its toString text labels the button and
        // subclasses can cast getButtonData back to ActionEnum.
        RadioButton restrict = new RadioButton(buttonGroup, ActionEnum.RESTRICT);
        RadioButton cascade = new RadioButton(buttonGroup, ActionEnum.CASCADE);
        selectedUpdate.add(restrict);
        selectedUpdate.add(cascade);
        // RESTRICT is the choice selected when the dialog opens.
        buttonGroup.setSelection(restrict);
    }
}
