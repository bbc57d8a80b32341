package com.mimerio.director.pivot.info;

import com.mimerio.annotations.Category;
import com.mimerio.annotations.Description;
import com.mimerio.annotations.DescriptionTitle;
import com.mimerio.annotations.DisplayName;
import com.mimerio.annotations.ServerProperty;
import com.mimerio.annotations.ServerPropertyType;
import com.mimerio.object.BridgeServerConfig;

import org.apache.pivot.collections.List;
import org.apache.pivot.collections.adapter.ListAdapter;

/**
 * Property-grid view of the bridge server configuration: parameters, the TCP/IP protocol settings
 * and the per-vnode listen settings. All getters read from the configObj fetched at construction.
 */
public class BridgeServerConfigInfo extends ConfigInfo<BridgeServerConfig> {

	public BridgeServerConfigInfo(InstanceInfo ii) {
		super(ii);
		configObj = instObj.getBridgeServerConfig(false);
	}

	/**
	 * One row per vnode (name, protocol, listenAddress, status) for the vnode list page.
	 */
	public List<BridgeServerConfig.VNodeConfig> getVNodeConfiguration() {
		return new ListAdapter<>(configObj.getVNodeConfiguration());
	}

	@ServerProperty(ServerPropertyType.PARAMETER)
	@DisplayName("%bridgeConfigInfo.inboundLimitDisplayName")
	@DescriptionTitle("%bridgeConfigInfo.inboundLimitDescriptionTitle")
	@Description("%bridgeConfigInfo.inboundLimitDescription")
	public String getInboundLimit() {
		return configObj.getInboundLimit();
	}

	@ServerProperty(ServerPropertyType.PARAMETER)
	@DisplayName("%bridgeConfigInfo.mechanismsDisplayName")
	@DescriptionTitle("%bridgeConfigInfo.mechanismsDescriptionTitle")
	@Description("%bridgeConfigInfo.mechanismsDescription")
	public String getMechanisms() {
		return configObj.getMechanisms();
	}

	/**
	 * Shown as "number (configured)", the number being what GCtcpIpPort makes of the configured
	 * text, as the other servers' protocol pages do.
	 */
	@ServerProperty(ServerPropertyType.PROTOCOL)
	@Category("%bridgeConfigInfo.protocolsTcpIpCategory")
	@DisplayName("%bridgeConfigInfo.tcpIpPort")
	@Description("%bridgeConfigInfo.tcpIpPortDescription")
	public String getTcpIpPort() {
		String port = configObj.getTcpIpPort();
		int portValue = instObj.getInst().GCtcpIpPort(port, 0);
		return String.format("%1$d (%2$s)", portValue, port);
	}

	@ServerProperty(ServerPropertyType.PROTOCOL)
	@Category("%bridgeConfigInfo.protocolsTcpIpCategory")
	@DisplayName("%bridgeConfigInfo.tcpIpStatus")
	@Description("%bridgeConfigInfo.tcpIpStatusDescription")
	public Boolean getTcpIpStatus() {
		return configObj.getTcpIpStatus();
	}
}
