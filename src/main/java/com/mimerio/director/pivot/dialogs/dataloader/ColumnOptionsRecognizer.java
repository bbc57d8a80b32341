package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.csv.CSVFormat;
import com.mimerio.csv.CSVReader;
import com.mimerio.csv.CSVRecord;
import com.mimerio.object.LoadFileObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Class which encapsulates the heuristics for determining row, column and quote
 * characters from the input file.
 */
public class ColumnOptionsRecognizer {

    /*
     * Number of most frequent potential delimiters kept per line.
     */
    public static final int MOST_FREQUENT_COUNT = 10;

    // Maximum number of candidate column delimiters tried when parsing the file.
    public static final int MAX_PARSE_ATTEMPTS = 5;

    /**
     * These are the potential line endings or those which have been encountered
     * up to this stage.
     */
    private Map<String, Integer> potentialLineEndings;

    /**
     * These are the distinct potential delimiters found so far; the analysis is
     * aborted once there are more of them than the configured maximum.
     */
    private HashSet<Character> distinctPotentialDelimiters;

    /**
     * Index into lines of the line being filled. It starts at -1 so that the first newLine call
     * makes it 0.
     */
    private int currentLineIndex;
    private List<Line> lines;
    private Result result;
    private int maximumPotentialDelimitersSetSize;
    private Charset characterSet;

    private LoadFileObject file;

    public class Result {
        private boolean header;
        private DelimiterInfo rowDelimiterInfo;
        private DelimiterInfo columnDelimiterInfo;

        private java.util.List<DelimiterInfo> potentialColumnDelimiterInfos;
        private QuoteCharacterInfo quoteCharacterInfo;
        private int doubleQuoteCount;
        private int singleQuoteCount;

        public Result() {
            // The header flag starts true. Only a parse attempt clears it, when the first record
            // has a non-string column.
            this.setHeader(true);
            this.setRowDelimiterInfo(null);
            this.setColumnDelimiterInfo(null);
            this.potentialColumnDelimiterInfos = null;
            this.setQuoteCharacterInfo(null);
            doubleQuoteCount = 0;
            singleQuoteCount = 0;
        }

        public boolean hasHeader() {
            return header;
        }

        public void setHeader(boolean header) {
            this.header = header;
        }

        public DelimiterInfo getRowDelimiterInfo() {
            return rowDelimiterInfo;
        }

        public void setRowDelimiterInfo(DelimiterInfo rowDelimiterInfo) {
            this.rowDelimiterInfo = rowDelimiterInfo;
        }

        public DelimiterInfo getColumnDelimiterInfo() {
            return columnDelimiterInfo;
        }

        public void setColumnDelimiterInfo(DelimiterInfo columnDelimiterInfo) {
            this.columnDelimiterInfo = columnDelimiterInfo;
        }

        public QuoteCharacterInfo getQuoteCharacterInformation() {
            return quoteCharacterInfo;
        }

        public void setQuoteCharacterInfo(QuoteCharacterInfo quoteCharacterInfo) {
            this.quoteCharacterInfo = quoteCharacterInfo;
        }
    }

    /**
     * Constructs a new ColumnOptionsRecognizer.
     * @param maximumPotentialDelimitersSetSize
     *            The maximum number of potential characters to use during the
     *            analysis.
     * @param charset
     *            The character set used to read the file.
     */
    public ColumnOptionsRecognizer(int maximumPotentialDelimitersSetSize, Charset charset) {
        this.maximumPotentialDelimitersSetSize = maximumPotentialDelimitersSetSize;
        this.characterSet = charset;
    }

