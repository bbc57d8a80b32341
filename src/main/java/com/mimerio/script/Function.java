/*
 * Represents a script function: its name, formal parameters, body statements and the parse-time
 * scope they belong to. declare finds or creates the Function when the parser meets a function
 * statement, and parse reads the name, the optional parameter list and either a terminating
 * semicolon for a forward declaration or a body up to END, checking a full definition against its
 * earlier forward declaration. At call time executeFunction builds a fresh Context from
 * localParseContext, binds the argument expressions through setParameterValues, runs the body and
 * takes the returned value from a ReturnException. A Function may also stand for a function-typed
 * parameter, resolved through getRealFunction.
 */
package com.mimerio.script;

import com.mimerio.parser.Keyword;
import com.mimerio.parser.ParseException;
import com.mimerio.parser.Parser;
import com.mimerio.parser.Predefined;
import com.mimerio.parser.Token;
import com.mimerio.parser.TokenType;

import java.util.EnumSet;
import java.util.List;

//. Function Definition
//+
// public int numNotDefaultedParameters()
// public int numFormalParameters()
// public void setParameterValues(List<Expression> actualValues, Context parentContext, Context localContext)
// public Object executeFunction(Context context, List<Expression> paramValues)
// public Function getRealFunction()
// public void parse(Parser parser, Context context) 
// public void execute(Context context)
//-

