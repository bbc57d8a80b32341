/*
 * Asks for confirmation and then deletes one vnode attribute. The constructor fills the inherited
 * vnode form with the attribute's vnode name, attribute name, value and private flag, then opens
 * the dialog. It does this only when the attribute is private or authorizedForGlobals() is true;
 * otherwise it shows the "vnodeNoGlobalsForYou" error and never opens. Confirming runs
 * vai.delete() and closes the dialog. The success and failure hooks both reload the owning vnode's
 * attributes.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.VnodeAttributeInfo;

/**
 * View of delete vnode attribute definition dialog.
 *
 */
public class DeleteVnodeAttributeDialog extends VnodeDialogBase {
    private VnodeAttributeInfo vai = null;

    public DeleteVnodeAttributeDialog(VnodeAttributeInfo vai) {
        // vai is dereferenced here, so a null argument throws NullPointerException before any
        // field is assigned.
        super(vai.ii, "vnodeDeleteTitle", "vnodeAttrObjName", SMALL_DIALOG_HEIGHT);
        this.vai = vai;
        if (vai.obj.isPrivate || authorizedForGlobals()) {
            vdtAttrName.setVisible(true);
            vdtAttrValue.setVisible(true);
            vdtBoxPrivateAttr.setVisible(true);
            vdtVnodeName.setText(vai.obj.vnodeName);
            vdtAttrName.setText(vai.obj.attrName);
            vdtAttrValue.setText(vai.obj.attrValue);
            vdtPrivateAttr.setSelected(vai.obj.isPrivate);
            open();
        } else {
            showError(getMainWindow(), "vnodeNoGlobalsForYou");
        }
    }

    @Override
    protected GenericDialog.ActionResult performAction() {
        vai.delete();
        return GenericDialog.ActionResult.CLOSE;
    }

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo dhi) {
        return HelpTopic.DELETE_AN_ATTRIBUTE_FOR_AN_EXISTING_SERVER_CONNECTION_DEFINITION;
    }

    @Override
    protected void actionCompleted() {
        vai.vi.loadAttributes(true);
    }

    @Override
    protected void actionFailed(Throwable t) {
        showException(t);
        vai.vi.loadAttributes(true);
    }
}
