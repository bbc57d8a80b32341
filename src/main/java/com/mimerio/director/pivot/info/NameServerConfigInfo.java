/*
 * Shows the name server's configuration parameters in a property grid. The constructor passes the
 * InstanceInfo to ConfigInfo and then fetches the NameServerConfig from the inherited instObj.
 * getData forwards a refresh request to that config object. Every annotated getter returns one
 * parameter as a string, taken unchanged from the same configObj. The ServerProperty PARAMETER
 * marker and the display, title and description keys attach each value to a labelled row.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.annotations.Description;
import com.mimerio.annotations.DescriptionTitle;
import com.mimerio.annotations.DisplayName;
import com.mimerio.annotations.ServerProperty;
import com.mimerio.annotations.ServerPropertyType;
import com.mimerio.object.NameServerConfig;

public class NameServerConfigInfo extends ConfigInfo<com.mimerio.object.NameServerConfig> {

	// Constructor

	public NameServerConfigInfo(InstanceInfo ii) {
		// The superclass constructor must run first. configObj is then assigned here, and since
		// every getter and getData dereference it, an instance is never usable without this line.
		super(ii);
		configObj = instObj.getNameServerConfig(false);
	}

	// Methods

	public void getData(boolean refresh) {
		// The refresh flag is passed through untouched, and what it does is decided inside
		// NameServerConfig.
		configObj.getData(refresh);
	}

	/**
	 * Returns the held config object itself rather than a copy, so changes made through it are
	 * seen by every getter here.
	 */
	public NameServerConfig getNameServerConfig() {
		return configObj;
	}

	// Property Grid Getters

	@ServerProperty(ServerPropertyType.PARAMETER)
	@DisplayName("%nameServerConfigInfo.checkIntervalDisplayName")
	@DescriptionTitle("%nameServerConfigInfo.checkIntervalDescriptionTitle")
	@Description("%nameServerConfigInfo.checkIntervalDescription")
	public String getCheckInterval(){
		// Each getter reads configObj on every call with no caching, so after getData the grid
		// shows the refreshed values.
		return configObj.getCheckInterval();
	}

	@ServerProperty(ServerPropertyType.PARAMETER)
	@DisplayName("%nameServerConfigInfo.checkTimeoutDisplayName")
	@DescriptionTitle("%nameServerConfigInfo.checkTimeoutDescriptionTitle")
	@Description("%nameServerConfigInfo.checkTimeoutDescription")
	public String getCheckTimeout(){
		return configObj.getCheckTimeout();
	}

	@ServerProperty(ServerPropertyType.PARAMETER)
	@DisplayName("%nameServerConfigInfo.checkTypeDisplayName")
	@DescriptionTitle("%nameServerConfigInfo.checkTypeDescriptionTitle")
	@Description("%nameServerConfigInfo.checkTypeDescription")
	public String getCheckType(){
		return configObj.getCheckType();
	}

	@ServerProperty(ServerPropertyType.PARAMETER)
	@DisplayName("%nameServerConfigInfo.compressPointDisplayName")
	@DescriptionTitle("%nameServerConfigInfo.compressPointDescriptionTitle")
	@Description("%nameServerConfigInfo.compressPointDescription")
	public String getCompressPoint(){
		// The value is a string passed through as given, with no parsing or range check in this
		// class.
		return configObj.getCompressPoint();
	}

	@ServerProperty(ServerPropertyType.PARAMETER)
	@DisplayName("%nameServerConfigInfo.defaultServerClassDisplayName")
	@DescriptionTitle("%nameServerConfigInfo.defaultServerClassDescriptionTitle")
	@Description("%nameServerConfigInfo.defaultServerClassDescription")
	public String getDefaultServerClass(){
		return configObj.getDefaultServerClass();
	}

	@ServerProperty(ServerPropertyType.PARAMETER)
	@DisplayName("%nameServerConfigInfo.expireIntervalDisplayName")
	@DescriptionTitle("%nameServerConfigInfo.expireIntervalDescriptionTitle")
	@Description("%nameServerConfigInfo.expireIntervalDescription")
	public String getExpireInterval(){
		return configObj.getExpireInterval();
	}

	@ServerProperty(ServerPropertyType.PARAMETER)
	@DisplayName("%nameServerConfigInfo.localVnodeDisplayName")
	@DescriptionTitle("%nameServerConfigInfo.localVnodeDescriptionTitle")
	@Description("%nameServerConfigInfo.localVnodeDescription")
	public String getLocalVnode(){
		// The local and remote vnode values both come from the same configObj, so one getData
		// refresh updates both rows together.
		return configObj.getLocalVnode();
	}

	@ServerProperty(ServerPropertyType.PARAMETER)
	@DisplayName("%nameServerConfigInfo.mechanismsDisplayName")
	@DescriptionTitle("%nameServerConfigInfo.mechanismsDescriptionTitle")
	@Description("%nameServerConfigInfo.mechanismsDescription")
	public String getMechanisms(){
		return configObj.getMechanisms();
	}

	@ServerProperty(ServerPropertyType.PARAMETER)
	@DisplayName("%nameServerConfigInfo.pwdEncodeVersionDisplayName")
	@DescriptionTitle("%nameServerConfigInfo.pwdEncodeVersionDescriptionTitle")
	@Description("%nameServerConfigInfo.pwdEncodeVersionDescription")
	public String getPwdEncodeVersion(){
		return configObj.getPwdEncodeVersion();
	}

	@ServerProperty(ServerPropertyType.PARAMETER)
	@DisplayName("%nameServerConfigInfo.registryTypeDisplayName")
	@DescriptionTitle("%nameServerConfigInfo.registryTypeDescriptionTitle")
	@Description("%nameServerConfigInfo.registryTypeDescription")
	public String getRegistryType(){
		return configObj.getRegistryType();
	}

	@ServerProperty(ServerPropertyType.PARAMETER)
	@DisplayName("%nameServerConfigInfo.remoteMechanismDisplayName")
	@DescriptionTitle("%nameServerConfigInfo.remoteMechanismDescriptionTitle")
	@Description("%nameServerConfigInfo.remoteMechanismDescription")
	public String getRemoteMechanism(){
		return configObj.getRemoteMechanism();
	}

	@ServerProperty(ServerPropertyType.PARAMETER)
	@DisplayName("%nameServerConfigInfo.remoteVnodeDisplayName")
	@DescriptionTitle("%nameServerConfigInfo.remoteVnodeDescriptionTitle")
	@Description("%nameServerConfigInfo.remoteVnodeDescription")
	public String getRemoteVnode(){
		return configObj.getRemoteVnode();
	}

	@ServerProperty(ServerPropertyType.PARAMETER)
	@DisplayName("%nameServerConfigInfo.sessionLimitDisplayName")
	@DescriptionTitle("%nameServerConfigInfo.sessionLimitDescriptionTitle")
	@Description("%nameServerConfigInfo.sessionLimitDescription")
	public String getSessionLimit(){
		// Limits and sizes are returned as text too, so an empty or non-numeric value reaches the
		// grid as it is.
		return configObj.getSessionLimit();
	}

	@ServerProperty(ServerPropertyType.PARAMETER)
	@DisplayName("%nameServerConfigInfo.ticketCacheSizeDisplayName")
	@DescriptionTitle("%nameServerConfigInfo.ticketCacheSizeDescriptionTitle")
	@Description("%nameServerConfigInfo.ticketCacheSizeDescription")
	public String getTicketCacheSize(){
		return configObj.getTicketCacheSize();
	}

	@ServerProperty(ServerPropertyType.PARAMETER)
	@DisplayName("%nameServerConfigInfo.ticketExpireDisplayName")
	@DescriptionTitle("%nameServerConfigInfo.ticketExpireDescriptionTitle")
	@Description("%nameServerConfigInfo.ticketExpireDescription")
	public String getTicketExpire(){
		return configObj.getTicketExpire();
	}

	@ServerProperty(ServerPropertyType.PARAMETER)
	@DisplayName("%nameServerConfigInfo.timeoutDisplayName")
	@DescriptionTitle("%nameServerConfigInfo.timeoutDescriptionTitle")
	@Description("%nameServerConfigInfo.timeoutDescription")
	public String getTimeout(){
		// The last parameter follows the same pattern, so a new parameter row needs only another
		// annotated getter that delegates to configObj.
		return configObj.getTimeout();
	}
}
