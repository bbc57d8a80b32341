package com.mimerio.script;

import com.mimerio.IIapi;
import com.mimerio.exception.ExecutionException;
import com.mimerio.parser.ParseException;
import com.mimerio.parser.Parser;
import com.mimerio.parser.Token;
import com.mimerio.parser.TokenType;
import com.mimerio.query.Inputter;
import com.mimerio.util.CharUtil;
import com.mimerio.util.ExceptionUtil;
import com.mimerio.util.Intl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * The Expression objects parses and evaluates an expression.
 * An Expression includes a binary expression tree and the
 * methods to build and evaluate it.
 * <p>
 * An expression is like an algebraic expression that contains
 * arithmetic, logical, and relational operators combined with
 * operands that may be constants (literals), variables, etc.
 * Higher-precedence operators are evaluated first.
 * Parentheses can be used to override precedence.
 * <p>
 * An Expression consists of <i>variable</i>s, <i>constants</i>,
 * <i>operators</i>,
 * and <i>function call</i>s.
 * <p>
 * Internally, an expression is compiled to a binary <i>expression tree</i>.
 * Each node in the tree contains an operator (unary or binary)
 * and each leaf in the tree contains a variable or constant.
 * <p>
 * The tree is built in such a way that, when traversed,
 * operations are executed in the proper order.
 * For example, the expression:
 * <pre>
 *         3 + 6 * 7 - 2
 * </pre>
 * would build an expression tree such that the result would be:
 * <pre>
 *         3 + (6 * 7) - 2
 * </pre>
 * <p>
 * This example is simplistic.
 * An expression tree may be much more complex
 * based on the operations, variables, and constants used.
 * This more complex expression tree is built
 * using the precedence of the operations.
 */
public class Expression
{
	/**
	 * This inner class defines a node in an expression tree.
	 * The actual expression tree is constructed from these nodes
	 * and the Token objects created by the Parser.
	 */
	public static class ExprNode
	{
		Token token;         // the token for this node
		ExprNode lhs = null; // pointer to left node
		ExprNode rhs = null; // pointer to right node

		/**
		 * Constructs the ExprNode.
		 * @param t Token object associated with this node.
		 */
		public ExprNode(Token t)
		{
			token = t;
		}

		/**
		 * Converts an expression tree to a String for display purposes.
		 * @param n ExprNode.
		 * @param d Indentation depth.
		 * @param cap Prefix showing which side of the parent this node is on.
		 * @return String
		 */
		public static String toString(ExprNode n, int d, String cap)
		{
			// The width d * 4 + 6 is the depth indent plus the six characters of "<null>", so at
			// depth 2 it prints eight spaces and then <null>.
			if( n == null )
				return CharUtil.padToWidth("<null>", d * 4 + 6, CharUtil.Justification.RIGHT);

			// Display the operator
			StringBuilder buf = new StringBuilder();
			String s =
				String.format
					("%1$s%2$s[\"%3$s\"]"
					,cap
					,(n.token == null) ? "<null>" : n.token.type
					,(n.token == null) ? "" : n.token.value
					);

			// Indent it
			CharUtil.padToWidth(buf, s, d * 4 + s.length(), CharUtil.Justification.RIGHT);
			// Children are printed one level deeper and tagged L: or R:. Absent children print
			// nothing, so the <null> line appears only for a null root.
			if( n.lhs != null ) {
				buf.append('\n');
				buf.append(toString(n.lhs, d+1, "L:"));
			}
			if( n.rhs != null ) {
				buf.append('\n');
				buf.append(toString(n.rhs, d+1, "R:"));
			}
			return buf.toString();
		}

		@Override
		public String toString()
		{
			return toString(this, 0, "");
		}
	}

	ExprNode exprTree = null;    // binary expression tree
	/**
	 * This holds the number of items and sizes the arrays built by evaluateToList and
	 * evaluateToIntArray.
	 */
	int size = 0;                // size of a list (when parsing "list")
	public Statement statement = null; // Statement to which this Expression belongs

	/**
	 * Constructs an empty Expression object.
	 */
	public Expression(Statement s)
	{
		statement = s;
	}

	/**
	 * Constructs an Expression from the specified ExprNode tree.
	 */
	public Expression(Statement s, ExprNode e)
	{
		statement = s;
		exprTree = e;
	}

	/**
	 * Constructs an Expression from the specified ExprNode tree.
	 */
	public Expression(Statement s, ExprNode e, int sz)
	{
		statement = s;
		exprTree = e;
		size = sz;
	}

	@Override
	public String toString()
	{
		return exprTree.toString();
	}

	/**
	 * Converts an object to a Java datatype.
	 * @param obj Object to convert
	 * @return String with the data type
	 */
	private String dataTypeString(Object obj)
	{
		return (obj == null) ? "<null>" : dataTypeString(obj.getClass());
	}

	/**
	 * Converts Java class into a Java datatype.
	 * @param clazz Class to convert
	 * @return String with the data type
	 */
	private String dataTypeString(Class<?> clazz)
	{
		return (clazz == null) ? "<null>" : clazz.getSimpleName();
	}

	/**
	 * Makes the expression <i>x</i> <code>==</code> <i>expr</i>.
	 *
	 * @param parser Parser to use
	 * @param statement Statement to set
	 * @param varName Name of the variable
	 * @param expr Expr to compare to
	 *
	 * @return Expression
	 */
	public static Expression makeCompareEqualExpr(Parser parser, Statement statement, String varName, Expression expr)
	{
		ExprNode topNode = new ExprNode(new Token(TokenType.EQUALS, "==", parser.currentPosition(), parser.currentLocation()));
		topNode.lhs = new ExprNode(new Token(TokenType.IDENTIFIER, varName, parser.currentPosition(), parser.currentLocation()));
		// The new tree shares expr's tree rather than copying it.
		topNode.rhs = expr.exprTree;
		return new Expression(statement, topNode);
	}

	/**
	 * Converts an EnumSet, usually passed in as a parameter list to an
	 * expression parsing method, to a string for error displays.
	 */
	private static String setString(EnumSet<TokenType> set)
	{
		StringBuilder buf = new StringBuilder();
		for( TokenType tt : set ) {
			if( buf.length() > 0 )
				buf.append(" or ");
			// Each type is shown by its unescaped pattern in quotes, joined by " or ", for the
			// error message.
			buf.append("'").append(CharUtil.unescape(tt.getPattern().toString())).append("'");
		}
		return buf.toString();
	}

	/**
	 * Parses an expression from the input stream.
	 *
	 * It returns an ParseException if the expression is incorrect.
	 *
	 * @param parser Object to parse
	 * @param context Context to set
	 * @param ending Ending Token of an expression
	 */
	public void parse(Parser parser, Context context, EnumSet<TokenType> ending) throws ParseException
	{
		// expression returns null only when no token at all is left. That is an error unless no
		// ending was required.
		if( (exprTree = expression(parser, context, ending)) == null && ending != null )
			throw new ParseException((Token) null, "%script#parser.exprEndList", setString(ending));
	}

	/**
	 * Makes a chain of expressions separated by commas.
	 *
	 * @param parser Parser to use
	 * @param context Context to use
	 * @param topNode Top node
	 * @param endingToken Ending TokenType
	 * @param func Function whose parameters are being parsed, or null
	 *
	 * @return int
	 */
	private static int makeChainOfExpressions(Parser parser, Context context, ExprNode topNode, TokenType endingToken, Function func)
	{
		int num = 0;     // number of params in the list
		ExprNode node;
		Token t;

		// In the resulting chain, topNode.rhs points to one link node per item. Each link holds
		// the token that ended its item (a comma or endingToken), with the item's tree in lhs, so
		// f(a, b) becomes f -> ','[a] -> ')'[b]. The method returns the item count: 0 for an empty
		// list, and -1 if the input ends first.
		EnumSet<TokenType> exprSet = EnumSet.of(TokenType.COMMA, endingToken);

		if( (t = parser.getNextNonwhiteToken()) == null )
			return -1;
		if( t.type == endingToken )
			return num;
		parser.pushBack(t);
		do {
			node = null;
			// An item that starts with a comma or the ending token is empty, and its link gets a
			// null lhs.
			if( (t = parser.getNextNonwhiteToken()) == null || !exprSet.contains(t.type) ) {
				// For a function call, check how each actual parameter is passed
				if( func != null ) {
					Token t2 = null;
					switch( t.type ) {
					case KEYWORD:         // See if it's an array, structure or map passed by name
					case IDENTIFIER:
					case DELIM_IDENT:
						Variable v = context.findVariable(t.value, true);
						// An array, map or structure named alone as an argument is passed by name.
						// Its link is a '.' or '[' node holding the name instead of a comma node,
						// so callFunction and evaluateVariable take the whole variable.
						if( v != null && (v.isArray() || v.isStructure() || v.isMap()) ) {
							if( (t2 = parser.getNextNonwhiteToken()) != null
									&& exprSet.contains(t2.type) ) {
								if( v.isStructure() )
									node = new ExprNode(new Token(TokenType.DOT, ".", parser.currentPosition(), parser.currentLocation()));
								else
									node =
										new ExprNode(new Token(TokenType.OPEN_BRACK, "[", parser.currentPosition(), parser.currentLocation()));
								node.lhs = new ExprNode(t);
								topNode.rhs = node;
								topNode = node;
								t = t2;
								++num;
								continue;
							}
							else if( v.isArray() && t2.type == TokenType.OPEN_BRACK )
								;
							parser.pushBack(t2);
						}
						else {
							Function f = context.findFunction(t.value);

							// Handles passing a function to a function
							if( f != null ) {
								Variable p = null;

								if( func.formalParameters != null
										&& func.formalParameters.parameterVariables != null )
									p = func.formalParameters.parameterVariables.get(num);
								if( p != null ) {
									// A function named alone is passed as a value only when the
									// formal at this position is a function parameter; its link is
									// a ']' node holding the name. If that formal is some other
									// kind, the name is parsed as an ordinary call. If there is no
									// formal at all, it is an error.
									if( p.isFunctionParameter() ) {
										if( (t2 = parser.getNextNonwhiteToken()) != null
												&& exprSet.contains(t2.type) ) {
											node = new ExprNode(new Token(TokenType.CLOSE_BRACK,
													"]",
													parser.currentPosition(),
													parser.currentLocation()));
											node.lhs = new ExprNode(t);
											topNode.rhs = node;
											topNode = node;
											t = t2;
											++num;
											continue;
										}
										else
											throw new ParseException(t2, "%script#parser.nextParamToken2");
									}
								}
								else
									throw new ParseException(t, "%script#parser.formalParamMissing", num + 1, func.name);
							}
						}
						break;

					default:
						break;
					}
				}
				// The first token was only looked at, so it is put back to let expression see the
				// whole item.
				parser.pushBack(t);

				// Read the actual parameter
				node = expression(parser, context, exprSet);
				t = parser.getLastToken();  // token that stopped processing
			}

			// Create a new node in the expression tree
			ExprNode node2 = new ExprNode(t);
			topNode.rhs = node2;
			topNode = node2;
			node2.lhs = node;
			++num;
		} while( t != null && t.type != endingToken );
		// Running out of input before endingToken is an error.
		if( t == null )
			throw new ParseException(t, "%script#parser.exprEndList", setString(exprSet));
		return num;
	}

	/**
	 * Makes a 1-dimensional chain of expressions separated by commas.
	 * This function handles array initializations and functions (formal parameters).
	 *
	 * @param p Parser to use
	 * @param context Context to use
	 * @param statement Statement to set
	 * @param start Starting Token
	 * @param endingToken Ending token type
	 *
	 * @return Expression
	 */
	public static Expression makeExpressionChain(Parser p, Context context, Statement statement, Token start, TokenType endingToken)
	{
		// Create the node to hold the list
		ExprNode topNode = new ExprNode(start);
		Expression e = new Expression(statement, topNode);
		e.size = makeChainOfExpressions(p, context, topNode, endingToken, null);
		return e;
	}

	/**
	 * Makes an expression for a map initialization.
	 *
	 * @param p Parser to use
	 * @param context Context to use
	 * @param statement Statement to set
	 * @param start Starting Token
	 *
	 * @return Expression
	 */
	public static Expression
		makeMapInitialization(Parser p, Context context, Statement statement, Token start)
	{
		// Create the node to hold the list
		ExprNode topNode = new ExprNode(start);
		ExprNode node = topNode, nNext;
		Expression e = new Expression(statement, topNode);
		Token t;
		// Each list node holds a ':' node in lhs, with the key on its left and the value on its
		// right. Its rhs links to the next list node, which carries the comma token, so {a: 1, b:
		// 2} becomes start[':'(a,1)] -> ','[':'(b,2)].
		do {
			ExprNode key = factor(p, context, true);	// one term only, before the colon (period operator still allowed: a.b)
			if( (t = p.getNextNonwhiteToken()) == null || t.type != TokenType.COLON )
				throw new ParseException("%script#parser.colon", t);
			nNext = new ExprNode(t);
			node.lhs = nNext;
			nNext.lhs = key;
			nNext.rhs = expression(p, context, EnumSet.of(TokenType.COMMA, TokenType.CLOSE_BRACE));
			t = p.getLastToken();
			if( t == null || t.type == TokenType.CLOSE_BRACE )
				break;
			node.rhs = new ExprNode(t);
			node = node.rhs;
		} while( true );
		return e;
	}

