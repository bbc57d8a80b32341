/*
 * Lists a table's keys and drops the chosen one with an ALTER TABLE ... DROP CONSTRAINT statement.
 * The constructor finds the table from either a KeyInfo or a TableInfo. init then builds one
 * DeleteKey entry per storage, primary and foreign key and labels primary and foreign keys with
 * their matching constraint. It also preselects the key the dialog was opened on and disables OK
 * for storage keys. verifyFields builds the SQL from the selected entry and the RESTRICT/CASCADE
 * choice in the inherited button group; performAction runs it against the owning database, and
 * actionCompleted reloads the table's keys and constraints.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.ConstraintInfo;
import com.mimerio.director.pivot.info.Info;
import com.mimerio.director.pivot.info.KeyInfo;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.object.ConstraintObject;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.ForeignKeyObject;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.KeyObject;
import com.mimerio.object.PrimaryKeyObject;
import com.mimerio.object.StorageKeyObject;
import com.mimerio.object.TableObject;
import com.mimerio.query.QueryHandler;
import com.mimerio.util.Intl;

import java.util.Iterator;

import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.Form;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;

public class DeleteForeignKeyDialog extends DeleteSelectedObjectDialog
{
    /**
     * Holds the key the dialog was opened on, or null when it was opened on a table; it only
     * decides the initial selection.
     */
    protected KeyInfo keyInfo;
    private TableObject tableObj;
    private TableInfo tableInfo;
    private DatabaseObject dbObj;
    private String query;
    /**
     * Entries shown in the list button, ordered storage, primary, foreign; each entry's index
     * equals its position in this list.
     */
    private ArrayList<DeleteKey> dkList;
    /**
     * Primary constraints followed by references constraints, paired by position with the primary
     * and foreign keys in dkList.
     */
    private ArrayList<ConstraintObject> constraintList;
    /**
     * Position in dkList of the key to preselect; it stays 0 when no key matches keyInfo.
     */
    private int keyIndex;

    /**
     * A list entry that wraps a key with its position and the label the list button shows through
     * toString.
     */
    private static class DeleteKey
    {
        KeyObject keyObject;
        int index;
        String name;

        DeleteKey(int index, KeyObject keyObject)
        {
            this.keyObject = keyObject;
            this.index = index;
            this.name = keyObject.toString();
        }

        private KeyObject getKeyObject()
        {
            return keyObject;
        }

        private void setName(String name)
        {
            this.name = name;
        }

        private int getIndex()
        {
            return this.index;
        }

        @Override
        public String toString()
        {
            return this.name;
        }
    }

    /**
     * Runs a ready-made SQL string: the query argument is returned unchanged as the statement
     * text.
     */
    private static class KeyQueryHandler extends QueryHandler
    {
        @Override
        public String getQuery(Object queryString)
        {
            return (String)queryString;
        }
    }

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo info)
    {
        return HelpTopic.DELETE_A_FOREIGN_KEY_RELATIONSHIP;
    }

    @Override
    protected boolean verifyFields()
    {
        DeleteKey deleteKey = null;
        // Entries are matched on their stored index rather than read by position; because index
        // equals position, both give the same entry.
        int index = this.objectNameInput.getSelectedIndex();
        KeyObject keyObject;
        for (DeleteKey dk : dkList)
        {
            if (dk.getIndex() == index)
            {
                deleteKey = dk;
                break;
            }
        }
        keyObject = deleteKey.getKeyObject();
        // The selected radio button's data is an ActionEnum, and its getSQLText supplies RESTRICT
        // or CASCADE for the end of the statement.
        Button radioButton = this.buttonGroup.getSelection();
        // embedded double quotes are doubled inside the delimited identifier
        this.query = "ALTER TABLE " + tableObj.toString() + " DROP CONSTRAINT \"" + keyObject.name.replace("\"", "\"\"")
                + "\" " + ((ActionEnum) radioButton.getButtonData()).getSQLText();
        return true;
    }

    @Override
    protected void actionCompleted()
    {
        // Keys and constraints are cached separately on the table, so both are reloaded after the
        // drop.
        tableInfo.loadKeys(true);
        tableInfo.loadConstraints(true);
    }

    @Override
    protected GenericDialog.ActionResult performAction()
    {
        InstanceObject instObj = tableInfo.ii.getInstanceObject();
        // The statement runs on the table's instance against the database's real name, and the
        // dialog closes afterwards.
        new KeyQueryHandler().run(instObj, this.query, dbObj.getRealName(), false);
        return ActionResult.CLOSE;
    }

    private void init()
    {
        // The title and name label are replaced so the generic delete-selection dialog reads as a
        // key dialog.
        this.setTitle("%deleteKey.title");
        Form.setLabel(namePane, Intl.getString("deleteKey.keyName"));
        constraintList = new ArrayList<ConstraintObject>();
        // Constraints are loaded only if they are not cached yet.
        if (tableInfo.constraints == null)
        {
            tableInfo.loadConstraints(false);
        }
        // Two passes put all primary constraints before all references constraints, matching the
        // order in which keys are added below.
        for (ConstraintInfo c : tableInfo.constraints)
        {
            if (c.obj.constraintType == ConstraintObject.ConstraintType.PRIMARY)
            {
                constraintList.add(c.obj);
            }
        }
        for (ConstraintInfo c : tableInfo.constraints)
        {
            if (c.obj.constraintType == ConstraintObject.ConstraintType.REFERENCES)
            {
                constraintList.add(c.obj);
            }
        }
        int index = 0;
        // Counts storage keys so that later keys can be mapped into constraintList, which holds no
        // storage entries.
        int storageIndexMax = 0;
        keyIndex = 0;
        dkList = new ArrayList<DeleteKey>();
        KeyObject k;
        DeleteKey dk = null;
        ConstraintObject co = null;
        if (tableObj.keys == null)
        {
            tableInfo.loadKeys(false);
        }
        // With no keys, the list stays empty and OK is disabled.
        if (!tableObj.keys.isEmpty())
        {
            // First pass: storage keys take the lowest positions and get a STORAGE KEY suffix
            // instead of a constraint name.
            for (Iterator<KeyObject> iterator = tableObj.keys.iterator(); iterator.hasNext();)
            {
                k = iterator.next();
                if (k instanceof StorageKeyObject)
                {
                    if (keyInfo != null && keyInfo.obj instanceof StorageKeyObject)
                    {
                        StorageKeyObject storedKeyInfo = (StorageKeyObject)keyInfo.obj;
                        StorageKeyObject storageKey = (StorageKeyObject)k;
                        // A match with the key the dialog was opened on records that position for
                        // preselection; the same happens in the passes below.
                        if (storedKeyInfo.equals(storageKey))
                        {
                            keyIndex = index;
                        }
                    }
                    dk = new DeleteKey(index, k);
                    dk.setName(k.toString() + " (STORAGE KEY)");
                    index++;
                    storageIndexMax++;
                    dkList.add(dk);
                }
            }
            for (Iterator<KeyObject> iterator = tableObj.keys.iterator(); iterator.hasNext();)
            {
                k = iterator.next();
                if (k instanceof PrimaryKeyObject)
                {
                    if (keyInfo != null && keyInfo.obj instanceof PrimaryKeyObject)
                    {
                        PrimaryKeyObject pObj = (PrimaryKeyObject)keyInfo.obj;
                        PrimaryKeyObject pObj1 = (PrimaryKeyObject)k;
                        if (pObj.equals(pObj1))
                        {
                            keyIndex = index;
                        }
                    }
                    dk = new DeleteKey(index, k);
                    // Example: with one storage key, the first primary key gets index 1 and takes
                    // constraintList entry 1 - 1 = 0, the first primary constraint.
                    co = constraintList.get(index - storageIndexMax);
                    dk.setName(k.toString() + " (" + co.toString() + ")");
                    index++;
                    dkList.add(dk);
                }
            }
            // Third pass: foreign keys continue the numbering, so with one storage key and one
            // primary key, the first foreign key gets index 2 and takes constraintList entry 1,
            // the first references constraint.
            for (Iterator<KeyObject> iterator = tableObj.keys.iterator(); iterator.hasNext();)
            {
                k = iterator.next();
                if (k instanceof ForeignKeyObject)
                {
                    if (keyInfo != null && keyInfo.obj instanceof ForeignKeyObject)
                    {
                        ForeignKeyObject fObj = (ForeignKeyObject)keyInfo.obj;
                        ForeignKeyObject fObj1 = (ForeignKeyObject)k;
                        if (fObj.equals(fObj1))
                        {
                            keyIndex = index;
                        }
                    }
                    dk = new DeleteKey(index, k);
                    co = constraintList.get(index - storageIndexMax);
                    dk.setName(k.toString() + " (" + co.toString() + ")");
                    index++;
                    dkList.add(dk);
                }
            }
            this.objectNameInput.setListData(dkList);
            this.objectNameInput.setSelectedIndex(keyIndex);
            // OK is enabled only when the preselected key is not a storage key.
            this.okButton.setEnabled(!(dkList.get(keyIndex).getKeyObject() instanceof StorageKeyObject));
        }
        else
        {
            this.okButton.setEnabled(false);
        }
        // Keeps OK in step with the selection so that a storage key can never be submitted.
        this.objectNameInput.getListButtonSelectionListeners().add(new ListButtonSelectionListener.Adapter() {
            @Override
            public void selectedItemChanged(ListButton listButton, Object previousSelectedItem)
            {
                DeleteKey deleteKey = (DeleteKey)listButton.getSelectedItem();
                if (deleteKey.getKeyObject() instanceof StorageKeyObject)
                {
                    DeleteForeignKeyDialog.this.okButton.setEnabled(false);
                }
                else
                {
                    DeleteForeignKeyDialog.this.okButton.setEnabled(true);
                }
            }
        });
    }

    public DeleteForeignKeyDialog(Info<?> info)
    {
        super(info);
        // When opened from a key, its table is used and the key is preselected; otherwise info
        // must be a TableInfo, or the cast throws ClassCastException.
        if (info instanceof KeyInfo)
        {
            keyInfo = (KeyInfo)info;
            tableInfo = keyInfo.tbi;
        }
        else
        {
            keyInfo = null;
            tableInfo = (TableInfo)info;
        }
        tableObj = tableInfo.obj;
        // The table's owner is cast to the database the statement will run in.
        dbObj = (DatabaseObject)tableObj.ownerObj;
        // init reads tableInfo, tableObj and keyInfo, so it must run after they are set and before
        // open.
        init();
        open();
    }
}
