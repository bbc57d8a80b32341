/*
 * Parses the text printed by the vwload loader into a VWLoadParseResult, one trimmed line at a
 * time, sending each line by its first character to readers for timing lines, error blocks, count
 * summaries and the elapsed-time summary. All readers share the current line, the line counter, a
 * one-line look-ahead buffer and the result being built, so an error block can consume several
 * lines and stop just before the next one. A failure on any line is recorded as a parser exception
 * instead of ending the parse. parseOutput must be called first, since it creates the scanner and
 * the result, and it ends by running the result's analysis.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.object.LoadFileObject;
import com.mimerio.util.Intl;

import java.util.Scanner;
import java.util.StringTokenizer;

import org.apache.pivot.collections.List;

/**
 * Class VWLoadOutputParser to parse output from the vwload executable.
 * <p>
 * Lines that cannot be parsed are recorded as parser exceptions in the result,
 * so partial results can still be obtained from the parse result.
 */
public class VWLoadOutputParser 
{
    
    /**
     * Once this line is seen, normal parsing ends and only the log-option hint and the
     * parallel-mode loaded count are read; see parseOutput.
     */
    public static final String ERRORS_OCCURRED_DURING_LOADING = "Error(s) occured during loading.";
    
    public static final String USE_LOG_OPTION = "Use \"-l --log\" option to gather all information about errors and rejected rows";
    
    /**
     * Exact text of the opening line; later lines starting with 'l' are read as 'loaded N records'
     * in parallel mode.
     */
    public static final String LOADING = "loading";

    public static final String POST_PROCESSING = "post processing";

    /**
     * These tokens are matched whole against whitespace-separated output, so trailing commas
     * belong to the expected token, as in 'processed 100 records, loaded 98 records, 2 errors'.
     */
    public static final String PROCESSED = "processed";

    public static final String RECORDS_COMMA = "records,";

    public static final String LOADED = "loaded";

    public static final String ERRORS = "errors";

    public static final String ELAPSED = "elapsed";

    public static final String TIME = "time";

    public static final String SECONDS_COMMA = "seconds,";

    public static final String RECORDS = "records";

    public static final String RECORD = "record";

    public static final String COLUMN = "column";

    public static final String PER = "per";

    public static final String SECOND = "second";
    
    /**
     * Only the first ten error blocks are parsed; from the eleventh on, error lines and their
     * stray input lines are skipped.
     */
    public static final int MAX_ERRORS = 10;
    
    /**
     * Once this many parser exceptions are recorded, only lines starting with 'e' are still
     * parsed.
     */
    public static final int MAX_PARSER_EXCEPTIONS = 20;
    
    public static final int INPUT_RECORD_START_INDEX = 15;
    
    private int parserExceptionCount;

    /**
     * Counts every error block seen, including those past MAX_ERRORS.
     */
    private int processedErrors;

    private boolean maxErrorsExceeded = false;

    private boolean maxParserExceptionsExceeded = false;

    /**
     * When true, parseOutput requires 'loading' as the first line before the main loop, and later
     * 'l' lines are no longer taken as the opening line.
     */
    private boolean enforceLoadingTextAsFirstLine = false;
    
    private boolean errorsOccurredDuringLoadingMessageEncountered = false;
    
    /**
     * Cleared after the first successfully parsed line; it decides whether an 'l' line is the
     * opening 'loading' line.
     */
    private boolean firstLine = true;
    
    private boolean parallelLoad = false;
    
    String line;
    
    /**
     * The line read before the current one, used by handleException to recover a counts summary
     * that ran into other text.
     */
    String previousLine;

    /**
     * Counts lines taken by nextLine, including a buffered look-ahead line once it is consumed;
     * stored on each parser exception.
     */
    int lineNumber = 0;

    /**
     * Used to replace a file name in an error with the string form of the data file of the same
     * name.
     */
    List<LoadFileObject> dataFiles;

    Scanner scanner;

    VWLoadParseResult result;
    
    // allows reading 'one ahead' on the scanner
    private String peekedLine;

    /**
     * Reused to join multi-line error text and input records; cleared before each use.
     */
    private StringBuilder builder = new StringBuilder();

    public VWLoadOutputParser(List<LoadFileObject> dataFiles)
    {
        this.dataFiles = dataFiles;
    }
    
