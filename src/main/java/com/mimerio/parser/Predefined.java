/*
 * Defines the built-in script names that start with "$": clock and line-separator variables,
 * structures for query and version information, a settable error variable, and functions for
 * environment, system properties, configuration, string handling, hashing, casting, formatting,
 * quoting, evaluation, discovery and splitting. Each constant's declare registers that constant
 * with a script Context as a variable, a structure or a function; $ingres is the exception, and
 * its declare does nothing. The other overrides then supply a value in getValue, store one in
 * setValue, or compute a result in callFunction. Every function checks its argument count first
 * and throws a ParseException that carries a message key and the function's name.
 */
package com.mimerio.parser;

import com.mimerio.ConfigContext;
import com.mimerio.IIapi;
import com.mimerio.discovery.Discovery;
import com.mimerio.exception.ConnectionException;
import com.mimerio.object.HadoopConfig;
import com.mimerio.object.InstanceObject;
import com.mimerio.query.Inputter;
import com.mimerio.script.Context;
import com.mimerio.script.Expression;
import com.mimerio.script.ExpressionException;
import com.mimerio.script.Variable;
import com.mimerio.util.CharUtil;

import java.util.Arrays;
import java.util.List;
import java.util.regex.PatternSyntaxException;

/**
 * Scripts refer to each constant by the string passed to its constructor, and findByName maps such
 * a string back to the constant.
 */
public enum Predefined implements VariableInterface
{
    TIME("$time")
	{
        @Override
        public void declare(Context context)
        {
            context.declarePredefinedVariable(this, true);
        }
    
        @Override
        public void getValue(Context context, Variable var)
        {
            // Every getValue call overwrites var.value with the current wall-clock milliseconds,
            // so each read gets a fresh reading.
            var.value = System.currentTimeMillis();
        }
    },

    NANOTIME("$nanotime")
	{
        @Override
        public void declare(Context context)
        {
            context.declarePredefinedVariable(this, true);
        }
    
        @Override
        public void getValue(Context context, Variable var)
        {
            // The value comes from System.nanoTime, so only the difference between two readings
            // means anything.
            var.value = System.nanoTime();
        }
    },

    INFO("$info")
	{
        @Override
        public void declare(Context context)
        {
            // Only setValue is overridden here, so the QueryInfo content comes only from what is
            // stored into it.
            context.declarePredefinedStructure(this, IIapi.QueryInfo.class, false);
        }

        @Override
        public void setValue(Context context, Object value)
        {
            context.setPredefinedStructureValue(this, value);
        }
    },

    VERSION("$version")
	{
        @Override
        public void declare(Context context)
        {
            context.declarePredefinedStructure(this, IIapi.VersionInfo.class, true);
        }

        @Override
        public void getValue(Context context, Variable var)
        {
            IIapi inst = context.queryContext.getInst();

            // The stored version is refreshed only when it is out of step with the connection: it
            // is filled in when an instance exists but no value is held, and cleared to null when
            // a value is held but no instance exists. In every other case the held value is kept.
            if((var.value == null && inst != null) ||
               (var.value != null && inst == null))
            {
                setValue(context, (inst == null) ? null : inst.getVersionInfo());
            }
        }

        @Override
        public void setValue(Context context, Object value)
        {
            context.setPredefinedStructureValue(this, value);
        }
    },

    API_VERSION("$apiversion")
	{
        @Override
        public void declare(Context context)
        {
            context.declarePredefinedStructure(this, IIapi.VersionInfo.class, true);
        }

        @Override
        public void getValue(Context context, Variable var)
        {
            IIapi inst = context.queryContext.getInst();

            // Same rule as $version, but it reads the instance's API version.
            if((var.value == null && inst != null) ||
               (var.value != null && inst == null))
            {
                setValue(context, (inst == null) ? null : inst.getAPIVersionInfo());
            }
        }

        @Override
        public void setValue(Context context, Object value)
        {
            context.setPredefinedStructureValue(this, value);
        }
    },

    ERROR("$error")
	{
        @Override
        public void declare(Context context)
        {
            context.declarePredefinedVariable(this, false);
        }

        @Override
        public void setValue(Context context, Object value)
        {
            // The variable is found by this constant's name in the context, and its value is
            // replaced in place.
            Variable var = context.findVariable(getName(), true);
            var.value = value;
        }
    },

