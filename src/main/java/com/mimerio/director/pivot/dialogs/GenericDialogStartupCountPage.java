/*
 * Shows a startup count as text. afterBind sets the localized title, and init writes the integer
 * into the text input.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.TextInput;

public class GenericDialogStartupCountPage extends GenericDialogPage<Integer> {
    @BXML
    Label dialogPageTitleLabel;

    @BXML
    TextInput textInput;

    private String dialogPageTitle =
        Intl.getString("genericDialogStartupCountPage.startupCount");

    public GenericDialogStartupCountPage(Integer dataObject) {
        super(dataObject);
    }

    @Override
    protected void afterBind() {
        dialogPageTitleLabel.setText(dialogPageTitle);
    }

    @Override
    protected String getContentFileName() {
        return "dialogs/generic_dialog_startup_count_page";
    }

    @Override
    protected void init() {
        // String.valueOf turns a null count into the text "null" instead of failing, so the input
        // always gets a non-null string.
        textInput.setText(String.valueOf(getDataObject()));
    }
}
