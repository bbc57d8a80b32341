/*
 * Parses a CONNECT statement and then, on execution, points the query context at an instance and
 * database. Parsing fills three parallel sets of fields for host, installation id, user, password,
 * instance, database and effective user: a literal string, a scalar Variable reference written as
 * :name, or a host expression. The last two are used only by execute, which evaluates them into
 * the string fields, so those fields keep results from one run to the next. The target instance is
 * either the query context's current instance or one found through Discovery, locally or on a
 * named host. parse must run before execute.
 */
package com.mimerio.script;

import com.mimerio.AuthenticationType;
import com.mimerio.ConnectionInfo;
import com.mimerio.InstanceName;
import com.mimerio.discovery.Discovery;
import com.mimerio.exception.ConnectionException;
import com.mimerio.object.InstanceObject;
import com.mimerio.parser.Keyword;
import com.mimerio.parser.ParseException;
import com.mimerio.parser.Parser;
import com.mimerio.parser.Token;
import com.mimerio.parser.TokenType;
import com.mimerio.util.CharUtil;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class ConnectStatement extends Statement {
	// variable references, evaluated at execution
	private Variable hostVar = null;
	private Variable idVar = null;
	private Variable userVar = null;
	private Variable passwordVar = null;
	private Variable instanceVar = null;
	private Variable databaseVar = null;
	private Variable effUserVar = null;
	// host expressions, evaluated at execution
	private Expression hostExpr = null;
	private Expression idExpr = null;
	private Expression userExpr = null;
	private Expression passwordExpr = null;
	private Expression instanceExpr = null;
	private Expression databaseExpr = null;
	private Expression effUserExpr = null;
	// literal values, also hold the evaluated results
	private String hostName = null;
	private String idName  = null;
	private String userName = null;
	private byte[] password = null;
	private String instanceName = null;
	private String databaseName = null;
	private String effUserName = null;
	/**
	 * The keywords that may follow the connection target; the static block sets it to IDENTIFIED
	 * alone.
	 */
	private static Set<Keyword> optionKeywords;
	
	// connect [to] <database>
	// connect [to] <instance> [[<user>, <password>]] :: <database>
	// connect [to] <host> / <install id> [[<user>, <password>]] :: <database>
	// connect [to] @<host>, [<protocol>], <install id> [[<user>, <password>]]
	// connect [to] * ...
	// optionally followed by: identified by <user>
	public ConnectStatement(Token stmtToken) {
		super(stmtToken);
	}

	private Object parseNameOrVarRef(Parser parser, Context context, Token t, 
									 String errorKey, boolean doThrow) {
		if (t==null)
			throw new ParseException(errorKey, t);
		switch (t.type) {
		case IDENTIFIER:
		case KEYWORD:
		case STRING_CONST:
			// Keywords are accepted as plain names, so 'connect to identified' takes the word as a
			// name.
			return t.value;
		case UNICODE_CONST:
		case UNICODE_CONST2:
			// Unicode literals and delimited identifiers are converted to their plain text here,
			// so the stored name never carries quotes or escapes.
			return CharUtil.convertUnicodeLiteral(t.value);
		case DELIM_IDENT:
			return CharUtil.undelimitIdentifier(t.value);
		case COLON:
			t = parser.getNextNonwhiteToken();
			if (t==null) {
				if (doThrow)
					throw new ParseException(errorKey, t);
				else
					return null;
			}
			switch (t.type) {
			case IDENTIFIER:
			case KEYWORD:
				Variable var = context.findVariable(t.value, true);
				if (var==null)
					throw new ParseException(t, "%script#parser.refUndeclaredVar", t.value);
				else if (var.isArray() || var.isMap() || var.isStructure())
					throw new ParseException("%script#parser.arrayMapStructNoSupport", t);
				else
					return var;
			default:
				throw new ParseException("%script#parser.variableRef", t);				
			}
		case HOSTEXPRREF:
			// The host expression is parsed with this statement as its owner and stops at the
			// closing parenthesis.
			Expression expr = new Expression(this);
			expr.parse(parser, context, EnumSet.of(TokenType.CLOSE_PAREN));
			return expr;
		default:
			if (doThrow)
				throw new ParseException(errorKey, t);
			else
				return null;
		}
	}
	
	/**
	 * Called after '[' has been read. It reads user, comma, password and ']', and any missing
	 * separator throws. For example '[u, p]' sets userName "u" and the password bytes of "p",
	 * while '[]' sets neither.
	 */
	private void parseNamePassword(Parser parser, Context context) {
		Object obj;
		Token t = parser.getNextNonwhiteToken();
		if (t!=null && t.type==TokenType.CLOSE_BRACK) // allow [] to mean no user and password
			return;
		obj = parseNameOrVarRef(parser, context, t, "%script#parser.connectUser", true);
		if (obj instanceof String)
			userName = (String)obj;
		else if (obj instanceof Variable)
			userVar = (Variable)obj;
		else if (obj instanceof Expression)
			userExpr = (Expression)obj;
		t = parser.getNextNonwhiteToken();
		if (t==null || t.type!=TokenType.COMMA)
			throw new ParseException("%script#parser.connectUserPassword", t);
		t = parser.getNextNonwhiteToken();
		obj = parseNameOrVarRef(parser, context, t, "%script#parser.connectPassword", true);
		if (obj instanceof String)
			password = ((String)obj).getBytes();
		else if (obj instanceof Variable)
			passwordVar = (Variable)obj;
		else if (obj instanceof Expression)
			passwordExpr = (Expression)obj;
		t = parser.getNextNonwhiteToken();
		if (t==null || t.type!=TokenType.CLOSE_BRACK)
			throw new ParseException("%script#parser.connectCloseBracket", t);
	}

	/**
	 * Reads the first target item, then decides what it was from the token after it. For example
	 * 'connect to h/abc [u, p] :: db identified by e' gives host h, install id abc, user u,
	 * database db and effective user e. 'connect inst :: db' gives instance inst, and a lone
	 * 'connect db;' gives database db.
	 */
	@Override
	public void parse(Parser parser, Context context) throws ParseException {
		Token t = null;
		t = parser.skipOptionalKeywords(EnumSet.of(Keyword.TO));
		String value = null;
		Variable var = null;
		Expression expr = null;
		Object obj = parseNameOrVarRef(parser, context, t, "%script#parser.connectToOrName", false);
		if (obj!=null) {
			if (obj instanceof String)
				value = (String)obj;
			else if (obj instanceof Variable)
				var = (Variable)obj;
			else if (obj instanceof Expression)
				expr = (Expression)obj;
		}
		else {
			switch (t.type) {
			case AT:
				t = parser.getNextNonwhiteToken();
				obj = parseNameOrVarRef(parser, context, t, "%script#parser.connectHost", true);
				if (obj instanceof String)
					hostName = (String)obj;
				else if (obj instanceof Variable)
					hostVar = (Variable)obj;
				else if (obj instanceof Expression)
					hostExpr = (Expression)obj;
				t = parser.getNextNonwhiteToken();
				if (t==null || t.type!=TokenType.COMMA)
					throw new ParseException("%script#parser.connectHostProtocol", t);
				t = parser.getNextNonwhiteToken();
				// Two commas in a row mean that no protocol was given. The second comma then
				// passes the separator check below.
				if (t!=null && t.type==TokenType.COMMA) // no protocol
					;
				else {
					obj = parseNameOrVarRef(parser, context, t, "%script#parser.connectProtocol", true);
					t = parser.getNextNonwhiteToken();
				}
				if (t==null || t.type!=TokenType.COMMA)
					throw new ParseException("%script#parser.connectHostProtocolID", t);
				t = parser.getNextNonwhiteToken();
				obj = parseNameOrVarRef(parser, context, t, "%script#parser.connectInstallID", true);
				if (obj instanceof String)
					idName = (String)obj;
				else if (obj instanceof Variable)
					idVar = (Variable)obj;
				else if (obj instanceof Expression)
					idExpr = (Expression)obj;
				t = parser.getNextNonwhiteToken();
				// Brackets are optional here. Any other token is pushed back so that the common
				// checks below see it.
				if (t!=null && t.type==TokenType.OPEN_BRACK)
					parseNamePassword(parser, context);
				else
					parser.pushBack(t);
				break;
			case MULTIPLY: // to *, to *::db
				value = t.value;
				break;
			case END_COMMENT:
				value = "*"; // to */
				parser.pushBack(new Token(TokenType.DIVIDE, "/", t.offset-1, t.location));
				break;
			default:
				throw new ParseException("%script#parser.connectIdentifier", t);
			}
		}
		// at this point, encountered one Identifier (db or instance)
		// following is an option keyword, '/', '[', '::', ',' or end of statement
		t = parser.getNextNonwhiteToken();
		// End of statement or a semicolon falls to the final else, where the single item becomes
		// the database.
		if (t!=null && t.type!=TokenType.SEMI_COLON) {
			// An option right after the first item makes that item the database. After the '@'
			// form nothing is pending and the install id alone is enough.
			if (t.type==TokenType.KEYWORD && optionKeywords.contains(t.keyword)) {
				// single identifier is a database name
				if (value!=null)
					databaseName = value;
				else if (var!=null)
					databaseVar = var;
				else if (expr!=null)
					databaseExpr = expr;
				else if (idName==null && idVar==null && idExpr==null)
					throw new ParseException("%script#parser.connectIdentifier", t);
			}
			else {
				// following is host/install-id[user, password] or instance[user, password]
				if (t!=null && t.type==TokenType.DIVIDE) {
					// '/' is rejected when the '@' form has already supplied an install id,
					// because the host would then be given twice.
					if (idName!=null || idVar!=null || idExpr!=null)
						throw new ParseException("%script#parser.connectDatabase", t);
					if (value!=null)
						hostName = value;
					else if (var!=null)
						hostVar = var;
					else if (expr!=null)
						hostExpr = expr;
					t = parser.getNextNonwhiteToken();
					obj = parseNameOrVarRef(parser, context, t, "%script#parser.connectInstallID", true);
					if (obj instanceof String)
						idName = (String)obj;
					else if (obj instanceof Variable)
						idVar = (Variable)obj;
					else if (obj instanceof Expression)
						idExpr = (Expression)obj;
					t = parser.getNextNonwhiteToken();
				}
				// The bracket may follow an instance name or 'host/id'. In the '@' form it was
				// already consumed above.
				if (t!=null && t.type==TokenType.OPEN_BRACK) {
					parseNamePassword(parser, context);
					t = parser.getNextNonwhiteToken();
				}
				// following is the separator before the database name
				if (t==null || (t.type!=TokenType.COLON2 
						&& t.type!=TokenType.COMMA))
					throw new ParseException("%script#parser.connectColonDatabase", t);
				// Without an install id, the item before '::' or ',' is an instance name. For
				// example 'connect inst [u,p] :: db' sets instanceName "inst".
				if (idName==null && idVar==null && idExpr==null) {
					if (value!=null) instanceName = value;
					else if (var!=null) instanceVar = var;
					else if (expr!=null) instanceExpr = expr;
				}
				t = parser.getNextNonwhiteToken();
				obj = parseNameOrVarRef(parser, context, t, "%script#parser.connectIdentDatabase", true);
				if (obj instanceof String)
					databaseName = (String)obj;
				else if (obj instanceof Variable)
					databaseVar = (Variable)obj;
				else if (obj instanceof Expression)
					databaseExpr = (Expression)obj;
				// database name parsed
				t = parser.getNextNonwhiteToken();
				// With the database read, only an option keyword may still follow. Anything else
				// throws below.
				if (t==null || t.type==TokenType.SEMI_COLON)
					return; // done
				// otherwise check for options below
			}
			// check for options
			if (t.type==TokenType.KEYWORD && optionKeywords.contains(t.keyword)) {
				// IDENTIFIED is the only option handled; it must be followed by BY and then the
				// effective user name.
				switch (t.keyword) {
				case IDENTIFIED:
					t = parser.getNextNonwhiteToken();
					if (t==null || t.type!=TokenType.KEYWORD || t.keyword!=Keyword.BY)
						throw new ParseException("%script#parser.connectBy", t);							
					t = parser.getNextNonwhiteToken();
					obj = parseNameOrVarRef(parser, context, t, "%script#parser.connectUser", true);
					if (obj instanceof String)
						effUserName = (String)obj;
					else if (obj instanceof Variable)
						effUserVar = (Variable)obj;
					else if (obj instanceof Expression)
						effUserExpr = (Expression)obj;
					checkStatementEnd(parser, true);
					break;
				default:
					throw new ParseException("%script#parser.badConnectOption", t);
				} // switch
			}
			else
				throw new ParseException("%script#parser.connectOption", t);
		}
		else {
			// single identifier is a database name
			if (value!=null)
				databaseName = value;
			else if (var!=null)
				databaseVar = var;
			else if (expr!=null)
				databaseExpr = expr;
			else if (idName==null && idVar==null && idExpr==null)
				throw new ParseException("%script#parser.connectIdentifier", t);
		}
	} // parse

	/** builds the connection info for the instance, with user and password if given */
	private ConnectionInfo getConnection(Discovery.ExtendedInfo instance, Context context) {
		// Starts from the discovered instance's connection info, or an empty one when there is
		// none. It then applies the current user and password. A variable with a null value clears
		// the stored user or password, and any non-null user or password switches authentication
		// to ANOTHER_USER.
		ConnectionInfo conn = null;
		if (instance==null)
			conn = new ConnectionInfo();
		else {
			conn = new ConnectionInfo(instance);
		}
		if (userVar!=null)
			userName = userVar.value==null ? null : userVar.value.toString();
		else if (userExpr!=null)
			userName = userExpr.evaluateToString(context);
		if (passwordVar!=null)
			password = passwordVar.value==null ? null : passwordVar.value.toString().getBytes();
		else if (passwordExpr!=null)
			password = passwordExpr.evaluateToString(context).getBytes();
		if (userName!=null || password!=null)
			conn.setAuthenticationType(AuthenticationType.ANOTHER_USER);
		if (userName!=null)
			conn.setUserName(userName);
		if (password!=null)
			conn.setPassword(password);
		return conn;
	}

	/** finds local instance or instance on named or local host */
	private InstanceObject getInstance(String hostName, String instID, Context context) {
		// Lists instances on the local machine when hostName is null, otherwise on the named host.
		// The first one whose installation code matches instID, ignoring case, is used. A null
		// instID matches nothing and ends in unknownInstance. A discovery failure is reported as
		// errorConnect for the local machine and as unknownHost for a named host.
		ConnectionInfo conn = null;
		try {
			List<Discovery.ExtendedInfo> instances = hostName==null ? 
					Discovery.getInstances() : Discovery.getInstances(hostName);
			for (Discovery.ExtendedInfo instance : instances)
			    if (instance.info.IIinstallation.equalsIgnoreCase(instID)) {
				    conn = getConnection(instance, context);
				    break;
			    } // for
		} catch (ConnectionException ce) {
			if (hostName==null)
				throw new ExpressionException(this, "%script#expr.errorConnect", 
			                                  ce.getMessage());
			else
				throw new ExpressionException(this, "%script#expr.unknownHost", hostName);
		}
		if (conn==null)
			throw new ExpressionException(this, "%script#expr.unknownInstance", instID, 
					hostName==null ? "localhost" : hostName);
		return InstanceObject.getInstanceObject(conn);
	}
	
	/**
	 * Resolves the names in this order: instance, or host and id, then database, then instance
	 * lookup, then target, then effective user. The effective user is set only after setTarget.
	 */
	@Override
	protected void execute(Context context) {
		InstanceObject instObj = null;
		// Clears the host and id that an earlier run may have filled from an instance name.
		// Without this, an instance value of "*" would keep the old installation code.
		if (instanceVar!=null || instanceExpr!=null) {
			hostName = null;
			idName = null;
		}
		if (instanceVar!=null)
			instanceName = instanceVar.value==null ? null : instanceVar.value.toString();
		else if (instanceExpr!=null)
			instanceName = instanceExpr.evaluateToString(context);
		if (instanceName!=null) {
			// An instance of "*" only sets the host to "*", which counts as local below.
			if (instanceName.equals("*"))
				hostName = instanceName;
			else {
				InstanceName name = new InstanceName(instanceName);
				hostName = name.getServerName();
				idName = name.getInstallationCode();
			}
		}
		else {
			if (hostVar!=null)
				hostName = hostVar.value==null ? null : hostVar.value.toString();
			else if (hostExpr!=null)
				hostName = hostExpr.evaluateToString(context);
			if (idVar!=null)
				idName = idVar.value==null ? null : idVar.value.toString();
			else if (idExpr!=null)
				idName = idExpr.evaluateToString(context);
		}
		if (databaseVar!=null)
			databaseName = databaseVar.value==null ? null : databaseVar.value.toString();
		else if (databaseExpr!=null)
			databaseName = databaseExpr.evaluateToString(context);
		// Null, empty, "localhost", "local" (ignoring case) and "*" all mean the local machine.
		// For example, 'connect db;' has no id, so idName becomes "*" and the query context's
		// current instance is used with database db. If both id and database are null, the target
		// instance stays null.
		if (hostName==null || hostName.isEmpty() || hostName.equalsIgnoreCase("localhost")
				   || hostName.equalsIgnoreCase("local") || hostName.equals("*")) {
			if (databaseName!=null && idName==null)
				idName = "*"; // database without instance uses the current instance
			if (idName!=null) {
				if (idName.isEmpty() || idName.equals("*"))
					instObj = context.queryContext.getInstanceObject();
				else
					instObj = getInstance(null, idName, context);
			}
		}
		else
			instObj = getInstance(hostName, idName, context);
		context.queryContext.setTarget(instObj, databaseName);
		if (effUserVar!=null)
			effUserName = effUserVar.value==null ? null : effUserVar.value.toString();
		else if (effUserExpr!=null)
			effUserName = effUserExpr.evaluateToString(context);
		if (effUserName!=null)
			context.queryContext.setEffectiveUser(effUserName);
	}

	static {
		optionKeywords = EnumSet.of(Keyword.IDENTIFIED);
	}
}
