/*
 * Collects a name, a constraint type and an expression, and adds that constraint to a table by
 * running an ALTER TABLE statement. The constructor shows an error and stops, without opening,
 * unless the user name in the dialog equals the table owner. init fills the type list, loads
 * constraints and keys if absent, and keeps OK enabled only while name and expression both have
 * text. verifyFields validates and builds the SQL into query, performAction runs it, and
 * actionCompleted reloads constraints and keys.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.SyntaxColorizer;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.object.ConstraintObject;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.TableObject;
import com.mimerio.query.AdHocQueryHandler;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.EnumList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;
import org.apache.pivot.wtk.TextPane;
import org.apache.pivot.wtk.TextPaneCharacterListener;

public class ConstraintRelationsDialog extends GenericDialog
{
    @BXML
    public TextInput constraintName;

    @BXML
    public ListButton constraintTypes;

    @BXML
    public TextPane constraintExpression;

    private TableObject tableObj;
    private TableInfo tableInfo;
    private DatabaseObject dbObj;
    private InstanceObject instObj;
    private StringBuilder query;
    private String constraintClause;
    private boolean fieldsAreOkay;


    /**
     * Each constant's toString is the SQL keyword placed into the statement, so PRIMARY_KEY
     * contributes "PRIMARY KEY" with its space.
     */
    private enum ConstraintType
    {
        CHECK       ("CHECK"),
        UNIQUE      ("UNIQUE"),
        PRIMARY_KEY ("PRIMARY KEY");

        private String constraintType;

        private ConstraintType(String constraintType)
        {
            this.constraintType = constraintType;
        }

        @Override
        public String toString()
        {
            return constraintType;
        }

        public static List<ConstraintType> getIngresTypes()
        {
            // EnumList holds every constant in declaration order: CHECK, UNIQUE, PRIMARY KEY.
            return new EnumList<ConstraintType>(ConstraintType.class);
        }

        public static List<ConstraintType> getVectorwiseTypes()
        {
            // This list leaves out CHECK, offering only UNIQUE and PRIMARY KEY.
            List<ConstraintType> list = new ArrayList<ConstraintType>();
            list.add(UNIQUE);
            list.add(PRIMARY_KEY);
            return list;
        }
    }


    public ConstraintRelationsDialog(TableInfo tableInfo)
    {
        super(tableInfo, "dialogs/constraint_relations", "%constraintDialog.constraintsTitle",
                640, 480);

        this.tableInfo = tableInfo;
        this.tableObj = tableInfo.obj;
        this.instObj = tableObj.instance;
        this.dbObj = (DatabaseObject) tableObj.ownerObj;

        // Do check for correct user here
        String currentUser = userName.getText();
        // On mismatch the dialog is neither initialized nor opened; only the error message is
        // shown.
        if (!currentUser.equals(tableObj.owner))
        {
            new MessageDialog(getMainWindow(), MessageType.ERROR,
                              Intl.formatString("constraintDialog.tableOwnerError", tableObj,
                                                currentUser));
            return;
        }

        init();
        open();
    }

    private void init()
    {
        // The list is chosen by tableInfo.ii.isVW(); the selected index 0 below is then CHECK for
        // the full list or UNIQUE for the shorter one.
        constraintTypes.setListData(
                tableInfo.ii.isVW() ? ConstraintType.getVectorwiseTypes() : ConstraintType.getIngresTypes());
        query = new StringBuilder();

        constraintName.setText("");

        constraintTypes.setSelectedIndex(0);

        constraintExpression.setText("");
        // Called once before the listeners are added so the OK button starts disabled while both
        // fields are empty.
        handleOkButton();

        if (tableInfo.constraints == null)
        {
            // Loaded with false only when not yet present; actionCompleted later reloads both with
            // true.
            tableInfo.loadConstraints(false);
        }

        if (tableInfo.keys == null)
        {
            tableInfo.loadKeys(false);
        }

        constraintName.getTextInputContentListeners().add(new TextInputContentListener.Adapter()
        {
            @Override
            public void textChanged(TextInput textInput)
            {
                // If all of the fields have some text then enable the OK button
                handleOkButton();
            }
        });

        new SyntaxColorizer(constraintExpression);

        // Give the TextPane an initial newline once the colorizer is attached
        constraintExpression.setText("");

        constraintExpression.getTextPaneCharacterListeners().add(
                new TextPaneCharacterListener.Adapter()
                {

                    @Override
                    public void charactersInserted(TextPane textPane, int index, int count)
                    {
                        handleOkButton();
                    }

                    @Override
                    public void charactersRemoved(TextPane textPane, int index, int count)
                    {
                        handleOkButton();
                    }
                });

    }

    private void handleOkButton()
    {
        String name = constraintName.getText();
        String expression = CharUtil.normalizeWhitespace(constraintExpression.getText());
        fieldsAreOkay = !CharUtil.isNullOrEmpty(name) && !CharUtil.isNullOrEmpty(expression);
        // The flag is kept in fieldsAreOkay because performAction checks it rather than the
        // button.
        okButton.setEnabled(fieldsAreOkay);
    }

    @Override
    protected boolean verifyFields()
    {
        final String ALTER_TABLE       = "ALTER TABLE ";
        final String ADD_CONSTRAINT    = " ADD CONSTRAINT ";
        final String ADD_CHECK         = " ADD CHECK ";
        final String SPACE             = " ";
        final String LEFT_PAREN        = "(";
        final String RIGHT_PAREN       = ")";

        // Returns false without any message when the fields are not both filled.
        if (!okButton.isEnabled())
        {
            return false;
        }

        String name = constraintName.getText();

        try
        {
          // An invalid name surfaces as IllegalArgumentException, which is shown to the user and
          // fails verification.
          ConstraintObject.validateConstraintName(instObj, name);
        }
        catch (IllegalArgumentException ex)
        {
          MessageDialog.showException(getWindow(), ex);
          return false;
        }

        /*
         * get the constraint clause from the TextArea
         */
        constraintClause = CharUtil.normalizeWhitespace(constraintExpression.getText());
        // The check only requires both characters to appear somewhere, so "(a > 0)" passes while
        // "a > 0" is rejected with the parentheses error.
        if ((constraintClause.indexOf(LEFT_PAREN) >= 0) && (constraintClause.indexOf(RIGHT_PAREN) >= 0))
        {
            // constraints should have OPEN and CLOSED parentheses to be valid!
        } else
        {
            new MessageDialog(getWindow(), MessageType.ERROR, "%constraintDialog.constraintParensError");
            return false;
        }

        /*
         * create the constraint creation SQL
         */
        query.setLength(0);

        ConstraintType constraintType = (ConstraintType) constraintTypes.getSelectedItem();
        // For table t1, name c1, type CHECK and expression "(a > 0)" this builds "ALTER TABLE t1
        // ADD CONSTRAINT c1 CHECK (a > 0)"; the table text comes from tableObj's toString, and
        // clearing first keeps a repeated OK from appending to an earlier statement.
        query.append(ALTER_TABLE).append(tableObj).append(ADD_CONSTRAINT).append(name).append(SPACE).append(
                constraintType.toString()).append(SPACE).append(constraintClause);

        return true;
    }

    @Override
    protected ActionResult performAction()
    {
        // Runs the built statement against the table's database by its real name and closes; a
        // false flag asks for another try instead.
        if (fieldsAreOkay)
        {
            InstanceObject instObj = tableInfo.ii.getInstanceObject();
            new AdHocQueryHandler().run(instObj, query, dbObj.getRealName(), false);

            return ActionResult.CLOSE;
        }

        return ActionResult.RETRY;
    }

    @Override
    protected void actionCompleted()
    {
        // Refresh the view
        tableInfo.loadConstraints(true);
        tableInfo.loadKeys(true);

    }

    @Override
    public HelpTopic getHelpTopic(DialogHelpInfo info)
    {
        return HelpTopic.NEW_CONSTRAINT_DIALOG;
    }

}
