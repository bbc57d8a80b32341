/*
 * Turns script source into a list of statement objects and runs them. parseStatement reads the
 * first non-white token and picks a Statement subclass, sometimes by peeking at the next keyword
 * or by reading ahead and pushing tokens back, then calls that object's parse. parseStatements
 * repeats this until it meets a keyword from an ending set; the block constructs (If, For, While,
 * Repeat, Case, error handlers) use this to collect their bodies. executeStatements then calls
 * each execute in turn, lets the control-flow exceptions pass through and hands every other
 * failure to handleErrors. Blocks keep a Context built at parse time for their declarations and
 * combine it with the caller's context on each run, so parse must always come before execute.
 */
package com.mimerio.script;

import com.mimerio.exception.ExecutionException;
import com.mimerio.parser.Keyword;
import com.mimerio.parser.ParseException;
import com.mimerio.parser.Parser;
import com.mimerio.parser.Predefined;
import com.mimerio.parser.Token;
import com.mimerio.parser.TokenType;
import com.mimerio.query.Inputter;
import com.mimerio.query.Inputter.Type;
import com.mimerio.query.Inputter.TypeInfo;
import com.mimerio.query.Inputter.VarInfo;
import com.mimerio.util.CharUtil;
import com.mimerio.util.ExceptionUtil;
import com.mimerio.util.Intl;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Base of every script statement. A plain Statement is also returned for an empty statement and
 * for block-closing keywords; its parse and execute do nothing, so parseStatements only needs to
 * compare type with its ending set.
 */
public class Statement 
{
	/**
	 * Keyword of the first token. parseStatements compares it against the ending set, and Sleep
	 * uses it to tell BLOCK from SLEEP.
	 */
	Keyword type;
	/**
	 * Main expression, whose role depends on the subclass: the condition for If, While, For and
	 * Repeat, the value for Assign, Return and Exit, the generated equality test for CaseIf. It
	 * stays null when an optional expression is absent.
	 */
	Expression expr;
	/**
	 * Source span of the statement: the first token sets the start, and updateLength later
	 * stretches the length to the end of the last token consumed.
	 */
	public Parser.Location location;
	public int startingOffset;
	public int lineNumber;
	public int length;


	/**
	 * Does nothing by default, so closing keywords and empty statements consume no tokens beyond
	 * their own.
	 */
	protected void parse(Parser parser, Context context) throws ParseException
	{
		
	}
	
	protected void execute(Context context)
	{

	}
	
	
	/**
	 * Builds a statement with no source position; the position fields keep their defaults until
	 * assignStartPosition is called.
	 */
	public Statement(Keyword type)
	{
		this.type = type;
	}
	
	public Statement(Token stmtToken) {
		this(stmtToken.keyword);
		assignStartPosition(stmtToken);
	}
	
	/**
	 * A null token leaves location, line, offset and length unchanged.
	 */
	protected void assignStartPosition(Token stmtToken)
	{
		if (stmtToken != null) 
		{
			location = stmtToken.location;
			lineNumber = stmtToken.lineNumber;
			startingOffset = stmtToken.offset;
			length = stmtToken.length;			
		}
	}
	
	/**
	 * Length runs from startingOffset to the end of the given token. Example: the statement starts
	 * at offset 10 and the last token sits at offset 25 with length 1, so length becomes 26 - 10 =
	 * 16. A null token leaves length as it was.
	 */
	protected void updateLength(Token stmtToken)
	{
		if (stmtToken != null) 
		{
			int lastOffset = stmtToken.offset + stmtToken.length;
			length = lastOffset - startingOffset;			
		}

	}
	
	protected void updateLength(Parser parser)
	{
		updateLength(parser.getLastUsedToken());
	}

	/**
	 * With getToken true the next token is consumed and checked. With false, the token the parser
	 * returned last is checked instead, which suits callers whose expression parse already stopped
	 * on the terminator. Running out of input (null) is accepted as an end.
	 */
	protected void checkStatementEnd(Parser parser, boolean getToken) 
	{
		Token t = getToken ? parser.getNextNonwhiteToken() : parser.getLastToken();
		if (t != null && t.type != TokenType.SEMI_COLON) {
			throw new ParseException("%script#parser.semicolon", t);
		}
		updateLength(t);
	}
	
	/**
	 * Used by Return, Exit and Sleep. An immediate semicolon is consumed and expr stays null. Any
	 * other token is pushed back so Expression.parse reads it again as the start of the value,
	 * which then runs up to the semicolon.
	 */
	protected void parseOptionalExpression(Parser parser, Context context)
	{
		Token t = parser.getNextNonwhiteToken();
		if (t != null) {
			if (t.type != TokenType.SEMI_COLON) {
				parser.pushBack(t);
				expr = new Expression(this);
				expr.parse(parser, context, EnumSet.of(TokenType.SEMI_COLON));	
			} 
		}
		updateLength(parser);
	}

	/**
	 * Looks ahead past member or index references to decide between an assignment
	 * and an expression statement, then pushes all the tokens back.
	 */
	private static Statement checkVariableStatement(Parser parser, Token stmtToken)
	{
		// Decides between Assign and Expr for a statement that starts with an identifier. It reads
		// ahead past a member path or one bracketed index and looks at the first token after it.
		Statement stmt = null;
		Token t = parser.getNextNonwhiteToken();
		// Tokens are stored newest first, because they are pushed back in that order.
		LinkedList<Token> foundTokens = new LinkedList<Token>();
		if (t != null) {
			// After a dot, every token up to the first assignment or operator token is collected,
			// so a path such as "a.b.c" is skipped as a whole.
			if (t.type == TokenType.DOT) {
				foundTokens.addFirst(t);
				do {
					t = parser.getNextNonwhiteToken();	
					if (t != null) {
						if (t.type == TokenType.ASSIGN ||
							TokenType.operatorSet().contains(t.type)) {
							break;
						}
						foundTokens.addFirst(t);
					}
				} while (t != null);
				
			} else if (t.type == TokenType.OPEN_BRACK) {
				foundTokens.addFirst(t);
				do {
					t = parser.getNextNonwhiteToken();	
					if (t != null) {
						foundTokens.addFirst(t);
						if (t.type == TokenType.CLOSE_BRACK) {
							break;
						}
					}
				} while (t != null);
				t = parser.getNextNonwhiteToken();					
			}
		}

		// Running out of input right after the name or its suffix leaves no way to classify the
		// statement.
		if (t == null) {
			throw new ParseException("%script#parser.assignOrExpr", t);
		}
		// pushBack works as a stack here. The deciding token goes back first, then the collected
		// tokens newest first, then stmtToken last, so the chosen statement re-reads the whole
		// sequence starting at the name. Example: "a.b = 3" yields Assign, and its parse then
		// reads a, ., b, =.
		if (t.type == TokenType.ASSIGN) {
			parser.pushBack(t);
			while (foundTokens.size() > 0) {
				parser.pushBack(foundTokens.removeFirst());
			}
			stmt = new Assign(stmtToken);
		} else if (TokenType.operatorSet().contains(t.type)) {
			parser.pushBack(t);
			while (foundTokens.size() > 0) {
				parser.pushBack(foundTokens.removeFirst());
			}
		    stmt = new Expr(stmtToken);		
		} else {
			// Anything else after the name, such as a bare semicolon, matches neither form.
			throw new ParseException("%script#parser.assignOrExpr", t);
		}
		parser.pushBack(stmtToken);
		return stmt;
	}
	
	/**
	 * Keywords that begin SQL statements become SqlStatement objects, but not inside a select
	 * loop. A keyword that is neither SQL nor a statement is accepted only if a variable of that
	 * name is declared, and then it goes through the assignment/expression lookahead.
	 */
	private static Statement checkVariableOrSQLStatement(Parser parser, Context context, Token stmtToken)
	{
		Statement stmt = null;
		if (stmtToken.keyword.isSQLStatement()) {
			if (parser.insideSelectLoop) {
				throw new ParseException(stmtToken, "%script#parser.nestedSelectInto");
			}
			// The keyword is not pushed back here; SqlStatement.parse continues from the tokens
			// that follow it.
			stmt = new SqlStatement(stmtToken);
		} else if (context.findVariable(stmtToken.value, true) == null) {
			throw new ParseException(stmtToken, "%script#parser.keywordNotStatement", stmtToken.keyword);
		} else {
			stmt = checkVariableStatement(parser, stmtToken);
		}
		return stmt;
	}

	/**
	 * checkNextKeyword only peeks, so if a listed keyword follows, FileStatement.create still
	 * finds it unread; otherwise the statement is handled as SQL or as a variable.
	 */
	private static Statement parseFileOrSQLStatement(Parser parser, Context context, Token stmtToken, EnumSet<Keyword> setToCheck)
	{
		if (parser.checkNextKeyword(setToCheck)) {
			return FileStatement.create(stmtToken);
		} else {
			return checkVariableOrSQLStatement(parser, context, stmtToken);
		}
	}
	
