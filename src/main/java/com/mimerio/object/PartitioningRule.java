package com.mimerio.object;

/**
 * Defines the possible partitioning rules.
 */
public enum PartitioningRule {
	
	/** Hash rule */
	HASH("Hash");
    
    /** The display name */
    private String displayName;

	/**
	 * Constructor.
	 * @param displayNameResourceKey String
	 */
	private PartitioningRule(String displayNameResourceKey) {
		// The argument is stored directly as the display name.
		this.displayName = displayNameResourceKey;
	}
	
	/**
	 * Returns the display name.
	 * @return String
	 */
	private String getDisplayName() {
		return displayName;
	}

}
