/*
 * Two flags, both false until set, recording whether IP and boolean data types are supported.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

public class DataTypeSupportInfo {
	
	private boolean ipSupport = false;
	private boolean booleanSupport = false;
	
	public boolean hasIpSupport() {
		return ipSupport;
	}
	public void setIpSupport(boolean ipSupport) {
		this.ipSupport = ipSupport;
	}
	public boolean hasBooleanSupport() {
		return booleanSupport;
	}
	public void setBooleanSupport(boolean booleanSupport) {
		this.booleanSupport = booleanSupport;
	}
}
