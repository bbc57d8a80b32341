/*
 * Collects input values for script variables from the console. Type names the kinds of value.
 * TypeInfo holds a variable's range, step and choice limits and checks typed text against them.
 * VarInfo ties a variable name to its TypeInfo and a default value. Adapter queues text prompts
 * and VarInfo items in order through addPrompt, addVariable or addList. getValues then walks that
 * queue, printing prompts to standard out, reading answers from standard in and returning a map
 * from each VarInfo to its chosen value. reset empties the queue, so it must be refilled before
 * the next getValues.
 */
package com.mimerio.query;

import com.mimerio.script.Context;
import com.mimerio.script.Expression;
import com.mimerio.script.Variable;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A source of values for input variables.
 */
public interface Inputter {

    /**
     * findType maps a name to a constant by its enum name, and fromClass maps a boxed Java class
     * to a constant. LIST has a null class, so fromClass(null) returns LIST.
     */
    enum Type {
        STRING(String.class),
        BOOL(Boolean.class),
        BYTE(Byte.class), SHORT(Short.class), INT(Integer.class), LONG(Long.class),
        FLOAT(Float.class), DOUBLE(Double.class),
        DECIMAL(BigDecimal.class),
        LIST(null);

        private Class<?> javaClass;

        Type(Class<?> javaClass) {
            this.javaClass = javaClass;
        }

        /**
         * Find type from a string.
         * @param value
         * @throws IllegalArgumentException if not found
         */
        public static Type findType(String value) {
            // Matching ignores case, so "int" and "Int" both give INT. A null argument fails on
            // the equalsIgnoreCase call before any match is tried.
            for (Type type : values()) {
                if (value.equalsIgnoreCase(type.toString()))
                    return type;
            }
            throw new IllegalArgumentException(Intl.formatString("script#inputter.illegalType", value));
        }

        /**
         * Try to find the corresponding type.
         */
        public static Type fromClass(Class<?> cls) {
            // The comparison is by class identity, so Integer.class gives INT, while the primitive
            // int.class or any unlisted class gives null.
            for (Type type : values()) {
                if (type.javaClass == cls)
                    return type;
            }
            return null;
        }
    }

    /**
     * The setters pass every limit through typeRangeCheck, so valMin, valMax and valStep hold the
     * boxed class of the integer type. rangeLimited records that some limit was set and controls
     * whether the range is shown.
     */
    class TypeInfo {
        public Type type;
        public Number valMin = null, valMax = null;  //for int and numeric types, if not null
        private Number valStep = null;
        public boolean rangeLimited = false;
        public Object[] choices = null;

        public TypeInfo(Type type) {
            this.type = type;
        }
        /**
         * These bounds exist only for the four integer types and are null for the rest; validate
         * uses them when no explicit limit is set.
         */
        private BigInteger getMinForType(Type t) {
            switch (t) {
                case BYTE: return BigInteger.valueOf(Byte.MIN_VALUE);
                case SHORT: return BigInteger.valueOf(Short.MIN_VALUE);
                case INT: return BigInteger.valueOf(Integer.MIN_VALUE);
                case LONG: return BigInteger.valueOf(Long.MIN_VALUE);
                default: return null;
            }
        }
        private BigInteger getMaxForType(Type t) {
            switch (t) {
                case BYTE: return BigInteger.valueOf(Byte.MAX_VALUE);
                case SHORT: return BigInteger.valueOf(Short.MAX_VALUE);
                case INT: return BigInteger.valueOf(Integer.MAX_VALUE);
                case LONG: return BigInteger.valueOf(Long.MAX_VALUE);
                default: return null;
            }
        }
        /**
         * When no step is stored, the integer types report a step of 1 in their own boxed class,
         * and other types report null. A stored step is never 1, because setRange and setStep turn
         * a step of 1 into null.
         */
        public Number getStep() {
            if (valStep == null) {
                switch (type) {
                    case BYTE: return Byte.valueOf((byte)1);
                    case SHORT: return Short.valueOf((short)1);
                    case INT: return Integer.valueOf(1);
                    case LONG: return Long.valueOf(1);
                }
            }
            return valStep;
        }

