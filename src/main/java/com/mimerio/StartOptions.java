package com.mimerio;

import com.mimerio.annotations.Scriptable;

import java.io.Serializable;

/**
 * Options to be used with Ingres instance start and related methods.
 */
public final class StartOptions implements Serializable
	{
	/**
	 * Fixed serialization ID. Changing it stops previously serialized StartOptions instances from
	 * deserializing, so keep it unless the serialized form is deliberately broken.
	 */
	private static final long serialVersionUID = 817162577623611894L;
	/**
	 * Whether to be run as an O/S service.
	 */
	@Scriptable
	public boolean asService = false;
	/**
	 * Identifies the type of DBMS server being started.
	 */
	@Scriptable
	public IngresServer server = null;
	/**
	 * The name of the optional configuration file to use.
	 */
	@Scriptable
	public String configName = null;
	/**
	 * Whether to perform the operation on all cluster nodes.
	 */
	@Scriptable
	public boolean allClusterNodes = false;
	/**
	 * The cluster node to perform this operation on.
	 */
	@Scriptable
	public String clusterNodeName = null;
	}
