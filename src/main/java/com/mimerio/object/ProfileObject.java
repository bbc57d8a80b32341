/*
 * Reads database profiles from the iiprofiles catalog in iidbdb into ProfileObject instances, and
 * issues CREATE, ALTER and DROP statements for a single profile. Each statement goes through a
 * QueryHandler subclass that is run against iidbdb with the profile itself as the argument, so
 * getQuery can cast it back. CREATE and ALTER share constructQuery. It appends the privilege,
 * default privilege and security audit clauses from the PrivilegedDBMSObject base, then the
 * profile's own group and expiry clauses. Both instance and name must be set before create, modify
 * or delete is called, because the handlers and constructQuery dereference them.
 */
package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.query.QueryHandler;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.util.List;

// Operations for ingres profiles
public class ProfileObject extends PrivilegedDBMSObject {

    /**
     * Filled from Date_GMT(expire_date) without trimming; null or empty makes constructQuery emit
     * NOEXPIRE_DATE instead of an EXPIRE_DATE clause.
     */
    public String expireDate;
    /**
     * Right-trimmed when read; null or empty makes constructQuery emit NOGROUP.
     */
    public String defaultGroup;
    
    public boolean hasExpireDate() {
        return ! CharUtil.isNullOrEmpty(expireDate);
    }
    
    public boolean hasDefaultGroup() {
        return ! CharUtil.isNullOrEmpty(defaultGroup);
    }

    /**
     * objectTypeName becomes the object keyword in the statement head built by constructQuery, and
     * default privileges are set before any catalog values overwrite them.
     */
    public ProfileObject() {
        objectTypeName = "PROFILE";
        setDefaultPrivileges();
    }

    // For gathering a profile
    private ProfileObject(InstanceObject inst, String name) {
        // Runs this() first so that the type name and default privileges are in place before
        // instance and name are assigned.
        this();
        this.instance = inst;
        this.name = name;
    }

    /**
     * Adds one ProfileObject per result row to the list supplied by the caller.
     */
    private static class ProfileQueryHandler extends ListQueryHandler<ProfileObject> {

        private InstanceObject instObj;

        public ProfileQueryHandler(InstanceObject instObj, List<ProfileObject> list) {
            super(list);
            this.instObj = instObj;
        }

        @Override
        public String getQuery(Object dummy) {
            // The column order fixes the dv indices read in process: name 0, expire date 1,
            // default group 2, then the ten privilege and audit columns at 3 to 12 in this same
            // order. Adding or reordering a column means shifting every index after it.
            SelectQuery selectQuery = new SelectQuery(instObj, "iiprofiles")
            .addSortedColumn("profile_name")
            .addFunctionColumn(null, "expire_date", "Date_GMT")
            .addColumn("default_group")
            .addTrimmedColumn(Privilege.CREATEDB)
            .addTrimmedColumn(Privilege.TRACE)
            .addTrimmedColumn(Privilege.AUDIT_ALL)
            .addTrimmedColumn(Privilege.SECURITY)
            .addTrimmedColumn(Privilege.MAINTAIN_LOCATIONS)
            .addTrimmedColumn(Privilege.OPERATOR)
            .addTrimmedColumn(Privilege.MAINTAIN_USERS)
            .addTrimmedColumn(Privilege.MAINTAIN_AUDIT)
            .addTrimmedColumn(Privilege.AUDITOR)
            .addTrimmedColumn("audit_query_text");
            return selectQuery.toString();
        }

