package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.object.PrivilegeType;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.Alert;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.MessageType;

/**
 * Base for dialogs with a Set DBMS Password / Authentication Required checkbox. Subclasses react
 * to its changes through onSetDbmsPasswordChanged.
 */
public abstract class DbmsAuthenticationManagementDialogBase extends GenericDialog {

	// Set DBMS Password / Authentication Required checkbox of the dialog
	@BXML protected Checkbox setDbmsPasswordCheckbox;
	
	// Signals whether we should show a warning alert on click of Authentication Required checkbox
	// First shows for the first click and further it is made false.
	protected boolean showDbmsAuthenticationWarning = true;

	// Initial value of "Set DBMS Password" parameter.
	protected boolean initiallyHasDbmsPasswordSet = false;

	/**
	 * Stays null until init() runs.
	 */
	protected List<String> disallowedRoleNames = null;
	
	/**
	 * Sole constructor
	 */
	public DbmsAuthenticationManagementDialogBase(InstanceInfo info, String contentFileName, String title,
			int preferredWidth, int preferredHeight) {
		super(info, contentFileName, title, preferredWidth, preferredHeight);
	}
	
	protected void init() {
		disallowedRoleNames = getDisallowedRoleNames(info);
	}

	/**
	 * Never returns null. It returns the lower-case privilege type names for VW instances or those
	 * passing checkVersioningRequirementsMet(10, 2), and an empty list otherwise.
	 */
	public static List<String> getDisallowedRoleNames(InstanceInfo info) {
		List<String> disallowedRoles = new ArrayList<String>();
		if (info.isVW() || info.getInstanceObject().checkVersioningRequirementsMet(10, 2)) {
			for (String item : PrivilegeType.getLowerCasePrivilegeTypeNames()) {
				disallowedRoles.add(item);
			}
		}
		return disallowedRoles;
	}
	
	/**
	 * Configures button press listener on Authentication Required checkbox.
	 * The first time it gets checked a warning alert with OK / Cancel options is shown.
	 * Makes appropriate changes in dialog depending on OK / Cancel
	 * selection of the first interaction with the checkbox.
	 */
	protected void configureAuthenticationFunctionality() {
		setDbmsPasswordCheckbox.getButtonPressListeners().add( new ButtonPressListener() {

			@Override
			public void buttonPressed(Button button) {
				final boolean checked = button.isSelected();
				// The warning appears only on the first check. The flag is cleared before the
				// alert opens, so later checks skip it even if this one is cancelled.
				if ( checked && showDbmsAuthenticationWarning ) {
					showDbmsAuthenticationWarning = false;
					boolean isDbmsAuthenticationSupported = info.getInstanceObject().isDbmsAuthenticationSupported();
					String warningResourceKey = isDbmsAuthenticationSupported ? "userDbmsAuthenticationWarning" : "userDbmsPasswordWarning";
					Alert alert = new Alert(MessageType.WARNING, Intl.getString( warningResourceKey ), null);
					Alert.OptionSequence options = alert.getOptions();
					// The first default option is dropped, and then Cancel is placed at index 0
					// and OK at index 1. The switch below depends on this order.
					options.remove(0, 1);
					options.add(Intl.getString("userChangeAuthenticationWarningCancel"));
					options.add(Intl.getString("userChangeAuthenticationWarningOK"));
					// Cancel is preselected.
					alert.setSelectedOptionIndex(0);
					alert.setPreferredWidth(400);
					DialogUtil.openChildDialog( alert, getWindow(), new DialogCloseListener() {
						@Override
						public void dialogClosed(Dialog dialog, boolean modal) {
							Alert alert = (Alert) dialog;
							int index = alert.getSelectedOptionIndex();
							switch ( index ) {
							case 0:
								// Cancel puts the checkbox back to unchecked, and the subclass is
								// not told of the change.
								setDbmsPasswordCheckbox.setSelected( !checked );
								break;
							case 1:
								// The subclass hears of the check only after OK.
								onSetDbmsPasswordChanged( checked );
								break;
							default:
								break;
							}
						}
					});
				} else {
					// Unchecking, and any check after the first, goes straight to the subclass.
					onSetDbmsPasswordChanged( checked );
				}
			}
		});
		
	}	

	/**
	 * Handles click on Authentication Required checkbox depending on
	 * previous state (initial/Modify or first click/Create).
	 * @param checked - Signals whether the checkbox is currently checked
	 */
	protected abstract void onSetDbmsPasswordChanged( boolean checked );
	
}