	/**
	 * Handles the case when an expression represents a map initialization.
	 */
	public void evaluateMapInitialization(Context context, Statement s, Variable v)
	{
		// The walk starts at the start node itself, since every node of the chain carries a ':'
		// entry in lhs. Entries are evaluated and stored in source order.
		ExprNode node = exprTree;
		while( node != null ) {
			ExprNode exprKey = node.lhs.lhs;	// the COLON node holds the key on the left and the value on the right
			ExprNode exprValue = node.lhs.rhs;
			Object key = evaluate(exprKey, context);
			Object val = evaluate(exprValue, context);
			v.setMapValue(s, key, val);
			node = node.rhs;
		}
	}

	/**
	 * Handles the case when an expression represents an array initialization.
	 */
	public void evaluateArrayInitialization(Context context, Statement s, Variable v)
	{
		ExprNode node = exprTree;
		int i = 0;
		int[] indexes;

		indexes = new int[] {0};
		// Only the first dimension is checked. More initializers than elements is an error before
		// anything is stored, while fewer leaves the remaining elements as they were. For example,
		// {1, 2} into a size 5 array sets elements 0 and 1.
		if( size > v.dimensionSizes[0] )
			throw new ExpressionException(s, Intl.formatString("script#expr.initSizeMismatch", size, v.dimensionSizes[0]));
		// The first node holds the start token; the items begin at its rhs.
		if( (node = node.rhs) != null ) {
			do {
				ExprNode lhs = node.lhs;
				Object v2 = evaluate(lhs, context);
				indexes[0] = i;
				v.setArrayValue(s, indexes, v2);
				++i;
			} while( (node = node.rhs) != null );

		}
	}

	/**
	 * Evaluate index expressions in the tree and returns int[]
	 */
	private int[] evaluateIndexExpressions(Variable array, ExprNode node, Context context)
	{
		int index[] = new int[array.numberDimensions];
		ExprNode nd = node.rhs;
		// One index per dimension is read from successive link nodes, in order. A missing link or
		// an empty item is an error.
		for( int i = 0; i < array.numberDimensions; ++i ) {
			if( (node = node.rhs) == null || node.lhs == null )
				throw new ExpressionException(statement, "%script#expr.missingIndexExpr");
			index[i] = evaluateToInteger(node.lhs, context);
		}
		return index;
	}

	/**
	 * Evaluate key expressions in the tree and returns Object[]
	 */
	private Object[] evaluateKeyExpressions(Variable map, ExprNode node, Context context)
	{
		Object[] key = new Object[map.numberDimensions];
		ExprNode nd = node.rhs;

		// TODO: Change is needed here to handle multiple dimensions...
		for( int i = 0; i < map.numberDimensions; ++i ) {
			if( (node = node.rhs) == null || node.lhs == null )
				throw new ExpressionException(statement, "%script#expr.missingIndexExpr");
			key[i] = evaluate(node.lhs, context);
		}
		return key;
	}

	/**
	 * Gets the value of an integer constant in a Number.
	 *
	 * @param t Token to use
	 *
	 * @return Number
	 */
	public static Number getIntValue(Token t)
	{
		Long lvalue = null;
		switch( t.type ) {
		case INT_CONST:
			lvalue = Long.valueOf(t.value);
			break;
		case HEX_CONST:
			// Hex constants carry no sign, because factor folds a unary minus only into decimal
			// and floating constants. The digits are read as base 16, so 0x10 gives 16.
			lvalue = Long.parseLong(t.value.substring(2), 16); // ignore 0x prefix
			break;

		default:
			break;
		}
		// The constant gets the narrowest class that holds it. For example, 100 is a Byte, 300 a
		// Short, 70000 an Integer, and 5000000000 stays a Long. 0xFF is 255, so it is a Short.
		// Other token types return null.
		if( lvalue != null ) {
			if( lvalue >= Byte.MIN_VALUE && lvalue <= Byte.MAX_VALUE )
				return Byte.valueOf((byte) (long) lvalue);
			if( lvalue >= Short.MIN_VALUE && lvalue <= Short.MAX_VALUE )
				return Short.valueOf((short) (long) lvalue);
			if( lvalue >= Integer.MIN_VALUE && lvalue <= Integer.MAX_VALUE )
				return Integer.valueOf((int) (long) lvalue);
		}
		return lvalue;
	}

	/**
	 * Parses a substring expression.
	 *
	 * @param p Parser to use
	 * @param n2 ExprNode to use
	 * @param context Context to use
	 *
	 * @see Parser#getNextNonwhiteToken
	 */
	private static void parseSubstringExpr(Parser p, ExprNode n2, Context context) throws ParseException
	{
		ExprNode n = null;

		Token t;
		// This accepts {i}, {i,}, {,j}, {i,j} and {}. A single index, or a ',' node with an
		// optional start in lhs and end in rhs, goes into n2.rhs; {} leaves it null. Bounds are
		// parsed with relTerm, so they can use arithmetic and shifts but not comparisons.
		if( (t = p.getNextNonwhiteToken()) == null )
			throw new ParseException("%script#parser.substrExpr", t);
		switch( t.type ) {
		case COMMA:
			n = new ExprNode(t);
			if( (t = p.getNextNonwhiteToken()) != null
					&& t.type != TokenType.CLOSE_BRACE ) {
				p.pushBack(t);
				n.rhs = relTerm(p, context);
				t = p.getNextNonwhiteToken();
			}
			break;

		case CLOSE_BRACE:
			break;

		default:
			p.pushBack(t);
			ExprNode n1 = relTerm(p, context);
			t = p.getNextNonwhiteToken();
			if( t != null && t.type == TokenType.COMMA ) {
				n = new ExprNode(t);
				n.lhs = n1;
				if( (t = p.getNextNonwhiteToken()) != null
						&& t.type != TokenType.CLOSE_BRACE ) {
					p.pushBack(t);
					n.rhs = relTerm(p, context);
					t = p.getNextNonwhiteToken();
				}
			}
			else if( t != null && t.type == TokenType.CLOSE_BRACE )
				n = n1;
			break;
		}

		if( t != null && t.type == TokenType.CLOSE_BRACE )
			n2.rhs = n;
		else
			throw new ParseException("%script#parser.closeBrace", t);
	}

	/**
	 * Parses a variable.
	 *
	 * @param p Parser to use
	 * @param context Context to use
	 * @param statement Statement to set
	 *
	 * @return Expression
	 */
	public static Expression variableExpr(Parser p, Context context, Statement statement) throws ParseException
	{
		return new Expression(statement, variable(null, p, context));
	}

	/**
	 * Parses a variable.
	 *
	 * @param t Token to use
	 * @param p Parser to use
	 * @param context Context to use
	 *
	 * @return ExprNode
	 */
	private static ExprNode variable(Token t, Parser p, Context context) throws ParseException
	{
		Variable v = null;

		if( t == null )
			t = p.getNextNonwhiteToken();
		if( t != null ) {
			switch( t.type ) {
			case KEYWORD:
			case IDENTIFIER:
			case DELIM_IDENT:
			case PREDEF_IDENT:
				if( (v = context.findVariable(t.value, true)) != null ) {
					if( v.isStructure() ) {
						Token token = p.getNextNonwhiteToken();
						if( token != null && token.type == TokenType.DOT ) {
							ExprNode dotNode = new ExprNode(token);
							ExprNode n2 = new ExprNode(t);
							dotNode.lhs = n2;

							token = p.getNextNonwhiteToken();
							if( token == null )
								throw new ParseException("%script#parser.structMember", t);
							switch( token.type ) {
							case KEYWORD:
							case IDENTIFIER:
							case DELIM_IDENT:
								Variable v2 = null;
								// A structure parameter looks members up in its declared type. Any
								// other structure, including one nested in another, uses its own
								// members.
								if( v.isParameter() && v.structType != null )
									v2 = v.structType.findMember(token.value);

								// If the structure is a field in a parent structure, then
								// the structType field will not be set
								else
									v2 = v.findMember(token.value);
								if( v2 == null )
									throw new ParseException(token,
											"%script#parser.memberNotInStruct",
											token.value,
											t.value);

								// TODO: CHECK FOR NESTED STRUCTURES HERE!!!
								dotNode.rhs = new ExprNode(token);
								return dotNode;

							default:
								throw new ParseException("%script#parser.structMember", token);
							}
						}
						p.pushBack(token);
					}

					// Array or map element reference
					else if( v.isArray() || v.isMap() ) {
						Token token = p.getNextNonwhiteToken();
						if( (token != null) && (token.type == TokenType.OPEN_BRACK) ) {
							ExprNode exprBracketnode = new ExprNode(token);
							exprBracketnode.lhs = new ExprNode(t);

							int paramCount = makeChainOfExpressions(p, context, exprBracketnode, TokenType.CLOSE_BRACK, null);
							// An element reference needs exactly one index or key per dimension.
							if( paramCount != v.numberDimensions )
								throw new ParseException(p.getLastToken(), "%script#parser.mismatchDimensions", v.name);
							return exprBracketnode;
						}
						p.pushBack(token);
					}
					// A declared name not followed by a member or index is a plain variable
					// reference.
					return new ExprNode(t);
				}
				break;

			default:
				break;
			}
		}
		throw new ParseException("%script#parser.variableRef", t);
	}

	/**
	 * Parses a factor from the input stream.
	 *
	 * It returns an ParseException if the factor is incorrect.
	 *
	 * @param p Parser to use
	 * @param context Context to use with this Expression
	 *
	 * @see Parser#getNextNonwhiteToken
	 */
	private static ExprNode factor(Parser p, Context context) throws ParseException
	{
		return factor(p, context, false);
	}

