/*
 * Loads, checks and drops database events within one database. getDbEvents queries iievents sorted
 * by owner, name and text sequence, and DbEventQueryHandler stitches each event's text segments
 * back into one string; that sort order is what lets consecutive rows be joined. Each built event
 * keeps its database's real name so that delete can run the drop in that database.
 * systemDbEventsExist counts matching rows owned by $ingres to check that a whole set of event
 * names exists.
 */
package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.util.List;

/**
 * Represents a DBMS database event (not an operating system event).
 */
public class DbEventObject extends DBMSObject {

	// The database the event exists in; null for the generic holder.
	protected String databaseName = null;

	/**
	 *  The text of the event.
	 */
	public String text;

	/**
	 * Does NOT construct a DbEventObject (use the other constructor, below).  Used here as a generic
	 *  holder for object type-specific fields and methods.
	 */
	public DbEventObject() {
		objectTypeName = "dbevent";
	}

	/**
	* Normal constructor (use this one, rather than the default constructor above).
	*/
	private DbEventObject(DatabaseObject dbObj, String name, String owner) {
		this();
		ownerObj = dbObj;
		instance = dbObj.instance;
		databaseName = dbObj.getRealName(); // cache the database name
		this.name = name;
		this.owner = owner;
	}

	private static class DbEventQueryHandler extends ListQueryHandler<DbEventObject> {
		/**
		 * The event whose text is still being collected and its buffer; they carry over between
		 * process calls, and getDbEvents builds a new handler per call, so this state never spans
		 * two queries.
		 */
		DbEventObject eventObjInProgress = null;
		StringBuilder eventTextInProgress = null;
		public DbEventQueryHandler(List<DbEventObject> list) {
			super(list);
		}
		public String getQuery(Object obj) {
			DatabaseObject dbObj = (DatabaseObject)obj;
			return new SelectQuery(dbObj.instance, "iievents").
				addSortedColumn("event_owner").addSortedColumn("event_name").addSortedColumn("text_sequence").
				addColumn("text_segment").toString();
		}
		public boolean process(IIapi.DataValue[] data, Object obj) {
			String event_owner = CharUtil.rtrim(data[0].value);
			String event_name = CharUtil.delimRtrim(data[1].value);
			long text_sequence = (Long)data[2].value;
			String text_segment = (String)data[3].value;
			// Sequence 1 opens a new event, so the previous event's text is finished and trimmed
			// before a fresh buffer starts; e.g. rows (a, e1, 1, 'x'), (a, e1, 2, 'y'), (a, e2, 1,
			// 'z') give e1 the text 'xy' when e2 begins.
			if (text_sequence == 1) {
				if (eventObjInProgress != null)
					eventObjInProgress.text = eventTextInProgress.toString().trim();
				eventTextInProgress = new StringBuilder(text_segment);
				eventObjInProgress = new DbEventObject((DatabaseObject)obj, event_name, event_owner);
				list.add(eventObjInProgress);
			} else {
				eventTextInProgress.append(text_segment);
			}
			return true;
		}
		/**
		 * The last event has no following sequence-1 row to close it, so its text is set here;
		 * with no rows at all nothing happens.
		 */
		public void endProcess(IIapi.QueryInfo qInfo, Object obj) {
			if (eventObjInProgress != null)
				eventObjInProgress.text = eventTextInProgress.toString().trim();
		}
	}

	public static List<DbEventObject> getDbEvents(DatabaseObject dbObj, List<DbEventObject> list, boolean refresh) {
		return new DbEventQueryHandler(list).getObjects(dbObj, dbObj.getRealName(), refresh);
	}

	public static void validateDbEventName(InstanceObject instance, String name) {
		if (! instance.isValidDbEventName(name))
			throw new IllegalArgumentException(Intl.formatString("object#dbevent.invalidName", name));
	}

	public void delete() {
		Logging.Debug("DbEventObject.delete('%1$s')", toString());
		new DropQueryHandler().run(instance, this, databaseName);
	}

	/**
	 * The count is limited to names in the array, owner $ingres and text sequence 1, so each
	 * existing event counts once; the result is true only when that count equals names.length. The
	 * overload below does the same from a database name and instance.
	 */
	public static boolean systemDbEventsExist(String[] names, DatabaseObject dbObj) {
		List<Integer> result = new CheckDbEventExistenceQueryHandler().getObjects(dbObj.instance, names, dbObj.getRealName(), false);
		return result.get(0) == names.length;
	}

	public static boolean systemDbEventsExist(String[] names, String databaseName, InstanceObject instObj) {
		List<Integer> result = new CheckDbEventExistenceQueryHandler().getObjects(instObj, names, databaseName, false);
		return result.get(0) == names.length;
	}

	private static class CheckDbEventExistenceQueryHandler extends ListQueryHandler<Integer> {
		public CheckDbEventExistenceQueryHandler() {
			super(null);
		}
		/**
		 * getQuery expects the name array as its argument and builds a single COUNT query, taking
		 * the instance from currentInstance rather than from an argument.
		 */
		public String getQuery(Object obj) {
			String [] names = (String [])obj;
			return new SelectQuery(currentInstance, "iievents").
				addCountAll().addWhereInList("event_name", names, false).
				addWhereEquals("event_owner", "$ingres").addWhereEquals("text_sequence", Integer.valueOf(1)).toString();
		}
		public boolean process(IIapi.DataValue[] data, Object obj) {
			list.add((Integer)data[0].value);
			return true;
		}
	}

	@Override
	public String getDatabaseName() {
		return databaseName;
	}

}
