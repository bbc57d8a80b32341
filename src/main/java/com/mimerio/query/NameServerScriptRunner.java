package com.mimerio.query;

import com.mimerio.IIapi;
import com.mimerio.object.InstanceObject;
import com.mimerio.util.Intl;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

/*==============================================================================*

 *  DESCRIPTION:                                                                *
 *  NameServerScriptRunner runs a script that can only contain certain          *
 *  commands, particularly "[Show|Create|Destroy] [Global|Private] ...".        *
 *==============================================================================*
 */
public class NameServerScriptRunner implements Runnable {

    /*
     *  CLASS DATA
     */

    private InstanceObject  instObj         = null;
    /**
     * Opened with a FileReader in run(), so it uses the platform default charset; a missing file
     * is reported through the displayer, not thrown.
     */
    private String          fileName        = null;
    /**
     * Receives both query rows and error messages; its isTabular() flag decides whether rows
     * arrive as Object[] or as one String.
     */
    private Displayer       resultDisplayer = null;

    // Set to TRUE if we encounter any 'Create' or 'Destroy' commands and they
    // finish their jobs successfully.
    private boolean         anyModify       = false;

    /*
     *  DEFINED PATTERNS
     */

    private static Pattern      whitespacePattern   = Pattern.compile("\\s+");


    /*
     *  LOCAL FINALS
     */

    private static final String GLOBAL_WORD     = "Global";
    /**
     * isProperAbbreviation compares the input's upper-cased first character to the keyword's first
     * character as written, so each of these keywords must begin with an upper-case letter.
     */
    private static final String PRIVATE_WORD    = "Private";
    private static final String SHOW_VERB       = "Show";
    private static final String CREATE_VERB     = "Create";
    private static final String DESTROY_VERB    = "Destroy";


    /*==========================================================================*
     *  METHOD:     NameServerScriptRunner()                                   *
     *--------------------------------------------------------------------------*
     *  DESCRIPTION:                                                            *
     *  Constructor.                                                            *
     *                                                                          *
     *  PARAMETERS:                                                             *
     *  <IN>                                                                    *
     *  InstanceObject instObj          The instance object used to run         *
     *      commands and query local databases.                                 *
     *  String fileName                 The script file name.                  *
     *  Displayer resultDisplayer       interface to display the result of each *
     *      select.                                                             *
     *==========================================================================*/
    public NameServerScriptRunner(
        final InstanceObject    instObj,
        final String            fileName,
        final Displayer         resultDisplayer
    )
    {
        this.instObj = instObj;
        this.fileName = fileName;
        this.resultDisplayer = resultDisplayer;
    }


        /*==========================================================================*
         *  METHOD:     isProperAbbreviation()                                     *
         *--------------------------------------------------------------------------*
         *  DESCRIPTION:                                                            *
         *  checks if specified user input is a proper abbreviation for the given   *
         *  keyword.  keywords may be abbreviated down to the first character       *
         *                                                                          *
         *  RETURNS:    true if the input is a proper abbreviation.                 *
         *==========================================================================*/
    private boolean isProperAbbreviation(final String userInput, final String keyword)
    {
        //  Just make sure 'userInput' is a proper abbreviation.  It may be
        //  shorter than the keyword.
        if (userInput.equalsIgnoreCase(keyword)) {
            // A full match in any case succeeds without the character loop.
            return true;
        }

        // parts[0] is never empty here, since it comes from splitting a trimmed, non-empty line,
        // so charAt(0) has a character to read.
        if ( Character.toUpperCase( userInput.charAt( 0 )) == keyword.charAt( 0 ) )
        {
            // Input longer than the keyword cannot abbreviate it, and this check also keeps
            // keyword.charAt(i) below in range.
            if (userInput.length() > keyword.length()) {
                return false;
            }

            // Each remaining character must match ignoring case; for example "cre" against
            // "Create" passes C, r/R and e/E and returns true, while "Cx" fails at x.
            for (int i = 1; i < userInput.length(); i++) {
                if (Character.toUpperCase( userInput.charAt( i )) != Character.toUpperCase( keyword.charAt( i ) ) ) {
                    return false;
                }
            }

            return true;
        }

        // First character differs, so no abbreviation; "x" against "Show" ends here.
        return false;
    }

    /*==========================================================================*
     *  CLASS:     ScriptQueryHandler                                           *
     *--------------------------------------------------------------------------*
     *  DESCRIPTION:                                                            *
     *  Handler for each query.                          *
     *==========================================================================*/
    private class ScriptQueryHandler extends QueryHandler {

        /**
         * Holds the same InstanceObject the outer runner was built with, since run() passes it in.
         */
        private InstanceObject  instObj = null;


