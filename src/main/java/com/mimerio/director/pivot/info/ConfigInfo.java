/*
 * Base for wrappers around one configuration object. The constructor stores the InstanceInfo and
 * caches its instance object, and each subclass then assigns configObj.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.object.ConfigObject;
import com.mimerio.object.InstanceObject;

public abstract class ConfigInfo<T extends ConfigObject> {

    protected T configObj;
    protected InstanceInfo ii;
    protected InstanceObject instObj;

    public ConfigInfo(InstanceInfo ii) {
        this.ii = ii;
        this.instObj = ii.getInstanceObject();
    }

    public InstanceObject getInstance() {
        return instObj;
    }

}
