package com.mimerio.director.pivot;

import com.mimerio.util.Intl;

/**
 * Web sites the GUI links to (quick start sheet buttons, showWellKnownWebsite action). Addresses
 * and names come from the string bundle.
 */
public enum WellKnownWebsite {
	DIRECTOR_DOWNLOAD_LINK("wellKnownWebsite.directorDownload.url", "wellKnownWebsite.directorDownload.text"),
	INGRES_FACEBOOK_LINK("wellKnownWebsite.facebook.url", "wellKnownWebsite.facebook.text"),
	INGRES_TWITTER_LINK("wellKnownWebsite.twitter.url", "wellKnownWebsite.twitter.text"),
	INGRES_YOUTUBE_LINK("wellKnownWebsite.youTube.url", "wellKnownWebsite.youTube.text"),
	INGRES_LINKEDIN_LINK("wellKnownWebsite.linkedIn.url", "wellKnownWebsite.linkedIn.text"),
	INGRES_GOOGLEPLUS_LINK("wellKnownWebsite.googlePlus.url", "wellKnownWebsite.googlePlus.text"),
	INGRES_BLOGS_LINK("wellKnownWebsite.blogs.url", "wellKnownWebsite.blogs.text"),
	INGRES_XING_LINK("wellKnownWebsite.xing.url", "wellKnownWebsite.xing.text"),
	INGRES_VIADEO_LINK("wellKnownWebsite.viadeo.url", "wellKnownWebsite.viadeo.text");

	private String urlKey;
	private String textKey;

	WellKnownWebsite(String urlKey, String textKey) {
		this.urlKey = urlKey;
		this.textKey = textKey;
	}

	public String getUrl() {
		return Intl.getString(urlKey);
	}

	/**
	 * Shown as the tooltip of the site's button.
	 */
	@Override
	public String toString() {
		return Intl.getString(textKey);
	}
}