	/**
	 * Returns null only when no token is left. Any other token either yields a parsed statement or
	 * raises a ParseException (an IllegalStateException if no subclass was chosen).
	 */
	public static Statement parseStatement(Parser parser, Context context)
	{
		// Called before the first token is read, so the parser can mark where this statement
		// begins.
		parser.startStatement();
		Statement stmt = null;
		Token t = parser.getNextNonwhiteToken();
		if (t != null) {
			switch (t.type) {
				// The slash command token is pushed back so that SqlStatement.parse sees it as
				// part of its text.
				case SLASH_CMD:
					stmt = new SqlStatement(t);
					parser.pushBack(t);
					break;
				
				// An empty statement is returned without further parsing.
				case SEMI_COLON:
					return new Statement(t);

				// Statements opening with ++, -- or a parenthesis can only be expressions. The
				// token goes back so the expression parser reads it first.
				case PLUS_PLUS:
				case MINUS_MINUS:
				case OPEN_PAREN:
					stmt = new Expr(t);
					parser.pushBack(t);
					break;
					
				// checkVariableStatement pushes t back itself, together with everything it read
				// ahead.
				case DELIM_IDENT:
				case IDENTIFIER:
				case PREDEF_IDENT:
					stmt = checkVariableStatement(parser, t);
					break;

				case KEYWORD:
					switch (t.keyword) {
						// These keywords close or split a block. They are returned unparsed, so
						// the enclosing parseStatements can stop on them, and parser.getLastToken
						// then still returns the keyword for the enclosing statement to act on.
						case DEFAULT:
						case ELSE: 
						case ELSEIF:
						case ELIF:
						case ENDCASE: 
						case ENDIF: 
						case ENDFOR: 
						case ENDWHILE:
						case UNTIL:
						case WHEN:
							return new Statement(t);
							
						// When followed by DATABASE these become ExecStatement. COPY in any other
						// form is rejected; ALTER and DESTROY fall back to SQL or variable
						// handling.
						case ALTER:
						case COPY:
						case DESTROY:
							if (parser.checkNextKeyword(EnumSet.of(Keyword.DATABASE))) {
								stmt = new ExecStatement(t);
							} else {
								if (t.keyword == Keyword.COPY) {
									throw new ParseException("%script#parser.copyNotSupported");
								} else {
									stmt = checkVariableOrSQLStatement(parser, context, t);
								}
							}
							break;
						
						case BACKUP:
						case RESTORE:
						case OPTIMIZE:
						case SYSMOD:
						case USERMOD:
						case EXTEND:
						case VERIFY:
						case STATDUMP:
						case UNLOAD:
							if (parser.checkNextKeyword(EnumSet.of(Keyword.DATABASE))) {
								stmt = new ExecStatement(t);
							} else {
								stmt = checkVariableOrSQLStatement(parser, context, t);
							}
							break;
							
						// LOAD becomes an ExecStatement only before VECTOR.
						case LOAD:
							if (parser.checkNextKeyword(EnumSet.of(Keyword.VECTOR))) {
								stmt = new ExecStatement(t);
							} else {
								stmt = checkVariableOrSQLStatement(parser, context, t);
							}
							break;
							
						// START and STOP are ExecStatements when INSTALLATION or INSTANCE follows.
						case START:
						case STOP:
							if (parser.checkNextKeyword(EnumSet.of(Keyword.INSTALLATION, Keyword.INSTANCE))) {
								stmt = new ExecStatement(t);
							} else {
								stmt = checkVariableOrSQLStatement(parser, context, t);
							}
							break;
							
						case SHOW:
							if (parser.checkNextKeyword(EnumSet.of(Keyword.DATABASE, Keyword.VECTOR))) {
								stmt = new ExecStatement(t);
							} else {
								stmt = checkVariableOrSQLStatement(parser, context, t);
							}
							break;	
							
						// With TRANSACTION these are SQL. A bare END closes a block, while a bare
						// BEGIN leaves stmt null and fails at the null check below.
						case BEGIN:
						case END:
							if (parser.checkNextKeyword(EnumSet.of(Keyword.TRANSACTION))) {
								stmt = checkVariableOrSQLStatement(parser, context, t);
							} else {
								if (t.keyword == Keyword.END) {
									return new Statement(t);
								}
							}
							break;

						// CREATE LOCAL, REMOTE, FILE or DIRECTORY is tried before CREATE DATABASE;
						// any other CREATE is SQL.
						case CREATE:
							if (parser.checkNextKeyword(EnumSet.of(Keyword.LOCAL, Keyword.REMOTE, Keyword.FILE, Keyword.DIRECTORY))) {
								stmt = new FileStatement.Create(t);
							} else if (parser.checkNextKeyword(EnumSet.of(Keyword.DATABASE))) {
								stmt = new ExecStatement(t);
							} else {
								stmt = checkVariableOrSQLStatement(parser, context, t);
							}
							break;
							
						// These keywords always start file statements; FileStatement.create picks
						// the concrete kind.
						case WRITE:		
						case READ:
						case SEEK:
							stmt = FileStatement.create(t);
							break;

						// The keyword sets differ per statement: OPEN also accepts LOCAL and
						// REMOTE, CLOSE accepts only FILE, and DELETE also accepts DIRECTORY.
						case OPEN:
							stmt = parseFileOrSQLStatement(parser, context, t, EnumSet.of(Keyword.LOCAL, Keyword.REMOTE, Keyword.FILE));
							break;

						case CLOSE:
							stmt = parseFileOrSQLStatement(parser, context, t, EnumSet.of(Keyword.FILE));
							break;

						case DELETE:
							stmt = parseFileOrSQLStatement(parser, context, t, EnumSet.of(Keyword.LOCAL, Keyword.REMOTE, Keyword.FILE, Keyword.DIRECTORY));
							break;

						case CONNECT:
							stmt = new ConnectStatement(t);
							break;

						case DISCONNECT:
							stmt = new DisconnectStatement(t);
							break;

						case ON:
							stmt = new OnError(t);
							break;

						case EXECUTESTRING:
							stmt = new ExecuteStringStatement(t);
							break;

						case IF:
							stmt = new If(t);
							break;

						// Function.declare parses the whole declaration now. parseStatements later
						// drops Function objects from its list, so a declaration is never run as a
						// statement.
						case FUNCTION:
							stmt = Function.declare(t, parser, context);
							break;

						case VAR:
							stmt = new Var(t);
							break;

						case LET:
							stmt = new Let(t);
							break;

						case STRUCT:
							stmt = new Struct(t);
							break;

						case MAP:
							stmt = new MapStmt(t);
							break;

						case FOR:
							stmt = new For(t);
							break;

						case WHILE:
							stmt = new While(t);
							break;

						case REPEAT:
							stmt = new Repeat(t);
							break;

						case CASE:
							stmt = new Case(t);
							break;

						case CONTINUE:
							stmt = new Continue(t);
							break;

						case BREAK:
							stmt = new Break(t);
							break;

						case RETURN:
							stmt = new Return(t);
							break;

						case EXIT:
							stmt = new Exit(t);
							break;

						case INPUT:
							stmt = new Input(t);
							break;

						case DISPLAY:
						case PRINT:
							stmt = new Print(t);
							break;

						// BLOCK and SLEEP share one class; Sleep.execute tells them apart through
						// type.
						case BLOCK:
						case SLEEP:
							stmt = new Sleep(t);
							break;
							
						case XYZZY:
							stmt = new Special(t);
							break;
							
						case HELP:
							throw new ParseException("%script#parser.helpNotSupported");
							
						// EXECUTE followed by "(" runs a string; any other EXECUTE is handed to
						// the SQL or variable path.
						case EXECUTE:
							if (parser.checkNextTokenType(EnumSet.of(TokenType.OPEN_PAREN))) {
								stmt = new ExecuteStringStatement(t);
							} else {
								stmt = checkVariableOrSQLStatement(parser, context, t);
							}
							break;
						
						// Any remaining keyword may still be SQL or the name of a declared
						// variable.
						default:
							stmt = checkVariableOrSQLStatement(parser, context, t);
							break;
					}
					break;
					
				// Literals and operators other than those above cannot start a statement.
				default:
					throw new ParseException("%script#parser.expectKeyword", t);
			}
			// Reached for BEGIN without TRANSACTION, the one branch above that leaves stmt unset.
			if (stmt == null) {
				throw new IllegalStateException(Intl.formatString("script#parser.noStatementKeyword", t.keyword));
			}
			// The subclass parses the rest of the statement, including any tokens pushed back
			// during selection.
			stmt.parse(parser, context);
			return stmt;
		}
		return null;
	}

	public String toString() 
	{
		// Shows the keyword followed by the default Object identity string.
		return String.format("%1$s (%2$s)", type, super.toString());
	}
	
	/**
	 * With a null endingSet, statements are read until input runs out. With a set, running out of
	 * input is an error, and the closing statement stops the loop without being added; the caller
	 * reads that keyword through parser.getLastToken. Example: "a = 1; b = 2; endif" with ENDIF in
	 * the set returns two Assign objects.
	 */
	public static List<Statement> parseStatements(Parser parser, Context context, EnumSet<Keyword> endingSet) throws ParseException
	{
		List<Statement> statements = new ArrayList<Statement>();
		while (true) {
			Statement stmt = parseStatement(parser, context);
			if (stmt == null) {
				if (endingSet == null) {
					break;
				}
				throw new ParseException("%script#parser.expectEndToken", endingSet.toString());
			} else if (endingSet != null && endingSet.contains(stmt.type)) {
				break;
			} else if (!(stmt instanceof Function)) {
				statements.add(stmt);
			}
		} 
		return statements;	
	}
	
	/**
	 * The cancel flag is checked before each statement, so cancellation takes effect between
	 * statements. Exit, return, break, continue and cancel exceptions are rethrown unchanged for
	 * the enclosing loop, function or runner to catch. Every other Throwable goes to handleErrors,
	 * which either rethrows or returns so the next statement runs. inError is true only while a DO
	 * handler's own statements run.
	 */
	public static void executeStatements(List<Statement> statements, Context context, boolean inError) 
	{
		for (Statement stmt : statements) {
			if (context.queryContext.cancel) {
				throw CancelException.getInstance();
			}
			try {
				stmt.execute(context);
			} catch (ExitException ee) {
				throw ee;
			} catch (ReturnException re) {
				throw re;
			} catch (BreakException be) {
				throw be;
			} catch (ContinueException ce) {
				throw ce;
			} catch (CancelException ce) {
				throw ce;
			} catch (Throwable ex) {
				handleErrors(context, stmt, ex, inError);
			}

       	}
	}

	/**
	 * Inside a DO handler (inError) any failure is rethrown at once, without recording it or
	 * looking up a handler. Otherwise the message goes into the predefined ERROR variable and the
	 * handler the context chooses for this statement decides what happens. BREAK rethrows; DO runs
	 * the handler statements and then rethrows unless they end with continue. Every other mode
	 * falls through to default and returns normally, so executeStatements moves on to the next
	 * statement.
	 */
	public static void handleErrors(Context context, Statement stmt, Throwable ex, boolean inError)
	{
		if (inError) {
			if (ex instanceof ExecutionException) {
				throw (ExecutionException) ex;
			} else if (ex instanceof ExpressionException) {
				throw (ExpressionException) ex;
			} else if (ex instanceof SqlException) {
				throw (SqlException) ex;
			} else {
				// Throwables that are not one of the three script exception types are wrapped so
				// callers only see ExecutionException.
				throw new ExecutionException(ex);
			}
		} 
		
		// For an SQL failure the recorded text comes from its cause rather than from the wrapper.
		if (ex instanceof SqlException) {
			Predefined.ERROR.setValue(context, ExceptionUtil.toString(ex.getCause(), true));
		} else {
			Predefined.ERROR.setValue(context, ExceptionUtil.toString(ex, true));
		}
		
		// The choice can differ per statement, since the handler is looked up with the failing
		// statement.
		Context.ErrorHandler errorHandler = context.getErrorHandler(stmt);
		switch (errorHandler.errorMode) {
    	
		case BREAK:
			if (ex instanceof ExecutionException) {
				throw (ExecutionException) ex;
			} else if (ex instanceof ExpressionException) {
				throw (ExpressionException) ex;
			} else if (ex instanceof SqlException) {
				throw (SqlException) ex;
			} else {
				throw new ExecutionException(ex);
			}

		// The handler statements run in the context stored with the handler, and inError is passed
		// so failures inside them propagate instead of starting another handler. The finally block
		// clears queryContext.inError even when the original error is rethrown.
		case DO:
			try {
				context.queryContext.inError = true;
				executeStatements(errorHandler.errorStatements, errorHandler.enclosingContext, true);
				if (ex instanceof ExecutionException) {
					throw (ExecutionException) ex;
				} else if (ex instanceof ExpressionException) {
					throw (ExpressionException) ex;
				} else if (ex instanceof SqlException) {
					throw (SqlException) ex;
				} else {
					throw new ExecutionException(ex);
				}
			} catch (BreakException be) {						
				if (ex instanceof ExecutionException) {
					throw (ExecutionException) ex;
				} else if (ex instanceof ExpressionException) {
					throw (ExpressionException) ex;
				} else if (ex instanceof SqlException) {
					throw (SqlException) ex;
				} else {
					throw new ExecutionException(ex);
				}
			} catch (ContinueException ce) {
				// "continue" inside the error handler swallows the original error
			} finally {
				context.queryContext.inError = false;
			}
			break;
			
			default:			
		}
	}
	

	/**
	 * Stores a value into a plain variable, a structure member ("s.m = ...") or an array or map
	 * element ("a[i] = ..."). parse checks the target against the declared variables, and execute
	 * looks the variable up again by name to reach the run-time instance.
	 */
	public static class Assign extends Statement
	{
		/**
		 * Name of the target variable; memberName is set only in the dot form and indexExpressions
		 * only in the bracket form.
		 */
		public String varName;
		public String memberName;
		public Expression indexExpressions;
		
		public Assign(Token stmtToken) {
			super(stmtToken);
		}

		@Override
		public void parse(Parser parser, Context context) throws ParseException {
			Token t = null;
			
			// The first token is the variable name, which checkVariableStatement or For.parse
			// pushed back.
			Token tVar = parser.getNextNonwhiteToken();		
			varName = tVar.value;
			Variable var = null;
			
			t = parser.getNextNonwhiteToken();
			
			// Member form: the variable must be a declared structure, and the member name may be a
			// keyword or a quoted identifier.
			if (t.type == TokenType.DOT) {
				var = context.findVariable(varName, true);
				if (var == null) {
					throw new ParseException(tVar, "%script#parser.structNotDeclared", varName);
				} else if (!var.isStructure()) {
					throw new ParseException(tVar, "%script#parser.refSimpleVar", varName);
				}
				t = parser.getNextNonwhiteToken();
				if (t == null) {
					throw new ParseException("%script#parser.structMember", t);
				}
				switch (t.type) {					
				case KEYWORD:
				case IDENTIFIER:
				case DELIM_IDENT:
					memberName = t.value;
					break;
					
				default:
					throw new ParseException("%script#parser.structIdentifier", t);
				}
				t = parser.getNextNonwhiteToken();	
			}
			
			else if (t.type == TokenType.OPEN_BRACK) {
				var = context.findVariable(varName, true);
				if (var == null) {
					throw new ParseException(tVar, "%script#parser.arrayNotDeclared", varName);
				} else if (!(var.isArray() || var.isMap())) {
					throw new ParseException(tVar, "%script#parser.indexSimpleVar", varName);
				}
				// The chain reads the bracket contents through the closing bracket. Its size must
				// match the number of dimensions declared for the variable, so "a[1]" is rejected
				// for a two-dimensional array.
				indexExpressions = Expression.makeExpressionChain(parser, context, this, t, TokenType.CLOSE_BRACK);
				if (indexExpressions.size != var.numberDimensions) {
					throw new ParseException(parser.getLastToken(), "%script#parser.mismatchDimensions", varName);
				}
				t = parser.getNextNonwhiteToken();
			} 
			
			else {
				// Plain form: constants declared with let are read-only and rejected here, as are
				// whole arrays. Whole maps and structures pass and are copied at run time.
				var = context.findVariable(varName, true);
				if (var == null) {
					throw new ParseException(tVar, "%script#parser.varNotDeclared", varName);
				} else if (var.isReadOnly()) {
					throw new ParseException(tVar, "%script#parser.noModifyReadonly", varName);
				} else if (var.isArray()) {
					throw new ParseException(tVar, "%script#parser.notAssignable", varName);
				} 
			}
			// The value ends at a comma or a semicolon, which lets For.parse read comma-separated
			// lists of assignments.
			if (t.type == TokenType.ASSIGN) {
				expr = new Expression(this);
				expr.parse(parser, context, EnumSet.of(TokenType.COMMA, TokenType.SEMI_COLON));
				updateLength(parser);
			} else {
				throw new ParseException("%script#parser.assign", t);
			}
		}
		
