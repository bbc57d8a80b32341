/*
 * Defines the lexical token types of a script language, each pairing a display color with a
 * regular expression compiled once when the class loads. A static map from a token's first
 * character to its candidate types lets a tokenizer try only those patterns, falling back to every
 * type for characters with no entry. Declaration order matters twice: it is the iteration order of
 * every EnumSet returned here, and operatorSet depends on a contiguous run of constants.
 */
package com.mimerio.parser;

import com.mimerio.util.CharUtil;
import com.mimerio.util.ColorUtil;

import java.awt.Color;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * List of all token types. The order defines the order of pattern matching.
 */
public enum TokenType {
    /**
     * The only type with no color, so code using getColor must allow null here.
     */
    WHITESPACE(null, "\\s+"),
    // hexadecimal floating point literal with binary exponent
    FLOAT_CONST2(Color.red, "(((0[xX](\\p{XDigit}+)(\\.)?)|" +
            "(0[xX](\\p{XDigit}+)?(\\.)(\\p{XDigit}+)))[pP][+-]?(\\p{Digit}+))[fFdD]?"),
    /**
     * Declared after FLOAT_CONST2, so when types are tried in declaration order a hex literal with
     * a p exponent such as 0x1p3 is offered to the float pattern first.
     */
    HEX_CONST(Color.red, "0[xX](\\p{XDigit}+)"),
    FLOAT_CONST(Color.red, "(NaN|Infinity|" +
            "((((\\p{Digit}+)(\\.)?((\\p{Digit}+)?)([eE][+-]?(\\p{Digit}+))?)" +
            ")[fFdD]?))"),
    FLOAT_CONST1(Color.red, "(((\\.((\\p{Digit}+))([eE][+-]?(\\p{Digit}+))?)[fFdD]?))"),
    INT_CONST(Color.red, "(\\p{Digit}+)"),
    UNICODE_CONST(Color.gray, "[uU]&'[^'\\r\\n]*'"),
    UNICODE_CONST2(Color.gray, "[nN]'[^'\\r\\n]*'"),
    X_CONST(Color.gray, "[xX]'([0-9a-fA-F][0-9a-fA-F])+'"),
    IDENTIFIER(Color.black, CharUtil.regularIdentifier),
    KEYWORD(Color.blue, "[a-zA-Z]+"),
    STRING_CONST(Color.gray, "'[^'\\r\\n]*'"),
    PREDEF_IDENT(ColorUtil.BRIGHT_MAGENTA, "\\$[a-zA-Z]+"),
    DELIM_IDENT(Color.black, CharUtil.delimitedIdentifier),
    /**
     * Requires and consumes the line terminator after the comment text; COMMENT2 matches a comment
     * on the last line of input that has no terminator.
     */
    COMMENT(ColorUtil.DARK_GREEN, "(//|#).*[\r\n]+"),
    COMMENT2(ColorUtil.DARK_GREEN, "(//|#).*$"),
    START_COMMENT(ColorUtil.DARK_GREEN, "/\\*"),
    END_COMMENT(ColorUtil.DARK_GREEN, "\\*/"),
    SLASH_CMD(ColorUtil.BRIGHT_MAGENTA, "\\\\([a-z]+)"),
    DOT(Color.black, "\\."),
    COLON2(Color.black, "\\:\\:"),
    HOSTEXPRREF(Color.black, "\\:\\("),
    COLON(Color.black, "\\:"),
    SEMI_COLON(Color.black, ";"),
    COMMA(Color.black, ","),
    /**
     * Opens the operatorSet range; declared before EQUALS and ASSIGN so that matching in
     * declaration order meets the three-character form first.
     */
    STRICT_EQUALS(Color.black, "==="),
    EQUALS(Color.black, "=="),
    STRICT_NOT_EQUALS(Color.black, "!=="),
    NOT_EQUALS(Color.black, "!="),
    NOT(Color.black, "!"),
    PLUS_PLUS(Color.black, "\\+\\+"),
    PLUS(Color.black, "\\+"),
    /**
     * Uses the comment color rather than black, and differs from MINUS_MINUS only by requiring
     * whitespace after the two dashes.
     */
    MINUS_MINUS_SPACE(ColorUtil.DARK_GREEN, "--\\s+"),
    MINUS_MINUS(Color.black, "--"),
    MINUS(Color.black, "-"),
    MULTIPLY(Color.black, "\\*"),
    DIVIDE(Color.black, "/"),
    MODULUS(Color.black, "%"),
    SHIFT_LEFT(Color.black, "<<"),
    SHIFT_LOGICAL(Color.black, ">>>"),
    SHIFT_RIGHT(Color.black, ">>"),
    LESS_EQUAL(Color.black, "<="),
    LESS(Color.black, "<"),
    GREATER_EQUAL(Color.black, ">="),
    GREATER(Color.black, ">"),
    AND(Color.black, "\\&\\&"),
    OR(Color.black, "\\|\\|"),
    BIT_AND(Color.black, "\\&"),
    BIT_OR(Color.black, "\\|"),
    BIT_XOR(Color.black, "\\^"),
    BIT_NOT(Color.black, "\\~"),
    OPEN_PAREN(Color.black, "\\("),
    CLOSE_PAREN(Color.black, "\\)"),
    OPEN_BRACK(Color.black, "\\["),
    CLOSE_BRACK(Color.black, "\\]"),
    OPEN_BRACE(Color.black, "\\{"),
    CLOSE_BRACE(Color.black, "\\}"),
    AT(Color.black, "@"),
    ASSIGN(Color.black, "="),
    INFINITY(Color.red, "\\u221e"),
    TRUE(ColorUtil.DARK_CYAN, "[tT][rR][uU][eE]"),
    FALSE(ColorUtil.DARK_CYAN, "[fF][aA][lL][sS][eE]"),
    NULL(ColorUtil.DARK_CYAN, "[nN][uU][lL][lL]"),
    BOM(Color.black, "\\uFEFF"),
    // catch all. make sure it comes last in the list
    UNKNOWN(Color.red, ".");
    private Color color;
    private Pattern pattern;
    /**
     * Keyed by first character. Each EnumSet iterates in declaration order, not the order given to
     * EnumSet.of, so for '>' the candidates come out as SHIFT_LOGICAL, SHIFT_RIGHT, GREATER_EQUAL,
     * GREATER.
     */
    private static Map<Character, EnumSet<TokenType>> sets;
    private static EnumSet<TokenType> wholeSet;

