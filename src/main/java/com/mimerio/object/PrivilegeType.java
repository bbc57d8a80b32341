package com.mimerio.object;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/**
 * Each constant lists, in order: display name, whether a NO form exists, column exclusion, WITH
 * GRANT OPTION, whether a limit value is allowed, the state after ALL, an optional required
 * feature, and the object classes it applies to.
 */
public enum PrivilegeType
{
    /**
     *  All privileges
     */
    ALL				(
	"All",
	false,
	false,
	true,
	false,
	AllState.PRIVILEGE_GRANTED,
	TableObject.class,
	ViewObject.class,
	DbEventObject.class,
	ProcedureObject.class,
	SequenceObject.class,
	DatabaseObject.class,
	InstallationObject.class
    ),
    
    /**
     *  Column level privileges
     */
    SELECT		(
		       "Select",
		       false,
		       false,
		       true,
		       false,
		       AllState.PRIVILEGE_GRANTED,
		       TableObject.class,
		       ViewObject.class
    ),
    INSERT		(
	"Insert",
		       false,
		       false,
		       true,
		       false,
		       AllState.PRIVILEGE_GRANTED,
		       TableObject.class,
		       ViewObject.class
    ),
    /**
     * UPDATE and REFERENCES are the only entries with column exclusion enabled.
     */
    UPDATE		(
    	"Update",
    	false,
    	true,
    	true,
    	false,
    		       AllState.PRIVILEGE_GRANTED,
    		       TableObject.class,
    		       ViewObject.class
 	),
    DELETE			(
    	"Delete",
    	false,
    	false,
    	true,
    	false,
    		AllState.PRIVILEGE_GRANTED,
    		TableObject.class,
    		ViewObject.class
    ),
    
    /* Only available when the MODIFY_PRIV feature is present */
    MODIFY			(
	"Modify",
		       false,
		       false,
		       true,
		       false,
		       AllState.PRIVILEGE_GRANTED,
		       Feature.MODIFY_PRIV,
		       TableObject.class
    ),
    COPY_INTO			(
	"Copy Into",
		       false,
		       false,
		       true,
		       false,
		       AllState.PRIVILEGE_GRANTED,
		       TableObject.class
	),
    COPY_FROM			(
	"Copy From",
		       false,
		       false,
		       true,
		       false,
		       AllState.PRIVILEGE_GRANTED,
		       TableObject.class
	),
    REFERENCES		(
    	"References",
    	false,
    	true,
    	true,
    	false,
    		       AllState.PRIVILEGE_GRANTED,
    		       TableObject.class
    ),

    EXECUTE			(
	"Execute",
		       false,
		       false,
		       true,
		       false,
		       AllState.PRIVILEGE_GRANTED,
		       ProcedureObject.class
    ),
    RAISE			(
	"Raise",
		       false,
		       false,
		       true,
		       false,
		       AllState.PRIVILEGE_GRANTED,
		       DbEventObject.class
    ),
    REGISTER			(
	"Register",
		       false,
		       false,
		       true,
		       false,
		       AllState.PRIVILEGE_GRANTED,
		       DbEventObject.class
    ),
    NEXT			(
	"Next",
		       false,
		       false,
		       true,
		       false,
		       AllState.PRIVILEGE_GRANTED,
		       SequenceObject.class
    ),

    /**
     *  Create/Access privileges
     */
    ACCESS		(
	"Access",
	true,
	false,
	false,
	false,
	AllState.PRIVILEGE_GRANTED,
	DatabaseObject.class,
	InstallationObject.class
    ),
    CREATE_PROCEDURE	(
	"Create Procedure",
	true,
	false,
	false,
	false,
	AllState.PRIVILEGE_GRANTED,
	DatabaseObject.class,
	InstallationObject.class
    ),
    CREATE_SEQUENCE		(
	"Create Sequence",
	true,
	false,
	false,
	false,
	AllState.PRIVILEGE_GRANTED,
	DatabaseObject.class,
	InstallationObject.class
    ),
    CREATE_TABLE		(
	"Create Table",
    	true,
    	false,
    	false,
    	false,
    	AllState.PRIVILEGE_GRANTED,
    	DatabaseObject.class,
    InstallationObject.class
    ),

    /**
     *  Miscellaneous
     */
    DB_ADMIN		(
	"DB Admin",
	true,
	false,
	false,
	false,
	AllState.UNSET,
	DatabaseObject.class,
	InstallationObject.class
    ),
    LOCKMODE		(
	"Lockmode",
		       true,
		       false,
		       false,
		       false,
		       AllState.PRIVILEGE_GRANTED,
		       DatabaseObject.class,
		       InstallationObject.class
    ),