		@Override
		public void execute(Context context) 
		{
			// Dispatch depends on the run-time variable's kind, not on the form that was parsed.
			Variable var = context.findVariable(varName, true);
			if (var.isArray()) {
				int[] indexes = indexExpressions.evaluateToIntArray(context);
				var.setArrayValue(this, indexes, expr.evaluate(context));
			} else if (var.isMap()) {
				// Assigning to a whole map needs another map variable as the value; the entries
				// are copied with copyMap, and assigning a map to itself is an error.
				if (indexExpressions == null) {
					Object value = expr.evaluate(context);
					if (value instanceof Variable && ((Variable)value).isMap()) {
						Variable otherMapVar = (Variable)value;
						if (otherMapVar != var) {
							var.copyMap(this, otherMapVar);
						} else {
							throw new ExpressionException(this, "%script#parser.mapAssignItself");
						}
					} else {
						throw new ExpressionException(this, "%script#expr.notMapAssign");
					}
				} else {
					// Only the first key of the bracket list is used for a map.
					Object[] keys = indexExpressions.evaluateToList(context, false);
					var.setMapValue(this, keys[0], expr.evaluate(context));
				}
			} else if (var.isStructure()) {
				// A member assignment replaces that member's value directly.
				if (memberName != null) {
					var = var.findMember(memberName);
					var.value = expr.evaluate(context);
				} else {					
					// Assigning to a whole structure needs another structure variable as the
					// value; copyStruct copies it, and self-assignment is an error.
					Object value = expr.evaluate(context);
					if (value instanceof Variable && ((Variable)value).isStructure()) {
						Variable otherStructVar = (Variable)value;
						if (otherStructVar != var) {
							var.copyStruct(this, otherStructVar);
						} else {
							throw new ExpressionException(this, "%script#parser.structAssignItself");
						}
					} else {
						throw new ExpressionException(this, "%script#expr.notStructAssign");
					}					
				}
			} else {
			   	var.value = expr.evaluate(context);			
			}
		}
	}
	
	 
	/**
	 * One elif or elseif branch of an If. result records whether its condition held, so If.execute
	 * can stop at the first true branch. Its body is parsed into a child context of the If's
	 * enclosing context.
	 */
	private static class ElseIf extends Statement
	{
		boolean result = false;
		List<Statement> elseIfStatements;
		Context  elseIfContext;

		public ElseIf(Token stmtToken) {
			super(stmtToken);
		}
		
		@Override
		public void parse(Parser parser, Context context) throws ParseException 
		{
			expr = new Expression(this);
			// The null terminator set leaves it to Expression.parse to decide where the condition
			// ends.
			expr.parse(parser, context, null);
			updateLength(parser);
			elseIfContext = new Context(context);
			// The body ends at the next branch keyword or at the end of the If, and that keyword
			// is left as the parser's last token for If.parse to read.
			elseIfStatements = parseStatements(parser, elseIfContext, EnumSet.of(Keyword.ELSE, Keyword.ELIF, Keyword.ELSEIF, Keyword.ENDIF, Keyword.END));	
		}

		@Override
		public void execute(Context context) {
			result = expr.evaluateToBoolean(context);
			if (result) {
				// Each run combines the parse-time context with the caller's context.
				Context elseIfCtx = new Context(elseIfContext, context);
				executeStatements(elseIfStatements, elseIfCtx, false);
			}
		}
	}

	
	 
	/**
	 * Runs the then block when the condition holds; otherwise it tries each elif branch in order,
	 * and runs the else block only if no elif matched.
	 */
	public static class If extends Statement
	{
		List<Statement> thenStatements;
		List<Statement> elseStatements;
		List<ElseIf> elseIfs;
		Context thenContext;
		Context elseContext;

		public If(Token stmtToken) {
			super(stmtToken);
		}
		
		@Override
		public void parse(Parser parser, Context context) throws ParseException 
		{
			expr = new Expression(this);
			expr.parse(parser, context, null);
			updateLength(parser);
			thenContext = new Context(context);
			// The then block can end at any branch keyword or at the end of the If; the loop below
			// acts on whichever keyword stopped it.
			thenStatements = parseStatements(parser, thenContext, EnumSet.of(Keyword.ELSE, Keyword.ELIF, Keyword.ELSEIF, Keyword.ENDIF, Keyword.END));
			while (true) {
				// getLastToken returns the keyword that closed the previous block. Each
				// ElseIf.parse leaves its own closing keyword there, so branches chain until ELSE
				// or an end keyword appears.
				Token t = parser.getLastToken();
				if (t == null) {
					break;
				} else if (t.keyword == Keyword.ELIF || t.keyword == Keyword.ELSEIF) {
					if (elseIfs == null) {
						elseIfs = new ArrayList<ElseIf>();
					}
					ElseIf elseIf = new ElseIf(t);
					// elif branches are parsed with the If's enclosing context, not with
					// thenContext.
					elseIf.parse(parser, context);
					elseIfs.add(elseIf);
				} else if (t.keyword == Keyword.ELSE) {
					elseContext = new Context(context);
					// The else block accepts only ENDIF or END as its end.
					elseStatements = parseStatements(parser, elseContext, EnumSet.of(Keyword.ENDIF, Keyword.END));
					break;
				} else {
					break;
				}
			}
		}

		@Override
		public void execute(Context context) {
			// The condition is evaluated once per run; elseIfs and elseContext stay null when the
			// source has no such branches.
			boolean result = expr.evaluateToBoolean(context);
			if (result) {
				Context thenCtx = new Context(thenContext, context);
				executeStatements(thenStatements, thenCtx, false);
			} else {
				if (elseIfs != null) {
					for (ElseIf elseIf : elseIfs) {
						elseIf.execute(context);
						if (elseIf.result) {
							return;
						}
					}
				}
				if (elseContext != null) {
					Context elseCtx = new Context(elseContext, context);
					executeStatements(elseStatements, elseCtx, false);
				}
			}
		}
	}
	
	
	/**
	 * Evaluates an expression, such as an increment or a function call, and discards the result.
	 */
	public static class Expr extends Statement
	{
		public Expr(Token stmtToken) {
			super(stmtToken);
		}
		
		@Override 
		public void parse(Parser parser, Context context) throws ParseException
		{
			expr = new Expression(this);
			// Stops at a comma or a semicolon, so For increments can be listed with commas.
			expr.parse(parser, context, EnumSet.of(TokenType.COMMA, TokenType.SEMI_COLON));
			updateLength(parser);
		}
	
		@Override
		public void execute(Context context) {
			 expr.evaluate(context);
		}
	}
	
	
	/**
	 * Leaves the enclosing function by throwing ReturnException; executeStatements lets it pass up
	 * to the caller.
	 */
	public static class Return extends Statement
	{
		public Return(Token stmtToken) {
			super(stmtToken);
		}
	
		@Override
		public void parse(Parser parser, Context context) throws ParseException
		{
			parseOptionalExpression(parser, context);
		}

		@Override
		public void execute(Context context) {
			if (expr != null) {
				// A value is carried in a new exception; without one,
				// ReturnException.getInstance() supplies the exception to throw.
				throw new ReturnException(expr.evaluate(context));				
			} else {
				throw ReturnException.getInstance();
			}
		}
	}

	
	/**
	 * A semicolon must follow directly. The thrown BreakException is caught by the nearest loop,
	 * by a Case, or by a DO error handler.
	 */
	public static class Break extends Statement
	{

		public Break(Token stmtToken) {
			super(stmtToken);
		}

		@Override
		public void parse(Parser parser, Context context) throws ParseException
		{
			checkStatementEnd(parser, true);
		}

		@Override
		public void execute(Context context) {
			throw BreakException.getInstance();
		}
	}

	
	/**
	 * A semicolon must follow directly. The ContinueException sends For to its increments and
	 * While and Repeat to their conditions; inside a Case it means fall through.
	 */
	public static class Continue extends Statement
	{
		
		public Continue(Token stmtToken) {
			super(stmtToken);
		}
		
		@Override
		public void parse(Parser parser, Context context) throws ParseException
		{
			checkStatementEnd(parser, true);
		}

		@Override
		public void execute(Context context) {
			throw ContinueException.getInstance();
		}
	}

	
	/**
	 * Ends the script with an optional value, in the same way Return ends a function.
	 */
	public static class Exit extends Statement
	{
		public Exit(Token stmtToken) {
			super(stmtToken);
		}
		
		@Override
		public void parse(Parser parser, Context context) throws ParseException
		{
			parseOptionalExpression(parser, context);
		}

		@Override
		public void execute(Context context) {
			if (expr != null) {
				throw new ExitException(expr.evaluate(context));
			} else {
				throw ExitException.getInstance();
			}
		}
	}
	
	
	/**
	 * A loop with the header "initializations; condition; increments" followed by a body that ends
	 * at ENDFOR or END. Example: "for i = 0; i < 3; i = i + 1" followed by the body. Variables
	 * declared in the header or body live in parseContext.
	 */
	public static class For extends Statement
	{
		List<Statement> initializations;
		List<Statement> statements;
		List<Statement> increments;
		Context parseContext;
		
		public For(Token stmtToken) {
			super(stmtToken);
		}
		