    /**
     * Recognizes the input stream and returns the determined result.
     * 
     * @return the result.
     */
    public Result recognize(LoadFileObject file) throws IOException {
        // Scans at most the first 5000 characters to count line endings, quotes and candidate
        // column delimiters per line. It then derives the row and quote settings and tries up to
        // MAX_PARSE_ATTEMPTS column delimiters. All state is reset, so an instance can be reused.
        this.file = file;
        this.result = new Result();
        this.currentLineIndex = -1;
        this.lines = new ArrayList<Line>();
        this.newLine();
        this.potentialLineEndings = new HashMap<String, Integer>();
        this.distinctPotentialDelimiters = new HashSet<Character>();

        String lineSeparatorWorker = "";
        int count = 0;
        // The loop counter rises once per iteration. The second character of a two-character line
        // ending is read inside the loop without being counted.
        int maxChars = 5000;
        Character peekedChar = null;

        boolean abort = false;

        /*
         * Iterate through the start of the file (up to maxChars characters) and analyze
         */

        try (Reader rfReader = file.getReader(this.characterSet, true);
             BufferedReader reader = new BufferedReader(rfReader)) {
             // The loop stops when the reader reports no immediately available input, as well as
             // at end of stream.
             while (reader.ready()) {
                count++;
                if (count > maxChars)
                    break;
                // abort is set by the previous character, so scanning stops before the next
                // character is read.
                if (abort)
                    break;
                char ch;
                // A character read while looking for a two-character line ending is handled here
                // on the next pass, so it is not lost.
                if (peekedChar != null) {
                    ch = peekedChar;
                    peekedChar = null;
                } else {
                    int result = reader.read();
                     if (result == -1)
                        break;
                     ch = (char) result;
                }
                switch (ch) {
                case '\n':
                case '\f':
                case '\r':
                    lineSeparatorWorker += ch;
                    // A form feed is always a one-character ending. A newline or carriage return
                    // absorbs one following newline or carriage return. For example, "a\n\nb"
                    // records the ending "\n\n" once and yields only two lines.
                    if (ch != '\f') {
                        if (reader.ready()) {
                            int result = reader.read();
                            // This break leaves only the switch. The pending separator is then
                            // neither counted nor followed by a new line.
                            if (result == -1)
                                break;
                            char next = (char) result;
                            if (next == '\r' || next == '\n') {
                                lineSeparatorWorker += next;
                            } else {
                                peekedChar = next;
                            }
                        }
                    }

                    addPotentialLineEnding(lineSeparatorWorker);
                    this.newLine();
                    lineSeparatorWorker = "";
                    break;
                case '"':
                    registerDoubleQuoteOccurrence();
                    break;
                case '\'':
                    registerSingleQuoteOccurrence();
                    break;
                default:
                    // Letters, digits and whitespace other than space and tab count only toward
                    // the line's character count. Space and tab are candidates like punctuation.
                    if (Character.isLetterOrDigit(ch) || Character.isWhitespace(ch)) {
                        if (ch == ' ' || ch == '\t') {
                            // SPECIAL CASE, treat as a delimiter
                            abort = addPotentialDelimiter(ch);
                            break;
                        } else {
                            incrementCharCounter();
                            break;
                        }
                    }

                    abort = addPotentialDelimiter(ch);
                    break;
                }
            }
        }        

        /*
         * Now, based on analysis, populate the results for the row and quote
         * characters
         */
        this.result.setRowDelimiterInfo(getRowDelimiterInfo());
        // The row and quote settings must be in result before the loop below, because each parse
        // attempt reads them from result.
        this.result.setQuoteCharacterInfo(getQuoteCharacterInformation());
        this.result.potentialColumnDelimiterInfos = this.getColumnDelimiterInfo();

        /*
         * Try the candidate column delimiters in order and keep the first one
         * with which the file can be parsed.
         */
        int i = 0;
        for (DelimiterInfo columnDelimiterInfo : this.result.potentialColumnDelimiterInfos) {
            i++;
            if (i > MAX_PARSE_ATTEMPTS)
                break;
            boolean success = this.attemptParseUsingRecognizedDelimiterInfo(columnDelimiterInfo);
            // The first candidate that parses wins. If none does, the column delimiter stays null.
            if (success)
            {
                this.result.setColumnDelimiterInfo(columnDelimiterInfo);
                break;
            }
        }
        return this.result;

    }