    /**
     * Reads the next trimmed line into the look-ahead buffer and returns it, or returns null when
     * no line is left, because Scanner.nextLine throws at the end of input. Each call replaces
     * whatever was buffered before.
     */
    private String peekLine()
    {
        peekedLine = null;
        try
        {
            peekedLine = scanner.nextLine().trim();
        }
        catch (Exception e)
        {
            // there may be no further line
        }
        return peekedLine;
    }
    
    /**
     * Returns the buffered look-ahead line if there is one, otherwise reads a fresh trimmed line;
     * also shifts the current line into previousLine and counts the line. Throws
     * NoSuchElementException from the scanner when no line is left.
     */
    private String nextLine()
    {
        previousLine = line;
        lineNumber++;
        String result;
        if(peekedLine != null)
        {
            result = peekedLine;
            peekedLine = null;
        }
        else
        {
            result = scanner.nextLine().trim();
        }
        return result;
    }

    /**
     * A fresh result is built on each call, but counters, flags and the line number keep the
     * values left by any earlier call on this instance. Empty output is recorded as a single
     * parser exception and returned at once, without analysis.
     */
    public VWLoadParseResult parseOutput(String output, boolean parallelLoad)
    {
        result = new VWLoadParseResult();
        this.parallelLoad = parallelLoad;
        try
        {
            scanner = new Scanner(output);
            if (!scanner.hasNextLine())
                throw new VWLoadOutputParserException(Intl.getString("dataLoaderWizard.vwloadOutputParser.noLinesException"));
            if (enforceLoadingTextAsFirstLine)
            {                
                readInitialLine();
            }
        }
        catch (Exception ex)
        {
            handleException(ex);
            return result;
        }

        // The buffer is checked as well as the scanner, because readers and handleException can
        // leave the last line in the buffer.
        while (scanner.hasNextLine() || peekedLine != null)
        {   
            line = nextLine();
            
            // Blank lines are skipped; once the parser-exception limit is reached, so is every
            // line except those starting with 'e'.
            if (line.isEmpty() || (maxParserExceptionsExceeded && line.charAt(0) != 'e'))
            {
                // still check for the summary
                continue;
            }

            try
            {
                parseLine();
                // The errors-occurred message ends normal parsing: the remaining output is only
                // scanned for the log-option hint, and the line after that hint is read as 'loaded
                // N records'.
                if(errorsOccurredDuringLoadingMessageEncountered)
                {
                    // we need to look for the -l line and we're done
                    result.errorsOccurredDuringLoadingMessageEncountered = true;
                    while (scanner.hasNextLine() || peekedLine != null)
                    {
                        line = nextLine();
                        if(line.startsWith(USE_LOG_OPTION))
                        {
                            readParallelModeLoadedRecordCount(nextLine());
                        }
                    }
                    break;
                }
            }
            catch (Exception ex)
            {
                // A failed line is recorded, and parsing goes on with the next line.
                handleException(ex);
            }
        }
        result.performAnalysis();
        return result;

    }

    /**
     * Records a failure as a parser exception, except when the previous line holds the words of a
     * counts summary. In that case it parses the summary from 'processed' onward, joins the text
     * before 'processed' to the following line and buffers the joined text as the next line to
     * parse, recording nothing. For example, 'abcprocessed 10 records, loaded 9 records, 1 errors'
     * sets counts 10, 9 and 1, and 'abc' plus the next line is parsed next. If any step of that
     * throws, including when no next line is left, the exception is recorded as usual.
     */
    private void handleException(Exception exception)
    {
        if(previousLine != null && previousLine.contains(PROCESSED) && previousLine.contains(RECORD) && previousLine.contains(LOADED)  && previousLine.contains(ERRORS))
        {
            // likely to be a concatenated line, so read in the counts
            try
            {
                int index = previousLine.indexOf(PROCESSED);
                String recoveredLine = previousLine.substring(index);
                readCountsSummary(recoveredLine);
                
                // remove the output from the line and read the next line
                peekedLine = String.format("%1$s%2$s", previousLine.substring(0, index), nextLine());
                return;
            }
            catch(Exception e)
            {
                // not so, do the normal handling below
            }
        }
        // The class is compared exactly, so any other type, such as NoSuchElementException from a
        // line with too few tokens, is wrapped with its message and the current line number.
        if (exception.getClass() != VWLoadOutputParserException.class)
        {
            exception = new VWLoadOutputParserException(exception.getMessage(), lineNumber);
        }

        VWLoadOutputParserException parserException = (VWLoadOutputParserException) exception;
        parserExceptionCount++;
        result.getParserExceptions().add(parserException);
        // The flag is set on the twentieth recorded exception; later exceptions are still added to
        // the list.
        if (parserExceptionCount >= MAX_PARSER_EXCEPTIONS)
        {
            maxParserExceptionsExceeded = true;
        }
    }

