/*
 * Runs a script from the command line, in three phases. The constructor walks the program
 * arguments into connection, output, charset and variable settings, and then loads the script text
 * into a buffer. That text comes from a file, an -exec string or stdin, and the constructor must
 * finish before execute() is called. execute() then parses the script, opens the output stream,
 * finds the server instance through Discovery, runs the script and always disconnects and unloads
 * it afterwards. Each error goes through exit(), which prints a localized message to stderr and
 * throws ExitCodeException; main turns that exception into the process status. Before any of this,
 * main checks for -addentry, which only saves a connection to preferences and ends the process.
 */
package com.mimerio.script;

import com.mimerio.AuthenticationType;
import com.mimerio.ConnectionInfo;
import com.mimerio.InstanceName;
import com.mimerio.director.Prefs;
import com.mimerio.discovery.Discovery;
import com.mimerio.exception.ConnectionException;
import com.mimerio.exception.IngresException;
import com.mimerio.object.InstanceObject;
import com.mimerio.parser.ParseException;
import com.mimerio.query.Displayer;
import com.mimerio.query.Inputter;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Environment;
import com.mimerio.util.ExceptionUtil;
import com.mimerio.util.Intl;
import com.mimerio.util.Options;

import jarfile.Launcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Parse and execute a script from the command line.
 */
public class ScriptRunner {

    /** Name of input file. May be <code>null</code>. */
    private String fileName             = null;

    /** Name of output file. If <code>null</code> then use <b>stdout</b> */
    private String outputFileName       = null;

    // Connection info
    private InstanceName instName       = null;
    /**
     * hostName, instID and serverPort are filled either from -instance, through InstanceName, or
     * from an "@..." connection argument; execute() treats a null, empty, "localhost", "local" or
     * "*" host as the local machine.
     */
    private String hostName             = null;
    private String instID               = null;
    /**
     * -1 means no port was given; getInstance() builds an InstanceName directly only when the port
     * is positive, and otherwise searches Discovery results.
     */
    private int    serverPort           = -1;
    private String databaseName         = null;
    private String userName             = null;
    /**
     * Filled from String.getBytes() with the platform default charset by both -password and the
     * "[user,pass]" part of a connection argument.
     */
    private byte[] password             = null;

    /**
     * Passed unchanged to Script.execute; 0 is the value when no -max_rows option is given, and
     * negative numbers are not rejected.
     */
    private int maxRows                 = 0;
    /**
     * Passed unchanged to the displayer's setFloatFractionDigits; -1 is the value when
     * -number_digits is absent.
     */
    private int numFloatDigits          = -1;
    private File defaultScriptDir       = null;

    /**
     * A null input charset makes the constructor read the script file with the platform default
     * charset; a non-null one also feeds the echo Inputter in execute().
     */
    private String inputCharsetName     = null;
    private String outputCharsetName    = null;
    private boolean echoInput           = false;
    private boolean printQuery          = true;

    /**
     * Static, so main can set it before any runner exists; a -locale option replaces it and
     * reloads the Intl resources during construction.
     */
    private static Locale locale        = null;

    /** -DEFINE argument (used to declare variables at command line) */
    private StringBuilder variableDefs  = null;

    /** -ASSIGN arguments (used to assign values to command-line variables) */
    private Map<String,String> variableAssigns = null;

    /** An -EXEC string, if any. */
    private String execString           = null;


    // program state
    private File inputFile              = null;

    /** Read all input from stdin. */
    private boolean readFromStdin       = false;

    /** True if running on Windows. */
    private boolean isWindows           = Environment.isWindows();

    /**
     * Holds the whole script text and is filled only in the constructor: file and stdin lines each
     * get a trailing '\n', while an -exec string is appended as it is.
     */
    private StringBuilder scriptBuf     = new StringBuilder();
    /**
     * Opened in execute() after parsing succeeds; the finally block closes it only when it is not
     * System.out.
     */
    private PrintStream ps              = null;


    /**
     * Error codes and messages.
     */
    public enum ExitCode {
        /**
         * NO_ERROR has no message key, so exit() prints nothing for it and only throws.
         */
        NO_ERROR,
        ERR_TOO_MANY_FILES          ("script#runner.tooManyFiles"),
        ERR_BAD_ARGUMENT            ("script#runner.badArgument"),
        ERR_MISSING_OPTION          ("script#runner.missingOption"),
        ERR_BAD_MAX_ROWS_FORMAT     ("script#runner.badMaxRowsFormat"),
        ERR_BAD_NUM_DIGITS_FORMAT   ("script#runner.badNumDigitsFormat"),
        ERR_BAD_INSTANCE_FORMAT     ("script#runner.badInstanceFormat"),
        ERR_BAD_CONNECT_FORMAT      ("script#runner.badConnectFormat"),
        ERR_PARSING_USER            ("script#runner.parsingUser"),
        ERR_ONLY_TCP_SUPPORTED      ("script#runner.onlyTCPSupported"),
        ERR_IO_ERROR_INPUT          ("script#runner.IOErrorInput"),
        ERR_IO_ERROR_OUTPUT         ("script#runner.IOErrorOutput"),
        ERR_BAD_CHARSET             ("script#runner.badCharset"),
        ERR_BAD_LOCALE              ("script#runner.badLocale"),
        ERR_UNKNOWN_HOST            ("script#runner.unknownHost"),
        ERR_UNKNOWN_INSTANCE        ("script#runner.unknownInstance"),
        ERR_NO_INPUT_FILE           ("script#runner.noInputFile"),
        ERR_PARSING_SCRIPT          ("script#runner.parsingScript"),
        ERR_BAD_SCRIPT_DIR          ("script#runner.badScriptDir"),
        ERR_BAD_VAR_FORMAT          ("script#runner.badVarFormat"),
        ERR_OTHER_PROBLEM           ("script#runner.otherError");