    /**
     * Success means the first record and up to three more parse without an exception. An empty
     * file also counts as success. Only a successful attempt updates the header flag, and it only
     * ever clears it.
     */
    private boolean attemptParseUsingRecognizedDelimiterInfo(DelimiterInfo columnDelimiterInfo) {
        try {
            CSVFormat format = new CSVFormat().withFieldSepChar(columnDelimiterInfo.getDelimiterCharacter())
                    .withQuoteChar(result.getQuoteCharacterInformation().getQuoteCharacterArg())
                    .withEscapeChar('\0').withIgnoreEmptyLines(false)
                    .withRecordSepChar(result.getRowDelimiterInfo().getDelimiterCharacter());
            try (Reader reader = file.getReader(characterSet, true)) {
                CSVReader parser = new CSVReader(reader, format);
                Iterator<CSVRecord> iterator = parser.iterator();
                if (iterator.hasNext()) {
                    // First row, check to see if this is a header.
                    CSVRecord record = iterator.next();
                    int j = 0;
                    boolean header = true;
                    for (String col : record) {
                        ParsedColumn column = new ParsedColumn(j++, null);
                        column.addSampleValue(col);
                        // A single non-string column in the first record marks the file as having
                        // no header.
                        if (!column.getInferredDataType().isStringDataType()) {
                            header = false;
                            break;
                        }
                    }
                    // Try to load the next three rows.
                    for (int i = 0; i < 3; i++) {
                        if (iterator.hasNext()) {
                            iterator.next();
                        } else {
                            break;
                        }
                    }
                    if (!header) {
                        result.setHeader(false);
                    }
                    return true;
                }
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    private void newLine() {
        this.lines.add(new Line());
        this.currentLineIndex++;
    }

    /**
     * The last entry in lines is the line still open when scanning stopped, so at least three
     * entries are needed. For example, "a,b\nc,d\n" gives three entries, two of them complete.
     */
    private boolean getHasEnoughLinesForPerLineAnalysis() {
        if (this.lines == null) {
            return false;
        }
        return (this.lines.size() - 1) >= 2;
    }

    /**
     * A character is rejected if some completed line has counted characters and other candidates
     * but lacks it. Lines with no candidates, or no counted characters, never reject it. The last,
     * open line is skipped.
     */
    private boolean analyzeLinesForPotentialColumnDelimiterChar(Character character) {
        for (int i=0; i<lines.size()-1; i++) {
            Line line = lines.get(i);
            if (!line.containsKey(character) && line.getCharCount()>0 && !line.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true once the number of distinct candidates across all lines exceeds the configured
     * maximum.
     */
    private boolean addPotentialDelimiter(Character delimiter) {
        Line line = this.lines.get(this.currentLineIndex);
        if (line.containsKey(delimiter)) {
            int count = line.get(delimiter);
            count++;
            line.put(delimiter, count);
        } else {
            line.put(delimiter, 1);
        }

        distinctPotentialDelimiters.add(delimiter);
        if (distinctPotentialDelimiters.size() > this.maximumPotentialDelimitersSetSize) {
            /**
             * Too many distinct candidates, abort the analysis.
             */
            return true;
        } else {
            return false;
        }
    }

    private void addPotentialLineEnding(String lineEnding) {
        if (this.potentialLineEndings.containsKey(lineEnding)) {
            int lineEndingCount = this.potentialLineEndings.get(lineEnding);
            this.potentialLineEndings.put(lineEnding, ++lineEndingCount);
        } else {
            this.potentialLineEndings.put(lineEnding, 1);
        }
    }
    
    private DelimiterInfo getRowDelimiterInfo() {
        DelimiterInfo result = new DelimiterInfo();

        Delimiter recordDelimiter = Delimiter.NEWLINE;
        Character recordDelimiterCh = '\n';
        int rowDelimiterCount = 0;

        String rowDelimiterWorker = "";

        /*
         * determine which of the potential candidates for line endings is
         * repeated the greatest numbers of times for the set of records
         * submitted
         */
        for (String delimiter : potentialLineEndings.keySet()) {
            // The ending with the highest count wins. On a tie, the first in HashMap iteration
            // order is kept.
            int delimiterCount = potentialLineEndings.get(delimiter);
            if (delimiterCount > rowDelimiterCount) {
                rowDelimiterWorker = delimiter;
                rowDelimiterCount = delimiterCount;
            }
        }

        if (rowDelimiterWorker.equals("\f")) {
            recordDelimiter = Delimiter.FORM_FEED;
            recordDelimiterCh = '\f';
        } else if (rowDelimiterWorker.equals("\n")) {
            recordDelimiter = Delimiter.NEWLINE;
            recordDelimiterCh = '\n';
        } else if (rowDelimiterWorker.equals("\r\n") || rowDelimiterWorker.equals("\n\r")) {
            recordDelimiter = Delimiter.NEWLINE;
            recordDelimiterCh = '\n';
        } else if (rowDelimiterWorker.equals("\r")) {
            recordDelimiter = Delimiter.CARRIAGE_RETURN;
            recordDelimiterCh = '\r';
        }

        result.setDelimiter(recordDelimiter);
        result.setDelimiterCharacter(recordDelimiterCh);
        return result;
    }

    private void registerDoubleQuoteOccurrence() {
        result.doubleQuoteCount++;
    }

    private void registerSingleQuoteOccurrence() {
        result.singleQuoteCount++;
    }

    private QuoteCharacterInfo getQuoteCharacterInformation() {
        QuoteCharacterInfo quoteCharacter = new QuoteCharacterInfo();

        // Single quotes win only with a strictly higher count. For example, 3 single against 2
        // double gives SINGLE. Ties and files with no quotes give DOUBLE.
        if ((result.singleQuoteCount + result.doubleQuoteCount) > 0) {
            /*
             * if we found a single (!) quote more often, lets assume thats the
             * quote character
             */
            if (result.singleQuoteCount > result.doubleQuoteCount) {
                quoteCharacter.setQuoteCharacter(QuoteCharacter.SINGLE);
            } else {
                quoteCharacter.setQuoteCharacter(QuoteCharacter.DOUBLE);
            }
        } else {
            quoteCharacter.setQuoteCharacter(QuoteCharacter.DOUBLE);
        }
        return quoteCharacter;
    }

    /**
     * get the probable column delimiters for this input source if we can.
     * 
     * @return the candidate column delimiters, most likely first; comma and
     *         pipe if none were found.
     */
    public List<DelimiterInfo> getColumnDelimiterInfo() {
        List<DelimiterInfo> result = new ArrayList<DelimiterInfo>();
        HashMap<Character, Integer> map = new HashMap<Character, Integer>();
        // Per-line counts of each line's ten most frequent candidates are summed. For example,
        // "1,2;3\n4,5\n" sums ',' to 2 and ';' to 1.
        for (Line line : lines) {
            if (line.isEmpty()) {
                continue;
            }
            Map<Character, Integer> worker = this.processLine(line);
            if (worker == null) {
                continue;
            }
            for (Character workerChar : worker.keySet()) {
                if (map.containsKey(workerChar)) {
                    int count = map.get(workerChar);
                    map.put(workerChar, count + worker.get(workerChar));
                } else {
                    map.put(workerChar, worker.get(workerChar));
                }
            }
        }
        
        // In that example the second line lacks ';', so ';' is removed and only ',' remains.
        if (this.getHasEnoughLinesForPerLineAnalysis()) {
            // If there are enough lines for a sanity-check of the
            // recognized columns, drop the characters that do not occur
            // on every non-empty line.
            List<Character> charactersToRemove = new ArrayList<>();
            for (Character character : map.keySet()) {
                if (!this.analyzeLinesForPotentialColumnDelimiterChar(character)) {
                    charactersToRemove.add(character);
                }
            }
            for (Character character : charactersToRemove) {
                map.remove(character);
            }
        }
        
        if (!map.isEmpty()) {
            // The sort is stable, so candidates with equal totals keep HashMap iteration order.
            Map<Character, Integer> sortedMap = sortByValuesDescending(map);
            List<Character> potentialDelimiters = new ArrayList<Character>();
            int i = 0;
            for (Character ch : sortedMap.keySet()) {
                i++;
                // At most MAX_PARSE_ATTEMPTS candidates are kept, which also bounds the loop in
                // recognize.
                if (i > MAX_PARSE_ATTEMPTS) {
                    break;
                }
                potentialDelimiters.add(ch);
            }
            DelimiterInfo spaceDelimiterInfo = null;
            if (potentialDelimiters.size() > 0) {
                for (Character delim : potentialDelimiters) {
                    DelimiterInfo info = new DelimiterInfo();
                    info.setDelimiterCharacter(delim);
                    info.setDelimiter(Delimiter.getDelimiterFromCharacter(delim));
                    // Only a plain space is moved to the end of the list. Tab keeps its rank.
                    if (delim != ' ') {
                        // Standard delimiter.
                        result.add(info);
                    }
                    else {
                        // Whitespace.
                        spaceDelimiterInfo = info;
                    }
                }
                // Space gets added last.
                if (spaceDelimiterInfo != null) {
                    result.add(spaceDelimiterInfo);
                } 
            }
        }
        
        // Comma and then pipe are used when no candidate survives, so the list is never empty.
        if (result.isEmpty()) {
            this.addDelimiter(result,Delimiter.COMMA);
            this.addDelimiter(result,Delimiter.PIPE);
        }
        return result;        
    }
    
    private void addDelimiter(List<DelimiterInfo> result, Delimiter delimiter) {
        DelimiterInfo defaultDelimiter = new DelimiterInfo();
        defaultDelimiter.setDelimiter(delimiter);
        defaultDelimiter.setDelimiterCharacter(delimiter.getDelimiterArg());
        result.add(defaultDelimiter);
    }

    private Map<Character, Integer> processLine(Line line) {
        return line.getMostFrequentDelimiters();
    }
    
    public void incrementCharCounter() {
        Line line = this.lines.get(this.currentLineIndex);
        line.incrementCharCount();
    }    

    /**
     * Represents a line of characters in the input stream. Some analysis is
     * performed on this. e.g: Possible column delimiters.
     */
    private class Line extends HashMap<Character, Integer> {

        /**
         * Counts only letters, digits and whitespace other than space and tab. The map holds the
         * per-line counts of candidate delimiters.
         */
        private int charCount;
        
        private Line() {
            charCount = 0;
        }
        
        public int getCharCount() {
            return charCount;    
        }
        
        public void incrementCharCount() {
            charCount++;
        }

        public String dumpPotentialDelimiters() {
            StringBuilder builder = new StringBuilder();
            int i = 0;
            for (Character key : this.keySet()) {
                i++;
                builder.append(String.format("'%1$s') %2$s occurs %3$s times\n", i, key, this.get(key)));

            }
            return builder.toString();
        }

        /**
         * return the list of most frequent occurring delimiters by number of
         * occurrences.
         * 
         * @return the most frequent delimiters with their counts, in
         *         descending order.
         */
        public Map<Character, Integer> getMostFrequentDelimiters() {
            // Keeps the ten highest counts, highest first.
            return sortByValuesDescending(this, MOST_FREQUENT_COUNT);
        }
    }

    /**
     * Represents the potential delimiter for the set of data submitted into the
     * input stream.
     */
    public class DelimiterInfo {
        private Character delimiterCharacter;
        private Delimiter delimiter;

        public Character getDelimiterCharacter() {
            return delimiterCharacter;
        }

        public void setDelimiterCharacter(Character delimiterCharacter) {
            this.delimiterCharacter = delimiterCharacter;
        }

        public Delimiter getDelimiter() {
            return delimiter;
        }

        public void setDelimiter(Delimiter delimiter) {
            this.delimiter = delimiter;
        }
    }

    /**
     * Represents the quote character and whether its present in the character
     * stream at all.
     */
    public class QuoteCharacterInfo {
        private QuoteCharacter quoteCharacter;
        private Character otherQuoteCharacter;

        public QuoteCharacter getQuoteCharacter() {
            return quoteCharacter;
        }

        public void setQuoteCharacter(QuoteCharacter quoteCharacter) {
            this.quoteCharacter = quoteCharacter;
        }

        public Character getOtherQuoteCharacter() {
            return otherQuoteCharacter;
        }

        public void setOtherQuoteCharacter(Character otherQuoteCharacter) {
            this.otherQuoteCharacter = otherQuoteCharacter;
        }

        public Character getQuoteCharacterArg() {
            // The quote character must be set, because switching on null throws. OTHER may return
            // null when no character was given.
            switch (this.getQuoteCharacter()) {
            case DOUBLE:
                return '"';
            case SINGLE:
                return '\'';
            case OTHER:
                return this.otherQuoteCharacter;
            case NONE:
                return null;
            default:
                return null;
            }
        }
    }
    
    /**
     * Sort a hashmap by the map's values in descending order.
     * 
     * @param map
     *            The map to sort.
     * @param maxSize
     *            Maximum number of entries to keep, or -1 for all.
     * @param <K>
     *            The KEY
     * @param <V>
     *            The VALUE
     * @return a map ordered by descending value.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static <K extends Comparable, V extends Comparable> Map<K, V> sortByValuesDescending(Map<K, V> map, int maxSize) {
        // The sort is stable, so entries with equal values keep the input map's iteration order.
        // Null values make the comparator throw.
        List<Map.Entry<K, V>> entries = new LinkedList<Map.Entry<K, V>>(map.entrySet());

        Collections.sort(entries, new Comparator<Map.Entry<K, V>>() {
            @SuppressWarnings("unchecked")
            @Override
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                return o2.getValue().compareTo(o1.getValue());
            }
        });

        Map<K, V> sortedMap = new LinkedHashMap<K, V>();
        for (Map.Entry<K, V> entry : entries) {
            sortedMap.put(entry.getKey(), entry.getValue());
            if (maxSize != -1) {
                // The size check comes after put, so a maxSize of 0 still keeps one entry. A
                // maxSize of -1 keeps all entries.
                if (sortedMap.size() >= maxSize) {
                    break;
                }
            }
        }
        return sortedMap;

    }

    public static <K extends Comparable, V extends Comparable> Map<K, V> sortByValuesDescending(Map<K, V> map) {
        // No cutoff
        return sortByValuesDescending(map, -1);
    }

}