        /**
         * The number is parsed from its toString form, so a value with a fraction such as 2.5
         * throws NumberFormatException. A step passes the false branch and must lie between 1 and
         * the type maximum, while a bound may be anything in the type range. For example, 200 for
         * BYTE exceeds 127 and is rejected. The result is then narrowed to the type's boxed class.
         */
        private Number typeRangeCheck(Number value, boolean canBeZeroOrNegative) {
            BigInteger intValue = new BigInteger(value.toString());
            if (canBeZeroOrNegative) {
                if (intValue.compareTo(getMinForType(type)) < 0 || intValue.compareTo(getMaxForType(type)) > 0)
                    throw new IllegalArgumentException(Intl.formatString("script#inputter.outOfRange", value, type));
            }
            else {
                if (intValue.compareTo(BigInteger.ONE) < 0 || intValue.compareTo(getMaxForType(type)) > 0)
                    throw new IllegalArgumentException(Intl.formatString("script#inputter.outOfRange", value, type));
            }

            Number result;
            switch (type) {
                case BYTE:
                    result = Byte.valueOf(intValue.byteValue());
                    break;
                case SHORT:
                    result = Short.valueOf(intValue.shortValue());
                    break;
                case INT:
                    result = Integer.valueOf(intValue.intValue());
                    break;
                case LONG:
                    result = Long.valueOf(intValue.longValue());
                    break;
                default:
                    result = value;
                    break;
            }
            return result;
        }

        /*
         * Validate a value.
         * @return Number for valid numeric input, or null if the input is out of
         * range or the type is not numeric.
         */
        public Number validate(String input) {
            // Only the integer types are checked against min, max and step. For FLOAT, DOUBLE and
            // DECIMAL the text is parsed with no limit check, and for STRING, BOOL and LIST the
            // method returns null.
            Number result = null;
            switch (type) {
                case BYTE:
                case SHORT:
                case INT:
                case LONG: {
                    BigInteger min = this.valMin != null ? BigInteger.valueOf(this.valMin.longValue()) : getMinForType(type);
                    BigInteger max = this.valMax != null ? BigInteger.valueOf(this.valMax.longValue()) : getMaxForType(type);
                    // Text that is not a plain integer, such as "1.5" or "3 " with a trailing
                    // space, throws NumberFormatException to the caller. Text that parses but
                    // fails a limit returns null instead.
                    BigInteger value = new BigInteger(input);
                    boolean valid = value.compareTo(min) >= 0 && value.compareTo(max) <= 0;
                    // The step is counted from the lower bound. With min 10 and step 5, the input
                    // 25 leaves (25-10)%5 = 0 and is accepted, while 27 leaves 2 and yields null.
                    if (valid && this.valStep != null && valStep.longValue() != 1) {
                        BigInteger step = BigInteger.valueOf(this.valStep.longValue());
                        valid = value.subtract(min).remainder(step).compareTo(BigInteger.ZERO) == 0;
                    }
                    if (valid) {
                        switch (type) {
                            case BYTE:
                                result = Byte.valueOf(value.byteValue());
                                break;
                            case SHORT:
                                result = Short.valueOf(value.shortValue());
                                break;
                            case INT:
                                result = Integer.valueOf(value.intValue());
                                break;
                            case LONG:
                                result = Long.valueOf(value.longValue());
                                break;
                        }
                    }
                    break;
                }
                case FLOAT:
                    result = Float.valueOf(input);
                    break;
                case DOUBLE:
                    result = Double.valueOf(input);
                    break;
                case DECIMAL:
                    result = new BigDecimal(input);
                    break;
            }
            return result;
        }

