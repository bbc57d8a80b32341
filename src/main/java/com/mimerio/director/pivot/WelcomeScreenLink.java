package com.mimerio.director.pivot;

import com.mimerio.util.Intl;

/**
 * One link of a welcome screen section: a text and either a web address or a help topic.
 */
public class WelcomeScreenLink {

	/**
	 * What pressing the link opens.
	 */
	public enum Target {
		URL,
		HELP_TOPIC
	}

	private String textKey;
	private String urlKey;
	private HelpTopic helpTopic;
	private Target target;

	public WelcomeScreenLink(String textKey, String urlKey) {
		this.textKey = textKey;
		this.urlKey = urlKey;
		this.target = Target.URL;
	}

	public WelcomeScreenLink(String textKey, HelpTopic helpTopic) {
		this.textKey = textKey;
		this.helpTopic = helpTopic;
		this.target = Target.HELP_TOPIC;
	}

	public String getTitle() {
		return Intl.getString(textKey);
	}

	public Target getTarget() {
		return target;
	}

	/**
	 * The address is kept in the string bundle under the link's URL key.
	 */
	public String getUrl() {
		return Intl.getString(urlKey);
	}

	public HelpTopic getHelpTopic() {
		return helpTopic;
	}
}
