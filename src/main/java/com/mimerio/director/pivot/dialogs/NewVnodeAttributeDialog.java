/*
 * Collects an attribute name, value and private flag for an existing vnode and creates one
 * attribute object under it. The constructor turns on the attribute fields of the shared form,
 * fixes the vnode name from the parent, then opens the dialog. verifyFields copies the form into
 * the fields that performAction passes to the new object, and success and failure both reload the
 * parent's attribute list.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.VnodeInfo;
import com.mimerio.object.VnodeAttributeObject;
import com.mimerio.util.Intl;

import org.apache.pivot.collections.List;

/**
 * New Attribute Dialog
 */
public class NewVnodeAttributeDialog extends VnodeDialogBase {

	// VnodeInfo of the parent vnode
	private VnodeInfo vi;

	// bound values
	private String vnodeName;
	private String attrName;
	private String attrValue;
	private boolean isPrivateAttr;

	public NewVnodeAttributeDialog(VnodeInfo vi) {
		super(vi.ii, "vnodeNewTitle", "vnodeAttrObjName", SMALL_DIALOG_HEIGHT);
		this.vi = vi;

		// show the fields
		if (vi.ii.getInstanceObject().isCompressAttributeSupported()) {
			// The list's own data is cast and extended in place, so the compress choice appears
			// only when the instance reports support for it.
			@SuppressWarnings("unchecked")
			List<String> names = (List<String>) vdtAttrNameList.getListData();
			names.add("compress");
		}
		vdtAttrNameList.setVisible(true);
		vdtAttrNameList.setEnabled(true);
		vdtAttrValue.setVisible(true);
		vdtAttrValue.setEnabled(true);
		vdtBoxPrivateAttr.setVisible(true);
		vdtPrivateAttrComment.setVisible(true);
		if (authorizedForGlobals()) {
			vdtPrivateAttr.setEnabled(true);
		} else {
			// Without global rights the box is forced on and locked, so every attribute this user
			// creates is private.
			vdtPrivateAttr.setSelected(true);
			vdtPrivateAttr.setEnabled(false);
			vdtPrivateAttrComment.setText(Intl.getString("vnodeCreatePrivateOnly"));
		}

		// remove spaces from the value field
		vdtAttrValue.getComponentStateListeners().add(textTrimmer);

		// set fixed values
		vnodeName = vi.obj.name;
		vdtVnodeName.setText(vnodeName);

		open();
	}

	@Override
	protected HelpTopic getHelpTopic(DialogHelpInfo info) {
		return HelpTopic.ATTRIBUTE_DIALOG;
	}

	@Override
	protected boolean verifyFields() {
		attrName = vdtAttrNameList.getSelectedItem().toString();
		attrValue = vdtAttrValue.getText().trim();
		isPrivateAttr = vdtPrivateAttr.isSelected();
		// vnodeName comes from the parent and the value has been trimmed, so a value made only of
		// spaces counts as empty here.
		if (vnodeName.isEmpty() || attrName.isEmpty() || attrValue.isEmpty()) {
			showError("vnodeEmptyFields");
			return false;
		}
		return true;
	}

	@Override
	protected ActionResult performAction() {
		VnodeAttributeObject vao = new VnodeAttributeObject(vi.obj, vnodeName, isPrivateAttr, attrName, attrValue);
		vao.create();
		return ActionResult.CLOSE;
	}

	@Override
	protected void actionCompleted() {
		vi.loadAttributes(true);
	}

	@Override
	protected void actionFailed(Throwable ex) {
		showException(ex);
		vi.loadAttributes(true);
	}
}