    /**
     * Dispatches on the first character of the non-empty current line; any character not listed
     * means an unexpected line. firstLine is cleared only when the reader returns without
     * throwing.
     */
    private void parseLine() throws VWLoadOutputParserException
    {
        switch (line.charAt(0))
        {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                readTimingLine();
                break;
            // 'E' starts either the errors-occurred message or an error block; past the error
            // limit, error lines are skipped without reading their input records.
            case 'E':
                if(line.startsWith(ERRORS_OCCURRED_DURING_LOADING))
                {
                    errorsOccurredDuringLoadingMessageEncountered = true;
                }
                else if(!maxErrorsExceeded) // avoid processing all the error lines on the
                                            // overflow
                    readError();
                break;
            // Input record lines are normally consumed by readError, so one arriving here is
            // unexpected unless readError skipped its block after the error limit.
            case 'I': // only tolerated once the error limit has been exceeded
            {
                if (!maxErrorsExceeded) // don't worry if we're bailing out because of errors
                    throw new VWLoadOutputParserException(Intl.formatString("dataLoaderWizard.vwloadOutputParser.unexpectedLineException", line), lineNumber);
            }
            break;
            case 'e':
                readTimingSummary();
                break;
                
            // The first time, an 'l' line must be the opening 'loading' line, unless that was
            // already enforced; after that, it can only be a parallel-mode 'loaded N records'
            // line.
            case 'l':
                // on the first line this is the loading line
                if(enforceLoadingTextAsFirstLine || !firstLine)
                {
                    if(parallelLoad)
                    {
                        // subsequent lines can only be the parallel load record count
                        readParallelModeLoadedRecordCount(line);
                    }
                    else
                    {
                        throw new VWLoadOutputParserException(
                                        Intl.formatString("dataLoaderWizard.vwloadOutputParser.unexpectedLineException", line), lineNumber);
                    }
                }
                else
                {
                    if (!line.equals(LOADING))
                       throw new VWLoadOutputParserException(Intl.formatString("dataLoaderWizard.vwloadOutputParser.expectedLoadingException",line), lineNumber);
                   
                    // look ahead for the errors-occurred message
                    if(peekLine().startsWith(ERRORS_OCCURRED_DURING_LOADING))
                    {
                        errorsOccurredDuringLoadingMessageEncountered = true;
                    }
                }
                break;
            case 'p':
                // A line starting with 'processed' is the counts summary; any other 'p' line must
                // be exactly 'post processing'.
                if (line.startsWith(PROCESSED))
                    readCountsSummary(line);
                else
                    readPostProcessing();
                break;
            default:
                throw new VWLoadOutputParserException(Intl.formatString("dataLoaderWizard.vwloadOutputParser.unexpectedLineException", line), lineNumber);
        }
        firstLine = false;
    }
    
    /**
     * Reads 'loaded N records'. Processed and error counts are unknown here, so the summary stores
     * -1 for both and replaces any earlier summary.
     */
    private void readParallelModeLoadedRecordCount(String recordLine) throws VWLoadOutputParserException
    {
        StringTokenizer tokenizer = new StringTokenizer(recordLine);
        readExpectedToken(tokenizer, LOADED);
        int loaded = readInt(tokenizer);
        readExpectedToken(tokenizer, RECORDS);
        result.setSummary(new VWLoadSummary(-1, loaded, -1));
    }

    private void readPostProcessing() throws VWLoadOutputParserException
    {
        if (!line.equals(POST_PROCESSING))
            throw new VWLoadOutputParserException(Intl.formatString("dataLoaderWizard.vwloadOutputParser.expectedLineToReadException", POST_PROCESSING), lineNumber);
    }

