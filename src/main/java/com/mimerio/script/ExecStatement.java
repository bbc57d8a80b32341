/*
 * Parses and runs an EXEC utility statement. parse builds a utility name from the statement type,
 * the verb keyword and an optional sub-keyword, looks the name up, then reads an optional leading
 * server string, comma-separated key = value options, and an optional INTO :var with a BEGIN..END
 * block. execute turns these into the utility's parameter objects, uploads load files for VWLOAD,
 * runs the utility and passes its output, line by line, to the current displayer. When INTO is
 * given, an ExecIntoHandler is installed for the run so that each output line drives the block.
 * keys and expressions are filled side by side during parse and read together in execute.
 */
package com.mimerio.script;

import com.mimerio.UtilityOutputHandler;
import com.mimerio.UtilityProcessHandle;
import com.mimerio.VWLoadOptions3_5;
import com.mimerio.exception.ExecutionException;
import com.mimerio.object.FileObjectManager;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.LoadFileObject;
import com.mimerio.object.RemoteFileUploader;
import com.mimerio.parser.Keyword;
import com.mimerio.parser.ParseException;
import com.mimerio.parser.Parser;
import com.mimerio.parser.Token;
import com.mimerio.parser.TokenType;
import com.mimerio.parser.Utility;
import com.mimerio.query.Displayer;
import com.mimerio.util.CharUtil;
import com.mimerio.util.ClassUtil;
import com.mimerio.util.Environment;
import com.mimerio.util.Intl;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.vfs2.FileObject;

/**
 * EXEC UTILITY [ WITH | WHERE | USING ] keyval (, keyval )* ;
 *
 * keyval ::= KEYNAME = value
 *
 * OR
 *
 * EXEC UTILITY ... INTO :var [ BEGIN statement... END ]
 *
 */
public class ExecStatement extends Statement
{
    /**
     * Set by parse and read by execute, so parse must succeed before execute runs.
     */
    private Utility utility = null;
    /**
     * Each key name is added just before the expression for its value, so keys.get(n) pairs with
     * expressions.get(n).
     */
    private List<String> keys = new ArrayList<String>();
    private List<Expression> expressions = new ArrayList<Expression>();

    /**
     * Value of the leading String parameter: a literal after a colon goes into stringValue, any
     * other form is parsed into stringExpr; execute uses stringExpr whenever it is set.
     */
    private Expression stringExpr = null;
    private String stringValue = null;

    /* package */ Expression intoVariable = null;
    /* package */ List<Statement> statements = null;
    /* package */ Context blockParseContext = null;

    /**
     * Last token that belongs to the statement itself; when a BEGIN block follows, the statement's
     * length is cut here so it does not include the block.
     */
    private Token lastTokenOfOptions = null;

    /**
     * Constructor
     */
    public ExecStatement(Token stmtToken)
    {
        super(stmtToken);
    }

    /**
     * Expects a colon and then a variable reference, records the reference's last token, and
     * returns the token that follows so the caller can look for BEGIN or a semicolon.
     */
    private Token parseIntoVar(Parser parser, Context context)
    {
        Token t = parser.getNextNonwhiteToken();
        if (t == null || t.type != TokenType.COLON)
        {
            throw new ParseException(t, "%script#parser.needExecIntoVar",
                    utility.getScriptName(), Keyword.INTO);
        }
        intoVariable = Expression.variableExpr(parser, context, this);
        lastTokenOfOptions = parser.getLastToken();

        t = parser.getNextNonwhiteToken();
        return t;
    }

    private Token parseBeginEndBlock(Parser parser, Context context)
    {
        // The block is parsed in its own child Context up to END; this context is kept so that
        // ExecIntoHandler can build a run-time context from it for each line.
        blockParseContext = new Context(context);
        statements = Statement.parseStatements(parser, blockParseContext,
                EnumSet.of(Keyword.END));

        return parser.getLastToken();
    }