        /** Message key for exit code. <code>null</code> -> no error message */
        private String messageKey = null;


        /** @return Exit code message. May be <code>null</code> */
        public String getMessage() {
            // The resolved string is a format pattern; exit() fills its placeholders from the
            // arguments passed with the code.
            return (messageKey == null)
                ? null
                : Intl.getString(messageKey);
        }

        /** Create exit code with no message. */
        ExitCode() {
        }

        /**
         * Create exit code that displays message.
         *
         * @param messageKey    Key of message string in resource file.
         */
        ExitCode(String messageKey) {
            this.messageKey = messageKey;
        }
    }



    /**
     * Exit with specified code
     */
    private void exit(ExitCode code, Object...args) {
        // Prints the localized message, if the code has one, and then always throws, so no
        // statement after an exit(...) call runs; this is why the switch cases and checks around
        // the class need no return after calling it.
        String message = code.getMessage();
        if (message != null) {
            // For example, ERR_BAD_MAX_ROWS_FORMAT with the value "ten" formats that text into the
            // message pattern.
            System.err.format(message, args);
            // Parse-error text already comes from the ParseException, so it gets only a line
            // break, while every other message is closed with a period.
            if (code == ExitCode.ERR_PARSING_SCRIPT) {
                System.err.println();
            } else {
                System.err.println(".");
            }
        }

        // Throwing instead of calling System.exit lets the exception unwind to main, which decides
        // the process status and skips System.exit when the code is zero.
        throw new ExitCodeException(code, args);
    }


    /**
     * Program arguments recognized by this runner.
     */
    private enum Argument {
        /**
         * Options that need a value, given either after a colon in the same argument or as the
         * next program argument.
         */
        INSTANCE,
        DATABASE,
        LOCALE,
        ECHO_INPUT,
        CHARSET,
        CHARSET_INPUT,
        CHARSET_OUTPUT,
        SCRIPT_DIR,
        OUTPUT_FILE,
        PRINT_QUERY,
        MAX_ROWS,
        NUM_DIGITS,
        USER_NAME,
        PASSWORD,
        DEFINE,
        ASSIGN,
        EXEC,
    }