    static {
        // Runs after every constant is built, because an enum's static initializers follow its
        // constant declarations; the constructor therefore cannot use these maps.
        sets = new HashMap<Character, EnumSet<TokenType>>();
        sets.put('/', EnumSet.of(COMMENT, COMMENT2, START_COMMENT, DIVIDE));
        sets.put('#', EnumSet.of(COMMENT, COMMENT2));
        sets.put('!', EnumSet.of(STRICT_NOT_EQUALS, NOT_EQUALS, NOT));
        // A quote with no closing quote on the same line fails STRING_CONST, leaving UNKNOWN to
        // take the single character.
        sets.put('\'', EnumSet.of(STRING_CONST, UNKNOWN));
        sets.put('*', EnumSet.of(END_COMMENT, MULTIPLY));
        sets.put('\\', EnumSet.of(SLASH_CMD, UNKNOWN));
        sets.put(':', EnumSet.of(COLON2, COLON, HOSTEXPRREF));
        sets.put('$', EnumSet.of(PREDEF_IDENT, UNKNOWN));
        sets.put('"', EnumSet.of(DELIM_IDENT, UNKNOWN));
        sets.put('.', EnumSet.of(FLOAT_CONST2, FLOAT_CONST, FLOAT_CONST1, DOT));
        sets.put(';', EnumSet.of(SEMI_COLON));
        sets.put(',', EnumSet.of(COMMA));
        sets.put('=', EnumSet.of(STRICT_EQUALS, EQUALS, ASSIGN));
        sets.put('+', EnumSet.of(FLOAT_CONST2, FLOAT_CONST, FLOAT_CONST1, PLUS_PLUS, PLUS));
        sets.put('-', EnumSet.of(FLOAT_CONST2, FLOAT_CONST, FLOAT_CONST1, MINUS_MINUS_SPACE, MINUS_MINUS, MINUS));
        sets.put('%', EnumSet.of(MODULUS));
        sets.put('<', EnumSet.of(LESS_EQUAL, LESS, SHIFT_LEFT));
        sets.put('>', EnumSet.of(GREATER_EQUAL, GREATER, SHIFT_LOGICAL, SHIFT_RIGHT));
        sets.put('&', EnumSet.of(AND, BIT_AND));
        sets.put('|', EnumSet.of(OR, BIT_OR));
        sets.put('^', EnumSet.of(BIT_XOR));
        sets.put('~', EnumSet.of(BIT_NOT));
        sets.put('[', EnumSet.of(OPEN_BRACK));
        sets.put(']', EnumSet.of(CLOSE_BRACK));
        sets.put('(', EnumSet.of(OPEN_PAREN));
        sets.put(')', EnumSet.of(CLOSE_PAREN));
        sets.put('{', EnumSet.of(OPEN_BRACE));
        sets.put('}', EnumSet.of(CLOSE_BRACE));
        sets.put('@', EnumSet.of(AT));
        sets.put('_', EnumSet.of(IDENTIFIER));
        wholeSet = EnumSet.allOf(TokenType.class);
    }

    private TokenType(Color color, String pattern) {
        this.color = color;
        // Compiling here means a malformed expression fails class initialization rather than
        // surfacing at the first match.
        this.pattern = Pattern.compile(pattern);
    }

    /**
     * @return the string color of the token type
     */
    public Color getColor() {
        return color;
    }

    /**
     * @return the regular expression pattern of the token type
     */
    public Pattern getPattern() {
        return pattern;
    }

    /**
     * @return operators have a contiguous ordering, that being STRICT_EQUALS through CLOSE_PAREN
     */
    public static EnumSet<TokenType> operatorSet() {
        // Builds a new set on each call holding the 28 constants from STRICT_EQUALS to CLOSE_PAREN
        // inclusive, so DOT, COLON, SEMI_COLON, COMMA, brackets, braces, AT and ASSIGN fall
        // outside it; a constant inserted inside that range joins the set.
        return EnumSet.range(STRICT_EQUALS, CLOSE_PAREN);
    }

    /**
     * @return the set of possible token types that start with the given character.
     * If unique, this is used to avoid pattern matching on all token types.
     * If not, the match is done only on the possible values returned.
     * If this is not able to be determined, every token type is returned.
     */
    public static EnumSet<TokenType> patternSet(char c) {
        EnumSet<TokenType> set = sets.get(c);

        if (set == null) {
            // Letters, digits, whitespace and any other unmapped character get every type. The
            // returned set is the shared stored instance, so callers must not modify it.
            set = wholeSet;
        }

        return set;
    }
}