        /**
         * The setters assign their fields before calling this, so it checks the combined state of
         * all limits. With min 0, max 10 and step 3, the range 10 leaves 10%3 = 1 and is rejected
         * as off-step. A step of 20 exceeds the range and is rejected as having no steps, and so
         * is any step when min equals max. A lone bound is rejected only at the extreme long
         * value.
         */
        private void validateRange() {
            if (valMin != null && valMax != null) {
                if (valMax.longValue() < valMin.longValue())
                    throw new IllegalArgumentException(Intl.formatString("script#inputter.minMaxInvalid", valMin, valMax));
                if (valStep != null) {
                    long range = valMax.longValue() - valMin.longValue();
                    long step = valStep.longValue();
                    if (range < step)
                        throw new IllegalArgumentException(Intl.formatString("script#inputter.noStepsInRange", range, valStep));
                    if (range % step != 0)
                        throw new IllegalArgumentException(Intl.formatString("script#inputter.maxNotInStep", valMax, valMin, valStep));
                }
            }
            else if (valMin != null) {
                if (valMin.longValue() == Long.MAX_VALUE)
                    throw new IllegalArgumentException(Intl.formatString("script#inputter.minMaxInvalid", valMin, Long.MAX_VALUE));
            }
            else if (valMax != null && valMax.longValue() == Long.MIN_VALUE)
                throw new IllegalArgumentException(Intl.formatString("script#inputter.minMaxInvalid", Long.MIN_VALUE, valMax));
        }

        /**
         * Both bounds must be set for this to be true. The number of step intervals is counted:
         * min 1, max 100, step 5 gives 99/5 = 19, which is under 50, so it is true. With no step,
         * min 0 and max 60 gives 60, which is not under 50.
         */
        public boolean isSmallRange() {
            if (rangeLimited) {
                switch (type) {
                case BYTE:
                case SHORT:
                case INT:
                case LONG:
                    if (valMin != null && valMax != null) {
                        long min = valMin.longValue(), max = valMax.longValue();
                        if (valStep == null)
                            return (max - min) < 50;
                        return (max - min) / valStep.longValue() < 50;
                    }
                    break;
                }
            }
            return false;
        }

        /**
         * The step is checked as strictly positive, and a step of 1 is stored as null so that
         * validate skips the step test.
         */
        public void setRange(Number min, Number max, Number step) {
            valMin = typeRangeCheck(min, true);
            valMax = typeRangeCheck(max, true);
            valStep = typeRangeCheck(step, false);
            if (valStep.longValue() == 1)
                valStep = null;
            rangeLimited = true;
            validateRange();
        }

        public void setRange(Number min, Number max) {
            valMin = typeRangeCheck(min, true);
            valMax = typeRangeCheck(max, true);
            rangeLimited = true;
            validateRange();
        }

        public void setMin(Number min) {
            valMin = typeRangeCheck(min, true);
            rangeLimited = true;
            validateRange();
        }

        public void setMax(Number max) {
            valMax = typeRangeCheck(max, true);
            rangeLimited = true;
            validateRange();
        }

        /**
         * A step of 1 clears the stored step without marking the type as range-limited. Any other
         * step turns the range display on.
         */
        public void setStep(Number step) {
            valStep = typeRangeCheck(step, false);
            if (valStep.longValue() == 1)
                valStep = null;
            else
                rangeLimited = true;
            validateRange();
        }

        /**
         * With min 1, max 10 and step 3 this gives "(1-10/3)". With only a min of 5 it gives
         * "(5-)". When nothing is limited it gives an empty string. A negative bound prints its
         * own minus sign, as in "(-5-10)".
         */
        public String getRangeString() {
            StringBuilder buf = new StringBuilder();
            if (rangeLimited)
            {
                buf.append('(');
                if (valMin != null)
                    buf.append(valMin);
                buf.append('-');
                if (valMax != null)
                    buf.append(valMax);
                if (valStep != null) {
                    buf.append('/');
                    buf.append(valStep);
                }
                buf.append(')');
            }
            return buf.toString();
        }

