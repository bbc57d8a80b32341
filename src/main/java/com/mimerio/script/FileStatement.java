/*
 * Parses and runs script statements that work on local files and directories: CREATE, OPEN, CLOSE,
 * READ, WRITE, DELETE and SEEK. The static create factory picks a nested subclass from the
 * statement keyword. Each subclass's parse fills the shared fields (name, remote and directory
 * flags, access modes, format options, descriptor variable, into variables) with the static parse
 * helpers. Its execute then evaluates them against a Context. OPEN and CREATE store a FileVar in
 * the descriptor variable, READ and WRITE use it, and CLOSE takes it out and clears the variable,
 * so a descriptor must be opened before it is read, written or closed.
 */
package com.mimerio.script;

import com.mimerio.csv.CSVException;
import com.mimerio.csv.CSVRecord;
import com.mimerio.csv.Delimiter;
import com.mimerio.csv.Quotes;
import com.mimerio.parser.Keyword;
import com.mimerio.parser.ParseException;
import com.mimerio.parser.Parser;
import com.mimerio.parser.Token;
import com.mimerio.parser.TokenType;
import com.mimerio.query.Inputter;
import com.mimerio.util.CharUtil;
import com.mimerio.util.ExceptionUtil;
import com.mimerio.util.Intl;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Handle parsing and execution of file statements
 */
public class FileStatement extends Statement
{

    /**
     * Access mode keywords.
     */
    public enum AccessMode
    {
        /**
         * Each access mode is tied to the parser keyword that names it, so the parser can map a
         * keyword to a mode with findFromKeyword.
         */
        READ(Keyword.READ),
        WRITE(Keyword.WRITE),
        APPEND(Keyword.APPEND),
        RANDOM(Keyword.RANDOM);

        /**
         * Matched by identity in findFromKeyword; fixed by the constructor and never changed.
         */
        private Keyword associatedKeyword;

        AccessMode(Keyword keyword)
        {
            this.associatedKeyword = keyword;
        }

        /**
         * Scans values() in declaration order and returns the first mode bound to the keyword; for
         * example Keyword.APPEND gives APPEND. Any keyword not listed throws
         * IllegalArgumentException with a localized message that includes the keyword's name.
         */
        public static AccessMode findFromKeyword(Keyword keyword)
        {
            for (AccessMode mode : values())
            {
                if (mode.associatedKeyword == keyword)
                    return mode;
            }
            throw new IllegalArgumentException(
                    Intl.formatString("script#parser.illegalAccessMode",
                                      keyword.name()));
        }
    }

    /**
     * File format keywords.
     */
    public enum FileFormat
    {
        /**
         * Each format is tied to the parser keyword that names it, in the same way as AccessMode.
         */
        TEXT(Keyword.TEXT),
        BINARY(Keyword.BINARY),
        DELIMITED(Keyword.DELIMITED);

        /**
         * Matched by identity in findFromKeyword and set only by the constructor.
         */
        private Keyword associatedKeyword;

        FileFormat(Keyword keyword)
        {
            this.associatedKeyword = keyword;
        }

        /**
         * Scans values() and returns the format bound to the keyword, for example
         * Keyword.DELIMITED gives DELIMITED; any other keyword throws IllegalArgumentException
         * with a localized message.
         */
        public static FileFormat findFromKeyword(Keyword keyword)
        {
            for (FileFormat format : values())
            {
                if (format.associatedKeyword == keyword)
                    return format;
            }
            throw new IllegalArgumentException(
                    Intl.formatString("script#parser.illegalFileFormat",
                                      keyword.name()));
        }
    }

    // Variable fields
    boolean isRemote = false;
    /**
     * True for DIRECTORY forms, set by parseRemoteFileDirectoryName or by READ's own keyword
     * parsing; it decides which branch parse and execute take.
     */
    boolean isDirectory = false;
    /**
     * Holds a bare name taken literally. parseName sets either this or fileNameExpr, and
     * getFileName prefers this one.
     */
    String fileNameString;
    /**
     * Evaluated to a string at execution time, so a variable or string expression can supply a
     * different name on each run.
     */
    Expression fileNameExpr;
    /**
     * Filled and checked by parseAccessAndFormatModes; it only ever holds one of the six allowed
     * combinations.
     */
    Set<AccessMode> accessModes;
    FileFormat fileFormat;
    /**
     * Left null unless a CHARSET option is given.
     */
    Charset fileCharset; // if specified
    Quotes quote;
    Delimiter delimiter;
    /**
     * The ':variable' expression after INTO, FROM, TO or FILE. At run time it resolves to the
     * variable that holds the FileVar.
     */
    Expression fileDescVarExpr;
    /**
     * Parallel to intoTypes: entry i of each list describes the same target, and parseIntoVars
     * keeps both lists the same length.
     */
    List<Expression> intoVariables;
    List<Inputter.Type> intoTypes;

    /**
     * Reads the file or directory name. A bare identifier or keyword is a literal name unless the
     * context already knows a variable by that name, in which case it is parsed as an expression.
     * For example, with no variable called log, the token log becomes fileNameString "log". String
     * and Unicode constants are always parsed as expressions.
     */
    private static void parseName(FileStatement stmt,
                                  Parser parser,
                                  Context context)
    {
        Token nameToken = parser.getNextNonwhiteToken();
        // A null token means the input ended where a name was required.
        if (nameToken == null)
            throw new ParseException("%script#parser.expectName", nameToken);
        switch (nameToken.type)
        {
        case IDENTIFIER:
        case DELIM_IDENT:
        case PREDEF_IDENT:
        case KEYWORD:
            // Only when no variable resolves does the raw token text become the literal file name.
            if (context.findVariable(nameToken.value, true) == null)
            {
                stmt.fileNameString = nameToken.value;
                break;
            }
            // Name is a variable, so push back and parse as an expression
            parser.pushBack(nameToken);
            stmt.fileNameExpr = new Expression(stmt);
            stmt.fileNameExpr.parse(parser, context, null);
            break;
        // Quoted names go through the expression parser so that escapes and any operators after
        // the constant are handled.
        case STRING_CONST:
        case UNICODE_CONST:
        case UNICODE_CONST2:
            parser.pushBack(nameToken);
            stmt.fileNameExpr = new Expression(stmt);
            stmt.fileNameExpr.parse(parser, context, null);
            break;
        default:
            // Numbers, operators and punctuation can't start a name.
            throw new ParseException("%script#parser.expectName", nameToken);
        }
    }

