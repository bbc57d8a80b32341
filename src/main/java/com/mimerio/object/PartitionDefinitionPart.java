package com.mimerio.object;

/** This class holds one row of the parsed data of a partition definition part.
 */
public class PartitionDefinitionPart
{
	public short row_type;
	public short dimension;
    public String col3;            // The rule name, column name or partition name, depending on the row.
	public short col_seq;
	public String column_datatype;
	public short part_seq;
	public short val_seq;
	public String col8;
	public String col9;

    /**
     * All three getters return col3. The caller picks the one that fits the row's kind.
     */
    public String getRuleName( )
    {
    	return this.col3;
    }
    
    public String getColumnName( )
    {
    	return this.col3;
    }
    
    public String getPartitionName( )
    {
    	return this.col3;
    }	
}