		@Override
		public void parse(Parser parser, Context context) throws ParseException {
			// The child context lets loop variables declared with var be seen by the condition,
			// the increments and the body.
			parseContext = new Context(context);
			initializations = new ArrayList<Statement>();
			increments = new ArrayList<Statement>();
			Statement stmt = null;
			Token t = null;
			// Each initialization is a var declaration or a simple "name = value" assignment,
			// separated by commas; a semicolon ends this part. A header that starts with a
			// semicolon has no initializations.
			do {
				t = parser.getNextNonwhiteToken();
				if (t == null) {
					throw new ParseException("%script#parser.loopInit", t);
				} else if (t.type == TokenType.KEYWORD  && t.keyword == Keyword.VAR) {
					stmt = new Var(t);
					stmt.parse(parser, parseContext);
					initializations.add(stmt);
					t = parser.getLastToken();
					if (t != null && t.type == TokenType.SEMI_COLON) {
						t = null;
					}
				} else if (t.type == TokenType.KEYWORD || t.type == TokenType.IDENTIFIER || t.type == TokenType.DELIM_IDENT) {
					// Only a plain name followed directly by "=" is accepted here, so members and
					// indexed elements cannot be initialized in the header.
					Token t2 = parser.getNextNonwhiteToken();
					if (t2 != null && t2.type == TokenType.ASSIGN) {
						// "=" goes back before the name so that Assign.parse reads the name first.
						parser.pushBack(t2);
						parser.pushBack(t);
						stmt = new Assign(t);
						stmt.parse(parser, parseContext);
						initializations.add(stmt);
						t = parser.getLastToken();
						if (t != null && t.type == TokenType.SEMI_COLON) {
							t = null;
						}
					} else {
						throw new ParseException("%script#parser.forAssignment", t2);
					}
				} else if (t.type == TokenType.SEMI_COLON) {
					t = null;
				} 
			} while (t != null);
			expr = new Expression(this);
			// The condition ends at the semicolon that opens the increment part.
			expr.parse(parser, parseContext, EnumSet.of(TokenType.SEMI_COLON));
			// Each increment is an assignment or an expression, separated by commas, and the list
			// ends at a semicolon.
			do {
				t = parser.getNextNonwhiteToken();
				if (t == null) {
					throw new ParseException("%script#parser.loopUpdate", t);
				} 
				else if (t.type == TokenType.SEMI_COLON) {
					t = null;
				} else {
					// Scan ahead to see whether this update is an assignment or an expression
					Token t2 = null;
					LinkedList<Token> foundTokens = new LinkedList<Token>();
					// depth counts open parentheses and brackets, so a comma inside them does not
					// end the scan. Example: "a[i, j] = 0" scans past the inner comma and stops at
					// "=", giving an Assign, while "i++, j++" stops at the first comma with depth
					// 0, giving an Expr.
					int depth = (t.type == TokenType.OPEN_PAREN || t.type == TokenType.OPEN_BRACK) ? 1 : 0;
					do {
						t2 = parser.getNextNonwhiteToken();
						if (t2 == null) {
							break;
						}
						if (t2.type == TokenType.SEMI_COLON || t2.type == TokenType.ASSIGN || (depth == 0 && t2.type == TokenType.COMMA)) {
							break;
						}
						if (t2.type == TokenType.OPEN_PAREN || t2.type == TokenType.OPEN_BRACK) {
							depth++;
						} else if (t2.type == TokenType.CLOSE_PAREN || t2.type == TokenType.CLOSE_BRACK) {
							depth--;
						}
						foundTokens.addFirst(t2);
					} while (t2 != null);
					// The stop token goes back first, then the scanned tokens newest first, then
					// t, which restores the original order for the chosen statement to re-read.
					parser.pushBack(t2);
					while (foundTokens.size() > 0) {
						parser.pushBack(foundTokens.removeFirst());
					}
					parser.pushBack(t);
					if (t2 != null && t2.type == TokenType.ASSIGN) {
						stmt = new Assign(t);
					} else {
						stmt = new Expr(t);
					}
					stmt.parse(parser, parseContext);
					increments.add(stmt);
					t = parser.getLastToken();
					if (t != null && t.type == TokenType.SEMI_COLON) {
						t = null;
					}
				} 
			} while (t != null);
			updateLength(parser);
			// The body is parsed after the header, so it can see the header's variables.
			statements = parseStatements(parser, parseContext, EnumSet.of(Keyword.ENDFOR, Keyword.END));
		}

		@Override
		public void execute(Context context)
		{
			// A fresh local context is made for each run, and the initializations run once in it.
			// The condition is tested before every pass, and the increments run after the body,
			// including after a continue. A break leaves the loop without running the increments.
			Context localContext = new Context(parseContext, context);
			executeStatements(initializations, localContext, false);
			boolean result = false;
			do {
				result = expr.evaluateToBoolean(localContext);
				if (result) {
					try {
						executeStatements(statements, localContext, false);
					} catch (BreakException be) {	
						break;								
					} catch (ContinueException ce) {						
						// go on with the increments
					} 
					executeStatements(increments, localContext, false);
				}
			} while (result);
		}
	}
	
	/**
	 * Repeats its body while the condition holds, testing before each pass.
	 */
	public static class While extends Statement
	{
		public While(Token stmtToken) {
			super(stmtToken);
		}
		
		List<Statement> statements = null;
		Context parseContext;

		
		@Override
		public void parse(Parser parser, Context context) throws ParseException {
			expr = new Expression(this);
			// The condition is parsed against the enclosing context, before the body's own context
			// exists.
			expr.parse(parser, context, null);
			updateLength(parser);
			parseContext = new Context(context);
			statements = parseStatements(parser, parseContext, EnumSet.of(Keyword.ENDWHILE, Keyword.END));
		}
		
		@Override
		public void execute(Context context) {
			// One local context serves every pass of a single execution.
			Context localContext = new Context(parseContext, context);
			boolean result = false;
			do {
				// The condition is evaluated against the caller's context, not the loop's local
				// one.
				result = expr.evaluateToBoolean(context);
				if (result) {
					try {
						executeStatements(statements, localContext, false);
							
					} catch (BreakException be) {						
						break;
					} catch (ContinueException ce) {						
						// re-evaluate the condition
					}  
				}
			} while (result);
		}		
	}
	
	/**
	 * Runs its body at least once and stops once the UNTIL condition becomes true.
	 */
	public static class Repeat extends Statement
	{
		public Repeat(Token stmtToken) {
			super(stmtToken);
		}
		
		List<Statement> statements = null;
		Context parseContext;
		
		@Override
		public void parse(Parser parser, Context context) throws ParseException {
			parseContext = new Context(context);
			// The body ends at UNTIL. That statement does nothing itself, and the condition after
			// it is then parsed up to the semicolon in the enclosing context.
			statements = parseStatements(parser, parseContext, EnumSet.of(Keyword.UNTIL));
			expr = new Expression(this);
			expr.parse(parser, context, EnumSet.of(TokenType.SEMI_COLON));
			updateLength(parser);
		}
		
		@Override
		public void execute(Context context) {
			Context localContext = new Context(parseContext, context);
			boolean result = false;
			do {
				try {
					executeStatements(statements, localContext, false);					
				} catch (BreakException be) {						
					break;								
				} catch (ContinueException ce) {						
					// evaluate the "until" condition
				}  
				// Reached after a normal pass or a continue; a break skips it and leaves the loop.
				result = expr.evaluateToBoolean(context);
			} while (result == false);
		}		
	}

	/**
	 * Keywords that end one case branch body: the next WHEN, a default branch, or the end of the
	 * case.
	 */
	private static EnumSet<Keyword> CASE_KEYWORDS  = EnumSet.of(Keyword.WHEN, Keyword.ELSE, Keyword.DEFAULT, Keyword.ENDCASE, Keyword.END);
	/** Hidden variable holding the value being selected on by a "case" statement. */
	private static final String CASE_SELECTOR_VAR = "==case_value==";
	
	/**
	 * One WHEN branch of a Case. Its test value is turned into an equality comparison with the
	 * hidden selector variable, and result records whether that comparison held, for Case.execute
	 * to read.
	 */
	public static class CaseIf extends Statement
	{
		public List<Statement> statements;

		public CaseIf(Token stmtToken) {
			super(stmtToken);
		}
		
		public boolean result = false;
		
		public void parse(Parser parser, Context context) throws ParseException 
		{
			Expression testExpr = new Expression(this);
			// The test value ends at the colon that opens the branch body.
			testExpr.parse(parser, context, EnumSet.of(TokenType.COLON));
			updateLength(parser);
			// Builds the comparison "selector equals test value" from the variable name and the
			// parsed test expression.
			expr = Expression.makeCompareEqualExpr(parser, this, CASE_SELECTOR_VAR, testExpr);
			// The body ends at the next case keyword, which stays as the parser's last token for
			// Case.parse.
			statements = parseStatements(parser, context, CASE_KEYWORDS);	
		}

		@Override
		public void execute(Context context) 	
		{
			// The body runs in the context given, without a child context of its own.
			result = expr.evaluateToBoolean(context);
			if (result) {
				executeStatements(statements, context, false);
			}
		}
	}

	/**
	 * The default (or ELSE) branch of a Case. Its execute only clears result, so testing it never
	 * matches; Case.execute runs its statements separately when no WHEN branch matched, or when a
	 * fall-through reaches it.
	 */
	public static class CaseDefault extends CaseIf
	{
		public CaseDefault(Token stmtToken) {
			super(stmtToken);
		}

		public void parse(Parser parser, Context context) throws ParseException 
		{
			Token t = parser.getNextNonwhiteToken();
			// A colon must follow the keyword directly, since there is no test value.
			if (t != null && t.type == TokenType.COLON) {
				updateLength(parser);
				statements = parseStatements(parser, context, CASE_KEYWORDS);
			} else {
				throw new ParseException("%script#parser.colon", t);
			}
		}

		@Override
		public void execute(Context context)
		{
			result = false;
		}
	}
	
	/**
	 * Selects among WHEN branches by comparing each test value with a selector expression stored
	 * in a hidden variable. It supports fall-through: an empty matched branch, or a continue
	 * inside a branch body, carries on into the next branch's body without testing it.
	 */
	public static class Case extends Statement
	{	
		public Case(Token stmtToken) {
			super(stmtToken);
		}
		
		/**
		 * varStatements holds the single generated declaration of the selector. ifStatements holds
		 * the WHEN branches and the default in source order, and defaultIndex gives the default's
		 * position, or -1 when there is none.
		 */
		List<Statement> varStatements = null;
		List<CaseIf> ifStatements = null;
		CaseIf defaultStatement = null;
		int defaultIndex = -1;
		Context parseContext;

		@Override
		public void parse(Parser parser, Context context) throws ParseException {
			parseContext = new Context(context);
			ifStatements = new ArrayList<CaseIf>();
			varStatements = new ArrayList<Statement>();
			
			// Synthesize "var ==case_value== = <selector expression>"
			Var varStatement = new Var(new Token(TokenType.KEYWORD, Keyword.VAR, "var", parser.currentPosition(), parser.currentLocation()));
			// insideCase makes Var.parse read the selector with no terminator set and stop after
			// one variable, so the expression can end before OF or the first WHEN without a
			// semicolon.
			varStatement.insideCase = true;
			varStatements.add(varStatement);
			// The name token is pushed back after "=", so Var.parse reads the name first. This
			// turns "case x + 1 of ..." into a declaration of the hidden variable with the value x
			// + 1.
			parser.pushBack(new Token(TokenType.ASSIGN, "=", parser.currentPosition(), parser.currentLocation()));
			parser.pushBack(new Token(TokenType.IDENTIFIER, CASE_SELECTOR_VAR, parser.currentPosition(), parser.currentLocation()));
			varStatement.parse(parser, parseContext);	
			updateLength(parser);
			Token t = null;
			t = parser.getNextNonwhiteToken();
			// OF after the selector is optional: it is consumed and counted in the length when
			// present, and any other token is pushed back.
			if (t != null && t.keyword == Keyword.OF) {
				updateLength(t);
			}
			if ((t == null || t.type != TokenType.KEYWORD || t.keyword != Keyword.OF) && t != null) {
				parser.pushBack(t);
			}
			// Each branch parse leaves the next case keyword as the parser's last token, and
			// pushing it back below lets this loop read it again. ENDCASE or END ends the loop.
			do {
				t = parser.getNextNonwhiteToken();
				if (t == null || t.type != TokenType.KEYWORD) {
					throw new ParseException("%script#parser.whenElseEnd", t);
				} else {
					switch (t.keyword) {
					case WHEN:
						CaseIf stmt = new CaseIf(t);
						stmt.parse(parser, context);
						ifStatements.add(stmt);
						break;
						
					case DEFAULT:
					case ELSE:
						defaultStatement = new CaseDefault(t);
						defaultStatement.parse(parser, context);
						// WHEN branches after the default are still parsed and tested in order;
						// defaultIndex marks where default fall-through continues.
						defaultIndex = ifStatements.size();
						ifStatements.add(defaultStatement);
						break;
						
					case ENDCASE:
					case END:
						t = null;
						break;
							
					default:
						throw new ParseException("%script#parser.whenElseEnd", t);
					}
				}				
				if (t != null) {
					parser.pushBack(parser.getLastToken());
				}
			} while (t != null);
		}