              /*==========================================================================*
               *  METHOD:     ScriptQueryHandler()                                       *
               *--------------------------------------------------------------------------*
               *  DESCRIPTION:                                                            *
               *  Constructor.                                                            *
               *                                                                          *
               *  PARAMETERS:                                                             *
               *  <IN>                                                                    *
               *  InstanceObject instObj          The instance object used to run queries.*
               *==========================================================================*/
        public ScriptQueryHandler(final InstanceObject instObj)
        {
            this.instObj = instObj;
        }

        /*==========================================================================*
           *  METHOD:     getQuery()                                                  *
           *--------------------------------------------------------------------------*
           *  DESCRIPTION:                                                            *
           *  Gets the query text to send to the server.                              *
           *                                                                          *
           *  RETURNS:    the query text.                                             *
           *==========================================================================*/
        @Override
        public String getQuery(final Object obj)
        {
            // The context object is the trimmed script line, so the query text sent is that line
            // unchanged.
            return obj.toString();
        }

        /*==========================================================================*
         *  METHOD:     run()                                                       *
         *--------------------------------------------------------------------------*
         *  DESCRIPTION:                                                            *
         *  Runs the given query against the Name Server.                           *
         *==========================================================================*/
        public void run(final String query)
        {
            // Passes the same database-name marker that QueryConnection.getConnection treats as a
            // name server connection.
            run(this.instObj, query, "*** Name Server ***");
        }

        /*==========================================================================*
         *  METHOD:     run()                                                       *
         *--------------------------------------------------------------------------*
         *  DESCRIPTION:                                                            *
         *  Runs the given query against the Name Server, telling whether results  *
         *  are expected.                                                           *
         *==========================================================================*/
        public void run(final String query, final boolean expectResults)
        {
            // Create and Destroy lines call this with false, since they produce no rows.
            run(this.instObj, query, "*** Name Server ***", expectResults);
        }

        /*==========================================================================*
         *  METHOD:     process()                                                   *
         *--------------------------------------------------------------------------*
         *  DESCRIPTION:                                                            *
         *  Processes the data from a query result row.  All the column values are  *
         *  provided as an array of DataValue. And row contains all the values seen *
         *  for the current row. The context object is the same as was passed to    *
         *  run().                                                                  *
         *                                                                          *
         *  RETURNS:    true                                                        *
         *==========================================================================*/
        @Override
        protected boolean process(final IIapi.DataValue[] data, final Object obj)
        {
            // Only one of buf or array is allocated, chosen by the displayer's mode, and a new one
            // is allocated for every row.
            StringBuilder   buf         = null;
            Object[]        array       = null;
            boolean         isTabular   = resultDisplayer.isTabular();


            if (isTabular) {
                array = new Object[data.length];
            } else {
                buf = new StringBuilder();
            }

            for (int i = 0; i < data.length; ++i)
            {
                Object value = data[i].value;
                String stringValue = value.toString();
                // Only column 0 is mapped: a single G or P in either case becomes Global or
                // Private, and any other value passes through. For example, the row g, x shows as
                // "Global x ".
                switch (i)
                {
                    case 0 :
                        if (stringValue.equalsIgnoreCase("G")) {
                            value = GLOBAL_WORD;
                            stringValue = value.toString();
                        } else if (stringValue.equalsIgnoreCase("P")) {
                            value = PRIVATE_WORD;
                            stringValue = value.toString();
                        }
                        break;

                    default :
                        break;
                }

                if (isTabular) {
                    array[i] = value;
                } else {
                    // Text mode separates values with one space and leaves a trailing space after
                    // the last one.
                    buf.append(stringValue).append(' ');
                }
            }
            if (isTabular) {
                resultDisplayer.display(array);
            } else {
                resultDisplayer.display(buf.toString());
            }
            // Returning true lets the handler go on to the next row.
            return true;
        }
    }


    /*==========================================================================*
     *  METHOD:     anyModified()                                                *
     *--------------------------------------------------------------------------*
     *  DESCRIPTION:                                                            *
     *  Tells whether modifying stmt was found with no errors. Must be called    *
     *  after completing the run() method.                                      *
     *                                                                          *
     *  RETURNS:    true if a modifying stmt was run successfully.               *
     *==========================================================================*/
    public boolean anyModified() {
        // Once any modifying line succeeds this stays true, even if later lines fail, so it is
        // only meaningful once run() has returned.
        return anyModify;
    }


