package com.mimerio.director.pivot;

import com.mimerio.util.Intl;

import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.media.Image;

/**
 * A section of the quick start sheet: title, description, two images and a list of links. All
 * arguments are string bundle keys; an image key's text is the image's file name.
 */
public class WelcomeScreenSection {
	private String titleKey;
	private String descriptionKey;
	private String largeImageKey;
	private String smallImageKey;
	private List<WelcomeScreenLink> links = new ArrayList<WelcomeScreenLink>();

	/**
	 * The new section appends itself to owner, so callers need not keep the result.
	 */
	public WelcomeScreenSection(List<WelcomeScreenSection> owner, String titleKey,
			String descriptionKey, String largeImageKey, String smallImageKey) {
		this.titleKey = titleKey;
		this.descriptionKey = descriptionKey;
		this.largeImageKey = largeImageKey;
		this.smallImageKey = smallImageKey;
		owner.add(this);
	}

	public WelcomeScreenSection addWelcomeLink(String textKey, HelpTopic topic) {
		links.add(new WelcomeScreenLink(textKey, topic));
		return this;
	}

	public WelcomeScreenSection addWelcomeLink(String textKey, String urlKey) {
		links.add(new WelcomeScreenLink(textKey, urlKey));
		return this;
	}

	public String getTitle() {
		return Intl.getString(titleKey);
	}

	public String getDescription() {
		return Intl.getString(descriptionKey);
	}

	public Image getLargeImage() {
		return AppUtil.loadImage(Intl.getString(largeImageKey));
	}

	public Image getSmallImage() {
		return AppUtil.loadImage(Intl.getString(smallImageKey));
	}

	public List<WelcomeScreenLink> getLinks() {
		return links;
	}
}