    /**
     *  Limits
     */
    QUERY_COST_LIMIT	(
	"Query Cost Limit",
	true,
	false,
	false,
	true,
	AllState.UNSET,
	DatabaseObject.class,
	InstallationObject.class
    ),
    QUERY_CPU_LIMIT	(
	"Query CPU Limit",
	true,
	false,
	false,
	true,
	AllState.UNSET,
	DatabaseObject.class,
	InstallationObject.class
    ),
    /**
     * Unlike the cost, CPU and page limits, which stay UNSET, this one and QUERY_ROW_LIMIT report
     * NO_PRIVILEGE_GRANTED after ALL.
     */
    QUERY_IO_LIMIT	(
	"Query IO Limit",
		       true,
		       false,
		       false,
		       true,
		       AllState.NO_PRIVILEGE_GRANTED,
		       DatabaseObject.class,
		       InstallationObject.class
	),
    QUERY_PAGE_LIMIT	(
	"Query Page Limit",
		       true,
		       false,
		       false,
		       true,
		       AllState.UNSET,
		       DatabaseObject.class,
		       InstallationObject.class
	),
    QUERY_ROW_LIMIT	(
	"Query Row Limit",
		       true,
		       false,
		       false,
		       true,
		       AllState.NO_PRIVILEGE_GRANTED,
		       DatabaseObject.class,
		       InstallationObject.class
	),

    /**
     *  Systems catalog operations
     * 
     */
    UPDATE_SYSCAT		(
	"Update System Catalogs",
		       true,
		       false,
		       false,
		       false,
		       AllState.UNSET,
		       DatabaseObject.class,
		       InstallationObject.class
	),
    SELECT_SYSCAT		(
	"Select System Catalogs",
		       true,
		       false,
		       false,
		       false,
		       AllState.UNSET,
		       DatabaseObject.class,
		       InstallationObject.class
    ),
	
	/**
	 * Session limits
	 * 	CONNECT_TIME_LIMIT
	 *	IDLE_TIME_LIMIT
	 *	SESSION_PRIORITY
	 * 
	 */
	CONNECT_TIME_LIMIT	(
	"Connect Time Limit",
		       true,
		       false,
		       false,
		       true,
		       AllState.NO_PRIVILEGE_GRANTED,
		       DatabaseObject.class,
		       InstallationObject.class
	),
	IDLE_TIME_LIMIT	(
	"Idle Time Limit",
		       true,
		       false,
		       false,
		       true,
		       AllState.NO_PRIVILEGE_GRANTED,
		       DatabaseObject.class,
		       InstallationObject.class
	),
	SESSION_PRIORITY	(
	"Session Priority",
		       true,
		       false,
		       false,
		       true,
		       AllState.NO_PRIVILEGE_GRANTED,
		       DatabaseObject.class,
		       InstallationObject.class
	),
	
	TABLE_STATISTICS	(
	"Table Statistics",
		       true,
		       false,
		       false,
		       false,
		       AllState.UNSET,
		       DatabaseObject.class,
		       InstallationObject.class
	);
    
    /**
     *  The caption to use for this privilege
     */
    private String displayName;
    
    /**
     * The types of objects this privilege may be applied to
     */
    private List<Type> objectTypes;
    
    /**
     * Whether a corresponding no privilege exists
     */
    private boolean correspondingNoPrivilegeExists;
    
    /**
     * Whether column exclusion from the privilege is supported
     */
    private boolean columnExclusionSupported;
    
    /**
     * Whether the WITH GRANT option applies to this permission
     */
    private boolean withGrantOptionSupported;
    
    /**
     * Whether limit privileges can have N specified
     */
    private boolean limitValueAllowed;
    
    /**
     * What is the state after an ALL privilege
     */
    private AllState allState;
    
    /**
     * What feature is required for this permission to be available
     */
    private Feature feature;
    
    /**
     * Constructor
     * 
     * @param displayName The name to use in user interfaces for this privilege
     * @param correspondingNoPrivilegeExists Whether the corresponding "no" privilege exists into the grammar (e.g. SELECT/NOSELECT)
     * @param columnExclusionSupported Whether column exclusion is supported for this privilege
     * @param withGrantOptionSupported Whether a WITH GRANT option is supported for this privilege
     * @param limitValueAllowed Whether this permission can have a value specified (e.g. CONNECT TIME LIMIT = 60)
     * @param allState What's the behaviour of an all privilege
     * @param objectTypes The types of object this permission can be assigned to
     */
    PrivilegeType(String displayName, boolean correspondingNoPrivilegeExists, boolean columnExclusionSupported, boolean withGrantOptionSupported, boolean limitValueAllowed, AllState allState,  Type ... objectTypes)
    {
	this.displayName = displayName;
	this.correspondingNoPrivilegeExists = correspondingNoPrivilegeExists;
	this.columnExclusionSupported = columnExclusionSupported;
	this.withGrantOptionSupported = withGrantOptionSupported;
	this.limitValueAllowed = limitValueAllowed;
	this.allState = allState;
	// A null feature means the privilege is offered on every installation; getPrivilegesForType
	// and fromString skip the feature check for it.
	this.feature = null;
	
	// Arrays.asList gives a fixed-size list backed by the varargs array, so add or remove on the
	// result of getObjectTypes throws UnsupportedOperationException.
	this.objectTypes = Arrays.asList( objectTypes );
    }
    
