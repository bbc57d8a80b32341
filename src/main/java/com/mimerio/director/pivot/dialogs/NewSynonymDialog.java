package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.IndexObject;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.SynonymObject;
import com.mimerio.object.TableObject;
import com.mimerio.object.ViewObject;
import com.mimerio.query.AdHocQueryHandler;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonGroup;
import org.apache.pivot.wtk.ButtonGroupListener;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.ListViewSelectionListener;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;

/**
 * Dialog used for creating a new synonym
 */
public class NewSynonymDialog extends GenericDialog {
    @BXML
    public TextInput synonymName;
    @BXML
    public ButtonGroup synonymSource;
    @BXML
    public RadioButton table;
    @BXML
    public RadioButton view;
    @BXML
    public RadioButton index;
    @BXML
    public ListView listView;

    /**
     * The selected DatabaseInfo is held in this instance by its Constructor
     */
    protected DatabaseInfo infoInstance = null;
    private DatabaseObject dbObj;
    protected InstanceObject instObj;

    // Used to hold SQL statement for creating a synonym
    private StringBuilder query = new StringBuilder();

    // Enum used for selecting sources for the new synonym (Table / View / Index)
    private enum SourceEnum {
        TABLE("table"),
        VIEW("view"),
        INDEX("index");

        private String source;

        /**
         * Labels are localized, so radio button data must carry the same localized text to match
         * in the selection listener.
         */
        SourceEnum(String sourceKey) {
            source = Intl.getString("newSynonymDialog", sourceKey);
        }

        public String getSource() {
            return source;
        }
    }

    private ArrayList<String> tableList;
    private ArrayList<String> viewList;
    private ArrayList<String> indexList;

    /**
     * Method to generate a SQL query for creating a new synonym
     * called whenever the input fields are valid or the list source is changed
     */
    private void generateQuery() {
        String CREATE_SYNONYM_QRY = "CREATE SYNONYM ";
        String FOR = " FOR ";

        // Rebuilt from scratch on every call.
        query.setLength(0);

        query.append(CREATE_SYNONYM_QRY);
        // Only the synonym name is delimited; the target is added as its list text.
        query.append(instObj.delimitIdentifier(synonymName.getText()));
        query.append(FOR);
        // With no selected item this appends the text null; verifyFields returns false in that
        // case.
        query.append((String) listView.getSelectedItem());
    }

    /**
     * Constructor for this dialog
     *
     * @param dbInfo DatabaseInfo instance
     */
    public NewSynonymDialog(DatabaseInfo dbInfo) {
        super(dbInfo, "dialogs/new_synonym", "%newSynonymDialog.newSynonymTitle", 640, 480);
        infoInstance = dbInfo;
        dbObj = infoInstance.obj;

        // init must run before open so the lists and listeners are ready.
        init();
        open();
    }

    /**
     * Method to initialize all the components on this UI & related logic
     */
    private void init() {
        instObj = this.infoInstance.ii.getInstanceObject();

        // Sets the initial OK state before any listener exists.
        enableOKButton();

        // Enable or disable OK button if a new synonymName is entered or changed
        synonymName.getTextInputContentListeners().add(new TextInputContentListener.Adapter() {
            @Override
            public void textChanged(TextInput textInput) {
                enableOKButton();
            }
        });

        // Get all the necessary data to populate ListView
        dbObj.getTables(false);
        // Tables and views are loaded up front; views and indexes are filtered only when their
        // button is first chosen.
        dbObj.getViews(false);

        tableList = new ArrayList<String>();
        viewList = new ArrayList<String>();
        indexList = new ArrayList<String>();

        // filter out sys objects and saved into an array list
        for (TableObject tObj : dbObj.tablesList) {
            if (tObj.sysObj)
                continue;

            tableList.add(tObj.toString());
        }

        synonymSource.getButtonGroupListeners().add(new ButtonGroupListener.Adapter() {
            @Override
            public void selectionChanged(ButtonGroup buttonGroup, Button previousSelection) {

                // assign selected object to a RadioButton instance
                RadioButton radioButton = (RadioButton) buttonGroup.getSelection();

                // Get the contents of a selected button
                StringBuilder selection = new StringBuilder((String) radioButton.getButtonData());

                // Compares the button's localized data with the enum's localized labels.
                if (selection.toString().equals(SourceEnum.TABLE.getSource())) {

                    setSource(tableList);

                } else if (selection.toString().equals(SourceEnum.VIEW.getSource())) {

                    // Cached while non-empty; a database with no user views is scanned again on
                    // each selection.
                    if (viewList.getLength() == 0) {

                        // filter out sys objects and saved into an array list
                        for (ViewObject vObj : dbObj.viewsList) {
                            if (vObj.sysObj)
                                continue;

                            viewList.add(vObj.toString());
                        }
                    }

                    setSource(viewList);

                } else {
                    // Index Button Selected
                    if (indexList.getLength() == 0) {
                        // filter out sys objects and saved into an array list
                        for (TableObject tObj : dbObj.tablesList) {
                            if (tObj.sysObj)
                                continue;

                            // Loads each user table's indexes; indexes of system tables are never
                            // listed.
                            tObj.getIndexes(false);
                            for (IndexObject iObj : tObj.indexes) {
                                if (iObj.sysObj)
                                    continue;

                                indexList.add(iObj.toString());
                            }
                        }
                    }

                    setSource(indexList);
                }
            }
        });

        // Listener for the listView
        listView.getListViewSelectionListeners().add(new ListViewSelectionListener.Adapter() {
            @Override
            public void selectedItemChanged(ListView listView, Object previousSelectedItem) {
                enableOKButton();
            }
        });

        // set default source as table
        setSource(tableList);
    }

    /**
     * Check to enable the OK button as soon as all fields are valid
     * synonymName and a listView selected item
     *
     * @return true if a synonym name is entered and a list item is selected
     */
    private boolean checkInputFields() {
        return !CharUtil.isNullOrEmpty(this.synonymName.getText()) &&
            this.listView.getSelectedItem() != null;
    }

    /**
     * Enabling OK button based on checkInputFields method and also responsible to generate SQL Query
     */
    private void enableOKButton() {
        if (checkInputFields()) {
            okButton.setEnabled(true);
            generateQuery();
        } else
            okButton.setEnabled(false);
    }

    /**
     * Method used to set the listView's data and also will be responsible to generate SQL query for this new synonym
     *
     * @param list List to be loaded into the ListView
     */
    void setSource(ArrayList<String> list) {
        // An empty list leaves nothing selected.
        listView.setListData(list);

        if (list.getLength() > 0)
            listView.setSelectedIndex(0);
        generateQuery();
    }

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo info) {
        return HelpTopic.SYNONYM_DIALOG;
    }

    @Override
    protected boolean verifyFields() {
        // Only the name is validated; the target always comes from the loaded lists.
        if (checkInputFields()) {
            // Call synonymName validation before creating a  new synonym
            try {
                SynonymObject.validateSynonymName(instObj, synonymName.getText());
                return true;
            } catch (IllegalArgumentException ex) {
                new MessageDialog(getWindow(),
                                  MessageType.ERROR,
                                  ex.getMessage());
                return false;
            }
        }

        return false;
    }

    @Override
    protected ActionResult performAction() {
        // Runs the text from the last generateQuery call.
        new AdHocQueryHandler().run(instObj, query, dbObj.getRealName(), false);
        return ActionResult.CLOSE;
    }

    @Override
    protected void actionCompleted() {
        // Reloads synonyms so the new one is listed.
        infoInstance.loadSynonyms(true);
    }
}
