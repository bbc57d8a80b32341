/*
 * Holds one privilege entry: its type, whether it is granted, whether it carries the grant option,
 * a numeric limit and an optional list of excluded columns. Plain getters and setters carry the
 * state. The only setter that converts its input is setLimit, which parses text.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.object.PrivilegeType;

import java.util.List;

public class Permission {
    private PrivilegeType type;
    private boolean privilegeGranted;
    private boolean noOptionOfPrivilegeGranted;
    /**
     * Stays 0 until setLimit or setLimitValue assigns it.
     */
    private int limit;

    private boolean withGrantOption;

    /**
     * Stays null until set; the setter stores the given list reference itself.
     */
    private List<String> excludedColumns = null;

    public Permission(PrivilegeType privilegeType, boolean isPrivilegeGranted) {
        this.type = privilegeType;
        this.privilegeGranted = isPrivilegeGranted;
    }

    public PrivilegeType getPrivilegeType() {
        return type;
    }
    public void setPrivilegeType(PrivilegeType type) {
        this.type = type;
    }

    public boolean isPrivilegeGranted() {
        return privilegeGranted;
    }
    public void setPrivilegeGranted(boolean privilegeGranted) {
        this.privilegeGranted = privilegeGranted;
    }

    /**
     * Delegates to the privilege type's own display name.
     */
    public String getDisplayName() {
        return getPrivilegeType().getDisplayName();
    }

    public boolean isWithGrantOption() {
        return withGrantOption;
    }
    public void setWithGrantOption(boolean withGrantOption) {
        this.withGrantOption = withGrantOption;
    }

    public boolean isNoOptionOfPrivilegeGranted() {
        return noOptionOfPrivilegeGranted;
    }
    public void setNoOptionOfPrivilegeGranted(boolean noOptionOfPrivilegeGranted) {
        this.noOptionOfPrivilegeGranted = noOptionOfPrivilegeGranted;
    }

    public int getLimit() {
        return limit;
    }
    /**
     * If the input text is not an int, a warning is logged and the current limit is kept.
     * @param limitString a literal numeric string
     */
    public void setLimit(String limitString) {
        try {
            // For example "25" sets 25, while "2.5", "abc" or null make parseInt throw
            // NumberFormatException, so the assignment below is skipped.
            int l = Integer.parseInt(limitString);
            this.limit = l;
        } catch (NumberFormatException e) {
            AppUtil.warning(e.getMessage());
        }
    }
    /**
     * Sets the limit from an int value.
     * @param limit the new limit
     */
    public void setLimitValue(int limit) {
        this.limit = limit;
    }

    public List<String> getExcludedColumns() {
        return excludedColumns;
    }
    public void setExcludedColumns(List<String> excludedColumns) {
        this.excludedColumns = excludedColumns;
    }

}