    ENV("$env")
	{
        @Override
        public void declare(Context context)
        {
            context.declarePredefinedFunction(this);
        }

        @Override
        public Object callFunction(Context context, Expression expr, Object... params)
        {
            if(params.length != 1)
                throw new ParseException("%script#parser.predefOnlyOneParam", getName());

            String envKey = expr.getStringValue(params[0]);

            try
            {
                // The key is looked up in the instance object's environment; if getting or reading
                // that object throws IllegalStateException, the process environment is read
                // instead.
                return context.queryContext.getInstanceObject().getEnv(envKey);
            }
            catch(IllegalStateException ise)
            {
                return System.getenv(envKey);
            }
        }
    },

    SYSTEM("$system")
	{
        @Override
        public void declare(Context context)
        {
            context.declarePredefinedFunction(this);
        }

        @Override
        public Object callFunction(Context context, Expression expr, Object... params)
        {
            if(params.length > 2 || params.length < 1)
                throw new ParseException("%script#parser.predefOneOrTwoParams", getName());

            // With one argument, a missing property gives null; with two, the second argument is
            // returned as the default.
            if(params.length == 1)
            {
                return System.getProperty(expr.getStringValue(params[0]));
            }
            else
            {
                return System.getProperty(expr.getStringValue(params[0]), expr.getStringValue(params[1]));
            }
        }
    },

    CONFIG("$config")
	{
        @Override
        public void declare(Context context)
        {
            context.declarePredefinedFunction(this);
        }

        @Override
        public Object callFunction(Context context, Expression expr, Object... params)
        {
            if(params.length != 1)
                throw new ParseException("%script#parser.predefOnlyOneParam", getName());

            InstanceObject instObj = context.queryContext.getInstanceObject();
            String key = expr.getStringValue(params[0]);

            // Keys under the "x100.hdfs." prefix are answered by HadoopConfig for this instance;
            // every other key goes through the instance's configuration context.
            if(key.startsWith("x100.hdfs."))
            {
                return HadoopConfig.getValue(instObj, key);
            }

			// try-with-resources closes the configuration context once the single value is read,
			// even if getValue throws.
			try(ConfigContext ctx = instObj.getPMContext())
			{
				return ctx.getValue(key);
			}
        }
    },

    TRIM("$trim")
	{
        @Override
        public void declare(Context context)
        {
            context.declarePredefinedFunction(this);
        }

        @Override
        public Object callFunction(Context context, Expression expr, Object... params)
        {
            if(params.length != 1)
                throw new ParseException("%script#parser.predefOnlyOneParam", getName());

            String value = expr.getStringValue(params[0]);

            return value.trim();
        }
    },

    RTRIM("$rtrim")
	{
        @Override
        public void declare(Context context)
        {
            context.declarePredefinedFunction(this);
        }

        @Override
        public Object callFunction(Context context, Expression expr, Object... params)
        {
            if(params.length != 1)
                throw new ParseException("%script#parser.predefOnlyOneParam", getName());

            String value = expr.getStringValue(params[0]);

            return CharUtil.rtrim(value);
        }
    },

    INDEX("$index")
	{
        @Override
        public void declare(Context context)
        {
            context.declarePredefinedFunction(this);
        }

        @Override
        public Object callFunction(Context context, Expression expr, Object... params)
        {
            if(params.length < 2 || params.length > 3)
                throw new ParseException("%script#parser.predefTwoOrThreeParams", getName());

            String value = expr.getStringValue(params[0]);
            String search = expr.getStringValue(params[1]);
            int index = 0;

            // The optional third argument is the start offset, and it defaults to 0.
            if(params.length > 2)
                index = expr.getIntegerValue(params[2], true, true);

            if(index < 0)
            {
                // A negative index searches backward from that offset relative to the end
                int len = value.length();
                // Example: value "abcabc" (length 6), search "bc", index -1. lastIndexOf searches
                // from offset 5 and finds 4, so the result is 4 - 6 = -2; a negative start always
                // yields a negative, end-relative result.
                int lastIndex = value.lastIndexOf(search, len + index);

                if(lastIndex < 0)
                    return null;
                else
                    return lastIndex - len;
            }
            else
            {
                // A forward match returns its absolute offset; for "abcabc" and "bc" from 2, that
                // is 4. In either direction no match returns null, not -1.
                index = value.indexOf(search, index);

                if(index < 0)
                    return null;
                else
                    return index;
            }
        }
    },

