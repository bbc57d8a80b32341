/*
 * A Pivot dialog that takes its help topic from an assigned parent and carries an optional close
 * listener and wizard reference.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.HelpAvailable;
import com.mimerio.director.pivot.HelpTopic;

import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;

public class DirectorDialog extends Dialog implements HelpAvailable {
	public HelpAvailable parent;
    /**
     * When this is non-null, DialogUtil.DialogUtilCloseListener calls it before re-enabling and
     * refocusing the owner window.
     */
    public DialogCloseListener dialogCloseListener;
    public GenericWizard genericWizard;
	
	@Override
	public HelpTopic getHelpTopic() {
		// parent must be assigned before this is called, or it throws NullPointerException.
		return parent.getHelpTopic();
	}
}
