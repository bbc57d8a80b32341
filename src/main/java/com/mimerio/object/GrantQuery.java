package com.mimerio.object;

import com.mimerio.util.CharUtil;

/**
 * This is for generating GRANT or REVOKE statements.
 *
 * Core syntax (simple):
 *          GRANT <privilege> [ ON ] <type> <name> TO {USER | GROUP | ROLE} <name> [WITH GRANT OPTION]
 *
 * Super ridiculous syntax (including column exclusions -- and available for Ingres only!):
 *          GRANT <privilege> [ ('(' [{[emptyString] | [{<colname> | <list of col names>}] }] ')') | ON ] <table_name> TO {USER | GROUP | ROLE} <name> [WITH GRANT OPTION]
 */
public class GrantQuery
{
	/**
	 * grant or revoke flag...
	 */
	private GrantOrRevoke mode;
	
	/**
	 * happens to be same for grant and revoke -- but this is the important part,
	 * e.g., yadda yadda TABLE XXX TO/FROM ...
	 */
	private String grantClause;
	
	/**
	 * user, group, role, etc. name
	 */
	private String granteeName;
	
	/**
	 * Built on the first toString call and reused afterwards. All inputs are set only in the
	 * constructor, so the cached text stays valid.
	 */
	private String finalQueryText;
	
	private boolean withGrantOption;
	
	public static final String WITH_GRANT_OPTION = "WITH GRANT OPTION";
	
	private RestrictCascadePolicy cascade;

	
	public GrantQuery(GrantOrRevoke mode, String grantClause, String granteeName)
	{
		this(mode, grantClause, granteeName, false, null);
	}

	public GrantQuery(GrantOrRevoke mode, String grantClause, String granteeName, boolean withGrantOption)
	{
		this(mode, grantClause, granteeName, withGrantOption, null);
	}

	public GrantQuery(GrantOrRevoke mode, String grantClause, String granteeName, RestrictCascadePolicy cascade)
	{
		this(mode, grantClause, granteeName, false, cascade);
	}

	
	/**
	 * @param mode grant or revoke flag 
	 * @param grantClause yadda yadda TABLE XXX TO/FROM ...
	 * @param granteeName user, group, role, etc. name
	 * @param withGrantOption If true, then the WITH GRANT OPTION clause is included in the command.
	 * It is only used for GRANT statements.
	 * @param cascade If not null, then the RESTRICT or CASCADE clause is added to
	 * the command.  It is only used for REVOKE statements.
	 */
	public GrantQuery(GrantOrRevoke mode, String grantClause, String granteeName, boolean withGrantOption, RestrictCascadePolicy cascade)
	{
		this.mode = mode;
		this.grantClause = grantClause;
		this.granteeName = granteeName;
		this.withGrantOption = withGrantOption;
		this.cascade = cascade;
	}

	/**
	 * This returns the complete GRANT or REVOKE statement.
	 */
	@Override
	public String toString()
	{
		if(finalQueryText == null)
		{
			// The statement starts with the enum name, "GRANT" or "REVOKE".
			StringBuilder builder = new StringBuilder(mode.toString());
			
			// Word order is clause, then TO or FROM, then grantee, then an optional suffix. For
			// example: GRANT, clause, TO, grantee, WITH GRANT OPTION.
			CharUtil.addWords(builder, grantClause, mode.getPrefixString(), granteeName);
			// withGrantOption is ignored for REVOKE, and cascade is ignored for GRANT.
			switch(mode)
			{
				case GRANT:
					if(withGrantOption)
					{
						CharUtil.addWord(builder, WITH_GRANT_OPTION);
					}
					break;
				case REVOKE:
					if(cascade != null)
					{
						CharUtil.addWord(builder, cascade.getSqlText());
					}
					break;
			}
			finalQueryText = builder.toString();
		}
		return(finalQueryText);
	}
}
