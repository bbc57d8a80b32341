/*
 * Shared base for the virtual node dialogs, holding the controls bound from a common BXML
 * template, resource keys for titles and messages, and dialog sizes. The constructor builds the
 * title by formatting an action key with a localized object name. Helpers check global
 * authorization, detect whether a vnode has any non-private login, connection or attribute, and
 * show errors, info or exceptions in message dialogs. textTrimmer is a focus listener that trims a
 * text input when it loses focus and fills an empty address from the vnode name.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.director.pivot.info.VnodeAttributeInfo;
import com.mimerio.director.pivot.info.VnodeConnectionInfo;
import com.mimerio.director.pivot.info.VnodeInfo;
import com.mimerio.director.pivot.info.VnodeLoginInfo;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentStateListener;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.TextArea;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.Window;

/**
 * The abstract base for the Virtual Node dialogs.
 */
public abstract class VnodeDialogBase extends GenericDialog {
	/**
	 * BXML template that binds the vdt fields below.
	 */
	protected static final String VNODE_DIALOG_TEMPLATE = "dialogs/vnode_dialog_template";
	/**
	 * Each BoxPane wraps a group of related controls so the group can be handled as one.
	 */
	@BXML
	protected BoxPane vdtBoxIPDeletePrompt;
	@BXML
	protected Label vdtIPDeletePrompt;

	@BXML
	protected BoxPane vdtBoxVnodeName;
	@BXML
	protected TextInput vdtVnodeName;
	@BXML
	protected TextInput vdtLogin;
	@BXML
	protected TextInput vdtPassword1;
	@BXML
	protected TextInput vdtPassword2;

	@BXML
	protected BoxPane vdtBoxPrivateLogin;
	@BXML
	protected Checkbox vdtPrivateLogin;
	@BXML
	protected TextArea vdtPrivateLoginComment;

	@BXML
	protected TextInput vdtAddress;
	@BXML
	protected ListButton vdtProtocolList;
	@BXML
	protected TextInput vdtProtocol;
	@BXML
	protected TextInput vdtPort;

	@BXML
	protected BoxPane vdtBoxPrivateConn;
	@BXML
	protected Checkbox vdtPrivateConn;
	@BXML
	protected TextArea vdtPrivateConnComment;

	@BXML
	protected ListButton vdtAttrNameList;
	@BXML
	protected TextInput vdtAttrName;
	@BXML
	protected TextInput vdtAttrValue;

	@BXML
	protected BoxPane vdtBoxPrivateAttr;
	@BXML
	protected Checkbox vdtPrivateAttr;
	@BXML
	protected TextArea vdtPrivateAttrComment;

	@BXML
	protected BoxPane vdtBoxTestRequested;
	@BXML
	protected Checkbox vdtTestRequested;

	// Actions
	protected static final String NEW = "vnodeNewTitle";
	protected static final String MODIFY = "vnodeModifyTitle";
	protected static final String DELETE = "vnodeDeleteTitle";
	protected static final String TEST = "vnodeTestTitle";

	// Objects
	protected static final String VNODE = "vnodeObjName";
	protected static final String LOGIN = "vnodeLoginObjName";
	protected static final String CONNECTION = "vnodeConnObjName";
	protected static final String ATTRIBUTE = "vnodeAttrObjName";
	protected static final String VNODE_IP = "vnodeIPObjName";

	// Messages
	protected static final String PASSWORD_MISMATCH = "vnodePasswordMismatch";
	protected static final String VNODE_NAME_EXISTS = "vnodeNameExists";
	protected static final String EMPTY_FIELDS = "vnodeEmptyFields";
	protected static final String VNODE_TEST_SUCCESS = "vnodeTestSuccess";
	protected static final String HAS_PRIVATE_LOGIN = "vnodeHasPrivateLogin";
	protected static final String HAS_GLOBAL_LOGIN = "vnodeHasGlobalLogin";
	protected static final String HAS_BOTH_LOGINS = "vnodeHasBothLogins";
	protected static final String HAS_AUTH_LOGIN = "vnodeHasAuthLogin";
	protected static final String VNODE_TOO_COMPLEX = "vnodeTooComplex";
	protected static final String VNODE_IS_GLOBAL = "vnodeIsGlobal";