    /**
     * Parses '[REMOTE|LOCAL] FILE name' or, when allowDirectory, '[REMOTE|LOCAL] FILE|DIRECTORY
     * name'. Leaving out the prefix and writing LOCAL both leave isRemote false.
     */
    private static void parseRemoteFileDirectoryName(FileStatement stmt,
                                                     Parser parser,
                                                     Context context,
                                                     boolean allowDirectory)
    {
        stmt.isRemote = parser.checkAndSkipNextKeyword(EnumSet.of(Keyword.REMOTE));
        // LOCAL is only looked for when REMOTE is absent, and it is just skipped because local is
        // the default.
        if (!stmt.isRemote)
            parser.checkAndSkipNextKeyword(EnumSet.of(Keyword.LOCAL));
        // isDirectory becomes true only when the required keyword is DIRECTORY. Without
        // allowDirectory, DIRECTORY fails as a missing FILE keyword.
        if (allowDirectory)
            stmt.isDirectory = parser.requireNextKeyword(EnumSet.of(Keyword.FILE, Keyword.DIRECTORY)) == Keyword.DIRECTORY;
        else
            parser.requireNextKeyword(EnumSet.of(Keyword.FILE));
        parseName(stmt, parser, context);
    }

    /**
     * Parses '[WITH|FOR mode[, mode...] [ACCESS]] [AS|,|;] format [WITH option[, option...]]'.
     * When no modes are given it uses WRITE for create and READ for open. It checks the mode
     * combination, resets every format option to its default, then overrides the defaults from the
     * option list. The token after the format or options is pushed back for the caller.
     */
    private static void parseAccessAndFormatModes(FileStatement stmt, Parser parser, boolean isCreate)
    {
        stmt.accessModes = EnumSet.noneOf(AccessMode.class);
        // Read ahead: if it isn't WITH or FOR it stays in t and is treated as the start of the
        // format part below.
        Token t = parser.getNextNonwhiteToken();
        if (t != null && t.type == TokenType.KEYWORD &&
            (t.keyword == Keyword.WITH || t.keyword == Keyword.FOR))
        {
            // continue re-enters the loop after a comma. Any other token leaves the switch, and
            // the break below ends the loop.
            while (true) // continues after a comma, exited by the break after the switch
            {
                t = parser.getNextNonwhiteToken();
                if (t == null || t.type != TokenType.KEYWORD)
                    throw new ParseException("%script#parser.needAccessMode", t);
                switch (t.keyword)
                {
                case READ:
                case WRITE:
                case APPEND:
                case RANDOM:
                    // The set ignores repeats, so 'FOR READ, READ' gives the same modes as 'FOR
                    // READ'.
                    stmt.accessModes.add(AccessMode.findFromKeyword(t.keyword));

                    t = parser.getNextNonwhiteToken();
                    if (t != null && t.type == TokenType.COMMA)
                        continue;
                    // The token that wasn't a comma goes back, so t holds the token after an
                    // optional ACCESS keyword, which is then tested for AS.
                    parser.pushBack(t);
                    t = parser.skipOptionalKeywords(EnumSet.of(Keyword.ACCESS));
                    break;
                default:
                    throw new ParseException("%script#parser.needAccessMode", t);
                }
                break;
            }
        }
        else
            stmt.accessModes.add(isCreate ? AccessMode.WRITE : AccessMode.READ);

        // Check for valid mode combinations
        if (!stmt.accessModes.equals(EnumSet.of(AccessMode.READ)) &&
            !stmt.accessModes.equals(EnumSet.of(AccessMode.WRITE)) &&
            !stmt.accessModes.equals(EnumSet.of(AccessMode.WRITE, AccessMode.APPEND)) &&
            !stmt.accessModes.equals(EnumSet.of(AccessMode.READ, AccessMode.WRITE)) &&
            !stmt.accessModes.equals(EnumSet.of(AccessMode.READ, AccessMode.WRITE, AccessMode.APPEND)) &&
            !stmt.accessModes.equals(EnumSet.of(AccessMode.RANDOM)))
            throw new ParseException(t, "%script#parser.invalidAccessModes",
                                    stmt.accessModes);

        // And create can't have read access
        if (isCreate && stmt.accessModes.contains(AccessMode.READ))
            throw new ParseException(t, "%script#parser.invalidAccessModes",
                                    stmt.accessModes);

        // Fill in defaults for rest of file options
        stmt.fileFormat = FileFormat.TEXT;
        // Null means no charset was named; it is reset here so a re-parse can't keep an old value.
        stmt.fileCharset = null;
        stmt.quote = Quotes.DOUBLE;
        stmt.delimiter = Delimiter.COMMA;

        // Check for optional AS or comma/semicolon and then start of format modes
        if (t != null && t.type == TokenType.KEYWORD && t.keyword == Keyword.AS)
            t = parser.getNextNonwhiteToken();
        else if (t != null && (t.type == TokenType.COMMA || t.type == TokenType.SEMI_COLON))
            t = parser.getNextNonwhiteToken();

        // A format keyword is required at this point; anything else, including end of input,
        // throws needFileFormat.
        if (t != null && t.type == TokenType.KEYWORD)
        {
            switch (t.keyword)
            {
            case TEXT:
            case BINARY:
            case DELIMITED:
                stmt.fileFormat = FileFormat.findFromKeyword(t.keyword);
                // The token after the format is either WITH, which starts the options, or is
                // pushed back at the end of this case.
                t = parser.getNextNonwhiteToken();
                // Check for optional WITH
                if (t != null && t.type == TokenType.KEYWORD && t.keyword == Keyword.WITH)
                {
                    // Each pass parses one 'NAME = value' option. An option given twice keeps the
                    // later value. Options are accepted whatever the format is.
                    while (true) // exited when no comma follows an option
                    {
                        t = parser.getNextNonwhiteToken();
                        if (t == null || t.type != TokenType.KEYWORD)
                            throw new ParseException("%script#parser.expectFileOptions", t);
                        switch (t.keyword)
                        {
                        // CHARSET = name; the name is resolved now, so an unknown charset is a
                        // parse error and not a run-time one.
                        case CHARSET:
                            t = parser.getNextNonwhiteToken();
                            if (t == null || t.type != TokenType.ASSIGN)
                                throw new ParseException("%script#parser.execKeyValue", t);
                            t = parser.getNextNonwhiteToken();
                            if (t == null)
                                throw new ParseException("%script#parser.execKeyValue", t);
                            switch (t.type)
                            {
                                case IDENTIFIER:
                                case DELIM_IDENT:
                                case KEYWORD:
                                case STRING_CONST:
                                case UNICODE_CONST:
                                case UNICODE_CONST2:
                                    // Unicode constant tokens hold literal syntax that must be
                                    // converted to the real string; other token kinds use their
                                    // text as is.
                                    String charsetName = t.type == TokenType.UNICODE_CONST ||
                                                         t.type == TokenType.UNICODE_CONST2 ?
                                                         CharUtil.convertUnicodeLiteral(t.value) : t.value;
                                    stmt.fileCharset = CharUtil.lookupCharset(charsetName);
                                    if (stmt.fileCharset == null)
                                        throw new ParseException(t, "%script#parser.invalidCharsetName", charsetName);
                                    break;
                                default:
                                    throw new ParseException("%script#parser.execKeyValue", t);
                            }
                            break;

                        // DELIMITER = value; Delimiter.fromString returns null for text it doesn't
                        // accept, which becomes invalidDelimiter.
                        case DELIMITER:
                            t = parser.getNextNonwhiteToken();
                            if (t == null || t.type != TokenType.ASSIGN)
                                throw new ParseException("%script#parser.execKeyValue", t);
                            t = parser.getNextNonwhiteToken();
                            if (t == null)
                                throw new ParseException("%script#parser.execKeyValue", t);
                            switch (t.type)
                            {
                                case IDENTIFIER:
                                case DELIM_IDENT:
                                case KEYWORD:
                                case STRING_CONST:
                                case UNICODE_CONST:
                                case UNICODE_CONST2:
                                    String delimiter = t.type == TokenType.UNICODE_CONST ||
                                                       t.type == TokenType.UNICODE_CONST2 ?
                                                       CharUtil.convertUnicodeLiteral(t.value) : t.value;
                                    stmt.delimiter = Delimiter.fromString(delimiter);
                                    if (stmt.delimiter == null)
                                        throw new ParseException(t, "%script#parser.invalidDelimiter", delimiter);
                                    break;
                                default:
                                    throw new ParseException("%script#parser.execKeyValue", t);
                            }
                            break;

                        // QUOTE = value, handled like DELIMITER; text Quotes.fromString doesn't
                        // accept becomes invalidQuote.
                        case QUOTE:
                            t = parser.getNextNonwhiteToken();
                            if (t == null || t.type != TokenType.ASSIGN)
                                throw new ParseException("%script#parser.execKeyValue", t);
                            t = parser.getNextNonwhiteToken();
                            if (t == null)
                                throw new ParseException("%script#parser.execKeyValue", t);
                            switch (t.type)
                            {
                                case IDENTIFIER:
                                case DELIM_IDENT:
                                case KEYWORD:
                                case STRING_CONST:
                                case UNICODE_CONST:
                                case UNICODE_CONST2:
                                    String quote = t.type == TokenType.UNICODE_CONST ||
                                                   t.type == TokenType.UNICODE_CONST2 ?
                                                   CharUtil.convertUnicodeLiteral(t.value) : t.value;
                                    stmt.quote = Quotes.fromString(quote);
                                    if (stmt.quote == null)
                                        throw new ParseException(t, "%script#parser.invalidQuote", quote);
                                    break;
                                default:
                                    throw new ParseException("%script#parser.execKeyValue", t);
                            }
                            break;

                        default:
                            throw new ParseException("%script#parser.expectFileOptions", t);
                        }
                        // A comma means another option follows. Any other token ends the list and
                        // is pushed back below.
                        t = parser.getNextNonwhiteToken();
                        if (t == null || t.type != TokenType.COMMA)
                            break;
                    }
                }
                // Returns the unconsumed token so that parseFileDesc can read INTO, or the
                // statement-end check can see the end.
                parser.pushBack(t);
                break;
            default:
                throw new ParseException("%script#parser.needFileFormat", t);
            }
        }
        else
            throw new ParseException("%script#parser.needFileFormat", t);
    }
    
