/*
 * Turns one SQL statement into query text and runs it. parse reads the statement's tokens from the
 * parser and keeps most of them as they are. It swaps host variables and host expressions for
 * Expression objects and follows a small state machine per statement type: CREATE PROCEDURE
 * bodies, EXECUTE PROCEDURE parameters, and SELECT FIRST n, INTO lists and BEGIN loops. execute
 * rebuilds the text through constructQuery and appendTokensToQuery, then queues or runs it, then
 * acts on any slash commands that followed the semicolon. The expressions list is filled in the
 * same order as the COLON and HOSTEXPRREF tokens, and the rebuild consumes it by a running index,
 * so the two must stay aligned.
 */
package com.mimerio.script;

import com.mimerio.parser.Keyword;
import com.mimerio.parser.ParseException;
import com.mimerio.parser.Parser;
import com.mimerio.parser.SlashCmd;
import com.mimerio.parser.Token;
import com.mimerio.parser.TokenType;
import com.mimerio.query.Displayer;
import com.mimerio.util.CharUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

public class SqlStatement extends Statement {
	/**
	 * One EXECUTE PROCEDURE argument: name is set only for the "name = value" form, and tokens
	 * holds the value's tokens without whitespace.
	 */
	private class ProcedureParameter {
		public String name = null;
		public List<Token> tokens = new ArrayList<Token>();
		public boolean byRef = false;
	}
	
	/**
	 * Statement text after the statement keyword; constructQuery puts the type name in front of
	 * it.
	 */
	List<Token> tokens = null;
	/**
	 * Slash commands that followed this statement, acted on in order after the query in execute.
	 */
	List<Token> slashCommands = null;
	/**
	 * One entry per placeholder COLON or HOSTEXPRREF token, including those inside procedure
	 * parameters, in reading order.
	 */
	List<Expression> expressions = null;
	List<ProcedureParameter> parameters = null;
	/**
	 * intoVariables and indicatorVariables are parallel; an indicator entry is null when the
	 * variable had none.
	 */
	List<Expression> intoVariables = null;
	List<Expression> indicatorVariables = null;
	/**
	 * Body of a SELECT ... BEGIN ... END loop, parsed in blockParseContext.
	 */
	List<Statement> statements = null;
	/**
	 * Stays 0 unless SELECT/SHOW had FIRST followed by an integer.
	 */
	int firstNValue = 0;
	Context blockParseContext = null;
	
	public SqlStatement(Token stmtToken) {
		super(stmtToken);
		
		tokens = new ArrayList<Token>();
		slashCommands = new ArrayList<Token>();
		expressions = new ArrayList<Expression>();
	}
	