    /**
     * Timing lines are kept as raw text; nothing is parsed from them here.
     */
    private void readTimingLine()
    {
        result.getTimingInfo().addTiming(line);
    }

    /**
     * Expects 'elapsed time T seconds, N records per second'. T is kept as printed, N must be an
     * integer, and the timing values are stored only after every token has matched.
     */
    private void readTimingSummary() throws VWLoadOutputParserException
    {
        StringTokenizer tokenizer = new StringTokenizer(line);
        readExpectedToken(tokenizer, ELAPSED);
        readExpectedToken(tokenizer, TIME);
        String elapsedTime = tokenizer.nextToken();
        readExpectedToken(tokenizer, SECONDS_COMMA);
        int recordsPerSecond = readInt(tokenizer);
        readExpectedToken(tokenizer, RECORDS);
        readExpectedToken(tokenizer, PER);
        readExpectedToken(tokenizer, SECOND);

        result.getTimingInfo().setReadTimingSummary(true);
        result.getTimingInfo().setElapsedTime(elapsedTime);
        result.getTimingInfo().setRecordsPerSecond(recordsPerSecond);
    }

    /**
     * Counts this error block and, while within MAX_ERRORS, builds a VWLoadError from it. The
     * error text lines up to the 'Input record: '' line are joined with no separator, then the
     * description, record, optional column and file are cut from the joined text, and the input
     * record lines are joined in turn. Because each extra line is peeked before it is taken, the
     * line after the block is left buffered.
     */
    private void readError() throws VWLoadOutputParserException
    {
        processedErrors++;
        if (processedErrors > MAX_ERRORS)
        {
            maxErrorsExceeded = true;
            return;
        }
        builder.setLength(0);

        VWLoadError error = new VWLoadError();

        // the error text may span several lines, up to the input record line
        // e.g. Error in file 'T2', record 80, column 'RUT2', input column 1: character set conversion error
        int lineCount = 0;
        do
        {
            if (lineCount > 0)
                line = nextLine();

            builder.append(line);
            lineCount++;
        }
        while (!peekLine().startsWith("Input record: '"));

        String rawError = builder.toString();  
        error.setRawError(rawError);
        // Searching for ':' only after ', record' skips any colon in the file name; the
        // description starts two characters later to drop ': ', which for the example gives
        // 'character set conversion error'.
        int recordStart = rawError.indexOf(", record");
        int index = rawError.indexOf(':', recordStart);
        error.setDescription(rawError.substring(index + 2));
        String worker = rawError.substring(0, index);

        boolean hasColumn = false;

        // Dropping ', input column 1' leaves 'Error in file 'T2', record 80, column 'RUT2'' for
        // the example.
        int inputColumnIndex = worker.lastIndexOf(", input column");
        if (inputColumnIndex >= 0)
            worker = worker.substring(0, inputColumnIndex);
        int commaIndex = worker.lastIndexOf(",");
        // If the character before the last comma is not a quote, that comma ends the record number
        // ('80,'), so a column part follows and the comma before it is used. Either way,
        // commaIndex must end up on the comma just after the file name's closing quote.
        if (worker.charAt(commaIndex - 1) != '\'')
        {
            hasColumn = true;
            commaIndex = worker.substring(0, commaIndex).lastIndexOf(",");
            if (worker.charAt(commaIndex - 1) != '\'')
                throw new VWLoadOutputParserException(Intl.getString("dataLoaderWizard.vwloadOutputParser.recordColumnReadException"), lineNumber);
        }

        // For the example this leaves ' record 80, column 'RUT2'', which splits into record,
        // '80,', column and ''RUT2''.
        worker = worker.substring(commaIndex + 1);

        StringTokenizer tokenizer = new StringTokenizer(worker);
        readExpectedToken(tokenizer, RECORD);
        worker = tokenizer.nextToken();

        // With a column, the number token ends in a comma that is cut off: '80,' gives 80.
        if (hasColumn)
            worker = worker.substring(0, worker.length() - 1);
        error.setRecord(readInt(worker));

        if (hasColumn)
        {
            readExpectedToken(tokenizer, COLUMN);
            String columnName = tokenizer.nextToken();
            // The surrounding quotes are removed: ''RUT2'' gives RUT2.
            error.setColumn(columnName.substring(1, columnName.length() - 1));
        }

        // The first 15 characters are the 'Error in file '' prefix and commaIndex - 1 is the
        // closing quote, so the example gives T2; commaIndex was found in a prefix of rawError, so
        // it indexes rawError too.
        worker = rawError.substring(15, commaIndex - 1);
        error.setFile(worker);
        // The raw name is kept if no data file has the same file name; the first match wins.
        for (LoadFileObject file : dataFiles)
        {
            if (file.getFileName().equals(worker))
            {
                error.setFile(file.toString());
                break;
            }
        }
        builder.setLength(0);
        // Input record text may also span lines; lines are joined until the peeked line looks like
        // the start of other output or the output ends.
        do
        {
            builder.append(nextLine());
        }
        while (isInputLine(peekLine()));

        String inputLine = builder.toString();
        // INPUT_RECORD_START_INDEX is the length of "Input record: '", and the closing quote is dropped: "Input record:
        // 'a,b'" gives a,b.
        error.setInputRecord(inputLine.substring(INPUT_RECORD_START_INDEX, inputLine.length() - 1));

        result.getErrors().add(error);
    }