    REPLACE("$replace")
	{
        @Override
        public void declare(Context context)
        {
            context.declarePredefinedFunction(this);
        }

        @Override
        public Object callFunction(Context context, Expression expr, Object... params)
        {
            if(params.length < 3 || params.length > 4)
                throw new ParseException("%script#parser.predefThreeOrFourParams", getName());

            String source = expr.getStringValue(params[0]);
            String target = expr.getStringValue(params[1]);
            String replacement = expr.getStringValue(params[2]);
            String result = null;
    
            // With a fourth argument the target is a regular expression and the replacement may
            // use group references: true replaces every match, false only the first.
            if(params.length == 4)
            {
                boolean all = expr.getBooleanValue(params[3]);
    
                if(all)
                    result = source.replaceAll(target, replacement);
                else
                    result = source.replaceFirst(target, replacement);
            }
            else
            {
                // With three arguments the target is plain text and every occurrence is replaced:
                // "a.b.c" with "." and "-" gives "a-b-c", where the four-argument form would read
                // "." as any character. A single-character pair uses the char overload, which
                // gives the same result.
                if(target.length() == 1 && replacement.length() == 1)
                    result = source.replace(target.charAt(0), replacement.charAt(0));
                else
                    result = source.replace(target, replacement);
            }

            return result;
        }
    },

    HASH("$hash")
	{
        @Override
        public void declare(Context context)
        {
            context.declarePredefinedFunction(this);
        }

        @Override
        public Object callFunction(Context context, Expression expr, Object... params)
        {
            if(params.length != 1)
                throw new ParseException("%script#parser.predefOnlyOneParam", getName());

            // A null argument hashes to 0; otherwise the value's own hashCode is returned, so
            // equal strings give equal hashes.
            if(params[0] == null)
                return 0;
            else
                return params[0].hashCode();
        }
    },

    CLASS("$class")
	{
        @Override
        public void declare(Context context)
        {
            context.declarePredefinedFunction(this);
        }

        @Override
        public Object callFunction(Context context, Expression expr, Object... params)
        {
            if(params.length != 1)
                throw new ParseException("%script#parser.predefOnlyOneParam", getName());

            if(params[0] == null)
                return null;
            else
            {
                // A class that maps to an Inputter.Type reports that type's name in lower case;
                // any other class reports its fully qualified Java name.
                Inputter.Type type = Inputter.Type.fromClass(params[0].getClass());

                if(type == null)
                    return params[0].getClass().getName();
                else
                    return type.toString().toLowerCase();
            }
        }
    },

    CAST("$cast")
	{
        @Override
        public void declare(Context context)
        {
            context.declarePredefinedFunction(this);
        }

        @Override
        public Object callFunction(Context context, Expression expr, Object... params)
        {
            if(params.length != 2)
                throw new ParseException("%script#parser.predefTwoParams", getName());

            // The second argument becomes a type name through toString, and Expression.castTo does
            // the conversion.
            return expr.castTo(params[0], params[1].toString());
        }
    },

    FORMAT("$format")
	{
        @Override
        public void declare(Context context)
        {
            context.declarePredefinedFunction(this);
        }

        @Override
        public Object callFunction(Context context, Expression expr, Object... params)
        {
            if(params.length < 1)
                throw new ParseException("%script#parser.predefOneOrMoreParams", getName());

            String formatString = params[0].toString();

            if(params.length > 1)
            {
                // The arguments after the first are shifted down by one to become the format
                // arguments; ("%s-%d", "a", 3) gives "a-3".
                Object[] formatParams = Arrays.copyOfRange(params, 1, params.length);

                return String.format(formatString, formatParams);
            }
            else
            {
                return String.format(formatString);
            }
        }
    },

