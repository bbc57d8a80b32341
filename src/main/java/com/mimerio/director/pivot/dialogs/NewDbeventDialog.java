package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.DbEventObject;
import com.mimerio.object.InstanceObject;
import com.mimerio.query.DDLQueryHandler;
import com.mimerio.util.CharUtil;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;

/**
 * Creates a database event from a single name field.
 */
public class NewDbeventDialog extends GenericDialog {
    protected DatabaseInfo infoInstance = null;
    @BXML
    public TextInput dbEventName;

    private DatabaseObject dbObj;
    private InstanceObject instObj;
    private StringBuilder query = new StringBuilder();

    // Builds the CREATE DBEVENT statement for the entered (delimited) event name.
    private void generateQuery() {
        final String CREATE_DBEVENT_QRY = "Create DbEvent ";
        // The query is rebuilt from scratch, so each call holds only "Create DbEvent " plus the
        // current delimited name.
        query.setLength(0);
        query.append(CREATE_DBEVENT_QRY).append(instObj.delimitIdentifier(dbEventName.getText()));
    }

    public NewDbeventDialog(DatabaseInfo dbInfo) {
        super(dbInfo, "dialogs/new_dbevent",
              "%newDbEventDialog.newDbEventTitle",
              640, 480);
        infoInstance = dbInfo;
        dbObj = infoInstance.obj;
        instObj = dbObj.instance;

        // init runs before open so the OK button's initial state is set when the dialog appears.
        init();
        open();
    }

    /**
     * Post creation initialization; call of enableOKButton();
     */
    private void init() {
        DatabaseInfo dbInfo = infoInstance;
        // Called before the listener is added so OK starts disabled for an empty name.
        enableOKButton();

        // Allow Dialog to detect input (i.e., someone typing something) and enable OK button.
        dbEventName.getTextInputContentListeners().add(new TextInputContentListener.Adapter() {
            @Override
            public void textChanged(TextInput textInput) {
                enableOKButton();
            }
        });
        // Load the database's list of events.
        dbObj.getDbEvents(false);
    }

    /**
     * During class instantiation and modifications, call this method to determine current OK button
     * settings. If no event name is entered, do not enable OK button.
     */
    private void enableOKButton() {
        // The query is regenerated only for a non-empty name. Because every text change comes
        // here, it always matches the last non-empty text.
        if (!CharUtil.isNullOrEmpty(dbEventName.getText())) {
            okButton.setEnabled(true);
            generateQuery();
        }
        else {
            okButton.setEnabled(false);
        }
    }

    /**
     * @see com.mimerio.director.pivot.dialogs.GenericDialog#getHelpTopic
     *      (com.mimerio.director.pivot.DialogHelpInfo)
     */
    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo info) {
        return HelpTopic.DATABASE_EVENT_DIALOG;
    }

    /**
     * verifyFields() is called when the Dialog OK button has been pressed.  It allows for the
     * Dialog to verify that all input is correct.
     *
     * @return returns {@code true} if it is okay to perform the dialog action and {@code false}
     * otherwise (input errors).
     */
    @Override
    protected boolean verifyFields() {
        String eventName = dbEventName.getText();

        // verify that field is present and valid
        if (!CharUtil.isNullOrEmpty(eventName)) {
            try {
                // Validation errors are shown in a message dialog and return false, leaving the
                // query unexecuted.
                DbEventObject.validateDbEventName(instObj, eventName);
                return true;
            }
            catch (IllegalArgumentException ex) {
                new MessageDialog(getWindow(), MessageType.ERROR, ex.getMessage());
                return false;
            }
        }
        // A null or empty name returns false with no message; OK is disabled in that state anyway.
        return false;
    }

    /** Runs the generated DDL against the database.
     */
    @Override
    protected ActionResult performAction() {
        new DDLQueryHandler().run(instObj, query, dbObj.getRealName());
        return ActionResult.CLOSE;
    }

    @Override
    protected void actionCompleted() {
        // Reload all DBevents.
        infoInstance.loadDbEvents(true);
    }
}