	protected static final String NO_GLOBALS_FOR_YOU = "vnodeNoGlobalsForYou";
	protected static final String CREATE_PRIVATE_ONLY = "vnodeCreatePrivateOnly";
	protected static final String NO_IP_FOR_YOU = "vnodeNoIPForYou";
	protected static final String RESERVED_NAME = "vnodeReservedName";

	// Constants
	protected static final String DEFAULT_PORT_IDENTIFIER = "II";
	protected static final String INSTALLATION_PASSWORD_LOGIN = "*";

	protected static final int DIALOG_WIDTH = 590;
	/**
	 * Subclasses pass one of these heights as dialogHeight; the width is fixed for every vnode
	 * dialog.
	 */
	protected static final int LARGE_DIALOG_HEIGHT = 430;
	protected static final int SMALL_DIALOG_HEIGHT = 310;
	protected static final int TEST_TIMEOUT = 10000;

	// Member data
	protected InstanceInfo ii;

	// Convenience functions
	protected boolean authorizedForGlobals() {
		// Delegates to the instance object, so the answer reflects the connected user of the
		// instance.
		return ii.getInstanceObject().authorizedForGlobals();
	}

	protected boolean isSimpleVnode(VnodeInfo vi) {
		return vi.isSimple();
	}

	/**
	 * Loads the logins, connections and attributes of the vnode, then returns true at the first
	 * entry that is not private. It returns false when every entry is private or all three lists
	 * are empty.
	 */
	protected boolean hasGlobalComponents(VnodeInfo vi) {
		vi.loadLogins(false);
		vi.loadConnections(false);
		vi.loadAttributes(false);
		for (VnodeLoginInfo vli : vi.loginsList) {
			if (!vli.obj.isPrivate)
				return true;
		}
		for (VnodeConnectionInfo vci : vi.connectionsList) {
			if (!vci.obj.isPrivate)
				return true;
		}
		for (VnodeAttributeInfo vai : vi.attributesList) {
			if (!vai.obj.isPrivate)
				return true;
		}

		return false;
	}

	protected void showException(Throwable ex) {
		// The exception dialog is parented to this dialog's window.
		MessageDialog.showException(getWindow(), ex);
	}

	protected void showError(Window parentWindow, String formatKey,
			Object... args) {
		// The key is resolved and filled with the arguments through Intl.formatString before it is
		// shown in an error message dialog.
		String msg = Intl.formatString(formatKey, args);
		new MessageDialog(parentWindow, MessageType.ERROR, msg);
	}

	/**
	 * Same as the method above, but with this dialog's window as the parent.
	 */
	protected void showError(String formatKey, Object... args) {
		showError(getWindow(), formatKey, args);
	}

	/**
	 * Same as showError, except the message dialog is shown as information.
	 */
	protected void showInfo(Window parentWindow, String formatKey,
			Object... args) {
		String msg = Intl.formatString(formatKey, args);
		new MessageDialog(parentWindow, MessageType.INFO, msg);
	}

	protected void showInfo(String formatKey, Object... args) {
		showInfo(getWindow(), formatKey, args);
	}

	/**
	 * Acts only when a TextInput loses focus. It trims the text, so "  srv1 " becomes "srv1". When
	 * the field is the vnode name and the address is still empty, the address is set to that
	 * trimmed name; an address that is already filled is left unchanged.
	 */
	protected ComponentStateListener.Adapter textTrimmer = new ComponentStateListener.Adapter() {
		@Override
		public void focusedChanged(Component component, Component obverseComponent) {
			if (component instanceof TextInput) {
				TextInput txt = (TextInput) component;
				if (!txt.isFocused()) {
					txt.setText(txt.getText().trim());
					if (txt == vdtVnodeName && vdtAddress.getText().isEmpty()) {
						// default address to the vnode name
						vdtAddress.setText(txt.getText());
					}
				}
			}
		}
	};

	public VnodeDialogBase(InstanceInfo ii, String actionKey, String objectKey,
			int dialogHeight) {
		// The title is the action key formatted with the localized object name, for example MODIFY
		// filled with the text of LOGIN.
		super(ii, VNODE_DIALOG_TEMPLATE, Intl.formatString(actionKey,
				Intl.getString(objectKey)), DIALOG_WIDTH, dialogHeight);
		// Kept so the helpers can reach the instance object.
		this.ii = ii;
	}
}
