/*
 * Holds one instance's vector configuration, fetched once at construction with
 * getVectorConfig(false), and passes getData calls to it with the caller's refresh flag.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.object.InstanceObject;
import com.mimerio.object.VectorConfig;

public class VectorConfigInfo {
	private InstanceObject instObj;
	private VectorConfig config;

	public VectorConfigInfo(InstanceInfo ii) {
		this.instObj = ii.getInstanceObject();
		this.config = instObj.getVectorConfig(false);
	}

	public void getData(boolean refresh) {
		config.getData(refresh);
	}
	
	public VectorConfig getVectorConfig() {
		return this.config;
	}

}