    DELIMIT("$delimit")
	{
        @Override
        public void declare(Context context)
        {
            context.declarePredefinedFunction(this);
        }

        @Override
        public Object callFunction(Context context, Expression expr, Object... params)
        {
            if(params.length != 1)
                throw new ParseException("%script#parser.predefOnlyOneParam", getName());

            if(params[0] == null)
                return null;
            else
            {
                String value = params[0].toString();

                // When the query context holds an instance object, that instance's delimiting
                // rules apply; otherwise CharUtil delimits the identifier. A null argument stays
                // null.
                if(context.queryContext.instObj != null)
                {
                    InstanceObject instObj = context.queryContext.getInstanceObject();
                    
                    return instObj.delimitIdentifier(value);
                }
                else
                    return CharUtil.delimitIdentifier(value, false);
            }
        }
    },

    QUOTE("$quote")
	{
        @Override
        public void declare(Context context)
        {
            context.declarePredefinedFunction(this);
        }

        @Override
        public Object callFunction(Context context, Expression expr, Object... params)
        {
            if(params.length != 1)
                throw new ParseException("%script#parser.predefOnlyOneParam", getName());

            if(params[0] == null)
                return null;
            else
            {
                String value = params[0].toString();

                // The value is quoted by CharUtil.addQuotes, the same call Token.getText uses for
                // string constants.
                return CharUtil.addQuotes(value);
            }
        }
    },

    EVAL("$eval")
	{
        @Override
        public void declare(Context context)
        {
            context.declarePredefinedFunction(this);
        }

        @Override
        public Object callFunction(Context context, Expression expr, Object... params)
        {
            if(params.length != 1)
                throw new ParseException("%script#parser.predefOnlyOneParam", getName());

            if(params[0] == null)
                return null;

            String exprString = params[0].toString();
            // The string is parsed by a fresh Parser into a new Expression tied to the same
            // statement, then evaluated in the caller's context, so its names resolve against the
            // caller's variables.
            Parser parser = new Parser(exprString);
            Expression exprToEvaluate = new Expression(expr.statement);

            exprToEvaluate.parse(parser, context, null);

            Token lastToken = parser.getLastToken();

            // Any last token other than a semicolon is reported as extra input, along with the
            // text from that token's offset onward.
            if(lastToken != null && lastToken.type != TokenType.SEMI_COLON)
            {
                throw new ParseException(lastToken, "%script#parser.extraInput",
                    parser.getRemainingText(lastToken.offset));
            }

            return exprToEvaluate.evaluate(context);
        }
    },

    DISCOVERY("$discovery")
	{
        @Override
        public void declare(Context context)
        {
            context.declarePredefinedFunction(this);
        }

        @Override
        public Object callFunction(Context context, Expression expr, Object... params)
        {
            if(params.length < 1 || params.length > 2)
                throw new ParseException("%script#parser.predefOneOrTwoParams", getName());

            String host = expr.getStringValue(params[0]);
            Variable arrayResult = null;

            // The optional second argument must be a reference to an array variable, and it is
            // checked before any discovery work; null means no array is filled.
            if(params.length > 1)
            {
                if(params[1] == null)
                    arrayResult = null;
                else
                {
                    if(!(params[1] instanceof Variable))
                        throw new ParseException("%script#parser.variableRef");

                    arrayResult = context.findVariable(((Variable)params[1]).name, true);

                    if(!arrayResult.isArray())
                        throw new ParseException("%script#parser.arrayRef");
                }
            }

            try
            {
                // The count of instances found is returned even when the array is smaller; a
                // ConnectionException gives -1 instead of throwing.
                List<Discovery.ExtendedInfo> instances = Discovery.getInstances(host);

                if(arrayResult != null)
                {
                    if(arrayResult.numberDimensions != 1)
                        throw new ExpressionException(expr.statement, "%script#expr.indexMismatch");

                    // Slots from 0 up to min(found, size) get the serialized instances and every
                    // remaining slot is set to null, so results of an earlier call don't linger.
                    // With 2 instances and an array of 4, slots 0-1 are filled and slots 2-3 are
                    // nulled.
                    int arraySize = arrayResult.dimensionSizes[0];
                    int maxSlots = Math.min(instances.size(), arraySize);
                    int[] indexes = new int[1];

                    for(int i = 0; i < maxSlots; i++)
                    {
                        indexes[0] = i;
                        Discovery.ExtendedInfo instance = instances.get(i);
                        arrayResult.setArrayValue(expr.statement, indexes,
                            instance.toSerializableForm());
                    }

                    for(int i = maxSlots; i < arraySize; i++)
                    {
                        indexes[0] = i;
                        arrayResult.setArrayValue(expr.statement, indexes, null);
                    }
                }

                return instances.size();
            }
            catch(ConnectionException e)
            {
                return -1;
            }
        }
    },