public class Function 
    extends Statement
{
    /**
     * Scope created once in parse that holds the parameters and body declarations; every call
     * builds its runtime Context from it.
     */
    public Context      localParseContext;

    public String       name;
    /**
     * True after a bodiless declaration has been parsed; a later definition reuses this object and
     * must repeat the same parameter names.
     */
    public boolean      wasForwardDeclared = false;
    public List<Statement>
                        statements;
    public Param        formalParameters;
    public Predefined   predef = null;
    /**
     * Set only when this Function stands for a function-typed parameter; its functionSource is
     * bound to the real function at call time.
     */
    public Variable     functionParam = null;
    
    // Read the function name token; it must be an identifier or a
    // keyword that is not a script statement.
    //+
    private static Token parseFunctionName(Parser parser)
        throws ParseException
    {
        Token       t = parser.getNextNonwhiteToken();
        
        if ( t == null )
            throw new ParseException("%script#parser.funcName", t);
        
        switch ( t.type ) {
        case KEYWORD:
            if ( t.keyword.isScriptStatement() )
                throw new ParseException("%script#parser.keywordFuncName", t);
            break;

        case IDENTIFIER:
        case DELIM_IDENT:
            break;
            
        default:
            throw new ParseException("%script#parser.funcName", t);
        }
        return t;
    }
    
    // Find the declaration of a Function from the Token where the
    // parser is currently.  Either we find an existing forward declared
    // function that needs to have its start position set, or we'll
    // create a new one.  The actual parsing is done later in parse().
    public static Function declare(Token stmtToken, Parser parser, Context context) {
        Token       t = parseFunctionName(parser);
        // The name is only peeked here; pushing it back lets parse read it again as its first
        // step.
        parser.pushBack(t);
        Function    existingDeclaration = context.findFunction(t.value, false);
        
        // Only a forward declaration is reused, getting the start position of the defining
        // statement; in every other case a fresh Function is made.
        if ( existingDeclaration != null && existingDeclaration.wasForwardDeclared ) {
            existingDeclaration.assignStartPosition(stmtToken);
            return existingDeclaration;
        }
        return new Function(stmtToken);
    }
    
    private Function(Token stmtToken) {
        super(stmtToken);
    }
    
    public Function(Predefined predef) {
        super((Keyword)null);
        this.predef = predef;
    }
    
    public Function(Variable paramVar, Token stmtToken) {
        super(stmtToken);
        functionParam = paramVar;
        name = paramVar.name;
    }

    public Function(Function func) {
        super(func.type);
        localParseContext = func.localParseContext;
        name = func.name;
        wasForwardDeclared = func.wasForwardDeclared;
        statements = func.statements;
        formalParameters = func.formalParameters;
        predef = func.predef;
        // Each copy gets its own Variable object, so binding functionSource on a copy during a
        // call changes that object, not the original's.
        if ( func.functionParam != null )
            functionParam = new Variable(func.functionParam);
    }
    
    // Get the number of formal parameters
    //+
    public int numFormalParameters() {
        if ( formalParameters != null && formalParameters.parameterVariables != null )
            return formalParameters.parameterVariables.size();
        return 0;
    }
    //-

    // Get the number of formal parameters without a default value expression
    //+
    public int numNotDefaultedParameters() {
        if ( formalParameters != null )
            return formalParameters.notDefaultedCount;
        return 0;
    }
    //-
    
    // Follow function parameter references to the function they stand for
    //+
    public Function getRealFunction() {
        Function        realFunction = this;
        Variable        reference;
        
        while ( (reference = realFunction.functionParam) != null ) {
            if ( reference.isFunctionParameter() )
                realFunction = reference.functionSource;
        }
        
        return realFunction;
    }
    //-
    
    //+
    @Override
    public void parse(Parser parser, Context context)
        throws ParseException
    {
        Token       t = parseFunctionName(parser);
        
        // For a forward-declared function the name, scope and registration from the earlier
        // declaration are kept.
        if ( !wasForwardDeclared ) {
            name = t.value;
            localParseContext = new Context(context);
            context.declareFunction(name, this);
        }
        
        t = parser.getNextNonwhiteToken();
        
        if ( t == null )
            throw new ParseException("%script#parser.funcBodyOrSemi", t);
        
        if ( t.type == TokenType.OPEN_PAREN ) {
            // get next token to check for a closing parentheses
            // (end of empty list) or first parameter identifier
            t = parser.getNextNonwhiteToken();
            
            if ( t == null )
            	throw new ParseException("%script#parser.funcParamClose", t);
            
            // The forward declaration's parameters are kept aside so the new list can be compared
            // with them below.
            Param       forwardFormalParameters = formalParameters;
            formalParameters = new Param(t, this);
            
            // An empty list still gets a Param object, so a forward declaration "f()" matched with
            // "f()" compares two lists without variables.
            if ( t.type == TokenType.CLOSE_PAREN ) {
	            // Do nothing
	        } else {
	            // Push back the token if the token isn't a close parentheses
	            parser.pushBack(t);
	            formalParameters.parse(parser, localParseContext);
	        }

            //+
            // We have a forward declaration, so the full definition
            // must match the forward definition
            //-
            if ( forwardFormalParameters != null && formalParameters != null ) {
                // Rejects the definition when exactly one side has parameter variables, or both
                // have them but in different numbers; names are then compared position by
                // position.
                if (   (forwardFormalParameters.parameterVariables != null && formalParameters.parameterVariables == null)
                    || (forwardFormalParameters.parameterVariables == null && formalParameters.parameterVariables != null)
                    || (forwardFormalParameters.parameterVariables != null && formalParameters.parameterVariables != null)
                    && (forwardFormalParameters.parameterVariables.size() != formalParameters.parameterVariables.size()) ) {
                    throw new ParseException("%script#parser.funcForwardMismatch", name);
                }
                
                if ( forwardFormalParameters.parameterVariables != null ) {
                    for ( int i = 0; i < forwardFormalParameters.parameterVariables.size(); ++i ) {
                        Variable        forwardVar = forwardFormalParameters.parameterVariables.get(i);
                        Variable        realVar = formalParameters.parameterVariables.get(i);
                        
                        if ( !forwardVar.name.equals(realVar.name) )
                            throw new ParseException("%script#parser.funcForwardParamMismatch", name,
                                                     forwardVar.name, realVar.name);
                    }
                }
            }
        } else if ( t.type == TokenType.SEMI_COLON ) {
            // A second bare declaration of an already forward-declared function has no body to
            // supply, so it is an error.
            if ( wasForwardDeclared == true )
                throw new ParseException("%script#parser.funcBody", t);
            wasForwardDeclared = true;
            updateLength(parser);
            return;
        } else {
            parser.pushBack(t);
        }

        updateLength(parser);
        
        // A semicolon right after the parameter list, as in "f(a, b);", also makes this only a
        // forward declaration.
        if ( !wasForwardDeclared && parser.checkNextTokenType(EnumSet.of(TokenType.SEMI_COLON)) ) {
            parser.getNextNonwhiteToken();
            wasForwardDeclared = true;
            return;
        }

        // The body is parsed in the function's own scope, so its declarations stay local, up to
        // the END keyword.
        this.statements = Statement.parseStatements(parser, localParseContext, EnumSet.of(Keyword.END));
    }
    //-

    //+
    public void setParameterValues(List<Expression> actualValues, Context parentContext, Context localContext)
    {
        int numberFormalParameters = numFormalParameters();
        int numberNotDefaultedParameters = numNotDefaultedParameters();
        int numberActualParameters = actualValues.size();
        
        // Too many arguments is always an error; too few is allowed down to the count of
        // parameters without defaults, e.g. with 3 formals of which 1 lacks a default, 1 to 3
        // arguments pass.
        if ( numberFormalParameters != numberActualParameters ) {
            if ( numberActualParameters > numberFormalParameters )
                throw new ExpressionException(this, "%script#parser.funcMoreParams", this.name);
            else if ( numberActualParameters < numberNotDefaultedParameters )
                throw new ExpressionException(this, "%script#parser.funcLessParams", this.name);
        }
        
        if ( formalParameters != null ) {
            int             actual = 0;
            
            for ( int i = 0; i < numberFormalParameters; ++i )
            {
                Variable parameterVar = formalParameters.parameterVariables.get(i);
                String name = parameterVar.name;
                
                Variable param = localContext.findVariable(name, false);

                if ( param != null ) {
                    Expression expr = null;
                    Context valueContext = parentContext;
                    
                    // Trace with formals (a, b=1, c=2) where only a lacks a default: one argument
                    // equals the non-defaulted count, so only a takes it and b and c use defaults;
                    // two arguments take a and b in order and c falls back to its default.
                    if ( numberActualParameters < numberFormalParameters ) {
                        if ( numberActualParameters == numberNotDefaultedParameters ) {
                            if ( param.initialValueExpr == null )
                                expr = actualValues.get(actual++);
                        } else {
                            if ( actual < numberActualParameters )
                                expr = actualValues.get(actual++);
                        }
                    } else {
                        expr = actualValues.get(actual++);
                    }
                    
                    if ( expr == null ) {
                        expr = param.initialValueExpr;
                        // Defaults are evaluated in the call's local context, while supplied
                        // arguments are evaluated in the caller's context.
                        valueContext = localContext;
                    }
                    
                    if ( expr == null ) {
                        // A parameter left with neither an argument nor a default gets a null
                        // value.
                        param.value = null;                       
                    } else if ( param.isArray() ) {
                        // Array, map and structure parameters are bound to the caller's variable
                        // itself, after checking kind and dimension count or struct members,
                        // rather than to an evaluated copy of its value.
                        Variable refVar = expr.evaluateToVariable(valueContext, true);
                        if ( !refVar.isArray() )
                            throw new ExpressionException(this, "%script#expr.notArray");
                        if ( refVar.numberDimensions != param.numberDimensions )
                            throw new ExpressionException(this, "%script#expr.dimensionMismatch");
                        param.value = refVar;
                    } else if ( param.isMap() ) {
                        Variable refVar = expr.evaluateToVariable(valueContext, true);
                        if ( !refVar.isMap() )
                            throw new ExpressionException(this, "%script#expr.notMap");
                        if ( refVar.numberDimensions != param.numberDimensions )
                            throw new ExpressionException(this, "%script#expr.dimensionMismatch");
                        param.value = refVar;
                    } else if ( param.isStructure() ) {
                        Variable refVar = expr.evaluateToVariable(valueContext, true);
                        if ( !refVar.isStructure() ||
                             param.structType == null ||
                             !param.structType.checkMembers(refVar) )
                            throw new ExpressionException(this, "%script#expr.notStruct");
                        param.value = refVar;
                    } else {
                        param.value = expr.evaluate(valueContext);
                    }
                } else {
                    // check for a formal function parameter
                    Function function = localContext.findFunction(name);
                    
                    if ( function != null ) {
                        Expression expr = actualValues.get(actual++);
                        Function functionSource = localContext.parentContext.findFunction(expr.exprTree.token.value); 
                        if ( functionSource != null )
                            function.functionParam.functionSource = functionSource;
                    }
                }
            }
        }
    }
    //-

    //+
    @Override
    public void execute(Context context) {
        // A function that was only forward-declared and never given a body cannot run.
        if ( this.wasForwardDeclared && this.statements == null )
            throw new ExpressionException(this, "%script#expr.forwardFuncNoBody", this.name);

        executeStatements(statements, context, false);
    }
    //-
    
    //+
    public Object executeFunction(Context context, List<Expression> paramValues) {
        Context     localContext;
        Object      returnValue = null;
        
        // Each call gets a new Context built from the parse scope, with the caller's context
        // passed in, so parameter values do not leak between calls.
        localContext = new Context(localParseContext, context);
        setParameterValues(paramValues, context, localContext);

        try {
            this.execute(localContext);
        } catch ( ReturnException re ) {
            returnValue = re.value;
        }
        
        return returnValue;
    }
    //-

    @Override
    public String toString() {
        return String.format("FUNCTION %1$s (%2$s)", name, super.toString());
    }
}