		@Override
		public void execute(Context context) {
			// The selector is computed in a fresh local context, and every branch test and body
			// runs in that same context.
			Context localContext = new Context(parseContext, context);
			executeStatements(varStatements, localContext, false);
			boolean anyExecuted = false;
			boolean doContinue = false;
			for (CaseIf stmt : ifStatements) {
				// reached is true when this branch is being tested because nothing matched yet, or
				// is entered by fall-through.
				boolean reached = !anyExecuted || doContinue;
				try {
					// Until a match is found each branch is tested; after that, a branch body runs
					// only when doContinue carries control into it.
					if (!anyExecuted) {
						stmt.execute(localContext);
					} else if (doContinue) {
						executeStatements(stmt.statements, localContext, false);
					}
					doContinue = false;
				} catch (BreakException be) {
					anyExecuted = true;
					break;
				} catch (ContinueException ce) {
					doContinue = true;
				}
				if (stmt.result) {
					anyExecuted = true;
				}
				// An empty branch falls through to the next one
				if (anyExecuted && reached && stmt.statements.isEmpty()) {
					doContinue = true;
				}
			}
			// The default body runs only if no WHEN matched. A continue inside it falls through
			// into the branches after its position, one branch per continue. An empty default body
			// does not fall through.
			doContinue = false;
			if (!anyExecuted) {
				try {
					if (defaultStatement != null) {
						executeStatements(defaultStatement.statements, localContext, false);
					}
				} catch (BreakException be) {
				} catch (ContinueException ce) {
					doContinue = true;
				}
				for (int index = defaultIndex+1; doContinue && index < ifStatements.size(); index++) {
					try {
						executeStatements(ifStatements.get(index).statements, localContext, false);
						doContinue = false;
					} catch (BreakException be) {
						break;
					} catch (ContinueException ce) {
						doContinue = true;
					}
				}
			}
		}
	}
	
	 
	/**
	 * Declares variables at parse time and sets their values at run time. Forms: "var a", "var a =
	 * expr", "var a[n, m]" and "var a[n] = {...}", separated by commas and ended by a semicolon.
	 */
	public static class Var extends Statement
	{
		List<String> variableNames;

		public Var(Token stmtToken) {
			super(stmtToken);
		}

		public boolean insideCase = false;

		
		@Override
		public void parse(Parser parser, Context context) throws ParseException
		{
			variableNames = new ArrayList<String>();
			Token t = null;
			do {
				t = parser.getNextNonwhiteToken();
				if (t == null) {
					throw new ParseException("%script#parser.unexpectedEnd");
				}
				Variable var = null;
				switch (t.type) {
    			// Keywords may be used as names unless they start script statements; the case then
    			// falls through to the identifier cases.
    			case  KEYWORD:
    				if (t.keyword.isScriptStatement()) {
    					throw new ParseException("%script#parser.keywordVarName",t);
    				}
    			case IDENTIFIER:
    			case DELIM_IDENT:
    				break;
    				
    			default:
    				throw new ParseException("%script#parser.identifier",t);
				}
				variableNames.add(t.value);
				// Declaring during parsing lets later statements in the same block refer to the
				// name. execute later finds the run-time instance by name.
				var = context.declareVariable(t.value);
				t = parser.getNextNonwhiteToken();
				// No initializer: a comma moves on to the next name, and end of input ends the
				// statement.
				if (t == null || t.type == TokenType.COMMA) {
					var.initialValueExpr = null;
				} else if (t.type == TokenType.SEMI_COLON) {
					var.initialValueExpr = null;
					t = null;
				} else if (t.type == TokenType.ASSIGN) {
					Expression expr = new Expression(this);
					// In a case selector the expression has no terminator set and exactly one
					// variable is declared.
					expr.parse(parser, context, insideCase ? null : EnumSet.of(TokenType.SEMI_COLON, TokenType.COMMA));
					var.initialValueExpr = expr;
					t = parser.getLastToken();
					if (insideCase || (t != null && t.type == TokenType.SEMI_COLON)) {
						t = null;
					}
				} else if (t.type == TokenType.OPEN_BRACK) {
					// Each bracket slot holds a size expression or is empty, and each one adds a
					// dimension. Example: "var a[3, 4]" gives two dimensions with both sizes,
					// while "var c[,]" gives two dimensions with null sizes, which execute
					// rejects.
					var.setArray(true);
					var.numberDimensions = 0;
					var.dimensions = new ArrayList<Expression>();
					var.initialValueExpr = null;
					do {
						t = parser.getNextNonwhiteToken();
						if (t == null) {
							throw new ParseException("%script#parser.exprCommaBracket", t);
						} else if (t.type == TokenType.CLOSE_BRACK) {
							var.numberDimensions++;
							var.dimensions.add(null);
							t = null;
						} else if (t.type == TokenType.COMMA) {
							var.numberDimensions++;
							var.dimensions.add(null);
						} else {
							var.numberDimensions++;
							Expression expr = new Expression(this);
							parser.pushBack(t);
							expr.parse(parser, context, EnumSet.of(TokenType.CLOSE_BRACK, TokenType.COMMA));
							var.dimensions.add(expr);
							if (parser.getLastToken().type == TokenType.CLOSE_BRACK) {
								t = null;
							}
						}
					} while (t != null);
					// After the brackets come a comma for the next name, a semicolon, or "="
					// followed by a brace initializer.
					t = parser.getNextNonwhiteToken();
					if (t != null) {
						if (t.type == TokenType.COMMA) {
							// next variable follows
						} else if (t.type == TokenType.SEMI_COLON) {
							t = null;
						} else if (t.type == TokenType.ASSIGN) {
							t = parser.getNextNonwhiteToken();
							if (t != null && t.type == TokenType.OPEN_BRACE) {
								// Initializers are only supported for one-dimensional arrays
								if (var.numberDimensions == 1) {
									var.initialValueExpr = Expression.makeExpressionChain(parser, context, this, t, TokenType.CLOSE_BRACE);
								}
								t = parser.getNextNonwhiteToken();
								if (t == null || t.type == TokenType.SEMI_COLON) {
									t = null;
								} else if (t.type != TokenType.COMMA) {
									throw new ParseException("%script#parser.commaSemicolon", t); 
								}
							} else {
								throw new ParseException("%script#parser.openBrace", t); 
							}
						} else {
							throw new ParseException("%script#parser.commaSemicolon", t); 							
						}						
					} 
				} else {
					throw new ParseException("%script#parser.nextVarToken", t);
				}
			} while (t != null);
			updateLength(parser);
		}

		@Override
		public void execute(Context context) {
			// Runs on every execution, so array sizes and initial values are recomputed each time,
			// for example on each pass of a loop.
			int i = 0;
			for (i = 0; i < variableNames.size(); i++) {
				String name = variableNames.get(i);
				Variable var = context.findVariable(name, false);
				if (var.isArray()) {
					// Every dimension needs a size expression at run time; an empty slot from
					// "a[]" raises a ParseException here.
					if (var.numberDimensions != var.dimensions.size()) {
						throw new ExpressionException(this, "%script#expr.dimensionMismatch");
					}
					var.dimensionSizes = new int[var.numberDimensions];
					for (int j = 0; j < var.numberDimensions; j++) {
						Expression expr = var.dimensions.get(j);
						if (expr == null) {
							throw new ParseException("%script#parser.dimensionSize");
						}
						var.dimensionSizes[j] = expr.evaluateToInteger(context);
					}
					if (var.numberDimensions == 1 && var.initialValueExpr != null) {
						var.initialValueExpr.evaluateArrayInitialization(context, this, var); 
					}
				} else {					
					// A scalar without an initializer keeps the value it already had.
					Expression expr = var.initialValueExpr;
					if (expr != null) {
						var.value = expr.evaluate(context);
					}
				}
			}
		}
	}

	 
	/**
	 * Declares read-only constants. Each name needs "= expr", and names are separated by commas.
	 * The read-only flag is set at parse time, so Assign and Input reject these names when they
	 * are parsed.
	 */
	public static class Let extends Statement
	{
		List<String> constantNames;

		public Let(Token stmtToken) {
			super(stmtToken);
		}

		@Override
		public void parse(Parser parser, Context context) throws ParseException
		{
			constantNames = new ArrayList<String>();
			Token t = null;
			do {
				t = parser.getNextNonwhiteToken();
				if (t == null) {
					throw new ParseException("%script#parser.unexpectedEnd");
				}
				Variable var = null;
				switch (t.type) {
    			case  KEYWORD:
    				if (t.keyword.isScriptStatement()) {
    					throw new ParseException("%script#parser.keywordLetName",t);
    				}
    			case IDENTIFIER:
    			case DELIM_IDENT:
    				break;
    				
    			default:
    				throw new ParseException("%script#parser.identifier",t);
				}
				constantNames.add(t.value);
				var = context.declareVariable(t.value);
				var.setReadOnly(true);
				t = parser.getNextNonwhiteToken();
				if (t == null || t.type != TokenType.ASSIGN) {
					throw new ParseException("%script#parser.assign", t);
				}
				Expression expr = new Expression(this);
				expr.parse(parser, context, EnumSet.of(TokenType.SEMI_COLON, TokenType.COMMA));
				var.initialValueExpr = expr;
				// After each value a comma means another constant follows and a semicolon ends the
				// statement; end of input also ends it.
				t = parser.getLastToken();
				if (t != null && t.type == TokenType.SEMI_COLON) {
					t = null;
				} else if (t != null && t.type != TokenType.COMMA) {
					throw new ParseException("%script#parser.nextLetToken", t);
				}
			} while (t != null);
			updateLength(parser);
		}

		@Override
		public void execute(Context context) {
			// Each constant's expression is evaluated again on every execution.
			int i = 0;
			for (i = 0; i < constantNames.size(); i++) {
				String name = constantNames.get(i);
				Variable var = context.findVariable(name, false);
				Expression expr = var.initialValueExpr;
				var.value = expr.evaluate(context);
			}
		}
	}
	
	
	/**
	 * Declares a structure either as a copy of an existing one ("struct s = other;") or with its
	 * own members listed up to END, each as "name" or "name = expr" followed by a comma or
	 * semicolon.
	 */
	public static class Struct extends Statement
	{
		String structName;
		Variable existingStruct;

		public Struct(Token stmtToken) {
			super(stmtToken);
		}

		@Override
		public void parse(Parser parser, Context context) throws ParseException
		{
			Token t = null;
			Variable struct = null;
			
			t = parser.getNextNonwhiteToken();
			if (t != null && (t.type == TokenType.IDENTIFIER || t.type == TokenType.DELIM_IDENT || t.type == TokenType.KEYWORD)) {
				if (t.type == TokenType.KEYWORD && t.keyword.isScriptStatement()) {
					throw new ParseException("%script#parser.keywordStructName", t);
				}
				structName = t.value;
				struct = context.declareVariable(structName);
				struct.setStructure(true);
				struct.members = new ArrayList<Variable>();
				
				t = parser.getNextNonwhiteToken();
				// "=" selects the copy form; the source must already be a declared structure, and
				// it cannot be the one being declared.
				if (t.type == TokenType.ASSIGN) {
					t = parser.getNextNonwhiteToken();
					if (t != null && (t.type == TokenType.IDENTIFIER || t.type == TokenType.DELIM_IDENT || t.type == TokenType.PREDEF_IDENT || t.type == TokenType.KEYWORD)) {
						if (!(t.type == TokenType.KEYWORD && t.keyword.isScriptStatement())) {
							existingStruct = context.findVariable(t.value, true);
							if (existingStruct != null && existingStruct.isStructure()) {
								if (existingStruct != struct) {
									// Member definitions are copied now, so later member
									// references parse; execute copies the values from the
									// run-time instance.
									struct.setMembers(existingStruct);
									checkStatementEnd(parser, true);
									return;
								} else {
									throw new ParseException("%script#parser.structAssignItself", t);
								}
							} else {
								throw new ParseException("%script#parser.structExistingStruct", t);								
							}
						}
					} 
					throw new ParseException("%script#parser.structExistingStruct", t);								
				} 
				
				// The token after the name starts the member list, so it goes back for the loop
				// below.
				parser.pushBack(t);
			} else {
				throw new ParseException("%script#parser.structName", t);
			}

			do {
				t = parser.getNextNonwhiteToken();
				if (t == null) {
					throw new ParseException("%script#parser.structMemberOrEnd", t);
				} else if (t.type == TokenType.KEYWORD && t.keyword == Keyword.END) {
					t = null;
				} else {
					Variable var = null;
					switch (t.type) {
	    			case  KEYWORD:
					case IDENTIFIER:
					case DELIM_IDENT:
						if (t.keyword != Keyword.END) {
							// parentVariable links each member to its structure; Input.execute
							// uses it to find the run-time member.
							var = new Variable(t.value);
							var.parentVariable = struct;
							struct.members.add(var);
						}
	    				if (t.type == TokenType.KEYWORD && t.keyword == Keyword.END) {
	    					t = null;
	    					break;
	    				}
						t = parser.getNextNonwhiteToken();
						// No initializer when a comma or semicolon follows the member name.
						if (t.type == TokenType.COMMA || t.type == TokenType.SEMI_COLON) {
							var.initialValueExpr = null;
						} else if (t.type == TokenType.ASSIGN) {
							Expression expr = new Expression(this);
							expr.parse(parser, context, EnumSet.of(TokenType.SEMI_COLON, TokenType.COMMA));
							var.initialValueExpr = expr;
						} else {
							throw new ParseException("%script#parser.commaAssignSemicolon", t); 							
						}						
						break;
						
						default:
							throw new ParseException("%script#parser.identifier",t);
	    			}
				}

			} while (t != null);
			updateLength(parser);
		}