    SPLIT("$split")
	{
        @Override
        public void declare(Context context)
        {
            context.declarePredefinedFunction(this);
        }

        @Override
        public Object callFunction(Context context, Expression expr, Object... params)
        {
            if(params.length < 2 || params.length > 3)
                throw new ParseException("%script#parser.predefTwoOrThreeParams", getName());

            String input = expr.getStringValue(params[0]);
            String pattern = expr.getStringValue(params[1]);
            Variable arrayResult = null;

            if(params.length > 2)
            {
                if(params[2] == null)
                    arrayResult = null;
                else
                {
                    if(!(params[2] instanceof Variable))
                        throw new ParseException("%script#parser.variableRef");

                    arrayResult = context.findVariable(((Variable)params[2]).name, true);

                    if(!arrayResult.isArray())
                        throw new ParseException("%script#parser.arrayRef");
                }
            }

            try
            {
                // The pattern is a regular expression, and the limit -1 keeps trailing empty
                // strings, so "a,b," split on "," gives three parts: "a", "b" and "".
                String[] parts = input.split(pattern, -1);

                if(arrayResult != null)
                {
                    if(arrayResult.numberDimensions != 1)
                        throw new ExpressionException(expr.statement, "%script#expr.indexMismatch");

                    // The array is filled as in $discovery: with parts "a", "b", "" and an array
                    // of 2, only "a" and "b" are stored but 3 is still returned; an array of 5
                    // gets nulls in slots 3-4.
                    int arraySize = arrayResult.dimensionSizes[0];
                    int maxSlots = Math.min(parts.length, arraySize);
                    int[] indexes = new int[1];

                    for(int i = 0; i < maxSlots; i++)
                    {
                        indexes[0] = i;
                        arrayResult.setArrayValue(expr.statement, indexes, parts[i]);
                    }

                    for(int i = maxSlots; i < arraySize; i++)
                    {
                        indexes[0] = i;
                        arrayResult.setArrayValue(expr.statement, indexes, null);
                    }
                }

                return parts.length;
            }
            catch(PatternSyntaxException ex)
            {
                // An invalid pattern becomes an ExpressionException that carries the regex
                // library's message.
                throw new ExpressionException(expr.statement, ex.getMessage());
            }
        }
    },
    
    EOL("$eol")
	{
        @Override
        public void declare(Context context)
        {
            context.declarePredefinedVariable(this, true);
        }
    
        @Override
        public void getValue(Context context,Variable var)
        {
            // The platform line separator is read again on every getValue call.
            var.value = System.lineSeparator();
        }
    },
    
    /**
     * declare registers nothing, so $ingres never enters a context, but findByName still returns
     * this constant.
     */
    INGRES("$ingres")
	{
        @Override
        public void declare(Context context)
		{
			//Dummy implementation
        }
    };
    
    /**
     * This is the "$"-prefixed name scripts use, and also the key under which the context's
     * variable is looked up.
     */
    private String name;
    
    private Predefined(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * A linear scan compares every constant with an exact, case-sensitive match, so the "$" must
     * be included; an unknown or null name returns null.
     */
    public static Predefined findByName(String name)
    {
        for(Predefined predef : Predefined.values())
        {
            if(predef.name.equals(name))
                return predef;
        }

        return null;
    }

    public static Object getValue(Predefined predef, Context context)
    {
        // The value comes from the context's variable of this name; if the context has no such
        // variable, the result is null.
        final Variable var = context.findVariable(predef.name, true);

        return var == null ? null : var.value;
    }
}