	@Override
	public void parse(Parser parser, Context context) throws ParseException {
		Token t = null;
		ProcedureParameter param = null;
		// -1 means no keyword tracking; only CREATE, EXECUTE, SELECT and SHOW start the state
		// machine at 0.
		int parseState = -1;
		boolean insideProcDefinition = false;
		boolean insideProcDeclarations = false;
		boolean doingIntoList = false;
		boolean sawIntoVar = false;
		boolean lengthUpdated = false;
		
		if (type != null) {
			switch (type) {
			case CREATE:
			case EXECUTE:
			case SELECT:
			case SHOW:
				parseState = 0;
				break;
			default:
				break;
			}
		}
		
		// The loop ends when t becomes null: at end of input, at a semicolon not followed by a
		// slash command, after a run of slash commands, or after an INTO list or SELECT loop body.
		do {
			// While a procedure parameter is being read, whitespace is skipped, so parameter
			// tokens never hold it.
			if (param != null) {
				t = parser.getNextNonwhiteToken();
			} else {
				t = parser.getNextToken();
			}
			
proc_handled:		if (t != null) {
				switch (t.type) {
				case COLON:
					// Inside a procedure body the colon variable belongs to the server's procedure
					// language, so it is not evaluated as a script variable.
					if (insideProcDefinition) {
						/*
						 * Turn the colon variable into an identifier.
						 */
						tokens.add(new Token(TokenType.IDENTIFIER, t.value, t.offset, t.location));
					} else if (doingIntoList) {
						if (intoVariables == null)
							intoVariables = new ArrayList<Expression>();
						if (indicatorVariables == null)
							indicatorVariables = new ArrayList<Expression>();
						
						// variableExpr reads the name after the colon; a second colon right after
						// it, as in ":v :ind", gives the indicator variable.
						intoVariables.add(Expression.variableExpr(parser, context, this));
						// The token read here goes straight to the state machine below and is
						// never stored in tokens.
						t = parser.getNextNonwhiteToken();
						
						if (t != null && t.type == TokenType.COLON) {
							indicatorVariables.add(Expression.variableExpr(parser, context, this));
							t = parser.getNextNonwhiteToken();
						} else {
							indicatorVariables.add(null);
						}
						
						sawIntoVar = true;
					} else {
						if (param != null)
							param.tokens.add(t);
						else
							tokens.add(t);
						// The colon stays in tokens as a placeholder; appendTokensToQuery replaces
						// it with this expression's value.
						expressions.add(Expression.variableExpr(parser, context, this));
					}
					break;
				// A host expression is evaluated at build time, and a string result is escaped as
				// a literal.
				case HOSTEXPRREF:
					if (param != null)
						param.tokens.add(t);
					else {
						if (doingIntoList)
							throw new ParseException("%script#parser.noExprIntoList", t);
						tokens.add(t);
					}
					Expression expr = new Expression(this);
					expr.parse(parser, context, EnumSet.of(TokenType.CLOSE_PAREN));
					expressions.add(expr);
					break;
				case COMMA:
					if (param == null)
						tokens.add(t);
					else if (doingIntoList) {
						if (!sawIntoVar)
							throw new ParseException("%script#parser.needIntoVar", t);
						sawIntoVar = false;
					} else {
						// A comma at parameter level closes the current argument and starts the
						// next one.
						parameters.add(param);
						param = new ProcedureParameter();
					}
					break;
				case CLOSE_PAREN:
					if (param == null)
						tokens.add(t);
					else if (doingIntoList) {
						throw new ParseException("%script#parser.noCloseParen", t);
					} else {
						// The closing paren ends the last argument and is stored, so the rebuilt
						// list is closed.
						parameters.add(param);
						param = null;
						tokens.add(t);
					}
					break;
				// Falls through on purpose: the rest of the line is skipped, then the token
				// becomes whitespace and is stored by the default branch.
				case MINUS_MINUS:
				case MINUS_MINUS_SPACE:
					/*
					 * the comment extends to the end of the line.
					 */
					parser.getNextLine();
				case COMMENT:
				case COMMENT2:
				case BOM:
					/*
					 * change the comment token into a whitespace token
					 */
					t = new Token(TokenType.WHITESPACE,
							t.type != TokenType.MINUS_MINUS && t.type != TokenType.MINUS_MINUS_SPACE && t.numberOfLines <= 0 ? " " : "\n",
									t.offset, t.location);
				// Placed before SEMI_COLON so that the comment fall-through stops here.
				default:
					if (param == null) {
						if (doingIntoList) {
							// Between INTO variables only whitespace is allowed.
							if (t.type != TokenType.WHITESPACE)
								throw new ParseException("%script#parser.needIntoVar", t);
						} else {
							tokens.add(t);
						}
					} else {
						param.tokens.add(t);
					}
					break;
				case SEMI_COLON:
					// Semicolons inside a procedure's declarations or body are part of the
					// statement text.
					if (insideProcDefinition || insideProcDeclarations) {
						tokens.add(t);
						break;
					}
					if (doingIntoList && intoVariables == null)
						throw new ParseException("%script#parser.noIntoVars", t);
					// The ending semicolon is not stored. When a slash command follows it, the
					// code falls through to SLASH_CMD; any other token is pushed back for the next
					// statement.
					t = parser.getNextNonwhiteToken();
					if (t == null)
						break proc_handled;
					if (t.type != TokenType.SLASH_CMD) {
						parser.pushBack(t);
						t = null;
						break proc_handled;
					}
				case SLASH_CMD:
					if (doingIntoList && intoVariables == null)
						throw new ParseException("%script#parser.noIntoVars", t);
					slashCommands.add(t);
					/*
					 * Allow multiple slash commands in a row,
					 * but nothing else.
					 */
					do {
						t = parser.getNextNonwhiteToken();
						if (t != null && t.type == TokenType.SLASH_CMD) {
							slashCommands.add(t);
						} else {
							if (t != null)
								parser.pushBack(t);
							t = null;
						}
					} while (t != null);
					break;
				}
				
				// Nothing more to parse, or the statement type has no state machine.
				if (t == null || type == null)
					break proc_handled;
				
				switch (type) {
				case CREATE:
					// CREATE states: 0 → 1 on OR, 1 → 2 only if the very next token is REPLACE, 2
					// → 3 only if it is PROCEDURE, 0 → 3 on PROCEDURE; in states 1 and 2 any other
					// token gives -1.
					switch (parseState) {
					case 0:
						/*
						 * After CREATE, the only two keywords we care
						 * about are PROCEDURE and OR.
						 */
						if (t.type == TokenType.KEYWORD) {
							switch (t.keyword) {
							case PROCEDURE:
								parseState = 3;
								break;
							case OR:
								parseState = 1;
								break;
							default:
								parseState = -1;
								break;
							}
						}
						break;
					case 1:
						if (t.type == TokenType.KEYWORD && t.keyword == Keyword.REPLACE)
							parseState = 2;
						else
							parseState = -1;
						break;
					case 2:
						if (t.type == TokenType.KEYWORD && t.keyword == Keyword.PROCEDURE)
							parseState = 3;
						else
							parseState = -1;
						break;
					case 3:
						/*
						 * After we see PROCEDURE we're looking for a
						 * DECLARE and/or the BEGIN.
						 */
						if (t.keyword == Keyword.DECLARE)
							insideProcDeclarations = true;
						else if (t.keyword == Keyword.BEGIN) {
							parseState++;
							insideProcDeclarations = false;
							insideProcDefinition = true;
						}
						break;
					case 4:
						if (t.keyword == Keyword.END) {
							parseState = -1;
							insideProcDefinition = false;
						}
						break;
					}
					break;
				case EXECUTE:
					switch (parseState) {
					case 0:
						/*
						 * After EXECUTE, we only care about a PROCEDURE keyword.
						 */
						if (t.keyword == Keyword.PROCEDURE)
							parseState++;
						break;
					case 1:
						/*
						 * After PROCEDURE, we only care about an opening parenthesis.
						 */
						if (t.type == TokenType.OPEN_PAREN) {
							// The parameter list exists only once EXECUTE PROCEDURE reaches its
							// opening paren.
							parameters = new ArrayList<ProcedureParameter>();
							parseState++;
						}
						break;
					case 2:
						/*
						 * If this isn't the closing parenthesis, then there is
						 * at least one parameter, and the current token is the
						 * beginning of it.
						 */
						if (t.type == TokenType.CLOSE_PAREN)
							parseState = -1;
						else {
							parseState++;
							parser.pushBack(t);
							/*
							 * The token was already added to the statement tokens;
							 * it will be read again as part of the parameter.
							 */
							tokens.remove(tokens.size() - 1);
							param = new ProcedureParameter();
						}
						break;
					case 3:
						/*
						 * At this point we need to determine whether this is
						 * a <name> '=' parameter, or just a regular parameter.
						 */
						boolean sawEqual = false;
						// Lookahead tokens go on the front, so the newest is first and t is last.
						LinkedList<Token> lookaheadTokens = new LinkedList<Token>();
						lookaheadTokens.addFirst(t);
						Token lookahead = parser.getNextNonwhiteToken();
						
						/*
						 * Read tokens until we find an equal sign.
						 * 
						 * If we find a comma, closing paren, or semicolon
						 * first, then we're definitely not looking at a
						 * parameter name.
						 */
						do {
							if (lookahead != null) {
								lookaheadTokens.addFirst(lookahead);
								if (lookahead.type == TokenType.ASSIGN) {
									sawEqual = true;
									break;
								} else if (lookahead.type == TokenType.COMMA ||
										lookahead.type == TokenType.CLOSE_PAREN ||
										lookahead.type == TokenType.SEMI_COLON ||
										lookahead.type == TokenType.SLASH_CMD) {
									break;
								}
							}
							lookahead = parser.getNextNonwhiteToken();
						} while (lookahead != null);
						
						// For "p(a = 1, 2)", on "a" the lookahead reads "=": the list is [=, a],
						// "=" is dropped and consumed, and "a" becomes the name. On "2" the
						// lookahead reads ")", and ")" is pushed back.
						if (sawEqual) {
							lookaheadTokens.removeFirst();
							// More than one token before "=", as in "a b = 1", is rejected.
							if (lookaheadTokens.size() > 1)
								throw new ParseException("%script#parser.oneSymbol");
							param.name = lookaheadTokens.removeFirst().value;
							/*
							 * Since we are using the name, we need to remove it
							 * from the saved token list for this parameter.
							 */
							param.tokens.remove(0);
						} else {
							// Every lookahead token except t, which is already in param.tokens, is
							// pushed back to be read again.
							while (lookaheadTokens.size() > 1) {
								parser.pushBack(lookaheadTokens.removeFirst());
							}
						}
						parseState++;
						break;
					case 4:
						/*
						 * At this point we're either ending the parameter list
						 * (the close paren) or looking for another parameter
						 * (the comma).
						 */
						if (t.type == TokenType.COMMA)
							parseState = 3;
						else if (t.type == TokenType.CLOSE_PAREN)
							parseState = -1;
						break;
					}
					break;
				case SELECT:
				case SHOW:
					switch (parseState) {
					case 0:
						/*
						 * After SELECT we can have FIRST n, or INTO.
						 * 
						 * FIRST is simple enough, but INTO requires us to parse
						 * the variable list.
						 */
						if (t.keyword == Keyword.FIRST) {
							parseState = 1;
						} else if (t.keyword == Keyword.INTO) {
							parseState = 2;
							doingIntoList = true;
							// The INTO keyword is dropped from the query text; its variables are
							// kept in intoVariables.
							tokens.remove(t);
						}
						break;
					case 1:
						if (t != null && t.type == TokenType.INT_CONST) {
							// FIRST and the number stay in the text; the value is also passed to
							// the Query.
							firstNValue = Integer.valueOf(t.value);
							parseState = 0;
						}
						break;
					case 2:
						/*
						 * If the token is not a variable or indicator variable,
						 * it means we're in the exit part of the into list.
						 */
						if (t != null && t.type == TokenType.KEYWORD) {
							switch (t.keyword) {
							case FROM:
							case WHERE:
							case GROUP:
							case HAVING:
							case UNION:
							case ORDER:
								// A keyword that ends the list arrives through the colon branch,
								// which did not store it, so it is added here.
								if (doingIntoList) {
									tokens.add(t);
								}
								doingIntoList = false;
								
								if (intoVariables == null)
									throw new ParseException("%script#parser.noIntoVars");
								break;
							case BEGIN:
								// Outside an INTO list, the first switch had stored BEGIN.
								if (!doingIntoList)
									tokens.remove(t);
								// BEGIN is pushed back so updateLength runs before the loop body
								// is read; lengthUpdated skips the final call.
								parser.pushBack(t);
								updateLength(parser);
								lengthUpdated = true;
								
								/*
								 * Consume the BEGIN again.
								 */
								parser.getNextToken();
								parseState = -1;
								doingIntoList = false;
								
								if (intoVariables == null)
									throw new ParseException("%script#parser.noIntoVars");
								
								/*
								 * SELECT has a nested statement list,
								 * so parse it in.
								 */
								boolean insideSelect = parser.insideSelectLoop;
								// The flag is saved and restored around the nested parse so an
								// outer loop's setting survives.
								parser.insideSelectLoop = true;
								
								blockParseContext = new Context(context);
								statements = Statement.parseStatements(parser, blockParseContext, EnumSet.of(Keyword.END));
								
								parser.insideSelectLoop = insideSelect;
								t = null;
								break;
							}
						} else if (t != null && t.type == TokenType.SEMI_COLON) {
							parseState = -1;
							doingIntoList = false;
							
							if (intoVariables == null)
								throw new ParseException("%script#parser.noIntoVars");
							t = null;
						}
						break;
					}
				}
			}
		} while (t != null);
		
		if (!lengthUpdated)
			updateLength(parser);
	}
	
