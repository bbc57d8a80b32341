package com.mimerio.object;

import com.mimerio.util.CharUtil;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 *  A class which represents a DBMS object which supports the security model - i.e. it has associated privileges.
 */
public abstract class PrivilegedDBMSObject extends SecurityDBMSObject
{
    /**
     *  The list of privileges associated with this object
     */
    public EnumMap<Privilege, PrivilegeObject> privileges = new EnumMap<Privilege, PrivilegeObject>( Privilege.class);

    /**
     * Subclasses return false to switch every grant check and write in this class from
     * ACTIVE_BY_DEFAULT to ACTIVE_ON_REQUEST.
     */
    protected boolean isActiveByDefaultPrivilegeSupported() { return true; }
    

    /**
     *  Load default values for ALL or NO PRIVILEGES.
     */
    public void setDefaultPrivileges()
    {
        // This resets every non-audit privilege to not granted (a null state). Security audit
        // entries keep whatever state they already had.
        for ( Privilege privilege : Privilege.values() )
        { 
            // Change password is only set for users
            if ( privilege != Privilege.CHANGE_PASSWORD || this instanceof UserObject ){  
                // Security audit privileges are not set here
                if (!privilege.isSecurityAuditPrivilege())
                    setPrivilege(privilege, false);
            } 
        }
    }
    
    protected void addPrivilegeString( StringBuilder newObjectSql ) 
    {
        List<String> privilegesList = new ArrayList<String>();
        // EnumMap iterates in Privilege declaration order, so the generated list order is stable.
        for( PrivilegeObject privilege : privileges.values() )
        {
            // don't display security audit privileges
            if ( !privilege.isSecurityAuditPrivilege() && privilege.isActiveByRequest() )
            {
                privilegesList.add(privilege.getSQLName());
            }    
        }

        // An empty selection is written as NOPRIVILEGES rather than an empty PRIVILEGES = list.
        if (privilegesList.size() == 0)
            CharUtil.addWord(newObjectSql, "NOPRIVILEGES");
        else
        {
            CharUtil.addWord(newObjectSql, "PRIVILEGES");
            CharUtil.addWord(newObjectSql, "= ");
            CharUtil.addStringList(privilegesList, newObjectSql);
        } 
    }
    
    protected void addDefaultPrivilegeString( StringBuilder newObjectSql ) 
    {
        // Objects without default-privilege support emit no default clause at all, not even
        // NODEFAULT_PRIVILEGES.
        if( !isActiveByDefaultPrivilegeSupported() )
            return;

        List<String> privilegesList = new ArrayList<String>();
        for( PrivilegeObject privilege : privileges.values() )
        {
            // don't display security audit privileges
            if( !privilege.isSecurityAuditPrivilege() && privilege.isActiveByDefault() )
            {
                privilegesList.add(privilege.getSQLName());
            }
        }

        if (privilegesList.size() == 0)
            CharUtil.addClause(newObjectSql, "NODEFAULT_PRIVILEGES");
        else {
            CharUtil.addClause(newObjectSql, "DEFAULT_PRIVILEGES");    
            CharUtil.addWord(newObjectSql, "= ");
            CharUtil.addStringList(privilegesList, newObjectSql);
        } 
    }
    
