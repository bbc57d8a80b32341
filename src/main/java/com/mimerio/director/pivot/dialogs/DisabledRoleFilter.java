package com.mimerio.director.pivot.dialogs;

import org.apache.pivot.collections.List;
import org.apache.pivot.util.Filter;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.BoxPane;

/**
 * A filter that matches disallowed roles and shows a warning
 * when one is found.
 */
public class DisabledRoleFilter implements Filter<Object> {

    private List<String> disallowedRoleNames;
    private BoxPane warningBoxPane;

    /**
     * @param disallowedRoleNames list of all disallowed names
     * @param warningBox container of the warning
     */
    public DisabledRoleFilter(List<String> disallowedRoleNames, BoxPane warningBox) {
        // Entries must be lower case and trimmed, as lookups use the trimmed, lower-cased name.
        this.disallowedRoleNames = disallowedRoleNames;
        this.warningBoxPane = warningBox;
    }

    @Override
    public boolean include(Object item) {
        String roleName = item.toString();
        // A role named " Admin " matches the entry "admin".
        final boolean disabled = disallowedRoleNames.indexOf(roleName.trim().toLowerCase()) != -1;
        if (disabled) {
            // Show the warning that a disallowed role is present
            ApplicationContext.queueCallback(new Runnable() {
                @Override
                public void run() {
                    warningBoxPane.setVisible(true);
                }
            });
        }
        return disabled;
    }
}