    /**
     * Process one Argument.
     *
     * @param arg               Argument index.
     * @param value             Argument value, as a String.
     */
    private void assignOption(Argument arg, String value) {
        // Each case stores the value in a field; a rejected value goes through exit(), which
        // throws, so the field keeps its earlier value.
        switch (arg) {
        case INSTANCE:
            try {
                // The instance string is parsed once, and its server, installation code and port
                // are copied into the same fields that processConnectArg fills, so getInstance()
                // sees both forms alike.
                instName = new InstanceName(value);
                hostName = instName.getServerName();
                instID = instName.getInstallationCode();
                serverPort = instName.getServerPort();
            }
            catch (NullPointerException|IllegalArgumentException ex) {
                // Malformed instance text surfaces as NullPointerException or
                // IllegalArgumentException; any other Throwable is reported with its class name
                // and message.
                exit(ExitCode.ERR_BAD_INSTANCE_FORMAT, value);
            }
            catch (Throwable ex) {
                exit(ExitCode.ERR_OTHER_PROBLEM,
                     ex.getClass().getSimpleName(),
                     ex.getMessage());
            }
            break;

        case DATABASE:
            databaseName = value;
            break;

        case LOCALE:
            String localeName = value;
            try {
                // Splitting on underscore gives "en" -> Locale("en"), "en_US" -> Locale("en","US")
                // and "en_US_x" -> three parts; four or more parts are rejected.
                String [] names = localeName.split("\\_");
                if (names.length == 1) {
                    locale = new Locale(names[0]);
                }
                else if (names.length == 2) {
                    locale = new Locale(names[0], names[1]);
                }
                else if (names.length == 3) {
                    locale = new Locale(names[0], names[1], names[2]);
                }
                else {
                    exit(ExitCode.ERR_BAD_LOCALE, localeName);
                }
            }
            catch (Exception ex) {
                exit(ExitCode.ERR_BAD_LOCALE, localeName);
            }
            // Intl is reloaded at once, so later messages, including error messages, use the new
            // locale.
            Intl.initAllPackageResources(locale);
            break;

        case ECHO_INPUT:
            // Boolean.valueOf yields true only for "true" in any letter case; any other text turns
            // echo off.
            echoInput = Boolean.valueOf(value);
            break;

        case CHARSET:
            // Sets both directions; because arguments are handled in order, a later -csi or -cso
            // can still override one side.
            outputCharsetName = value;
            inputCharsetName = value;
            break;

        case CHARSET_INPUT:
            inputCharsetName = value;
            break;

        case CHARSET_OUTPUT:
            outputCharsetName = value;
            break;

        case SCRIPT_DIR:
            // Only an existing directory is accepted; the constructor later resolves a script name
            // with no parent directory against it.
            if (CharUtil.isNullOrEmpty(value)) {
                exit(ExitCode.ERR_BAD_SCRIPT_DIR, value);
            } else {
                File scriptDir = new File(value);
                if (scriptDir.exists() && scriptDir.isDirectory()) {
                    defaultScriptDir = scriptDir;
                } else {
                    exit(ExitCode.ERR_BAD_SCRIPT_DIR, value);
                }
            }
            break;

        case OUTPUT_FILE:
            outputFileName = value;
            break;

        case PRINT_QUERY:
            printQuery = Boolean.valueOf(value);
            break;

        case MAX_ROWS:
            try {
                // Integer.parseInt accepts a leading sign, so "-5" is stored as it is.
                maxRows = Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
                exit(ExitCode.ERR_BAD_MAX_ROWS_FORMAT, value);
            }
            break;

        case NUM_DIGITS:
            try {
                numFloatDigits = Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
                exit(ExitCode.ERR_BAD_NUM_DIGITS_FORMAT, value);
            }
            break;

        case USER_NAME:
            userName = value;
            break;

        case PASSWORD:
            // Uses the platform default charset, unlike the -addentry path, which stores UTF-8
            // bytes.
            password = value.getBytes();
            break;

        case DEFINE:
        case ASSIGN:
            // Splitting on '=' gives "X=1" -> ["X","1"] and "X" -> ["X"]; "X=" also becomes ["X"]
            // because split drops trailing empty strings, while "X=1=2" (three parts) and "=1"
            // (empty name) are rejected.
            String [] defs = value.split("\\=");
            if ((defs.length < 1) ||
                (defs.length > 2) ||
                defs[0].isEmpty()) {
                exit(ExitCode.ERR_BAD_VAR_FORMAT, value);
            }
            if (arg == Argument.DEFINE) {
                // The first -define starts the text with "var " and later ones add ", ", so -d:A
                // -d:B=2 builds "var A, B=2"; execute() appends the closing ';'.
                if (variableDefs == null) {
                    variableDefs = new StringBuilder("var ");
                } else {
                    variableDefs.append(", ");
                }
                if ((defs.length < 2) || CharUtil.isNullOrEmpty(defs[1])) {
                    // -define:VAR    ==>  var VAR;
                    variableDefs.append(defs[0]);
                } else {
                    // -define:VAR=1  ==>  var VAR=1;
                    variableDefs.append(defs[0]).append('=').append(defs[1]);
                }
            } else {
                // arg == Argument.ASSIGN
                if (variableAssigns == null) {
                    // A repeated -assign for the same name overwrites the earlier value in the
                    // map.
                    variableAssigns = new HashMap<String,String>();
                }
                // -assign needs both name and value, so "X" and "X=" (both split to one part) end
                // with ERR_BAD_VAR_FORMAT.
                if ((defs.length != 2) || CharUtil.isNullOrEmpty(defs[0]) ||
                    CharUtil.isNullOrEmpty(defs[1])) {
                    // -assign:VAR  ==>  error, a value is required
                    exit(ExitCode.ERR_BAD_VAR_FORMAT, value);
                }
                variableAssigns.put(defs[0], defs[1]);
            }
            break;

        case EXEC:
            // Repeated -exec values, and the loose arguments that follow one, are joined with a
            // single space each.
            if (execString != null) {
                execString = execString + ' ' + value;
            } else {
                execString = value;
            }
            break;

        default:
            // should not happen
            break;
        }
    }


    /**
     * Display help
     */
    private void displayHelp() {
        Intl.printHelp("script#runner");
    }