    /* (non-Javadoc)
     * @see com.mimerio.script.Statement#parse(com.mimerio.parser.Parser, com.mimerio.script.Context)
     */
    @Override
    public void parse(Parser parser, Context context)
        throws ParseException
    {
        // For a LOAD or SHOW statement, a second keyword (DATA or INFO) must follow the verb, and
        // it becomes part of the utility name.
        Token verbToken = parser.getNextNonwhiteToken();
        Token subToken = null;
        switch (type)
        {
            default:
                break;
            case LOAD:
                subToken = parser.getNextNonwhiteToken();
                if (subToken == null || subToken.type != TokenType.KEYWORD ||
                        subToken.keyword != Keyword.DATA)
                {
                    throw new ParseException("%script#parser.execExpectData", subToken);
                }
                break;
            case SHOW:
                subToken = parser.getNextNonwhiteToken();
                if (subToken == null || subToken.type != TokenType.KEYWORD ||
                        subToken.keyword != Keyword.INFO)
                {
                    throw new ParseException("%script#parser.execExpectInfo", subToken);
                }
                break;
        }

        String utilityName;
        if (subToken == null)
        {
            // The name is the type, the verb keyword and, if present, the sub-keyword, separated
            // by spaces; for a LOAD statement it has the form "LOAD <verb> DATA".
            utilityName = String.format("%1$s %2$s", type, verbToken.keyword);
        }
        else
        {
            utilityName = String.format("%1$s %2$s %3$s",
                    type, verbToken.keyword, subToken.keyword);
        }
        utility = Utility.findByName(utilityName);
        if (utility == null)
        {
            throw new ParseException(subToken == null ? verbToken : subToken,
                    "%script#parser.execUnknownUtility", utilityName);
        }
        Class<?>[] parameterTypes = utility.getParameterTypes();

        // If the first parameter is a string, this is the server to connect to...

        int firstOption = 0;
        Token t;
        // A leading String parameter names the server; firstOption then skips it in the option
        // loop below.
        if (parameterTypes.length >= 1 && parameterTypes[0] == String.class)
        {
            firstOption++;
            t = parser.getNextNonwhiteToken();
            if (t == null)
            {
                throw new ParseException("%script#parser.connectDatabase", t);
            }
            switch (t.type)
            {
                // Colon form: the next token is taken as a literal name, with Unicode literals
                // converted and delimited identifiers undelimited.
                case COLON:
                    t = parser.getNextNonwhiteToken();
                    if (t == null)
                    {
                        throw new ParseException("%script#parser.connectDatabase", t);
                    }
                    switch (t.type)
                    {
                        case STRING_CONST:
                        case IDENTIFIER:
                        case KEYWORD:
                            stringValue = t.value;
                            break;
                        case UNICODE_CONST:
                        case UNICODE_CONST2:
                            stringValue = CharUtil.convertUnicodeLiteral(t.value);
                            break;
                        case DELIM_IDENT:
                            stringValue = CharUtil.undelimitIdentifier(t.value);
                            break;
                        default:
                            throw new ParseException("%script#parser.connectDatabase", t);
                    }
                    break;
                // A host expression reference is parsed up to its closing parenthesis.
                case HOSTEXPRREF:
                    stringExpr = new Expression(this);
                    stringExpr.parse(parser, context, EnumSet.of(TokenType.CLOSE_PAREN));
                    break;
                // Any other token starts an ordinary expression, so it is pushed back for the
                // expression parser.
                default:
                    parser.pushBack(t);
                    stringExpr = new Expression(this);
                    stringExpr.parse(parser, context, null);
                    break;
            }
        }
        // If parsing the server expression already consumed the terminating semicolon, the
        // statement ends here.
        t = parser.getLastToken();
        if (t != null && t.type == TokenType.SEMI_COLON)
        {
            updateLength(t);
            return;
        }
        t = parser.getNextNonwhiteToken();

        // INTO may come straight after the server string, before any options.
        if (t != null && t.type == TokenType.KEYWORD && t.keyword == Keyword.INTO)
        {
            t = parseIntoVar(parser, context);
        }
        if (t == null || t.type != TokenType.SEMI_COLON)
        {
            // Skip comma after connection string (if specified)
            if ((stringExpr != null || stringValue != null) && t != null && t.type == TokenType.COMMA)
            {
                // Just skip it
            }
            else
            {
                // Skip optional keywords: WITH, WHERE, USING.
                parser.pushBack(t);
                // The token after any WITH/WHERE/USING is pushed back so the option loop reads it
                // as the first key.
                t = parser.skipOptionalKeywords(EnumSet.of(Keyword.WITH, Keyword.WHERE, Keyword.USING));
                parser.pushBack(t);
            }
            // For each non-String parameter, the do-while reads key = value pairs for as long as a
            // comma follows a value.
            for (int i = firstOption; i < parameterTypes.length; i++)
            {
                do
                {
                    t = parser.getNextNonwhiteToken();
                    if (t == null)
                    {   // We are looking for: keyword = value ... but we got end of script!
                        throw new ParseException("%script#parser.execKeyValue", t);
                    }
                    // See if we have a key
                    boolean keyFound = false;
                    switch (t.type)
                    {
                        default:
                            throw new ParseException("%script#parser.execIdent", t);
                        case IDENTIFIER:
                        case DELIM_IDENT:
                        case KEYWORD:
                        case STRING_CONST:
                        case UNICODE_CONST:
                        case UNICODE_CONST2:
                            // Key name as identifier or string
                            String value = t.value;
                            if (t.type == TokenType.KEYWORD)
                            {
                                // BEGIN after an earlier INTO ends the options: the length stops
                                // at the last option, the block is parsed, and t = null ends the
                                // loop.
                                if (intoVariable != null && t.keyword == Keyword.BEGIN)
                                {
                                    // Found BEGIN and we already had an INTO
                                    updateLength(lastTokenOfOptions);
                                    parseBeginEndBlock(parser, context);
                                    t = null;
                                    break;
                                }
                                // INTO inside the option list ends it too; the variable is read
                                // and a BEGIN right after it starts the block.
                                if (intoVariable == null && t.keyword == Keyword.INTO)
                                {
                                    t = parseIntoVar(parser, context);

                                    if (t != null && t.type == TokenType.KEYWORD &&
                                            t.keyword == Keyword.BEGIN)
                                    {
                                        parseBeginEndBlock(parser, context);
                                    }
                                    t = null;
                                    break;
                                }
                            }
                            else if (t.type == TokenType.UNICODE_CONST ||
                                    t.type == TokenType.UNICODE_CONST2)
                            {
                                if (t.type != TokenType.KEYWORD)
                                {
                                    value = CharUtil.convertUnicodeLiteral(value);
                                }
                            }
                            else if (t.type == TokenType.DELIM_IDENT)
                            {
                                value = CharUtil.undelimitIdentifier(value);
                            }
                            // The key must name a scriptable member of this parameter's class, as
                            // ClassUtil.findScriptable reports; the error quotes the raw token
                            // text.
                            if (!ClassUtil.findScriptable(parameterTypes[i], value))
                            {
                                throw new ParseException(t, "%script#parser.execInvalidKey", t.value);
                            }
                            // The key is stored before its value is parsed; an ASSIGN must come
                            // next.
                            keys.add(value);

                            t = parser.getNextNonwhiteToken();
                            if (t == null || t.type != TokenType.ASSIGN)
                            {
                                throw new ParseException("%script#parser.assign", t);
                            }
                            keyFound = true;
                            break;
                    }
                    if (keyFound)
                    {
                        // We now need a value
                        t = parser.getNextNonwhiteToken();
                        if (t == null)
                        {   // We were looking for pairs of (keyword = value) and got "a Keyword" followed by end of script!
                            throw new ParseException("%script#parser.execKeyValue", t);
                        }
                        switch (t.type)
                        {
                            // A host expression value is parsed up to its closing parenthesis,
                            // then the next token is read to check for a comma.
                            case HOSTEXPRREF:
                            {
                                Expression expr = new Expression(this);
                                expr.parse(parser, context, EnumSet.of(TokenType.CLOSE_PAREN));
                                expressions.add(expr);

                                lastTokenOfOptions = parser.getLastToken();
                                t = parser.getNextNonwhiteToken();
                                break;
                            }
                            // The token after the colon is read only to report end of script
                            // early, then pushed back for the variable parser.
                            case COLON:
                            {
                                t = parser.getNextNonwhiteToken();
                                if (t == null)
                                {
                                    throw new ParseException("%script#parser.variableRef", t);
                                }
                                parser.pushBack(t);
                                Expression expr = Expression.variableExpr(parser, context, this);
                                expressions.add(expr);

                                // The last token read while parsing the value is kept as the
                                // statement's end and is checked for a comma below.
                                lastTokenOfOptions = t = parser.getLastToken();
                                break;
                            }
                            default:
                            {
                                parser.pushBack(t);
                                Expression expr = new Expression(this);
                                expr.parse(parser, context, null);
                                expressions.add(expr);

                                lastTokenOfOptions = t = parser.getLastToken();
                                break;
                            }
                        }
                    }
                    // A comma keeps the pair loop going; any other token ends this parameter's
                    // list.
                    if (t != null)
                    {
                        if (t.type == TokenType.COMMA)
                        {
                            t = parser.getNextNonwhiteToken();
                        }
                        else
                        {
                            t = null;
                        }
                    }
                } while (t != null);
            }
            // The token that ended the options may be BEGIN (after an earlier INTO) or INTO (with
            // a block maybe after it).
            t = parser.getLastToken();

            if (intoVariable != null && t != null && t.type == TokenType.KEYWORD &&
                    t.keyword == Keyword.BEGIN)
            {
                // The statement's length stops at the last option, so the block is not counted in
                // it.
                updateLength(lastTokenOfOptions);
                parser.getNextNonwhiteToken();
                t = parseBeginEndBlock(parser, context);
            }
            else if (intoVariable == null && t != null && t.type == TokenType.KEYWORD &&
                    t.keyword == Keyword.INTO)
            {
                parser.getNextNonwhiteToken();
                t = parseIntoVar(parser, context);

                if (t != null && t.type == TokenType.KEYWORD && t.keyword == Keyword.BEGIN)
                {
                    t = parseBeginEndBlock(parser, context);
                }
            }
        }
        // Make sure we got an END or a semi-colon
        if (t != null && t.type == TokenType.KEYWORD && t.keyword == Keyword.END)
        {
            // The INTO...BEGIN...END handling is done above.
            return;
        }
        if (t != null && t.type == TokenType.SEMI_COLON)
        {
            updateLength(t);
            return;
        }
        // Anything other than END or a semicolon here is reported as a missing semicolon.
        throw new ParseException("%script#parser.semicolon", t);
    }