	private static ExprNode factor(Parser p, Context context, boolean isMapInitial) throws ParseException
	{
		Token t;
		ExprNode node = null;

		if( (t = p.getNextNonwhiteToken()) != null ) {
			switch( t.type ) {
			case KEYWORD:
			case IDENTIFIER:
			case DELIM_IDENT:
			case PREDEF_IDENT:
				// a predef variable or a predef function can start factor
				Function f = null;
				// A variable is tried before a function of the same name, the same order evaluate
				// uses.
				if( context.isVariable(t.value) ) {
					// Is it a variable?
					node = variable(t, p, context);
					if( (t = p.getNextNonwhiteToken()) != null ) {
						// Postfix ++ or -- puts the variable in lhs, while the prefix form below
						// puts it in rhs; unaryOp tells them apart this way.
						if( t.type == TokenType.PLUS_PLUS
								|| t.type == TokenType.MINUS_MINUS ) {
							ExprNode newNode = new ExprNode(t);
							newNode.lhs = node;
							node = newNode;
						}
						else if( t.type == TokenType.OPEN_BRACE ) {
							ExprNode newNode = new ExprNode(t);
							newNode.lhs = node;
							node = newNode;
							parseSubstringExpr(p, newNode, context);
						}
						else
							p.pushBack(t);
					}
				}
				else if( (f = context.findFunction(t.value)) != null ) {
					// Is it a function?
					node = new ExprNode(t);
					Token t2 = p.getNextNonwhiteToken();
					// A function name must be followed by '(' even with no arguments. An n below 0
					// means the input ended right after '('.
					if( t2 != null && t2.type == TokenType.OPEN_PAREN ) {
						int n = makeChainOfExpressions(p, context, node, TokenType.CLOSE_PAREN, f);
						if( n < 0 )
							throw new ParseException("%script#parser.funcParens", t);
					}
					else
						throw new ParseException("%script#parser.funcOpenParen", t2);
				}
				else
					throw new ParseException(t, "%script#parser.symNotDeclared", t.value);
				break;

			case FLOAT_CONST:
			case FLOAT_CONST1:
			case FLOAT_CONST2:
			case STRING_CONST:
			case UNICODE_CONST:
			case UNICODE_CONST2:
			case X_CONST:
			case TRUE:
			case FALSE:
			case NULL:
			case INT_CONST:
			case HEX_CONST:
				node = new ExprNode(t);
				// A '{' after a constant starts a substring selector (see parseSubstringExpr).
				if( (t = p.getNextNonwhiteToken()) != null && t.type == TokenType.OPEN_BRACE ) {
					ExprNode newNode = new ExprNode(t);
					newNode.lhs = node;
					node = newNode;
					parseSubstringExpr(p, newNode, context);
				}
				else if( t != null )
					p.pushBack(t);
				break;

			case INFINITY:
				node = new ExprNode(t);
				break;

			case OPEN_PAREN:
				Token tNext = p.getNextNonwhiteToken();

				if( tNext == null )
					throw new ParseException("%script#parser.castOrExpr", tNext);
				boolean isCast = false;
				switch( tNext.type ) {
				case KEYWORD:
				case IDENTIFIER:
				case DELIM_IDENT:
				case PREDEF_IDENT:
					// This may be a cast to a datatype, like (int) or (char)
					try {
						// A parenthesised name counts as a cast when it is char or any Inputter
						// type other than LIST. findType throws for unknown names, which means an
						// ordinary parenthesised expression. A known type name must then be
						// followed by ')', so a parenthesised expression cannot begin with such a
						// name.
						if( tNext.value.equalsIgnoreCase("char")
								|| Inputter.Type.findType(tNext.value) != Inputter.Type.LIST ) {
							Token t3 = p.getNextNonwhiteToken();

							if( t3 == null || t3.type != TokenType.CLOSE_PAREN )
								throw new ParseException("%script#parser.closeParen", t3);
							else
								isCast = true;
						}
					} catch( IllegalArgumentException iae ) {
						// do nothing, not a cast
					}
					break;

				default:
					break;
				}
				if( isCast ) {
					// The cast binds to one factor only: (int) a + b casts a, not the sum.
					node = new ExprNode(t);
					node.lhs = new ExprNode(tNext);
					node.rhs = factor(p, context);
				}
				else {
					// A map key must be a single term followed by ':', so parenthesised
					// expressions and ++ or -- are refused there.
					if( isMapInitial )
						throw new ParseException(t, "%script#parser.notAllowedMapInit", t.value);
					else {
						p.pushBack(tNext);
						node = expression(p, context, EnumSet.of(TokenType.CLOSE_PAREN));
					}
				}
				break;

			case PLUS_PLUS:
			case MINUS_MINUS:
				if( isMapInitial )
					throw new ParseException(t, "%script#parser.notAllowedMapInit", t.value);
				else {
					node = new ExprNode(t);
					node.rhs = variable(null, p, context);
				}
				break;

			case NOT:
				node = new ExprNode(t);
				node.rhs = factor(p, context);
				break;

			case BIT_NOT:
				node = new ExprNode(t);
				node.rhs = factor(p, context);
				break;

			case MINUS:
			case PLUS:
				ExprNode node2 = factor(p, context);

				// m1 & p1 are an optimization on +,-
				// m1 changes (literally) 5 into -5 so that it displays better
				// p1 just removes the leading +
				switch( node2.token.type ) {
				case INT_CONST:
				case FLOAT_CONST:
				case FLOAT_CONST1:
				case FLOAT_CONST2:
				case INFINITY:
					if( t.type == TokenType.MINUS ) {
						// m1
						node2.token.value =
							String.format("-%1$s", node2.token.value);
					}
					// p1
					return node2;

				// Any other operand becomes the binary 0 - x or 0 + x, so -a is evaluated by
				// addOp. Hex constants, strings, variables and calls all take this path.
				default:
					node = new ExprNode(t);
					node.lhs =
						new ExprNode
							(new Token
								(TokenType.INT_CONST, "0", p.currentPosition(), p.currentLocation()));
					node.rhs = node2;
					break;
				}
				break;

			case AT:
				node = new ExprNode(t);
				node.rhs = factor(p, context);
				break;

			default:
				throw new ParseException("%script#parser.unexpectedInput", t);
			}
		}
		return node;
	}

	/**
	 * Parses a <i>term</i> from the input stream.
	 *
	 * A <i>term</i> consists of one or more <i>factor</i>s separated
	 * by multiplication (<code>*</code>), division (<code>/</code>),
	 * or modulus (<code>%</code>) operators.
	 *
	 * It returns an ParseException if the term is incorrect.
	 *
	 * @param p Parser to use
	 * @param context Context to use with this Expression
	 *
	 * @see Parser#getNextNonwhiteToken
	 */
	private static ExprNode term(Parser p, Context context) throws ParseException
	{
		// Each parsing level below builds on the next tighter one, hanging earlier results on the
		// left, so operators of one level associate left: 8 - 3 - 2 is (8 - 3) - 2 = 3. From
		// tightest to loosest the levels are: * / %, then + -, then shifts, then < <= > >=, then
		// equality, then &, ^, |, AND and OR. A token that is not this level's operator is pushed
		// back for the caller.
		ExprNode node = null;
		Token t;
		ExprNode topNode = factor(p, context);
		if( topNode != null ) {
			while( true ) {
				t = null;
				if( (t = p.getNextNonwhiteToken()) == null )
					break;
				switch( t.type ) {
				case MULTIPLY:
				case DIVIDE:
				case MODULUS:
					node = new ExprNode(t);
					node.lhs = topNode;
					node.rhs = factor(p, context);
					topNode = node;
					break;
				default:
					break;
				}

				if( node == null ) {
					p.pushBack(t);
					break;
				}
				else
					node = null;
			}
		}
		return topNode;
	}

	/**
	 * Parses a <i>shift term</i> from the input stream.
	 *
	 * A <i>shift term</i> consists of one or more <i>term</i>s separated
	 * by addition (<code>+</code>) or subtraction (<code>-</code>)
	 * operators.
	 *
	 * It returns an ParseException if the shift term is incorrect.
	 *
	 * @param p Parser to use
	 * @param ctx Context to use with this Expression
	 *
	 * @see Parser#getNextNonwhiteToken
	 */
	private static ExprNode shiftTerm(Parser p, Context ctx) throws ParseException
	{
		ExprNode node = null;

		Token t;
		ExprNode topNode = term(p, ctx);
		if( topNode != null ) {
			while( true ) {
				t = null;
				if( (t = p.getNextNonwhiteToken()) == null )
					break;
				switch( t.type ) {
				case PLUS:
				case MINUS:
					node = new ExprNode(t);
					node.lhs = topNode;
					node.rhs = term(p, ctx);
					topNode = node;
					break;
				default:
					break;
				}

				if( node == null ) {
					p.pushBack(t);
					break;
				}
				else
					node = null;
			}
		}
		return topNode;
	}

	/**
	 * Parses a <i>relational term</i> from the input stream.
	 *
	 * A <i>relational term</i> consists of one or more <i>shift term</i>s
	 * separated by logical shifts (<code>>>></code>, <code>>></code>,
	 * or <code><<</code> operators.
	 *
	 * It returns an ParseException if the relational term is incorrect.
	 *
	 * @param p Parser to use
	 * @param context Context to use with this Expression
	 *
	 * @see Parser#getNextNonwhiteToken
	 */
	private static ExprNode relTerm(Parser p, Context context) throws ParseException
	{
		ExprNode node = null;

		Token t;
		ExprNode topNode = shiftTerm(p, context);
		if( topNode != null ) {
			while( true ) {
				t = null;
				if( (t = p.getNextNonwhiteToken()) == null )
					break;
				switch( t.type ) {
				case SHIFT_LEFT:
				case SHIFT_RIGHT:
				case SHIFT_LOGICAL:
					node = new ExprNode(t);
					node.lhs = topNode;
					node.rhs = shiftTerm(p, context);
					topNode = node;
					break;
				default:
					break;
				}

				if( node == null ) {
					p.pushBack(t);
					break;
				}
				else
					node = null;
			}
		}
		return topNode;
	}

	/**
	 * Parses an <i>equal term</i> from the input stream.
	 *
	 * An <i>equal term</i> consists of one or more <i>relational term</i>s
	 * separated by numeric comparison (<code><</code>, <code><=</code>,
	 * <code>></code>, <code>>=</code>) operators.
	 *
	 * It returns an ParseException if the equal term is incorrect.
	 *
	 * @param p Parser to use
	 * @param context Context to use with this Expression
	 *
	 * @see Parser#getNextNonwhiteToken
	 */
	private static ExprNode equalTerm(Parser p, Context context) throws ParseException
	{
		ExprNode node = null;

		Token t;
		ExprNode topNode = relTerm(p, context);
		if( topNode != null ) {
			while( true ) {
				t = null;
				if( (t = p.getNextNonwhiteToken()) == null )
					break;
				switch( t.type ) {
				case GREATER:
				case LESS:
				case GREATER_EQUAL:
				case LESS_EQUAL:
					node = new ExprNode(t);
					node.lhs = topNode;
					node.rhs = relTerm(p, context);
					topNode = node;
					break;

				default:
					break;
				}

				if( node == null ) {
					p.pushBack(t);
					break;
				}
				else
					node = null;
			}
		}
		return topNode;
	}

	/**
	 * Parses a <i>bit and term</i> from the input stream.
	 *
	 * A <i>bit and term</i> consists of one or more <i>equal term</i>s
	 * separated by string comparison (<code>!=</code>, <code>==</code>) operators.
	 *
	 * It returns an ParseException if the bit and term is incorrect.
	 *
	 * @param p Parser to use
	 * @param context Context to use with this Expression
	 *
	 * @see Parser#getNextNonwhiteToken
	 */
	private static ExprNode bitAndTerm(Parser p, Context context) throws ParseException
	{
		ExprNode node = null;

		Token t;
		ExprNode topNode = equalTerm(p, context);
		if( topNode != null ) {
			while( true ) {
				t = null;
				if( (t = p.getNextNonwhiteToken()) == null )
					break;
				switch( t.type ) {
				case STRICT_EQUALS:
				case STRICT_NOT_EQUALS:
				case EQUALS:
				case NOT_EQUALS:
					node = new ExprNode(t);
					node.lhs = topNode;
					node.rhs = equalTerm(p, context);
					topNode = node;
					break;

				default:
					break;
				}

				if( node == null ) {
					p.pushBack(t);
					break;
				}
				else
					node = null;
			}
		}
		return topNode;
	}

	/**
	 * Parses a <i>bit xor termr</i> from the input stream.
	 *
	 * A <i>bit xor term</i> consists of one or more <i>bit and term</i>s
	 * separated by bitwise and (<code>&</code>) operators.
	 *
	 * It returns an ParseException if the bit xor term is incorrect.
	 *
	 * @param p Parser to use
	 * @param context Context to use with this Expression
	 *
	 * @see Parser#getNextNonwhiteToken
	 */
	private static ExprNode bitXorTerm(Parser p, Context context) throws ParseException
	{
		ExprNode node = null;

		Token t;
		ExprNode topNode = bitAndTerm(p, context);
		if( topNode != null ) {
			while( true ) {
				t = null;
				if( (t = p.getNextNonwhiteToken()) == null )
					break;
				switch( t.type ) {
				case BIT_AND:
					node = new ExprNode(t);
					node.lhs = topNode;
					node.rhs = bitAndTerm(p, context);
					topNode = node;
					break;

				default:
					break;
				}

				if( node == null ) {
					p.pushBack(t);
					break;
				}
				else
					node = null;
			}
		}
		return topNode;
	}

	/**
	 * Parses a <i>bit or term</i> from the input stream.
	 *
	 * A <i>bit or term</i> consists of one or more <i>bit xor term</i>s
	 * separated by bitwise xor (<code>^</code>) operators.
	 *
	 * It returns an ParseException if the bit or term is incorrect.
	 *
	 * @param p Parser to use
	 * @param context Context to use with this Expression
	 *
	 * @see Parser#getNextNonwhiteToken
	 */
	private static ExprNode bitOrTerm(Parser p, Context context) throws ParseException
	{
		ExprNode node = null;

		Token t;
		ExprNode topNode = bitXorTerm(p, context);
		if( topNode != null ) {
			while( true ) {
				t = null;
				if( (t = p.getNextNonwhiteToken()) == null )
					break;
				switch( t.type ) {
				case BIT_XOR:
					node = new ExprNode(t);
					node.lhs = topNode;
					node.rhs = bitXorTerm(p, context);
					topNode = node;
					break;

				default:
					break;
				}

				if( node == null ) {
					p.pushBack(t);
					break;
				}
				else
					node = null;
			}
		}
		return topNode;
	}

	/**
	 * Parses a <i>and term</i> from the input stream.
	 *
	 * A <i>and term</i> consists of one or more <i>bit or term</i>s
	 * separated by bitwise or (<code>|</code>) operators.
	 *
	 * It returns an ParseException if the bit or term is incorrect.
	 *
	 * @param p Parser to use
	 * @param context Context to use with this Expression
	 *
	 * @see Parser#getNextNonwhiteToken
	 */
	private static ExprNode andTerm(Parser p, Context context) throws ParseException
	{
		ExprNode node = null;

		Token t;
		ExprNode topNode = bitOrTerm(p, context);
		if( topNode != null ) {
			while( true ) {
				t = null;
				if( (t = p.getNextNonwhiteToken()) == null )
					break;
				switch( t.type ) {
				case BIT_OR:
					node = new ExprNode(t);
					node.lhs = topNode;
					node.rhs = bitOrTerm(p, context);
					topNode = node;
					break;

				default:
					break;
				}

				if( node == null ) {
					p.pushBack(t);
					break;
				}
				else
					node = null;
			}
		}
		return topNode;
	}

