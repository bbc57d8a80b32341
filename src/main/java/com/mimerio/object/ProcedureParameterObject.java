/*
 * Represents one parameter of a procedure, read from the iiproc_params catalog in param_sequence
 * order for a given owner and procedure name. ParameterQueryHandler turns each row into a column
 * type with an optional time zone, a nullability flag, a default kind and a direction. The two
 * direction columns are queried and read only when the caller sets additionalFields.
 */
package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.util.CharUtil;

import java.util.List;

public class ProcedureParameterObject extends DBMSObject
{
  public enum Direction { IN, OUT, INOUT }

  public ColumnType columnType = null;
  public boolean nullable = false;
  public DefaultType defaultType = null;
  public String defaultValue = null;
  public Direction direction = null;
  
  public ProcedureParameterObject()
  {
    super();
    objectTypeName = "parameter";
  }
  
  /**
   * The owner and system-object flag are copied from the owning procedure rather than read from
   * the catalog.
   */
  public ProcedureParameterObject(ProcedureObject pObj, String name, ColumnType ct, boolean nullable, DefaultType dt, String dv, Direction dir)
  {
    this();
    ownerObj = pObj;
    instance = pObj.instance;
    this.name = name;
    this.owner = pObj.owner;
    this.sysObj = pObj.sysObj;
    this.columnType = ct;
    this.nullable = nullable;
    this.defaultType = dt;
    this.defaultValue = dv;
    this.direction = dir;
  }

  @Override
  public String toString() 
  {    
    // Produces the delimited parameter name, then the column type and "null" or "not null" in
    // parentheses.
    return String.format("%1$s (%2$s, %3$s)",
       this.instance.delimitIdentifier(this.name),
       this.columnType.toString(), 
       (this.nullable)? "null" : "not null");
  }

  private static class ParameterQueryHandler extends ListQueryHandler<ProcedureParameterObject>
  {
    private boolean additionalFields;

    public ParameterQueryHandler(List<ProcedureParameterObject> list, boolean additionalFields)
    {
      super(list);
      this.additionalFields = additionalFields;
    }
    
    @Override
    public String getQuery(Object arg)
    {
      ProcedureObject pObj = (ProcedureObject)arg;

      // Fixed columns take indexes 0 to 6. The data type is returned trimmed and lowercased, and
      // the flag columns trimmed and uppercased, which process relies on.
      SelectQuery query = new SelectQuery( pObj.instance,"iiproc_params" )
        .addColumn("param_name")
        .addFunctionColumn(null, "param_datatype", "Lower", "Trim")
        .addColumn("param_length")
        .addColumn("param_scale")
        .addFunctionColumn(null, "param_nulls", "Upper", "Trim")
        .addFunctionColumn(null, "param_defaults", "Upper", "Trim")
        .addColumn("param_default_val");
        	
      // When added, the output and inout flags take indexes 7 and 8.
      if (additionalFields)
        query
          .addFunctionColumn(null, "param_output", "Upper", "Trim")
          .addFunctionColumn(null, "param_inout", "Upper", "Trim");
        
      query
        .addWhereEquals("procedure_owner", pObj.owner)
        .addWhereEquals("procedure_name", pObj.name);

      query.addOrderBy("param_sequence");

      return query.toString();
    }

    @Override
    public boolean process(IIapi.DataValue[] istuple, Object arg)
    {
      ProcedureObject pObj = (ProcedureObject)arg;

      String name = CharUtil.delimRtrim(istuple[0].value);
      String typeString = (String)istuple[1].value;
      
      int length = ((Integer)istuple[2].value);
      int scale = ((Integer)istuple[3].value);
      boolean nulls = DBMSObject.toBoolean(istuple[4].value);
      boolean defaults = DBMSObject.toBoolean(istuple[5].value);
      String defaultVal =  (String)istuple[6].value;
      boolean out = false;
      boolean inout = false;
      
      if (additionalFields)
      {
        out = DBMSObject.toBoolean(istuple[7].value);
        inout = DBMSObject.toBoolean(istuple[8].value);
      }
      
      ColumnType ct = new ColumnType(DataType.find(typeString), length, scale);
      // For a time zone type, the text after the first space becomes the zone setting; for
      // example, "timestamp with time zone" gives "with time zone".
      if (ct.hasTZ())
      {
        int ix = typeString.indexOf(' ');
        if (ix > 0)
        {
          ct.setTZ(typeString.substring(ix + 1));
        }
      }
    
      // A default with a stored value becomes DEFAULT_VALUE. A default with a null value becomes
      // WITH_DEFAULT. No default becomes NOT_DEFAULT.
      DefaultType dt = DefaultType.NOT_DEFAULT;
      if (defaults)
      {
        if (defaultVal != null)
          dt = DefaultType.DEFAULT_VALUE;
        else
          dt = DefaultType.WITH_DEFAULT;
      }
    
      // Output is checked before inout, so a row with both flags set becomes OUT. Without the
      // additional fields every parameter is IN.
      Direction dir = Direction.IN;
      if (out)
        dir = Direction.OUT;
      else if (inout)
        dir = Direction.INOUT;
    
      list.add(new ProcedureParameterObject(pObj, name, ct, nulls, dt,defaultVal,dir));
      return true;

    }
  }
  /**
   * Get the list of parameters owned by the supplied ProcedureObject
   */
  public static List<ProcedureParameterObject> getParameters(ProcedureObject pObj, List<ProcedureParameterObject> list, boolean refresh, boolean additionalFields)
  {
    // Parameters are queried in the database recorded on the procedure, and the procedure object
    // itself is passed as the query argument.
    return new ParameterQueryHandler(list, additionalFields).getObjects(pObj, pObj.getDatabaseName(), refresh);    
  }
}
