/*
 * Callbacks from a PropertyGrid: its shown object changed, or a named control needs enabling or
 * disabling.
 */
package com.mimerio.director.pivot.controls;

public interface PropertyGridListener {
	public void objectChanged(PropertyGrid propertyGrid, Object prevObject);
	
	public void setControlEnabled(String componentName, boolean enabled);	
}
