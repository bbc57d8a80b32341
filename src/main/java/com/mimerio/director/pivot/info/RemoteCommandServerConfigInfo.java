/*
 * Passes only the instance to ConfigInfo and, unlike sibling config classes, assigns no configObj
 * here.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.object.RemoteCommandServerConfig;

public class RemoteCommandServerConfigInfo extends ConfigInfo<RemoteCommandServerConfig> {
    public RemoteCommandServerConfigInfo(InstanceInfo ii) {
        super(ii);
    }
}
