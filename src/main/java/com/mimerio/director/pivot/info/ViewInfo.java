/*
 * Shows a database view as a table-like info object. The constructor picks the system or user menu
 * and registers the view in the matching DatabaseInfo list. loadTree attaches it under the
 * matching branch, and the property dialog gains a page with the view's definition text.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.dialogs.GenericDialogPage;
import com.mimerio.director.pivot.dialogs.GenericDialogTextPanePage;
import com.mimerio.object.ViewObject;

import java.util.List;

public class ViewInfo extends TableInfo {

	public ViewInfo() {
		super("%viewObjectName");
	}

	public ViewInfo(DatabaseInfo dbi, ViewObject vObj) {
		super("%viewObjectName", dbi, vObj);
		if (vObj.sysObj) {
			menuType = ContextMenuType.SYSTEM_VIEW;
			dbi.sysviewsList.add(this);
		} else {
			menuType = ContextMenuType.VIEW;
			dbi.viewsList.add(this);
		}
	}

	public void loadTree() {
		// The branch is chosen by sysObj, the same flag the constructor used, so a view's list and
		// its tree branch stay consistent.
		branch = loadTree("view_tree", (obj.sysObj ? dbi.sysviews
				: dbi.userviews));
	}

	protected void addPropertyGridPages(List<GenericDialogPage> propertyPages) {
		super.addPropertyGridPages(propertyPages);

		propertyPages.add(new GenericDialogTextPanePage(
				"%viewInfoPropertyGrid.definition", ((ViewObject) obj).text));
	}
}
