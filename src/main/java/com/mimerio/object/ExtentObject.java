/*
 * Describes the locations a database is extended onto and what each one is used for. getExtents
 * queries iiextend_info in iidbdb for the database's rows, and each row's status bits set the
 * success flag and the data, work and auxiliary-work uses. Rows for the same location are then
 * merged into one object whose uses are the union, and the result is returned sorted by location
 * name.
 */
package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.util.CharUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtentObject extends DBMSObject {

	// iiextend_info.status flags
	private static final int SUCCESSFULLY_EXTENDED = 0x0001;
	private static final int DATA_FLAG = 0x0002;
	private static final int WORK_FLAG = 0x0004;
	private static final int AUXILIARY_WORK_FLAG = 0x0008;

	public enum LocationUse {
		DATA(DATA_FLAG),
		WORK(WORK_FLAG),
		AUXILIARY_WORK(AUXILIARY_WORK_FLAG);

		private int flag;

		LocationUse(int flag) {
			this.flag = flag;
		}

		/**
		 * True when this use's bit is set in status; e.g. status 0x6 marks both DATA and WORK.
		 */
		public boolean isUsed(int status) {
			return (status & flag) != 0;
		}
	}

	public boolean successfullyExtended = false;

	public EnumSet<LocationUse> uses = EnumSet.noneOf(LocationUse.class);

	/**
	 * Raw start and block count from the row; for a merged location these keep the first row's
	 * values.
	 */
	public int rawStart = 0;

	public int rawBlocks = 0;

	public boolean isData() {
		return uses.contains(LocationUse.DATA);
	}

	public boolean isWork() {
		return uses.contains(LocationUse.WORK);
	}

	public boolean isAuxiliaryWork() {
		return uses.contains(LocationUse.AUXILIARY_WORK);
	}

	/**
	 * Replaces the earlier uses instead of adding to them; e.g. status 0x9 gives only
	 * AUXILIARY_WORK, since the 0x1 success bit is not a use and is read in process.
	 */
	public void setUses(int status) {
		uses = EnumSet.noneOf(LocationUse.class);
		for (LocationUse use : LocationUse.values()) {
			if (use.isUsed(status)) {
				uses.add(use);
			}
		}
	}

	public String getLocationName() {
		return name;
	}

	public ExtentObject() {
		objectTypeName = "extent";
	}

	private ExtentObject(DatabaseObject dbObj, String name) {
		this();
		ownerObj = dbObj;
		instance = dbObj.instance;
		this.name = name;
		owner = null;
	}

	/**
	 * Delimited through the instance so the name can be placed directly into SQL text such as the
	 * DROP statement built from toString.
	 */
	public String toString() {
		return instance.delimitIdentifier(name);
	}

		private static class ExtentQueryHandler extends ListQueryHandler<ExtentObject> {
			public ExtentQueryHandler(List<ExtentObject> list) {
				super(list);
			}
			public String getQuery(Object obj) {
				DatabaseObject dbObj = (DatabaseObject)obj;
				return new SelectQuery(dbObj.instance, "iiextend_info").
					addSortedColumn("location_name").
					addColumn("status").addColumn("raw_start").addColumn("raw_blocks").
					addWhereEquals("database_name", dbObj.getRealName()).
					toString();
			}
			public boolean process(IIapi.DataValue[] data, Object obj) {
				String location_name = CharUtil.rtrim(data[0].value);
				int status = (Integer)data[1].value;
				int raw_start = (Integer)data[2].value;
				int raw_blocks = (Integer)data[3].value;
				ExtentObject extObj = new ExtentObject((DatabaseObject)obj, location_name);
				// The 0x1 success bit is read only here; setUses ignores it.
				if ((status & SUCCESSFULLY_EXTENDED) != 0) {
					extObj.successfullyExtended = true;
				}
				extObj.setUses(status);
				extObj.rawStart = raw_start;
				extObj.rawBlocks = raw_blocks;
				list.add(extObj);
				return true;
			}
		}

	public static List<ExtentObject> getExtents(DatabaseObject dbObj, List<ExtentObject> list, boolean refresh) {
		// An extent could be used for multiple purposes (data, work, auxiliary work),
		// and in that case, we want to display them as only one thing that is used
		// for multiple purposes rather than duplicating the LocationName string.
		List<ExtentObject> extents = new ExtentQueryHandler(list).getObjects(dbObj, "iidbdb", refresh);
		// Keyed by the exact location name: the first object seen for a name is kept and later
		// rows only add their uses, so their raw values and success flag are dropped; e.g. rows
		// (loc1, DATA) and (loc1, WORK) become one loc1 with DATA and WORK.
		Map<String, ExtentObject> map = new HashMap<String, ExtentObject>();
		for (ExtentObject extent : extents) {
			if (map.containsKey(extent.name)) {
				map.get(extent.name).uses.addAll(extent.uses);
				continue;
			}
			map.put(extent.name, extent);
		}
		// The returned list is a new ArrayList built from the map; HashMap order is not defined,
		// hence the explicit sort by case-sensitive name comparison.
		List<ExtentObject> result = new ArrayList<ExtentObject>(map.values());
		Collections.sort(result, new Comparator<ExtentObject>() {
			public int compare(ExtentObject o1, ExtentObject o2) {
				return o1.name.compareTo(o2.name);
			}
		});
		return result;
	}

}
