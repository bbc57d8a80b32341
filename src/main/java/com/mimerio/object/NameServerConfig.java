/*
 * Presents name server settings as raw strings from the entries ConfigObject loads for the key
 * gcn. The constructor hands that key to ConfigObject, getData leaves the loading to the
 * superclass, and each getter looks up one fixed key in the inherited configEntries map. The
 * getters therefore see only what the last getData call loaded, and they do no conversion: values
 * such as check_interval or session_limit come back as the text stored in the map.
 */
package com.mimerio.object;

public class NameServerConfig
		extends ConfigObject
{
    /**
     * Key given to ConfigObject to select the entries to load; the constants after it are entry
     * names looked up in configEntries.
     */
    private static final String NAME_ALL = "gcn";
    private static final String CHECK_INTERVAL = "check_interval";
    private static final String CHECK_TIMEOUT = "check_timeout";
    private static final String CHECK_TYPE = "check_type";
    private static final String COMPRESS_POINT = "compress_point";
    private static final String DEFAULT_SERVER_CLASS = "default_server_class";
    private static final String EXPIRE_INTERVAL = "expire_interval";
    private static final String LOCAL_VNODE = "local_vnode";
    private static final String MECHANISMS = "mechanisms";
    private static final String PWD_ENCODE_VERSION = "pwd_encode_version";
    private static final String REGISTRY_TYPE = "registry_type";
    private static final String REMOTE_MECHANISM = "remote_mechanism";
    private static final String REMOTE_VNODE = "remote_vnode";
    private static final String SESSION_LIMIT = "session_limit";
    private static final String TICKET_CACHE_SIZE = "ticket_cache_size";
    private static final String TICKET_EXPIRE = "ticket_expire";
    private static final String TIMEOUT = "timeout";
    
    public NameServerConfig(InstanceObject instance)
    {
        super(instance, NAME_ALL);
    }

    /**
     * Only defers to the superclass, passing immediate through unchanged.
     */
    @Override
    public void getData(boolean immediate)
    {
    	super.getData(immediate);
    }

    /**
     * Unlike NetServerConfig's level getters, this returns the stored text without parsing it into
     * a number.
     */
    public String getCheckInterval()
    {
   		return configEntries.get(CHECK_INTERVAL);
    }

    public String getCheckTimeout()
    {
   		return configEntries.get(CHECK_TIMEOUT);
    }

    public String getCheckType()
    {
   		return configEntries.get(CHECK_TYPE);
    }

    public String getCompressPoint()
    {
   		return configEntries.get(COMPRESS_POINT);
    }

    public String getDefaultServerClass()
    {
   		return configEntries.get(DEFAULT_SERVER_CLASS);
    }

    public String getExpireInterval()
    {
   		return configEntries.get(EXPIRE_INTERVAL);
    }

    public String getLocalVnode()
    {
   		return configEntries.get(LOCAL_VNODE);
    }

    public String getMechanisms()
    {
   		return configEntries.get(MECHANISMS);
    }

    public String getPwdEncodeVersion()
    {
   		return configEntries.get(PWD_ENCODE_VERSION);
    }

    public String getRegistryType()
    {
   		return configEntries.get(REGISTRY_TYPE);
    }

    public String getRemoteMechanism()
    {
   		return configEntries.get(REMOTE_MECHANISM);
    }

    public String getRemoteVnode()
    {
   		return configEntries.get(REMOTE_VNODE);
    }

    public String getSessionLimit()
    {
   		return configEntries.get(SESSION_LIMIT);
    }

    public String getTicketCacheSize()
    {
   		return configEntries.get(TICKET_CACHE_SIZE);
    }

    public String getTicketExpire()
    {
   		return configEntries.get(TICKET_EXPIRE);
    }

    public String getTimeout()
    {
   		return configEntries.get(TIMEOUT);
    }
}
