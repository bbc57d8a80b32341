/*
 * Holds the settings and results of a picker dialog. The caller sets the titles, the owner and
 * object names, and the infos to offer, and the dialog writes back the names and infos the user
 * checked.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.info.Info;

import org.apache.pivot.collections.List;

/**
 * Info-object to represent the state of the GenericPickerDialog
 *
 */
public class GenericPickerDialogInfo {
    public String dialogCaption;

    public String dialogTitle;

    public String objectName;

    public List<Info> infos;

    public List<String> chosenInfoNames;

    public List<Info> chosenInfos;

    public String objectOwner;

    public boolean isOwnerAndNameVisible = true;
}