    /*==========================================================================*
     *  METHOD:     run()                                                       *
     *--------------------------------------------------------------------------*
     *  DESCRIPTION:                                                            *
     *  Main implementation.                                                    *
     *==========================================================================*/
    @Override
    public void run()
    {
        // One handler is reused for every line of the script.
        ScriptQueryHandler  queryHandler = new ScriptQueryHandler(instObj);

        //  Read the script line by line, skipping comments and blank lines.
        try {
            int             lineNo      = 0;
            String          line        = null;
            String          trimmedLine = null;
            // Created inside the outer try, so failing to open the file lands in the IOException
            // handler and is displayed.
            BufferedReader  reader      = new BufferedReader(new FileReader(fileName));
            boolean         inComment   = false;


            try {
            while ((line = reader.readLine()) != null)
            {
                ++lineNo;
                if (inComment)
                {
                    int pos;
                    // A line inside a block comment with no closer is skipped entirely.
                    if ((pos = line.indexOf("*/")) < 0) {
                        continue;
                    }
                    line = line.substring(pos + 2);
                    inComment = false;
                }
                if (!inComment)
                {
                    trimmedLine = line.trim();
                    // These prefixes only mark a comment when they start the trimmed line; a # or
                    // ! later in a line is kept.
                    if (
                        (trimmedLine.isEmpty())
                        || (trimmedLine.startsWith("#"))
                        || (trimmedLine.startsWith("!"))
                        || (trimmedLine.startsWith("//"))
                    )
                    {
                        continue;
                    }
                    int pos;
                    while ((pos = trimmedLine.indexOf("/*")) >= 0)
                    {
                        int pos2;
                        if ((pos2 = trimmedLine.indexOf("*/", pos + 2)) < 0)
                        {
                            // An opener with no closer drops the whole rest of this line,
                            // including any text before the opener, because of the continue that
                            // follows.
                            inComment = true;
                            break;
                        }
                        // A comment at the very start leaves only the text after the closer.
                        if (pos == 0) {
                            trimmedLine = trimmedLine.substring(pos2 + 2);
                        } else {
                            trimmedLine = trimmedLine.substring(0, pos) + trimmedLine.substring(pos2 + 2);
                        }
                        trimmedLine = trimmedLine.trim();
                    }
                    if (inComment) {
                        continue;
                    }
                }
                int pos;
                // Any // left in the text, wherever it appears, cuts off the rest of the line.
                if ((pos = trimmedLine.indexOf("//")) >= 0) {
                    trimmedLine = trimmedLine.substring(0, pos).trim();
                }
                // nothing left once the comments are removed
                if (trimmedLine.isEmpty()) {
                    continue;
                }
                try
                {
                    String[] parts;
                    // The limit of 3 yields at most a verb, a modifier and the remainder; for
                    // example "Create Private a b" splits into Create, Private and "a b".
                    parts = NameServerScriptRunner.this.whitespacePattern.split(trimmedLine, 3);
                    // A Show line is sent whole, verb included, not only its arguments.
                    if (isProperAbbreviation(parts[0], SHOW_VERB)) {
                        queryHandler.run(trimmedLine);
                        continue;
                    } else if (
                        isProperAbbreviation(parts[0], CREATE_VERB)
                        || isProperAbbreviation(parts[0], DESTROY_VERB)
                    ) {
                        // A lone verb with no second word makes parts[1] out of range; that
                        // exception is caught below and reported like any other line error.
                        if (isProperAbbreviation(parts[1], GLOBAL_WORD))
                        {
                                // Authorization is checked before anything is sent, so an
                                // unauthorized Global line never reaches the server.
                                if (instObj.authorizedForGlobals()) {
                                    queryHandler.run(trimmedLine, false);
                                    // The flag is set only after run returns without throwing, so
                                    // a failed command leaves it unchanged.
                                    NameServerScriptRunner.this.anyModify = true;
                                } else {
                                    throw new IllegalArgumentException(Intl.getString("script#script.notAuthorizedForGlobal"));
                                }
                        }
                        else if (isProperAbbreviation(parts[1], PRIVATE_WORD))
                        {
                            queryHandler.run(trimmedLine, false);
                            NameServerScriptRunner.this.anyModify = true;
                        } else {
                            // Any second word other than a Global or Private abbreviation is
                            // rejected with a localized message naming that word.
                            throw new IllegalArgumentException(Intl.formatString("script#script.unknownModifier", parts[1]));
                        }
                    } else {
                        //  If we got here, the first keyword was neither 'Show',
                        //  'Create' nor 'Destroy'.
                        throw new IllegalArgumentException(Intl.formatString("script#script.unknownCommand", parts[0]));
                    }
                } catch (Throwable ex)
                {
                    // line may already have lost a leading comment remainder at the reassignment
                    // above. Output looks like "3. Show x" followed by "<<<
                    // IllegalArgumentException: message >>>". Catching Throwable lets the loop go
                    // on to the next line.
                    resultDisplayer.display(String.format("%1$d. %2$s", lineNo, line));
                    resultDisplayer.display(String.format("<<< %1$s: %2$s >>>", ex.getClass().getSimpleName(), ex.getMessage()));
                }
            }
            } finally {
                // Closes the file whether the loop ends normally or through an error from
                // readLine.
                reader.close();
            }
        } catch (IOException ioe) {
            // Open, read and close failures end the run, and only the exception message is shown.
            resultDisplayer.display(ioe.getMessage());
        }
    }
}
