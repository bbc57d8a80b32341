package com.mimerio.query;

import com.mimerio.IIapi;
import com.mimerio.annotations.DefaultValue;
import com.mimerio.annotations.Scriptable;
import com.mimerio.parser.Utility;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Implements automatic recording of queries */
public class QueryRecording
{
	/** Representation for options to a recording operation: what type of
	 * queries to record */
	public static enum RecordOptions
	{
		/** Record DDL queries */
		DDL("#recording.ddlQueries"),
        /** Record select queries */
		SELECT ("#recording.selectQueries"),
        /** Record all types of queries */
		ALL ("#recording.allQueries");

		/**
		 * Labels are resolved through Intl when the enum is initialized, and toString() returns
		 * that label.
		 */
		private RecordOptions(String key)
		{
			name = Intl.getString(key);
		}

		@Override
		public String toString()
		{
			return name;
		}

		private String name;
	}

    // Little things for readability
	private final static String DDL_EXEC = "\\g";
	private final static String SELECT_EXEC = "\\p\\g";
    private final static String COMMIT_EXEC = "\\q";

	/// What did the caller say to record?
	private RecordOptions kind = RecordOptions.DDL;
    /// What did the caller say about the mode flag
	private boolean legacyMode  = false;
	/**
	 * Gates recordUtility() only; queries are recorded regardless of this flag.
	 */
	private boolean utilities  = false;
    /// Names of array variables used so far
	private Set<String> usedArrayVars = new HashSet<String>();

    /// The actual output stream;
    /// It is null when recording is turned off.
	private BufferedWriter recordingFile = null;
    /// The last database that was logged
    private String lastDatabase = null;
	/// The unique instance of this;
	private static QueryRecording instance = null;

    /**
     * This is a convenience function for calling code to determine
     * if it should get into the query recording business.
     * @return null if there is no QueryRecording created, its instance otherwise
     */
    public static QueryRecording getQueryRecording()
    {
        return instance;
    }

    /** Create the QueryRecording object, which becomes the unique instance.
     * @param options
     * @param legacy
     * @param documentUtilities
     */
    public QueryRecording(RecordOptions options, boolean legacy, boolean documentUtilities)
	{
		kind = options;
        legacyMode = legacy;
        utilities  = documentUtilities;
		// The most recently constructed recorder becomes the shared instance returned by
		// getQueryRecording().
		instance = this;
	}

	/** Check whether recording of queries is turned on.
	 * @return true if recording, false if not
	 */
	public static boolean isRecording()
	{
        // Recording counts as on only between a successful startRecording() and stopRecording().
        if (instance == null || instance.recordingFile == null)
            return false;

		return true;
	}

	/**
	 * Open the recording file and start recording.
	 * @param fileName
	 * @param append
	 * @throws IOException
	 */
	public void startRecording(String fileName, boolean append)
			throws IOException
	{
		try
		{
			recordingFile = new BufferedWriter(new FileWriter(fileName, append));
			// Each recording starts with a connect line, even for the database recorded last.
			lastDatabase = null;
		}
		catch (IOException ioe)
		{
			// A failed open leaves recording off before the exception is rethrown.
			recordingFile = null;
			Logging.Except(ioe);
			throw ioe;
		}
	}

	/**
	 * Stop recording and close the recording file.
	 */
	public void stopRecording()
	{
        if (recordingFile != null)
            try
            {
            	// Legacy recordings end with \q unless the last connection was the name server,
            	// matching the terminators skipped for it in recordQuery().
            	if (!QueryHandler.NAME_SERVER.equals(lastDatabase) && legacyMode)
                    recordingFile.write(COMMIT_EXEC);
            	recordingFile.newLine();
                recordingFile.flush();
                recordingFile.close();
            	// Clearing the writer turns isRecording() off; kind and the mode flags are kept
            	// for a later start.
            	recordingFile = null;
            }
            catch (IOException ioe)
            {
            	Logging.Except(ioe);
            	try
            	{
            		recordingFile.close();
            	}
            	catch (IOException closeError)
            	{
            		Logging.Except(closeError);
            	}
            	recordingFile = null;
            }
	}

