/*
 * Loads a database's procedures from the iiprocedures catalog, where each procedure's text is
 * split over several rows numbered by text_sequence. ProcedureQueryHandler reads the rows in
 * sorted order and rebuilds each procedure's text, keeping the procedure being built across
 * process calls and finishing it either when the next procedure starts or in endProcess.
 * Parameters are loaded separately through ProcedureParameterObject, using the database name
 * recorded at construction. A second handler counts catalog rows to check that named system
 * procedures exist.
 */
package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.util.List;

public class ProcedureObject extends DBMSObject
{
  public String createDate;
  public boolean isNativeProcedure;
  public boolean isRowProducing;
  public String text;

  public List<ProcedureParameterObject> parameters;
  
  protected String databaseName = null;
  
  public ProcedureObject()
  {
    super();
    objectTypeName = "procedure";
  }
  
  @Override
  public void loadExtendedProperties()
  {
    getParameters(false);
  }
  
  /**
   * Used only by the query handler; the database's real name is stored here so that
   * getDatabaseName, parameter loading and delete target the right database.
   */
  private ProcedureObject(DatabaseObject dbObj, String name, String owner)
  {
    this();
    ownerObj = dbObj;
    instance = dbObj.instance;
    databaseName = dbObj.getRealName();
    this.name = name;
    this.owner = owner;
  }
  
  private static class ProcedureQueryHandler extends ListQueryHandler<ProcedureObject>
  {
    /**
     * Shared between successive process calls, so rows must arrive grouped by procedure and in
     * text_sequence order for the text to be rebuilt correctly.
     */
    ProcedureObject procObjInProgress = null;
    StringBuilder procTextInProgress = null;

    /* Older versions have no row_proc column; star databases have neither row_proc nor system_use */
    boolean olderVersion = false;
    boolean isStar = false;
    
    public ProcedureQueryHandler( DatabaseObject dbObj,  List<ProcedureObject> list )
    {
      super(list);
      
      IIapi.VersionInfo vInfo = dbObj.instance.getVersionInfo();
      // An instance for which compareVersion(9, 3) returns zero or less is treated as older, and
      // row_proc is left out of the query.
      this.olderVersion = (vInfo.compareVersion(9, 3) <= 0);
      this.isStar = (dbObj.starFlags != 0);
    }

    @Override
    public String getQuery( Object arg )
    {
      DatabaseObject dbObj = (DatabaseObject)arg;
    
      // Sorting by owner, name and then text_sequence keeps each procedure's segments together and
      // in order, which the assembly in process depends on.
      SelectQuery query = new SelectQuery( dbObj.instance, "iiprocedures" )
        .addSortedColumn("procedure_owner")
        .addSortedColumn("procedure_name")
        .addTrimmedColumn("create_date")
        .addTrimmedColumn("proc_subtype") // for these columns
        .addSortedColumn("text_sequence") // order is important
        .addColumn("text_segment");       // not trimmed

      // The optional columns shift positions: a newer non-star database returns row_proc at index
      // 6 and system_use at 7, an older non-star one returns only system_use at 6, and a star
      // database returns just indexes 0 to 5.
      if( !olderVersion && !isStar )
        query.addTrimmedColumn("row_proc");              
  
      if( !isStar )
        query.addTrimmedColumn("system_use");              
              
      return query.toString();
    }

    @Override
    public boolean process(IIapi.DataValue[] columns, Object arg)
    {
      String procedure_owner = CharUtil.rtrim(columns[0].value);
      String procedure_name = CharUtil.delimRtrim(columns[1].value);

      String create_date = (String)columns[2].value;
      String proc_subtype = (String)columns[3].value;
      long text_sequence = (Long)columns[4].value;
      String text_segment = (String)columns[5].value;

      // These fallbacks are used when a column is absent, so a procedure read without those
      // columns is never marked row-producing or system-owned.
      String row_proc = "N";
      String system_use = "U";

      if( !olderVersion && !isStar )
        row_proc = (String)columns[6].value;

      if( !isStar )
        if( olderVersion )
          system_use = (String)columns[6].value;
        else
          system_use = (String)columns[7].value;

      // A segment numbered 1 starts a new procedure. Any later number is appended to the procedure
      // currently being built.
      if( text_sequence == 1 )
      {
        // first segment of a new procedure: finish the previous one
        if( procObjInProgress != null )
        {
          procObjInProgress.text = procTextInProgress.toString().trim();
        }
        procTextInProgress = new StringBuilder(text_segment);
        procObjInProgress = new ProcedureObject( (DatabaseObject)arg, procedure_name, procedure_owner );
        list.add( procObjInProgress );
        procObjInProgress.createDate = create_date;
        // A proc_subtype of "N" marks a native procedure. Any other value leaves the flag false.
        if( proc_subtype.equals( "N" ))
          procObjInProgress.isNativeProcedure = true;
        // A procedure counts as a system object if system_use is "G" or its owner is the fixed
        // system owner name, whichever column is present.
        if( system_use.equals( "G" ) || procedure_owner.equals( "$ingres" ))
          procObjInProgress.sysObj = true;
        if( row_proc.equals( "Y" ))
          procObjInProgress.isRowProducing = true;            
      }
      else
      {
        // Segments are joined directly with no separator, so any whitespace between them must come
        // from the stored segment text.
        procTextInProgress.append(text_segment);
      }
      
      return true;
    }

