package com.mimerio.director.pivot.documents;

/**
 * Implements the display of the "Object Details" document for Director.
 */
public class ExplorerDocument extends MDIDocument
{

	/**
	 * Constructor of document
	 * Calls the super and sets defaults
	 */
	public ExplorerDocument()
	{
		// Shown as soon as it is built, so callers need not call show().
		super(DocType.EXPLORER, "documents/explorer", "Object Details", false);
		show();
	}

}
