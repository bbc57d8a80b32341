package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.parser.Parser;
import com.mimerio.parser.Token;
import com.mimerio.util.Intl;

import java.util.ArrayList;
import java.util.List;

/**
 * One grant, taken from catalog data and checked by parsing its GRANT text against the target
 * object class.
 */
public class GrantObject
{
	public String objectName;
	public String objectOwner;
	private String permitGrantor;
	public GrantObjectType objectType;
	private String createDate;
	public String permitUser;
	// The full text of the GRANT statement, which is parsed into the fields below.
	private String text;
	public GranteeType granteeType;
	public List<String> excludedColumns;
	public PrivilegeType privilegeType;
	public boolean hasWithGrantOption;
	public int limit;
	public boolean noPrivilegeActive;
	public RestrictCascadePolicy revokePolicy;
	public InstanceObject instance;

	/**
	 * Returns true if the given privilege allows a "with limit" value in the grant string.
	 *
	 * @return true if the given privilege allows a "with limit" value.
	 */
	public boolean isLimitValueAllowed()
	{
		if(privilegeType == null)
		{
			return(false);
		}
		return(privilegeType.isLimitValueAllowed());
	}

	/**
	 * Create a GrantObject based upon a single catalog-based GrantDTO and a single DBMSObject.
	 *
	 * @param dto The single source catalog-based GrantDTO.
	 * @param object The DBMSObject to which this grant applies.
	 *
	 * @see GrantObject#GrantObject(GrantDTO, Class, InstanceObject)
	 * @see GrantObject#GrantObject(InstanceObject)
	 */
	public GrantObject(GrantDTO dto, DBMSObject object)
	{
		// init must run first, because parseText reads instance, objectType and permitUser. dto
		// must be non-null here.
		init(object.instance, dto);
		parseText(text, object.getClass());
	}

	/**
	 * Initializes the GrantObject fields based upon its constructor.
	 *
	 * @param instObj  The data source object.
	 * @param dto      This provides the data from the database catalogs, if applicable.
	 */
	private void init(InstanceObject instObj, GrantDTO dto)
	{
		instance = instObj;
		if(dto != null)
		{
			objectName = dto.object_name;
			objectOwner = dto.object_owner;
			permitGrantor = dto.permit_grantor;
			objectType = dto.object_type;
			createDate = dto.create_date;
			permitUser = dto.permit_user;
			text = dto.textBuilder.toString();
		}
		// The revoke policy always starts at DEFAULT, whether or not a dto is given.
		revokePolicy = RestrictCascadePolicy.DEFAULT;
	}
	
	/**
	 * Create a GrantObject based upon a single catalog-based GrantDTO and a class reference.
	 *
	 * @param dto The single source catalog-based GrantDTO.
	 * @param cls This provides the object type which this grant applies to.
	 * @param instObj The data source to which this grant applies.
	 *
	 * @see #GrantObject(InstanceObject)
	 * @see #GrantObject(GrantDTO, DBMSObject)
	 */
	public GrantObject(GrantDTO dto, Class<? extends DBMSObject> cls, InstanceObject instObj)
	{
		init(instObj, dto);
		parseText(text, cls);
	}

	/**
	 * Create a GrantObject for a grant which applies to the entire instance.
	 *
	 * @see GrantObject#GrantObject(GrantDTO, DBMSObject)
	 * @see GrantObject#GrantObject(GrantDTO, Class, InstanceObject)
	 */
	public GrantObject(InstanceObject instObj)
	{
		// No text is parsed here, so privilegeType and granteeType stay null. They must be set
		// before calling getPrivilegeTypeName or getGranteeName.
		init(instObj, null);
	}

	/**
	 * @return The grantee user or group name, based upon the grantee type.
	 */
	public String getGranteeName()
	{
		// PUBLIC yields "PUBLIC". Other types yield the type name plus the delimited user, such as
		// "USER u1".
		switch(granteeType)
		{
			case PUBLIC:
				return(granteeType.name());
			default:
				return(String.format("%1$s %2$s", granteeType.name(), instance.delimitIdentifier(permitUser)));
		}
	}

	/**
	 * @return This returns the name of the privilege type, prefixed with "NO"
	 * (such as "NOSELECT") if the no-privilege flag is set.
	 */
	public String getPrivilegeTypeName()
	{
		if(noPrivilegeActive)
		{
			return(String.format("NO%1$s", privilegeType.name()));
		}
		else
		{
			return(privilegeType.name());
		}
	}