		@Override
		public void execute(Context context) {
			// In the copy form, values come from the source structure as found by name at run
			// time; otherwise each member with an initializer is evaluated.
			Variable struct = context.findVariable(structName, false);
			if (existingStruct != null) {
				Variable otherStruct = context.findVariable(existingStruct.name, true);
				struct.copyStruct(this, otherStruct);
			} else {
				for (Variable member : struct.members) {
					Expression expr = member.initialValueExpr;
					if (expr != null) {
						member.value = expr.evaluate(context);
					}
				}
			}
		}
	}
	
	/**
	 * Declares maps that are empty, initialized from a brace list ("map m = {...};"), or copied
	 * from an existing map ("map m = other;"). Several names can be separated by commas.
	 */
	public static class MapStmt extends Statement
	{
		String mapName;
		Variable existingMap;

		public MapStmt(Token stmtToken) {
			super(stmtToken);
		}

		@Override
		public void parse(Parser parser, Context context) throws ParseException
		{
			Token t = null;			
			do {
				t = parser.getNextNonwhiteToken();
				if (t == null || !(t.type == TokenType.IDENTIFIER || t.type == TokenType.DELIM_IDENT || t.type == TokenType.KEYWORD)) {
					throw new ParseException("%script#parser.mapName", t);
				}
				if (t.type == TokenType.KEYWORD && t.keyword.isScriptStatement()) {
					throw new ParseException("%script#parser.keywordMapName", t);
				}
				mapName = t.value;
				Variable map = context.declareVariable(mapName);
				map.setMap(true);
				t = parser.getNextNonwhiteToken();
				if (t == null || t.type == TokenType.SEMI_COLON) {
					t = null;
				} else if (t.type == TokenType.ASSIGN) {
					t = parser.getNextNonwhiteToken();
					if (t != null && t.type == TokenType.OPEN_BRACE) {
						// Expression.makeMapInitialization builds the initializer from the brace
						// list, and the statement must then end.
						map.initialValueExpr = Expression.makeMapInitialization(parser, context, this, t);
						checkStatementEnd(parser, true);
						return;
					} else if (t != null && (t.type == TokenType.IDENTIFIER || t.type == TokenType.DELIM_IDENT || t.type == TokenType.PREDEF_IDENT || t.type == TokenType.KEYWORD)) {
						if (! (t.type == TokenType.KEYWORD && t.keyword.isScriptStatement())) {						
							// The copy source must be a declared map other than the one being
							// declared; anything else falls to the error after this block.
							existingMap = context.findVariable(t.value, true);
							if (existingMap != null && existingMap.isMap()) {
								if (existingMap == map) {
									throw new ParseException("%script#parser.mapAssignItself", t);
								}
								checkStatementEnd(parser, true);
								return;
							} 
						}
					} 
					throw new ParseException("%script#parser.mapExistingMap", t);								
				} else if (t.type != TokenType.COMMA) {
					throw new ParseException("%script#parser.commaSemicolon", t);							
				}						
			} while (t != null);
			updateLength(parser);
		}

		@Override
		public void execute(Context context) {
			// execute acts on mapName, the last name parsed. A copy takes its values from the
			// source map's run-time instance; otherwise the initializer, if any, fills the map.
			Variable map = context.findVariable(mapName, false);
			if (existingMap != null) {
				Variable otherMap = context.findVariable(existingMap.name, true);
				map.copyMap(this, otherMap);
			} else if (map.initialValueExpr != null) {
				map.initialValueExpr.evaluateMapInitialization(context, this, map);
			}
		}
	}
	

	/**
	 * Parses a function's parameter list after its opening parenthesis, through the closing
	 * parenthesis. A parameter may be a plain name, "map name", "struct name : StructType", or
	 * "function name(params)", optionally followed by "= default" or by an array marker such as
	 * "[,]".
	 */
	public static class Param extends Statement
	{
		/**
		 * Consulted only to allow parameters that a forward declaration already declared.
		 */
		private Function parentFunction;
		public List<Variable> parameterVariables;
		/**
		 * Counts parameters followed directly by a comma or ")". Example: "(a, b = 2, c)" gives 2,
		 * and array parameters are not counted.
		 */
		public int notDefaultedCount;
	
		public Param (Token paramToken, Function parentFunction) {
			super(paramToken);
			this.parentFunction = parentFunction;
		}
		
		@Override
		public void parse (Parser parser, Context context) throws ParseException
		{
			parameterVariables = new ArrayList<Variable>();	
			notDefaultedCount = 0;
			Token t = null;
			do {
				t = parser.getNextNonwhiteToken();
				if (t == null) {
					throw new ParseException("%script#parser.paramName", t);
				} else {
					Variable var = null;
					boolean seenMap = false;
					boolean seenStruct = false;
					switch (t.type) {
					case  KEYWORD:
						// A function-valued parameter is declared as a function in this context,
						// with its own parameter list parsed into a child context; it may not take
						// a default or an array marker.
						if (t.keyword == Keyword.FUNCTION) {
							// A function-valued parameter with its own formal parameter list
							Token t2 = parser.getNextNonwhiteToken();
							if (t2 == null) {
								throw new ParseException("%script#parser.funcName", t2);
							} else {
								switch (t2.type) {
								case  KEYWORD:
		    						if (t2.keyword.isScriptStatement()) {
		    							throw new ParseException("%script#parser.keywordFuncName",t2);
		    						}
								case IDENTIFIER:
								case DELIM_IDENT:
									break;
									
								default:
									throw new ParseException("%script#parser.identifier",t2);
								}
								var = new Variable(t2.value);
								var.setFunctionParameter(true);
								parameterVariables.add(var);
								Function f = new Function(var, t2);
								context.declareFunction(t2.value, f);
								
								f.localParseContext = new Context(context);	
								t2 = parser.getNextNonwhiteToken();
								if (t2 == null) {
									throw new ParseException("%script#parser.funcOpenParen", t2);
								} else if (t2.type == TokenType.OPEN_PAREN) {
									// "()" leaves formalParameters unset; without a parenthesis
									// the token goes back and no list is recorded.
									t2 = parser.getNextNonwhiteToken();
									if (t2 == null) {
										throw new ParseException("%script#parser.funcParamClose", t2);
									} else if (t2.type != TokenType.CLOSE_PAREN) {
										parser.pushBack(t2);
										f.formalParameters = new Statement.Param(t2, f);
										f.formalParameters.parse(parser, f.localParseContext); 															
									}
								} else {
									parser.pushBack(t2);
								}
								break;
							}
						} else if (t.keyword == Keyword.MAP) {
							seenMap = true;
							t = parser.getNextNonwhiteToken();
							if (t == null) {
								throw new ParseException("%script#parser.mapName", t);
							}
						} else if (t.keyword == Keyword.STRUCT) {
							seenStruct = true;
							t = parser.getNextNonwhiteToken();
							if (t == null) {
								throw new ParseException("%script#parser.structName", t);
							}
						}
						if (t.type == TokenType.KEYWORD && t.keyword.isScriptStatement()) {
							throw new ParseException("%script#parser.keywordParamName", t);
						}
						
					case IDENTIFIER:
					case DELIM_IDENT:
						// declareVariable raising a ParseException is taken as a name already
						// declared. That is accepted only when the function was forward declared
						// and the existing variable is a parameter.
						try {
							var = context.declareVariable(t.value);
							var.setParameter(true);
							var.setMap(seenMap);
							var.setStructure(seenStruct);
							parameterVariables.add(var);
							// A structure parameter must name its type as ": ExistingStruct", and
							// that struct must already be declared.
							if (seenStruct) {
								Token t2 = parser.getNextNonwhiteToken();
								if (t2 == null || t2.type != TokenType.COLON) {
									throw new ParseException("%script#parser.structExistingStruct", t2);								
								}
								t2 = parser.getNextNonwhiteToken();
								if (t2 == null 
									|| !(t2.type == TokenType.IDENTIFIER || t2.type == TokenType.DELIM_IDENT || 
												t2.type == TokenType.PREDEF_IDENT || t2.type == TokenType.KEYWORD) 
									|| (t2.type == TokenType.KEYWORD && t2.keyword.isScriptStatement())) {
									throw new ParseException("%script#parser.structExistingStruct", t2);								
								}
								Variable existingStructVar = context.findVariable(t2.value, true);
								if (existingStructVar == null || !existingStructVar.isStructure()) {
									throw new ParseException("%script#parser.structExistingStruct", t2);								
								}
								var.structType = existingStructVar;
							}
						} catch (ParseException pe) {
							// Parameters of a forward-declared function were already declared
							if (!parentFunction.wasForwardDeclared) {
								throw pe;
							}
							var = context.findVariable(t.value, false);
							if (var == null || !var.isParameter()) {
								throw new ParseException(t, "%script#parser.paramRedefined", t.value);
							}
							parameterVariables.add(var);
						}
						break;

					default:
						throw new ParseException("%script#parser.identifier",t);
					}

					// After each parameter: a comma continues, ")" ends the list, "=" reads a
					// default that ends at a comma or ")", and "[" reads an array marker whose
					// commas each add a dimension, so "a[,,]" has three.
					t = parser.getNextNonwhiteToken();
					if (t.type == TokenType.COMMA) {
						var.initialValueExpr = null;
						notDefaultedCount++;
					} else if (t.type == TokenType.CLOSE_PAREN) {
						var.initialValueExpr = null;
						notDefaultedCount++;
						t = null;
					} else if (t.type == TokenType.ASSIGN) {
						if (var.isFunctionParameter()) {
							throw new ParseException("%script#parser.funcParamNoDefault", t);
						}
						Expression expr = new Expression(this);
						expr.parse(parser, context, EnumSet.of(TokenType.CLOSE_PAREN, TokenType.COMMA));
						var.initialValueExpr = expr;
						Token t2 = parser.getLastToken();
						if (t2 != null && t2.type == TokenType.CLOSE_PAREN) {
							t = null;
						}
					} else if (t.type == TokenType.OPEN_BRACK) {
						if (var.isFunctionParameter()) {
							throw new ParseException("%script#parser.nextParamToken2", t);
						}
						var.setArray(true);
						var.numberDimensions = 1;
						do {
							t = parser.getNextNonwhiteToken();
							if (t == null || !(t.type == TokenType.COMMA || t.type == TokenType.CLOSE_BRACK)) {
								throw new ParseException("%script#parser.arrayParamToken", t);
							} else if (t.type == TokenType.CLOSE_BRACK) {
								t = null;
							} else {
								var.numberDimensions++;
							}
						} while (t != null);
						t = parser.getNextNonwhiteToken();
						if (t == null || !(t.type == TokenType.COMMA || t.type == TokenType.CLOSE_PAREN)) {
							throw new ParseException("%script#parser.nextParamToken2", t);								
						} else if (t.type == TokenType.CLOSE_PAREN) {
							t = null;
						}
					} else {
						throw new ParseException("%script#parser.nextParamToken", t);
					}
				}
			} while(t != null);
			updateLength(parser);
		}	

		/**
		 * Has no run-time effect of its own.
		 */
		@Override
		public void execute(Context context) {
		}
	}

	
	/**
	 * Asks the user for values. The statement mixes prompt strings with target variables, each
	 * optionally typed, such as "input 'Age', age:int:0-120;". execute gathers the current values,
	 * passes everything to the query's inputter, and writes the answers back.
	 */
	public static class Input extends Statement
	{
		List<Object> promptsAndVariables;