    /**
     * Constructor
     * 
     * @param displayName The name to use in user interfaces for this privilege
     * @param correspondingNoPrivilegeExists Whether the corresponding "no" privilege exists into the grammar (e.g. SELECT/NOSELECT)
     * @param columnExclusionSupported Whether column exclusion is supported for this privilege
     * @param withGrantOptionSupported Whether a WITH GRANT option is supported for this privilege
     * @param limitValueAllowed Whether this permission can have a value specified (e.g. CONNECT TIME LIMIT = 60)
     * @param allState What's the behaviour of an all privilege
     * @param feature Feature required for this privilege to be available
     * @param objectTypes The types of object this permission can be assigned to
     */
    PrivilegeType(String displayName, boolean correspondingNoPrivilegeExists, boolean columnExclusionSupported, boolean withGrantOptionSupported, boolean limitValueAllowed, AllState allState, Feature feature, Type ... objectTypes)
    {
	this.displayName = displayName;
	this.correspondingNoPrivilegeExists = correspondingNoPrivilegeExists;
	this.columnExclusionSupported = columnExclusionSupported;
	this.withGrantOptionSupported = withGrantOptionSupported;
	this.limitValueAllowed = limitValueAllowed;
	this.allState = allState;
	this.feature = feature;
	
	this.objectTypes = Arrays.asList( objectTypes );
    }
    
    /**
     * Getter for the displayName property
     *
     * @return The displayName value
     */
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Getter for the objectTypes property
     *
     * @return The objectTypes value
     */
    public List<Type> getObjectTypes()
    {
        // This is the enum's own list, not a copy.
        return objectTypes;
    }
    
    /**
     * Getter for the correspondingNoPrivilegeExists property
     *
     * @return The correspondingNoPrivilegeExists value
     */
    public boolean hasCorrespondingNoPrivilege()
    {
        return correspondingNoPrivilegeExists;
    }

    /**
     * Getter for the columnExclusionSupported property
     *
     * @return The columnExclusionSupported value
     */
    public boolean isColumnExclusionSupported()
    {
        return columnExclusionSupported;
    }

    /**
     * Returns a set of all the known privileges which can be set for an object of
     * the given type.
     */
    public static EnumSet<PrivilegeType> getPrivilegesForType( Type type, InstanceObject instObj )
    {
        // An EnumSet iterates in declaration order. If no entry lists the given type, the set is
        // empty, never null.
        EnumSet<PrivilegeType> result = EnumSet.noneOf( PrivilegeType.class );

        for ( PrivilegeType val : values() )
        {
            // contains() compares Type objects by equals, so the exact class listed above must be
            // passed; a subclass of TableObject does not match TableObject.class.
            if ( val.getObjectTypes().contains( type )
                 && ( val.feature == null || val.feature.isAvailable( instObj )) )
            {
                result.add( val );
            }
        }
        
        return result;
    }

    /**
     *  Returns the privilege type with the given (case-insensitive) name.
     *  
     *  @param text
     *          the (case-insensitive) name of the privilege type
     *  @return the privilege type or null if not found
     */
    public static PrivilegeType fromString( String text, InstanceObject instObj )
    { 
      // Null text yields null without searching.
      if( text != null )
      { 
        for ( PrivilegeType privilegeType : values() )
        { 
	      // This matches the constant name (e.g. "copy_into"), not the display name ("Copy Into").
	      // A known name whose feature is unavailable also yields null, the same as an unknown
	      // name.
	      if ( text.equalsIgnoreCase( privilegeType.name() )
	           && ( privilegeType.feature == null || privilegeType.feature.isAvailable( instObj )) )
	      { 
    	    return privilegeType; 
          }
        }
      }
      return null; 
    }
    
    /**
     * Getter for the withGrantOptionSupported property
     *
     * @return The withGrantOptionSupported value
     */
    public boolean isWithGrantOptionSupported()
    {
        return withGrantOptionSupported;
    }

    /**
     * Getter for the limitValueAllowed property
     *
     * @return The limitValueAllowed value
     */
    public boolean isLimitValueAllowed()
    {
        return limitValueAllowed;
    }

    /**
     * Getter for the allState property
     *
     * @return The allState value
     */
    public AllState getAllState()
    {
        return allState;
    }

    /**
     * This returns the shared static list itself, so a change made by one caller is seen by every
     * later caller.
     */
    public static List<String> getLowerCasePrivilegeTypeNames()
    {
        return lowerCasePrivileges;
    }

    /** 
     * Lowercase versions of the DB Object privilege name, 
     * used for command line to dbobjectpriv mapping. 
     */ 
    private static List<String> lowerCasePrivileges;
    /**
     * This runs after all constants are built, so values() is complete. Entries are the lowercased
     * constant names in declaration order, e.g. "create_procedure".
     */
    static
    { 
        lowerCasePrivileges = new ArrayList<String>();
        for ( PrivilegeType privilegeType : PrivilegeType.values() )
        { 
            lowerCasePrivileges.add( privilegeType .toString().toLowerCase() );
        }
    }
}
