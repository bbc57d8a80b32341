/*
 * Command-line tool that works on the user preference node for the package of Pivot's
 * DesktopApplicationContext. main turns the arguments into the static flags, then walks that
 * node's children and handles only three known child names, optionally limited to one class name.
 * For each such child it lists or edits, then clears, then removes known keys, in that order, so a
 * listing shows values before they are cleared or removed. Adding non-default values then runs
 * once against the main class node, and a final flush writes back any changes. The three enums
 * hold the key names of successive preference layouts, and one shared stdin reader serves every
 * interactive question.
 */
import com.mimerio.director.Prefs;
import com.mimerio.director.pivot.DirectorMain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.pivot.wtk.DesktopApplicationContext;

/**
 * Command line utility to print, edit, add and/or clear out the application
 * preference values.
 */

public class PrefUtils
    extends Prefs
{
    /**
     * Pre-version 1 preferences.
     */

    private static enum version0Names
    {
        /**
         * The only key from before version 1; it is used only when removing keys.
         */
        ShowQuickStartAtStartup("ShowQuickStartAtStartup");

        private version0Names(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }

        private String name;
    }

    /**
     * Version 1 preferences.
     */

    private static enum version1Names
    {
        /**
         * Version 1 key names are used only by "-remove". Preference keys are compared exactly, so
         * a name here that differs from a version 2 name only in case or spelling is removed as a
         * separate key.
         */
        EnvironmentUILanguage("Environment/UILanguage"),
        EnvironmentConnectAttempt("Environment/ConnectAttempt"),
        EnvironmentShowStartPage("Environment/ShowStartPage"),
        EnvironmentShowStartPageAtStartup("Environment/ShowStartPageAtStartup"),
        EnvironmentShowExternalTools("Environment/ShowExternalTools"),
        EnvironmentPromptBeforeDisconnecting("Environment/promptBeforeDisconnecting"),
        EnvironmentMaxRowsReturned("Environment/MaxRowsReturned"),
        ConfigurationShowAdvancedConfig("Configuration/ShowAdvancedConfig"),
        ConfigurationEnableEditingDerived("Configuration/EnableEditingDerived"),
        QueryResultsDefResultDestination("Query Results/DefResultDestination"),
        QueryResultsRsOutputFormat("Query Results/RsOutputFormat"),
        QueryResultsDefQueryLocation("QueryResults/DefQueryLocation"),
        QueryResultsIncludeColumnHeaders("QueryResuults/IncludeColumnHeaders");

        private version1Names(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }

        private String name;
    }

    /**
     * Version 2 preferences, with the non-default values that "-add" can set
     * (a null value means the key is never added).
     */
    private static enum version2Names
    {
        /**
         * Version 2 names are used by both "-remove" and "-add". "-add" walks them in declaration
         * order, so "-prompt" asks about them in this order.
         */
        EnvironmentPromptBeforeDisconnecting("Environment/PromptBeforeDisconnecting", "false"),
        EnvironmentShowAdvancedConnectOptions("Environment/ShowAdvancedConnectOptions", "false"),
        EnvironmentShowExternalTools("Environment/ShowExternalTools", "true"),
        ConfigurationSelectFirstNRowsValue("Configuration/SelectFirstNRowsValue", "1000"),
        EnvironmentMaxLogFileSizeReturned("Environment/MaxLogFileSizeReturned", "10000000L"),
        EnvironmentLogFileHeadOrTail("Environment/LogFileHeadOrTail", "true"),
        FontsQueryEditorFontFamilyName("Fonts/QueryEditorFontFamilyName", "Monospaced"),
        FontsQueryResultsFontFamilyName("Fonts/QueryResultsFontFamilyName", "Monospaced"),
        FontsQueryEditorFontMonospacedOnly("Fonts/QueryEditorFontMonospacedOnly", "true"),
        FontsQueryResultsFontMonospacedOnly("Fonts/QueryResultsFontMonospacedOnly", "true"),
        /**
         * The enum constant's toString() result becomes the stored text.
         */
        EnvironmentUILanguage("Environment/UILanguage", Prefs.UILanguage.ENGLISH),
        EnvironmentConnectAttempt("Environment/ConnectAttempt", "false"),
        EnvironmentConnectAll("Environment/ConnectAll", "false"),
        EnvironmentShowStartPage("Environment/ShowStartPage", "false"),
        EnvironmentShowDataLoaderWelcomePage("Environment/ShowDataLoaderWelcomePage", "true"),
        EnvironmentMaxRowsReturned("Environment/MaxRowsReturned", "200"),
        QueryExecutionEndOfSQLAction("QueryExecution/EndOfSQLAction", Prefs.EndOfSQLAction.COMMIT_ROLLBACK),
        QueryExecutionDisconnect("QueryExecution/Disconnect", "false"),
        QueryExecutionShowRuntime("QueryExecution/ShowRuntime", "false"),
        QueryExecutionSetAutocommitOn("QueryExecution/SetAutocommitOn", "false"),
        QueryExecutionSetAutocommitOff("QueryExecution/SetAutocommitOff", "false"),
        QueryExecutionSetQEP("QueryExecution/SetQEP", "false"),
        QueryResultsDefResultDestination("QueryResults/DefResultDestination", Prefs.DefaultResultDestination.RESULTS_TO_TEXT),
        QueryResultsDefQueryLocation("QueryResults/DefQueryLocation", null),
        QueryResultsIncludeColumnHeaders("QueryResults/IncludeColumnHeaders", "false"),
        QueryResultsIncludeColumnHeadersGrid("QueryResults/IncludeColumnHeadersGrid", "true"),
        QueryResultsIncludeQueryInResultsGrid("QueryResults/IncludeQueryInResultsGrid", "false"),
        /**
         * The Integer -1 becomes the text "-1", which "-add" stores through putInt because it
         * parses as an int.
         */
        QueryResultsNumberFractionDigitsGrid("QueryResults/NumberFractionDigitsGrid", -1),
        QueryResultsRsOutputFormat("QueryResults/RsOutputFormat", Prefs.RsOutputFormat.TAB_DELIMITED),
        QuerResultsCustomDelimiter("QueryResults/CustomDelimiter", null),
        QueryResultsIncludeColumnHeadersText("QueryResults/IncludeColumnHeadersText", "true"),
        QueryResultsIncludeQueryInResultsText("QueryResults/IncludeQueryInResultsText", "false"),
        QueryResultsNumberFractionDigitsText("QueryResults/NumberFractionDigitsText", -1),
        ConfigurationShowAdvancedConfig("Configuration/ShowAdvancedConfig", "true"),
        ConfigurationEnableEditingDerived("Configuration/EnableEditingDerived", "true"),
        ConfigurationShowAccesibleObjectsOnly("Configuration/ShowAccessibleObjectsOnly", "true"),
        /**
         * These connection lists also have numbered extended keys, which "-remove" deletes as
         * well.
         */
        ConnectMruConnectionsXml("Connect/MruConnectionsXml", null),
        ConnectCurrentConnections("Connect/CurrentConnections", null);

        private version2Names(String name, Object nonDefValue)
        {
            this.name = name;
            // A null value becomes the empty string and makes the key not addable. For example,
            // QueryResultsDefQueryLocation keeps "" and is skipped by "-add".
            this.nonDefValue = (nonDefValue == null) ? "" : nonDefValue.toString();
            this.addable = (nonDefValue != null);
        }

        public String getName()
        {
            return name;
        }

        public String getNonDefValue()
        {
            return nonDefValue;
        }

        public boolean isAddable()
        {
            return addable;
        }

        private String name;
        private String nonDefValue;
        private boolean addable;
    }

    /**
     * Action flags are false until main sets them from the arguments. -edit only matters with
     * -list, and -prompt only matters with -add.
     */
    private static boolean doList;
    private static boolean doClear;
    private static boolean doRemove;
    private static boolean doAdd;
    private static boolean doPrompt;
    private static boolean doEdit;
    /**
     * A null value means no class filter. Only the first argument that does not start with a dash
     * is kept.
     */
    private static String className = null;
    /**
     * A single reader is shared by every prompt, so any lines it has already buffered stay
     * available to later questions.
     */
    private static final BufferedReader stdinReader = new BufferedReader(new InputStreamReader(System.in));

    private static void remove(Preferences node, String key)
    {
        // Only a key that currently has a value is reported and removed, so absent keys are
        // skipped without output.
        if (node.get(key, null) != null)
        {
            System.out.format("    Removing '%1$s'...%n", key);
            node.remove(key);
        }
    }

    private static void doHelp()
    {
        System.out.format("Usage: java %1$s [-list][-edit][-clear][-remove][-add][-prompt][class]%n",
                          PrefUtils.class.getName());
        System.out.println("    where:");
        System.out.println("\t\"-list\" will simply list all the known preferences values");
        System.out.println("\t\"-edit\" will also give a chance to change the saved values (with -list)");
        System.out.println("\t\"-clear\" will clear ALL the saved values for our known preference nodes");
        System.out.println("\t\"-remove\" will selectively remove only the known values");
        System.out.println("\t\"-add\" will add non-default values for the latest keys");
        System.out.println("\t\"-prompt\" prompts for which keys to add non-default values for (with -add)");
        System.out.println("\tclassName will limit the list/clear/remove to that class");

        return;
    }

    public static void main(String[] args)
    {
        try
        {
            // Arguments are handled left to right and flags are matched case-insensitively, so a
            // later flag can turn on an action again after a help flag.
            for (String arg : args)
            {
                if (arg.equalsIgnoreCase("-list"))
                    doList = true;
                else if (arg.equalsIgnoreCase("-edit"))
                    doEdit = true;
                else if (arg.equalsIgnoreCase("-clear"))
                    doClear = true;
                else if (arg.equalsIgnoreCase("-remove"))
                    doRemove = true;
                else if (arg.equalsIgnoreCase("-add"))
                    doAdd = true;
                else if (arg.equalsIgnoreCase("-prompt"))
                    doPrompt = true;
                else if (arg.equalsIgnoreCase("-help") || arg.equals("-?"))
                {
                    // The action flags are cleared so that, unless a later argument sets one
                    // again, the check below prints the usage text.
                    doAdd = doRemove = doClear = doList = false;
                }
                else if (arg.startsWith("-"))
                    System.err.format("Unknown argument '%1$s', ignored.", arg);
                else if (className != null)
                    System.err.format("Only one class name is currently supported, '%1$s' ignored.", arg);
                else
                    className = arg;
            }

            // If none of the four action flags is set, usage is printed and nothing is touched.
            // This includes a run with only -edit or -prompt.
            if (!doList && !doClear && !doRemove && !doAdd)
            {
                doHelp();
                return;
            }

            // Drill through to the class that handles the persistence of the
            // Pivot preferences

            Preferences preferences = Preferences.userNodeForPackage(DesktopApplicationContext.class);

            // childrenNames, like the other backing-store calls, may throw BackingStoreException,
            // which is wrapped at the end of main.
            String names[] = preferences.childrenNames();

            for (String name : names)
            {
                // Only handle the known node names, limited to the given
                // class name if there is one

                Preferences node = null;

                // The class filter is compared ignoring case, but the node names below must match
                // exactly. A child that passes the filter with any other name still gets no node.
                if (className == null || name.equalsIgnoreCase(className))
                {
                    if (name.equals("Director"))
                        node = preferences.node(name);
                    else if (name.equals("com.mimerio.director.DirectorMain"))
                        node = preferences.node(name);
                    else if (name.equals(DirectorMain.MAIN_CLASS_NAME))
                        node = preferences.node(name);
                }

                if (node != null)
                {
                    // The keys are read once, before listing, clearing or removing, so each loop
                    // below works from this list.
                    String keys[] = node.keys();

                    // Every value is fetched with get, so values stored through putInt or
                    // putBoolean are shown in their string form.
                    if (doList)
                    {
                        // We want to list either just the key/value pairs
                        // or to give the user a chance to edit them. All
                        // values are read as strings, with the empty
                        // (zero-length) string as the default.

                        System.out.format("%1$s:%n", name);

                        for (String key : keys)
                        {
                            if (doEdit)
                            {
                                // A key with no value shows as the empty string.
                                System.out.format("\t%1$s = %2$s%n\tChange? (y/n) ", key,
                                        node.get(key, ""));

                                BufferedReader rdr = stdinReader;

                                try
                                {
                                    String answer = rdr.readLine().trim();

                                    // Only "y" or "yes", in any case, leads to a change. Any other
                                    // answer leaves the key as it is.
                                    if (answer.equalsIgnoreCase("yes") ||
                                        answer.equalsIgnoreCase("y"))
                                    {
                                        System.out.print("\tNew value: ");
                                        // The line is not trimmed, so spaces typed around the
                                        // value are kept.
                                        String newValue = rdr.readLine();

                                        // If the new value is empty, then
                                        // simply remove the value rather than
                                        // put it to the zero-length string

                                        if (newValue.isEmpty())
                                            remove(node, key);
                                        else
                                        {
                                            try
                                            {
                                                // A value is tried first as an int, then as a
                                                // boolean, and is otherwise stored as plain text.
                                                // For example, "200" goes through putInt, "TRUE"
                                                // goes through putBoolean as true, and "Monospaced"
                                                // goes through put.
                                                int value = Integer.parseInt(newValue);
                                                node.putInt(key, value);
                                            }
                                            catch (NumberFormatException nfe)
                                            {
                                                if (newValue.equalsIgnoreCase(Boolean.TRUE.toString()) ||
                                                    newValue.equalsIgnoreCase(Boolean.FALSE.toString()))
                                                {
                                                    node.putBoolean(key, Boolean.valueOf(newValue));
                                                }
                                                else
                                                    node.put(key, newValue);
                                            }
                                        }
                                    }
                                }
                                catch (IOException ioe)
                                {
                                    // This really should not ever happen
                                    throw new RuntimeException(ioe);
                                }
                            }
                            else
                            {
                                System.out.format("\t%1$s = %2$s%n", key, node.get(key, ""));
                            }
                        }
                    }

                    // Clearing comes after listing and before removal, so with -clear set, the
                    // removal step finds no values left to delete.
                    if (doClear)
                        node.clear();

                    if (doRemove)
                    {
                        // Removal covers the names of all three layouts, so keys left from older
                        // versions are deleted too.
                        for (version0Names n : version0Names.values())
                        {
                            remove(node, n.getName());
                        }

                        for (version1Names n : version1Names.values())
                        {
                            remove(node, n.getName());
                        }

                        // Iterate across the Prefs names and remove any old and
                        // new values (including any extended keys for the
                        // connection lists)

                        for (version2Names n : version2Names.values())
                        {
                            remove(node, n.getName());

                            // Remove the numbered extended keys too, up to
                            // the first one that is missing

                            if (n == version2Names.ConnectMruConnectionsXml ||
                                n == version2Names.ConnectCurrentConnections)
                            {
                                // Pre-incrementing the index makes the first extended key index 1.
                                int index = 0;
                                String value;
                                do
                                {
                                    // The loop stops at the first missing index. For example, if
                                    // keys 1, 2 and 4 exist, it removes 1 and 2, finds 3 missing
                                    // and stops, so key 4 stays.
                                    String currentKey = Prefs.getExtendedKey(n.getName(), ++index);
                                    value = node.get(currentKey, null);
                                    if (value != null)
                                        remove(node, currentKey);
                                }
                                while (value != null);
                            }
                        }
                    }
                }
            }

            // Adding ignores the class filter and the listing loop. preferences.node creates the
            // main class node if it does not already exist.
            if (doAdd)
            {
                // Only "add" to the main class node itself...

                Preferences node = preferences.node(DirectorMain.MAIN_CLASS_NAME);

                for (version2Names option : version2Names.values())
                {
                    // Keys declared with a null value are never written.
                    if (option.isAddable())
                    {
                        String name = option.getName();
                        String nonDefValue = option.getNonDefValue();

                        if (doPrompt)
                        {
                            // The value shown is the exact text that will be parsed and stored.
                            System.out.print("Okay to set " + name + " to " + nonDefValue + "? (y/n) ");

                            BufferedReader rdr = stdinReader;

                            try
                            {
                                String answer = rdr.readLine().trim();

                                // Any answer other than "y" or "yes" skips this key and moves on
                                // to the next one.
                                if (!answer.equalsIgnoreCase("yes") &&
                                    !answer.equalsIgnoreCase("y"))
                                {
                                    continue;
                                }
                            }
                            catch (IOException ioe)
                            {
                                // This really should not ever happen
                                throw new RuntimeException(ioe);
                            }
                        }

                        try
                        {
                            // Values are parsed in the same order as when editing: int first, then
                            // boolean, then plain text. For example, "1000" is stored through
                            // putInt, "false" through putBoolean, and "Monospaced" through put.
                            int value = Integer.parseInt(nonDefValue);
                            node.putInt(name, value);
                        }
                        catch (NumberFormatException nfe)
                        {
                            if (nonDefValue.equalsIgnoreCase(Boolean.TRUE.toString()) ||
                                nonDefValue.equalsIgnoreCase(Boolean.FALSE.toString()))
                            {
                                node.putBoolean(name, Boolean.valueOf(nonDefValue));
                            }
                            else
                                node.put(name, nonDefValue);
                        }
                    }
                }
            }

            // Flushing the parent node also writes back changes made to its child nodes. A run
            // that only lists skips the flush because it changes nothing.
            if (doClear || doRemove || doAdd || doEdit)
            {
                // Force any changes to be written back out
                preferences.flush();
            }
        }
        catch (BackingStoreException bse)
        {
            // This really should not ever happen
            throw new RuntimeException(bse);
        }

        return;
    }
}
