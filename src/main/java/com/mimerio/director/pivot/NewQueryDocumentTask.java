/*
 * Pivot task that opens a new query document for a given instance and database, optionally with a
 * title, and can run its query at once. execute only queues the work to the UI thread and returns
 * null, so the document exists only after that callback runs.
 */
package com.mimerio.director.pivot;

import com.mimerio.director.pivot.documents.QueryDocument;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.InstanceInfo;

import org.apache.pivot.util.concurrent.Task;
import org.apache.pivot.util.concurrent.TaskExecutionException;
import org.apache.pivot.wtk.ApplicationContext;

public class NewQueryDocumentTask extends Task<Void> {

    private InstanceInfo instanceInfo;
    private DatabaseInfo databaseInfo;
    private String title;
	private String text;
    private boolean executeImmediately;

	public NewQueryDocumentTask(InstanceInfo instanceInfo,
		DatabaseInfo databaseInfo, String title, String text, boolean executeImmediately) {
        this.instanceInfo = instanceInfo;
        this.databaseInfo = databaseInfo;
        this.title = title;
		this.text = text;
        this.executeImmediately = executeImmediately;
	}

	@Override()
	public Void execute() throws TaskExecutionException {
        ApplicationContext.queueCallback(new Runnable() {
            @Override()
            public void run() {
                // The document is built inside the queued callback, so it is created on the Pivot
                // UI thread.
                QueryDocument document = new QueryDocument(DirectorMain.getAppObject(), instanceInfo, databaseInfo, text);
                // With a null title the document keeps whatever name QueryDocument gives it.
                if (title != null) {
                    document.setName(title);
                }
                // The new document starts unmodified with save disabled, and only then are its
                // save actions enabled.
                document.setModified(false);
                document.setSaveDisabled(true);
                document.enableSaveActions();
                // The ribbon switches to the Query tab before any immediate run, so the run
                // happens with that tab showing.
                DirectorMain.getAppObject().setRibbonBarTab(DirectorMain.RibbonBarTab.QUERY);
                if (executeImmediately) {
                    document.runQuery();
                }
            }
        });
		return null;
	}
}