    protected void addSecurityAuditString( StringBuilder newObjectSql, boolean specifyDefaultForNoEvents) 
    {
        List<String> privilegesList = new ArrayList<String>();

        // Only the state matching this object's mode counts as on. Where defaults aren't
        // supported, audit entries in ACTIVE_BY_DEFAULT are left out.
        PrivilegeState active = (isActiveByDefaultPrivilegeSupported())? PrivilegeState.ACTIVE_BY_DEFAULT : PrivilegeState.ACTIVE_ON_REQUEST;

        for( PrivilegeObject privilege : privileges.values() )
        {
            // don't display non security audit privileges
            if ( privilege.isSecurityAuditPrivilege() )
            {
                PrivilegeState state = privilege.getState();
                if( state == active )
                {
                    privilegesList.add(privilege.getSQLName());
                }
            }    
        }
        
        // If no events are on, optionally fall back to the default events
        if( privilegesList.size() == 0 && specifyDefaultForNoEvents )
            privilegesList.add("DEFAULT_EVENTS");

        // only add if something is actually set - i.e.
        // set to default or a list of settings.    
        if (privilegesList.size() > 0)
        {
            // Nothing is appended when no event is on and specifyDefaultForNoEvents is false.
            CharUtil.addClause(newObjectSql, "SECURITY_AUDIT");
            CharUtil.addWord(newObjectSql, "= ");
            CharUtil.addStringList(privilegesList, newObjectSql);
        } 
    }

    
    /**
     * Returns a list of the non security audit privileges in this object
     */
    public List<PrivilegeObject> getPrivileges()
    {
        // The list is new, but its elements are the stored PrivilegeObjects, so changing their
        // state changes this object.
        List<PrivilegeObject> list = new ArrayList<PrivilegeObject>();
        for (PrivilegeObject privilege : privileges.values())
        {
            if (!privilege.isSecurityAuditPrivilege())
                list.add(privilege);
        }
        return list;
    }
    

    /**
     * Load a privilege with specified state
     * 
     * @param privilege The privilege state to be set.
     * 
     * @param value The privilege state is set to
     */
    public void setPrivilege(Privilege privilege, String value)
    {
        setPrivilege(new PrivilegeObject(privilege, value));
    }
    
    /**
     * Load a privilege with specified state
     * 
     * @param privilege The privilege state to be set.
     * 
     * @param value The privilege state is set to
     */
    public void setPrivilege(Privilege privilege, PrivilegeState value)
    {
        setPrivilege(new PrivilegeObject(privilege, value));    
    }

    /**
     * Load a privilege with specified activation state.
     * 
     * @param privilege The privilege state to be set.
     * 
     * @param value Whether the specified privilege is enabled or not.
     */
     public void setPrivilege( Privilege privilege, boolean value )
     {
         PrivilegeState active = (isActiveByDefaultPrivilegeSupported())? PrivilegeState.ACTIVE_BY_DEFAULT : PrivilegeState.ACTIVE_ON_REQUEST;
         // false stores a null state, the same state setDefaultPrivileges uses for not granted.
         setPrivilege( new PrivilegeObject( privilege, ( value )? active : null ) );
     }    
    
    /**
     * Load a privilege with specified state
     * 
     * @param privilegeObject The security state to be set.
     */
    public void setPrivilege( PrivilegeObject privilegeObject )
    {
        // If the key already exists, only the state is copied into the stored object. The passed
        // object is kept only for a new key.
        Privilege key = privilegeObject.getPrivilege();
        
        PrivilegeObject privObj = privileges.get(key);
        
        if (privObj != null )
            privObj.setState(privilegeObject.getState());
        else
            privileges.put(key, privilegeObject);
        
    }
    
    /**
     * Getter for the state of a given privilege.
     * 
     * @param privilege - Requested privilege state.
     * 
     * @return the state in which the given privilege is set
     */
    public com.mimerio.object.PrivilegeState getPrivilegeState(Privilege privilege )
    {
        // This returns null both for a privilege never set and for one set to false.
        PrivilegeObject privObj = privileges.get(privilege);
        
        if (privObj != null)
            return privObj.getState();
        else
            return null;
    }
    
    /**
     *  Is the named privilege currently set for this object.
     * 
     *  Determines whether the selected privilege is active with
     *  consideration of the installation.
     *  
     *  @param privilege The privilege whose status to query.
     * 
     *  @return Whether the named privilege is currently set for this object.
     */
    public boolean isPrivilegeGranted( Privilege privilege )
    {
        PrivilegeObject privObj = privileges.get(privilege);

        
        // A missing entry counts as not granted. Which state means granted depends on
        // isActiveByDefaultPrivilegeSupported.
        if (privObj == null)
            return false;
        else                
            return (isActiveByDefaultPrivilegeSupported())? privObj.isActiveByDefault() : privObj.isActiveByRequest();  
    }
}
