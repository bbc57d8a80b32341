/*
 * Passes the query and levels straight to ConfigObject, without adding getters.
 */
package com.mimerio.object;

public class RemoteCommandServerConfig extends ConfigObject {
	
	protected RemoteCommandServerConfig(InstanceObject instanceObject, String query, int levels) {
		super(instanceObject, query, levels);
	}
	
	

}
