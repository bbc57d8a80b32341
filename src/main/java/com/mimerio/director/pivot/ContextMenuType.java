package com.mimerio.director.pivot;

import com.mimerio.director.pivot.info.Info;
import com.mimerio.util.Logging;

/**
 * List of the possible context menu types
 */
public enum ContextMenuType
{
	/**
	 * The boolean marks folder types. The constant names also serve as the strings accepted by
	 * valueOf(Object), so renaming a constant breaks any stored or passed names.
	 */
	INSTANCE(false),
	DATABASES_FOLDER(true),
	SYSTEM_DATABASES_FOLDER(true),
	DATABASE(false),
	SYSTEM_DATABASE(false),
	TABLES_FOLDER(true),
	SYSTEM_TABLES_FOLDER(true),
	TABLE(false),
	SYSTEM_TABLE(false),
	VIEWS_FOLDER(true),
	SYSTEM_VIEWS_FOLDER(true),
	VIEW(false),
	SYSTEM_VIEW(false),
	COLUMNS_FOLDER(true),
	COLUMN(false),
	KEYS_FOLDER(true),
	KEY(false),
	CONSTRAINTS_FOLDER(true),
	CONSTRAINT(false),
	SYSTEM_PARTITIONS_FOLDER(true),
	SYSTEM_PARTITION(false),
	PARTITIONS_FOLDER(true),
	PARTITION(false),
	INDEXES_FOLDER(true),
	INDEX(false),
	SYSTEM_INDEXES_FOLDER(true),
	SYSTEM_INDEX(false),
	RULES_FOLDER(true),
	RULE(false),
	SYSTEM_RULES_FOLDER(true),
	SYSTEM_RULE(false),
	DB_GRANTEES_FOLDER(true),
	DB_GRANTEE(false),
	DB_ALARMS_FOLDER(true),
	DB_ALARM(false),
	STORED_PROCS_FOLDER(true),
	STORED_PROC(false),
	SYSTEM_STORED_PROCS_FOLDER(true),
	SYSTEM_STORED_PROC(false),
	OWNERS_FOLDER(true),
	OWNER(false),
	SEQUENCES_FOLDER(true),
	SEQUENCE(false),
	DBEVENTS_FOLDER(true),
	DBEVENT(false),
	SYNONYMS_FOLDER(true),
	SYNONYM(false),
	DB_SECURITY_FOLDER(true),
	SECURITY_FOLDER(true),
	USERS_FOLDER(true),
	USER(false),
	GROUPS_FOLDER(true),
	GROUP(false),
	ROLES_FOLDER(true),
	ROLE(false),
	PROFILES_FOLDER(true),
	PROFILE(false),
	MANAGEMENT_FOLDER(true),
	VNODES_FOLDER(true),
	VNODE_INSTALLATION_PASSWORD(false),
	VNODE(false),
	VNODE_LOGINS_FOLDER(true),
	VNODE_LOGIN(false),
	VNODE_CONNECTIONS_FOLDER(true),
	VNODE_CONNECTION(false),
	VNODE_ATTRIBUTES_FOLDER(true),
	VNODE_ATTRIBUTE(false),
	SERVERS_FOLDER(true),
	SERVER(false),
	SERVER_COMPONENT(false),
	HADOOP_FOLDER(true),
	HADOOP_MASTER_FOLDER(true),
	HADOOP_MASTER(false),
	HADOOP_NAMENODE_FOLDER(true),
	HADOOP_NAMENODE(false),
	HADOOP_SLAVES_FOLDER(true),
	HADOOP_SLAVE(false),
	LOGS_FOLDER(true),
	LOG(false),
	VECTORWISE(false),
	/**
	 * DEFAULT_NODE is flagged as a folder even though its name has no _FOLDER suffix.
	 */
	DEFAULT_NODE(true),
	LOCATIONS_FOLDER(true),
	LOCATION(false),
	SYSTEM_LOCATIONS_FOLDER(true),
	SYSTEM_LOCATION(false),
	GENERIC(false)
	;

	/**
	 * Declare whether this type represents a folder (true) or not (false)
	 */
	private boolean folder;

	ContextMenuType(boolean folder_)
	{
		folder = folder_;
	}

	/**
	 * Return true if this type represents a folder
	 */
	public boolean isFolder()
	{
		return folder;
	}

	/**
	 * Convenience routine used for obtaining a ContextMenuType enum value from an Object.
	 * Acceptable types include
	 * 	Info, ContextMenuType, String (enum value name), ServerBranchClass or ServerBranchDefaultNode.
	 * @param val The value from which to determine the valueOf()
	 * @return The valueOf() the object.
	 */
	public static ContextMenuType valueOf(Object val)
	{
		// GENERIC is the result for null, for an unrecognised string, and for any object type not
		// handled below.
		ContextMenuType t = GENERIC;

		if ( val != null )
		{
			if (val instanceof ContextMenuType)
			{
				t = (ContextMenuType)val;
			}
			else if ( val instanceof String )
			{
				try
				{
					// The lookup is exact and case-sensitive. A mismatch is logged and the result
					// stays GENERIC rather than throwing.
					t = ContextMenuType.valueOf((String)val);
				}
				catch (IllegalArgumentException iae)
				{
					Logging.Error("ContextMenuType: Cannot convert object (\"%1$s\") into a context menu type", val);
				}
			}
			else if ( val instanceof Info )
			{
				t = ((Info)val).menuType;
			}
			else if ( val instanceof ServerBranchClass )
			{
				t = ((ServerBranchClass)val).getMenuType();
			}
			else if ( val instanceof ServerBranchDefaultNode )
			{
				t = ((ServerBranchDefaultNode)val).getContextMenuType();
			}
		}

		return t;
	}
}