		public Input(Token stmtToken) {
			super(stmtToken);
		}
		
		@Override
		public void parse(Parser parser, Context context) throws ParseException
		{
			promptsAndVariables = new ArrayList<Object>();
			Token t = null;
			do {
				t = parser.getNextNonwhiteToken();
				if (t == null) {
					throw new ParseException("%script#parser.promptOrVar", t);
				}
				
				VarInfo varInfo = null;
				Expression promptExpr = null;
				Expression indexExpressions = null;
				switch (t.type) {
					case  KEYWORD:
					case IDENTIFIER:
					case DELIM_IDENT:
						String varName = t.value;
						// Targets must already be declared and must not be constants.
						Variable var = context.findVariable(varName, true);
						if (var == null) {
							throw new ParseException(t, "%script#parser.declareBeforeUse", varName);
						} else if (var.isReadOnly()) {
							throw new ParseException(t, "%script#parser.inputReadOnly", varName);
						} 
						t = parser.getNextNonwhiteToken();
						// A structure must be named through a member, and the recorded name
						// becomes "s.m".
						if (var.isStructure()) {
							if (t == null || t.type != TokenType.DOT) {
								throw new ParseException("%script#parser.structMemberRef", t);
							}
							t = parser.getNextNonwhiteToken();
							if (t == null) {
								throw new ParseException("%script#parser.structMember", t);
							}
							switch (t.type) {					
								case KEYWORD:
								case IDENTIFIER:
								case DELIM_IDENT:
									varName = String.format("%1$s.%2$s", varName, t.value);
									var = var.findMember(t.value);
									if (var == null) {
										throw new ParseException("%script#parser.structMember", t);
									}
									t = parser.getNextNonwhiteToken();	
									break;
									
								default:
									throw new ParseException("%script#parser.structMember", t);
							}
						} else if (var.isArray() || var.isMap()) {
							if (t == null || t.type != TokenType.OPEN_BRACK) {
								throw new ParseException("%script#parser.indexExprs", t);								
							}
							indexExpressions = Expression.makeExpressionChain(parser, context, this, t, TokenType.CLOSE_BRACK);
							t = parser.getNextNonwhiteToken();
						} 
						
						// Optional type spec: ":type", with ":min-max/step" for integers or "{...}" for lists
						Inputter.Type type = Type.STRING;
						Inputter.TypeInfo typeInfo = null;
						if (t != null && t.type == TokenType.COLON) {
							t = parser.getNextNonwhiteToken();
							if (t == null) {
								throw new ParseException("%script#parser.typeInfo", t);									
							}
							switch (t.type) {					
								case KEYWORD:
								case IDENTIFIER:
								case DELIM_IDENT:
									try {
										type = Type.findType(t.value);
									} catch (IllegalArgumentException iae) {
										throw new ParseException(iae.getMessage(), t);
									}
									typeInfo = new TypeInfo(type);
									boolean valid = false;
									Number min = null, max = null, step = null;
									switch (type) {
									// Integer types accept ":min-max/step", with each part
									// optional. Example: "n:int:1-10/2" gives min 1, max 10, step
									// 2. A comma or semicolon must follow and is pushed back for
									// the separator check below; IllegalArgumentException from the
									// setters becomes a ParseException.
									case INT:
									case LONG:
									case SHORT:
									case BYTE:
										t = parser.getNextNonwhiteToken();
										if (t != null && t.type == TokenType.COLON) {
											t = parser.getNextNonwhiteToken();
											if (t != null && (t.type == TokenType.INT_CONST || t.type == TokenType.HEX_CONST)) {
												min = Expression.getIntValue(t);
												t = parser.getNextNonwhiteToken();
											} 
											if (t != null && t.type == TokenType.MINUS) {
												t = parser.getNextNonwhiteToken();
												if (t != null && (t.type == TokenType.INT_CONST || t.type == TokenType.HEX_CONST)) {
													max = Expression.getIntValue(t);
													t = parser.getNextNonwhiteToken();
												} 
											}
											if (t != null && t.type == TokenType.DIVIDE) {
												t = parser.getNextNonwhiteToken();
												if (t != null && (t.type == TokenType.INT_CONST || t.type == TokenType.HEX_CONST)) {
													step = Expression.getIntValue(t);
													t = parser.getNextNonwhiteToken();
												}
											} 
										}
										if (t != null && (t.type == TokenType.SEMI_COLON || t.type == TokenType.COMMA)) {
											if (t != null) {
												parser.pushBack(t);
											}
											try {
												if (min != null) {
													typeInfo.setMin(min);
												}
												if (max != null) {
													typeInfo.setMax(max);
												}
												if (step != null) {
													typeInfo.setStep(step);
												}
												valid = true;
											} catch (IllegalArgumentException ex) {
												throw new ParseException(ex.getMessage(), t);												
											}
										} 
										if (!valid) {
											throw new ParseException("%script#parser.inputTypeSpec", t);												
										}
										break;

									// A list type takes "{...}" choices. These are evaluated once,
									// here during parsing, against the parse context.
									case LIST:
										t = parser.getNextNonwhiteToken();
										if (t != null && t.type == TokenType.OPEN_BRACE) {
											Expression expr = Expression.makeExpressionChain(parser, context, this, t, TokenType.CLOSE_BRACE);
											t = parser.getNextNonwhiteToken();
											if (t != null && (t.type == TokenType.SEMI_COLON || t.type == TokenType.COMMA)) {
												if (t != null) {
													parser.pushBack(t);
												}
												valid = true;
												typeInfo.choices = expr.evaluateToList(context, false);												
											} 
										} 
										break;
										
									default:
										break;
									}
									break;								
									
    							default:
									throw new ParseException("%script#parser.typeIdentifier", t);
							}
						} else if (t != null) {
							parser.pushBack(t);
						}
						if (typeInfo == null) {
							typeInfo = new TypeInfo(type);
						}
						
						varInfo = new Inputter.VarInfo(varName, var, typeInfo);
						varInfo.indexExpr = indexExpressions;
						promptsAndVariables.add(varInfo);
						break;
						
					// A string constant starts a prompt expression ending at a comma or semicolon;
					// the terminator goes back so the check below reads it.
					case STRING_CONST:
					case UNICODE_CONST:
					case UNICODE_CONST2:
						parser.pushBack(t);
						promptExpr = new Expression(this);
						promptExpr.parse(parser, context, EnumSet.of(TokenType.SEMI_COLON, TokenType.COMMA)); 
						promptsAndVariables.add(promptExpr);
						parser.pushBack(parser.getLastToken());
						break;
						
					default:
						throw new ParseException("%script#parser.promptOrVar", t);
				}
				t = parser.getNextNonwhiteToken();
				if (t != null) {
					if (t.type == TokenType.COMMA) {
						// more prompts or variables follow
					} else if (t.type == TokenType.SEMI_COLON) {
						t = null;
					} else {
						throw new ParseException("%script#parser.commaSemicolon", t);							
					}						
				} 
			} while (t != null);
			updateLength(parser);
		}

		@Override
		public void execute(Context context) {
			// Works on a copy, so the parsed list keeps its prompt Expressions for later runs
			// while the copy holds their evaluated strings.
			List<Object> finalPromptsAndVariables = new ArrayList<Object>(promptsAndVariables);
			for (int i = 0; i < finalPromptsAndVariables.size(); i++) {
				Object obj = finalPromptsAndVariables.get(i);
				if (obj instanceof Expression) {
					String value = ((Expression) obj).evaluateToString(context);
					finalPromptsAndVariables.set(i, value);
				} else if (obj instanceof VarInfo) {
					VarInfo varInfo = (VarInfo) obj;
					Variable parserVar = varInfo.var;
					Variable var = null;
					// Resolve the parse-time variable to its runtime instance
					if (parserVar.parentVariable != null && parserVar.parentVariable.isStructure()) {
						Variable parentVar = context.findVariable(parserVar.parentVariable.name, true);
						String[] parts = varInfo.name.split("\\.");
						if (parts.length > 1) {
							var = parentVar.findMember(parts[1]);
						}
					} else {
						var = context.findVariable(varInfo.name, true);
					}
					// The run-time variable replaces the parse-time one in the shared VarInfo, and
					// the write-back loop below uses it.
					varInfo.var = var;
					if (var != null) {
						if (var.isArray()) {
							int[] indexes = varInfo.indexExpr.evaluateToIntArray(context);
							varInfo.value = var.getArrayValue(this, indexes);
							// qualifiedName appends the evaluated indexes to the name to identify
							// the element being asked for.
							varInfo.qualifiedName = String.format("%1$s%2$s", varInfo.name, CharUtil.arrayToNameString(indexes));
						} else if (var.isMap()) {
							Object[] keys = varInfo.indexExpr.evaluateToList(context, false);
							varInfo.value = var.getMapValue(this, keys[0]);
							varInfo.qualifiedName = String.format("%1$s%2$s", varInfo.name, CharUtil.arrayToNameString(keys));
						} else {
							varInfo.value = var.value;
						}
					}
				}
			}
			// The inputter is cleared before the new list is added; getValues maps each answered
			// VarInfo to its value.
			context.queryContext.inputter.reset();
			context.queryContext.inputter.addList(finalPromptsAndVariables);
			Map<VarInfo, Object> values = context.queryContext.inputter.getValues(context);
			for (Map.Entry<VarInfo, Object> entry : values.entrySet()) {
				VarInfo varInfo = entry.getKey();
				Variable var = varInfo.var;
				if (var != null) {
					if (var.isArray()) {
						// Index expressions are evaluated again for the write-back, so their
						// values are read after input rather than before it.
						int[] indexes = varInfo.indexExpr.evaluateToIntArray(context);
						var.setArrayValue(this, indexes, entry.getValue());
					} else if (var.isMap()) {
						Object[] keys = varInfo.indexExpr.evaluateToList(context, false);
						var.setMapValue(this, keys[0], entry.getValue());
					} else {
						var.value = entry.getValue();
					}
				}
			}
		}
	}
	
	
	/**
	 * Prints values separated by commas, or formats them with "print using fmt, a, b;". A bare
	 * "print;" flushes queued output and breaks the display.
	 */
	public static class Print extends Statement
	{
		Expression formatExpr;
		List<Expression> expressions;
		
		public Print(Token stmtToken) {
			super(stmtToken);
		}
		
		@Override
		public void parse(Parser parser, Context context) throws ParseException
		{
			expressions = new ArrayList<Expression>();
			Token t = null;
			// checkAndSkipNextKeyword consumes USING when present. A format expression ending at a
			// semicolon leaves nothing else to print.
			if (parser.checkAndSkipNextKeyword(EnumSet.of(Keyword.USING))) {
				formatExpr = new Expression(this);
				formatExpr.parse(parser, context, null);
				t = parser.getLastToken();
				if (t != null && t.type == TokenType.COMMA) {
					t = parser.getNextNonwhiteToken();
				}
			}
			if (t != null && t.type == TokenType.SEMI_COLON) {
				// no expressions to print
			} else {
				do {
					t = parser.getNextNonwhiteToken();
					if (t != null) {
						if (t.type == TokenType.SEMI_COLON) {
							t = null;
						} else if (t.type == TokenType.COMMA) {
							// A comma with nothing before it adds a null entry: a blank between
							// spaces in plain output, and a null argument when formatting.
							expressions.add(null);
						} else {
							parser.pushBack(t);
							Expression expr = new Expression(this);
							expr.parse(parser, context, EnumSet.of(TokenType.COMMA, TokenType.SEMI_COLON));
							expressions.add(expr);
							t = parser.getLastToken();
							if (t != null && t.type == TokenType.SEMI_COLON) {
								t = null;
							}
						}
					}
				} while (t != null);
			}
			updateLength(parser);
		}

