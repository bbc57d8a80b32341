package com.mimerio.director.pivot.dialogs.monitoring;

import com.mimerio.util.Intl;

/**
 * A list of available refresh units
 */
public enum RefreshUnit {
    SECONDS  ("refreshUnit.second",  "refreshUnit.seconds",  1),
    MINUTES  ("refreshUnit.minute",  "refreshUnit.minutes",  60),
    /**
     * multiplier is the number of seconds in one unit. HOURS is 60*60 = 3600, so a refresh of 2
     * hours is 2 × 3600 = 7200 seconds.
     */
    HOURS    ("refreshUnit.hour",    "refreshUnit.hours",    60*60);

    /**
     * Initialize the refresh unit object
     * @param singularKey a resource key for a singular
     * @param pluralKey a resource key for a plural
     * @param multiplier the number of seconds which corresponds to 1 unit
     */
    RefreshUnit(String singularKey, String pluralKey, int multiplier) {
        // Both names are resolved once, at class initialization. fromUnitName matches against
        // these looked-up strings, not against the constant names.
        singularName = Intl.getString(singularKey);
        pluralName = Intl.getString(pluralKey);
        this.multiplier = multiplier;
    }

    @Override
    public String toString() {
        return pluralName;
    }

    /**
     * Returns the singular version of this unit
     * @return the singular name
     */
    public String getSingularName() {
        return singularName;
    }

    /**
     * Returns the plural version of this unit
     * @return the plural name
     */
    public String getPluralName() {
        return pluralName;
    }

    /**
     * Returns the number of seconds to be multiplied with time to get number of seconds
     * @return the number of seconds which corresponds to 1 unit
     */
    public int getMultiplier() {
        return multiplier;
    }

    /**
     * Returns a refresh unit with the provided name or MINUTES if a matching unit is not found
     * @param unitName the unit to be converted to this enum
     * @return the corresponding unit
     */
    public static RefreshUnit fromUnitName(String unitName) {
        // A null or unmatched name falls back to MINUTES rather than failing. Callers can pass raw
        // user text without checking it first.
        if (unitName != null) {
            // Surrounding spaces are trimmed and case is ignored. For example, " Seconds " matches
            // SECONDS when its looked-up name is "seconds".
            unitName = unitName.trim();
            // Units are tried in declaration order, so if two units shared a name, the earlier one
            // would win.
            for (RefreshUnit unit : RefreshUnit.values()) {
                if (unitName.equalsIgnoreCase(unit.getSingularName()) ||
                    unitName.equalsIgnoreCase(unit.getPluralName())) {
                    return unit;
                }
            }
        }
        return MINUTES;
    }


    private String singularName;
    private String pluralName;
    private int multiplier;
}
