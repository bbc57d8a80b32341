package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.query.DDLQueryHandler;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.math.BigDecimal;
import java.util.List;

/**
* Class which represents a Sequence Object in Ingres.  This class is used to
* query all sequences from the iisequences catalog for use in other objects and
* queries.
* <br><br>            
* This class also contains most of the functions needed to create, modify and 
* delete sequences from the database.
* 
*/
public class SequenceObject extends DBMSObject
{
    /**
     * Defaults describe a new sequence before create(); objects loaded from the catalog overwrite
     * every one of these except nextValue.
     */
    public final static String DEFAULT_DATA_TYPE = "INTEGER";
    public final static int DEFAULT_CACHE = 20;
    public final static BigDecimal DEFAULT_INCREMENT = new BigDecimal(1);
    public final static BigDecimal DEFAULT_START = new BigDecimal(1);
    public final static int DEFAULT_PRECISION = 5;
    public final static BigDecimal DEFAULT_MINIMUM_VALUE = new BigDecimal(1);
    public final static BigDecimal DEFAULT_MAXIMUM_VALUE = new BigDecimal(1000000);

    // Preserve the database name of the Sequence object (case-preserved identifier)
    protected String databaseName = null;
    public String createDate = null;
    public String modifyDate = null;
    public String dataType = DEFAULT_DATA_TYPE;
    public short typeLength;
    public int typePrecision = DEFAULT_PRECISION;
    public BigDecimal startValue = DEFAULT_START;
    public BigDecimal incrementValue = DEFAULT_INCREMENT;
    public BigDecimal nextValue;
    public BigDecimal minValue = DEFAULT_MINIMUM_VALUE;
    public BigDecimal maxValue = DEFAULT_MAXIMUM_VALUE;
    public int cacheSize = DEFAULT_CACHE;
    /**
     * These flags mirror the iisequences flag columns; buildQuery uses them to choose which
     * clauses it emits.
     */
    public boolean isStartDefined,
                    isIncrementDefined,
                    isMinDefined,
                    isMaxDefined,
                    isRestartDefined,
                    isCacheDefined,
                    isCycleDefined,
                    isOrderDefined,
                    isUnordered,
                    isSequential,
                    isIdentity;

    /**
    * Construct a new SequenceObject. 
    */
    public SequenceObject()
    {
        objectTypeName = "sequence";
    }

    /**
     * Used only when loading from the catalog. It keeps the database's real name so that later DDL
     * and drops run in that database.
     */
    private SequenceObject(DatabaseObject dbObj, 
                           String name, String owner)
    {
        this();
        this.ownerObj = dbObj;
        this.instance = dbObj.instance;
        this.databaseName = dbObj.getRealName();
        this.name  = name;
        this.owner = owner;
    }

    // Random and sequential sequences require version 9.3 or later.
    public static boolean supportsRandomSequences(InstanceObject instObj)
    {
        return instObj.checkVersioningRequirementsMet(9, 3);
    }

    /**
     * Throws IllegalArgumentException with a localized message if the instance rejects the name.
     * This is the same check as validateSequenceName.
     */
    public static void validateUserName(InstanceObject instance, String name)
    {
        if (!instance.isValidSequenceName(name))
            throw new IllegalArgumentException(Intl.formatString(
                    "object#sequence.invalidName", name));
    }

    // Static internal class.
    //   Populate a list of all the Sequences for a given Database.
    private static class SequenceQueryHandler extends ListQueryHandler<SequenceObject>
    {
        boolean newerVersion;

        // Initialise the query handler with the correct list.
        public SequenceQueryHandler(DatabaseObject dbObj,  // databaseName required
                                    List<SequenceObject> list)
        {
            super(list);
            // Decided once per handler, so getQuery and process always agree on whether columns 21
            // to 23 exist.
            newerVersion = supportsRandomSequences(dbObj.instance);
        }