		@Override
		public void execute(Context context) {			
			if ((expressions != null && expressions.size() > 0) || formatExpr != null) {
				int count = 0;
				if (formatExpr != null) {
					String formatString = formatExpr.evaluateToString(context);
					Object[] args = new Object[expressions.size()];
					for (Expression expr : expressions) {
						args[count++] = expr != null ? expr.evaluate(context) : null;
					}
					String output = null;
					
					// Formats with String.format and turns CRLF into LF. Text up to the first
					// newline finishes any queued partial line, each further full line is
					// displayed, and trailing text stays queued. Example: "a\nb\nc" with nothing
					// queued displays "a" and "b" and queues "c".
					output = String.format(formatString, args);
					output = output.replaceAll("\\r\\n", "\n");
					int index = output.indexOf('\n');
					boolean anyLineBreaks = index >= 0;
					if (!anyLineBreaks) {
						context.queryContext.queueOutput(output);
					} else {
						// Complete lines are displayed; a trailing partial line stays queued
						if (context.queryContext.anyOutputQueued()) {
							context.queryContext.queueOutput(output.substring(0, index));
							context.queryContext.flushOutput();
						} else {
							context.queryContext.displayer.display(output.substring(0, index));
						}
						index++;
						int next;
						for ( ; index < output.length() && (next = output.indexOf('\n', index)) >= 0; index = ++next) {
							context.queryContext.displayer.display(output.substring(index, next));
						}
						if (index < output.length()) {
							context.queryContext.queueOutput(output.substring(index));	
						} 
					}
				} else {
					// Plain output joins values with single spaces, shows null as "null", and
					// writes evaluation errors into the text instead of throwing. Example: "print
					// a,,b;" with a=1 and b=2 shows "1  2".
					StringBuilder buf = new StringBuilder();
					for (Expression expr : expressions) {
						if (count > 0) {
							buf.append(' ');
						}
						if (expr != null) {
							try {
								Object value = expr.evaluate(context);
								buf.append(value == null ? "null" : value.toString());
							} catch (ExpressionException ee) {
								buf.append(Intl.formatString("script#expr.exprException", ee.getMessage()));
							}
						}
						count++;
					}
					context.queryContext.displayer.display(buf.toString());
				}
			} else {
				// Reached only for a print with no values and no format.
				context.queryContext.flushOutput();
				context.queryContext.displayer.breakDisplay(true);
			}
		}
	}

	
	
	/**
	 * Handles SLEEP and BLOCK, which share parsing; the keyword is passed to sleep as a flag.
	 * Without an argument the value 1 is used.
	 */
	public static class Sleep extends Statement
	{	
		private Expression sleepExpr = null;
		
		public Sleep(Token stmtToken) {
			super(stmtToken);
		}
		
		public void parse(Parser parser, Context context) throws ParseException 
		{
			parseOptionalExpression(parser, context);
		}
		
		@Override
		public void execute(Context context) 
		{
			Object value;
			if (expr != null) {
				value = expr.evaluate(context);
			} else {
				value= 1;
			}
			if (value != null) {
				double sleepTime = 0;
				// Numbers and numeric strings are accepted; Double.parseDouble throws
				// NumberFormatException for other strings, and any other value type leaves a time
				// of 0.
				if (value instanceof Number) {
					sleepTime = ((Number)value).doubleValue();
				} else if (value instanceof String) {
					sleepTime = Double.parseDouble((String)value);
				}
				// Infinite and NaN times are rejected before sleep is called.
				if (Double.isInfinite(sleepTime) || Double.isNaN(sleepTime)) {
					throw new ExpressionException(this, "%script#expr.sleepNotInfinite");
				} else {
					context.queryContext.sleep(this, sleepTime, type == Keyword.BLOCK);
				}
			} else {
				throw new ExpressionException(this, "%script#expr.sleepNotNull");				
			}
		}
	}

	
	/**
	 * Sets error handling: "on [global] kw, kw error continue|break|default|do ... end". The
	 * optional keywords choose which statement kinds the handling covers, and keywords stays null
	 * when there are none.
	 */
	public static class OnError extends Statement
	{
		public OnError(Token stmtToken) {
			super(stmtToken);
		}
		
		/**
		 * mode is set only by the clause after ERROR; errorStatements only in the DO form, where
		 * they end at END.
		 */
		private Context.ErrorHandlingMode mode = null;
		private List<Keyword> keywords = null;
		private List<Statement> errorStatements = null;
		private boolean global = false;

		private void addKeyword(Keyword keyword)
		{
			if (keywords == null) {
				keywords = new ArrayList<Keyword>();
			}
			keywords.add(keyword);
		}
		
		@Override 
		public void parse(Parser parser, Context context) throws ParseException
		{
			Token t = parser.getNextNonwhiteToken();
			if (t != null && t.type == TokenType.KEYWORD && t.keyword == Keyword.GLOBAL) {
				global = true;
				t = parser.getNextNonwhiteToken();
			}
			
			if (t == null || t.type != TokenType.KEYWORD) {
				throw new ParseException("%script#parser.SQLOrError", t);
			}
			// Keywords separated by commas are read until ERROR. The ERROR clause always leaves
			// the loop through the break after its switch.
			while (t != null) {
				if (t.type != TokenType.KEYWORD) {
					throw new ParseException("%script#parser.SQLOrError", t);
				}
				if (t.keyword == Keyword.ERROR) {
					t = parser.getNextNonwhiteToken();
					if (t == null || t.type != TokenType.KEYWORD) {
						throw new ParseException("%script#parser.breakContinueDo", t);
					}
					switch (t.keyword) {
					case CONTINUE:
						mode = Context.ErrorHandlingMode.CONTINUE;
						break;
						
					case BREAK:
						mode = Context.ErrorHandlingMode.BREAK;
						break;
						
					case DEFAULT:
						mode = Context.ErrorHandlingMode.DEFAULT;
						break;
						
					case DO:
						mode = Context.ErrorHandlingMode.DO;
						// The handler statements are parsed into the current context.
						errorStatements =  parseStatements(parser, context, EnumSet.of(Keyword.END));	
						break;
						
					default:
						throw new ParseException("%script#parser.breakContinueDo", t);
					}
					break;
				}
				// Statement keywords are normalized to the names used when handlers are looked up:
				// EXECUTE PROCEDURE becomes PROCEDURE, EXECUTE alone becomes EXECUTESTRING, and
				// READ, DELETE or CREATE followed by FILE or DIRECTORY become combined keywords. A
				// FILE after OPEN, CLOSE, WRITE or SEEK is skipped.
				switch(t.keyword) {
				case EXECUTE:
					if (parser.checkNextKeyword(EnumSet.of(Keyword.PROCEDURE))) {
						t = parser.getNextNonwhiteToken();
						addKeyword(t.keyword);
					} else {
						addKeyword(Keyword.EXECUTESTRING);
					}
					break;

				case EXECUTESTRING:
					addKeyword(Keyword.EXECUTESTRING);
					break;

				case OPEN:
				case CLOSE:
				case WRITE:
				case SEEK:
					addKeyword(t.keyword);
					if (parser.checkNextKeyword(EnumSet.of(Keyword.FILE))) {
						t = parser.getNextNonwhiteToken();
					}
					break;

				case READ:
					if (parser.checkNextKeyword(EnumSet.of(Keyword.FILE))) {
						addKeyword(Keyword.READFILE);
						t = parser.getNextNonwhiteToken();
					} else if (parser.checkNextKeyword(EnumSet.of(Keyword.DIRECTORY))) {
						addKeyword(Keyword.READDIRECTORY);
						t = parser.getNextNonwhiteToken();
					} else {
						addKeyword(t.keyword);
					}
					break;

				case DELETE:
					if (parser.checkNextKeyword(EnumSet.of(Keyword.FILE))) {
						addKeyword(Keyword.DELETEFILE);
						t = parser.getNextNonwhiteToken();
					} else if (parser.checkNextKeyword(EnumSet.of(Keyword.DIRECTORY))) {
						addKeyword(Keyword.DELETEDIRECTORY);
						t = parser.getNextNonwhiteToken();
					} else {
						addKeyword(t.keyword);
					}
					break;

				case CREATE:
					if (parser.checkNextKeyword(EnumSet.of(Keyword.FILE))) {
						addKeyword(Keyword.CREATEFILE);
						t = parser.getNextNonwhiteToken();
					} else if (parser.checkNextKeyword(EnumSet.of(Keyword.DIRECTORY))) {
						addKeyword(Keyword.CREATEDIRECTORY);
						t = parser.getNextNonwhiteToken();
					} else {
						addKeyword(t.keyword);
					}
					break;

				case FILE:
				case DIRECTORY:
					addKeyword(t.keyword);
					break;
					
				default:
					if (t.keyword.isSQLStatement()) {
						addKeyword(t.keyword);
					} else {
						throw new ParseException("%script#parser.SQLKeyword", t);
					}
				}
				t = parser.getNextNonwhiteToken();
				if (t == null) {
					throw new ParseException("%script#parser.commaError", t);
				} else if (t.type == TokenType.COMMA) {
					t = parser.getNextNonwhiteToken();
				} else if (t.type == TokenType.KEYWORD && t.keyword == Keyword.ERROR) {
					// handled at the top of the loop
				} else {
					throw new ParseException("%script#parser.commaError", t);
				}
			}
			// The DO form ends at END, not at a semicolon.
			if (mode != Context.ErrorHandlingMode.DO) {
				checkStatementEnd(parser, true);
			} else {
				updateLength(parser);
			}
		}

		@Override
		public void execute(Context context) 
		{
			// DEFAULT in the outermost context resets everything, or just the listed keywords. In
			// a nested context it resets the global context when global is set, and otherwise
			// passes a null mode to the current context.
			if (mode == Context.ErrorHandlingMode.DEFAULT) {
				if (context.parentContext == null) {
					if (keywords == null) {
						context.setDefaultErrorHandling();
					} else {
						context.setErrorHandling(Context.ErrorHandlingMode.defaultMode(), keywords, null);
					}
				} else {
					if (global) {
						if (keywords == null) {
							context.getGlobalContext().setDefaultErrorHandling();
						} else {
							context.getGlobalContext().setErrorHandling(Context.ErrorHandlingMode.defaultMode(), keywords, null);
						}						
					} else {
						context.setErrorHandling(null, keywords, null);
					}
				}
			} else {
				// Other modes apply to the global context or to the current one, with the handler
				// statements stored for DO.
				if (global) {
					context.getGlobalContext().setErrorHandling(mode, keywords, errorStatements);
				} else {
					context.setErrorHandling(mode, keywords, errorStatements);
				}
			}
		}	
	}

	
	/**
	 * Runs script text computed at run time, written as "executestring(expr);" or
	 * "execute(expr);".
	 */
	public static class ExecuteStringStatement extends Statement
	{	
		public ExecuteStringStatement(Token stmtToken) {
			super(stmtToken);
		}
		
		@Override
		public void parse(Parser parser, Context context) throws ParseException 
		{
			Token t = parser.getNextNonwhiteToken();
			if (t != null && t.type == TokenType.OPEN_PAREN) {
				expr = new Expression(this);
				expr.parse(parser, context, EnumSet.of(TokenType.CLOSE_PAREN));
			} else {
				throw new ParseException("%script#parser.openParen", t);							
			}
			checkStatementEnd(parser, true);
		}
		
		@Override
		public void execute(Context context) 
		{
			// Marks the current keyword before evaluating, so failures during this statement are
			// tagged as string execution.
			context.queryContext.currentKeyword = Keyword.EXECUTESTRING;
			String strValue = expr.evaluateToString(context);
			if (strValue != null) {
				// The whole string is parsed before anything runs, so a syntax error anywhere
				// stops all of it. Declarations go into the caller's context, and functions are
				// left out of the run list as in parseStatements.
				Parser parser = new Parser(strValue);
				List<Statement> statements = new ArrayList<Statement>();
				Statement stmt = null;
				do {
					stmt = Statement.parseStatement(parser, context);
					if (stmt == null) {
						break;
					}
					if (!(stmt instanceof Function)) {
						statements.add(stmt);
					}
				} while (stmt != null);
				Statement.executeStatements(statements, context, false);
			} else {
				throw new ExpressionException(this, "%script#expr.executeNotNull");				
			}
		}
	}

	
	/**
	 * Takes no arguments and only sets the query's specialMode flag.
	 */
	public static class Special extends Statement
	{	
		public Special(Token stmtToken) {
			super(stmtToken);
		}
		
		@Override
		public void parse(Parser parser, Context context) throws ParseException 
		{
			checkStatementEnd(parser, true);
		}
		
		@Override
		public void execute(Context context) 
		{
			context.queryContext.specialMode = true;
		}
	}

}
