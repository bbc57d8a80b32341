package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.util.CharUtil;

import java.util.List;

/**
 * Represents an Ingres security alarm.
 */
public class SecurityAlarmObject extends DBMSObject
{
	public enum SubjectType
	{
		USER("U"), GROUP("G"), ROLE("R"), PUBLIC(" ");

		private String dbType;

		private SubjectType(String dbType)
		{
			this.dbType = dbType;
		}

		public static SubjectType fromDBType(String type)
		{
			for (SubjectType value : SubjectType.values())
			{
				// Comparing from the enum side tolerates a null type. Any code that matches no
				// constant, null included, yields PUBLIC.
				if (value.dbType.equals(type))
				{
					return value;
				}
			}
			return PUBLIC;
		}
	}

	public enum ObjectType
	{
		TABLE, DATABASE, INSTALLATION /*
									 * alarm applies to any database
									 */
	}

	public SubjectType subjectType = SubjectType.PUBLIC;
	public String objectName;
	public ObjectType objectType = ObjectType.DATABASE;
	public String createDate;
	public String securityUser;
	public short securityNumber;
	public String dbeventName;
	public String dbeventOwner;
	public String dbeventText;

	/**
	 * Text of alarm
	 */
	public String text;

	public SecurityAlarmObject()
	{
		objectTypeName = "security_alarm";
	}

	/**
	 * Constructs a security alarm object.
	 */
	private SecurityAlarmObject(DatabaseObject dbObj, String name, String owner)
	{
		this();
		this.ownerObj = dbObj;
		this.instance = dbObj.instance;
		this.name = name;
		this.owner = owner;
	}

	/**
	 * Internal class for constructing security alarm objects
	 */
	private static class SecurityAlarmQueryHandler extends ListQueryHandler<SecurityAlarmObject>
	{
		SecurityAlarmObject saObjInProgress = null;
		StringBuilder saTextInProgress = null;

		public SecurityAlarmQueryHandler(List<SecurityAlarmObject> resultList)
		{
			super(resultList);
		}

		@Override
		public String getQuery(Object queryParameter)
		{
			DatabaseObject dbObj = (DatabaseObject) queryParameter;
			SelectQuery query =
					new SelectQuery(dbObj.instance, "iisecurity_alarms").
							addSortedColumn("object_owner").
							addSortedColumn("alarm_name").
							addColumn("object_name").
							addTrimmedColumn("create_date").
							addTrimmedColumn("subject_type").
							addColumn("security_user").
							addColumn("security_number").
							addColumn("dbevent_name").
							addColumn("dbevent_owner").
							addTrimmedColumn("dbevent_text").
							addSortedColumn("text_sequence").
							addColumn("text_segment").
							addWhere("object_type = 'D'"). /* only security alarms on DBs */
							addWhereEquals("object_name", dbObj.getRealName());
			return query.toString();
		}

		@Override
		public boolean process(IIapi.DataValue[] row, Object queryParameter)
		{
			String object_owner    = CharUtil.rtrim(row[0].value);
			String alarm_name  	   = CharUtil.delimRtrim(row[1].value);
			String object_name     = CharUtil.delimRtrim(row[2].value);
			String create_date     = (String) row[3].value;
			String subject_type    = (String) row[4].value;
			String security_user   = CharUtil.rtrim(row[5].value);
			// security_number must arrive as a Short and text_sequence as a Long, or these casts
			// throw.
			short  security_number = (Short)  row[6].value;
			String dbevent_name    = CharUtil.rtrim(row[7].value);
			String dbevent_owner   = CharUtil.rtrim(row[8].value);
			String dbevent_text    = (String) row[9].value;
			long   text_sequence   = (Long)   row[10].value;
			String text_segment    = (String) row[11].value;

			// Rows are sorted by owner, alarm name and text_sequence, so sequence 1 starts a new
			// alarm. The non-text columns are taken from that first row only, and later rows add
			// only text segments.
			if (text_sequence == 1L)
			{
				// This is the beginning of a new alarm object.

				if (saObjInProgress != null)
				{
					// We have an alarm object in process, so
					// store the text that we have accumulated
					// for that alarm object.
					saObjInProgress.text = saTextInProgress.toString().trim();
				}
				// Initialize tracking variables for the new alarm object
				saTextInProgress = new StringBuilder(text_segment);
				saObjInProgress = new SecurityAlarmObject((DatabaseObject) queryParameter,
						alarm_name, object_owner);
				list.add(saObjInProgress);

				saObjInProgress.objectName     = object_name;
				saObjInProgress.createDate     = create_date;
				saObjInProgress.subjectType    = SubjectType.fromDBType(subject_type);
				saObjInProgress.securityUser   = security_user;
				saObjInProgress.securityNumber = security_number;
				saObjInProgress.dbeventName    = dbevent_name;
				saObjInProgress.dbeventOwner   = dbevent_owner;
				saObjInProgress.dbeventText    = dbevent_text;
			}
			else
			{
				// This is a continuation of the current alarm object
				// so just append this chunk of text.
				saTextInProgress.append(text_segment);
			}
			return true;
		}

		@Override
		public void endProcess(IIapi.QueryInfo qInfo, Object queryParameter)
		{
			// Handle the last security alarm object.
			if (saObjInProgress != null)
			{
				// Without this step the last alarm's text would stay null, because text is
				// otherwise assigned only when the next alarm begins.
				saObjInProgress.text = saTextInProgress.toString().trim();
			}
		}
	}

	/**
	 * Gets the security alarms for a database.
	 */
	public static List<SecurityAlarmObject> getAlarms(DatabaseObject dbObj,
			List<SecurityAlarmObject> retrievedList, boolean reload)
	{
		SecurityAlarmQueryHandler qh = new SecurityAlarmQueryHandler(retrievedList);
		// The alarms are always read via iidbdb
		return qh.getObjects(dbObj, "iidbdb", reload);
	}
}