    @Override
    public void endProcess(IIapi.QueryInfo queryInfo, Object arg)
    {
      // The last procedure in the result has no following segment numbered 1, so its text is
      // finished here. An empty result leaves procObjInProgress null and nothing is done.
      if( procObjInProgress != null )
        procObjInProgress.text = procTextInProgress.toString().trim();       
    }
  }
  
  /**
   * Loads the procedures of the given database into the supplied list
   *
   * @param dbObj
   *          The database
   * @param list
   *          The list to fill
   * @param refresh
   *          Whether to reload the list
   */
  public static List<ProcedureObject> getProcedures( DatabaseObject dbObj, List<ProcedureObject> list, boolean refresh )
  {
    return new ProcedureQueryHandler( dbObj, list).getObjects(dbObj, dbObj.getRealName(), refresh);
  }

  /** 
   * Load the parameters of the procedure 
   */
  public void getParameters(boolean refresh)
  {
    // The parameter direction columns are requested only when the instance meets the 9.2
    // versioning check.
    parameters = ProcedureParameterObject.getParameters(this, this.parameters, refresh, (instance.checkVersioningRequirementsMet(9,2)) );
  }

  /**
   * Validate the given name against procedure rules. 
   * 
   * @param name
   *        Name of the procedure
   * @throws IllegalArgumentException
   *         Procedure name was invalid
   */
  public static void validateProcedureName( InstanceObject instance, String name )
  {
    // Which names are valid is decided by the instance. On failure the exception message is a
    // localized text that includes the rejected name.
    if ( ! instance.isValidProcedureName( name ))
    {
      throw new IllegalArgumentException(
        Intl.formatString( "object#procedure.invalidName", name) );
    }
  }
  
  public void delete() 
  {        
    Logging.Debug("ProcedureObject.delete('%1$s')", this.toString());
    new DropQueryHandler().run( instance, this, databaseName);
  }

  /**
   *  Checks whether all the named system procedures exist in the specified database.
   *  */
  public static boolean systemProceduresExist( String[] systemProcedures, DatabaseObject dbObj )
  {
    // The count query returns one row. The result is true only if the number of matching system
    // procedures equals the array length, so passing the same name twice with one match gives 1
    // against 2, which is false.
    List<Integer> result = new CheckProcedureExistenceQueryHandler().getObjects(dbObj.instance, systemProcedures, dbObj.getRealName(), false);
    return result.get(0) == systemProcedures.length; 
  }

  public static boolean systemProceduresExist( String[] systemProcedures, String databaseName, InstanceObject instObj )
  {
    List<Integer> result = new CheckProcedureExistenceQueryHandler().getObjects(instObj, systemProcedures, databaseName, false);
    return result.get(0) == systemProcedures.length; 
  }
  
  private static class CheckProcedureExistenceQueryHandler extends ListQueryHandler<Integer>
  {

    public CheckProcedureExistenceQueryHandler()
    {
      super(null);
    }

    @Override
    public String getQuery(Object arg)
    {
      String systemProcedures[] = (String[])arg;

      // Limiting the count to text_sequence 1 counts each procedure once, however many text rows
      // it has.
      SelectQuery query = new SelectQuery( currentInstance,"iiprocedures" )
        .addCountAll()
        .addWhereInList("procedure_name", systemProcedures, false)
        .addWhereEquals("procedure_owner", "$ingres")
        .addWhereEquals("text_sequence", 1);

      return query.toString();
    }

    @Override
    public boolean process(IIapi.DataValue[] istuple, Object arg)
    {
      list.add((Integer) istuple[0].value);
      return true;
    }
  }

  @Override
  public String getDatabaseName()
  {
    return this.databaseName;
  }

}