	/**
	 * Replaces each "~V" marker, in order, with the toString() of the next data value, unquoted.
	 * For "a = ~V and b = ~V" with values 5 and 7 the result is "a = 5 and b = 7". There must be
	 * at least as many values as markers; desc only decides whether substitution happens at all.
	 */
	private String substituteParameters(String query, IIapi.Descriptor[] desc, IIapi.DataValue[] data)
    {
        if (desc == null || data == null)
            return query;

        int ix;
        if ((ix = query.indexOf("~V")) < 0)
            return query;

        StringBuilder buf = new StringBuilder(query);
        int i = 0;
        do
        {
            buf.replace(ix, ix+2, data[i++].value.toString());
        } while ((ix = buf.indexOf("~V", ix)) >= 0);

        return buf.toString();
    }

 	/** Shortcut access to QueryRecording for code using queries without parameters.
  	 *
  	 * @param database Name of database to connect to
  	 * @param query Query to document
  	 */
  	public void recordQuery(String database, String query)
    {
        recordQuery(database, query, null, null);
    }

    /**
     * Record a query, substituting the values of any parameters.
     *
     * @param database Name of database to connect to
     * @param query Query to document
     */
    public void recordQuery(String database, String query, IIapi.Descriptor desc[], IIapi.DataValue data[])
    {
    	if (recordingFile == null)
        {
            return;
        }

        // Only the word before the first space decides the kind. "select" or "show" in any case
        // counts as SELECT, and everything else counts as DDL. A query with no space keeps a null
        // kind and is never recorded.
        RecordOptions queryKind = null;
        query = query.trim();
        int ix = query.indexOf(' ');

        if (ix >= 0)
        {
        	// Classify the query by its leading verb
        	String verb = query.substring(0, ix);

        	if (verb.equalsIgnoreCase("select") || verb.equalsIgnoreCase("show"))
        		queryKind = RecordOptions.SELECT;
        	else
        		queryKind = RecordOptions.DDL;
        }

        boolean record = false;
        if (queryKind != null)
        	record = (kind == RecordOptions.ALL) || (queryKind == kind);

        if (record)
        {
            try
            {
            	// A connect line is written only when the database changes, compared ignoring
            	// case. The first recorded query of each recording always gets one, because
            	// startRecording() sets lastDatabase to null.
            	if (!database.equalsIgnoreCase(lastDatabase))
                {
            		String databaseName = CharUtil.delimitIdentifier(database, false);
            		String connect;
            		if (legacyMode)
                    {
                		if (database.equals(QueryHandler.NAME_SERVER))
                		{
                			connect = String.format("#%n#  Connect to %1$s;%n#%n", databaseName);
                		}
                		else
                		{
                			connect = String.format("/*%n**  Connect to %1$s;%n*/%n", databaseName);
                		}
                    }
                    else
                    {
                    	connect = String.format("%nConnect to %1$s;%n%n", databaseName);
                    }
            		recordingFile.write(connect);
            		lastDatabase = database;
                }

            	// Substitute the parameter values into the query text
                String finalQuery = substituteParameters(query, desc, data);

            	recordingFile.write(finalQuery);

                // In legacy mode each query is followed by its terminator, \g for DDL and \p\g for
                // selects, except on the name server. queryKind here is never ALL, so that case
                // writes nothing.
                if (!database.equals(QueryHandler.NAME_SERVER) && legacyMode)
                {
                	switch (queryKind)
                    {
                	case DDL:
                        recordingFile.write(DDL_EXEC);
                		break;
                	case SELECT:
                        recordingFile.write(SELECT_EXEC);
                		break;
                    case ALL:
                        break;
                	}
                }

                // Non-legacy output ends each query with a semicolon instead.
                if (!legacyMode)
                    recordingFile.write(";");

                recordingFile.newLine();
            }
            catch (IOException ioe)
            {
            	// Write failures are logged and swallowed, so the query itself still runs.
            	Logging.Except("QueryRecording:recordQuery", ioe);
            }
        }
    }

