package com.mimerio.director.pivot.dialogs;

/**
 * Title and description shown in the banner of a wizard page.
 */
public class BannerInfo {
	private String title;
	private String description;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
