/*
 * Presents net server settings loaded by ConfigObject for a pattern key, along with registry
 * settings held by a nested RegistryConfig. The constructor creates that RegistryConfig on the
 * same instance, and getData loads both, so the outer getters and the getRegistry getters read
 * from their own configEntries maps. Most getters return raw strings; error and log levels go
 * through getIntValue, and TCP/IP status goes through getBooleanValue. getODBCConnectString fills
 * a connection template with the instance's host name and installation code.
 */
package com.mimerio.object;

public class NetServerConfig
		extends ConfigObject
{
    /**
     * The doubled backslashes are Java escapes, so each reaches ConfigObject as a single
     * backslash.
     */
    private static final String NET_ALL = "gcc\\.\\*\\.*";
    private static final String ERROR_LEVEL = "error_level";
    private static final String IB_ENCRYPT_MECH = "ib_encrypt_mech";
    private static final String IB_ENCRYPT_MODE = "ib_encrypt_mode";
    private static final String INBOUND_LIMIT = "inbound_limit";
    private static final String LOG_LEVEL = "log_level";
    private static final String MECHANISMS = "mechanisms";
    private static final String MESSAGE_CONCAT = "message_concat";
    private static final String OB_ENCRYPT_MECH = "ob_encrypt_mech";
    private static final String OB_ENCRYPT_MODE = "ob_encrypt_mode";
    private static final String OUTBOUND_LIMIT = "outbound_limit";
    private static final String REGISTRY_TYPE = "registry_type";
    private static final String TCP_IP_PORT = "tcp_ip.port";
    private static final String TCP_IP_STATUS = "tcp_ip.status";
    /**
     * getData checks for null before loading this, so a call made before the constructor assigns
     * it skips the registry load.
     */
    private RegistryConfig registryConfig;
    
    public NetServerConfig(InstanceObject instance)
    {
        super(instance, NET_ALL);
        registryConfig = new RegistryConfig(instance);
    }

    @Override
	public void getData(boolean immediate)
    {
    	super.getData(immediate);
    	if (registryConfig != null) registryConfig.getData(immediate);
    }

    /**
     * Converted by the inherited getIntValue, unlike most getters here, which return raw strings.
     */
    public Integer getErrorLevel()
    {
   		return getIntValue(ERROR_LEVEL);
    }

    public String getIbEncryptMech()
    {
   		return configEntries.get(IB_ENCRYPT_MECH);
    }

    public String getIbEncryptMode()
    {
   		return configEntries.get(IB_ENCRYPT_MODE);
    }

    public String getInboundLimit()
    {
   		return configEntries.get(INBOUND_LIMIT);
    }

    public Integer getLogLevel()
    {
   		return getIntValue(LOG_LEVEL);
    }

    public String getMechanisms()
    {
   		return configEntries.get(MECHANISMS);
    }

    public String getMessageConcat()
    {
   		return configEntries.get(MESSAGE_CONCAT);
    }

    public String getObEncryptMech()
    {
   		return configEntries.get(OB_ENCRYPT_MECH);
    }

    public String getObEncryptMode()
    {
   		return configEntries.get(OB_ENCRYPT_MODE);
    }

    public String getOutboundLimit()
    {
   		return configEntries.get(OUTBOUND_LIMIT);
    }

    public String getRegistryType()
    {
   		return configEntries.get(REGISTRY_TYPE);
    }

    public String getTcpIpPort()
    {
   		return configEntries.get(TCP_IP_PORT);
    }

    public Boolean getTcpIpStatus()
    {
   		return getBooleanValue(TCP_IP_STATUS);
    }
    
    public String getODBCConnectString()
    {
    	return String.format("DRIVER={ingres};SERVER=@%1$s,tcp_ip,%2$s;DATABASE=<database>;SERVERTYPE=INGRES;UID=<user name>;PWD=<password>;<additional parameters>",
                             instObj.getBestHostName(), instObj.getSysInfo().IIinstallation);
    }
    
    /**
     * Reads the nested object's own entries, which getData loads together with the outer ones.
     */
    public String getRegistryTcpIpPort()
    {
   		return registryConfig.configEntries.get(TCP_IP_PORT);
    }

    public Boolean getRegistryTcpIpStatus()
    {
   		return registryConfig.getBooleanValue(TCP_IP_STATUS);
    }
    
    /**
     * Inner class loaded for key registry\.* with an extra constructor argument of 1; its TCP_IP
     * constants hide the outer ones with the same text.
     */
    public class RegistryConfig
    		extends ConfigObject
    {
        private static final String REGISTRY_ALL = "registry\\.*";
        private static final String TCP_IP_PORT = "tcp_ip.port";
        private static final String TCP_IP_STATUS = "tcp_ip.status";
        
        public RegistryConfig(InstanceObject instance)
        {
            super(instance, REGISTRY_ALL, 1);
        }

        @Override
		public void getData(boolean immediate)
        {
        	super.getData(immediate);
        }

        public String getTcpIpPort()
        {
       		return configEntries.get(TCP_IP_PORT);
        }

        public Boolean getTcpIpStatus()
        {
       		return getBooleanValue(TCP_IP_STATUS);
        }
    }
}