    /**
     * Process database argument. Typical arguments:
     *
     * @host,tcp_ip,instance[username,password]::dbname
     * @host,instance::dbname
     * 
     */
    private void processConnectArg(String arg) {
        // Splitting on "::" gives "@h,II::db" -> ["@h,II","db"]; text before "::" that does not
        // start with '@', for example "::db" with its empty first part, is rejected as a bad
        // connect format.
        String [] parts = arg.split("\\:\\:");
        if (parts.length == 2) {
            databaseName = parts[1];
        }
        if (parts[0].startsWith("@")) {
            // Format: @host,protocol,instance[username,password]
            String hostProtInst;
            // An optional "[user,pass]" follows the host part; without a closing ']', everything
            // after '[' is taken as the user/password text.
            int openBracket = parts[0].indexOf('[');
            if (openBracket >= 0) {
                // look for a user/pass
                hostProtInst = parts[0].substring(1, openBracket);
                int closeBracket = parts[0].indexOf(']', openBracket);
                String userPass;
                if (closeBracket >= 0) {
                    userPass = parts[0].substring(openBracket + 1,
                                                  closeBracket);
                } else {
                    userPass = parts[0].substring(openBracket + 1);
                }
                // The bracket text must split into exactly two parts, so "user" alone, or "user,"
                // (whose trailing empty part split drops), is a parsing error.
                String [] userParts = userPass.split(",");
                if (userParts.length == 2) {
                    userName = userParts[0];
                    password = userParts[1].getBytes();
                } else {
                    exit(ExitCode.ERR_PARSING_USER, arg);
                }
            } else {
                hostProtInst = parts[0].substring(1);
            }
            // Three parts mean host, protocol and installation, where the protocol may be empty or
            // "tcp_ip" in any case; two parts mean host and installation; any other count makes
            // the whole text the installation code with no host, as in "@II".
            String [] hostParts = hostProtInst.split(",");
            if (hostParts.length == 3) {
                hostName = hostParts[0];
                if (!(hostParts[1].isEmpty()) && 
                    !(hostParts[1].equalsIgnoreCase("tcp_ip"))) {
                    exit(ExitCode.ERR_ONLY_TCP_SUPPORTED);
                }
                instID = hostParts[2];
            } else if (hostParts.length == 2) {
                hostName = hostParts[0];
                instID = hostParts[1];
            } else {
                instID = hostProtInst;
            }
        } else {
            exit(ExitCode.ERR_BAD_CONNECT_FORMAT, arg);
        }
    }


    /**
     * Process one program argument.
     *
     * @param arg           Argument to process.
     *
     * @return              The Argument (INSTANCE, DATABASE, etc) if it
     *                      still needs a value from the next program
     *                      argument. Returns <code>null</code> if the
     *                      value was given in the same argument or the
     *                      argument takes no value.
     */
    private Argument processArg(String arg) {
        // Only the first ':' separates the option name from its value, so "db:a:b" gives the name
        // "db" and the value "a:b".
        String arg0 = null;
        String arg1 = null;
        int splitIndex = arg.indexOf(':');
        if (splitIndex >= 0) {
            arg0 = arg.substring(0, splitIndex);
            if (splitIndex < arg.length()) {
                // A trailing colon, as in "db:", gives an empty but non-null value, which is
                // assigned at once instead of being taken from the next argument.
                arg1 = arg.substring(splitIndex + 1);
            }
        } else {
            arg0 = arg;
        }

        Argument result = null;

        // Names are compared case-insensitively against several aliases each. The utf8/ascii,
        // in/stdin and help forms take no value: they set fields directly or exit, and leave
        // result null.
        if (arg0.equalsIgnoreCase("database") ||
            arg0.equalsIgnoreCase("db")) {

            result = Argument.DATABASE;

        } else if (arg0.equalsIgnoreCase("instance") ||
                   arg0.equalsIgnoreCase("inst") ||
                   arg0.equalsIgnoreCase("i")) {

            result = Argument.INSTANCE;

        } else if (arg0.equalsIgnoreCase("charset") ||
                   arg0.equalsIgnoreCase("cs")) {

            result = Argument.CHARSET;

        } else if (arg0.equalsIgnoreCase("charset_input") ||
                   arg0.equalsIgnoreCase("cs_input") ||
                   arg0.equalsIgnoreCase("csi")) {

            result = Argument.CHARSET_INPUT;

        } else if (arg0.equalsIgnoreCase("charset_output") ||
                   arg0.equalsIgnoreCase("cs_output") ||
                   arg0.equalsIgnoreCase("cso")) {

            result = Argument.CHARSET_OUTPUT;

        } else if (arg0.equalsIgnoreCase("locale") ||
                   arg0.equalsIgnoreCase("loc")) {

            result = Argument.LOCALE;

        } else if (arg0.equalsIgnoreCase("echoinput") ||
                   arg0.equalsIgnoreCase("echo")) {

            result = Argument.ECHO_INPUT;

        } else if (arg0.equalsIgnoreCase("printquery") ||
                   arg0.equalsIgnoreCase("print") ||
                   arg0.equalsIgnoreCase("pq")) {

            result = Argument.PRINT_QUERY;

        } else if (arg0.equalsIgnoreCase("outfile") ||
                   arg0.equalsIgnoreCase("out") ||
                   arg0.equalsIgnoreCase("o")) {

            result = Argument.OUTPUT_FILE;

        } else if (arg0.equalsIgnoreCase("script_dir") ||
                   arg0.equalsIgnoreCase("dir")) {

            result = Argument.SCRIPT_DIR;

        } else if (arg0.equalsIgnoreCase("max_rows") ||
                   arg0.equalsIgnoreCase("max") ||
                   arg0.equalsIgnoreCase("rows") ||
                   arg0.equalsIgnoreCase("m") ||
                   arg0.equalsIgnoreCase("r")) {

            result = Argument.MAX_ROWS;

        } else if (arg0.equalsIgnoreCase("number_digits") ||
                   arg0.equalsIgnoreCase("number") ||
                   arg0.equalsIgnoreCase("num") ||
                   arg0.equalsIgnoreCase("digits") ||
                   arg0.equalsIgnoreCase("n")) {

            result = Argument.NUM_DIGITS;

        } else if (arg0.equals("8") ||
                   arg0.equalsIgnoreCase("utf8") ||
                   arg0.equalsIgnoreCase("utf-8")) {

            outputCharsetName = "UTF-8";
            inputCharsetName = "UTF-8";

        } else if (arg0.equalsIgnoreCase("asc") ||
                   arg0.equalsIgnoreCase("ascii") ||
                   arg0.equalsIgnoreCase("us-ascii")) {

            outputCharsetName = "US-ASCII";
            inputCharsetName = "US-ASCII";

        } else if (arg0.equalsIgnoreCase("username") ||
                   arg0.equalsIgnoreCase("user") ||
                   arg0.equalsIgnoreCase("u")) {

            result = Argument.USER_NAME;

        } else if (arg0.equalsIgnoreCase("password") ||
                   arg0.equalsIgnoreCase("pass") ||
                   arg0.equalsIgnoreCase("p")) {

            result = Argument.PASSWORD;

        } else if (arg0.equalsIgnoreCase("define") ||
                   arg0.equalsIgnoreCase("def") ||
                   arg0.equalsIgnoreCase("d")) {

            result = Argument.DEFINE;

        } else if (arg0.equalsIgnoreCase("assign") ||
                   arg0.equalsIgnoreCase("a")) {

            result = Argument.ASSIGN;

        } else if (arg0.equalsIgnoreCase("exec") ||
                   arg0.equalsIgnoreCase("x")) {

            result = Argument.EXEC;

        } else if (arg0.equalsIgnoreCase("in") ||
                   arg0.equalsIgnoreCase("stdin")) {

            readFromStdin = true;

        } else if (arg0.equals("?") ||
                   arg0.equalsIgnoreCase("help") ||
                   arg0.equalsIgnoreCase("h")) {

            displayHelp();
            // Help ends the run through the same exception path as errors, but NO_ERROR carries no
            // message.
            exit(ExitCode.NO_ERROR);

        } else {
            // unknown argument
            exit(ExitCode.ERR_BAD_ARGUMENT, arg);
        }

        // When the value came after a colon it is applied now and null is returned; otherwise the
        // Argument is returned so that the constructor takes the next program argument as its
        // value.
        if (result != null) {
            if (arg1 != null) {
                // Argument was in -instance:xxx format.
                assignOption(result, arg1);
                result = null;
            }
        }

        return result;
    }