	/**
	 * Parses an expression term from the input stream.
	 *
	 * An expression <i>term</i> consists of one or more and <i>and term</i>s
	 * separated by logical or (<code>||</code>) operators.
	 *
	 * It returns an ParseException if the expression term is incorrect.
	 *
	 * @param p Parser to use
	 * @param context Context to use with this Expression
	 *
	 * @see Parser#getNextNonwhiteToken
	 */
	private static ExprNode orTerm(Parser p, Context context) throws ParseException
	{
		ExprNode node = null;

		Token t;
		ExprNode topNode = andTerm(p, context);
		if( topNode != null ) {
			while( true ) {
				t = null;
				if( (t = p.getNextNonwhiteToken()) == null )
					break;
				switch( t.type ) {
				case AND:
					node = new ExprNode(t);
					node.lhs = topNode;
					node.rhs = andTerm(p, context);
					topNode = node;
					break;

				default:
					break;
				}

				if( node == null ) {
					p.pushBack(t);
					break;
				}
				else
					node = null;
			}
		}
		return topNode;
	}

	/**
	 * Parses an expression from the input stream.
	 *
	 * It returns an ParseException if the expression is incorrect.
	 *
	 * @param p Parser to use
	 * @param context Context to use with this Expression
	 * @param ending EnumSet of TokenType that are allowed to end the expression
	 *
	 * @see Parser#getNextNonwhiteToken
	 */
	private static ExprNode expression(Parser p, Context context, EnumSet<TokenType> ending) throws ParseException
	{
		ExprNode node = null;

		Token t;
		ExprNode topNode = orTerm(p, context);
		if( topNode != null ) {
			while( true ) {
				t = null;
				if( (t = p.getNextNonwhiteToken()) == null )
					break;
				// An ending token is consumed here; callers read it back with getLastToken.
				if( ending != null && ending.contains(t.type) )
					break;
				switch( t.type ) {
				case OR:
					node = new ExprNode(t);
					node.lhs = topNode;
					node.rhs = orTerm(p, context);
					topNode = node;
					break;

				case SEMI_COLON:
					if( ending == null )
						return topNode;	// the semicolon is consumed and ends the expression
					break;

				default:
					break;
				}
				// Any other token is an error if an ending set was given, and otherwise is left
				// for the caller. End of input ends the expression quietly in either case.
				if( node == null ) {
					if( ending != null )
						throw new ParseException(t, "%script#parser.exprOrEnding", setString(ending));
					p.pushBack(t);
					break;
				}
				else
					node = null;
			}
		}
		return topNode;
	}

	/**
	 * Gets the variable for the current node.
	 * It handles a variable, a structure, or an array.
	 * It returns an null variable if the expression is incorrect.
	 *
	 * @param n ExprNode
	 * @param context Context to use with this Expression
	 *
	 * @return Variable
	 */
	private Variable findVariable(ExprNode n, Context context)
	{
		// Unlike evaluateVariable, this returns null instead of throwing, which lets @ fall back
		// to a string length. For an array or map element, it copies the element's value into
		// value as a side effect.
		Variable v = null;

		switch( n.token.type ) {
		case KEYWORD:
		case IDENTIFIER:
		case DELIM_IDENT:
		case PREDEF_IDENT:
			v = context.findVariable(n.token.value, true);
			break;
		case DOT:
			v = context.findVariable(n.lhs.token.value, true);
			if( v == null )
				return v;
			if( !v.isStructure() )
				return null;
			v = v.findMember(n.rhs.token.value);
			break;

		case OPEN_BRACK:
			v = context.findVariable(n.lhs.token.value, true);
			if( v == null )
				return v;
			if( !v.isArray() && !v.isMap() )
				return null;
			if( v.isArray() ) {
				int[] index = evaluateIndexExpressions(v, n, context);
				v = v.findEnclosingVariable(statement, index, false);
				if( v != null )
					v.value = v.values[v.lastIndex];
			}
			else {
				Object[] keys = evaluateKeyExpressions(v, n, context);
				v.value = v.getMapValue(statement, keys[0]);	// TODO: check for bad key type (should be Object[] or List<Object>)
			}
			break;

		default:
			break;
		}
		return v;
	}

	/**
	 * Gets the value for the current node.
	 * This handles a variable, a structure, or an array.
	 * It returns an error if the expression is incorrect.
	 *
	 * @param n ExprNode to evaluate
	 * @param context Context by which to evaluate this Variable
	 * @param modifying true for modifying ++, --
	 * @param parameters Just looking for parameters?
	 *
	 * @return Variable
	 */
	@SuppressWarnings("null")
	private Variable evaluateVariable(ExprNode n, Context context, boolean modifying, boolean parameters, boolean forSet)
	{
		Variable v = null;
		Variable v2 = null;

		switch( n.token.type ) {
		case KEYWORD:
		case IDENTIFIER:
		case DELIM_IDENT:
		case PREDEF_IDENT:
			if( (v = context.findVariable(n.token.value, true))
					== null )
				throw new ExpressionException(statement, "%script#expr.refUndeclaredVar", n.token.value);
			else if( modifying && (v.isStructure() || v.isArray() || v.isMap()) )
				throw new ExpressionException(statement, "%script#expr.noModifyArrayStruct", v.name);
			else if( modifying && v.value == null )
				throw new ExpressionException(statement, "%script#expr.varNoValue", v.name);
			else if( (modifying || forSet) && v.isReadOnly() )
				throw new ExpressionException(statement, "%script#expr.noModifyReadonly", v.name);
			else {
				// Predefined variables refresh their value before every read.
				if( v.predef != null ) {
					v.predef.getValue(context, v);
				}
			}
			break;

		case DOT:
			if( (v = context.findVariable(n.lhs.token.value, true))
					== null )
				throw new ExpressionException(statement, "%script#expr.refUndeclaredStruct", n.lhs.token.value);
			else if( !v.isStructure() )
				throw new ExpressionException(statement, "%script#expr.refSimpleVar", n.lhs.token.value);
			else {
				if( v.predef != null ) {
					v.predef.getValue(context, v);
				}
				// When resolving a parameter passed by name, the structure itself is returned and
				// the member is not looked up.
				if( !parameters ) {
					if( (v2 = v.findMember(n.rhs.token.value))
							== null )
						throw new ExpressionException(statement,
								"%script#expr.refUndeclaredMember",
								n.rhs.token.value);
					else if( modifying && v2.value == null )
						throw new ExpressionException(statement,
								"%script#expr.memberNoValue",
								n.lhs.token.value,
								n.rhs.token.value);
					else if( (modifying || forSet) && v2.isReadOnly() )
						throw new ExpressionException(statement,
								"%script#expr.noModifyReadonlyMember",
								n.lhs.token.value,
								v2.name);
					v = v2;
				}
			}
			break;

		case OPEN_BRACK:
			if( (v = context.findVariable(n.lhs.token.value, true))
					== null )
				throw new ExpressionException(statement, "%script#expr.refUndeclaredArray", n.lhs.token.value);
			else if( !v.isArray() && !v.isMap() )
				throw new ExpressionException(statement, "%script#expr.indexSimpleVar", n.lhs.token.value);
			else {
				// When resolving a parameter passed by name, the whole array or map is returned
				// without evaluating any index.
				if( !parameters ) {
					if( v.isArray() ) {
						int[] index = evaluateIndexExpressions(v, n, context);
						// The element's value is copied out of values[lastIndex], so callers can
						// read or change value and then store it back.
						v = v.findEnclosingVariable(statement, index, forSet);
						if( v != null )
							v.value = v.values[v.lastIndex];
					}
					else {
						Object[] keys = evaluateKeyExpressions(v, n, context);
						// Only the first key is used. The map variable's own value field receives
						// the element, which increment writes back through lastKey.
						v.value = v.getMapValue(statement, keys[0]);	// TODO: check for bad key type (should be Object[] or List<Object>)
					}
				}
			}
			break;

		default:
			throw new ExpressionException(statement, "%script#expr.notVariable");
		}
		return v;
	}

	/**
	 * Calls a function or procedure.
	 *
	 * @param f Function or procedure to call
	 * @param context Context by which to evaluate the parameters
	 * @param n Parameters to pass to this function or procedure
	 *
	 * @return Object
	 */
	private Object callFunction(Function f, Context context, ExprNode n)
	{
		Object o;

		// Is it predefined?
		if( f.predef != null ) {
			// handles count(*) which references no parameters
			int nExpr = 0;
			ExprNode nd;
			// Predefined functions receive their arguments already evaluated, with initial values
			// applied, and with arrays, maps and structures passed as Variable objects. f serves
			// as the statement of the temporary list, whose header node has no token.
			for( nd = n; nd != null; nd = nd.rhs )
				++nExpr;
			ExprNode topNode = new ExprNode(null);
			topNode.rhs = n;
			Expression p = new Expression(f, topNode, nExpr);
			Object[] params = p.evaluateToList(context, true);

			o = f.predef.callFunction(context, this, params);
			return o;
		}

		// Otherwise must be user-defined
		List<Expression> param = new ArrayList<>();
		// User-defined functions receive each argument unevaluated, as its own Expression. By-name
		// links are passed whole, so the callee resolves the variable itself.
		for( ExprNode nd = n; nd != null; nd = nd.rhs ) {
			// Arrays, maps and structures passed by name
			if( nd.token.type == TokenType.OPEN_BRACK
					|| nd.token.type == TokenType.DOT )
				param.add(new Expression(f, nd));
			else if( nd.lhs == null ) {
				// handles count(*) which references no parameters
				param.add((Expression) null);
			}
			else
				param.add(new Expression(f, nd.lhs));
		}
		o = f.getRealFunction().executeFunction(context, param);
		return o;
	}

	/**
	 * Figures out the resulting Class for a pair of Object values.
	 *
	 * Integer, Long, Float, Double, and BigDecimal all can be converted
	 * into each other.
	 * String to Number also works if the String contains a valid, numeric
	 * value based on the parameter.
	 *
	 * For boolean, the Boolean object pairs up with any Number.
	 * Two Boolean objects resolve as a Boolean; a Boolean object with
	 * a String resolves as a String.
	 *
	 * @param o1 Object 1
	 * @param o2 Object 2
	 * @param stringToNumber true to allow convert a String to a Number
	 * @param useCharCodePoint true to allow a one-character String to act as its code point
	 * @param allowBoolean true to allow a Boolean operation
	 *
	 * @return Class<?>
	 */
	@SuppressWarnings("boxing")
	private Class<?> getResultClass(Object o1, Object o2, boolean stringToNumber, boolean useCharCodePoint, boolean allowBoolean)
	{
		final Class<?> c1 = (o1 == null) ? null : o1.getClass();
		final Class<?> c2 = (o2 == null) ? null : o2.getClass();
		final boolean isNumber1 = o1 instanceof Number;
		final boolean isNumber2 = o2 instanceof Number;

		// A one-character String can act as its code point only when it is on the right. With
		// addition, 1 + "A" resolves to Integer and gives 66, while "A" + 1 falls through to
		// String and gives "A1".
		if( c2 == String.class ) {
			String s2 = (String) o2;
			if( s2.length() == 1 && useCharCodePoint ) {
				if( isNumber1 )
					return c1;
				if( allowBoolean && (c1 == Boolean.class) )
					return Integer.class;
			}
		}
		// Two numbers resolve to the wider class along Byte, Short, Integer, Long, Float, Double,
		// BigDecimal. Integer with Double gives Double, and Long with Float gives Float.
		if( isNumber1 && isNumber2 ) {
			if( c1 == Byte.class )
				return c2;
			if( c1 == Short.class ) {
				if( c2 == Byte.class )
					return c1;
				return c2;
			}
			if( c1 == Integer.class ) {
				if( c2 == Byte.class || c2 == Short.class )
					return c1;
				return c2;
			}
			if( c1 == Long.class ) {
				if( c2 == Float.class || c2 == Double.class
						|| c2 == BigDecimal.class )
					return c2;
				return c1;
			}
			if( c1 == Float.class ) {
				if( c2 == Double.class || c2 == BigDecimal.class )
					return c2;
				return c1;
			}
			if( c1 == Double.class ) {
				if( c2 == BigDecimal.class )
					return c2;
				return c1;
			}
			if( c1 == BigDecimal.class ) {
				return c1;
			}
		}
		if( stringToNumber ) {
			if( isNumber1 && c2 == String.class )
				return c1;
			if( c1 == String.class && isNumber2 ) {
				return c2;
			}
		}
		if( allowBoolean ) {
			// Boolean vs. String will convert both to String
			// Boolean vs. Number will leave the number as-is

			// Boolean vs. Boolean is a boolean operation
			if( c1 == Boolean.class && c2 == Boolean.class )
				return c1;

			// Number vs. Boolean is still that number
			if( c1 == Boolean.class && isNumber2 )
				return c2;
			if( isNumber1 && c2 == Boolean.class )
				return c1;
		}

		// Anything not matched above resolves to String. That includes two Strings, a null, and a
		// Boolean when allowBoolean is false.
		return String.class;
	}

