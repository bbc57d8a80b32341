/*
 * Holds one lexical token: its type, its value, any keyword or slash command it matched, and its
 * place in the source by offset, length, location and starting line. Each constructor copies the
 * line number from the location and then counts the lines the token spans. getColor and getText
 * give the highlight color and the source form, and equals and hashCode take every field into
 * account.
 */
package com.mimerio.parser;

import com.mimerio.util.CharUtil;
import com.mimerio.util.ColorUtil;

import java.awt.Color;

public class Token
{
    public TokenType type;
    public String value;
    public Keyword keyword;
    public SlashCmd slashCmd;
    public int offset;
    /**
     * The first and third constructors set this from value.length(); the others take a length as
     * an argument, which can differ from the value's length.
     */
    public int length;
    public Parser.Location location;
    public int lineNumber;
    /**
     * This is counted only for comment and whitespace tokens and is 0 for all others.
     */
    public int numberOfLines;

    public Token(TokenType type, String value, int offset,
        Parser.Location location)
    {
        this.type = type;
        this.value = value;
        keyword = null;
        slashCmd = null;
        this.offset = offset;
        this.location = location;
        lineNumber = location.lineNumber;
        length = value.length();
        // countLines reads type and value, so it must run after both are assigned.
        countLines();
    }

    public Token(TokenType type, String value, int offset,
        Parser.Location location, int length)
    {
        this.type = type;
        this.value = value;
        keyword = null;
        slashCmd = null;
        this.offset = offset;
        this.location = location;
        lineNumber = location.lineNumber;
        this.length = length;
        countLines();
    }

    public Token(TokenType type, Keyword keyword, String value,
        int offset, Parser.Location location)
    {
        this.type = type;
        this.value = value;
        this.keyword = keyword;
        slashCmd = null;
        this.offset = offset;
        this.location = location;
        lineNumber = location.lineNumber;
        length = value.length();
        countLines();
    }

    public Token(TokenType type, SlashCmd slashCmd, String value,
        int offset, Parser.Location location, int length)
    {
        this.type = type;
        this.value = value;
        keyword = null;
        this.slashCmd = slashCmd;
        this.offset = offset;
        this.location = location;
        lineNumber = location.lineNumber;
        this.length = length;
        countLines();
    }

    public Color getColor()
    {
        // SQL statement keywords are dark magenta whatever their token type; every other token
        // uses its type's color.
        if(keyword != null && keyword.isSQLStatement())
            return ColorUtil.DARK_MAGENTA;
        else
            return type.getColor();
    }

    public String getText()
    {
        switch(type)
        {
            // String constants get quotes added and slash commands a leading backslash, so the
            // value "go" shows as "\go"; other types return the value unchanged.
            case STRING_CONST:
                return CharUtil.addQuotes(value);

            case SLASH_CMD:
                return String.format("\\%1$s", value);

            default:
                return value;
        }
    }

    private void countLines()
    {
        switch(type)
        {
            case COMMENT:
            case COMMENT2:
            case WHITESPACE:
                numberOfLines = CharUtil.countNumberOfLines(value);
                break;

            default:
                numberOfLines = 0;
                break;
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if(o != null && o instanceof Token)
        {
            Token t = (Token)o;

            // Every field must match, offset and location included, so the same text at two places
            // gives unequal tokens.
            return (type == t.type && value.equals(t.value) &&
                keyword == t.keyword && slashCmd == t.slashCmd &&
                offset == t.offset && length == t.length &&
                location != null && location.equals(t.location) &&
                lineNumber == t.lineNumber &&
                numberOfLines == t.numberOfLines);
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        final int valueHash = value == null ? 0 : value.hashCode();
        final int keyHash = keyword == null ? 0 : keyword.hashCode();
        final int slashHash = slashCmd == null ? 0 : slashCmd.hashCode();
        final int locHash = location == null ? 0 : location.hashCode();

        // Field hashes are combined with XOR, and null references count as 0.
        return (type.hashCode() ^ valueHash ^ keyHash ^ slashHash ^ offset ^
            length ^ locHash ^ lineNumber ^ numberOfLines);
    }

    @Override
    public String toString()
    {
        // Object.toString adds the class name and this token's hashCode in hex.
        return String.format("Token %1$s: \"%2$s\" (%3$s)", type, value, super.toString());
    }
}