        // Generate the Select from iisequences
        @Override
        public String getQuery(Object obj)
        {
            DatabaseObject dbObj = (DatabaseObject) obj;
            SelectQuery query = new SelectQuery(dbObj.instance, "iisequences")
                .addColumn("Seq_name")
                .addColumn("Seq_owner")
                .addFunctionColumn(null, "Create_date", "Trim", "Date_GMT")
                .addFunctionColumn(null, "Modify_date", "Trim", "Date_GMT")
                .addTrimmedColumn("Data_type")
                .addColumn("Seq_length")
                .addColumn("Seq_precision")
                .addVarcharColumn("Start_value")
                .addVarcharColumn("Increment_value")
                .addVarcharColumn("Next_value")
                .addVarcharColumn("Min_value")
                .addVarcharColumn("Max_value")
                .addColumn("Cache_size")
                .addTrimmedColumn("Start_flag")
                .addTrimmedColumn("Incr_flag")
                .addTrimmedColumn("Min_flag")
                .addTrimmedColumn("Max_flag")
                .addTrimmedColumn("Restart_flag")
                .addTrimmedColumn("Cache_flag")
                .addTrimmedColumn("Cycle_flag")
                .addTrimmedColumn("Order_flag");

            // These three columns are selected only on 9.3 or later. process reads data[21..23]
            // under the same test, so the two must change together.
            if(newerVersion)
                query.addTrimmedColumn("Unordered_flag")
                     .addTrimmedColumn("Seql_flag")
                     .addTrimmedColumn("Ident_flag");

            // Sort by owner (column 2), then by name (column 1).
            query.addOrderByCol(2)
                 .addOrderByCol(1);

            return query.toString();
        }

        // Read results and fill in the objects for this object
        @Override
        public boolean process(IIapi.DataValue[] data, Object obj)
        {
            // Names go through delimRtrim, while owners only have trailing blanks removed.
            String seq_name = CharUtil.delimRtrim(data[0].value);
            String seq_owner = CharUtil.rtrim(data[1].value);
            SequenceObject so = new SequenceObject((DatabaseObject) obj, seq_name, seq_owner);
            list.add(so);
            so.createDate = (String) data[2].value;
            so.modifyDate = (String) data[3].value;
            so.dataType = (String) data[4].value;
            so.typeLength = (Short) data[5].value;
            so.typePrecision = (Integer) data[6].value;
            // Values arrive as varchar and are parsed into BigDecimal, so bounds wider than a long
            // keep full precision.
            so.startValue = new BigDecimal((String) data[7].value);
            so.incrementValue = new BigDecimal((String) data[8].value);
            so.nextValue = new BigDecimal((String) data[9].value);
            so.minValue = new BigDecimal((String) data[10].value);
            so.maxValue = new BigDecimal((String) data[11].value);
            so.cacheSize = (Integer) data[12].value;
            // Start, increment and restart pass an explicit false fallback; the other flags use
            // the one-argument form.
            so.isStartDefined = DBMSObject.toBoolean(data[13].value, false);
            so.isIncrementDefined = DBMSObject.toBoolean(data[14].value, false);
            so.isMinDefined = DBMSObject.toBoolean(data[15].value);
            so.isMaxDefined = DBMSObject.toBoolean(data[16].value);
            so.isRestartDefined = DBMSObject.toBoolean(data[17].value, false);
            so.isCacheDefined = DBMSObject.toBoolean(data[18].value);
            so.isCycleDefined = DBMSObject.toBoolean(data[19].value);
            so.isOrderDefined = DBMSObject.toBoolean(data[20].value);
            if(newerVersion)
            {
                so.isUnordered = DBMSObject.toBoolean(data[21].value);
                so.isSequential = DBMSObject.toBoolean(data[22].value);
                so.isIdentity = DBMSObject.toBoolean(data[23].value);
            }
            else {
                // On older servers these stay false, so buildQuery emits neither RANDOM nor
                // SEQUENTIAL.
                so.isUnordered = false;
                so.isSequential = false;
                so.isIdentity = false;
            }
            return true;
        }
    }

    /**
    * Return a list of all sequences in the given Database (specified by 
    * dbObj), read from the iisequences catalog.
    * 
    * @param dbObj
    *            The database whose sequences will be loaded.
    * @param list
    *            A list to populate with objects.
    * @param refresh
    *            Whether the list should be refreshed from the catalog.
    * @return
    *            The list that was populated.
    */
    public static List<SequenceObject> getSequences(DatabaseObject dbObj,  // databaseName required
                                                    List<SequenceObject> list,
                                                    boolean refresh)
    {
        return (new SequenceQueryHandler(dbObj, list)).getObjects(
                dbObj, dbObj.getRealName(), refresh);
    }

