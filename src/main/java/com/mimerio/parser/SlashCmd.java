/*
 * Lists the backslash commands, each with an optional short form and a marker flag, and maps typed
 * command text to a constant through find.
 */
package com.mimerio.parser;

/** 
*
* Slash commands and their abbreviations.
*
**/
public enum SlashCmd
{
    SQL("sql", true),
    RESET("reset"),
    PRINT("print"),
    LIST("list"),
    EVAL("eval", "v"),
    GO("go"),
    QUIT("quit"),
    APPEND("append"),
    LEGENDS("legends"),
    CONTINUE("continue", "co"),
    NOCONTINUE("nocontinue", "noco"),
    INCLUDE("include", "i", true),
    DATE("date", true),
    TIMESTAMP("timestamp", "ts", true),
    TIME("time", true),
    RUNTIME("runtime", "rt", true),
    NORUNTIME("noruntime", "nort", true),
    SUPPRESS("suppress", true),
    NOSUPPRESS("nosuppress", true);

    private String fullName;
    /**
     * When this is null, find accepts any prefix of fullName instead of an abbreviation.
     */
    private String abbrev;
    private boolean isMarker;

    private SlashCmd(String fullName)
    {
        this(fullName, null, false);
    }

    private SlashCmd(String fullName, String abbrev)
    {
        this(fullName, abbrev, false);
    }

    private SlashCmd(String fullName, boolean isMarker)
    {
        this(fullName, null, isMarker);
    }

    private SlashCmd(String fullName, String abbrev, boolean isMarker)
    {
        this.fullName = fullName;
        this.abbrev = abbrev;
        this.isMarker = isMarker;
    }

    public String getFullName()
    {
        return fullName;
    }

    public String getAbbrev()
    {
        return abbrev;
    }

    public boolean isMarker()
    {
        return isMarker;
    }

    /**
     * Constants are tried in declaration order; for each one an exact full name wins, then either
     * the exact abbreviation or, for constants without one, a prefix of the full name. Order
     * settles ties: "t" matches TIME, "timestamp" matches TIMESTAMP exactly, and "c" returns null
     * because CONTINUE accepts only "co".
     */
    public static SlashCmd find(String value)
    {
        for(SlashCmd cmd : SlashCmd.values())
        {
            if(value.equals(cmd.fullName))
                return cmd;

            if(cmd.abbrev != null)
            {
                if(value.equals(cmd.abbrev))
                    return cmd;
            }
            else if(cmd.fullName.startsWith(value))
                return cmd;
        }

        return null;
    }
}
