/*
 * Shows SQL text in a monospaced, syntax-colored text pane inside a dialog built from a BXML
 * template, with a checkbox choosing between raw and pretty-printed forms. setSQL stores both
 * forms, and settingsChanged picks one by the checkbox state, adjusts wrapping and the horizontal
 * scroll bar, then scrolls back to the top after a short delay. The checkbox starts selected and
 * reruns settingsChanged on each press; OK closes the dialog with a true result.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.SyntaxColorizer;
import com.mimerio.director.pivot.dialogs.CopyMenuHandler;

import java.awt.Font;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Border;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogStateListener;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.ScrollPane;
import org.apache.pivot.wtk.TextPane;

public class PreviewSQLDialog implements ButtonPressListener {

    @BXML public PushButton okButton;
    @BXML public Dialog dialogTemplate = (Dialog) AppUtil.readObject("dialogs/dataloader/preview_sql_dialog", this, PreviewSQLDialog.class);
    @BXML TextPane sqlTextPane;
    @BXML Checkbox prettyPrintCheckbox;
    @BXML ScrollPane sqlTextAreaScrollPane;
    @BXML Border textAreaBorder;

    private String sql;
    private String prettyPrintedSQL;

    /**
     * Delay in milliseconds before the pane is scrolled to the top after its text changes.
     */
    public static final int SCROLL_TO_TOP_DELAY_MILLISECONDS = 100;

    public PreviewSQLDialog() {
        prettyPrintCheckbox.setSelected(true);

        okButton.getButtonPressListeners().add(this);
        dialogTemplate.getDialogStateListeners().add(new DialogStateListener.Adapter() {

            @Override
            public Vote previewDialogClose(Dialog dialog, boolean result) {
                return Vote.APPROVE;
            }
        });

        sqlTextPane.getStyles().put("font", new Font("Monospaced", Font.PLAIN, 12));

        @SuppressWarnings("unused")
        SyntaxColorizer syntaxColorizer = new SyntaxColorizer(sqlTextPane);

        textAreaBorder.setMenuHandler(new CopyMenuHandler(sqlTextPane));

        prettyPrintCheckbox.getButtonPressListeners().add(new ButtonPressListener() {
            @Override
            public void buttonPressed(Button button) {
                settingsChanged();
            }
        });
    }

    /**
     * Both forms are kept because toggling the checkbox later can show either one.
     */
    public void setSQL(String sql, String prettyPrintedSQL) {
        this.sql = sql;
        this.prettyPrintedSQL = prettyPrintedSQL;
        settingsChanged();
    }

    private void settingsChanged() {
        boolean prettyPrint = prettyPrintCheckbox.isSelected();
        // Pretty-printed text keeps its line breaks without wrapping and gets an AUTO horizontal
        // bar; raw SQL wraps to the width with the bar set to FILL.
        AppUtil.setStyles(sqlTextPane, prettyPrint ? "{wrapText:'false'}" : "{wrapText:'true'}");
        sqlTextPane.setText(prettyPrint ? prettyPrintedSQL : sql);
        sqlTextAreaScrollPane.setHorizontalScrollBarPolicy(prettyPrint ?
                ScrollPane.ScrollBarPolicy.AUTO : ScrollPane.ScrollBarPolicy.FILL);

        // The scroll to the top-left corner and the visibility call run after
        // SCROLL_TO_TOP_DELAY_MILLISECONDS through the application's callback scheduler, not
        // inside this call.
        ApplicationContext.scheduleCallback(new Runnable() {
            @Override
            public void run() {
                sqlTextPane.scrollAreaToVisible(0, 0, 10, 10);
                sqlTextPane. setVisible(true);
            }
        }, SCROLL_TO_TOP_DELAY_MILLISECONDS);
    }

    @Override
    public void buttonPressed(Button button) {
        if (button == okButton) {
            dialogTemplate.close(true);
        }
    }
}