	/**
	 * Returns a Java boolean value.
	 * For use with IF, WHILE, DO, FOR, etc.
	 *
	 * @param value Value to be checked
	 *
	 * @return boolean
	 */
	public boolean getBooleanValue(Object value)
	{
		try {
			return CharUtil.getBooleanValue(value);
		} catch( IllegalArgumentException iae ) {
			throw new ExpressionException(statement, "%script#expr.badState", dataTypeString(value), dataTypeString(Boolean.class));
		}
	}

	/**
	 * Returns a value's byte value.
	 *
	 * Allows strings with a single character to resolve to a one-byte number.
	 *
	 * @param value Value to be checked
	 * @param stringToNumber true to allow convert a String to a Number
	 * @param useCharCodePoint true to allow converting strings to their
	 *   code points
	 *
	 * @return byte
	 */
	public byte getByteValue(Object value, boolean stringToNumber, boolean useCharCodePoint)
	{
		// Numbers are narrowed with Java's truncating conversions, so a Short 300 gives byte 44.
		if( value instanceof Number )
			return ((Number) value).byteValue();
		// A numeric string is parsed before the code point is tried. With both flags, "7" gives 7;
		// with useCharCodePoint alone, it gives 55. Booleans, null and Variables are rejected. The
		// other getters below follow the same order.
		if( value instanceof String ) {
			String s = (String) value;
			if( stringToNumber ) {
				try {
					return Byte.parseByte(s);
				} catch( NumberFormatException nfe ) {
					if( s.length() == 1 && useCharCodePoint ) {
						return (byte) s.codePointAt(0);
					}
				}
			}
			else if( s.length() == 1 && useCharCodePoint )
				return (byte) s.codePointAt(0);
		}
		throw new ExpressionException(statement, "%script#expr.badState", dataTypeString(value), dataTypeString(Byte.class));
	}

	/**
	 * Returns a value's short value.
	 *
	 * Allows strings with a single character to resolve to a number.
	 *
	 * @param value Value to be checked
	 * @param stringToNumber true to allow convert a String to a Number
	 * @param useCharCodePoint true to allow converting strings to their
	 *   code points
	 *
	 * @return short
	 */
	public short getShortValue(Object value, boolean stringToNumber, boolean useCharCodePoint)
	{
		if( value instanceof Number )
			return ((Number) value).shortValue();
		if( value instanceof String ) {
			String s = (String) value;
			if( stringToNumber ) {
				try {
					return Short.parseShort(s);
				} catch( NumberFormatException nfe ) {
					if( s.length() == 1 && useCharCodePoint ) {
						return (short) s.codePointAt(0);
					}
				}
			}
			else if( s.length() == 1 && useCharCodePoint )
				return (short) s.codePointAt(0);
		}
		throw new ExpressionException(statement, "%script#expr.badState", dataTypeString(value), dataTypeString(Short.class));
	}

	/**
	 * Returns a value's integer value.
	 *
	 * Allows strings with a single character to resolve to a number.
	 *
	 * @param value Value to be checked
	 * @param stringToNumber true to allow convert a String to a Number
	 * @param useCharCodePoint true to allow converting strings to their
	 *   code points
	 *
	 * @return int
	 */
	public int getIntegerValue(Object value, boolean stringToNumber, boolean useCharCodePoint)
	{
		if( value instanceof Number )
			return ((Number) value).intValue();
		if( value instanceof String ) {
			String s = (String) value;
			if( stringToNumber ) {
				try {
					return Integer.parseInt(s);
				} catch( NumberFormatException nfe ) {
					if( s.length() == 1 && useCharCodePoint ) {
						return s.codePointAt(0);
					}
				}
			}
			else if( s.length() == 1 && useCharCodePoint )
				return s.codePointAt(0);
		}
		throw new ExpressionException(statement, "%script#expr.badState", dataTypeString(value), dataTypeString(Integer.class));
	}

	/**
	 * Returns a value's long value.
	 *
	 * Allows strings with a single character to resolve to a number.
	 *
	 * @param value Value to be checked
	 * @param stringToNumber true to allow convert a String to a Number
	 * @param useCharCodePoint true to allow converting strings to their
	 *   code points
	 *
	 * @return long
	 */
	public long getLongValue(Object value, boolean stringToNumber, boolean useCharCodePoint)
	{
		if( value instanceof Number )
			return ((Number) value).longValue();
		if( value instanceof String ) {
			String s = (String) value;
			if( stringToNumber ) {
				try {
					return Long.parseLong(s);
				} catch( NumberFormatException nfe ) {
					if( s.length() == 1 && useCharCodePoint ) {
						return s.codePointAt(0);
					}
				}
			}
			else if( s.length() == 1 && useCharCodePoint )
				return s.codePointAt(0);
		}
		throw new ExpressionException(statement, "%script#expr.badState", dataTypeString(value), dataTypeString(Long.class));
	}

	/**
	 * Returns a value's floating value.
	 *
	 * Allows strings with a single character to resolve to a number.
	 *
	 * @param value Value to be checked
	 * @param stringToNumber true to allow convert a String to a Number
	 * @param useCharCodePoint true to allow converting strings to their
	 *   code points
	 *
	 * @return float
	 */
	public float getFloatValue(Object value, boolean stringToNumber, boolean useCharCodePoint)
	{
		if( value instanceof Number )
			return ((Number) value).floatValue();
		if( value instanceof String ) {
			String s = (String) value;
			if( stringToNumber ) {
				try {
					return Float.parseFloat(s);
				} catch( NumberFormatException nfe ) {
					if( s.length() == 1 && useCharCodePoint ) {
						return s.codePointAt(0);
					}
				}
			}
			else if( s.length() == 1 && useCharCodePoint )
				return s.codePointAt(0);
		}
		throw new ExpressionException(statement, "%script#expr.badState", dataTypeString(value), dataTypeString(Float.class));
	}

	/**
	 * Returns a value's double value.
	 *
	 * Allows strings with a single character to resolve to a number.
	 *
	 * @param value Value to be checked
	 * @param stringToNumber true to allow convert a String to a Number
	 * @param useCharCodePoint true to allow converting strings to their
	 *   code points
	 *
	 * @return double
	 */
	public double getDoubleValue(Object value, boolean stringToNumber, boolean useCharCodePoint)
	{
		if( value instanceof Number )
			return ((Number) value).doubleValue();
		if( value instanceof String ) {
			String s = (String) value;
			if( stringToNumber ) {
				try {
					return Double.parseDouble(s);
				} catch( NumberFormatException nfe ) {
					if( s.length() == 1 && useCharCodePoint ) {
						return s.codePointAt(0);
					}
				}
			}
			else if( s.length() == 1 && useCharCodePoint )
				return s.codePointAt(0);
		}
		throw new ExpressionException(statement, "%script#expr.badState", dataTypeString(value), dataTypeString(Double.class));
	}

	/**
	 * Returns a value's BigDecimal value.
	 *
	 * Allows strings with a single character to resolve to a number.
	 *
	 * @param value Value to be checked
	 * @param stringToNumber true to allow convert a String to a Number
	 * @param useCharCodePoint true to allow converting strings to their
	 *   code points
	 *
	 * @return BigDecimal
	 */
	public BigDecimal getDecimalValue(Object value, boolean stringToNumber, boolean useCharCodePoint)
	{
		if( value instanceof BigDecimal )
			return (BigDecimal) value;
		// Going through toString also keeps a Double's shortest form, so 0.1 becomes exactly 0.1,
		// not its binary expansion.
		if( value instanceof Number )
			return new BigDecimal(value.toString());	// can't use doubleValue() in case it's a Long value
		if( value instanceof String ) {
			String s = (String) value;
			if( stringToNumber ) {
				try {
					return new BigDecimal(s);
				} catch( NumberFormatException nfe ) {
					if( s.length() == 1 && useCharCodePoint ) {
						return new BigDecimal((double) s.codePointAt(0));
					}
				}
			}
			else if( s.length() == 1 && useCharCodePoint )
				return new BigDecimal((double) s.codePointAt(0));
		}
		throw new ExpressionException(statement, "%script#expr.badState", dataTypeString(value), dataTypeString(BigDecimal.class));
	}

	/**
	 * Returns a value's String value.
	 *
	 * @param value Value to be checked
	 *
	 * @return String
	 */
	public String getStringValue(Object value)
	{
		if( value instanceof String )
			return (String) value;
		// A null stays null instead of becoming "null".
		return (value == null) ? (String) value : value.toString();
	}

	/**
	 * Increments a variable.
	 *
	 * @param node Node to handle, by name
	 * @param context Context by which to evaluate this Variable
	 * @param pre Return the value from before the increment?
	 *
	 * @return Object
	 *
	 * @exception ExpressionException if there is a problem with the expression
	 */
	@SuppressWarnings("boxing")
	private Object increment(ExprNode node, Context context, boolean pre)
	{
		Object result;
		// With modifying set, evaluateVariable rejects null values, read-only variables and whole
		// arrays, maps or structures. For an element it returns the holder with value copied out
		// of values[lastIndex]. So the new value must be stored back below, or the element keeps
		// its old value.
		Variable var = evaluateVariable(node, context, true, false, false);

		// The old value is captured before the change. The postfix form (operand in lhs) passes
		// pre=true, so x++ yields the old value.
		result = (pre) ? var.value : null;
		// At the top of its range the value moves to the next wider class instead of wrapping. A
		// Byte 127 becomes Short 128, a Short 32767 becomes Integer 32768, and an Integer
		// 2147483647 becomes a Long. Long, Float and Double follow Java arithmetic, so a Long at
		// its maximum wraps to its minimum.
		if( var.value instanceof Byte ) {
			byte v = getByteValue(var.value, false, true);
			if( v == Byte.MAX_VALUE )
				var.value = (short) (v + 1);
			else
				var.value = (byte) (v + 1);
		}
		else if( var.value instanceof Short ) {
			short v = getShortValue(var.value, false, true);
			if( v == Short.MAX_VALUE )
				var.value = v + 1;
			else
				var.value = (short) (v + 1);
		}
		else if( var.value instanceof Integer ) {
			int v = getIntegerValue(var.value, false, true);
			if( v == Integer.MAX_VALUE )
				var.value = v + 1L;
			else
				var.value = v + 1;
		}
		else if( var.value instanceof Long ) {
			var.value = getLongValue(var.value, false, true) + 1L;
		}
		else if( var.value instanceof Float ) {
			var.value = getFloatValue(var.value, false, true) + 1f;
		}
		else if( var.value instanceof Double ) {
			var.value = getDoubleValue(var.value, false, true) + 1.0;
		}
		else if( var.value instanceof BigDecimal ) {
			BigDecimal d = (BigDecimal) var.value;
			var.value = d.add(new BigDecimal(1));
		}
		else if( var.value instanceof String && ((String) var.value).length() == 1 ) {
			// Here, var.value is the old value

			// "var.value" is not CodePoint-safe,
			// but ++ should be limited to letters/numbers 0-9
			StringBuilder s = new StringBuilder((String) var.value);
			// A one-character String steps to the next char value: "a" becomes "b", and "9"
			// becomes ":".
			int ch = s.codePointAt(0);
			s.setCharAt(0, (char) (ch + 1));
			var.value = s.toString();
		}
		else
			throw new ExpressionException(statement, "%script#expr.badTypePlusPlus", var.value);

		// Set the array or map element
		if( var.isArray() )
			var.values[var.lastIndex] = var.value;
		else if( var.isMap() )
			var.setMapValue(statement, var.lastKey, var.value);
		if( !pre )
			result = var.value;
		return result;
	}

	/**
	 * Decrements a variable.
	 *
	 * @param node Node to handle, by name
	 * @param context Context by which to evaluate this Variable
	 * @param pre Return the value from before the decrement?
	 *
	 * @return Object
	 */
	@SuppressWarnings("boxing")
	private Object decrement(ExprNode node, Context context, boolean pre)
	{
		Object result;
		Variable var = evaluateVariable(node, context, true, false, false);

		result = (pre) ? var.value : null;
		// This mirrors increment: at the bottom of its range the value widens, so a Byte -128
		// becomes Short -129.
		if( var.value instanceof Byte ) {
			byte v = getByteValue(var.value, false, true);
			if( v == Byte.MIN_VALUE )
				var.value = (short) (v - 1);
			else
				var.value = (byte) (v - 1);
		}
		else if( var.value instanceof Short ) {
			short v = getShortValue(var.value, false, true);
			if( v == Short.MIN_VALUE )
				var.value = v - 1;
			else
				var.value = (short) (v - 1);
		}
		else if( var.value instanceof Integer ) {
			int v = getIntegerValue(var.value, false, true);
			if( v == Integer.MIN_VALUE )
				var.value = v - 1L;
			else
				var.value = v - 1;
		}
		else if( var.value instanceof Long ) {
			var.value = getLongValue(var.value, false, true) - 1L;
		}
		else if( var.value instanceof Float ) {
			var.value = getFloatValue(var.value, false, true) - 1f;
		}
		else if( var.value instanceof Double ) {
			var.value = getDoubleValue(var.value, false, true) - 1.0;
		}
		else if( var.value instanceof BigDecimal ) {
			BigDecimal d = (BigDecimal) var.value;
			var.value = d.subtract(new BigDecimal(1));
		}
		else if( var.value instanceof String && ((String) var.value).length() == 1 ) {
			// Here, var.value is the old value

			// "var.value" is not CodePoint-safe,
			// but -- should be limited to letters/numbers 0-9
			StringBuilder s = new StringBuilder((String) var.value);
			int ch = s.codePointAt(0);
			s.setCharAt(0, (char) (ch - 1));
			var.value = s.toString();
		}
		else
			throw new ExpressionException(statement, "%script#expr.badTypeMinusMinus", var.value);

		// Set the array or map element
		if( var.isArray() )
			var.values[var.lastIndex] = var.value;
		else if( var.isMap() )
			var.setMapValue(statement, var.lastKey, var.value);
		if( !pre )
			result = var.value;
		return result;
	}

