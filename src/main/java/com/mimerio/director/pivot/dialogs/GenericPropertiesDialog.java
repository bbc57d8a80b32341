/*
 * Opens a read-only properties window for one object. The constructor first checks the object's
 * instance against a minimum version of 9.1. If that check fails, it shows an information message
 * and returns without adding pages or opening. Otherwise it adds every page that the info object
 * supplies for its properties grid and then opens the dialog. The help topic depends on the
 * runtime type of the info. The dialog shows a single close button and is hosted in its own frame.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.Info;
import com.mimerio.director.pivot.info.InstallationInfo;
import com.mimerio.director.pivot.info.LocationInfo;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.director.pivot.info.ViewInfo;
import com.mimerio.util.Intl;

import java.util.List;

import org.apache.pivot.wtk.MessageType;

public class GenericPropertiesDialog extends GenericDialog {
	
	/**
	 * The same object that is passed to the superclass, kept under its general Info type so that
	 * getHelpTopic can test which subtype it is.
	 */
	protected Info<?> info = null;
	
	/**
	 * This major/minor pair is passed to checkVersioningRequirementsMet as 9.1. Only the major
	 * number goes into the message text.
	 */
	private static final int MINIMUM_SUPPORTED_INGRES_MAJOR_VERSION = 9;
	private static final int MINIMUM_SUPPORTED_INGRES_MINOR_VERSION = 1;

	public GenericPropertiesDialog(Info<?> i) {
		super(i,"dialogs/generic_properties_dialog","%propertiesTitle",810,505);
		info = i;		
		
		///////////////////////////////////////////////////////////////////////
		// Versioning check - you must be fully supported to be able
		// to view many of the objects in the properties grid.
		if (!info.obj.instance.checkVersioningRequirementsMet(
				MINIMUM_SUPPORTED_INGRES_MAJOR_VERSION, 
				MINIMUM_SUPPORTED_INGRES_MINOR_VERSION)) {
			// On failure the constructor returns here, before any page is added and before open().
			// The message is the only window the user sees.
			new MessageDialog(getMainWindow(),
				MessageType.INFO,
				Intl.formatString("propertiesGridMinimumMajorVersionException",
						MINIMUM_SUPPORTED_INGRES_MAJOR_VERSION),
						null,
						null);
			return;
		}
		///////////////////////////////////////////////////////////////////////
	
		
		List<GenericDialogPage> pages = info.getPropertiesGridPages();
		// Pages are added in the order that getPropertiesGridPages returns them.
		for (GenericDialogPage page : pages)
			addPage(page);
		
		// Called only after every page has been added, so the dialog opens with its full page set.
		open();
	}

	@Override
	protected HelpTopic getHelpTopic(DialogHelpInfo dhi) {
		// The checks run in order and the first match wins. A LocationInfo gets its own topic only
		// when it is a system location; any other location falls through to the generic viewing
		// topic at the end.
		if (info instanceof DatabaseInfo)
			return HelpTopic.DATABASE_PROPERTIES_DIALOG;
		
		if (info instanceof ViewInfo)
			return HelpTopic.VIEW_PROPERTIES_DIALOG;
		
		if (info instanceof TableInfo)
			return HelpTopic.TABLE_PROPERTIES_DIALOG;	
		
		if (info instanceof InstallationInfo)
			return HelpTopic.INSTANCE_PROPERTIES_DIALOG;
		
		if (info instanceof LocationInfo &&
			((LocationInfo)info).isSystemLocation())
			return HelpTopic.CREATING_AND_MODIFYING_DATABASE_LOCATIONS;
		
		return HelpTopic.VIEWING_PROPERTIES_FOR_OBJECTS;
	}
		
	@Override
	protected boolean isCancelButtonVisible() {
		// Hiding cancel leaves OK as the only button, so the properties window can only be
		// dismissed, never applied.
		return false;
	}
	
	@Override
	protected String getOkButtonText() {
		// Relabels that single remaining button as a close button.
		return Intl.getString("propertiesDialogCloseButtonText");
	}
	
	@Override
	protected DialogHostingMode getDialogDisplayMode() {
		// FRAME hosting gives the dialog its own top-level frame rather than a dialog window.
		return DialogHostingMode.FRAME;
	}

}