    /**
     * Requires exactly 'leadingKeyword : variable', for example 'INTO :f', 'FROM :f', 'TO :f' or
     * 'FILE :f', and stores the variable expression as fileDescVarExpr.
     */
    private static void parseFileDesc(FileStatement stmt,
                                      Parser parser,
                                      Context context,
                                      Keyword leadingKeyword)
    {
        Token t = parser.getNextNonwhiteToken();
        if (t == null || t.type != TokenType.KEYWORD || t.keyword != leadingKeyword)
            throw new ParseException(t, "%script#parser.expectKeyColonVar", leadingKeyword);
        t = parser.getNextNonwhiteToken();
        if (t == null || t.type != TokenType.COLON)
            throw new ParseException(t, "%script#parser.expectKeyColonVar", leadingKeyword);
        stmt.fileDescVarExpr = Expression.variableExpr(parser, context, stmt);
    }

    /**
     * Parses 'startingKeyword :var[:type][, :var[:type]...]' into the parallel intoVariables and
     * intoTypes lists. It returns the token that ended the list, already taken from the parser, so
     * the caller must deal with it. For example 'INTO :a, :b:INT BEGIN' gives variables a and b
     * with types STRING and INT and returns the BEGIN token. With no ':var' after the keyword, or
     * a comma not followed by a colon, it throws needExecIntoVar.
     */
    private static Token parseIntoVars(FileStatement stmt,
                                       Parser parser,
                                       Context context,
                                       boolean allowType,
                                       Keyword startingKeyword)
    {
        parser.requireNextKeyword(EnumSet.of(startingKeyword));
        stmt.intoVariables = new ArrayList<>();
        stmt.intoTypes = new ArrayList<>();

        Token t = parser.getNextNonwhiteToken();
        while (t != null && t.type == TokenType.COLON)
        {
            stmt.intoVariables.add(Expression.variableExpr(parser, context, stmt));
            t = parser.getNextNonwhiteToken();
            // Targets without a type suffix receive the text unconverted.
            Inputter.Type intoType = Inputter.Type.STRING;
            // When allowType is false a second colon isn't read as a type; it ends the list and is
            // returned to the caller.
            if (allowType && t != null && t.type == TokenType.COLON)
            {
                Token t2 = parser.getNextNonwhiteToken();
                if (t2 == null)
                    throw new ParseException("%script#parser.typeInfo", t2);
                switch (t2.type)
                {
                case IDENTIFIER:
                case DELIM_IDENT:
                case KEYWORD:
                    try
                    {
                        intoType = Inputter.Type.findType(t2.value);
                    }
                    catch (IllegalArgumentException iae)
                    {
                        // The lookup's message is reused, so an unknown type name is reported at
                        // the type token.
                        throw new ParseException(iae.getMessage(), t2);
                    }
                    t = parser.getNextNonwhiteToken();
                    break;
                default:
                    throw new ParseException("%script#parser.typeIdentifier", t2);
                }
            }
            stmt.intoTypes.add(intoType);
            // Any token other than a comma ends the list; a comma must be followed by another
            // ':var'.
            if (t == null || t.type != TokenType.COMMA)
                return t;
            t = parser.getNextNonwhiteToken();
        }
        throw new ParseException(t, "%script#parser.needExecIntoVar", stmt.type, startingKeyword);
    }

