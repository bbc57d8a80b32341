package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.util.CharUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A table partition row from the iilpartitions catalog. One object is built per catalog row, so a
 * partition can appear once for each of its values or columns.
 */
public class PartitionObject extends DBMSObject {
	// there are no supported partitions on Ingres when this is set
	public static final String NOPARTITION="nopartition";
	// table the partition belongs to
	public String table_name;
	// table owner name
	public String table_owner;
	public short dimension;
	public short logical_partseq;
	public short value_sequence;
	// column number in the partition dimension
	public short column_sequence;
	// partition expression operator - LOW, HIGH
	public String operator;
	// partitionQuery boundary value
	public String value;
	// true if partition is created by Ingres
	public boolean sysObj;
	public int phys_partitions;
	public int loc_sequence;
	// partition location
	public String location;

/**
 * PartitionObject constructor.
 */
public PartitionObject() {
	super();
	objectTypeName = "partition";
}

/**
 * PartitionObject constructor.
 * @param tObj TableObject
 * @param name String
 */
private PartitionObject(TableObject tObj, String name) {
	// this() sets objectTypeName to "partition" before the table-derived fields are copied.
	this();
	ownerObj = tObj;
	instance = tObj.instance;
	this.name = name;
	owner = tObj.owner;
	// Needs name and owner already set, since the system-object test depends on both.
	sysObj = isSysObject(name, tObj.owner);
}

/**
 * getPartitions
 * Get the partitions for a table.
 * @param partitions List<PartitionObject>
 * @param tObj TableObject
 * @return List
 */
public static List<PartitionObject> getPartitions(TableObject tObj,
		List<PartitionObject> partitions, boolean refresh) {
	// When partitioning is unsupported, a new empty list is returned and the given partitions list
	// is neither filled nor returned.
	if (!tObj.instance.supportsTablePartitioning()) {
		return new ArrayList<PartitionObject>();
	}
	PartitionQueryHandler queryHandler =
		new PartitionQueryHandler(partitions);
	return queryHandler.getObjects(tObj, tObj.getDatabaseName(), refresh);
}

/**
 * PartitionQueryHandler
 * Handles partition queryQuery processing for the PartitionObject.getPartitions method.
 */
private static class PartitionQueryHandler extends ListQueryHandler<PartitionObject> {
	/**
	 * PartitionQueryHandler constructor.
	 * @param partitions List<PartitionObject>
	 */
	public PartitionQueryHandler(List<PartitionObject> partitions) {
		super(partitions);
	}
	/**
	 * getQuery
	 * Return the queryQuery clause.
	 * @param ownerObj Object
	 * @return String
	 */
	@Override
	public String getQuery(Object ownerObj) {
		TableObject tObj = (TableObject)ownerObj;
		// Column order here fixes the row indexes read in process(): 0 table_name, 3
		// logical_partseq, 4 partition_name, 8 value. Rows are sorted by logical_partseq.
		return new SelectQuery(tObj.instance, "$ingres", "iilpartitions")
			.addColumn("table_name")
			.addColumn("table_owner")
			.addColumn("dimension")
			.addSortedColumn("logical_partseq")
			.addColumn("partition_name")
			.addColumn("value_sequence")
			.addColumn("column_sequence")
			.addColumn("operator")
			.addColumn("value")
			.addWhereEquals("table_owner", tObj.owner)
			.addWhereEquals("table_name", tObj.name).toString();
	}
	/**
	 * process
	 * Create a PartitionObject and add it to the list.
	 * @param row DataValue[]
	 * @param ownerObj Object
	 * @return boolean
	 */
	@Override
	public boolean process(IIapi.DataValue[] row, Object ownerObj) {
		// Index 4 is read first because the constructor needs the name to set name and sysObj.
		String partition_name = CharUtil.rtrim(row[4].value);
		PartitionObject pObj =
			new PartitionObject((TableObject)ownerObj, partition_name);
		pObj.table_name = CharUtil.delimRtrim(row[0].value);
		pObj.table_owner = CharUtil.rtrim(row[1].value);
		// These casts assume smallint catalog columns arrive as Short. Any other type throws
		// ClassCastException.
		pObj.dimension = (Short) row[2].value;
		pObj.logical_partseq = (Short) row[3].value;
		// partition name is a key (see constructor call)
		pObj.value_sequence = (Short) row[5].value;
		pObj.column_sequence = (Short) row[6].value;
		pObj.operator = (String) row[7].value;
		pObj.value = (String) row[8].value;		
		list.add(pObj);
		return true;
	}
}
// end PartitionQueryHandler

private void resolveLocations() {

}
/**
 * isSysObject
 * Returns true if partition is created by the following:
 * 	- by a create table statement
 * 	- by the alter table statement
 * 	- or it is a default partition name
 * 		(partition name starting with ii, too long, etc.)
 * @param part_name String
 * @param table_owner String
 * @return boolean
 */
private static boolean isSysObject(String part_name, String table_owner) {
	// An owner of "$ingres" (any case) marks the partition as system whatever its name. A null
	// owner leaves only the name pattern.
	return iiNamePattern.matcher(part_name).matches() ||
		(table_owner != null && table_owner.equalsIgnoreCase("$ingres"));
}

/**
 * getPartitionsDefinition
 * Returns a string that represents a partition definition clause
 * for a table.
 * @param tObj TableObject
 * @return String
 */
public static String getPartitionsDefinition(TableObject tObj) {
	// NOPARTITION is returned both for a server without partitioning and for a table with no
	// scheme rows.
	if (!tObj.instance.supportsTablePartitioning()) {
		return NOPARTITION;
	}
	List<PartitionDefinitionPart> parts =
		new PartitionDefinitionPartsQueryHandler(null).
			getObjects(tObj, tObj.getDatabaseName(), false);
	if (parts == null || parts.size() == 0) {
		return NOPARTITION;
	} else {
		// Build the partition definition
		StringBuilder buf = new StringBuilder();
		// Tracks a run of consecutive "ii" partitions so it can be written as one count line
		// instead of one line per partition.
		boolean inCount = false;
        int unnamed_nparts = 0;
		// Last part_seq handled, so a partition with several value or column rows is used once.
		int last_part_seq = 0;
		// The query orders rows by dimension, row_type, part_seq, val_seq, col_seq. Each dimension
		// therefore yields its rule row (1), then its column rows (2), then its partition rows
		// (3).
		for (PartitionDefinitionPart part: parts)
		{
			switch (part.row_type) {
			case 1:
				// Appears first. New master partition rule definition
				buf.append("partition = (").append(part.getRuleName());
				last_part_seq = 0;
				break;
			case 2:
				// Appears next. Columns within the current master rule
				if (part.col_seq == 1) {
					buf.append(" on ");
				} else {
					buf.append(", ");
				}
				buf.append(CharUtil.delimitIdentifier(
					part.getColumnName(), false));
				break;
			case 3:
				// Appears last. Contains the partition within the current master rule
				if (part.part_seq == last_part_seq) {
					break;
				}
				last_part_seq = part.part_seq;
				if (part.getPartitionName().startsWith("ii")) {
                    // Partitions whose names start with "ii" are counted, not listed.
                    if (inCount) {
                        unnamed_nparts++;
                    } else {
                        unnamed_nparts = 1;
                        inCount = true;
                        if (part.part_seq > 1) {
                            buf.append(",");
                        }
                    }
                } else {
                    // A pending count is written before the next named partition. For example,
                    // ii1, ii2, p3 gives "2 partitions" then ",\n\t  partition p3".
                    if (inCount) {
                        buf.append(String.format("\n\t  %1$s partition%2$s", unnamed_nparts,
                                (unnamed_nparts == 1 ? "" : "s") ));
                        inCount = false;
                        unnamed_nparts = 0;
                    }
                    // The comma goes before every partition after the first in part_seq order.
                    if (part.part_seq > 1) { 
                    	buf.append(","); 
                    }
                    buf.append(String.format("\n\t  partition %1$s", part.getPartitionName()));
                }
			default:
				break;
			}
 		}
		// Emit a pending count of unnamed partitions at the end
		if (inCount) {
			// Same format as the flush inside the loop: 1 gives "1 partition", 3 gives "3
			// partitions".
			buf.append(String.format("\n\t  %1$s partition%2$s", unnamed_nparts,
					(unnamed_nparts == 1 ? "" : "s") ));
		}
		// For example, "partition = (hash on a, b\n\t  2 partitions\n)".
		buf.append("\n)");
		return buf.toString();
	}
}

/**
 * PartitionDefinitionPartsQueryHandler
 * Handles partition rulequeryQuery processing for the PartitionObject.getPartitionDefinition method.
 */
private static class PartitionDefinitionPartsQueryHandler
		extends ListQueryHandler<PartitionDefinitionPart> {
	/**
	 * PartitionDefinitionPartsQueryHandler constructor.
	 * @param partitionDefinitionParts List<PartitionDefinitionPart>
	 */
	public PartitionDefinitionPartsQueryHandler(
			List<PartitionDefinitionPart> partitionDefinitionParts) {
		super(partitionDefinitionParts);
	}
	/**
	 * getQuery
	 * Return the partition queryQuery clause.
	 * @param ownerObj Object
	 * @return String
	 */
	@Override
	public String getQuery(Object ownerObj) {
		TableObject tObj = (TableObject)ownerObj;
		// All three branches must give nine columns in the same order. Constants fill the columns
		// a branch lacks. The aliases from the first branch (row_type, col_seq, part_seq, val_seq)
		// name the union columns used by ORDER BY.
		return new SelectQuery(tObj.instance, "iidistschemes")
			.addExpression("1", "row_type")
			.addColumn("dimension")
			.addVarcharColumn("partition_rule")
			.addColumn(null, "partitioning_columns", "col_seq")
			.addExpression("' '")
			.addColumn(null, "logical_partitions", "part_seq")
			.addExpression("0", "val_seq")
			.addExpression("' '")
			.addExpression("' '")
			.addWhereEquals("table_name", tObj.name)
			.addWhereEquals("table_owner", tObj.owner)
			.unionAll((new SelectQuery(tObj.instance, "iidistcols")
				.addExpression("2", "row_type")
				.addColumn("dimension")
				.addVarcharColumn("column_name")
				.addColumn("column_sequence")
				.addVarcharColumn("column_datatype")
				.addExpression("0")
				.addExpression("0")
				.addExpression("' '")
				.addExpression("' '")
				.addWhereEquals("table_name", tObj.name)
				.addWhereEquals("table_owner", tObj.owner)))
			.unionAll((new SelectQuery(tObj.instance, "iilpartitions")
				.addExpression("3", "row_type")
				.addColumn("dimension")
				.addVarcharColumn("partition_name")
				.addColumn("column_sequence")
				.addExpression("' '")
				.addColumn("logical_partseq")
				.addColumn("value_sequence")
				.addVarcharColumn("operator")
				.addVarcharColumn("value")
				.addWhereEquals("table_name", tObj.name)
				.addWhereEquals("table_owner", tObj.owner)))
			.addOrderBy("dimension")
			.addOrderBy("row_type").addOrderBy("part_seq")
			.addOrderBy("val_seq").addOrderBy("col_seq").toString();
	}
	/**
	 * process
	 * Create a PartitionDefinitionPart and add it to the list.
	 * @param row DataValue[]
	 * @param ownerObj Object
	 * @return boolean
	 */
	@Override
	public boolean process(IIapi.DataValue[] row, Object ownerObj) {
		PartitionDefinitionPart pdp = new PartitionDefinitionPart();
		// Indexes follow getQuery: 2 is the rule, column or partition name; 4 the datatype; 7 the
		// operator; 8 the value. String columns are null-checked before rtrim, and short columns
		// are cast directly.
		pdp.row_type = (Short) row[0].value;
		pdp.dimension = (Short) row[1].value;
		// 2 can be either partition rule name or col name
		if (row[2].value != null){
			pdp.col3 = CharUtil.rtrim(row[2].value);
		}
		pdp.col_seq = (Short) row[3].value;
		if (row[4].value != null){
			pdp.column_datatype = CharUtil.rtrim(row[4].value);
		}
		pdp.part_seq = (Short) row[5].value;
		pdp.val_seq = (Short) row[6].value;
		if (row[7].value != null){
			pdp.col8 = CharUtil.rtrim(row[7].value);
		}
		if (row[8].value != null){		
			pdp.col9 = CharUtil.rtrim(row[8].value);		
		}
		list.add(pdp);
		return true;
	}
}

/**
 * LogicPartitionSumQueryHandler
 * Handles logical partition summary queryQuery processing.
 */
private static class LogicPartitionSumQueryHandler extends ListQueryHandler<Long> {
	/**
	 * LogicPartitionSumQueryHandler constructor.
	 * @param partitionSums List<Long>
	 */
	public LogicPartitionSumQueryHandler(List<Long> partitionSums) {
		super(partitionSums);
	}
	/**
	 * getQuery
	 * Return the queryQuery clause.
	 * @param ownerObj Object
	 * @return String
	 */
	@Override
	public String getQuery(Object ownerObj) {
		TableObject tObj = (TableObject)ownerObj;
		// A single row holding the total of logical_partitions over all dimensions of the table.
		return new SelectQuery(tObj.instance, "iidistschemes")
				.addFunctionColumn(null, "logical_partitions", "Sum")
				.addWhereEquals("table_name", tObj.name)
				.addWhereEquals("table_owner", tObj.owner)
				.toString();
	}
	/**
	 * process
	 * Add the partition sum to the list.
	 * @param row DataValue[]
	 * @param ownerObj Object
	 * @return boolean
	 */
	@Override
	public boolean process(IIapi.DataValue[] row, Object ownerObj) {
		// Assumes the SUM comes back as Long. Any other type throws ClassCastException.
		list.add((Long)row[0].value);
		return true;
	}
}
// end LogicPartitionSumQueryHandler

/**
 * DistSchemePartitionInfoQueryHandler
 * Handles dist scheme partition info queryQuery processing.
 */
private static class DistSchemePartitionInfoQueryHandler extends ListQueryHandler<DistSchemePartitionInfo> {
	/**
	 * DistSchemePartitionInfoQueryHandler constructor.
	 * @param distSchemePartitionInfoList List<DistSchemePartitionInfo>
	 */
	public DistSchemePartitionInfoQueryHandler(List<DistSchemePartitionInfo> distSchemePartitionInfoList) {
		super(distSchemePartitionInfoList);
	}
	/**
	 * getQuery
	 * Return the queryQuery clause.
	 * @param ownerObj Object
	 * @return String
	 */
	@Override
	public String getQuery(Object ownerObj) {
		TableObject tObj = (TableObject)ownerObj;
		// DIMENSION - 1 gives a zero-based dimension. Ordering by dimension makes list position
		// match it.
		return new SelectQuery(tObj.instance, "iidistschemes")
		.addExpression("DIMENSION - 1")
		.addColumn("logical_partitions")
		.addWhereEquals("table_name", tObj.name)
		.addWhereEquals("table_owner", tObj.owner)
		.addOrderBy("dimension")
		.toString();
	}
	/**
	 * process
	 * Create a DistSchemePartitionInfo and add it to the list.
	 * @param row DataValue[]
	 * @param ownerObj Object
	 * @return boolean
	 */
	@Override
	public boolean process(IIapi.DataValue[] row, Object ownerObj) {
		DistSchemePartitionInfo	distSchemePartitionInfo = new DistSchemePartitionInfo();
		// The expression is read as Long while logical_partitions is read as Short.
		distSchemePartitionInfo.dimension_minus_one = (Long) row[0].value;
		distSchemePartitionInfo.logical_partitions = (Short) row[1].value;
		list.add(distSchemePartitionInfo);
		return true;
	}
}

/**
 * PartitionLocationMappingQueryHandler
 * Handles partition location mapping queryQuery processing.
 */
private static class PartitionLocationMappingQueryHandler extends ListQueryHandler<PartitionLocationMapping> {