	/**
	 * Evaluates a unary operator.
	 *
	 * @param node Node to handle, by name
	 * @param context Context by which to evaluate this Variable
	 *
	 * @return Object
	 *
	 * @exception ExpressionException if there is a problem with the expression
	 */
	private Object unaryOp(ExprNode node, Context context) throws ExpressionException
	{
		Variable var = null;

		switch( node.token.type ) {
		case PLUS_PLUS:
			// A postfix operator keeps its operand in lhs and a prefix one in rhs (see factor).
			// Only the postfix form passes pre=true and yields the value from before the change.
			if( node.lhs != null ) {
				return increment(node.lhs, context, true);
			}
			return increment(node.rhs, context, false);

		case MINUS_MINUS:
			if( node.lhs != null ) {
				return decrement(node.lhs, context, true);
			}
			return decrement(node.rhs, context, false);

		case NOT:
			boolean v = evaluateToBoolean(node.rhs, context);
			return !v;

		case AT:
			// Gets the total number of elements of an array,
			// the size of a map, or else the string length
			var = findVariable(node.rhs, context);
			if( var != null ) {
				if( var.isArray() ) {
					int size = 1;
					for( int i = 0; i < var.numberDimensions; ++i )
						size *= var.dimensionSizes[i];
					return Integer.valueOf(size);
				}
				else if( var.isMap() ) {
					return Integer.valueOf(var.getMapSize());
				}
			}
			String s = evaluateToString(node.rhs, context);
			return (s == null) ? null : Integer.valueOf(s.length());

		default:
			throw new IllegalStateException(Intl.getString("script#expr.unaryOp"));
		}
	}

	/**
	 * Evaluates an addition operator.
	 *
	 * If the token is '+', do addition or "concatenation".
	 * If the token is '-', do "subtraction"
	 *
	 * @param node Node to handle, by name
	 * @param context Context by which to evaluate this Variable
	 *
	 * @return Object
	 *
	 * @exception ExpressionException if there is a problem with the expression
	 */
	@SuppressWarnings("boxing")
	private Object addOp(ExprNode node, Context context) throws ExpressionException
	{
		int result;
		StringBuilder s;

		Object o1 = evaluate(node.lhs, context);
		Object o2 = evaluate(node.rhs, context);

		// Subtraction parses numeric strings, so "5" - 2 gives 3. Addition does not parse them,
		// but it lets a one-character right operand act as its code point.
		boolean isMinusOp = (node.token.type == TokenType.PLUS) ? false : true;
		boolean useCharCodePoint = !isMinusOp;
		Class<?> c = getResultClass(o1, o2, isMinusOp, useCharCodePoint, false);

		switch( node.token.type ) {
		case MINUS:
			// Byte and Short results widen instead of wrapping, and Integer results are computed
			// in long. So 100 - (-100) is Short 200, and -2147483648 - 1 gives Long -2147483649.
			if( c == Byte.class ) {
				result = getByteValue(o1, isMinusOp, useCharCodePoint) - getByteValue(o2, isMinusOp, useCharCodePoint);
				if( result <= Byte.MAX_VALUE && result >= Byte.MIN_VALUE )
					return (byte) result; // fits within the range
				else
					return (short) result;
			}
			else if( c == Short.class ) {
				result = getShortValue(o1, isMinusOp, useCharCodePoint) - getShortValue(o2, isMinusOp, useCharCodePoint);
				if( result <= Short.MAX_VALUE && result >= Short.MIN_VALUE )
					return (short) result; // fits within the range
				else
					return result;
			}
			else if( c == Integer.class ) {
				long r = (long) getIntegerValue(o1, isMinusOp, useCharCodePoint) - getIntegerValue(o2, isMinusOp, useCharCodePoint);
				if( r <= Integer.MAX_VALUE && r >= Integer.MIN_VALUE )
					return (int) r; // fits within the range
				else
					return r;
			}
			else if( c == Long.class ) {
				return getLongValue(o1, isMinusOp, useCharCodePoint) - getLongValue(o2, isMinusOp, useCharCodePoint);
			}
			else if( c == Float.class )
				return getFloatValue(o1, isMinusOp, useCharCodePoint) - getFloatValue(o2, isMinusOp, useCharCodePoint);
			else if( c == Double.class )
				return getDoubleValue(o1, isMinusOp, useCharCodePoint) - getDoubleValue(o2, isMinusOp, useCharCodePoint);
			else if( c == BigDecimal.class )
				return getDecimalValue(o1, isMinusOp, useCharCodePoint).subtract(getDecimalValue(o2, isMinusOp, useCharCodePoint));

			// Subtracting two one-character strings results in the difference of their code points
			if( o1 instanceof String && o2 instanceof String ) {
				// For example, "b" - "a" gives 1; strings of any other length are rejected.
				String sv1 = (String) o1;
				String sv2 = (String) o2;

				// Handle subtraction for length of 1 only
				if( sv1.length() == 1 && sv2.length() == 1 )
					return getIntegerValue(o1, false, true) - getIntegerValue(o2, false, true);
			}
			throw new ExpressionException(statement, "%script#expr.badTypesSubtraction", o1, o2);

		case PLUS:
			// Sums widen the same way: 100 + 100 is Short 200, and 2147483647 + 1 gives Long
			// 2147483648.
			if( c == Byte.class ) {
				result = getByteValue(o1, isMinusOp, useCharCodePoint) + getByteValue(o2, isMinusOp, useCharCodePoint);
				if( result <= Byte.MAX_VALUE && result >= Byte.MIN_VALUE )
					return (byte) result; // fits within the range
				else
					return (short) result;
			}
			else if( c == Short.class ) {
				result = getShortValue(o1, isMinusOp, useCharCodePoint) + getShortValue(o2, isMinusOp, useCharCodePoint);
				if( result <= Short.MAX_VALUE && result >= Short.MIN_VALUE )
					return (short) result; // fits within the range
				else
					return result;
			}
			else if( c == Integer.class ) {
				long r = (long) getIntegerValue(o1, isMinusOp, useCharCodePoint) + getIntegerValue(o2, isMinusOp, useCharCodePoint);
				if( r <= Integer.MAX_VALUE && r >= Integer.MIN_VALUE )
					return (int) r; // fits within the range
				else
					return r;
			}
			else if( c == Long.class ) {
				return getLongValue(o1, isMinusOp, useCharCodePoint) + getLongValue(o2, isMinusOp, useCharCodePoint);
			}
			else if( c == Float.class ) {
				return getFloatValue(o1, isMinusOp, useCharCodePoint) + getFloatValue(o2, isMinusOp, useCharCodePoint);
			}
			else if( c == Double.class ) {
				return getDoubleValue(o1, isMinusOp, useCharCodePoint) + getDoubleValue(o2, isMinusOp, useCharCodePoint);
			}
			else if( c == BigDecimal.class ) {
				return getDecimalValue(o1, isMinusOp, useCharCodePoint).add(getDecimalValue(o2, isMinusOp, useCharCodePoint));
			}
			else if( c == String.class ) {
				s = new StringBuilder(getStringValue(o1));
				s.append(getStringValue(o2));
				return s.toString();
			}
			else
				throw new ExpressionException(statement, "%script#expr.badTypesAddition", o1, o2);

		default:
			throw new IllegalStateException(Intl.getString("script#expr.addOp"));
		}
	}

	/**
	 * Evaluates a multiplication operator.
	 *
	 * If the token is '*', do multiplication.
	 * If the token is '/', do division (can't divide by zero).
	 * If the token is '%', do modulus.
	 *
	 * @param node Node to handle, by name
	 * @param context Context by which to evaluate this Variable
	 *
	 * @return Object
	 *
	 * @exception ExpressionException if there is a problem with the expression
	 */
	@SuppressWarnings("boxing")
	public Object multOp(ExprNode node, Context context)
	{
		Object result;

		Object o1 = evaluate(node.lhs, context);		// Get the left side of the op
		Object o2 = evaluate(node.rhs, context);		// Get the right side of the op
		// Numeric strings are parsed, so "6" * 2 gives 12. Code points are not used, so "x" * 2
		// fails in the getter. Two Strings resolve to String and are rejected.
		Class<?> c = getResultClass(o1, o2, true, false, false); // Figure out the result class

		switch( node.token.type ) {
		case MULTIPLY:
			// Products widen like sums: Byte 100 * 3 gives Short 300, and Integer products are
			// computed in long.
			if( c == Byte.class ) {
				result = getByteValue(o1, true, false) * getByteValue(o2, true, false);
				if( (int) result <= Byte.MAX_VALUE && (int) result >= Byte.MIN_VALUE )
					return (byte) (int) result; // fits within the range
				else
					return (short) (int) result;
			}
			else if( c == Short.class ) {
				result = getShortValue(o1, true, false) * getShortValue(o2, true, false);
				if( (int) result <= Short.MAX_VALUE && (int) result >= Short.MIN_VALUE )
					return (short) (int) result; // fits within the range
				else
					return result;
			}
			else if( c == Integer.class ) {
				long r = (long) getIntegerValue(o1, true, false) * getIntegerValue(o2, true, false);
				if( r <= Integer.MAX_VALUE && r >= Integer.MIN_VALUE )
					return (int) r; // fits within the range
				else
					return r;
			}
			else if( c == Long.class ) {
				return getLongValue(o1, true, false) * getLongValue(o2, true, false);
			}
			else if( c == Float.class )
				return getFloatValue(o1, true, false) * getFloatValue(o2, true, false);
			else if( c == Double.class )
				return getDoubleValue(o1, true, false) * getDoubleValue(o2, true, false);
			else if( c == BigDecimal.class )
				return getDecimalValue(o1, true, false).multiply(getDecimalValue(o2, true, false));
			else
				throw new ExpressionException(statement, "%script#expr.badTypesMultiply", o1, o2);

		// Division does not widen. Integer division truncates toward zero: 7 / 2 gives 3, and -7 /
		// 2 gives -3. An integer divide by zero raises ArithmeticException, which evaluate reports
		// as an arithmetic error. Float and Double give Infinity or NaN instead.
		case DIVIDE:
			if( c == Byte.class )
				return (byte) (getByteValue(o1, true, false) / getByteValue(o2, true, false));
			if( c == Short.class )
				return (short) (getShortValue(o1, true, false) / getShortValue(o2, true, false));
			if( c == Integer.class )
				return getIntegerValue(o1, true, false) / getIntegerValue(o2, true, false);
			if( c == Long.class )
				return getLongValue(o1, true, false) / getLongValue(o2, true, false);
			if( c == Float.class )
				return getFloatValue(o1, true, false) / getFloatValue(o2, true, false);
			if( c == Double.class )
				return getDoubleValue(o1, true, false) / getDoubleValue(o2, true, false);
			// The quotient keeps the dividend's scale, rounded half up. As BigDecimal, 10 / 4
			// gives 3, while 10.0 / 4 gives 2.5.
			if( c == BigDecimal.class )
				return getDecimalValue(o1, true, false).divide(getDecimalValue(o2, true, false), RoundingMode.HALF_UP); // TODO: allow override
			throw new ExpressionException(statement, "%script#expr.badTypesDivision", o1, o2);

		// The remainder takes the sign of the dividend: -7 % 3 gives -1.
		case MODULUS:
			// Modulus is only done for numeric values
			if( c == Byte.class )
				return (byte) (getByteValue(o1, true, false) % getByteValue(o2, true, false));
			if( c == Short.class )
				return (short) (getShortValue(o1, true, false) % getShortValue(o2, true, false));
			if( c == Integer.class )
				return getIntegerValue(o1, true, false) % getIntegerValue(o2, true, false);
			if( c == Long.class )
				return getLongValue(o1, true, false) % getLongValue(o2, true, false);
			if( c == Float.class )
				return getFloatValue(o1, true, false) % getFloatValue(o2, true, false);
			if( c == Double.class )
				return getDoubleValue(o1, true, false) % getDoubleValue(o2, true, false);
			if( c == BigDecimal.class )
				return getDecimalValue(o1, true, false).remainder(getDecimalValue(o2, true, false));
			throw new ExpressionException(statement, "%script#expr.badTypesModulus", o1, o2);

		default:
			throw new IllegalStateException(Intl.getString("script#expr.multOp"));
		}
	}