    /**
     * Feeds utility output to the query context's displayer one whole line at a time, keeping any
     * unfinished line in buf until a later chunk ends it. It also reports cancellation: isAborted
     * is true only when the query is cancelled and the utility can be cancelled, and abort throws
     * CancelException.
     */
    private static class DisplayerOutputHandler
        implements UtilityOutputHandler.LogTextCallback,
            UtilityOutputHandler.TaskWrapper
    {
        private QueryContext queryContext;
        private Utility utility;
        private StringBuilder buf = new StringBuilder();

        public DisplayerOutputHandler(QueryContext queryContext, Utility utility)
        {
            this.queryContext = queryContext;
            this.utility = utility;
        }
        @Override
        public boolean isAborted()
        {
            return (queryContext.cancel && utility.isCancelable());
        }
        @Override
        public void abort()
        {
            throw CancelException.getInstance();
        }
        @Override
        public void displayNextText(String nextText)
        {
            // Split nextText into individual lines.

            // If output is suppressed then we don't accumulate it into the buffer.
            if (queryContext.suppressOutput)
            {
                // With output suppressed nothing is buffered, so flush after the run shows nothing
                // either.
                return;
            }

            // Example: with "ab" buffered and chunk "c\nde\n\nf", it shows "abc", then "de", then
            // "" for the empty line, and keeps "f" in buf.
            int start = 0;
            int ix = -1;
            while ((ix = nextText.indexOf('\n', start)) >= 0)
            {
                if (ix > start)
                {
                    // Append the partial line that came in this receive.
                    buf.append(nextText, start, ix);
                }
                // Send this line to the displayer.
                queryContext.displayer.display(buf.toString());
                buf.delete(0, buf.length());
                // Point to the next line
                start = ix + 1;
            }
            if (start < nextText.length())
            {
                buf.append(nextText, start, nextText.length());
            }
        }
        /**
         * Called after the utility's output ends, so a last line with no newline is still shown.
         */
        public void flush()
        {
            // Do we have a partial line remaining in our buffer?
            if (buf.length() > 0)
            {
                // Send this partial line to the displayer.
                queryContext.displayer.display(buf.toString());
            }
        }
    }