	/**
	 * Parses the given statement for the components of a GrantObject (or subclass of GrantObject).
	 *
	 * This is the Grant Statement syntax (to the degree I think is required):
	 *          GRANT <privilege> [ ('(' ,,,, ')') | ON ] <table_name> TO {USER | GROUP | ROLE} <name> [WITH GRANT OPTION]
	 *
	 * @param text     This is the full text of the GRANT statement.
	 * @param cls      The object type the privilege must be valid for.
	 */
	private void parseText(String text, Class<?> cls)
	{
		PrivilegeType privilegeType;
		Parser parser = new Parser(text);
		String nextToken;
		boolean columnExclusionSupported;

		// Tokens are read strictly in order, and any unexpected token throws IIapi.Exception.
		readString(parser, "grant");
		nextToken = nextToken(parser);
		privilegeType = PrivilegeType.fromString(nextToken, instance);
		if(privilegeType == null)
		{
			throw new IIapi.Exception(Intl.formatString("object#grant.cantGetPrivilege", nextToken));
		}
		
		// The privilege must list cls among its object types. Otherwise the grant is rejected.
		if(!privilegeType.getObjectTypes().contains(cls))
		{
			throw new IIapi.Exception(Intl.formatString("object#grant.privilegeNotValid", privilegeType));
		}
		this.privilegeType = privilegeType;
		
		columnExclusionSupported = privilegeType.isColumnExclusionSupported();
		nextToken = nextToken(parser);
		// A bare "on" means no column exclusion, so nothing more is read here.
		if(nextToken.equalsIgnoreCase("on"))
		{
		}
		else if(columnExclusionSupported && nextToken.equalsIgnoreCase("excluding"))
		{
			readColumnExclusion(parser);
			readString(parser, "on");
		}
		else
		{
			throw new IIapi.Exception(Intl.formatString("object#grant.expectingOnExcluding", nextToken));
		}
	
		nextToken = nextToken(parser);
		// These locals shadow the fields. The parsed owner and name only move the parser forward,
		// and the fields keep the dto values.
		String objectOwner = "";
		String objectName = "";
		// If a type prefix is present, then the type must agree with the target object type.
		if(	nextToken.equalsIgnoreCase("table") ||
			nextToken.equalsIgnoreCase("database") ||
			nextToken.equalsIgnoreCase("procedure") ||
			nextToken.equalsIgnoreCase("dbevent") ||
			nextToken.equalsIgnoreCase("sequence"))
		{
			if(GrantObjectType.fromString(nextToken) != objectType) throw new IIapi.Exception("%object#grant.unexpectedType");
			objectOwner = nextToken(parser);
		}
		else
		{
			objectOwner = nextToken;
		}
		readString(parser, ".");
		objectName = nextToken(parser);
		readString(parser, "to");
		nextToken = nextToken(parser);
		this.granteeType = GranteeType.fromString(nextToken);
		boolean haveReadGrantee = false;
		// With no grantee keyword, the token must be permitUser itself, bare or double-quoted. It
		// is then taken as USER and not read again.
		if(this.granteeType == null)
		{
			if(nextToken.equalsIgnoreCase(this.permitUser) ||
				// Frequently users will double-quote all their grantees, so this allows
				// a "TO" phase to work correctly these situations.
				nextToken.equalsIgnoreCase(String.format("\"%1$s\"", this.permitUser)))
			{
				 // If a grantee type was not passed (not required for users, actually), then
				 // assume it is a user.
				granteeType = GranteeType.USER;
				haveReadGrantee = true;
			}
			else
			{
				throw new IIapi.Exception("%object#grant.cantGetGrantee");
			}
		}
		// PUBLIC has no name after it, so only the named types read one.
		switch(granteeType)
		{
			case USER:
			case ROLE:
			case GROUP:
			{
				if(!haveReadGrantee)
				{
					String granteeName = nextToken(parser);
					// One leading and one trailing double quote are removed before the
					// case-insensitive comparison.
					granteeName = granteeName.replaceAll("^\"|\"$", "");
					if(!granteeName.equalsIgnoreCase(permitUser)) throw new IIapi.Exception(Intl.formatString("object#grant.unexpectedGrantee", permitUser, granteeName));
				}
			}
		}

		// After the grantee, the only accepted content is end of text or "WITH GRANT OPTION".
		// Tokens after "option" are not read.
		nextToken = nextToken(parser);
		if(nextToken != null)
		{
			if(!nextToken.equalsIgnoreCase("with"))
			{
				throw new IIapi.Exception(Intl.formatString("object#grant.expectedToken", "with", nextToken));
			}
			readString(parser, "grant");
			readString(parser, "option");
			hasWithGrantOption = true;
		}
	}
	
	/**
	 * Read a column exclusion list.
	 *
	 * @param parser The parser positioned just after the "excluding" keyword.
	 */
	private void readColumnExclusion(Parser parser)
	{
		String nextToken;
		boolean completed;
		
		// Any column exclusion list parsed earlier is discarded.
		excludedColumns = new ArrayList<>();
		nextToken = nextToken(parser);
		if((nextToken == null) || !nextToken.equals("("))
		{
			throw new IIapi.Exception("%object#grant.expectedParen");
		}
		excludedColumns.add(nextToken(parser));	// The first column; later ones follow a ","
		
		completed = false;
		while(!completed)
		{
			nextToken = nextToken(parser);
			// End of text before ")" throws, so an unclosed list is rejected.
			if(nextToken == null) throw new IIapi.Exception("%object#grant.unexpectedEnd");
			switch(nextToken)
			{
				case ")":
					completed = true;
					break;
				case ",":
					nextToken = nextToken(parser);
					excludedColumns.add(nextToken);	// Add string
					break;
				default:
					throw new IIapi.Exception("%object#grant.expectedEndComma");
			}
		}
	}
	
	/**
	 * @return the next non-white token from the parser object, or null.
	 */
	private String nextToken(Parser parser)
	{
		Token nextToken;
		nextToken = parser.getNextNonwhiteToken();
		// null marks the end of input. Callers must check for it before comparing tokens.
		if(nextToken == null)
		{
			return(null);
		}
		return(nextToken.value);
	}

	/**
	 * Reads the next non-white token from the parser object.
	 * If it does not match the given string, an exception is thrown.
	 *
	 * @param parser The parser to read from.
	 * @param expectedString The token expected next (compared case-insensitively).
	 */
	private void readString(Parser parser, String expectedString)
	{
		String nextToken;

		nextToken = nextToken(parser);
		// End of input counts as a mismatch, and the message shows both the expected and the found
		// token.
		if((nextToken == null) || !nextToken.equalsIgnoreCase(expectedString))
		{
			throw new IIapi.Exception(Intl.formatString("object#grant.expectedToken", expectedString, nextToken));
		}
	}
}
