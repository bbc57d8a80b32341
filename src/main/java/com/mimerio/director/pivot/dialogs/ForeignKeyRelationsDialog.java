/*
 * Collects a constraint name, delete and update rules and, through a child TablesAndColumnsDialog,
 * the referencing and referenced columns, then builds and runs an ALTER TABLE ... ADD CONSTRAINT
 * ... FOREIGN KEY statement on the table behind the given TableInfo. The constructor opens the
 * dialog only when the current user owns the table. The column button checks the name, then opens
 * the single child dialog or reopens it. A confirmed close of the child dialog and every name edit
 * recheck whether OK may be enabled. verifyFields fills the shared query buffer that performAction
 * then sends, and actionCompleted reloads the table's keys and constraints.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.Info;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.ForeignKeyObject;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.TableObject;
import com.mimerio.query.AdHocQueryHandler;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.EnumList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.ImageView;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;

public class ForeignKeyRelationsDialog extends GenericDialog
{

    // user interface elements specific to this dialog window
    @BXML
    public TextInput foreignKeyName;
    @BXML
    public PushButton tableColSpec;
    @BXML
    public ListButton updateRule;
    @BXML
    public ListButton deleteRule;
    @BXML
    public Label specificationWarningLabel;
    @BXML
    public ImageView specificationWarningImageView;

   // Info tile instance to run commands
   protected Info infoInstance = null;

   // references to other objects 
   private TableObject tableObj;
   private TableInfo tableInfo;;
   private DatabaseObject dbObj;
   private InstanceObject instObj;
   /**
    * Inside the anonymous listeners `this` means the listener, so this field is how they pass the
    * outer dialog to TablesAndColumnsDialog.
    */
   private ForeignKeyRelationsDialog foreignKeyRelationsDialog = this;;
   /**
    * Stays null until the column button is first pressed, then is reused; null counts as an
    * incomplete specification in both handleSpecificationWarningAndOkButton and verifyFields.
    */
   private TablesAndColumnsDialog tablesAndColumnsDialog;
   
   // simple data members specific to this dialog
   private ForeignKeyObject foreignKeyObj;
   /**
    * Cleared and rebuilt by each successful verifyFields and read by performAction, so
    * verifyFields must run first.
    */
   private StringBuilder query;
   
   // constants
   private enum ActionType
   {
       /**
        * toString gives the SQL text that is appended directly after ON DELETE or ON UPDATE;
        * SET_NULL, for example, yields "SET NULL" with a space.
        */
       NO_ACTION ("NO ACTION"),
       CASCADE ("CASCADE"),
       RESTRICT("RESTRICT"),
       SET_NULL("SET NULL");
       
       private String action;
       
       ActionType(String action) 
       { this.action = action; }
       
       public String toString() 
       { return this.action; }
       
       /**
        * Holds all four constants in declaration order, so index 0, which init selects, is NO
        * ACTION.
        */
       public static List<ActionType> getIngresActions()
       { return new EnumList<ActionType>(ActionType.class); }
       
       /**
        * Holds only RESTRICT; init uses it when tableInfo.ii.isVW() is true.
        */
       public static List<ActionType> getVectorwiseActions()
       {
           List<ActionType> list = new ArrayList<>();
           list.add(RESTRICT);
           return list; 
       }
   }
  

    /**
     * 
     * @param info
     */
    public ForeignKeyRelationsDialog (Info info)
    {
        super(info, "dialogs/foreign_key_relations", "%foreignKeyDialog.foreignKeyRelationsTitle", 640, 480);
        infoInstance = info;
        tableInfo = (TableInfo)infoInstance;
        tableObj = (TableObject) infoInstance.obj;
        instObj = tableObj.instance;
        this.dbObj = (DatabaseObject) tableObj.ownerObj;
        String currentUser = userName.getText();
        // Case-sensitive comparison of the user name shown in the dialog with the table owner; on
        // a mismatch an error is shown over the main window.
        if (!currentUser.equals(tableObj.owner)) 
        {
            new MessageDialog(getMainWindow(),
                              MessageType.ERROR, 
                              Intl.formatString("foreignKeyDialog.tableOwnerError", 
                              tableObj, 
                              currentUser));
            // Returning here skips init and open, so the dialog is never shown.
            return;
        }
        init();
        open();
    }
    
    private void init()
    {
        tablesAndColumnsDialog = null;
        query = new StringBuilder();
        // disable ok button 
        //
        okButton.setEnabled(false);
        
        // initialize action buttons 
       List<ActionType> actions = tableInfo.ii.isVW() ? 
                                  ActionType.getVectorwiseActions() : 
                                  ActionType.getIngresActions();
       // Both buttons share one list, and index 0 gives NO ACTION for the full list or RESTRICT
       // for the single-entry list.
       deleteRule.setListData(actions);
       updateRule.setListData(actions);
       deleteRule.setSelectedIndex(0);
       updateRule.setSelectedIndex(0);

       // define listeners for gui elements 
       tableColSpec.getButtonPressListeners().add(new ButtonPressListener() 
       {
          @Override
          public void buttonPressed(Button button)
          {
             String name = foreignKeyName.getText();
             // An empty name and a rejected name are reported in different ways; in both cases the
             // child dialog is not opened.
             if (CharUtil.isNullOrEmpty(name))
             {
                error(Intl.getString("foreignKeyDialog.constraintNameNotSetError"));
                return;
             }
             if (!isValidForeignKeyName(name))
             {
                new MessageDialog(getWindow(),
                                  MessageType.ERROR, 
                                  Intl.formatString("foreignKeyDialog.constraintFormatError",
                                                    name));
                return;
             }
             
             DialogCloseListener listener = new DialogCloseListener()
             {
                @Override
                public void dialogClosed(Dialog dialog, boolean modal)
                {
                    // if the dialog was confirmed then read the specs 
                    if (dialog.getResult())
                        handleSpecificationWarningAndOkButton();
                }
             };
             
             // The first press builds the child dialog with the current name; later presses pass
             // the possibly edited name to reopen.
             if (tablesAndColumnsDialog == null)
                 tablesAndColumnsDialog = new TablesAndColumnsDialog(infoInstance, foreignKeyRelationsDialog, name);
             else
                tablesAndColumnsDialog.reopen(name);
             
             // The listener refreshes the warning and OK state only when the child dialog was
             // confirmed.
             DialogUtil.openChildDialog(tablesAndColumnsDialog.tablesAndColumns, getWindow(), listener);             
          }
       });
       
       foreignKeyName.getTextInputContentListeners().add(new TextInputContentListener.Adapter()
       {
          @Override
          public void textChanged(TextInput textInput)
          {
             // Runs on every edit, so changing the name after the columns are chosen can disable
             // OK again.
             handleSpecificationWarningAndOkButton();
          }
       });

    }
        
    private void handleSpecificationWarningAndOkButton()
    {
        boolean specificationComplete = tablesAndColumnsDialog != null && tablesAndColumnsDialog.isSelectionComplete();    
        specificationWarningLabel.setVisible(!specificationComplete);
        specificationWarningImageView.setVisible(!specificationComplete);
        okButton.setEnabled(specificationComplete && isValidForeignKeyName(foreignKeyName.getText()));
    }
    
    /**
     * Turns the IllegalArgumentException from validateForeignKeyName into false; a null or empty
     * name returns false without calling the validator.
     */
    private boolean isValidForeignKeyName(String name)
    {
        if (!CharUtil.isNullOrEmpty(name))
        {
            try 
            {
                ForeignKeyObject.validateForeignKeyName(instObj, name);
                return true;
            } 
            catch (IllegalArgumentException e)
            { return false; }   
        }
        return false;
    }

    // verify user choices
    protected boolean verifyFields()
    {
        String ALTER_TABLE = "ALTER TABLE ";
        String ADD_CONSTRAINT = " ADD CONSTRAINT ";
        String FOREIGN_KEY = " FOREIGN KEY ";
        String REFERENCES = " REFERENCES ";
        String ON_DELETE = " ON DELETE ";
        String ON_UPDATE = " ON UPDATE ";

        // The guard is repeated here so the statement is never built from a missing or partial
        // selection.
        if (tablesAndColumnsDialog == null || !tablesAndColumnsDialog.isSelectionComplete())
        {
            new MessageDialog(getWindow(),
                              MessageType.ERROR, 
                              "%foreignKeyDialog.noKeysExistError");
            okButton.setEnabled(false);
            return false;
        }
        
        String name = this.foreignKeyName.getText();
        try 
        {
           // The name is validated again here so that the exception's own message can be shown to
           // the user.
           ForeignKeyObject.validateForeignKeyName(instObj, name);
        } 
        catch (IllegalArgumentException ex) 
        {
            MessageDialog.showException(getWindow(), ex);
            return false;
        }       
        // When the target is the primary key, no column list is added, so REFERENCES names only
        // the table.
        StringBuilder primaryKeysClause = new StringBuilder(tablesAndColumnsDialog.getUniqueKeyTable());
        if (!tablesAndColumnsDialog.isPrimaryKeyTarget())
            CharUtil.addStringList(tablesAndColumnsDialog.getUniqueKeyColumns(), primaryKeysClause);
        StringBuilder foreignKeysClause = new StringBuilder();
        CharUtil.addStringList(tablesAndColumnsDialog.getForeignKeyColumns(), foreignKeysClause);
        // build the ADD FOREIGN KEY query 
        query.setLength(0);
        // Example: table t1, name fk1, target t2's primary key and default rules give "ALTER TABLE
        // t1 ADD CONSTRAINT fk1 FOREIGN KEY <fk column list> REFERENCES t2 ON DELETE NO ACTION ON
        // UPDATE NO ACTION".
        query.append(ALTER_TABLE);
        query.append(tableObj.toString());
        query.append(ADD_CONSTRAINT);
        query.append(name);
        query.append(FOREIGN_KEY);
        query.append(foreignKeysClause);
        query.append(REFERENCES);
        query.append(primaryKeysClause);
        query.append(ON_DELETE);
        query.append(deleteRule.getSelectedItem().toString());
        query.append (ON_UPDATE);
        query.append(updateRule.getSelectedItem().toString());
        return true;
    }
    
    // run the query built in verifyFields
    protected ActionResult performAction()
    {
        InstanceObject instObj = infoInstance.ii.getInstanceObject();
        // Runs the statement built by verifyFields against the database whose real name comes from
        // dbObj.
        new AdHocQueryHandler().run(instObj, query.toString(), dbObj.getRealName(), false);
        // close dialog and refresh keys info 
        return ActionResult.CLOSE;
    }

    @Override
    protected void actionCompleted()
    {
        // Both reloads are called with true after the action so that the table's tile shows the
        // new constraint.
        tableInfo.loadKeys(true);
        tableInfo.loadConstraints(true);
    }
    
    @Override
    public HelpTopic getHelpTopic(DialogHelpInfo info)
    { return HelpTopic.NEW_FOREIGN_KEY_DIALOG; }
}
