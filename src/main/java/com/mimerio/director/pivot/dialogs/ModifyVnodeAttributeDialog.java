package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.VnodeAttributeInfo;
import com.mimerio.object.VnodeAttributeObject;
import com.mimerio.object.VnodeObject;
import com.mimerio.util.Intl;

import org.apache.pivot.collections.List;

/**
 * This class implements a dialog to alter a vNode attribute.
 */
public class ModifyVnodeAttributeDialog extends VnodeDialogBase {

	private VnodeAttributeInfo vai;
	private String vnodeName;
	private String attrName;
	private String attrValue;
	private boolean isPrivateAttr;

	/**
	 * Constructor.
	 * @param vai <code>VnodeAttributeInfo</code> to do the deed.
	 */
	public ModifyVnodeAttributeDialog(VnodeAttributeInfo vai) {
		super(vai.ii, "vnodeModifyTitle", "vnodeAttrObjName", SMALL_DIALOG_HEIGHT);

		this.vai = vai;

		boolean authorized = authorizedForGlobals();
		// Editing proceeds only for a private attribute or a user allowed to change global
		// attributes; otherwise only an error shows and open is never called.
		if (vai.obj.isPrivate || authorized) {

			// Initialize ...
			if (vai.ii.getInstanceObject().isCompressAttributeSupported()) {
				// The "compress" name is offered only when the instance supports it.
				@SuppressWarnings("unchecked")
				List<String> names = (List<String>)vdtAttrNameList.getListData();
				names.add("compress");
			}
			vdtAttrNameList.setVisible(true);
			vdtAttrNameList.setEnabled(true);
			vdtAttrValue.setVisible(true);
			vdtAttrValue.setEnabled(true);
			vdtBoxPrivateAttr.setVisible(true);
			vdtPrivateAttrComment.setVisible(true);

			if (authorized)
				vdtPrivateAttr.setEnabled(true);
			else {
				// Without authorization the private flag cannot be changed, so the attribute stays
				// private.
				vdtPrivateAttr.setEnabled(false);
				vdtPrivateAttrComment.setText(
					Intl.getString("vnodeCreatePrivateOnly"));
			}

			vdtAttrValue.getComponentStateListeners().add(textTrimmer);

			vnodeName = vai.obj.vnodeName;
			vdtVnodeName.setText(vnodeName);
			vdtAttrValue.setText(vai.obj.attrValue);
			vdtPrivateAttr.setSelected(vai.obj.isPrivate);

			// The stored name is selected by exact text match against the list entries.
			for (Object o : vdtAttrNameList.getListData())
				if (o.toString().equals(vai.obj.attrName))
					vdtAttrNameList.setSelectedItem(o);

			open(vdtAttrValue);
			vdtAttrValue.selectAll();
		} else // Show error: only private attributes allowed.
			showError(getMainWindow(), "vnodeNoGlobalsForYou");
	}

	/**
	 * Dialog-specific help links.
	 */
	@Override
	protected HelpTopic getHelpTopic(DialogHelpInfo helpInfo) {
		return HelpTopic.ATTRIBUTE_DIALOG;
	}

	@Override
	protected boolean verifyFields() {
		// Read the dialog fields.
		attrName = vdtAttrNameList.getSelectedItem().toString();
		// vnodeName comes from the edited object, not from the field.
		attrValue = vdtAttrValue.getText().trim();
		isPrivateAttr = vdtPrivateAttr.isSelected();

		// All fields must be filled in.
		if (!(vnodeName.trim().isEmpty() || attrName.isEmpty()
			|| attrValue.isEmpty()))
			return true;
		else
			showError("vnodeEmptyFields"); // Show error: one or more fields are empty.

		return false;
	}

	@Override
	protected com.mimerio.director.pivot.dialogs.GenericDialog
		.ActionResult performAction() {

		// Replace the attribute with a new one under the same owner.
		VnodeObject owner = (VnodeObject)
			vai.obj.ownerObj;

		// Delete runs before create; if create fails, the old attribute is already gone.
		vai.delete(); // Replace object

		VnodeAttributeObject vao =
			new VnodeAttributeObject(owner, vnodeName, isPrivateAttr,
				attrName, attrValue);

		vao.create();
		return ActionResult.CLOSE;
	}

	@Override
	protected void actionCompleted() {
		vai.vi.loadAttributes(true);
	}

	@Override
	protected void actionFailed(Throwable ex) {
		// Force vNode panels to reload.
		showException(ex); // Report error.
		// The attributes are reloaded after failure as well, so the panel shows what is actually
		// stored.
		vai.vi.loadAttributes(true);
	}
}