    /**
     * Treats a line as part of an input record unless it is null or starts like another kind of
     * vwload line. An empty line counts as input, and any line containing 'rps', wherever it
     * occurs, does not.
     */
    public boolean isInputLine(String line)
    {
        if (line == null)
            return false;
        if (line.startsWith(PROCESSED))
            return false;
        if (line.equals(POST_PROCESSING))
            return false;
        if (line.startsWith("Error in file"))
            return false;
        if (line.startsWith("elapsed time"))
            return false;
        if ((!line.isEmpty() && Character.isDigit(line.charAt(0))) || line.contains("rps"))
            return false;
        return true;
    }

    /**
     * Expects 'processed P records, loaded L records, E errors' and replaces any earlier summary;
     * a token out of place throws before the summary is stored, so no partial summary is kept.
     */
    private void readCountsSummary(String summaryLine) throws VWLoadOutputParserException
    {
        StringTokenizer tokenizer = new StringTokenizer(summaryLine);
        readExpectedToken(tokenizer, PROCESSED);
        int processed = readInt(tokenizer);
        readExpectedToken(tokenizer, RECORDS_COMMA);
        readExpectedToken(tokenizer, LOADED);
        int loaded = readInt(tokenizer);
        readExpectedToken(tokenizer, RECORDS_COMMA);
        int errors = readInt(tokenizer);
        readExpectedToken(tokenizer, ERRORS);

        result.setSummary(new VWLoadSummary(processed, loaded, errors));
    }

    private int readInt(StringTokenizer tokenizer) throws VWLoadOutputParserException
    {
        String token = tokenizer.nextToken();
        return readInt(token);
    }

    /**
     * Non-numeric text or values outside the int range become a parser exception carrying the text
     * and the current line number.
     */
    private int readInt(String text) throws VWLoadOutputParserException
    {
        try
        {
            return Integer.parseInt(text);
        }
        catch (NumberFormatException e)
        {
            throw new VWLoadOutputParserException(Intl.formatString("dataLoaderWizard.vwloadOutputParser.invalidIntegerException", text), lineNumber);
        }
    }

    /**
     * Compares the whole next token exactly, case included; a missing token throws
     * NoSuchElementException from the tokenizer, which handleException wraps.
     */
    private void readExpectedToken(StringTokenizer tokenizer, String tokenText) throws VWLoadOutputParserException
    {
        String token = tokenizer.nextToken();
        if (!token.equals(tokenText))
        {
            throw new VWLoadOutputParserException(Intl.formatString("dataLoaderWizard.vwloadOutputParser.unexpectedTextInTokenException", tokenText, token), lineNumber);
        }
    }

    /**
     * The first line, after trimming, must be exactly 'loading'; it counts as line one.
     */
    private void readInitialLine() throws VWLoadOutputParserException
    {
        line = nextLine();

        if (!line.equals(LOADING))
            throw new VWLoadOutputParserException(Intl.getString("dataLoaderWizard.vwloadOutputParser.expectedLoadingException"), lineNumber);
    }
}
