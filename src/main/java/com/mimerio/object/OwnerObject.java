/*
 * Lists the owners in one database by querying the owner columns of its catalogs. getOwners passes
 * the database to a private ListQueryHandler subclass. Its getQuery combines distinct table and
 * procedure owners with UNION, adds event, sequence and synonym owners when starFlags is 0, and
 * orders the result by the first column. Its process wraps each row's trimmed name in an
 * OwnerObject and appends it to the handler's list.
 */
package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.util.CharUtil;

import java.util.List;

public class OwnerObject
	extends DBMSObject
{
    public OwnerObject()
	{
		objectTypeName = "owner";
	}
	
	/**
	 * Unlike LocationObject rows, no owner object is recorded; only the instance and name are set.
	 */
	private OwnerObject(DatabaseObject db, String name)
	{
		this();
		this.instance = db.instance;
		this.name = name;
	}

	private static class OwnerQueryHandler
		extends ListQueryHandler<OwnerObject>
	{
		public OwnerQueryHandler(List<OwnerObject> list)
		{
			super(list);
		}

		@Override
		public String getQuery(Object obj)
		{
			DatabaseObject db = (DatabaseObject)obj;
            SelectQuery query = new SelectQuery(db.instance, "iitables")
				.setDistinct(true).addColumn("table_owner")
            	.union(new SelectQuery(db.instance, "iiprocedures")
					.setDistinct(true).addColumn("procedure_owner"));

			if (db.starFlags == 0)
			{
				query.union(new SelectQuery(db.instance, "iievents")
						.setDistinct(true).addColumn("event_owner"))
					.union(new SelectQuery(db.instance, "iisequences")
						.setDistinct(true).addColumn("Seq_owner"))
					.union(new SelectQuery(db.instance, "iisynonyms")
						.setDistinct(true).addColumn("synonym_owner"));
			}
			
			query.addOrderByCol(1);
			
			return query.toString();
		}

		@Override
		public boolean process(IIapi.DataValue[] columns, Object obj)
		{
			list.add(new OwnerObject((DatabaseObject)obj, CharUtil.rtrim(columns[0].value)));

			return true;
		}
	}

	public static List<OwnerObject> getOwners(DatabaseObject db, List<OwnerObject> ownerList, boolean immediate)
	{
		// Reads from db.getRealName(); ownerList is refilled only when it is null or immediate is
		// true.
		return new OwnerQueryHandler(ownerList).getObjects(db, db.getRealName(), immediate);
	}
}