        /**
         * An absent or empty choice array is rejected with an IllegalArgumentException instead of
         * producing an empty list.
         */
        public String getChoiceString() {
            if (choices == null || choices.length == 0)
                throw new IllegalArgumentException(Intl.getString("script#inputter.choiceNotEmpty"));
            return CharUtil.makeStringList(choices);
        }
    }

    class VarInfo {
        public String name;
        public TypeInfo typeInfo;
        public int size;
        public Variable var;
        public Expression indexExpr;
        /**
         * qualifiedName is computed once in the constructor, so it does not follow later
         * assignments to name.
         */
        public String qualifiedName;  //Period replaced by U+000E

        /**
         * value is the default offered at the prompt. getValues starts from it and records the
         * answer only in its returned map, so this field keeps the same default across runs.
         */
        public Object value;

        public VarInfo(String name, Variable var, TypeInfo typeInfo) {
            this.name = name;
            this.qualifiedName = name.replace('.', (char)14);
            this.var = var;
            this.typeInfo = typeInfo;
        }

        /**
         * The variable name is turned into words. For an array variable, indexExpr must be set,
         * and its evaluated indexes are appended in Arrays.toString form, for example "[2, 3]".
         */
        public String getPrompt(Context context) {
            StringBuilder buf = new StringBuilder(name.length() * 2);

            buf.append(CharUtil.changeJavaNameToWords(name));
            if (var.isArray()) {
                int[] indexes = indexExpr.evaluateToIntArray(context);
                buf.append(Arrays.toString(indexes));
            }
            return buf.toString();
        }

    }

    /**
     * Add a static prompt to the list of prompts.
     * @param prompt The prompt string.
     */
    public abstract void addPrompt(String prompt);

    /**
     * Adds a name, variable and type info to the list of prompts.
     * @param varInfo Variable name, and data type.
     */
    public abstract void addVariable(VarInfo varInfo);

    /**
     * Add a list of prompts and variable info items.
     * @param list A List containing a mixture of prompt Strings and VarInfo objects.
     */
    public abstract void addList(List<Object> list);

    /**
     * Get input values.
     * @param ctx The current context.
     * @return A Map of {@link VarInfo} items and associated values.
     */
    public abstract Map<VarInfo, Object> getValues(Context ctx);

    /**
     * Reset the values for the next execution.
     */
    public abstract void reset();

    /**
     * The reader wraps System.in once, in the chosen charset or the platform default when none is
     * given. Each getValues call reads further lines from that same reader.
     */
    public static class Adapter implements Inputter
    {
        protected List<Object> promptsAndVariables;
        private BufferedReader in;
        private boolean echoInput;
        private Charset charset;

        public Adapter(boolean echoInput, Charset charset) {
            promptsAndVariables = new ArrayList<>();
            this.echoInput = echoInput;
            this.charset = charset == null ? Charset.defaultCharset() : charset;
            in = new BufferedReader(new InputStreamReader(System.in, this.charset));
        }

        public Adapter(boolean echoInput) {
            this(echoInput, null);
        }

        public Adapter() {
            this(false, null);
        }

        @Override
        public void addPrompt(String prompt) {
            promptsAndVariables.add(prompt);
        }

        @Override
        public void addVariable(VarInfo varInfo) {
            promptsAndVariables.add(varInfo);
        }

        /**
         * Read a line from standard in.
         * @return A line from standard input.
         * @throws IOException
         */
        private String readLine() throws IOException {
            // At end of input this returns null. With echo on, that null is printed as the text
            // "null".
            String line = in.readLine();
            if (echoInput)
                System.out.println(line);
            return line;
        }

