package com.mimerio.director.pivot.documents;

import com.mimerio.util.Intl;

/**
 * Defines the available types for location display.
 */
public enum LocationType {

	TABLE_LEVEL_LOCATION ("locations.tableLevelLocation"),
	PER_COLUMN_LOCATIONS ("locations.perColumnLocation");

	// The localized display name for this enum constant.
	private String displayName;


	/**
	 * Constructor of item
	 * @param resourceKey	the location type name's resource key
	 */
	LocationType(String resourceKey) {
		// Resolved once, when the enum class initializes, so the name keeps the locale Intl had at
		// that moment.
		displayName = Intl.getString(resourceKey);
	}

	/**
	 * Gets this location display type's localized name.
	 *  @return the display name of the location type.
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Gets this location display type's localized name.
	 *  @return the display name of the location type.
	 */
	@Override
	public String toString() {
		// Anything that renders the constant through toString shows the localized name.
		return displayName;
	}
}