    /**
     * Construct connection info.
     */
    private ConnectionInfo getConnection(Discovery.ExtendedInfo install) {
        // A null install, meaning no host or specific instance, yields a default ConnectionInfo.
        ConnectionInfo conn = null;
        if (install == null) {
            conn = new ConnectionInfo();
        } else {
            conn = new ConnectionInfo(install);
        }

        // have username/password: authenticate as another user
        if (userName != null || password != null) {
            // Giving either a user name or a password is enough to switch to authenticating as
            // another user.
            conn.setAuthenticationType(AuthenticationType.ANOTHER_USER);
        }

        if (userName != null) {
            conn.setUserName(userName);
        }

        if (password != null) {
            conn.setPassword(password);
        }

        return conn;
    }


    private InstanceObject getInstance(
            String hostName, 
            String instID, 
            int serverPort) {
        ConnectionInfo conn = null;
        if (serverPort > 0) {
            // With a port, the InstanceName is built directly, with or without an installation
            // code, and ExtendedInfo contacts it. A ConnectionException caused by
            // UnknownHostException becomes an unknown-host error; any other becomes an
            // unknown-instance error, naming "localhost" when there is no host.
            try {
                InstanceName iName = (instID == null)
                    ? new InstanceName(hostName, serverPort)
                    : new InstanceName(hostName, serverPort, instID);

                Discovery.ExtendedInfo install = 
                    new Discovery.ExtendedInfo(iName);
                conn = getConnection(install);
            } catch (ConnectionException ce) {
                Throwable cause = ce.getCause();
                if ((cause != null) &&
                    (cause instanceof UnknownHostException)) {
                    exit(ExitCode.ERR_UNKNOWN_HOST, hostName);
                } else {
                    exit(ExitCode.ERR_UNKNOWN_INSTANCE, 
                        instID, 
                        (hostName == null) ? "localhost" : hostName);
                }
            } catch (IngresException ie) {
                exit(ExitCode.ERR_UNKNOWN_HOST, hostName);
            }
        } else if ((hostName == null) && 
                   ((instID == null) || 
                    instID.isEmpty() || 
                    instID.equals("*"))) {
            // no host and no specific instance: use the default connection
            conn = getConnection(null);
        } else {
            try {
                // Lists instances on the local machine (null host) or on the named host, and takes
                // the first whose installation code matches, ignoring case.
                List<Discovery.ExtendedInfo> installs = 
                    (hostName == null) 
                        ? Discovery.getInstances()
                        : Discovery.getInstances(hostName);
                for (Discovery.ExtendedInfo install : installs) {
                    if (install.info.IIinstallation.
                        equalsIgnoreCase(instID)) {
                        conn = getConnection(install);
                        break;
                    }
                }
            } catch (ConnectionException ce) {
                Throwable cause = ce.getCause();
                if ((cause != null) &&
                    (cause instanceof UnknownHostException)) {
                    exit(ExitCode.ERR_UNKNOWN_HOST, hostName);
                } else {
                    exit(ExitCode.ERR_UNKNOWN_INSTANCE, 
                        instID, 
                        (hostName == null) ? "localhost" : hostName);
                }
            }
        }

        // No match found: the message shows "*" for a missing installation code and "localhost"
        // for a missing host.
        if (conn == null) {
            exit(ExitCode.ERR_UNKNOWN_INSTANCE, 
                 (instID == null) ? "*" : instID, 
                 (hostName == null) ? "localhost" : hostName);
        }

        return InstanceObject.getInstanceObject(conn);
    }


