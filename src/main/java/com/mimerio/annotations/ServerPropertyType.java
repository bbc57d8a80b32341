package com.mimerio.annotations;

/**
 * The kinds of server configuration properties; NONE means not annotated (or no filter).
 */
public enum ServerPropertyType {
	NONE, GENERAL, PARAMETER, DERIVED, PROTOCOL, REGISTRY
}
