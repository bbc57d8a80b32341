package com.mimerio.director.pivot.documents;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.InstanceInfo;

/**
 * A query document holding a script read from a class-path resource, titled by the caller, that
 * runs the script and shows its results.
 */
public class ScriptAsDocument extends QueryDocument
{
	/**
	 * @param scriptPath	class-path resource of the script, with slash separators.
	 * @param title			the document's tab name.
	 */
	public ScriptAsDocument(DirectorMain appObj, InstanceInfo instance, DatabaseInfo database,
							String scriptPath, String title)
	{
		super(appObj, instance, database, AppUtil.loadScript(scriptPath));
		setName(title);
	}

	/**
	 * Runs the whole script against the document's instance and database; the results appear in
	 * the document's result pane.
	 */
	public void runScriptAndDisplay()
	{
		runQuery();
	}
}
