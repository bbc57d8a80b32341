/*
 * Models one storage location kept in the iidbdb catalog: its area, raw percentage and the kinds
 * of data it may hold. getLocations builds a DatabaseObject named iidbdb and passes it to a
 * private ListQueryHandler subclass. That subclass's getQuery selects iilocation_info sorted by
 * name, and its process turns each row into a LocationObject in the handler's list. create and
 * modify run CreateAlterQueryHandler against iidbdb, which calls back into constructQuery for the
 * CREATE or ALTER text, and delete runs a DropQueryHandler there.
 */
package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.query.QueryHandler;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;

import java.util.ArrayList;
import java.util.List;

public class LocationObject
	extends DBMSObject
{
	// Internal locations specified in the iidbdb catalog:
	//
	private static final String SYSTEM_DATABASE_LOCATION_NAME = "ii_database";
	/**
	 * These names and the one above are compared ignoring case in isSystemLocation, so "II_DUMP"
	 * also counts as a system location.
	 */
	private static final String SYSTEM_DUMP_LOCATION_NAME = "ii_dump";
	private static final String SYSTEM_WORK_LOCATION_NAME = "ii_work";
	private static final String SYSTEM_JOURNAL_LOCATION_NAME = "ii_journal";
	private static final String SYSTEM_CHECKPOINT_LOCATION_NAME = "ii_checkpoint";
	
	/**
	 * Change this only through setLocationArea, which keeps isHDFSPath in step with it.
	 */
	private String locationArea;
	/**
	 * Read from the raw_pct column and written only into CREATE statements, as RAWPCT.
	 */
	private int rawPercentage;
	
	/**
	 * constructQuery turns the checkpoint, data, dump, journal and work flags into USAGE keywords;
	 * auxiliaryWorkUsage is filled from awork_usage but constructQuery never writes it.
	 */
	private boolean dataUsage;
	private boolean journalUsage;
	private boolean checkpointUsage;
	private boolean workUsage;
	private boolean dumpUsage;
	private boolean auxiliaryWorkUsage;
	/**
	 * Result of FileObjectManager.isHDFSPath for the current area, recomputed on each
	 * setLocationArea call.
	 */
	private boolean isHDFSPath;
	
	public String getLocationArea()
	{
		return locationArea;
	}

	public void setLocationArea(String locationArea)
	{
		this.locationArea = locationArea;
		this.isHDFSPath = FileObjectManager.isHDFSPath(locationArea);
	}

	public int getRawPercentage()
	{
		return rawPercentage;
	}
	
	public void setRawPercentage(int rawPercentage)
	{
		this.rawPercentage = rawPercentage;
	}

	public boolean isDataUsage()
	{
		return dataUsage;
	}

	public void setDataUsage(boolean dataUsage)
	{
		this.dataUsage = dataUsage;
	}

	public boolean isJournalUsage()
	{
		return journalUsage;
	}

	public void setJournalUsage(boolean journalUsage)
	{
		this.journalUsage = journalUsage;
	}

	public boolean isCheckpointUsage()
	{
		return checkpointUsage;
	}

	public void setCheckpointUsage(boolean checkpointUsage)
	{
		this.checkpointUsage = checkpointUsage;
	}

	public boolean isWorkUsage()
	{
		return workUsage;
	}

	public void setWorkUsage(boolean workUsage)
	{
		this.workUsage = workUsage;
	}

	public boolean isDumpUsage()
	{
		return dumpUsage;
	}

	public void setDumpUsage(boolean dumpUsage)
	{
		this.dumpUsage = dumpUsage;
	}

	public boolean isAuxiliaryWorkUsage()
	{
		return auxiliaryWorkUsage;
	}

	public void setAuxiliaryWorkUsage(boolean auxiliaryWorkUsage)
	{
		this.auxiliaryWorkUsage = auxiliaryWorkUsage;
	}

	public boolean isHDFSDataLocation()
	{
		return this.isHDFSPath;
	}

	/**
	 * Returns true only for a non-null name equal, ignoring case, to one of the five internal
	 * names; "II_Work" matches, a null name does not.
	 */
	public boolean isSystemLocation()
	{
		if ((name != null) && (name.equalsIgnoreCase(SYSTEM_DATABASE_LOCATION_NAME) ||
				               name.equalsIgnoreCase(SYSTEM_DUMP_LOCATION_NAME) ||
				               name.equalsIgnoreCase(SYSTEM_WORK_LOCATION_NAME) ||
				               name.equalsIgnoreCase(SYSTEM_JOURNAL_LOCATION_NAME) ||
				               name.equalsIgnoreCase(SYSTEM_CHECKPOINT_LOCATION_NAME)))
		{
			return true;
		}
		
		return false;
	}
	
	public LocationObject()
	{
		objectTypeName = "location";
	}

	/**
	 * Used by the query handler: the database the row was read through becomes ownerObj, owner is
	 * cleared, and the instance is taken from that database.
	 */
	private LocationObject(DatabaseObject db, String locName)
	{
		this();
		this.owner = null;
		this.ownerObj = db;
		this.instance = db.instance;
		this.name = locName;
	}
	
	@Override
	public String toString()
	{
		return instance.delimitIdentifier(name);
	}

    /**
     * Throws IllegalArgumentException with a localized message when the instance rejects the name;
     * otherwise returns without effect.
     */
    public static void validateLocationName(InstanceObject instance, String locationName)
    {
   		if(!instance.isValidLocationName(locationName))
   		{
			throw new IllegalArgumentException(Intl.formatString("object#location.invalidName", locationName));
   		}
    }
    
	private static class LocationQueryHandler
		extends ListQueryHandler<LocationObject>
	{
		public LocationQueryHandler(List<LocationObject> list)
		{
			super(list);
		}

		@Override
		public String getQuery(Object obj)
		{
			// getLocations passes its iidbdb DatabaseObject as the caller, and this cast relies on
			// that.
			DatabaseObject db = (DatabaseObject)obj;

            // The column order fixes the indexes read in process: 0 name, 1 to 6 usage flags, 7
            // area, 8 raw percentage.
            return new SelectQuery(db.instance, "$ingres", "iilocation_info")
                    .addSortedColumn("location_name")
                    .addColumn("data_usage")
                    .addColumn("jrnl_usage")
                    .addColumn("ckpt_usage")
                    .addColumn("work_usage")
                    .addColumn("dump_usage")
                    .addColumn("awork_usage")
                    .addColumn("location_area")
                    .addColumn("raw_pct")
                    .toString();
		}

		@Override
		public boolean process(IIapi.DataValue[] columns, Object obj)
		{
			// Char values carry trailing blanks, which are trimmed before use as name or area.
			String location_name = CharUtil.rtrim(columns[0].value);
			LocationObject loc = new LocationObject((DatabaseObject)obj, location_name);
			
			loc.setDataUsage(DBMSObject.toBoolean(columns[1].value));
			loc.setJournalUsage(DBMSObject.toBoolean(columns[2].value));
			loc.setCheckpointUsage(DBMSObject.toBoolean(columns[3].value));
			loc.setWorkUsage(DBMSObject.toBoolean(columns[4].value));
			loc.setDumpUsage(DBMSObject.toBoolean(columns[5].value));
			loc.setAuxiliaryWorkUsage(DBMSObject.toBoolean(columns[6].value));
			loc.setLocationArea(CharUtil.rtrim(columns[7].value));
			// raw_pct must come back as a non-null Integer for this cast and unboxing to succeed.
			loc.setRawPercentage((Integer)columns[8].value);

			list.add(loc);
			
			return true;
		}
	}

    /**
     * A list that is non-null is returned untouched unless immediate is true, in which case it is
     * cleared and refilled.
     */
    public static List<LocationObject> getLocations(InstanceObject instance, List<LocationObject> locList, boolean immediate)
    {
    	DatabaseObject dbdb = new DatabaseObject(instance, "iidbdb");
    	
    	return new LocationQueryHandler(locList).getObjects(dbdb, "iidbdb", immediate);
	}
	
    /**
     * Holds only the statement type; the SQL text comes from the LocationObject handed to run.
     */
    public static class CreateAlterQueryHandler
		extends QueryHandler
	{
        private QueryType type;
        
        public CreateAlterQueryHandler(QueryType type)
        {
            this.type = type;
        }
        
		@Override
		public String getQuery(Object obj)
		{
			return ((LocationObject)obj).constructQuery(type);
		}
    }

    public void create()
	{
		new CreateAlterQueryHandler(QueryType.CREATE).run(instance, this, "iidbdb", false);
	}

    public void modify()
	{
		new CreateAlterQueryHandler(QueryType.ALTER).run(instance, this, "iidbdb", false);
	}

	/**
	 * Example: CREATE of loc1 with area /data, data and work usage and rawPercentage 0 gives the
	 * type's SQL name, then "location", the delimited name, WITH AREA = quoted area, ", USAGE = "
	 * with DATABASE and WORK as formatted by addStringList, then ", RAWPCT = 0". ALTER gives only
	 * "WITH USAGE = ..." or "WITH NOUSAGE".
	 */
	private String constructQuery(QueryType type)
	{
		StringBuilder query = new StringBuilder();
		
		query.append(type.getSQLName()).append(' ').append(objectTypeName).append(' ');
		query.append(instance.delimitIdentifier(name));
		
		if (type == QueryType.CREATE)
		{
			query.append(" WITH AREA = ").append(CharUtil.addQuotes(getLocationArea()));
		}

		List<String> usageList = new ArrayList<String>();

		// Keywords are collected in a fixed order: checkpoint, database, dump, journal, work.
		if (isCheckpointUsage())
		{
			usageList.add("CHECKPOINT");
		}

		if (isDataUsage())
		{
			usageList.add("DATABASE");
		}

		if (isDumpUsage())
		{
			usageList.add("DUMP");
		}

		if (isJournalUsage())
		{
			usageList.add("JOURNAL");
		}

		if (isWorkUsage())
		{
			usageList.add("WORK");
		}
		
		// When all five flags are set, the list is replaced by the single keyword ALL.
		if (usageList.size() == 5)
		{
			usageList.clear();
			usageList.add("ALL");
		}
		
		// ALTER has no AREA clause, so the usage clause opens the WITH list itself; CREATE
		// continues the list that WITH AREA began.
		if (type == QueryType.ALTER)
		{
			query.append(" WITH ");
		}
		else
		{
			query.append(", ");
		}

		if (usageList.size() == 0)
		{
			query.append("NOUSAGE");
		}
		else
		{
			query.append("USAGE = ");
			CharUtil.addStringList(usageList, query);
		}
		
		// RAWPCT is written only on CREATE, so modify never sends it.
		if (type == QueryType.CREATE)
		{
			query.append(String.format(", RAWPCT = %1$d", this.rawPercentage));
		}
		
		return	query.toString();
	}

    public void delete()
	{
		new DropQueryHandler().run(instance, this, "iidbdb");
	}
}