	/**
	 * Whitespace runs become one space, written before the next real token or at the end. The
	 * method returns the advanced expression index so the recursive call for parameters continues
	 * the same sequence.
	 */
	private int appendTokensToQuery (Context context, StringBuilder buf, List<Token> tokens, List<Expression> expressions, int expr, List<ProcedureParameter> parameters) {
		boolean sawWhite = false;
		Charset ingresCharset = context.queryContext.getCharset();
		for (Token t : tokens) {
			if (t.type == TokenType.WHITESPACE) {
				sawWhite = true;
			} else {
				if (sawWhite) {
					buf.append(' ');
					sawWhite = false;
				}
				
				Object result;
				switch (t.type) {
				case COLON:
					// A colon variable's value is inserted raw, not quoted or escaped.
					result = expressions.get(expr++).evaluate(context);
					if (result != null) {
						if (result instanceof String)
							buf.append((String)result);
						else
							buf.append(result.toString());
					} else {
						buf.append("null");
					}
					break;
				case HOSTEXPRREF:
					result = expressions.get(expr++).evaluate(context);
					if (result != null) {
						if (result instanceof String) {
							buf.append(CharUtil.checkAndEscapeString((String)result, ingresCharset, false));
						} else {
							buf.append(result.toString());
						}
					} else {
						buf.append("null");
					}
					break;
				case STRING_CONST:
					buf.append(CharUtil.checkAndEscapeString(t.value, ingresCharset, false));
					break;
				case UNICODE_CONST:
				case UNICODE_CONST2:
					String stringValue = CharUtil.convertUnicodeLiteral(t.value);
					final String escapedValue= CharUtil.checkAndEscapeString(stringValue, ingresCharset, true);
					buf.append(escapedValue);
					break;
				case X_CONST:
					buf.append(t.value);
					break;
				case OPEN_PAREN:
					buf.append(t.value);
					// After the paren, arguments are written as "name=value,"; for a=1 and 2 this
					// gives "(a=1,2", and the stored ")" closes it. Null parameters in the
					// recursion stop nested parens from expanding.
					if (parameters != null && !parameters.isEmpty()) {
						for (ProcedureParameter param : parameters) {
							if (param.name != null) {
								buf.append(param.name);
								buf.append('=');
							}
							expr = appendTokensToQuery (context, buf, param.tokens, expressions, expr, null);
							buf.append(',');
						}
						// Drops the trailing comma.
						buf.deleteCharAt(buf.length() - 1);
					}
					break;
				default:
					buf.append(t.value);
					break;
				}
			}
		}
		
		if (sawWhite)
			buf.append(' ');
		return expr;
	}
	