    /**
     * Document the invocation of a utility command.
     * Arrays of options are handled by defining them as variables and then
     * substituting the names of these variables
     * Anything with a null value is ignored
     */
	public void recordUtility(Utility utility, String databaseName, Object options)
	{
		if (recordingFile != null && utilities)
         try
            {
            	// Arrays of options have to be documented as variables,
            	// so build a Map for them: field name to variable name
            	Map <String, String>fieldToVarNames = new HashMap<String, String>();
            	Class<?> optionsClass = (options == null) ? null : options.getClass();
            	// Only fields declared on the options class itself are examined, and only those
            	// marked @Scriptable. A field reflection cannot read raises
            	// IllegalAccessException, which ends this record through the catch below.
            	Field []fields = (optionsClass == null) ? new Field[0] : optionsClass.getDeclaredFields();

            	// First pass is for array definitions
            	for (Field field : fields)
            	{
            		if (field.getAnnotation(Scriptable.class) != null)
            		{
            			Class<?> fieldClass = field.getType();
            			if (fieldClass.isArray())
            			{
                    		Object array = field.get(options);
                    		if (array != null)
                    		{
                        		String fieldName = field.getName();
                    			String fieldVar = fieldName;
                    			// Array variable names stay reserved for the life of this
                    			// recorder. A second array field named tables becomes tables_1,
                    			// and a third becomes tables_2.
                    			if (usedArrayVars.contains(fieldName))
                    			{
                    				// Find a variable name not used yet
                    				for (int i = 1; ; i++)
                    				{
                    					fieldVar = String.format("%1$s_%2$d", fieldName, i);
                    					if (!usedArrayVars.contains(fieldVar))
                    						break;
                    				}
                    			}
                    			usedArrayVars.add(fieldVar);
                    			fieldToVarNames.put(fieldName, fieldVar);

                				int length = Array.getLength(array);
                				// Each array is written as a declaration plus one assignment per
                				// element, e.g. "var tables[2];" followed by "tables[0]=...;" and
                				// "tables[1]=...;". Strings go through CharUtil.addQuotes, and
                				// other values use toString().
                				recordingFile.write(String.format("var %1$s[%2$d];",
                									fieldVar, length));
                                recordingFile.newLine();
                				for (int i = 0; i < length; i++)
                				{
                					StringBuilder buf = new StringBuilder();
                					buf.append(fieldVar);
                					buf.append('[');
                					buf.append(i);
                					buf.append("]=");
                					Object value = Array.get(array, i);
    	                			if (value instanceof String)
    	                				CharUtil.addQuotes((String)value, buf);
    	                			else
    	                				buf.append(value);
                					buf.append(';');
                					recordingFile.write(buf.toString());
                                    recordingFile.newLine();
                				}
                    		}
                    	}
            		}
            	}

                // The call line is the script name and a space, then the quoted database name and
                // a comma if one is given. After that come key=value pairs separated by commas,
                // and the line ends in ';'.
                StringBuilder buf = new StringBuilder();
                buf.append(utility.getScriptName());
                buf.append(' ');

                if (databaseName != null)
                {
                    CharUtil.addQuotes(databaseName, buf);
                    buf.append(',');
                }
                if (options != null)
                {
            		for (Field field : fields)
                	{
            			// No need to document options for which this
            			// is the default value
                		if (field.getAnnotation(Scriptable.class) != null)
                		{
	                		// valueAdded decides whether a separating comma follows this field.
	                		boolean valueAdded = false;

	                		String fieldName = field.getName();
	                		String fieldKey = String.format("%1$s=", fieldName);
	                		Class<?> fieldClass = field.getType();
	                		if (fieldClass.isArray())
	                		{
	                			if (field.get(options) != null)
	                			{
	                				buf.append(fieldKey);
	                				buf.append(fieldToVarNames.get(fieldName));
	                				valueAdded = true;
	                			}
	                		}
	                		else
	                		{
		                		DefaultValue defValue = field.getAnnotation(DefaultValue.class);
		                		String defaultValue = (defValue == null) ? null : defValue.value();

		                		// Primitive options are written only when they differ from their
		                		// @DefaultValue, or from false, 0 or 0.0 when there is none.
		                		if (fieldClass == boolean.class)
		            			{
		                			boolean boolDefault = false;
		                			if (defaultValue != null)
		                				boolDefault = Boolean.parseBoolean(defaultValue);
		                			boolean boolValue = field.getBoolean(options);
		                			if (boolValue != boolDefault)
		                			{
		                				buf.append(fieldKey);
		                				buf.append(boolValue);
		                				valueAdded = true;
		                			}
		            			}
		                		else if (fieldClass == int.class)
		            			{
		                			int intDefault = 0;
		                			if (defaultValue != null)
		                				intDefault = Integer.parseInt(defaultValue);
		                			int intValue = field.getInt(options);
		                			if (intValue != intDefault)
		                			{
		                				buf.append(fieldKey);
		                				buf.append(intValue);
		                				valueAdded = true;
		                			}
		            			}
		                		else if (fieldClass == double.class)
		            			{
		                			double doubleDefault = 0.0;
		                			if (defaultValue != null)
		                				doubleDefault = Double.parseDouble(defaultValue);
		                			double doubleValue = field.getDouble(options);
		                			if (doubleValue != doubleDefault)
		                			{
		                				buf.append(fieldKey);
		                				buf.append(doubleValue);
		                				valueAdded = true;
		                			}
		            			}
		                		else if (fieldClass.isEnum())
		                		{
		                			Object enumDefault = null;
		                			if (defaultValue != null)
	                				{
			                			// Look up the enum constant for the default value
		                				Method valueMethod = fieldClass.getDeclaredMethod("valueOf", String.class);
		                				// The default text is upper-cased before valueOf(), so the
		                				// constant names must be upper case. Enum constants are
		                				// singletons, so != compares them correctly.
		                				enumDefault = valueMethod.invoke(null, defaultValue.toUpperCase());
	                				}
		                			Object enumValue = field.get(options);
		                			if (enumValue != null && enumValue != enumDefault)
	                				{
		                				buf.append(fieldKey);
		                				CharUtil.addQuotes(enumValue.toString(), buf);
		                				valueAdded = true;
	                				}
		                		}
		                		else if (fieldClass == String.class)
		                		{
			                		String value = (String)field.get(options);
			                		// Strings have no default check: null or empty is omitted, and
			                		// anything else is quoted.
			                		if (value != null && !value.isEmpty())
			                		{
			                				buf.append(fieldKey);
			                				CharUtil.addQuotes(value, buf);
			                				valueAdded = true;
			                		}
		                		}
		                		else if (fieldClass.isAssignableFrom(java.util.EnumSet.class))
			            		{
			    					EnumSet<? extends Enum<?>>set =
			    								(EnumSet<?>) field.get(options);
			    					// The toString presentation is of the form:
			    					// [item1, item2, item3]
			    					if (set != null)
			    					{
			    		            buf.append(fieldKey);
			    					// A non-null EnumSet is written, even when empty, as its quoted
			    					// toString(), such as [A, B].
			    					buf.append(CharUtil.addQuotes(set.toString()));
		            				valueAdded = true;
			    					}
			            		}
		                		else
		                		{
	                				// Other types are written with toString() unquoted, and
	                				// omitted when null.
	                				Object value = field.get(options);
	                				if (value != null)
	                				{
	    		                        buf.append(fieldKey);
	                					buf.append(value);
		                				valueAdded = true;
	                				}
		                		}
	                		}

	                		if (valueAdded)
                				buf.append(',');
                		}
                	}
                	// Clip off a trailing comma
                	if (buf.charAt(buf.length() - 1) == ',')
                        buf.deleteCharAt(buf.length() - 1);

                	buf.append(';');
                    recordingFile.write(buf.toString());
                    recordingFile.newLine();
                }

            }
            catch (NoSuchMethodException nsme)
            {
            	Logging.Except("QueryRecording:recordUtility", nsme);
            }
            catch (InvocationTargetException ite)
            {
            	// Log the exception thrown by valueOf() itself rather than the reflection wrapper
            	// around it.
            	Logging.Except("QueryRecording:recordUtility", ite.getCause());
            }
        	catch (IllegalAccessException iae)
        	{
            	Logging.Except("QueryRecording:recordUtility", iae);
        	}
            catch (IOException ioe)
            {
            	Logging.Except("QueryRecording:recordUtility", ioe);
            }
    }
}