    /**
     * Instantiate runner and configure with options.
     */
    public ScriptRunner(String [] args) {
        // lastResult holds an option that is still waiting for its value from the next argument.
        Argument lastResult = null;
        for (String arg : args) {
            // After -exec, every later argument goes into the exec string, even one that looks
            // like an option; otherwise Options.isOption returns non-null only for option-like
            // arguments.
            String option = (lastResult == Argument.EXEC)
                                ? null
                                : Options.isOption(arg);
            if (option != null) {
                lastResult = processArg(option);
            } else if (lastResult != null) {
                assignOption(lastResult, arg);
                // All other options take exactly one value, while -exec keeps collecting until the
                // arguments run out.
                if (lastResult != Argument.EXEC) {
                    // all arguments except -EXEC ends after one argument
                    lastResult = null;
                }
            } else if ((arg.indexOf("::") >= 0) ||
                       (arg.startsWith("@"))) {
                processConnectArg(arg);
            } else {
                if (fileName == null) {
                    fileName = arg;
                } else {
                    exit(ExitCode.ERR_TOO_MANY_FILES);
                }
            }
        }

        // An option left without its value at the end is an error; -exec may end the list, but
        // only once it holds at least one value.
        if (lastResult != null) {
            if ((lastResult != Argument.EXEC) || (execString == null)) {
                exit(ExitCode.ERR_MISSING_OPTION, lastResult);
            }
        }

        // Input is taken from only one source, checked in this order: file, then -exec text, then
        // stdin; with none of these the run stops with ERR_NO_INPUT_FILE.
        if (fileName != null) {
            inputFile = new File(fileName);
            // A bare name is looked up in the script directory, and if it is missing and has no
            // '.', ".dscript" and then ".sql" are tried; for example "load" tries dir/load,
            // dir/load.dscript and dir/load.sql. The last candidate is opened even if absent, so
            // the failure is reported as an input I/O error.
            if ((inputFile.getParentFile() == null) && 
                (defaultScriptDir != null)) {
                inputFile = new File(defaultScriptDir, fileName);
                if (!inputFile.exists()) {
                    // if no file extension, might be ".dscript" or ".sql"
                    if (fileName.indexOf(".") < 0) {
                        inputFile = new File(defaultScriptDir, 
                            fileName + ".dscript");
                        if (!inputFile.exists()) {
                            inputFile = new File(defaultScriptDir, 
                                fileName + ".sql");
                        }
                    }
                }
            } else {
                if (!inputFile.exists()) {
                    if (fileName.indexOf(".") < 0) {
                        inputFile = new File(fileName + ".dscript");
                        if (!inputFile.exists()) {
                            inputFile = new File(fileName + ".sql");
                        }
                    }
                }
            }
            try (FileInputStream fis = new FileInputStream(inputFile)) {
                InputStreamReader isr = null;
                // An unknown charset name ends the run before any line is read; a null name uses
                // the platform default.
                if (inputCharsetName != null) {
                    try {
                        isr = new InputStreamReader(fis, 
                            inputCharsetName);
                    } catch (UnsupportedEncodingException uee) {
                        exit(ExitCode.ERR_BAD_CHARSET, inputCharsetName);
                    }
                } else {
                    isr = new InputStreamReader(fis);
                }
                BufferedReader in = new BufferedReader(isr);
                String line = null;
                while ((line = in.readLine()) != null) {
                    scriptBuf.append(line);
                    scriptBuf.append('\n');
                }
                in.close();
            } catch (java.io.IOException ioe) {
                exit(ExitCode.ERR_IO_ERROR_INPUT, 
                    fileName, 
                    ioe.getMessage());
            }
        } else if (execString != null) {
            scriptBuf.append(execString);
        } else if (readFromStdin) {
            try {
                // Stdin is read to end-of-stream with the default charset, and each line is given
                // a trailing newline, just as for a file.
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(System.in))) {
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        scriptBuf.append(line);
                        scriptBuf.append('\n');
                    }
                }
            } catch (java.io.IOException ioe) {
                exit(ExitCode.ERR_IO_ERROR_INPUT, "stdin", ioe.getMessage());
            }
        } else {
            exit(ExitCode.ERR_NO_INPUT_FILE);
        }
    }


    /**
     * Return the test name.
     *
     * @return Unqualified name of input file.
     */
    public String getTestName() {
        // Keeps the file name up to its first dot, so "a.b.sql" gives "a"; without an input file,
        // for example with -exec or stdin, the result is null.
        if (inputFile != null) {
            String fileName = inputFile.getName();
            int ix = fileName.indexOf('.');
            return (ix < 0) ? fileName : fileName.substring(0, ix);
        }
        return null;
    }


    /**
     * Parse and execute input script.
     */
    public void execute() {
        // Command-line declarations and assignments are given to the Script before parse(), so the
        // script text can refer to those variables.
        QueryContext context = new QueryContext();
        context.includeQueryInResults = printQuery;

        // Without an input file, the Script is built from the context alone.
        Script script = (inputFile != null)
                            ? new Script(inputFile, context, null)
                            : new Script(context, null);

        // If -DEFINE options found, construct "var VAR;" definitions.
        if (variableDefs != null) {
            // terminate definitions
            variableDefs.append(';');
            script.declareCommandLineVariables(variableDefs.toString());
        }

        // If -ASSIGN options found, copy to Script object
        if (variableAssigns != null) {
            script.setCommandLineAssignments(variableAssigns);
        }

        try {
            // Parsing happens before the output stream is opened, so a script that fails to parse
            // never creates the output file.
            script.parse(scriptBuf.toString());
        } catch (ParseException pe) {
            exit(ExitCode.ERR_PARSING_SCRIPT, pe.getMessage());
        }

        try {
            if (outputFileName == null) {
                ps = System.out;
            } else {
                if (outputCharsetName == null) {
                    // With no output charset, the PrintStream uses the platform default encoding.
                    ps = new PrintStream(new File(outputFileName));
                } else {
                    try {
                        ps = new PrintStream(new File(outputFileName), 
                            outputCharsetName);
                    } catch (UnsupportedEncodingException uee) {
                        exit(ExitCode.ERR_BAD_CHARSET, outputCharsetName);
                    }
                }
            }
        } catch (IOException ioe) {
            exit(ExitCode.ERR_IO_ERROR_OUTPUT,
                 outputFileName, 
                 ioe.getMessage());
        }

        // The displayer writes to the chosen stream and gets the -number_digits setting, which is
        // -1 when that option was not given.
        Displayer.Adapter displayer = new Displayer.ToPrintStream(ps);
        displayer.setFloatFractionDigits(numFloatDigits);

        try {
            InstanceObject inst = null;
            // For a local host: if a database is named with no installation code and no port,
            // instID becomes "*" and getInstance() falls back to the default connection. When
            // there is no host text, no port and no instID, inst stays null and the script
            // receives no instance. A host text of "localhost", "local" or "*" still calls
            // getInstance(), but with a null host.
            if (CharUtil.isNullOrEmpty(hostName) || 
                hostName.equalsIgnoreCase("localhost") ||
                hostName.equalsIgnoreCase("local") ||
                hostName.equals("*")) {
                // A database given with neither an instance code nor a port makes the run search
                // local instances, using "*" as the instance.
                if ((databaseName != null) && 
                    ((instID == null) && (serverPort <= 0))) {
                    // X::dbname --> *::dbname
                    // search all local instances for dbname
                    instID = "*";
                }
                if (!CharUtil.isNullOrEmpty(hostName) || 
                    (serverPort > 0) || 
                    (instID != null)) {
                    inst = getInstance(null, instID, serverPort);
                }
            } else {
                inst = getInstance(hostName, instID, serverPort);
            }

            // The input charset is passed to the Inputter only when echo is on and a charset was
            // named.
            Inputter inputter = 
                (echoInput && !CharUtil.isNullOrEmpty(inputCharsetName))
                ? new Inputter.Adapter(echoInput, 
                                       Charset.forName(inputCharsetName))
                : new Inputter.Adapter(echoInput);

            script.execute(inst, 
                           databaseName, 
                           displayer, 
                           inputter, 
                           maxRows);
        } catch (ExitCodeException ece) {
            throw ece;
        } catch (Throwable ex) {
            displayer.displayException(ex);
        } finally {
            // The script is always disconnected and unloaded; only a file stream is flushed and
            // closed, and System.out stays open.
            script.disconnect(true);
            script.unload();
            if ((ps != null) && (ps != System.out)) {
                ps.flush();
                ps.close();
            }
            // A zero exit value lets execute() return normally. Because this throw is inside
            // finally, it replaces any exception still in flight, including an ExitCodeException
            // rethrown above.
            int exitCode = Script.parseExitCode(script.exitValue);
            if (exitCode != 0) {
                // A non-numeric exit value is printed to stderr and
                // reported with exit status 250.
                if (exitCode == Integer.MIN_VALUE) {
                    // extra message to stderr
                    System.err.println(script.exitValue.toString());
                    throw new ExitCodeException(script.exitValue.toString(), 
                        250);
                } else {
                    throw new ExitCodeException(exitCode);
                }
            }
        }
    }


    /**
     * If args consist of "-addentry" followed by the name of a host, an
     * installation and optionally a username and a password, then add
     * this entry to the list of saved connections.
     *
     * @return Return code from process, or -1 to continue normally.
     */
    private static int processAddEntryCommand(String [] args) {
        // addEntryState counts the words seen after -addentry: 1 after the flag, then 2, 3, 4 and
        // 5 after host, installation, user and password. A sixth non-option word returns 2, and
        // non-option words before the flag are ignored.
        int addEntryState = 0;
        String hostName = null;
        String instID = null;
        String userName = null;
        String passwordString = null;

        for (String arg : args) {
            if (Options.matchesOption(arg, "addentry", "add", true)) {
                addEntryState = 1;
            } else if ((Options.isOption(arg) == null) && (addEntryState > 0)) {
                switch (addEntryState) {
                case 1:
                    hostName = arg;
                    ++addEntryState;
                    break;

                case 2:
                    instID = arg;
                    ++addEntryState;
                    break;

                case 3:
                    userName = arg;
                    ++addEntryState;
                    break;

                case 4:
                    passwordString = arg;
                    ++addEntryState;
                    break;

                default:
                    Intl.errFormat(
                        "script#runner.tooManyAddEntryArguments",
                        addEntryState);
                    return 2;
                }
            }
        }

        // A state above 2 means at least a host and an installation were given.
        if (addEntryState > 2) {
            // -addentry found: we can handle this.
            ConnectionInfo connInfo = new ConnectionInfo(hostName, instID);
            if (userName != null) {
                connInfo.setUserName(userName);
            }
            if (passwordString != null) {
                // Here the password is stored as UTF-8 bytes and marked to be saved with the
                // entry.
                connInfo.setPassword(CharUtil.getUtf8Bytes(passwordString));
                connInfo.setSavePassword(true);
            }
            // load the DiscoveryInfo object for this connection
            boolean found = false;
            try {
                // The installation is matched by code, ignoring case, against the instances listed
                // for the host, just as in getInstance().
                for (Discovery.ExtendedInfo dInfo : 
                     Discovery.getInstances(hostName)) {
                    if (dInfo.info.IIinstallation.equalsIgnoreCase(instID)) {
                        connInfo.setDiscoveryInfo(dInfo);
                        found = true;
                        break;
                    }
                }
            } catch (ConnectionException ce) {
                Intl.errFormat(
                    "script#runner.unableConnectHost", 
                    ExceptionUtil.toString(ce));
                return 3;
            }

            if (!found) {
                Intl.errFormat(
                    "script#runner.cannotFindInstallation",
                     instID,
                     hostName);
                return 4;
            }

            // The entry is serialized before preferences are opened, so a failed lookup never
            // touches saved connections.
            String newInstall = connInfo.toSerializableForm();

            // Create a Prefs object and save the connection there
            try {
                // need to use prefs key of the main class
                String mainClassName = Launcher.getMainClassName();
                if (CharUtil.isNullOrEmpty(mainClassName)) {
                    Intl.errPrintln("script#runner.invokeFromExecutable");
                    return 6;
                }

                Prefs preferences = new Prefs(mainClassName);
                String [] current = preferences.getCurrentConnections();
                int index;
                String [] updated;
                // The new entry is appended: with two saved entries, the copy has length 3 and the
                // new one goes to index 2.
                if ((current == null) || (current.length == 0)) {
                    // first entry.
                    index = 0;
                    updated = new String[1];
                } else {
                    // non-empty list
                    index = current.length;
                    updated = Arrays.copyOf(current, current.length + 1);
                }
                updated[index] = newInstall;
                preferences.setCurrentConnections(updated);
                preferences.flush();
            } catch (Exception ex) {
                Intl.errFormat(
                    "script#runner.addEntryError",
                     ExceptionUtil.toString(ex));
                return 5;
            }
            // Return codes: 0 saved, 1 host or installation missing, 2 too many words, 3 host
            // unreachable, 4 installation not found, 5 preferences failure, 6 no main class name,
            // and -1 when -addentry is absent.
            return 0;
        } else if (addEntryState > 0) {
            // -addentry missing host or installation
            Intl.errPrintln("script#runner.missingAddEntryArguments");
            return 1;
        } else {
            // -addentry not specified
            return -1;
        }
    }


    /**
     * Main entry point for script runner.
     *
     * @param args      Program arguments.
     */
    public static void main(String [] args) {
        // The environment flags are set before any argument is processed.
        Environment.setDesktopApp(true);
        Environment.setProductName("dscript");

        // Starts from the JVM default locale, which a -locale option can replace while the runner
        // is being built.
        locale = Locale.getDefault();
        int ret;
        // A non-negative result means -addentry was present, so the process ends with that code
        // and no script runs.
        if ((ret = processAddEntryCommand(args)) >= 0) {
            System.exit(ret);
        }

        try {
            ScriptRunner runner = new ScriptRunner(args);
            runner.execute();
        } catch (ExitCodeException ece) {
            // A zero code lets main return normally; any other code becomes the process exit
            // status.
            if (ece.getCode() != 0) {
                System.exit(ece.getCode());
            }
        }
    }

}
