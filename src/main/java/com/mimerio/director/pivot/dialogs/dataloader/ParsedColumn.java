/*
 * Infers a SQL column type for one column of loaded data from sample values fed in one at a time.
 * Each addSampleValue call narrows a set of could-be flags (integer, boolean, double, IPv4, IPv6,
 * fixed-length char) that, once false, never turn true again. It also widens the integer type,
 * tracks the longest string and notes whether nulls appeared. getInferredDataType reads those
 * flags in a fixed priority order, and getDataTypeString, getInferredNullability and the
 * alternative lists turn that result into type strings under a recognition strategy. setName must
 * run before getAlternativeColumnNames, which splits the sanitized name; merge combines two
 * columns built from separate sample batches.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.util.CharUtil;
import com.mimerio.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ParsedColumn {
    /**
     * Each could-be flag stays true only while every non-null sample so far fits that type; the
     * constructor can clear the boolean and IP flags up front.
     */
    private boolean couldBeIPv4DataType = true;
    private boolean couldBeIPv6DataType = true;
    private boolean couldBeIntegerDataType = true;
    private boolean couldBeDouble = true;
    private boolean couldBeBoolean = true;
    /**
     * True while every sample has had the same length, so a fixed-length char type fits.
     */
    private boolean couldBeChar = true;
    /**
     * Longest sample length seen, in characters; 0 until a non-null sample arrives.
     */
    private long stringLength = 0;
    /**
     * Lets the first sample set the reference length without being compared against the initial 0.
     */
    private boolean hadFirstString = false;
    /**
     * Keeps at most the first 10 non-null samples as given, before any trimming or sign stripping.
     */
    private List<String> stringSampleList = new ArrayList<String>();
    /**
     * Smallest integer type that holds every integer sample so far; it only ever widens.
     */
    private IntegerDataType integerDataType = IntegerDataType.TINYINT;
    /**
     * Count of non-null samples only; a null sets nullsEncountered instead.
     */
    private int sampleDataCount = 0;
    /**
     * A dummy column always yields varchar(255) and nullable.
     */
    private boolean dummyColumn = false;
    private String name;
    private String rawName;
    private boolean nullsEncountered;
    private String sanitizedName;
    /**
     * Set by setName from the name alone; no sample value affects it.
     */
    private boolean nameImpliesCouldBeDate;
    private DataTypeSupportInfo dataTypeSupportInfo;

    /**
     * Matched as substrings of the lower-cased name, so a keyword inside a longer word also
     * counts.
     */
    private static final List<String> dateKeywords = new ArrayList<String>();
    static {
        dateKeywords.add("date");
        dateKeywords.add("dtm");
        dateKeywords.add("time");
        dateKeywords.add("timestamp");
        dateKeywords.add("interval");
    }

    public boolean getCouldBeDate() {
        return nameImpliesCouldBeDate;
    }

    public boolean getCouldBeBoolean() {
        return couldBeBoolean;
    }

    public String getName() {
        return name;
    }

    private int index;

    /**
     * With null support info every flag stays enabled.
     */
    public ParsedColumn(int index, DataTypeSupportInfo dataTypeSupportInfo) {
        this.index = index;
        this.dataTypeSupportInfo = dataTypeSupportInfo;
        if (dataTypeSupportInfo == null) {
            return;
        }
        //Disable some booleans based on data support info
        if (!dataTypeSupportInfo.hasBooleanSupport()) {
            couldBeBoolean = false;
        }
        if (!dataTypeSupportInfo.hasIpSupport()) {
            couldBeIPv4DataType = false;
            couldBeIPv6DataType = false;
        }
    }

    /**
     * Falls back to col plus the index when sanitizing gives null or empty, e.g. index 3 gives
     * col3. name is lower-cased, but sanitizedName keeps its case for the camel-case split.
     */
    public void setName(String rawName) {
        this.rawName = rawName;
        sanitizedName = CharUtil.getValidIdentifier(rawName);
        if (sanitizedName == null || sanitizedName.isEmpty()) {
            sanitizedName = String.format("col%1$s", index);
        }
        name = sanitizedName.toLowerCase();
        for (String kw : dateKeywords) {
            if (name.contains(kw)) {
                nameImpliesCouldBeDate = true;
                break;
            }
        }
    }

    public String getRawName() {
        return rawName;
    }

    /**
     * Boolean is checked before integer and integer before double, because a 0/1 column also
     * parses as long and as double. Samples 1 and 0 give BOOLEAN; 5 gives the integer type. With
     * no samples every flag is still set, so the result is BOOLEAN unless support info cleared it.
     */
    public InferredDataType getInferredDataType() {
        if (couldBeIntegerDataType) {
            if (couldBeBoolean) {
                return InferredDataType.BOOLEAN;
            } else {
                // Relies on each IntegerDataType name also naming an InferredDataType constant;
                // valueOf throws IllegalArgumentException otherwise.
                return InferredDataType.valueOf(integerDataType.toString());
            }
        } else if (couldBeDouble) {
            return InferredDataType.FLOAT;
        }

        // Reached only when neither the integer nor the double type fits.
        if (couldBeIPv4DataType) {
            return InferredDataType.IPV4;
        } else if (couldBeIPv6DataType) {
            return InferredDataType.IPV6;
        } else if (couldBeChar) {
            return InferredDataType.CHAR;
        } else {
            return InferredDataType.VARCHAR;
        }
    }

    /**
     * NORMAL rounds up to the next multiple of 100 and treats a length of 0 as 100: 0 gives 100,
     * 37 gives 100, 100 gives 100, 101 gives 200. Every other strategy returns the exact maximum.
     */
    private long getInferredLength(DataTypeRecognitionStrategy strategy) {
        boolean roundLengths = (strategy == DataTypeRecognitionStrategy.NORMAL);
        if (roundLengths) {
            long worker = stringLength;
            if (worker == 0) {
                worker = 100;
            }
            return ((long)Math.ceil((double)worker/100))*100;
        }
        return stringLength;
    }

    public List<String> getAlternativeColumnNames() {
        List<String> result = new ArrayList<String>();
        result.add(getName());

        StringBuilder builder = new StringBuilder();
        // Splits before an upper-case letter not preceded by the start or another upper-case
        // letter, and before an upper-case letter followed by a lower-case one, so acronyms stay
        // whole: orderID gives order and ID, HTTPStatus gives HTTP and Status.
        final String regex = "(?<!(^|[A-Z]))(?=[A-Z])|(?<!^)(?=[A-Z][a-z])";
        boolean first = true;
        // Split the camel-case form, which keeps its upper-case letters
        for (String word : sanitizedName.split(regex)) {
            if (first) {
                first = false;
            } else {
                builder.append("_");
            }
            builder.append(word.toLowerCase());
        }
        // Lower-cased words joined by underscores, e.g. orderID gives order_id; it is skipped if
        // equal to the name.
        String underscoreString = builder.toString();
        addToUniqueList(result, underscoreString);
        // Index-based fallbacks, e.g. index 2 adds col2, col_2, column2 and column_2, each skipped
        // if already present.
        addToUniqueList(result, String.format("col%1$s", index));
        addToUniqueList(result, String.format("col_%1$s", index));
        addToUniqueList(result, String.format("column%1$s", index));
        addToUniqueList(result, String.format("column_%1$s", index));
        return result;
    }

    /**
     * Drops null or blank values and duplicates, so each name appears once.
     */
    private void addToUniqueList(List<String> list, String value) {
        if (value == null || value.trim().isEmpty()) {
            return;
        }
        if (!list.contains(value)) {
            list.add(value);
        }
    }

    /**
     * Starts with varchar(255), then adds the inferred type, or for an integer type every integer
     * type at least as wide. Next come char, nchar, varchar and nvarchar at the rounded length
     * and, if the exact length differs, again at the exact length, then the two date types. A
     * longest sample of 37 gives lengths 100 and 37.
     */
    public List<String> getAlternativeDataTypeStrings() {
        List<String> result = new ArrayList<String>();
        result.add("varchar(255)");

        InferredDataType dataType = getInferredDataType();
        if (dataType.isIntegerDataType()) {
            IntegerDataType idt = IntegerDataType.valueOf(dataType.toString());
            for (IntegerDataType value : IntegerDataType.values()) {
                // Keeps every integer type whose getValue is not below the inferred one, in the
                // enum's declared order.
                if (value.getValue() >= idt.getValue()) {
                    result.add(value.toString().toLowerCase());
                }
            }
        } else if (!dataType.isStringDataType()) {
            result.add(dataType.toString().toLowerCase());
        }

        long length = getInferredLength(DataTypeRecognitionStrategy.NORMAL);
        long aggressiveLength = getInferredLength(DataTypeRecognitionStrategy.AGGRESSIVE);
        // The two lengths are equal when the maximum is already a nonzero multiple of 100, such as
        // 200, so no duplicate entries are added.
        boolean aggressiveAvailable = (length != aggressiveLength);

        result.add(String.format("char(%1$s)", length));
        result.add(String.format("nchar(%1$s)", length));
        result.add(String.format("varchar(%1$s)", length));
        result.add(String.format("nvarchar(%1$s)", length));
        if (aggressiveAvailable) {
            result.add(String.format("char(%1$s)", aggressiveLength));
            result.add(String.format("nchar(%1$s)", aggressiveLength));
            result.add(String.format("varchar(%1$s)", aggressiveLength));
            result.add(String.format("nvarchar(%1$s)", aggressiveLength));
        }
        result.add("date");
        result.add("ansidate");
        return result;
    }

    /**
     * DO_NOT_RECOGNIZE, a dummy column or no non-null samples all give varchar(255). Otherwise
     * NORMAL widens every integer type to BIGINT. Any strategy but AGGRESSIVE turns IP types into
     * CHAR or VARCHAR, and NORMAL then turns CHAR into VARCHAR, so NORMAL string types always end
     * as VARCHAR.
     */
    public String getDataTypeString(DataTypeRecognitionStrategy strategy) {
        //If there are no values or the column was aribitrarily added, safely set to varchar(255)
        if (strategy == DataTypeRecognitionStrategy.DO_NOT_RECOGNIZE
                               || dummyColumn
                               || sampleDataCount == 0) {
            return "varchar(255)";
        }

        InferredDataType dataType = getInferredDataType();

        if (strategy == DataTypeRecognitionStrategy.NORMAL) {
            if (dataType.isIntegerDataType()) {
                //Map to bigint if integer family and normal
                return InferredDataType.BIGINT.toString();
            }
        }

        //Use char if all strings are the same length
        if (dataType == InferredDataType.IPV4
                && strategy != DataTypeRecognitionStrategy.AGGRESSIVE) {
            // couldBeChar decides between fixed and variable width when the IP type is not kept.
            dataType = couldBeChar ? InferredDataType.CHAR : InferredDataType.VARCHAR;
        } else if (dataType == InferredDataType.IPV6
                && strategy != DataTypeRecognitionStrategy.AGGRESSIVE) {
            dataType = couldBeChar ? InferredDataType.CHAR : InferredDataType.VARCHAR;
        }

        if (dataType == InferredDataType.CHAR) {
            if  (strategy == DataTypeRecognitionStrategy.NORMAL) {
                dataType = InferredDataType.VARCHAR;
            }
        }

        long length;
        // AGGRESSIVE with equal 3-character samples gives CHAR(3); NORMAL with a longest sample of
        // 130 gives VARCHAR(200); INTEGER is spelled INT.
        switch (dataType) {
        case CHAR:
        case VARCHAR:
            length = getInferredLength(strategy);
            return String.format("%1$s(%2$s)", dataType, length);
        case INTEGER:
            return "INT";
        default:
            return dataType.toString();
        }
    }

    /**
     * Only AGGRESSIVE with real samples can report non-nullable, and then only if no null was
     * added.
     */
    public boolean getInferredNullability(DataTypeRecognitionStrategy strategy) {
        if (strategy == DataTypeRecognitionStrategy.DO_NOT_RECOGNIZE
                || dummyColumn
                || sampleDataCount == 0) {
            return true;
        }

        if (strategy != DataTypeRecognitionStrategy.AGGRESSIVE) {
            return true;
        }

        return nullsEncountered;
    }

    @Override
    public String toString() {
        // Uses AGGRESSIVE so the label shows the most specific type.
        return String.format("%1$s - %2$s", name, getDataTypeString(DataTypeRecognitionStrategy.AGGRESSIVE));
    }

    public void setAsDummyColumn() {
        dummyColumn = true;
    }

    /**
     * Nulls only mark the column; they neither count as samples nor clear any flag.
     */
    public void addSampleValue(String value) {
        if (value == null) {
            nullsEncountered = true;
            return;
        }

        sampleDataCount++;
        if (couldBeIntegerDataType) {
            if (!tryParseLong(value)) {
                couldBeIntegerDataType = false;
                couldBeBoolean = false;
            } else {
                long longWorker = Long.parseLong(value);
                // Any value outside 0 to 1 rules out boolean.
                if (longWorker < 0 || longWorker > 1) {
                    couldBeBoolean = false;
                }
                // Widens only, so a later small value never shrinks a type already widened by a
                // large one.
                IntegerDataType type = IntegerDataType.getSmallestIntegerDataTypeForValue(longWorker);
                if (type.getValue() > integerDataType.getValue()) {
                    integerDataType = type;
                }
            }
        }

        if (couldBeIPv4DataType) {
            // Trimmed only for the IP checks; the length and char checks use the raw value.
            couldBeIPv4DataType = NetworkUtil.isIPv4Address(value.trim());
        }
        if (couldBeIPv6DataType) {
            couldBeIPv6DataType = NetworkUtil.isIPv6Address(value.trim());
        }

        if (stringSampleList.size() < 10) {
            stringSampleList.add(value);
        }

        int stringLengthWorker = value.length();
        if (couldBeChar) {
            if (hadFirstString) {
                // While couldBeChar holds, all lengths so far are equal, so stringLength is the
                // first length.
                if (stringLengthWorker != stringLength) {
                    couldBeChar = false;
                }
            }
        }
        if (stringLengthWorker > stringLength) {
            stringLength = stringLengthWorker;
        }
        hadFirstString = true;

        if (couldBeDouble) {
            //Strip off a leading minus sign so negative numbers can match
            int index = value.indexOf('-');
            // Strips the sign only when nothing but whitespace precedes the first minus: " -1.5"
            // becomes "1.5", while "a-1" is left as is and then fails.
            if (index != -1 && value.substring(0, index).trim().isEmpty()) {
                value = value.substring(index+1).trim();
            }
            // The whole string must be NaN, Infinity, or digits with an optional dot and fraction,
            // optional exponent and optional f, F, d or D suffix; ".5" and untrimmed trailing
            // spaces fail.
            if (Pattern.matches("(NaN|Infinity|((((\\p{Digit}+)(\\.)?((\\p{Digit}+)?)([eE][+-]?(\\p{Digit}+))?))[fFdD]?))", value)) {
                Double.valueOf(value);
            } else {
                couldBeDouble = false;
            }
        }
    }

    /**
     * Long.parseLong rejects decimals, surrounding spaces and values outside the long range, so
     * "1.0" or " 5" ends the integer and boolean candidacy.
     */
    private boolean tryParseLong(String value) {
        try {
            Long.parseLong(value);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Flags are ANDed, lengths and integer types take the larger, samples are concatenated and
     * counts are summed. The constructor uses colA's support info.
     */
    public static ParsedColumn merge(ParsedColumn colA, ParsedColumn colB) {
        ParsedColumn column;
        // The constructor's support-info adjustments are then overwritten by the ANDed flags
        // below.
        column = new ParsedColumn(colA.index, colA.dataTypeSupportInfo);
        column.couldBeIPv4DataType = colA.couldBeIPv4DataType && colB.couldBeIPv4DataType;
        column.couldBeIPv6DataType = colA.couldBeIPv6DataType && colB.couldBeIPv6DataType;

        column.couldBeIntegerDataType = colA.couldBeIntegerDataType && colB.couldBeIntegerDataType;
        column.couldBeDouble = colA.couldBeDouble && colB.couldBeDouble;
        column.couldBeBoolean = colA.couldBeBoolean && colB.couldBeBoolean;
        column.couldBeChar = colA.couldBeChar && colB.couldBeChar;
        long stringLength = colA.stringLength;
        if (colB.stringLength > stringLength) {
            stringLength = colB.stringLength;
        }
        column.stringLength = stringLength;
        column.hadFirstString = colA.hadFirstString || colB.hadFirstString;
        for (String sample : colA.stringSampleList) {
            column.stringSampleList.add(sample);
        }
        for (String sample : colB.stringSampleList) {
            column.stringSampleList.add(sample);
        }
        if (colB.integerDataType.getValue() > colA.integerDataType.getValue()) {
            column.integerDataType = colB.integerDataType;
        } else {
            column.integerDataType = colA.integerDataType;
        }
        // Name fields come from colA only; colB's names are ignored.
        column.name = colA.name;
        column.rawName = colA.rawName;
        column.sanitizedName = colA.sanitizedName;
        column.nameImpliesCouldBeDate = colA.nameImpliesCouldBeDate;
        column.nullsEncountered = colA.nullsEncountered || colB.nullsEncountered;
        column.sampleDataCount = colA.sampleDataCount + colB.sampleDataCount;
        // The merged column stays a dummy only if both inputs were.
        column.dummyColumn = colA.dummyColumn && colB.dummyColumn;
        return column;
    }
}