    // Assign value to an into variable.
    private static void assignIntoVar(Variable intoVar,
                                      Inputter.Type type,
                                      String value)
    {
        // Handle each type
        switch (type)
        {
            // For an array the element at lastIndex is written and value mirrors it. This is the
            // same for every type below.
            case STRING:
                if (intoVar.isArray())
                {
                    intoVar.values[intoVar.lastIndex] = value;
                    intoVar.value = value;
                }
                else
                    intoVar.value = value;
                break;

            // The conversion from text is done by CharUtil.getBooleanValue.
            case BOOL:

                // Parse the boolean value.
                Boolean boolVal = CharUtil.getBooleanValue(value);

                if (intoVar.isArray())
                {
                    intoVar.values[intoVar.lastIndex] = boolVal;
                    intoVar.value = boolVal;
                }
                else
                    intoVar.value = boolVal;
                break;

            // Byte.valueOf reads decimal text in the range -128 to 127; for example "127" works
            // and "128" throws NumberFormatException. The Read statement doesn't catch it, so it
            // reaches the caller.
            case BYTE:

                // Put the value into a byte
                Byte byteVal = Byte.valueOf(value);

                if (intoVar.isArray())
                {
                    intoVar.values[intoVar.lastIndex] = byteVal;
                    intoVar.value = byteVal;
                }
                else
                    intoVar.value = byteVal;
                break;

            // The range is -32768 to 32767; text out of range or not an integer throws
            // NumberFormatException.
            case SHORT:

                // Put the value into a short
                Short shortVal = Short.valueOf(value);

                if (intoVar.isArray())
                {
                    intoVar.values[intoVar.lastIndex] = shortVal;
                    intoVar.value = shortVal;
                }
                else
                    intoVar.value = shortVal;
                break;

            // For example "42" gives 42, while "4.2" or null text throws NumberFormatException, as
            // Integer.valueOf does.
            case INT:

                // Put the value into a integer
                Integer intVal = Integer.valueOf(value);

                if (intoVar.isArray())
                {
                    intoVar.values[intoVar.lastIndex] = intVal;
                    intoVar.value = intVal;
                }
                else
                    intoVar.value = intVal;
                break;

            // Accepts the full 64-bit signed range; other text throws NumberFormatException.
            case LONG:

                // Put the value into a long
                Long longVal = Long.valueOf(value);

                if (intoVar.isArray())
                {
                    intoVar.values[intoVar.lastIndex] = longVal;
                    intoVar.value = longVal;
                }
                else
                    intoVar.value = longVal;
                break;

            // Float.valueOf also accepts exponent forms, for example "1.5e3" gives 1500.0.
            case FLOAT:

                // Put the value into a float
                Float floatVal = Float.valueOf(value);

                if (intoVar.isArray())
                {
                    intoVar.values[intoVar.lastIndex] = floatVal;
                    intoVar.value = floatVal;
                }
                else
                    intoVar.value = floatVal;
                break;

            // Same parsing rules as FLOAT but with double precision.
            case DOUBLE:

                // Put the value into a double
                Double doubleVal = Double.valueOf(value);

                if (intoVar.isArray())
                {
                    intoVar.values[intoVar.lastIndex] = doubleVal;
                    intoVar.value = doubleVal;
                }
                else
                    intoVar.value = doubleVal;
                break;

            // BigDecimal keeps the exact digits and scale, so "1.50" stays 1.50 with scale 2 and
            // isn't rounded to binary.
            case DECIMAL:

                // Put the value into a BigDecimal
                BigDecimal decVal = new BigDecimal(value);

                if (intoVar.isArray())
                {
                    intoVar.values[intoVar.lastIndex] = decVal;
                    intoVar.value = decVal;
                }
                else
                    intoVar.value = decVal;
                break;

            // Any other type leaves the variable unchanged.
            default:
                break;
        }
    }

