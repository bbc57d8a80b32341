/*
 * Wraps one ConstraintObject under a table. Construction appends it to that table's constraint
 * list, loadTree attaches its tree node, and the property dialog shows the constraint text on a
 * text-area page after the inherited pages.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.dialogs.GenericDialogPage;
import com.mimerio.director.pivot.dialogs.GenericDialogTextAreaPage;
import com.mimerio.object.ConstraintObject;

import java.util.List;

import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;

public class ConstraintInfo extends Info<ConstraintObject> {

    public TableInfo tbi;
    public TreeNode node = null;

    public ConstraintInfo() {
        super("%constraintObjectName");
    }

    public ConstraintInfo(TableInfo tbi, ConstraintObject cObj) {
        super("%constraintObjectName", tbi.dbi, cObj);
        this.tbi = tbi;
        this.menuType =  ContextMenuType.CONSTRAINT;
        // Registering happens in the constructor, so each construction adds one more entry to
        // tbi.constraints.
        tbi.constraints.add(this);
    }

    public void loadTree(TreeBranch cnBranch) {
        node = loadNode("column_next_16.gif", cnBranch);
    }

    @Override
    protected void addPropertyGridPages(List<GenericDialogPage> propertyPages) {
        super.addPropertyGridPages(propertyPages);

        // obj.text is read when the pages are built, so the page shows the text held at that
        // moment.
        propertyPages.add(new GenericDialogTextAreaPage("%constraintInfoPropertyGrid.text", obj.text));
    }
}
