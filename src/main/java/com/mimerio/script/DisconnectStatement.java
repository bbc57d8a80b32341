/*
 * Parses the DISCONNECT script statement and, when it runs, asks the query context to disconnect,
 * passing a flag that says whether ALL was named. parse reads an optional FROM, then CURRENT or
 * ALL, then an optional semicolon, and stores the flag that execute later hands to disconnect.
 */
package com.mimerio.script;

import com.mimerio.parser.Keyword;
import com.mimerio.parser.ParseException;
import com.mimerio.parser.Parser;
import com.mimerio.parser.Token;
import com.mimerio.parser.TokenType;

/**
 * DISCONNECT [[FROM] [CURRENT | ALL]] ;
 */
public class DisconnectStatement extends Statement
{
    /**
     * Constructor
     */
    public DisconnectStatement(Token stmtToken)
    {
        super(stmtToken);
    }

    /**
     * True only after parse reads ALL; a bare DISCONNECT or DISCONNECT CURRENT leaves it false, so
     * those act the same at run time.
     */
    private boolean fromAll = false;

    /* (non-Javadoc)
     * @see com.mimerio.script.Statement#parse(com.mimerio.parser.Parser, com.mimerio.script.Context)
     */
    @Override
    public void parse(Parser parser, Context context)
        throws ParseException
    {
        Token t = parser.getNextNonwhiteToken();
        if (t == null)
        {
            throw new ParseException("%script#parser.disconnectSomething", t);
        }
        // A semicolon straight after DISCONNECT ends the statement here, without updateLength
        // being called.
        if (t.type == TokenType.SEMI_COLON)
        {
            return;
        }
        if (t.type == TokenType.KEYWORD && t.keyword == Keyword.FROM)
        {
            t = parser.getNextNonwhiteToken();
        }
        if (t == null || t.type != TokenType.KEYWORD ||
                (t.keyword != Keyword.CURRENT && t.keyword != Keyword.ALL))
        {
            throw new ParseException("%script#parser.disconnectCurrentAll", t);
        }
        // FROM CURRENT and CURRENT give false, FROM ALL and ALL give true.
        fromAll = t.keyword == Keyword.ALL;
        t = parser.getNextNonwhiteToken();
        // A token after CURRENT/ALL that is not a semicolon is returned to the parser for the next
        // statement to read; only a semicolon becomes part of this statement's length.
        if (t == null || t.type != TokenType.SEMI_COLON)
        {
            parser.pushBack(t);
        }
        else
        {
            updateLength(t);
        }
    }

    /* (non-Javadoc)
     * @see com.mimerio.script.Statement#execute(com.mimerio.script.Context)
     */
    @Override
    protected void execute(Context context)
    {
        context.queryContext.disconnect(fromAll);
    }
}