	/**
	 * Evaluates a comparison operator.
	 *
	 * If either side is a string, this uses a string comparison.
	 * Otherwise, it does a numeric comparison.
	 * For call the "equality" operations, call the "compare" operator
	 * and test the result.
	 *
	 * @param node Node to handle, by name
	 * @param context Context by which to evaluate this Variable
	 *
	 * @return Object
	 *
	 * @exception ExpressionException if there is a problem with the expression
	 */
	@SuppressWarnings("boxing")
	public Object compareOp(ExprNode node, Context context)
	{
		Object o1 = evaluate(node.lhs, context);
		Object o2 = evaluate(node.rhs, context);

		final Class<?> c1, c2;
		final Class<?> c;	// result class

		// Strict equality does not allow for cross-datatype conversion
		if( node.token.type == TokenType.STRICT_EQUALS || node.token.type == TokenType.STRICT_NOT_EQUALS ) {
			c1 = (o1 == null) ? null : o1.getClass();
			c2 = (o2 == null) ? null : o2.getClass();
			if( c1 != c2 )
				switch( node.token.type ) {
				case STRICT_EQUALS:
					return Boolean.FALSE; // always not equal

				case STRICT_NOT_EQUALS:
					return Boolean.TRUE; // always not equal

				default:
					break;
				}
			// Both sides have the same class here, or both are null; two nulls compare as 0 in the
			// null ordering below.
			c = c1;
		}

		// Allowed to do some conversions
		else {
			c = getResultClass(o1, o2, true, false, true);
		}

		int result = 0;
		if( o1 != null && o2 != null ) {
			// Float.compare and Double.compare treat NaN as equal to itself and -0.0 as less than
			// 0.0, unlike Java's primitive operators.
			if( c == Boolean.class )
				result = (Boolean.compare(getBooleanValue(o1), getBooleanValue(o2)));
			else if( c == Byte.class )
				result = (Byte.compare(getByteValue(o1, true, false), getByteValue(o2, true, false)));
			else if( c == Short.class )
				result = (Short.compare(getShortValue(o1, true, false), getShortValue(o2, true, false)));
			else if( c == Integer.class )
				result = (Integer.compare(getIntegerValue(o1, true, false), getIntegerValue(o2, true, false)));
			else if( c == Long.class )
				result = (Long.compare(getLongValue(o1, true, false), getLongValue(o2, true, false)));
			else if( c == Float.class )
				result = (Float.compare(getFloatValue(o1, true, false), getFloatValue(o2, true, false)));
			else if( c == Double.class )
				result = (Double.compare(getDoubleValue(o1, true, false), getDoubleValue(o2, true, false)));
			else if( c == BigDecimal.class )
				result = getDecimalValue(o1, true, false).compareTo(getDecimalValue(o2, true, false));
			else {
				// This fallback compares text by UTF-16 units, so "10" < "9" is true. A Boolean
				// against a String compares as the text "true" or "false".
				String s1 = getStringValue(o1);
				String s2 = getStringValue(o2);
				result = s1.compareTo(s2);
			}
		}

		// NULL values are less than any other except another NULL
		else if( o1 == null && o2 == null )
			result = 0;
		else if( o1 == null )
			result = -1;
		else
			result = 1;

		// Turn the comparison result into the operator's answer
		switch( node.token.type ) {
		case GREATER:
			return result > 0;

		case LESS:
			return result < 0;

		case GREATER_EQUAL:
			return result >= 0;

		case LESS_EQUAL:
			return result <= 0;

		case STRICT_EQUALS:
		case EQUALS:
			return result == 0;

		case STRICT_NOT_EQUALS:
		case NOT_EQUALS:
			return result != 0;

		default:
			throw new IllegalStateException(Intl.getString("script#expr.compareOp"));
		}
	}

	/**
	 * Evaluates a shift operator.
	 *
	 * Normally, this does an integer shift.
	 * The shift value must be 64 bits or less.
	 *
	 * @param node Node to handle, by name
	 * @param context Context by which to evaluate this Variable
	 *
	 * @return Object
	 *
	 * @exception ExpressionException if there is a problem with the expression
	 */
	@SuppressWarnings("boxing")
	public Object shiftOp(ExprNode node, Context context)
	{
		Object o1 = evaluate(node.lhs, context);
		Object o2 = evaluate(node.rhs, context);
		Class<?> c = (o2 == null) ? null : o2.getClass(); // shift value
		// The shift amount must be a Byte, Short, Integer or Long. A null, floating or String
		// amount is rejected.
		if( c == Long.class || c == Integer.class || c == Short.class || c == Byte.class ) {
			int amt = ((Number) o2).intValue();
			c = (o1 == null) ? null : o1.getClass(); // result class
			if( c == Long.class ) {
				// TODO: Deal with negative values right here
				long o3 = (Long) o1;
				switch( node.token.type ) {
				case SHIFT_LEFT:
					return o3 << amt;

				case SHIFT_LOGICAL:
					return o3 >>> amt;

				case SHIFT_RIGHT:
					return o3 >> amt;

				default:
					throw new IllegalStateException(Intl.getString("script#expr.shiftOp"));
				}
			}
			else if( c == Integer.class || c == Short.class || c == Byte.class ) {
				// Byte and Short operands are shifted as int, and the result is an Integer. Java
				// uses only the low five bits of an int shift distance, so 1 << 40 gives 256 (the
				// distance 40 becomes 8).
				int o3 = ((Number) o1).intValue();
				switch( node.token.type ) {
				case SHIFT_LEFT:
					return o3 << amt;

				case SHIFT_LOGICAL:
					return o3 >>> amt;

				case SHIFT_RIGHT:
					return o3 >> amt;

				default:
					throw new IllegalStateException(Intl.getString("script#expr.shiftOp"));
				}
			}
			else
				throw new ExpressionException(statement, "%script#expr.badTypeShift", o1);
		}
		else
			throw new ExpressionException(statement, "%script#expr.badTypeShiftAmount", o2);
	}

	/**
	 * Evaluates an bit manipulation operator.
	 *
	 * Normally, this does an integer bit operation.
	 * The values must be 64 bits or less.
	 *
	 * @param node Node to handle, by name
	 * @param context Context by which to evaluate this Variable
	 *
	 * @return Object
	 *
	 * @exception ExpressionException if there is a problem with the expression
	 */
	@SuppressWarnings("boxing")
	public Object bitOp(ExprNode node, Context context)
	{
		Object o1 = (node.token.type == TokenType.BIT_NOT) ? null : evaluate(node.lhs, context);
		Object o2 = evaluate(node.rhs, context);
		// NOT takes the class of its operand alone. The binary operators resolve with code points
		// and Booleans allowed, so 5 & "A" uses 65 and gives 1. Byte and Short results come back
		// as Integer; for example, ~5 gives -6.
		final Class<?> c = (node.token.type == TokenType.BIT_NOT) ? o2.getClass() : getResultClass(o1, o2, true, true, true);

		// Long
		if( c == Long.class ) {
			long v2, v1;
			switch( node.token.type ) {
			case BIT_NOT:
				v2 = getLongValue(o2, true, true);
				return ~v2;

			case BIT_AND:
				v1 = getLongValue(o1, true, true);
				v2 = getLongValue(o2, true, true);
				return v1 & v2;

			case BIT_XOR:
				v1 = getLongValue(o1, true, true);
				v2 = getLongValue(o2, true, true);
				return v1 ^ v2;

			case BIT_OR:
				v1 = getLongValue(o1, true, true);
				v2 = getLongValue(o2, true, true);
				return v1 | v2;

			default:
				throw new IllegalStateException(Intl.getString("script#expr.bitOp"));
			}
		}
		// Others
		else if( c == Integer.class || c == Short.class || c == Byte.class ) {
			int v2, v1;
			switch( node.token.type ) {
			case BIT_NOT:
				v2 = getIntegerValue(o2, true, true);
				return ~v2;

			case BIT_AND:
				v1 = getIntegerValue(o1, true, true);
				v2 = getIntegerValue(o2, true, true);
				return v1 & v2;

			case BIT_XOR:
				v1 = getIntegerValue(o1, true, true);
				v2 = getIntegerValue(o2, true, true);
				return v1 ^ v2;

			case BIT_OR:
				v1 = getIntegerValue(o1, true, true);
				v2 = getIntegerValue(o2, true, true);
				return v1 | v2;

			default:
				throw new IllegalStateException(Intl.getString("script#expr.bitOp"));
			}
		}
		// Can't handle this data type
		else
			if( node.token.type == TokenType.BIT_NOT )
				throw new ExpressionException(statement, "%script#expr.badTypesBitNot", o2);
			else
				throw new ExpressionException(statement, "%script#expr.badTypesBitOp", o1, o2);
	}

	/**
	 * Evaluates the current expression, returning an Object.
	 * This code recursively processes the expression tree.
	 *
	 * @param context Context by which to evaluate this expression
	 *
	 * @return An Object which must be a Number, Boolean, or String
	 *
	 * @exception ExpressionException if there is a problem with the expression
	 */
	public Object evaluate(Context context) throws ExpressionException
	{
		return evaluate(exprTree, context);
	}

	/**
	 * Evaluates expression tree, returning an Object.
	 * This code recursively processes the expression tree.
	 *
	 * @param n ExprNode to check
	 * @param context Context by which to evaluate this expression
	 *
	 * @return An Object which must be a Number, Boolean, or String
	 */
	public Object evaluate(ExprNode n, Context context) throws ExpressionException
	{
		return evaluate(n, context, false);
	}

