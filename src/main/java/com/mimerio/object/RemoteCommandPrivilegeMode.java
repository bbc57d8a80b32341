/*
 * Three privilege levels for remote commands: full, partial or none.
 */
package com.mimerio.object;

public enum RemoteCommandPrivilegeMode {
	FULL,
	PARTIAL,
	NONE
}
