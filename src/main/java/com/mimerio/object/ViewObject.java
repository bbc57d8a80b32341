package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.query.QueryHandler;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;

import java.util.List;

/**
 * ViewObject holds information about a view db object.
 */
public class ViewObject extends TableObject {
	// Class data members
	public String table_name;
	public String table_owner;
	public String view_dml;
	public boolean check_option;
	public String text;

	/**
	 * Empty Ctor.
	 */
	public ViewObject() {
		objectTypeName = "view";
	}

	/**
	 * Ctor.
	 * @param dbObj DatabaseObject that owns this ViewObject.
	 * @param name Name of the view.
	 * @param owner Owner of the view.
	 * @param systemUse "S" for a system object.
	 * @param storageStructure Storage structure as reported by the DBMS.
	 */
	private ViewObject(DatabaseObject dbObj, String name, String owner, String systemUse, String storageStructure) {
		this();
		ownerObj = dbObj;
		instance = dbObj.instance;
		databaseName = dbObj.getRealName();
		this.name = name;
		this.owner = owner;
		// The view is a system object if the DBMS flags it "S" or if its name marks it as one.
		sysObj = systemUse.equals("S") || hasSysObjName();
		this.storage_structure = storageStructure;
		this.storageStructure = StorageStructure.fromDBMSValue(storageStructure);
	}

	private static class ViewQueryHandler extends ListQueryHandler<ViewObject> {
		public ViewQueryHandler(List<ViewObject> list) {
			super(list);
		}

		@Override
		public String getQuery(Object obj) {
			DatabaseObject dbObj = (DatabaseObject)obj;
			boolean filterDatabaseObjects = dbObj.instance.getFilterObjects();
			return getTableQuery(dbObj.instance, TableObjectType.VIEW, false, filterDatabaseObjects);
		}

		@Override
		public boolean process(IIapi.DataValue[] data, Object obj) {
			// Columns: view name, owner, system use, storage structure
			list.add(new ViewObject((DatabaseObject)obj, CharUtil.delimRtrim(data[0].value), CharUtil.rtrim(data[1].value), (String)data[2].value, (String)data[3].value));
			return true;
		}
	}

	/**
	 * Get ViewObjects for a database.
	 * @param dbObj DatabaseObject to be queried.
	 * @param list List of ViewObject or null.
	 * @param refresh Whether to refresh data from the database.
	 * @return List of ViewObject.
	 */
	public static List<ViewObject> getViews(DatabaseObject dbObj, List<ViewObject> list, boolean refresh) {
		return new ViewQueryHandler(list).getObjects(dbObj, dbObj.getRealName(), refresh);
	}

	/**
	 * Retrieves the database name this object is contained in.
	 * @return Database name or null if this object isn't part of a database.
	 */
	@Override
	public String getDatabaseName() {
		return databaseName;
	}

	/**
	 * Throws IllegalArgumentException with a localized message when the instance rejects the name.
	 */
	public static void validateViewName(InstanceObject instance, String name) {
		if (!instance.isValidTableName(name))
			throw new IllegalArgumentException(Intl.formatString("object#view.invalidName", name));
	}

	@Override
	public void loadExtendedProperties() {
		super.loadExtendedProperties();
		// The base table properties load first, and the view query then fills the fields below.
		new ViewPropertiesQueryHandler().run(instance, this, databaseName, true);
	}

	/**
	 * This is an inner class, so process writes the enclosing view's fields, not obj. It must
	 * therefore be run with this same view, as loadExtendedProperties does.
	 */
	private class ViewPropertiesQueryHandler extends QueryHandler {
		@Override
		public String getQuery(Object obj) {
			ViewObject viewObject = (ViewObject)obj;
			// Sorting by text_sequence makes the text segments arrive in order, so they can be
			// concatenated.
			SelectQuery query = new SelectQuery(viewObject.instance, "iiviews")
				.addSortedColumn("table_owner")
				.addSortedColumn("table_name")
				.addColumn("view_dml")
				.addColumn("check_option")
				.addSortedColumn("text_sequence")
				.addColumn("text_segment")
				.addWhereEquals("table_owner", viewObject.owner)
				.addWhereEquals("table_name", viewObject.name);
			return query.toString();		
		}

		@Override
		public boolean process(IIapi.DataValue[] data, Object obj) {
			// Column 4 is text_sequence. A value above 1 marks a continuation row, and only its
			// segment is appended: segments 1 "select * " and 2 "from t" give "select * from t".
			// Any other row resets every field.
			if((Long)data[4].value > 1) {
				// These asserts run only with -ea. They check that a continuation row belongs to
				// the same view.
				assert table_owner.equals(CharUtil.rtrim(data[0].value));
				assert table_name.equals(CharUtil.delimRtrim(data[1].value));
				assert view_dml.equals((String)data[2].value);
				assert check_option == toBoolean(data[3].value);
				text = new StringBuilder().append(text).append((String)data[5].value).toString();
			} else {
				table_owner = CharUtil.rtrim(data[0].value);
				table_name = CharUtil.delimRtrim(data[1].value);
				view_dml = (String)data[2].value;
				check_option = toBoolean(data[3].value);
				text = (String)data[5].value;
			}
			return true;
		}
	}
}
