/*
 * Exposes bridge server settings loaded through the ConfigObject base, which is built with the
 * instance and the BRIDGE_ALL key pattern. The scalar getters read fixed keys from configEntries.
 * getVNodeConfiguration scans every loaded key for per-vnode status and port entries and folds
 * them into one VNodeConfig per vnode name. All values reflect whatever the last getData call
 * loaded.
 */
package com.mimerio.object;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeServerConfig extends ConfigObject {

    private static final String BRIDGE_ALL = "gcb\\.\\*\\.*";
    private static final String INBOUND_LIMIT = "inbound_limit";
    private static final String MECHANISMS = "mechanisms";
    private static final String TCP_IP_PORT = "tcp_ip.port";
    /**
     * This key has no trailing dot, so it does not match TCP_IP_STATUS_CONFIG_PREFIX and never
     * yields a vnode entry.
     */
    private static final String TCP_IP_STATUS = "tcp_ip.status";
    // vnode name is appended to this prefix
    public static final String TCP_IP_STATUS_CONFIG_PREFIX = "tcp_ip.status.";
    // vnode name is appended to this prefix
    public static final String TCP_IP_PORT_CONFIG_PREFIX = "tcp_ip.port.";
    /**
     * Protocol name that addVnodeToMap sets on each VNodeConfig it creates.
     */
    public static final String TCP_IP = "tcp_ip";

    public BridgeServerConfig(InstanceObject instObj) {
        super(instObj, BRIDGE_ALL);
    }

    @Override
    public void getData(boolean removeExisting) {
        // Delegates entirely to the base loader and passes removeExisting through unchanged.
        super.getData(removeExisting);

    }

    public String getInboundLimit() {
        return configEntries.get(INBOUND_LIMIT);
    }

    public String getMechanisms() {
        return configEntries.get(MECHANISMS);
    }

    public String getTcpIpPort() {
        return configEntries.get(TCP_IP_PORT);
    }

    public Boolean getTcpIpStatus() {
        return getBooleanValue(TCP_IP_STATUS);
    }

    /**
     * Builds the list in two passes: collect per-vnode settings into a map keyed by vnode name,
     * then copy the map values into a list. For example, keys tcp_ip.status.node1 and
     * tcp_ip.port.node1 produce a single VNodeConfig named node1 with protocol tcp_ip.
     */
    public List<VNodeConfig> getVNodeConfiguration() {
        Map<String, VNodeConfig> configMap = new HashMap<>();
        List<VNodeConfig> configList = new ArrayList<>();
        // Status and port keys for the same vnode can arrive in either order, because
        // addVnodeToMap creates the entry only on first sight and the second key updates that same
        // object.
        for (String config : configEntries.keySet()) {
            if (config.startsWith(TCP_IP_STATUS_CONFIG_PREFIX)) {
                // The text after the prefix is taken as the vnode name, so tcp_ip.status.node1
                // gives node1.
                String vnode = config.substring(TCP_IP_STATUS_CONFIG_PREFIX.length());
                addVnodeToMap(vnode, configMap);
                VNodeConfig vnodeConfig = configMap.get(vnode);
                vnodeConfig.setStatus(getBooleanValue(config));
            } else if (config.startsWith(TCP_IP_PORT_CONFIG_PREFIX)) {
                String vnode = config.substring(TCP_IP_PORT_CONFIG_PREFIX.length());
                addVnodeToMap(vnode, configMap);
                VNodeConfig vnodeConfig = configMap.get(vnode);
                vnodeConfig.setListenAddress(configEntries.get(config));
            }

        }
        // Result order follows HashMap iteration and is not defined. A vnode seen only through a
        // port key keeps status false.
        for (VNodeConfig val : configMap.values()) {
            configList.add(val);
        }
        return configList;
    }

    /**
     * Inserts only when the name is absent, so a repeated vnode name never replaces an entry
     * already holding a status or address.
     */
    private void addVnodeToMap(String vnode, Map<String, VNodeConfig> configMap) {
        if (!configMap.containsKey(vnode)) {
            VNodeConfig vnodeConfig = new VNodeConfig();
            vnodeConfig.setProtocol(TCP_IP);
            vnodeConfig.setName(vnode);
            configMap.put(vnode, vnodeConfig);
        }
    }

    /**
     * This inner class is not static, so each instance holds a reference to the enclosing
     * BridgeServerConfig. Within this class it is created only by addVnodeToMap.
     */
    public class VNodeConfig {
        private boolean status;
        private String protocol;
        private String listenAddress;
        private String name;

        public boolean getStatus() {
            return this.status;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        public String getProtocol() {
            return this.protocol;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }

        public String getListenAddress() {
            return this.listenAddress;
        }

        public void setListenAddress(String listenAddress) {
            this.listenAddress = listenAddress;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