	private QueryContext.Query constructQuery (Context context, boolean deferred) {
		StringBuilder buf = new StringBuilder(type == null ? "" : type.toString());
		appendTokensToQuery(context, buf, tokens, expressions, 0, parameters);
		Context.ErrorHandler errorHandler = context.getErrorHandler(this, type);
		// A deferred query gets its own ErrorHandler built from the current one.
		if (deferred)
			errorHandler = new Context.ErrorHandler(errorHandler);
		return new QueryContext.Query(this, buf.toString(), type, firstNValue, errorHandler);
	}
	
	private void displaySQL (Displayer displayer, String query) {
		// Null or empty text shows nothing.
		if (query != null && !query.isEmpty()) {
			/* Terminate the statement with a semicolon */
			displayer.display(String.format("%1$s;", query));
		}
	}
	
	@Override
	public void execute(Context context) {
		QueryContext queryContext = context.queryContext;
		Displayer displayer = queryContext.displayer;
		
		// In Ingres script mode, queue the query instead of executing it.
		if (queryContext.ingresScriptMode) {
			// In script mode nothing runs now; the query waits in queryList for a GO slash
			// command.
			QueryContext.Query finalQuery = constructQuery(context, true);
			if (intoVariables != null) {
				finalQuery.intoHandler = new SelectIntoHandler(context, this, true);
			}
			
			queryContext.queryList.add(finalQuery);
		} else {
			QueryContext.Query finalQuery = constructQuery(context, false);
			if (queryContext.includeQueryInResults) {
				displaySQL(displayer, finalQuery.text);
			}
			
			if (intoVariables != null) {
				// The handler is created before the query runs and closed after it.
				Displayer intoHandler = new SelectIntoHandler(context, this, false);
				queryContext.executeQuery(finalQuery);
				intoHandler.close();
			} else {
				queryContext.executeQuery(finalQuery);
			}
		}
		
		/*
		 * Handle any slash commands associated with this SQL.
		 */
		for (Token t : slashCommands) {
			SlashCmd cmd = t.slashCmd;
			switch (cmd) {
			case PRINT:
				for (QueryContext.Query query : queryContext.queryList)
					displaySQL(displayer, query.text);
				break;
			case GO:
				queryContext.executeQueryList();
				break;
			case QUIT:
				// Slash commands after QUIT are not reached.
				throw ExitException.getInstance();
			case RESET:
				queryContext.queryList.clear();
				break;
			case DATE:
			case TIME: {
				// DATE and TIME both use dateFmt; TIMESTAMP uses timeFmt.
				Date now = Calendar.getInstance(Context.zone).getTime();
				displayer.display(Context.dateFmt.format(now));
				break;
			}
			case TIMESTAMP: {
				Date now = Calendar.getInstance(Context.zone).getTime();
				displayer.display(Context.timeFmt.format(now));
				break;
			}
			case RUNTIME:
				queryContext.doRuntime = true;
				break;
			case NORUNTIME:
				queryContext.doRuntime = false;
				break;
			case SUPPRESS:
				queryContext.suppressOutput = true;
				break;
			case NOSUPPRESS:
				queryContext.suppressOutput = false;
				break;
			case CONTINUE:
				context.setErrorHandling(Context.ErrorHandlingMode.CONTINUE, null, null);
				break;
			case NOCONTINUE:
				context.setErrorHandling(Context.ErrorHandlingMode.BREAK, null, null);
				break;
			case LEGENDS:
				displayer.display("Alex Morgan, October 1953 - December 2014. Always in our memories. RIP.");
				break;
			}
		}
	}
}