    /**
     * Throws IllegalArgumentException with a localized message if the instance rejects the name.
     */
    public static void validateSequenceName(InstanceObject instance,
                                            String name)
    {
        if (!instance.isValidSequenceName(name))
            throw new IllegalArgumentException(Intl.formatString(
                    "object#sequence.invalidName", name));
    }

    // Delete the current Sequence
    public void delete()
    {
        Logging.Debug("SequenceObject.delete('%1$s')", toString());
        (new DropQueryHandler()).run(instance, this, databaseName);
    }

    private enum QueryMode { ALTER, CREATE };

    // Build the portion of the query that is shared between create and alter.
    private StringBuilder buildQuery(QueryMode queryMode)
    {
        StringBuilder builder = new StringBuilder();

        // The enum name supplies the verb. With all flags false, a create reads roughly "CREATE
        // SEQUENCE s AS INTEGER NOMINVALUE NOMAXVALUE NOCYCLE NOCACHE".
        CharUtil.addWords(builder, queryMode, "SEQUENCE", instance.delimitIdentifier(name));

        switch(queryMode)
        {
            case CREATE:
                CharUtil.addWords(builder, "AS", dataType);
                // Only decimal carries a precision, e.g. "AS decimal(5)" with the default
                // precision. The match ignores case.
                if (dataType.equalsIgnoreCase("decimal"))
                    builder.append("(").append(typePrecision).append(")");
                break;
            default:
                break;
        }

        // The same startValue becomes START WITH on create (when isStartDefined) and RESTART WITH
        // on alter (when isRestartDefined).
        if(queryMode == QueryMode.CREATE ? isStartDefined : isRestartDefined)
        {
            switch(queryMode)
            {
                case CREATE:
                    CharUtil.addWord(builder, "START");
                    break;
                case ALTER:
                    CharUtil.addWord(builder, "RESTART");
                    break;
                default:
                    break;
            }
            // toPlainString keeps exponent notation out of the SQL, e.g. 1E+6 is written as
            // 1000000.
            CharUtil.addWords(builder, "WITH", startValue.toPlainString());
        }

        if(isIncrementDefined)
            CharUtil.addWords(builder, "INCREMENT BY", incrementValue.toPlainString());

        // A bound is always stated, either as a value or as NOMINVALUE/NOMAXVALUE, so an alter
        // also clears any bound that is not defined here.
        if(isMinDefined)
            CharUtil.addWords(builder, "MINVALUE", minValue.toPlainString());
        else CharUtil.addWord(builder, "NOMINVALUE");

        if(isMaxDefined)
            CharUtil.addWords(builder, "MAXVALUE", maxValue.toPlainString());
        else CharUtil.addWord(builder, "NOMAXVALUE");

        CharUtil.addWord(builder, isCycleDefined ? "CYCLE" : "NOCYCLE");

        // RANDOM and SEQUENTIAL exist only from 9.3. isUnordered wins if both flags are set, and
        // if neither is set no clause is sent.
        if(supportsRandomSequences(instance))
        {
            if(isUnordered)
                CharUtil.addWord(builder, "RANDOM");
            else if(isSequential)
                CharUtil.addWord(builder, "SEQUENTIAL");
        }

        // Like the bounds, the cache is always stated: CACHE n or NOCACHE.
        if(isCacheDefined)
            CharUtil.addWords(builder, "CACHE", cacheSize);
        else CharUtil.addWord(builder, "NOCACHE");

        return builder;
    }

    // Execute a DDL query
    private void runDDL(QueryMode queryMode)
    {
        (new DDLQueryHandler()).run(instance, buildQuery(queryMode), databaseName);
    }

    // Function to alter the current sequences details.
    public void modify()
    {
        runDDL(QueryMode.ALTER);
    }

    // Function to create the current sequence.
    public void create()
    {
        runDDL(QueryMode.CREATE);
    }

    @Override
    public String getDatabaseName()
    {
        return databaseName;
    }

    public void setDatabaseName(String dbName)
    {
        this.databaseName = dbName;
    }
}
