/*
 * Holds what a wizard page shows: a banner with a title and description, and a breadcrumb string.
 */
package com.mimerio.director.pivot.dialogs;

/**
 * A class that describes what a page of a wizard looks like.
 */
public class WizardPage {
	private BannerInfo bannerInfo;
	private String breadcrumb;

	public BannerInfo getBannerInfo() {
		return bannerInfo;
	}

	public void setBannerInfo(BannerInfo bannerInfo) {
		this.bannerInfo = bannerInfo;
	}

	public WizardPage() {
	}

	/**
	 * Creates a new banner from the title and description. The no-argument constructor leaves the
	 * banner and breadcrumb null until they are set.
	 */
	public WizardPage(String title, String description, String breadcrumb) {
		bannerInfo = new BannerInfo();
		getBannerInfo().setTitle(title);
		getBannerInfo().setDescription(description);
		this.breadcrumb = breadcrumb;
	}

	public String getBreadcrumb() {
		return breadcrumb;
	}

	public void setBreadcrumb(String breadcrumb) {
		this.breadcrumb = breadcrumb;
	}
}