    // Get the file name for the statement
    private static String getFileName(FileStatement stmt,
                                      Context context)
    {
        // The literal name wins over the expression. The expression is evaluated each time this is
        // called, and null is returned when neither is set.
        String fileName = null;
        if (stmt.fileNameString != null)
            fileName = stmt.fileNameString;
        else if (stmt.fileNameExpr != null)
            fileName = stmt.fileNameExpr.evaluateToString(context);
        return fileName;
    }

    // Open local file (assumed stream mode)
    private static FileVar openCreateLocalFile(FileStatement stmt,
                                               boolean isCreate,
                                               Context context)
    {
        // The name is resolved at execution time, and the FileVar opens its streams from the
        // statement's modes, format and options.
        String fileName = getFileName(stmt, context);
        FileVar fileVar = new FileVar(context, stmt, fileName);
        fileVar.openLocalStreams(stmt);
        return fileVar;
    }

    /**
     * Class to handle parsing and execution of CREATE statement
     */
    public static class Create extends FileStatement
    {
        /**
         * Parses and runs CREATE FILE and CREATE DIRECTORY.
         */
        public Create(Token stmtToken)
        {
            super(stmtToken);
        }

        /**
         * The directory form ends after its name. The file form also needs modes and format and
         * 'INTO :variable'.
         */
        @Override
        public void parse(Parser parser, Context context)
                throws ParseException
        {
            // FILE/DIRECTORY name
            parseRemoteFileDirectoryName(this, parser, context, true);

            // Check for optional WITH or FOR then read/write access modes and optional AS format
            if (!isDirectory)
            {
                parseAccessAndFormatModes(this, parser, true);

                // INTO :variable
                parseFileDesc(this, parser, context, Keyword.INTO);
            }
            checkStatementEnd(parser, !isDirectory);
        }

        /**
         * A remote directory returns at once. A local directory is created on disk without
         * touching any descriptor. A local file is created and opened, then stored in the
         * descriptor. A remote file stores null.
         */
        @Override
        public void execute(Context context)
        {
            // Update current keyword in query context
            context.queryContext.currentKeyword = isDirectory ? Keyword.CREATEDIRECTORY :
                                                                Keyword.CREATEFILE;

            FileVar fileVar = null;
            if (isRemote)
            {
                if (isDirectory)
                    return;
            }
            else
            {
                // Local directories are handled entirely here and return before any descriptor
                // work.
                if (isDirectory)
                {
                    // Not remote directory, so do it locally
                    String dirName = getFileName(this, context);
                    try
                    {
                        Path path = FileSystems.getDefault().getPath(dirName);
                        // createDirectories also creates missing parents, so "a/b/c" creates a,
                        // a/b and a/b/c as needed, and an existing directory isn't an error.
                        Files.createDirectories(path);
                        return;
                    }
                    catch (IOException ioe)
                    {
                        // I/O failures become script-level ExpressionExceptions that carry the
                        // exception text.
                        throw new ExpressionException(this,
                                "%script#expr.fileError", ExceptionUtil.toString(ioe));
                    }
                }
                // Not remote or directory, so do it locally
                fileVar = openCreateLocalFile(this, true, context);
            }

            // Assign to the file descriptor variable (don't expect arrays here)
            Variable fileDescVar = fileDescVarExpr.evaluateToVariable(context, false, true);
            // An array descriptor is left unchanged.
            if (!fileDescVar.isArray())
            {
                // A non-null value means the descriptor already holds an open file; the new
                // FileVar is not stored.
                if (fileDescVar.value != null)
                    throw new ExpressionException(this, "%script#expr.fileVarAlreadyOpen", fileDescVar.name);
                fileDescVar.value = fileVar;
            }
        }
    }

    /**
     * Class to handle parsing and execution of CLOSE statement
     */
    public static class Close extends FileStatement
    {
        /**
         * Parses and runs CLOSE FILE :variable.
         */
        public Close(Token stmtToken)
        {
            super(stmtToken);
        }

        @Override
        public void parse(Parser parser, Context context)
                throws ParseException
        {
            parseFileDesc(this, parser, context, Keyword.FILE);
            checkStatementEnd(parser, true);
        }

        /**
         * Takes the FileVar out of the descriptor and clears the variable before closing, so the
         * variable is already free if closing fails. An array descriptor or an empty one raises
         * fileVarNotOpen.
         */
        @Override
        public void execute(Context context)
        {
            // Update current keyword in query context
            context.queryContext.currentKeyword = type;

            // Get the file descriptor variable (don't expect arrays here)
            // and clear it
            Variable fileDescVar = fileDescVarExpr.evaluateToVariable(context, false, true);
            FileVar fileVar = null;
            if (!fileDescVar.isArray())
            {
                // A descriptor holding anything other than a FileVar fails this cast with
                // ClassCastException.
                fileVar = (FileVar)fileDescVar.value;
                fileDescVar.value = null;
            }

            // Close streams
            if (fileVar == null)
                throw new ExpressionException(this, "%script#expr.fileVarNotOpen", fileDescVar.name);
            fileVar.closeStreams(this);
        }
    }

    /**
     * Class to handle parsing and execution of OPEN statement
     */
    public static class Open extends FileStatement
    {
        /**
         * Parses and runs OPEN, which opens an existing file and stores it in a descriptor.
         */
        public Open(Token stmtToken)
        {
            super(stmtToken);
        }

        /**
         * Grammar: '[REMOTE|LOCAL] FILE name [WITH|FOR modes [ACCESS]] [AS|,|;] format [WITH
         * options] INTO :variable'. Here the format keyword is required and directories are not
         * allowed.
         */
        @Override
        public void parse(Parser parser, Context context)
                throws ParseException
        {
            // [REMOTE|LOCAL] FILE name
            parseRemoteFileDirectoryName(this, parser, context, false);

            // WITH or FOR then read/write access modes and optional AS format
            parseAccessAndFormatModes(this, parser, false);

            // INTO :variable
            parseFileDesc(this, parser, context, Keyword.INTO);
            checkStatementEnd(parser, true);
        }

