package com.mimerio.director.pivot;

/**
 * Declare classes that are associated with one (or more) specific pieces of Help Documentation
 */
public interface HelpAvailable
{
	/**
	 *  Get the HelpTopic to be associated with the Dialog.
	 */
	HelpTopic getHelpTopic();
}