        /**
         * A default value is shown in braces before the colon, so a default of 5 prints "{5}: ".
         * With no default, only ": " is printed.
         */
        private void putValuePrompt(Object value) {
            if (value != null)
                System.out.format("{%1$s}" , value.toString());
            System.out.print(": ");
        }

        /**
         * Text prompts move a small state machine. One prompt before a variable is printed in
         * place of the variable's generated prompt. Two or more prompts in a row make the earlier
         * one a section heading, printed with a dashed underline before the latest prompt. After
         * each variable the state returns to beforeVar. For example, "Sizes", "Width", var prints
         * "Sizes", a row of dashes, then "Width". A following bare var prints its own generated
         * prompt.
         */
        @Override
        public Map<VarInfo, Object> getValues(Context context) {
            Map<VarInfo, Object> values = new HashMap<>();
            String sectionPrompt = null;
            String currentPrompt = null;
            final int beforeVar = 0, beforeFirstVar = 1, afterVar = 2;
            int state = beforeVar;

            for (Object obj : promptsAndVariables)
            {
                if (obj instanceof VarInfo)
                {
                    final VarInfo varInfo = (VarInfo)obj;
                    // An empty line or end of input keeps this default, so the map can hold the
                    // old value or null for an unanswered variable.
                    Object value = varInfo.value;
                    boolean valid = false;
                    int newState = state;
                    do {
                        try {
                            // This switch reads state, not newState, so every retry after invalid
                            // input prints the same prompt or section heading again.
                            switch (state) {
                                case beforeVar:
                                    System.out.print(varInfo.getPrompt(context));
                                    break;
                                case afterVar:
                                    System.out.format("%n%1$s%n%2$s%n", sectionPrompt, CharUtil.padToWidth("", sectionPrompt.length(), '-'));
                                    //intentional fall through
                                case beforeFirstVar:
                                    System.out.print(currentPrompt);
                                    newState = beforeVar;
                                    break;
                            }

                            String input = null;
                            switch (varInfo.typeInfo.type) {
                                case STRING:
                                    putValuePrompt(value);
                                    input = readLine();
                                    if (input != null && !input.isEmpty())
                                        value = input;
                                    valid = true;
                                    break;

                                case BYTE:
                                case SHORT:
                                case INT:
                                case LONG:
                                    // The range string is shown before the default. Text that does
                                    // not parse, or that breaks a limit, prints an invalid-value
                                    // message and repeats the prompt.
                                    if (varInfo.typeInfo.rangeLimited)
                                        System.out.format(" %1$s", varInfo.typeInfo.getRangeString());
                                    putValuePrompt(value);
                                    input = readLine();
                                    if (input == null || input.isEmpty())
                                        valid = true;
                                    else {
                                        try {
                                            Number ivalue = varInfo.typeInfo.validate(input);
                                            if (ivalue != null) {
                                                value = ivalue;
                                                valid = true;
                                            }
                                        }
                                        catch (NumberFormatException ignored) {}
                                        if (!valid)
                                            Intl.outFormat("script#inputter.invalidValue", input);
                                    }
                                    break;

                                case FLOAT:
                                case DOUBLE:
                                case DECIMAL:
                                    putValuePrompt(value);
                                    input = readLine();
                                    // These types have no limits, so only a parse failure loops.
                                    // The message then carries the exception's own text.
                                    if (input == null || input.isEmpty()) {
                                        valid = true;
                                    }
                                    else {
                                        try {
                                            Number dvalue = varInfo.typeInfo.validate(input);
                                            if (dvalue != null) {
                                                value = dvalue;
                                                valid = true;
                                            }
                                        }
                                        catch (NumberFormatException nfe) {
                                            Intl.outFormat("script#inputter.invalidFloatValue", nfe.getMessage());
                                        }
                                    }
                                    break;
                                // A Number default counts as true when it is nonzero. An answer is
                                // true when it starts with the localized true word in lower case
                                // or in all capitals. Otherwise Boolean.valueOf gives true only
                                // for "true" in any case, so every other answer is accepted as
                                // false and this type never asks again.
                                case BOOL:
                                    String boolPrompt = Intl.getString("script#inputter.booleanPrompt");
                                    if (value != null)
                                    {
                                        boolean defaultValue = false;
                                        if (value instanceof Boolean)
                                            defaultValue = ((Boolean)value).booleanValue();
                                        else if (value instanceof Number)
                                            defaultValue = (((Number)value).intValue() != 0);
                                        boolPrompt = Intl.getString(defaultValue ?
                                                "script#inputter.defaultTruePrompt" : "script#inputter.defaultFalsePrompt");
                                    }
                                    System.out.format(" %1$s? ", boolPrompt);
                                    input = readLine();
                                    if (input == null || input.isEmpty())
                                        valid = true;
                                    else {
                                        String trueChoice = Intl.getString("script#inputter.trueChoiceLower");
                                        if (input.startsWith(trueChoice) || input.startsWith(trueChoice.toUpperCase()))
                                            value = Boolean.TRUE;
                                        else
                                            value = Boolean.valueOf(input);
                                        valid = true;
                                    }
                                    break;

                                // Matching ignores case against each choice's toString and skips
                                // null choices. The stored value is the choice object itself, not
                                // the typed text.
                                case LIST:
                                    Object[] choices = varInfo.typeInfo.choices;
                                    if (choices == null || choices.length == 0)
                                        throw new IllegalArgumentException(Intl.getString("script#inputter.choiceNotEmpty"));
                                	String listPrompt = CharUtil.makeStringList(choices);
                                    System.out.format(" %1$s", listPrompt);
                                    putValuePrompt(value);
                                    input = readLine();
                                    if (input == null || input.isEmpty())
                                        valid = true;
                                    else {
                                        for (Object choice : choices) {
                                            if (choice != null && input.equalsIgnoreCase(choice.toString())) {
                                                value = choice;
                                                valid = true;
                                                break;
                                            }
                                        }
                                        if (!valid)
                                            Intl.outFormat("script#inputter.invalidChoice", input);
                                    }
                                    break;
                            }
                        }
                        catch (IOException ioe) {
                            // A read error ends the retry loop and keeps the current value.
                            valid = true;   //prevent the loop
                        }
                    } while (!valid);

                    // VarInfo does not override equals or hashCode, so entries are keyed by object
                    // identity. If the same VarInfo is queued twice, its later answer replaces the
                    // earlier one.
                    values.put(varInfo, value);
                    if (valid)
                        state = newState;
                }
                else {
                    // After a variable the state is beforeVar, so a single prompt only sets
                    // currentPrompt, and a section heading needs two prompts in a row.
                    String prompt = obj == null ? null : obj.toString();
                    switch (state) {
                        case beforeVar:
                            currentPrompt = prompt;
                            ++state;
                            break;
                        case beforeFirstVar:
                            sectionPrompt = currentPrompt;
                            currentPrompt = prompt;
                            ++state;
                            break;
                        default:
                            currentPrompt = prompt;
                            break;
                    }
                }
            }
            return values;
        }

        /**
         * Add a list of prompts and variable info items.
         * @param list A List containing a mixture of prompt Strings and VarInfo objects.
         */
        public void addList(List<Object> list) {
            // Anything that is not a String or a VarInfo, including null, raises
            // IllegalArgumentException. Items before it in the list stay queued.
            for (Object obj : list) {
                if (obj instanceof String)
                    addPrompt((String)obj);
                else if (obj instanceof VarInfo)
                    addVariable((VarInfo)obj);
                else
                    throw new IllegalArgumentException(Intl.getString("script#inputter.internalTypeError"));
            }
        }

        /**
         * Reset the values for the next execution.
         */
        public void reset() {
            // Only the queue is cleared. The reader, the echo flag and the charset carry over to
            // the next run.
            promptsAndVariables.clear();
        }
    }
}