        /**
         * The descriptor variable is resolved first and the local file is opened next. The
         * already-open check runs after the file is opened, and a remote open stores null.
         */
        @Override
        public void execute(Context context)
        {
            // Update current keyword in query context
            context.queryContext.currentKeyword = type;

            Variable fileDescVar = fileDescVarExpr.evaluateToVariable(context, false, true);

            FileVar fileVar = null;
            if (!isRemote)
                fileVar = openCreateLocalFile(this, false, context);

            // Assign to the file descriptor variable (don't expect arrays here)
            if (!fileDescVar.isArray())
            {
                // A descriptor that already holds a value is refused instead of being overwritten.
                if (fileDescVar.value != null)
                    throw new ExpressionException(this, "%script#expr.fileVarAlreadyOpen", fileDescVar.name);
                fileDescVar.value = fileVar;
            }
        }
    }

    /**
     * Class to handle parsing and execution of DELETE statement
     */
    public static class Delete extends FileStatement
    {
        /**
         * Parses DELETE FILE or DELETE DIRECTORY with an optional REMOTE or LOCAL prefix.
         */
        public Delete(Token stmtToken)
        {
            super(stmtToken);
        }

        @Override
        public void parse(Parser parser, Context context)
                throws ParseException
        {
            // FILE/DIRECTORY name
            parseRemoteFileDirectoryName(this, parser, context, true);
            checkStatementEnd(parser, true);
        }

        /**
         * Only records the current keyword.
         */
        @Override
        public void execute(Context context)
        {
            // Update current keyword in query context
            context.queryContext.currentKeyword = isDirectory ? Keyword.DELETEDIRECTORY :
                                                                Keyword.DELETEFILE;
        }
    }

    /**
     * Class to handle parsing and execution of READ statement
     */
    public static class Read extends FileStatement
    {
        // Local variables
        private boolean isLineMode = false;
        /**
         * Set by 'WITH PATTERN expr', which is accepted only in directory mode.
         */
        private Expression patternExpr = null;
        /**
         * A Context derived from the parse context when the statement has a block. Each pass at
         * execution builds a fresh Context from it.
         */
        private Context blockParseContext = null;
        /**
         * Null when no BEGIN ... END block follows the into list.
         */
        private List<Statement> statements = null;

        public Read(Token stmtToken)
        {
            super(stmtToken);
        }

        /**
         * Grammar: 'READ LINE FROM :f INTO ...', 'READ FROM :f INTO ...', or 'READ [LOCAL|REMOTE]
         * DIRECTORY name [WITH PATTERN expr] INTO ... BEGIN ... END'. LINE excludes the directory
         * forms.
         */
        @Override
        public void parse(Parser parser, Context context)
                throws ParseException
        {
            // READ [LINE|DIRECTORY|LOCAL DIRECTORY|REMOTE DIRECTORY]
            if (parser.checkAndSkipNextKeyword(EnumSet.of(Keyword.LINE)))
                isLineMode = true;
            else
            {
                // LOCAL or REMOTE must be followed by DIRECTORY here, unlike the FILE or DIRECTORY
                // choice in CREATE and DELETE.
                if (parser.checkAndSkipNextKeyword(EnumSet.of(Keyword.LOCAL)))
                {
                    isDirectory = true;
                    parser.requireNextKeyword(EnumSet.of(Keyword.DIRECTORY));
                }
                else if (parser.checkAndSkipNextKeyword(EnumSet.of(Keyword.REMOTE)))
                {
                    isDirectory = true;
                    isRemote = true;
                    parser.requireNextKeyword(EnumSet.of(Keyword.DIRECTORY));
                }
                else if (parser.checkAndSkipNextKeyword(EnumSet.of(Keyword.DIRECTORY)))
                    isDirectory = true;
            }

            // If READ DIRECTORY
            if (isDirectory)
            {
                // Parse the name and optional WITH PATTERN
                parseName(this, parser, context);
                // check for WITH PATTERN
                if (parser.checkAndSkipNextKeyword(EnumSet.of(Keyword.WITH)))
                {
                    // PATTERN is required once WITH is seen; the pattern itself is a full
                    // expression.
                    parser.requireNextKeyword(EnumSet.of(Keyword.PATTERN));
                    patternExpr = new Expression(this);
                    patternExpr.parse(parser, context, null);
                }
            }
            else
            {
                // FROM :variable
                parseFileDesc(this, parser, context, Keyword.FROM);
            }

            // Get the into variables
            Token t = parseIntoVars(this, parser, context, !isDirectory, Keyword.INTO);

            // A following BEGIN ... END block is executed repeatedly;
            // directory mode requires one.
            updateLength(parser);
            // Type suffixes are only allowed for file reads, so directory mode collects plain
            // STRING targets. The token returned by parseIntoVars decides whether a block follows.
            if (t != null && t.type == TokenType.KEYWORD && t.keyword == Keyword.BEGIN)
            {
                // The block is parsed in its own Context so that its declarations don't go into
                // the enclosing context.
                blockParseContext = new Context(context);
                statements = parseStatements(parser, blockParseContext, EnumSet.of(Keyword.END));
            }
            else if (isDirectory)
                throw new ParseException("%script#parser.expectBeginEndBlock", t);
        }

