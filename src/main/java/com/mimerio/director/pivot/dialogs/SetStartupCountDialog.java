/*
 * Shows a question prompt for choosing how many instances of one server class start. The
 * constructor reads the current count from the instance's startup count map, preselects it in the
 * spinner, and opens the prompt with itself as the close listener. sheetClosed saves the chosen
 * count and reloads the server list.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.IngresServer;
import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.ServerBranchClass;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.object.InstanceObject;
import com.mimerio.util.Intl;

import java.util.Map;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.Prompt;
import org.apache.pivot.wtk.Sheet;
import org.apache.pivot.wtk.SheetCloseListener;
import org.apache.pivot.wtk.Spinner;

public class SetStartupCountDialog implements SheetCloseListener {

	private InstanceInfo ii;
	private InstanceObject instObj;
	private Map<IngresServer, Integer> startupCountMap;
	private IngresServer startupClass;

	@BXML Spinner countSpinner;

	private Prompt prompt;

	public SetStartupCountDialog(InstanceInfo ii, ServerBranchClass server) {
		this.ii = ii;
		this.instObj = ii.getInstanceObject();
		this.startupCountMap = this.instObj.getStartupCountMap();
		ArrayList<String> options = new ArrayList<String>();
		options.add(Intl.getString("ok"));
		options.add(Intl.getString("cancel"));
		Component body = (Component) AppUtil.readObject("dialogs/startup_count", this);
		this.prompt = new Prompt(MessageType.QUESTION, server.getLabel(), options, body);
		this.prompt.setSelectedOptionIndex(0);

		this.startupClass = server.getStartupClass();
		// The stored count is used directly as the spinner index, so a count of n selects the
		// spinner's nth item.
		this.countSpinner.setSelectedIndex(this.startupCountMap.get(this.startupClass).intValue());
		this.prompt.open(AppUtil.getMainWindow(), this);
	}

	public void sheetClosed(Sheet sheet) {
		boolean result = sheet.getResult();
		int opt = this.prompt.getSelectedOptionIndex();
        // Changes apply only when the sheet result is true and the first option (OK) was chosen.
        if (result && opt == 0) {
        	Integer count = (Integer) this.countSpinner.getSelectedItem();
        	// The wait cursor is restored in finally, even on failure; any Throwable is shown in a
        	// message dialog instead of propagating.
        	Cursor cursor = AppUtil.setWaitCursor();
        	try {
	        	this.instObj.setStartupCount(this.startupClass, count);
	        	// Servers are reloaded with true so the display reflects the new count.
	        	this.ii.loadServers(true);
        	} catch(Throwable ex) {
        		MessageDialog.showException(AppUtil.getMainWindow(), ex);
        	} finally {
        		AppUtil.restoreCursor(cursor);
        	}
        }
	}

}
