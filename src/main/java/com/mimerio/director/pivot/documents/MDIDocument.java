package com.mimerio.director.pivot.documents;

import com.mimerio.director.Prefs;
import com.mimerio.director.pivot.Actions;
import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.DirectorAction;
import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.director.pivot.HelpAvailable;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.dialogs.DialogUtil;
import com.mimerio.director.pivot.dialogs.MessageDialog;
import com.mimerio.director.pivot.info.ActionInfo;
import com.mimerio.util.Intl;

import java.io.File;
import java.io.IOException;

import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.Alert;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.FillPane;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.TabPane;
import org.apache.pivot.wtk.content.ButtonData;

/**
 * A document shown as one tab of the main window's document tab pane. Its content is read from a
 * BXML layout bound to the subclass; its tab data is a ButtonData holding the name, marked with
 * " *" while modified.
 */
public abstract class MDIDocument extends FillPane implements HelpAvailable, Prefs.ChangeListener
{
	/**
	 * The kinds of documents.
	 */
	public enum DocType
	{
		STARTUP(false),
		QUERY(true),
		LOG(true),
		EXPLORER(false),
		NEW_TABLE(false);

		private final boolean doc;

		private DocType(boolean doc)
		{
			this.doc = doc;
		}

		/**
		 * @return Whether documents of this type hold text that is saved to files (and is offered
		 *         for saving when closed).
		 */
		public boolean isDoc()
		{
			return doc;
		}
	}

	protected DirectorMain appObject;
	private final DocType type;
	private boolean modified;

	/**
	 * Reads the layout (subclass @BXML fields are bound when this returns) and names the tab.
	 *
	 * @param modified	the initial modified state.
	 */
	protected MDIDocument(DirectorMain appObj, DocType type, String bxmlName, String title, boolean modified)
	{
		this.appObject = appObj;
		this.type = type;
		this.modified = modified;
		add((Component)AppUtil.readObject(bxmlName, this));
		setName(title);
	}

	/**
	 * For the application object set up by DirectorMain.
	 */
	protected MDIDocument(DocType type, String bxmlName, String title, boolean modified)
	{
		this(DirectorMain.getAppObject(), type, bxmlName, title, modified);
	}

	public DocType getType()
	{
		return type;
	}

	/**
	 * Adds the document as a new selected tab and makes it follow preference changes until closed.
	 */
	public void show()
	{
		appObject.addDocument(this);
		appObject.preferences.addChangeListener(this);
	}

	/**
	 * Called after the tab has been removed.
	 */
	public void documentClosed()
	{
		appObject.preferences.removeChangeListener(this);
	}

	public boolean isModified()
	{
		return modified;
	}

	public void setModified(boolean modified)
	{
		this.modified = modified;
		updateTabData();
	}

	@Override
	public void setName(String name)
	{
		super.setName(name);
		updateTabData();
	}

	public String getTabName()
	{
		return getName();
	}

	private void updateTabData()
	{
		TabPane.setTabData(this, new ButtonData(modified ? getName() + " *" : getName()));
	}

	/**
	 * @return Whether Save can write the document now: it is modified and saving is not disabled.
	 */
	public boolean saveEnabled()
	{
		return modified && !saveDisabled();
	}

	/**
	 * @return Whether the document can be written to a file of the user's choice.
	 */
	public boolean saveAsEnabled()
	{
		return false;
	}

	/**
	 * @return Whether saving back to the document's own file is disabled.
	 */
	public boolean saveDisabled()
	{
		return false;
	}

	/**
	 * @return false when the document has no file to save to (Save As is needed).
	 */
	public boolean save() throws IOException
	{
		return false;
	}

	/**
	 * @return Whether the document was written to the file.
	 */
	public boolean saveAs(File file, String charsetName) throws IOException
	{
		return false;
	}

	/**
	 * Sets the Save and Save As actions for this document when it is the selected one, and Save
	 * All for all documents.
	 */
	public void enableSaveActions()
	{
		if (appObject.getCurrentDoc() == this) {
			DirectorAction.setEnabled(Actions.saveFile, saveEnabled());
			DirectorAction.setEnabled(Actions.saveFileAs, saveAsEnabled());
		}
		appObject.enableSaveAll();
	}

	/**
	 * An unmodified document, or one whose type is not saved, closes at once. Otherwise the user
	 * is asked whether to save first and the close is denied for now: Yes saves (Save As when
	 * there is no file) and then removes the document, No removes it unsaved; both go on with the
	 * queued actions (such as exit). Cancel clears the queue.
	 */
	public Vote previewClose()
	{
		if (!modified || !type.isDoc()) {
			return Vote.APPROVE;
		}
		Alert alert = new Alert(MessageType.QUESTION, Intl.formatString("saveFilePrompt.saveChanges", getName()), null);
		Alert.OptionSequence options = alert.getOptions();
		options.remove(0, options.getLength());
		options.add(Intl.getString("saveFilePrompt.yes"));
		options.add(Intl.getString("saveFilePrompt.no"));
		options.add(Intl.getString("saveFilePrompt.cancel"));
		alert.setSelectedOptionIndex(0);
		DialogUtil.openChildDialog(alert, appObject.mainWindow, new DialogCloseListener() {
			@Override
			public void dialogClosed(Dialog dialog, boolean modal) {
				int index = dialog.getResult() ? ((Alert)dialog).getSelectedOptionIndex() : 2;
				if (index == 0) {
					saveAndClose();
				} else if (index == 1) {
					setModified(false);
					appObject.removeDocument(MDIDocument.this);
					appObject.performNextQueuedAction();
				} else {
					appObject.clearQueuedActions();
				}
			}
		});
		return Vote.DENY;
	}

	private void saveAndClose()
	{
		try {
			if (!saveDisabled() && save()) {
				appObject.removeDocument(this);
				appObject.performNextQueuedAction();
			} else if (saveAsEnabled()) {
				// saveFileAs2 removes the document in userData once it is written.
				ActionInfo info = new ActionInfo(this);
				info.userData = this;
				appObject.addQueuedAction(Actions.saveFileAs, info, true);
				appObject.performNextQueuedAction();
			} else {
				appObject.clearQueuedActions();
			}
		} catch (IOException ex) {
			MessageDialog.showException(appObject.mainWindow, Intl.formatString("saveFile.otherError", getName()), ex);
			appObject.clearQueuedActions();
		}
	}

	/**
	 * @return The general topic, for which the help button uses the ribbon tab's topic.
	 */
	@Override
	public HelpTopic getHelpTopic()
	{
		return HelpTopic.ACTIAN_DIRECTOR_HELP;
	}

	@Override
	public void prefsChanged(Prefs preferences)
	{
	}
}