        /**
         * In directory mode execution only records the keyword. File mode fills the into variables
         * from the descriptor's FileVar and, with a block, repeats until end of file or BREAK.
         */
        @Override
        public void execute(Context context)
        {
            // Update current keyword in query context
            context.queryContext.currentKeyword = isDirectory ? Keyword.READDIRECTORY :
                                                                Keyword.READFILE;

            if (!isDirectory)
            {
                // Get the file descriptor variable (don't expect arrays here)
                Variable fileDescVar = fileDescVarExpr.evaluateToVariable(context, false, true);
                FileVar fileVar = null;
                if (!fileDescVar.isArray())
                    fileVar = (FileVar)fileDescVar.value;
                // An empty descriptor, an array descriptor or one closed by CLOSE gives
                // fileVarNotOpen.
                if (fileVar == null)
                    throw new ExpressionException(this, "%script#expr.fileVarNotOpen", fileDescVar.name);

                // Need to do one pass, even if no block and looping if there is. Only LINE mode
                // reads, so without it the block never runs, as at end of file.
                boolean hasBlock = isLineMode && statements != null && statements.size() > 0;
                // Without a block the body runs once. With a block it loops until a read hits end
                // of file, a BREAK is caught, or an exception escapes.
                do
                {
                    // Read from the file, assigning the into variables
                    try
                    {
                        switch (fileVar.fileFormat)
                        {
                        case TEXT:
                            if (isLineMode)
                            {
                                // Each into variable takes its own line, so 'INTO :a, :b' reads
                                // two lines in a row, a gets the first and b the second.
                                for (int i = 0; i < intoVariables.size(); ++i)
                                {
                                    String line = fileVar.reader.readLine();
                                    // With a block, end of file ends the whole statement at once,
                                    // even when earlier variables already got lines in this pass.
                                    // Without a block the null line is passed on to assignIntoVar.
                                    if (hasBlock && line == null)
                                        return;
                                    Variable intoVar = intoVariables.get(i).evaluateToVariable(context, false, true);
                                    assignIntoVar(intoVar, intoTypes.get(i), line);
                                }
                            }
                            break;

                        case DELIMITED:
                            if (isLineMode)
                            {
                                // One record per pass fills every into variable from its fields in
                                // order.
                                CSVRecord record = fileVar.csvReader.getNextRecord();
                                // With a block, end of file ends the statement before any variable
                                // is touched.
                                if (hasBlock && record == null)
                                    return;
                                for (int i = 0; i < intoVariables.size(); ++i)
                                {
                                    Variable intoVar = intoVariables.get(i).evaluateToVariable(context, false, true);
                                    // A record with fewer fields than into variables sets the
                                    // remaining variables to null, and fields beyond the variables
                                    // are ignored. For example, "a,b" read into :x, :y, :z gives z
                                    // = null. At end of file, without a block, all are null.
                                    if (record == null || i >= record.size())
                                    {
                                        // The chained assignment clears both the array element at
                                        // lastIndex and the mirrored value.
                                        if (intoVar.isArray())
                                            intoVar.values[intoVar.lastIndex] = intoVar.value = null;
                                        else
                                            intoVar.value = null;
                                    }
                                    else
                                    {
                                        String field = record.get(i);
                                        Inputter.Type type = intoTypes.get(i);
                                        assignIntoVar(intoVar, type, field);
                                    }
                                }
                            }
                            break;
                        }
                    }
                    catch (IOException | CSVException ex)
                    {
                        // Only I/O and CSV errors are wrapped here; number conversion errors from
                        // assignIntoVar pass through unwrapped.
                        throw new ExpressionException(this, "%script#expr.fileError", ExceptionUtil.toString(ex));
                    }

                    // Execute statements
                    if (hasBlock)
                    {
                        // A new Context for each pass, built from the block's parse context and
                        // the running context, so no per-pass state carries over.
                        Context localContext = new Context(blockParseContext, context);
                        try
                        {
                            executeStatements(statements, localContext, false);
                        }
                        catch (BreakException bex)
                        {
                            // BREAK ends the READ statement. CONTINUE just drops through to the
                            // next read.
                            return;
                        }
                        catch (ContinueException cex)
                        {
                            // Keep going
                        }
                    }
                } while (hasBlock);
            }
        }
    }

    /**
     * Class to handle parsing and execution of WRITE statement
     */
    public static class Write extends FileStatement
    {
        // Local variables
        private boolean isLineMode = false;
        /**
         * Set by 'USING expr'; it is parsed only when LINE isn't given.
         */
        private Expression formatExpr = null;
        /**
         * Holds one entry per written value, with null for an empty value between commas.
         */
        private List<Expression> expressions = new ArrayList<>();

        public Write(Token stmtToken)
        {
            super(stmtToken);
        }

        /**
         * Grammar: 'WRITE [LINE] TO :f [USING format] [FROM] value, value, ... ;'. The value list
         * may be empty when a semicolon follows at once.
         */
        @Override
        public void parse(Parser parser, Context context)
                throws ParseException
        {
            // WRITE LINE
            if (parser.checkAndSkipNextKeyword(EnumSet.of(Keyword.LINE)))
                isLineMode = true;

            // TO :variable
            parseFileDesc(this, parser, context, Keyword.TO);
            // Check for leading USING or FROM
            if (!isLineMode && parser.checkAndSkipNextKeyword(EnumSet.of(Keyword.USING)))
            {
                formatExpr = new Expression(this);
                formatExpr.parse(parser, context, null);
            }

            // Parse write values into list of expressions.
            Token t = parser.skipOptionalKeywords(EnumSet.of(Keyword.FROM));
            // The list ends at a semicolon or end of input. A comma met where a value should start
            // adds a null entry for an empty value.
            if (t == null || t.type != TokenType.SEMI_COLON)
            {
                while (t != null)
                {
                    if (t.type == TokenType.SEMI_COLON)
                    {
                        // Setting t to null ends the loop, because the semicolon ends the
                        // statement.
                        t = null;
                        break;
                    }
                    else if (t.type == TokenType.COMMA)
                    {
                        // Empty value
                        expressions.add(null);
                        t = parser.getNextNonwhiteToken();
                    }
                    else
                    {
                        parser.pushBack(t);
                        Expression expr = new Expression(this);
                        // The expression stops at a comma or semicolon, so each value is one list
                        // item.
                        expr.parse(parser, context, EnumSet.of(TokenType.COMMA, TokenType.SEMI_COLON));
                        expressions.add(expr);
                        // If the expression ended on the statement's semicolon the list is done;
                        // otherwise the next token starts the next item or is a comma.
                        t = parser.getLastToken();
                        if (t == null || t.type != TokenType.SEMI_COLON)
                            t = parser.getNextNonwhiteToken();
                        else
                            t = null;
                    }
                }
            }
            updateLength(parser);
        }

