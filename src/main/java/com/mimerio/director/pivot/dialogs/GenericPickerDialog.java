package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.info.Info;

import java.util.HashMap;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.Border;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogStateListener;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.TextInput;

/**
 * {@code GenericPickerDialog} is a generic dialog for letting the user pick
 * info objects to do something with.
 * 
 */
public class GenericPickerDialog implements ButtonPressListener {
    @BXML
    public PushButton okButton;

    @BXML
    public PushButton cancelButton;

    @BXML
    public Dialog dialogTemplate = (Dialog) AppUtil.readObject(
        "dialogs/generic_picker_dialog",
        this,
        GenericPickerDialog.class);

    // Choose an object if there are multiple ones available

    @BXML
    ListView infoListView;

    @BXML
    TextInput objectOwnerTextInput;

    @BXML
    TextInput objectNameTextInput;

    @BXML
    Border listViewBorder;

    @BXML
    TablePane nameAndOwnerTable;

    /**
     * Builds the dialog from dialogInfo and, on OK, writes the user's choice back into that same
     * object.
     */
    public GenericPickerDialog(final GenericPickerDialogInfo dialogInfo) {
        dialogTemplate.setTitle(dialogInfo.dialogTitle);

        listViewBorder.setTitle(dialogInfo.dialogCaption);

        okButton.getButtonPressListeners().add(this);
        cancelButton.getButtonPressListeners().add(this);

        if (!dialogInfo.isOwnerAndNameVisible) {
            nameAndOwnerTable.setVisible(false);

        } else {
            objectOwnerTextInput.setText(dialogInfo.objectOwner);
            objectNameTextInput.setText(dialogInfo.objectName);
        }

        // Choices are captured only when the dialog closes with result true; closing any other way
        // leaves dialogInfo unchanged.
        dialogTemplate.getDialogStateListeners().add(
            new DialogStateListener.Adapter() {
                @Override
                public Vote previewDialogClose(Dialog dialog, boolean result) {
                    // If the user clicked OK, capture the checked items in the
                    // list
                    if (result) {
                        // An existing names list is cleared and reused, so callers holding it see
                        // the new choice; chosenInfos is always replaced.
                        if (dialogInfo.chosenInfoNames != null)
                            dialogInfo.chosenInfoNames.clear();
                        else {
                            dialogInfo.chosenInfoNames =
                                new org.apache.pivot.collections.ArrayList<String>();
                        }

                        dialogInfo.chosenInfos =
                            new org.apache.pivot.collections.ArrayList<Info>();

                        // A checked index addresses both the list data and dialogInfo.infos, since
                        // both were built in the same order.
                        for (Integer integer : infoListView.getCheckedIndexes()) {
                            int i = (int) integer;
                            dialogInfo.chosenInfoNames.add(
                                infoListView.getListData().get(i).toString());

                            // The list view holds only names; the infos share its indexes
                            dialogInfo.chosenInfos.add(
                                dialogInfo.infos.get(i));
                        }
                    }

                    return Vote.APPROVE;
                }
            });

        // If any (valid) infos are supplied...
        if (dialogInfo.infos != null) {
            org.apache.pivot.collections.ArrayList<String> infoList =
                new org.apache.pivot.collections.ArrayList<String>();

            // Keep track of the indexes
            HashMap<String, Integer> lookup = new HashMap<>();
            int i = 0;
            for (Info info : dialogInfo.infos) {
                // With duplicate names the later index overwrites the earlier in the lookup, so
                // only that entry gets rechecked.
                infoList.add(info.obj.name);

                // Save this for later when we select the ones we want
                lookup.put(info.obj.name, i);

                i++;
            }

            infoListView.setListData(infoList);

            // Now, see if there are already infos chosen, since the last time we
            // looked (only names are saved)
            if (dialogInfo.chosenInfoNames != null) {
                // Earlier choices are matched by name against the current infos to restore their
                // checks.
                for (String name : dialogInfo.chosenInfoNames) {
                    Integer index = lookup.get(name);
                    if (index != null) {
                        infoListView.setItemChecked(index, true);
                    }
                }
            }
        }
    }

    @Override
    public void buttonPressed(Button button) {
        // OK closes with result true, which runs the capture above; cancel closes with false.
        if (button == okButton) {
            dialogTemplate.close(true);
        } else if (button == cancelButton) {
            dialogTemplate.close();
        }
    }
}