	/**
	 * Evaluates expression tree, returning an Object.
	 * This code recursively processes the expression tree.
	 *
	 * @param n ExprNode to check
	 * @param context Context by which to evaluate this expression
	 * @param doInitialValues Do initial values?
	 *
	 * @return An Object which must be a Number, Boolean, or String
	 *
	 * @exception ExpressionException if there is a problem with the expression
	 */
	public Object evaluate(ExprNode n, Context context, boolean doInitialValues) throws ExpressionException
	{
		Function f;
		int start, end;
		String s;

		if( n == null )
			throw new ExpressionException(statement, "%script#expr.notEmpty");
		// The catches below are ordered so that errors already in script form pass through
		// unchanged, and nested evaluations are not wrapped twice. The final Exception catch must
		// stay last. Anything else, such as an integer divide by zero or a substring index out of
		// range, becomes an arithmetic error on this statement.
		try {
			switch( n.token.type ) {
			case KEYWORD:
			case IDENTIFIER:
			case DELIM_IDENT:
			case PREDEF_IDENT:
				f = null;
				// Variables are looked up before functions, so a variable hides a function of the
				// same name. Arrays, maps and structures come back as the Variable itself, which
				// the typed evaluateTo methods reject.
				if( context.isVariable(n.token.value) ) {
					// Is it a variable?
					Variable var = evaluateVariable(n, context, false, false, false);
					if( doInitialValues ) {
						// Get initial value the first time it is accessed
						if( var.value == null && var.initialValueExpr != null )
							var.value = var.initialValueExpr.evaluate(context);
					}

					// Handles structures, arrays, and maps, simple types
					if( var.isArray() || var.isMap() || var.isStructure() )
						return (var);
					else
						return (var.value);
				}
				else if( (f = context.findFunction(n.token.value)) != null ) {
					// Is it a function?
					return callFunction(f, context, n.rhs);
				}
				else
					throw new ExpressionException(statement, "%script#expr.notDefined", n.token.value);

			case INT_CONST:
			case HEX_CONST:
				return getIntValue(n.token);	// constant string to Number

			case FLOAT_CONST:
			case FLOAT_CONST1:
			case FLOAT_CONST2:
				// A trailing f or F makes a Float; every other floating constant is a Double. So
				// 1.5 is a Double and 1.5f is a Float.
				if( n.token.value.endsWith("f") || n.token.value.endsWith("F") )
					return Float.valueOf(n.token.value);
				else
					return Double.valueOf(n.token.value);

			case INFINITY:
				// The sign comes from factor, which folds a unary minus into the constant's text.
				if( n.token.value.charAt(0) == '-' )
					return Double.NEGATIVE_INFINITY;	// TODO: allow float
				return Double.POSITIVE_INFINITY;		// TODO: allow float

			case OPEN_PAREN:
				// Only casts leave an OPEN_PAREN node here. A plain parenthesised expression is
				// returned by factor as its inner tree.
				Object o = evaluate(n.rhs, context);
				return castTo(o, n.lhs.token.value);

			case STRING_CONST:
				return (n.token.value);
			case UNICODE_CONST:
			case UNICODE_CONST2:
				return CharUtil.convertUnicodeLiteral(n.token.value);
			case X_CONST:
				// Hex literals are decoded with the session's charset when connected, and with the
				// JVM default otherwise.
				return CharUtil.convertHexLiteral(n.token.value, context.queryContext.isConnected() ? context.queryContext.getCharset() : Charset.defaultCharset());

			case TRUE:
			case FALSE:
				return Boolean.valueOf(n.token.value);

			case NULL:
				return null;

			case PLUS_PLUS:
			case MINUS_MINUS:
			case NOT:
			case AT:
				return unaryOp(n, context);

			case BIT_NOT:
			case BIT_AND:
			case BIT_XOR:
			case BIT_OR:
				return bitOp(n, context);

			case MINUS:
			case PLUS:
				return addOp(n, context);

			case MULTIPLY:
			case DIVIDE:
			case MODULUS:
				return multOp(n, context);

			case SHIFT_LEFT:
			case SHIFT_LOGICAL:
			case SHIFT_RIGHT:
				return shiftOp(n, context);

			case GREATER:
			case LESS:
			case GREATER_EQUAL:
			case LESS_EQUAL:
			case STRICT_EQUALS:
			case EQUALS:
			case STRICT_NOT_EQUALS:
			case NOT_EQUALS:
				return compareOp(n, context);

			case AND:
				// AND and OR short-circuit. A ++ or function call on the right side is skipped
				// when the left side decides the result.
				boolean b1 = evaluateToBoolean(n.lhs, context);
				if( !b1 )
					return (b1); // false AND x == false
				else
					return evaluateToBoolean(n.rhs, context);

			case OR:
				b1 = evaluateToBoolean(n.lhs, context);
				if( b1 )
					return (b1); // true OR x == true
				else {
					boolean b2 = evaluateToBoolean(n.rhs, context);
					return b2;
				}

			case DOT:
			case OPEN_BRACK:
				Variable var = evaluateVariable(n, context, false, false, false);
				if( doInitialValues ) {
					// Get initial value the first time it is accessed
					if( var.value == null && var.initialValueExpr != null )
						var.value = var.initialValueExpr.evaluate(context);
				}
				return (var == null) ? null : var.value;

			case OPEN_BRACE:
				// "n.lhs" is the variable containing the value to be substringed
				s = evaluateToString(n.lhs, context);
				// As a worked example with s = "hello": {1,3} gives "el", {-2} gives "l" (start 3,
				// end 4), {,-1} gives "hell", and {} gives the whole string. A null index leaves
				// its default in place. Bounds outside the string make substring throw, which is
				// reported as an arithmetic error.
				start = 0;
				end = s.length();
				if( n.rhs != null ) {
					// "n.rhs" is the index(es); negative values count from the end
					if( n.rhs.token.type == TokenType.COMMA ) {
						if( n.rhs.lhs != null ) {
							Integer i = evaluateToPossiblyNullInteger(n.rhs.lhs, context);
							if( i != null ) {
								start = i;
								if( start < 0 )
									start += end;
							}
						}
						if( n.rhs.rhs != null ) {
							Integer i = evaluateToPossiblyNullInteger(n.rhs.rhs, context);
							if( i != null ) {
								end = i;
								if( end < 0 )
									end += s.length();
							}
						}
					}
					else {
						Integer i = evaluateToPossiblyNullInteger(n.rhs, context);
						if( i != null ) {
							start = i;
							if( start < 0 )
								start += end;
						}
						end = start + 1;
					}
				}

				return s.substring(start, end);

			default:
				throw new ExpressionException(statement, "%script#expr.badTokenType", n.token.type.toString());
			}
		} catch( ExpressionException ee ) {
			throw ee;
		} catch( ExecutionException eue ) {
			// Unwrap the cause so that a script or SQL error raised inside keeps its own type. An
			// IllegalStateException, used here for an unknown operator, is rethrown as is.
			Throwable t = eue.getCause();
			if( t instanceof ExpressionException )
				throw (ExpressionException) t;
			if( t instanceof IIapi.Exception )
				throw new SqlException(statement, (IIapi.Exception) t);
			if( t instanceof IllegalStateException )
				throw eue;
			throw new ExpressionException(statement, "%script#expr.arithError", ExceptionUtil.toString(eue.getCause()));
		} catch( ParseException pe ) {
			throw pe;
		} catch( IIapi.Exception iae ) {
			throw new SqlException(statement, iae);
		} catch( SqlException sqle ) {
			throw sqle;
		} catch( CancelException ce ) {
			throw ce;
		} catch( ExitException ee ) {
			throw ee;
		} catch( Exception ex ) {
			throw new ExpressionException(statement, "%script#expr.arithError", ExceptionUtil.toString(ex));
		}
	}

	/**
	 * Evaluates an Expression, returning a boolean flag.
	 * The value of the node must be a number or boolean.
	 * TODO: For now, if the value is a string, an error is returned.
	 *
	 * @param context Context to use with this Expression
	 *
	 * @return Boolean
	 *
	 * @exception ExpressionException if there is a problem with the expression
	 */
	public boolean evaluateToBoolean(Context context)
	{
		return evaluateToBoolean(exprTree, context);
	}

	/**
	 * Evaluates an Expression, returning a boolean flag.
	 * The node value must be a number or boolean.
	 * TODO: For now, if the value is a string, an error is returned.
	 *
	 * @param n ExprNode to use when evaluating
	 * @param context Context to use with this Expression
	 *
	 * @return Boolean
	 *
	 * @exception ExpressionException if there is a problem with the expression
	 */
	public boolean evaluateToBoolean(ExprNode n, Context context) throws ExpressionException
	{
		boolean result;
		Object o;

		// This is checked on every condition, so a loop sees a cancel request at its next test.
		if( context.queryContext.cancel )
			throw CancelException.getInstance();
		if( (o = evaluate(n, context)) instanceof Boolean ) {
			result = ((Boolean) o).booleanValue();
			return result;
		}
		if( o instanceof Number ) {
			// Numbers are truncated before the test, so 0.5 counts as false and 1.5 as true.
			result = ((Number) o).longValue() != 0;
			return result;
		}
		if( o instanceof Variable )
			throw new ExpressionException(statement, "%script#expr.noArrayStruct", ((Variable) o).name);
		throw new ExpressionException(statement, "%script#expr.notBoolInteger", o);
	}

	/**
	 * Evaluates an expression, returning an integer value.
	 * The value of the node must be a number or boolean.
	 *
	 * @param context Context to use with this Expression
	 *
	 * @return int value 
	 *
	 * @exception ExpressionException if there is a problem with the expression
	 */
	public int evaluateToInteger(Context context)
	{
		return evaluateToInteger(exprTree, context);
	}

	/**
	 * Evaluates an expression, returning an integer value.
	 * The node value must be a number or boolean.
	 *
	 * @param n ExprNode to use when evaluating
	 * @param context Context to use with this Expression
	 *
	 * @return int value 
	 *
	 * @exception ExpressionException if there is a problem with the expression
	 */
	@SuppressWarnings("boxing")
	public int evaluateToInteger(ExprNode n, Context context) throws ExpressionException
	{
		int result;
		Object o;

		if( (o = evaluate(n, context)) instanceof Boolean ) {
			result = ((Boolean) o).booleanValue() ? 1 : 0;
			return result;
		}
		if( o instanceof Number ) {
			// This truncates toward zero: 3.9 gives 3, -3.9 gives -3, and true gives 1.
			result = ((Number) o).intValue();
			return result;
		}
		if( o instanceof Variable )
			throw new ExpressionException(statement, "%script#expr.noArrayStruct", ((Variable) o).name);
		throw new ExpressionException(statement, "%script#expr.notBoolInteger", o);
	}

	/**
	 * Evaluates an expression, returning an integer value or null.
	 * The node value must be null, a number or boolean.
	 *
	 * @param n ExprNode to use when evaluating
	 * @param context Context to use with this Expression
	 *
	 * @return Integer value, or null
	 */
	@SuppressWarnings("boxing")
	public Integer evaluateToPossiblyNullInteger(ExprNode n, Context context)
	{
		int result;
		Object o;

		if( (o = evaluate(n, context)) == null )
			return null;
		if( o instanceof Boolean ) {
			result = ((Boolean) o).booleanValue() ? 1 : 0;
			return (result);
		}
		if( o instanceof Number ) {
			result = ((Number) o).intValue();
			return result;
		}
		if( o instanceof Variable )
			throw new ExpressionException(statement, "%script#expr.noArrayStruct", ((Variable) o).name);
		throw new ExpressionException(statement, "%script#expr.notBoolInteger", o);
	}

	/**
	 * Evaluates a string expression, returning a String value.
	 *
	 * @param context Context to use with this Expression
	 *
	 * @return String
	 *
	 * @exception ExpressionException if there is a problem with the expression
	 */
	public String evaluateToString(Context context)
	{
		return evaluateToString(exprTree, context);
	}

	/**
	 * Evaluates a string expression, returning a String value.
	 *
	 * @param n ExprNode to use when evaluating
	 * @param context Context to use with this Expression
	 *
	 * @return String
	 *
	 * @exception ExpressionException if there is a problem with the expression
	 */
	public String evaluateToString(ExprNode n, Context context) throws ExpressionException
	{
		String result;
		Object o;

		if( (o = evaluate(n, context)) instanceof String ) {
			result = (String) o;
			return result;
		}
		if( o == null )
			return null;
		if( o instanceof Variable )
			throw new ExpressionException(statement, "%script#expr.noArrayStruct", ((Variable) o).name);
		// Numbers print in Java form, so a Double 1.0 prints as "1.0".
		result = o.toString();
		return result;
	}

	/**
	 * Evaluates this Expression as a list of Objects.
	 *
	 * @param context Context to pass to this Expression parser
	 * @param allowVars Allow Variable objects?
	 *
	 * @return Object[]
	 */
	public Object[] evaluateToList(Context context, boolean allowVars) throws ExpressionException
	{
		// size must match the chain length and is set when the list is parsed or counted. Items
		// start at exprTree.rhs, and initial values are applied as each item is read.
		Object[] list = new Object[size];

		int i = 0;

		for( ExprNode nd = exprTree.rhs; nd != null; nd = nd.rhs ) {
			Object o = evaluate(nd.lhs, context, true);
			if( !allowVars && o instanceof Variable )
				throw new ExpressionException(statement, "%script#expr.noArrayStruct", ((Variable) o).name);
			list[i++] = o;
		}
		return list;
	}

	/**
	 * Evaluates this expression as a list of int values.
	 *
	 * @param context Context to pass to this Expression parser
	 *
	 * @return int[]
	 */
	public int[] evaluateToIntArray(Context context) throws ExpressionException
	{
		int[] list = new int[size];

		int i = 0;
		for( ExprNode nd = exprTree.rhs; nd != null; nd = nd.rhs )
			list[i++] = evaluateToInteger(nd.lhs, context);
		return list;
	}

	/**
	 * Evaluates this expression as a Variable.
	 *
	 * @param context Context to use when resolving variables
	 *
	 * @return Variable
	 */
	public Variable evaluateToVariable(Context context)
	{
		return evaluateVariable(exprTree, context, false, false, false);
	}

	public Variable evaluateToVariable(Context context, boolean parameter)
	{
		return evaluateVariable(exprTree, context, false, parameter, false);
	}

	/**
	 * Evaluates this expression as a Variable.
	 *
	 * @param context Context to use when resolving variables
	 * @param parameter For function parameter?
	 * @param forSet For SET command?
	 *
	 * @return Variable
	 */
	public Variable evaluateToVariable(Context context, boolean parameter, boolean forSet)
	{
		return evaluateVariable(exprTree, context, false, parameter, forSet);
	}

	/**
	 * Converts the given object to the given type.
	 * TODO: catch type mismatch errors here.
	 *
	 * @param value Value to cast
	 * @param castType Name of the data type to cast this value to
	 *
	 * @return Object
	 */
	public Object castTo(Object value, String castType)
	{
		// A null passes through every cast unchanged.
		if( value == null )
			return value;
		// char goes through an int, so (char) 65 gives "A". So does (char) "65", because a numeric
		// string is parsed first. A one-letter string that is not a number keeps its own
		// character.
		if( castType.equalsIgnoreCase("char") ) {
			StringBuilder s = new StringBuilder(1);
			s.append((char) getIntegerValue(value, true, true));
			return s.toString();
		}
		final Inputter.Type type = Inputter.Type.findType(castType);
		switch( type ) {
		case STRING:
			if( value instanceof Variable )
				return ((Variable) value).toSpecialString();
			return value.toString();

		case BOOL:
			return getBooleanValue(value);

		case BYTE:
			return getByteValue(value, true, true);

		case SHORT:
			return getShortValue(value, true, true);

		case INT:
			return getIntegerValue(value, true, true);

		case LONG:
			return getLongValue(value, true, true);

		case FLOAT:
			return getFloatValue(value, true, true);

		case DOUBLE:
			return getDoubleValue(value, true, true);

		case DECIMAL:
			return getDecimalValue(value, true, true);

		default:
			throw new ExpressionException(statement, "%script#expr.badCast", castType);
		}
	}
}