    /* (non-Javadoc)
     * @see com.mimerio.script.Statement#execute(com.mimerio.script.Context)
     */
    @Override
    protected void execute(Context context)
    {
        try
        {
            // Builds one value per parameter: a String parameter gets the server string, every
            // other parameter gets an object built from the key names and the evaluated
            // expressions.
            Class<?> parameterTypes[] = utility.getParameterTypes();
            Object values[] = new Object[parameterTypes.length];
            for (int i = 0; i < parameterTypes.length; i++)
            {
                if (parameterTypes[i] == String.class)
                {
                    values[i] = stringExpr == null ? stringValue : stringExpr.evaluate(context);
                    continue;
                }
                // Every non-String parameter receives the full keys list and the results of all
                // the expressions.
                List<Object> objValues = new ArrayList<Object>();
                for (Expression expr : expressions)
                {
                    Object value = expr.evaluate(context);
                    if (value instanceof Variable)
                    {
                        Variable var = (Variable)value;
                        // Array variables are passed as string arrays and structures are rejected.
                        if (var.isArray())
                        {
                            objValues.add(var.getStringArray());
                            continue;
                        }
                        if (var.isStructure())
                        {
                            throw new IllegalArgumentException(
                                Intl.formatString("script#parser.execNotStruct",
                                var.name));
                        }
                        continue;
                    }
                    objValues.add(value);
                }
                values[i] = ClassUtil.createAndSetValues(parameterTypes[i], keys, objValues);
            }
            QueryContext queryContext = context.queryContext;
            long startTime = 0;
            // The start time is taken only when run times are displayed; it is used again after
            // the output has been shown.
            if (queryContext.doRuntime)
            {
                startTime = Environment.highResTimer();
            }
            InstanceObject instObj = queryContext.getInstanceObject();
            RemoteFileUploader uploader = null;
            boolean allStarted = true;
            switch (utility)
            {
            // For VWLOAD, parameter 1 holds the load options. A readable local file is used when
            // the instance is local or supports remote upload; otherwise the name is resolved on
            // the instance.
            case VWLOAD:
                {
                    VWLoadOptions3_5 vwLoadOptions = (VWLoadOptions3_5)values[1];
                    boolean isLocalInstance = instObj.isLocalInstance();
                    boolean isRemoteUploadSupported = instObj.isRemoteUploadSupported();
                    LoadFileObject[] files = new LoadFileObject[vwLoadOptions.filenames.length];
                    for (int i = 0; i < vwLoadOptions.filenames.length; i++)
                    {
                        String filename = vwLoadOptions.filenames[i];
                        File f = new File(filename);
                        boolean isLocalFile = false;
                        // Only look for a client-side file if it can be used directly or uploaded
                        if (isLocalInstance || isRemoteUploadSupported)
                        {
                            isLocalFile = f.exists() && f.isFile() && f.canRead();
                        }

                        if (isLocalFile)
                        {
                            FileObject fo = FileObjectManager.getFileObject(null, f);
                            files[i] = new LoadFileObject(fo, isLocalInstance, isLocalInstance);
                        }
                        else
                        {
                            FileObject fo = FileObjectManager.getFileObject(instObj, filename);
                            files[i] = new LoadFileObject(fo, true, isLocalInstance);
                        }
                    }
                    uploader = new RemoteFileUploader(instObj, files, vwLoadOptions.cluster);
                    // start reports whether all uploads began; on an upload error the uploader is
                    // cleaned up and the error is thrown, so the utility never runs.
                    allStarted = uploader.start();
                    if (uploader.uploadError != null)
                    {
                        uploader.cleanup();
                        throw uploader.uploadError;
                    }
                    // Fix the actual filename
                    for (int i = 0; i < vwLoadOptions.filenames.length; i++)
                    {
                        // Each filename is replaced by the name the LoadFileObject reports, and
                        // the utility receives these names.
                        vwLoadOptions.filenames[i] = files[i].getFileName();
                    }
                    break;
                }
            }
            // The INTO handler must be installed before the utility runs so that its output lines
            // reach it; the finally below closes it.
            Displayer intoHandler = intoVariable == null ?
                    null : new ExecIntoHandler(context, this);
            try
            {
                // If not every upload started, the utility is skipped, but the finally still
                // cleans up and restores the displayer.
                if (allStarted)
                {
                    if (uploader != null)
                    {
                        uploader.continueUpload();
                    }
                    UtilityProcessHandle handle = utility.execute(instObj, values);
                    DisplayerOutputHandler outputHandler = new DisplayerOutputHandler(queryContext, utility);
                    UtilityOutputHandler.Options options = new UtilityOutputHandler.Options();
                    options.blocking = utility.useBlockingReads();
                    options.task = outputHandler;
                    UtilityOutputHandler handler =
                        new UtilityOutputHandler(instObj.getInst(), handle, outputHandler, options);
                    handler.showProcessOutput();
                    // Sends any last line that had no newline.
                    outputHandler.flush();
                    if (queryContext.doRuntime)
                    {
                        // Seconds are timer ticks divided by the timer's resolution; for example
                        // 2,500,000 ticks at 1,000,000 per second give 2.5 seconds, shown with a
                        // row count of 0.
                        long elapsedTime = Environment.highResTimer() - startTime;
                        double elapsedSecs =
                            ((double)elapsedTime) / Environment.highResTimerResolution();
                        queryContext.displayer.displayRows(0, elapsedSecs);
                    }
                    queryContext.displayer.breakDisplay(); // Make sure output is flushed
                }
            }
            finally
            {
                if (uploader != null)
                {
                    uploader.cleanup();
                }
                if (intoHandler != null)
                {
                    intoHandler.close();
                }
            }
        }
        catch (Throwable ex)
        {
            throw new ExecutionException(ex);
        }
    }
}