        @Override
        public boolean process(IIapi.DataValue dv[], Object obj) {
            // obj is the instance object handed to getObjects; trailing blanks are trimmed from
            // the profile name.
            ProfileObject prof = new ProfileObject((InstanceObject) obj, CharUtil.rtrim(dv[0].value));
            prof.expireDate		= (String) dv[1].value;
            prof.defaultGroup		= CharUtil.rtrim(dv[2].value);
            prof.setPrivilege(Privilege.CREATEDB,		(String) dv[3].value);
            prof.setPrivilege(Privilege.TRACE,			(String) dv[4].value);
            prof.setPrivilege(Privilege.AUDIT_ALL,		(String) dv[5].value);
            prof.setPrivilege(Privilege.SECURITY,		(String) dv[6].value);
            prof.setPrivilege(Privilege.MAINTAIN_LOCATIONS,	(String) dv[7].value);
            prof.setPrivilege(Privilege.OPERATOR,		(String) dv[8].value);
            prof.setPrivilege(Privilege.MAINTAIN_USERS,	(String) dv[9].value);
            prof.setPrivilege(Privilege.MAINTAIN_AUDIT,	(String) dv[10].value);
            prof.setPrivilege(Privilege.AUDITOR,		(String) dv[11].value);
            // The audit_query_text column, index 12, feeds the AUDIT_QUERYTEXT privilege.
            prof.setPrivilege(Privilege.AUDIT_QUERYTEXT,	(String) dv[12].value);
            list.add(prof);
            return true;
        }
    }

    public static List<ProfileObject> getProfiles(InstanceObject instObj, List<ProfileObject> list, boolean resetCache) {
        return new ProfileQueryHandler(instObj, list).getObjects(instObj, "iidbdb", resetCache);
    }
    
    /**
     * Profiles are checked with the instance's user-name rules, and a rejected name raises
     * IllegalArgumentException with a localized message.
     */
    public static void validateProfileName(InstanceObject instObj,String profileName) {
    	if (!instObj.isValidUserName(profileName)) {
    		throw new IllegalArgumentException(Intl.formatString("object#profile.invalidName", profileName));
    	}
    }

    // CREATE
    public void create() {
        Logging.Debug("ProfileObject.create('%1$s')", toString());
        // Passes this profile as the handler argument, so CreateProfileQueryHandler.getQuery
        // receives it.
        new CreateProfileQueryHandler().run(instance, this, "iidbdb", false);
    }

    public static class CreateProfileQueryHandler extends QueryHandler {
        @Override
        public String getQuery(Object theProfileGeneric) {
            // Any argument other than a ProfileObject throws ClassCastException here.
            ProfileObject theProfile = (ProfileObject) theProfileGeneric;
            return theProfile.constructQuery(QueryType.CREATE);
        }
    }


    // DROP

    public void delete() {
        Logging.Debug("ProfileObject.delete('%1$s')", toString());
        new DeleteProfileQueryHandler().run(instance, this, "iidbdb", false);
    }

    public static class DeleteProfileQueryHandler extends QueryHandler {
        @Override
        public String getQuery(Object theProfileGeneric) {
            ProfileObject theProfile = (ProfileObject) theProfileGeneric;
            // The DROP text comes entirely from DropQuery built on the profile.
            return new DropQuery(theProfile).toString();
        }
    }

    // ALTER
    public void modify() {
        Logging.Debug("ProfileObject.modify('%1$s')", toString());
        new ModifyProfileUserQueryHandler().run(instance, this, "iidbdb", false);
    }

    public static class ModifyProfileUserQueryHandler extends QueryHandler {
        @Override
        public String getQuery(Object theProfileGeneric) {
            ProfileObject theProfile = (ProfileObject) theProfileGeneric;
            return theProfile.constructQuery(QueryType.ALTER);
        }
    }

    // CREATE and ALTER share the same syntax
    private String constructQuery(QueryType queryType) {
        StringBuilder q = new StringBuilder();

        // Statement head plus the privilege and security audit clauses
        CharUtil.addWords(q, queryType.getSQLName(), objectTypeName, instance.delimitIdentifier(name), "WITH");
        addPrivilegeString(q);
        addDefaultPrivilegeString(q);
        addSecurityAuditString(q, false);

        // Now the extra ones for the Profile object
        if (hasDefaultGroup()) {
            // The group name is delimited as an identifier, so names needing quotes are handled.
            CharUtil.addClause(q, "GROUP", instance.delimitIdentifier(defaultGroup));
        } else {
            CharUtil.addClause(q, "NOGROUP");
        }
        if (hasExpireDate()) {
            // For a profile with group g and no expiry date, the statement ends with a GROUP
            // clause for the delimited g followed by NOEXPIRE_DATE.
            CharUtil.addClause(q, "EXPIRE_DATE", expireDate, true);
        } else {
            CharUtil.addClause(q, "NOEXPIRE_DATE");
        }

        return q.toString();
    }
}