	/**
	 * PartitionLocationMappingQueryHandler constructor.
	 * @param partitionLocationMappings List<PartitionLocationMapping>
	 */
	public PartitionLocationMappingQueryHandler(List<PartitionLocationMapping> partitionLocationMappings) {
		super(partitionLocationMappings);
	}
	/**
	 * getQuery
	 * Return the queryQuery clause: the base location of the table
	 * united with its additional locations from iimulti_locations,
	 * ordered by phys_partitions descending and loc_sequence ascending.
	 * @param ownerObj Object
	 * @return String
	 */
	@Override
	public String getQuery(Object ownerObj) {
		TableObject tObj = (TableObject)ownerObj;
		// special query used to get the table_reltid of the table
		SelectQuery tableIdSubSelect = new SelectQuery(tObj.instance, "iitables").
			addColumn("table_reltid").
			addWhereEquals("table_name", tObj.name).
			addWhereEquals("table_owner", tObj.owner).
			addWhere("table_type in ('T', 'P')");
		// The first branch gives the table's own location with loc_sequence 0, and the second adds
		// the rows of iimulti_locations joined on table name and owner. Both are limited by the
		// same subselect, which takes only table types 'T' and 'P'.
		return new SelectQuery(tObj.instance, "iitables")
		.addColumn("phys_partitions")
		.addExpression("0", "loc_sequence")
		.addVarcharColumn("location_name")
		.addWhereSelectEquals("table_reltid", tableIdSubSelect)
		.unionAll(new SelectQuery(																		
				tObj.instance, null, "iitables", "t")
				.addTable(null, "iimulti_locations", "m")
				.addColumn("t", "phys_partitions")
				.addColumn("m", "loc_sequence")
				.addVarcharColumn("m", "location_name")
				.addWhere("t.table_name = m.table_name")
				.addWhere("t.table_owner = m.table_owner")
				.addWhereSelectEquals("table_reltid", tableIdSubSelect)				
			)			
			.addOrderBy(null, "phys_partitions", SelectQuery.Order.DESC)
			.addOrderBy(null, "loc_sequence", SelectQuery.Order.ASC)
			.toString();
	}
	/**
	 * process
	 * Create a PartitionLocationMapping and add it to the list.
	 * @param row DataValue[]
	 * @param ownerObj Object
	 * @return boolean
	 */
	@Override
	public boolean process(IIapi.DataValue[] row, Object ownerObj) {
		PartitionLocationMapping locationMapping = new PartitionLocationMapping();
		// phys_partitions is read as Short and loc_sequence as Integer, matching the column types
		// the union returns.
		locationMapping.phys_partitions = (Short) row[0].value;
		locationMapping.loc_sequence = (Integer) row[1].value;
		locationMapping.location = CharUtil.rtrim(row[2].value);
		list.add(locationMapping);
		return true;
	}
}
// end PartitionLocationMappingQueryHandler
	
/**
 * toString
 * @return String
 */
@Override
public String toString() {
	// The name is delimited according to the owning instance.
	return instance.delimitIdentifier(name);
}

}
