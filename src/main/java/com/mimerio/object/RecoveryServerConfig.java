/*
 * Gives typed read access to recovery server configuration entries. The constructor passes
 * ConfigObject a regular expression that matches all recovery parameters. Each getter then looks
 * up one key in the configEntries data held by the base class. Numeric sizes are converted through
 * getIntValue, on/off settings through getBooleanValue, and the rest are returned as raw strings.
 */
package com.mimerio.object;

public class RecoveryServerConfig extends ConfigObject {
	// Configuration for Recovery Server - extends ConfigObject
	
	// Parameter names
	private static final String RECOVERY_ALL			 		= "recovery\\.\\*\\.*";  // regular expression matching all recovery server parameters
	
	/**
	 * These keys are looked up in configEntries exactly as written, so each one must match the key
	 * form the base class stores.
	 */
	private static final String ACP_TIMER 						= "acp_timer";
	private static final String ACTIVE_LIMIT 					= "active_limit";
	private static final String CONNECT_LIMIT 					= "connect_limit";
	private static final String CP_TIMER 						= "cp_timer";
	private static final String DATABASE_LIMIT 					= "database_limit";
	private static final String DMCM 							= "dmcm";
	private static final String EVENT_LIMIT 					= "event_limit";
	private static final String FALLOCATE 						= "fallocate";
	private static final String IMAGE_NAME 						= "image_name";
	private static final String LOG_WRITER 						= "log_writer";
	private static final String MECHANISMS 						= "mechanisms";
	private static final String NAME_SERVICE 					= "name_service";
	private static final String OFFLINE_ERROR_ACTION 			= "offline_error_action";
	private static final String ONLINE_ERROR_ACTION 			= "online_error_action";
	private static final String STACK_SIZE 						= "stack_size";
	private static final String GWF_TCB_MEMORY 					= "gwf_tcb_memory";
	private static final String GWF_SESSION_MEMORY 				= "gwf_session_memory";
	private static final String GWF_MEMORY 						= "gwf_memory";

	
	public RecoveryServerConfig(InstanceObject instanceObject) {
		super(instanceObject, RECOVERY_ALL);
	}

	/**
	 * Only delegates to ConfigObject, passing resetCache through unchanged.
	 */
	@Override
	public void getData(boolean resetCache) {
		super.getData(resetCache);
	}
	
	// Standard Getters

	public String 	getAcpTimer() {
		return configEntries.get(ACP_TIMER);
	}
	
	public String 	getActiveLimit() {
		return configEntries.get(ACTIVE_LIMIT);
	}
	
	public String 	getConnectLimit() {
		return configEntries.get(CONNECT_LIMIT);
	}

	public String 	getCpTimer() {
		return configEntries.get(CP_TIMER);
	}
	
	public String 	getDatabaseLimit() {
		return configEntries.get(DATABASE_LIMIT);
	}
	
	/**
	 * Returned as a Boolean through getBooleanValue rather than the stored string; fallocate and
	 * name_service are handled the same way.
	 */
	public Boolean 	getDmcm() {
		return getBooleanValue(DMCM);
	}
	
	public String 	getEventLimit() {
		return configEntries.get(EVENT_LIMIT);
	}
	
	public Boolean 	getFallocate() {
		return getBooleanValue(FALLOCATE);
	}
	
	public String 	getImageName() {
		return configEntries.get(IMAGE_NAME);
	}
	
	public String 	getLogWriter() {
		return configEntries.get(LOG_WRITER);
	}
	
	public String 	getMechanisms() {
		return configEntries.get(MECHANISMS);
	}
	
	public Boolean 	getNameService() {
		return getBooleanValue(NAME_SERVICE);
	}
	
	public String 	getOfflineErrorAction() {
		return configEntries.get(OFFLINE_ERROR_ACTION);
	}
	
	public String 	getOnlineErrorAction() {
		return configEntries.get(ONLINE_ERROR_ACTION);
	}
	
	/**
	 * Returned as an Integer through getIntValue; the three gwf memory settings are handled the
	 * same way.
	 */
	public Integer 	getStackSize() {
		return getIntValue(STACK_SIZE);
	}
	
	public Integer 	getGwfTcbMemory() {
		return getIntValue(GWF_TCB_MEMORY);
	}
	
	public Integer 	getGwfSessionMemory() {
		return getIntValue(GWF_SESSION_MEMORY);
	}
	
	public Integer 	getGwfMemory() {
		return getIntValue(GWF_MEMORY);
	}
}
