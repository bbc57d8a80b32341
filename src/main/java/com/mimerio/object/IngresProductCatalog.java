package com.mimerio.object;

/**
 * The key for INGRES_DBD is "INGRES/DBD", which differs from the constant name. Lookups by key
 * must use fromString, not valueOf.
 */
public enum IngresProductCatalog {
    INGRES("INGRES"),

    INGRES_DBD("INGRES/DBD"),

    VISION("VISION"),

    WINDOWS_4GL("WINDOWS_4GL"),

    NOFECLIENTS("NOFECLIENTS");

    private String key;

    IngresProductCatalog(String key) {
        this.key = key;
    }

    /**
     * Returns the key of this product catalog entry
     */
    public String getKey() {
        return key;
    }

    /**
     * Lookup this enum by the key, ignoring case
     * @param text
     * @return the enum, or <code>null</code> if nothing can be found
     */
    public static IngresProductCatalog fromString(String text) {
        if (text != null) {
            for (IngresProductCatalog v : IngresProductCatalog.values()) {
                // The match ignores case. A null or unmatched text returns null.
                if (text.equalsIgnoreCase(v.key)) {
                    return v;
                }
            }
        }
        return null;
    }
};
