package com.mimerio.director.pivot;

import com.mimerio.util.Intl;

/**
 * News feeds offered on the quick start sheet. Addresses and names come from the string bundle.
 */
public enum WellKnownFeed {
	INGRES_ESD_FEED("wellKnownFeed.esdFeed.url", "wellKnownFeed.esdFeed.text");

	private String urlKey;
	private String textKey;

	WellKnownFeed(String urlKey, String textKey) {
		this.urlKey = urlKey;
		this.textKey = textKey;
	}

	public String getUrl() {
		return Intl.getString(urlKey);
	}

	/**
	 * The feed list shows this text.
	 */
	@Override
	public String toString() {
		return Intl.getString(textKey);
	}
}