        /**
         * Looks up the FileVar the same way as READ, then writes by file format and mode. TEXT has
         * three modes: LINE (one joined line), USING (formatted output), or plain values written
         * back to back. DELIMITED writes one CSV record in LINE mode.
         */
        @Override
        public void execute(Context context)
        {
            // Update current keyword in query context
            context.queryContext.currentKeyword = type;

            // Get the file descriptor variable (don't expect arrays here)
            Variable fileDescVar = fileDescVarExpr.evaluateToVariable(context, false, true);
            FileVar fileVar = null;
            if (!fileDescVar.isArray())
                fileVar = (FileVar)fileDescVar.value;
            if (fileVar == null)
                throw new ExpressionException(this, "%script#expr.fileVarNotOpen", fileDescVar.name);

            // Write to the file
            switch (fileVar.fileFormat)
            {
            case TEXT:
                try
                {
                    if (isLineMode)
                    {
                        // What's written is the concatenation of all values in a single line
                        StringBuilder buf = new StringBuilder();
                        // Create the line from the values
                        for (Expression expr : expressions)
                        {
                            // Empty entries are skipped. StringBuilder.append writes a null value
                            // as the text "null", so values 1 and "x" give the line "1x".
                            if (expr != null)
                                buf.append(expr.evaluate(context));
                        }
                        // Write the line
                        fileVar.writer.write(buf.toString());
                        fileVar.writer.newLine();
                    }
                    else if (formatExpr != null)
                    {
                        // Create argument array
                        Object[] args = new Object[expressions.size()];
                        for (int i = 0; i < expressions.size(); ++i)
                        {
                            Expression expr = expressions.get(i);
                            if (expr == null)
                                args[i] = null;
                            else
                                args[i] = expr.evaluate(context);
                        }
                        // Get format string
                        String formatString = formatExpr.evaluateToString(context);
                        // Format
                        String output = String.format(formatString, args);
                        // If any newlines, output multiple lines
                        output = output.replaceAll("\\r\\n", "\n");
                        // String.format turns %n into the platform line separator, so CRLF is
                        // first reduced to LF and each LF is then written as writer.newLine(). For
                        // example "a\nb\n" writes "a", a newline, "b" and a newline. "a\nb" writes
                        // no final newline, and a lone CR is left as is.
                        int index = output.indexOf('\n');
                        boolean anyLineBreaks = index >= 0;
                        if (!anyLineBreaks)
                            fileVar.writer.write(output);
                        else
                        {
                            fileVar.writer.write(output.substring(0, index));
                            fileVar.writer.newLine();
                            ++index;
                            int next;
                            // Each pass writes the text up to the next LF plus a newline and moves
                            // index past that LF. The loop stops when the text is used up or no LF
                            // remains.
                            while (index < output.length() && (next = output.indexOf('\n', index)) >= 0)
                            {
                                fileVar.writer.write(output.substring(index, next));
                                fileVar.writer.newLine();
                                ++next;
                                index = next;
                            }
                            // Text after the last LF is written without a newline after it.
                            if (index < output.length())
                                fileVar.writer.write(output.substring(index));
                        }
                    }
                    else
                    {
                        // Just print values concatenated together with no whitespace separating items
                        for (Expression expr : expressions)
                        {
                            // Here null values are written as empty text, unlike LINE mode, where
                            // a null value appears as "null".
                            Object value = expr == null ? null : expr.evaluate(context);
                            fileVar.writer.write(value == null ? "" : value.toString());
                        }
                    }
                }
                catch (IOException ioe)
                {
                    throw new ExpressionException(this,
                            "%script#expr.fileError", ExceptionUtil.toString(ioe));
                }
                break;

            case DELIMITED:
                // Each value becomes one field of a single record, and empty entries become null
                // fields; the CSV writer formats the record.
                if (isLineMode)
                {
                    // Create the line from the values
                    CSVRecord record = new CSVRecord();
                    for (Expression expr : expressions)
                    {
                        if (expr == null)
                            record.add(null);
                        else
                            record.add(expr.evaluate(context));
                    }
                    // Write the line
                    try
                    {
                        fileVar.csvWriter.writeNextRecord(record);
                    }
                    catch (CSVException ex)
                    {
                        // CSV write failures become ExpressionExceptions that carry the exception
                        // text.
                        throw new ExpressionException(this,
                                "%script#expr.fileError", ExceptionUtil.toString(ex));
                    }
                }
                break;
            }
        }
    }

    /**
     * Class to handle parsing and execution of SEEK statement
     */
    public static class Seek extends FileStatement
    {
        /**
         * Handles the SEEK keyword.
         */
        public Seek(Token stmtToken)
        {
            super(stmtToken);
        }

        @Override
        public void parse(Parser parser, Context context)
                throws ParseException
        {
        }

        /**
         * Only records the current keyword.
         */
        @Override
        public void execute(Context context)
        {
            // Update current keyword in query context
            context.queryContext.currentKeyword = type;
        }
    }

    /**
     * Being private, it can only be called from within this class, so the nested statement
     * classes, made through create, are the only instances.
     */
    private FileStatement(Token stmtToken)
    {
        super(stmtToken);
    }

    /**
     * Maps the statement keyword to a new subclass instance: READ, WRITE, CLOSE, CREATE, DELETE,
     * OPEN or SEEK. A null token, a token without a keyword, or any other keyword gives null.
     */
    public static Statement create(Token stmtToken)
    {
        if (stmtToken != null && stmtToken.keyword != null)
        {
            switch (stmtToken.keyword)
            {
            case READ:
                return new Read(stmtToken);
            case WRITE:
                return new Write(stmtToken);
            case CLOSE:
                return new Close(stmtToken);
            case CREATE:
                return new Create(stmtToken);
            case DELETE:
                return new Delete(stmtToken);
            case OPEN:
                return new Open(stmtToken);
            case SEEK:
                return new Seek(stmtToken);
            default:
                break;
            }
        }
        return null;
    }
}
