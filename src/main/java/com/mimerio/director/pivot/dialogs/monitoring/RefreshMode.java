package com.mimerio.director.pivot.dialogs.monitoring;

import com.mimerio.util.Intl;

/**
 * A list of refresh modes for monitoring dialogs
 */
public enum RefreshMode {
    AUTOMATIC("monitoringDialogRefreshMode.automatic"),
    MANUAL("monitoringDialogRefreshMode.manual"),
    CUSTOM("monitoringDialogRefreshMode.custom");

    /**
     * Initializes the monitoring dialog refresh mode
     * @param resourceKey the key to be used for obtaining the displayed name for this mode
     */
    RefreshMode(String resourceKey) {
        // The display name is looked up once, when the enum class is initialized. toString always
        // returns that cached text, never the resource key.
        displayName = Intl.getString(resourceKey);
    }

    @Override
    public String toString() {
        return displayName;
    }

    private String displayName;
}
