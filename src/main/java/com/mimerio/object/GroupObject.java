package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.query.QueryGroup;
import com.mimerio.query.QueryHandler;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains information about an IIUSERGROUP database object.
 * 
 */
public class GroupObject extends SecurityDBMSObject {
	/**
	 * Members the group should have. modify() compares this list with initialUsernames to decide
	 * which ALTER statements to send.
	 */
	public List<String> usernames;
	/**
	 * Members as loaded from iiusergroup. This is the baseline that modify() diffs against.
	 */
	public List<String> initialUsernames;

	public GroupObject() {
		super();
		objectTypeName = "GROUP";

		usernames = new ArrayList<String>();
		initialUsernames = new ArrayList<String>();
	}

	/**
	 * Constructor for use by the GroupQueryHandler to ensure default values are written for the
	 * object.
	 * 
	 * @param instance InstanceObject
	 * @param name the group name
	 */
	private GroupObject(InstanceObject instance, String name) {
		this();
		this.instance = instance;
		this.name = name;
	}

	/**
	 * When processing a list of groups from iidbdb.iiusergroup, check if we are on a new groupid.
	 * If so create a new GroupObject. If not, add a new username to the current GroupObject.
	 */
	private static class GroupQueryHandler extends ListQueryHandler<GroupObject> {
		/**
		 * Relies on rows arriving sorted by groupid, so each group's rows are contiguous. go is
		 * the group currently being filled.
		 */
		GroupObject go = null;
		String prevGroupid = "<<none>>";

		public GroupQueryHandler(List<GroupObject> list) {
			super(list);
		}

		@Override
		public String getQuery(Object obj) {
			InstanceObject instObj = (InstanceObject)obj;
			SelectQuery query = new SelectQuery(instObj, "iiusergroup")
					.addSortedColumn("groupid")
					.addColumn("groupmem");
			return query.toString();
		}

		@Override
		public boolean process(IIapi.DataValue[] data, Object obj) {
			// Indexes follow the column order built in getQuery: groupid, then groupmem. Trailing
			// blanks are trimmed so the groupid comparison matches across rows.
			String groupid = CharUtil.rtrim(data[0].value);
			String groupmem = CharUtil.rtrim(data[1].value);

			if (!groupid.equals(prevGroupid)) {
				go = new GroupObject((InstanceObject)obj, groupid);
				list.add(go);
				prevGroupid = groupid;
			} else {
				go.usernames.add(groupmem);
				go.initialUsernames.add(groupmem);
			}

			return true;
		}
	}

	/**
	 * Handles creating a list of groups that a username is a member of.
	 */
	private static class GroupsForGroupMemberQueryHandler extends ListQueryHandler<String> {
		public GroupsForGroupMemberQueryHandler(List<String> list) {
			super(list);
		}

		@Override
		public String getQuery(Object obj) {
			// obj is the SelectQuery passed to getObjects by getGroupsForGroupMember, so its text
			// is the query to run.
			return obj.toString();
		}

		@Override
		public boolean process(IIapi.DataValue[] data, Object obj) {
			list.add(CharUtil.rtrim(data[0].value));

			return true;
		}
	}

	/**
	 * Get a list of all groups that the username passed in is a member of.
	 *
	 * @param instObj InstanceObject to check for
	 * @param groupMember String of the username in question
	 * @return A list of all groups that groupMember is a member of
	 */
	public static List<String> getGroupsForGroupMember(
			InstanceObject instObj,
			String groupMember) {
		// Yields one group id per matching row, sorted by groupid.
		SelectQuery query = new SelectQuery(instObj, "iiusergroup")
				.addSortedColumn("groupid")
				.addWhereEquals("groupmem", groupMember);

		return new GroupsForGroupMemberQueryHandler(new ArrayList<String>()).getObjects(
				instObj, query, "iidbdb", true);
	}

	/**
	 * Get a list of all groups available to the instance passed in.
	 *
	 * @param instObj InstanceObject to check for groups
	 * @param list List to add the groups to
	 * @param refresh passed on to the query handler
	 * @return List containing the group objects
	 */
	public static List<GroupObject> getGroups(final InstanceObject instObj,
			List<GroupObject> list, boolean refresh) {
		return new GroupQueryHandler(list).getObjects(instObj, "iidbdb", refresh);
	}

	/**
	 * Validate that a username is in the correct format.
	 *
	 * @param instance InstanceObject to check for
	 * @param name String that is the potential group name
	 */
	public static void validateGroupName(InstanceObject instance, String name) {
		// Group names are checked with the same rule as user names.
		if (!instance.isValidUserName(name))
			throw new IllegalArgumentException(Intl.formatString("object#group.invalidName", name));
	}

	private void buildBasicQuery(StringBuilder builder, String verb) {
		CharUtil.addWords(builder, verb, objectTypeName, instance.delimitIdentifier(name));
	}

	/**
	 * needEqual picks the CREATE form "WITH USERS = list" over the ALTER form "ADD USERS list".
	 * Every member name is delimited by the instance.
	 */
	private void addUsersList(StringBuilder builder, String prefix, List<String> users, boolean needEqual) {
		CharUtil.addWords(builder, prefix, "USERS");

		if (needEqual)
			CharUtil.addWord(builder, "=");

		List<String> delimitedNames = new ArrayList<String>(users.size());
		for (String userName : users) {
			delimitedNames.add(instance.delimitIdentifier(userName));
		}

		CharUtil.addStringList(delimitedNames, builder);
	}

	public void create() {
		// Validation runs before anything is queued, so an invalid name throws
		// IllegalArgumentException without touching the database.
		validateGroupName(instance, name);
		Logging.Debug("GroupObject.create('%1$s')", toString());

		QueryGroup queryGroup = new QueryGroup(instance, "iidbdb");
		queryGroup.addQuery(new CreateGroupQueryHandler(), this);
		saveDatabaseAccessInformationForNewObject(queryGroup);
		queryGroup.run();
	}

	public static class CreateGroupQueryHandler extends QueryHandler {
		@Override
		public String getQuery(Object obj) {
			GroupObject gObj = (GroupObject)obj;

			StringBuilder builder = new StringBuilder();
			gObj.buildBasicQuery(builder, "CREATE");

			// With no members the statement is just CREATE GROUP name.
			if (gObj.usernames.size() > 0)
				gObj.addUsersList(builder, "WITH", gObj.usernames, true);

			return builder.toString();
		}
	}

	public void delete() {
		Logging.Debug("GroupObject.delete('%1$s')", toString());

		QueryGroup queryGroup = new QueryGroup(instance, "iidbdb");
		// Members are dropped first, then access is revoked, so the final DROP runs against a
		// group with no users.
		queryGroup.addQuery(new DropAllUsersQueryHandler(), this);
		revokeAllDatabaseAndInstallationAccessForExistingObject(queryGroup);
		queryGroup.addQuery(new DropQueryHandler(), this);
		queryGroup.run();
	}

	public static class DropAllUsersQueryHandler extends QueryHandler {
		@Override
		public String getQuery(Object obj) {
			StringBuilder builder = new StringBuilder();
			((GroupObject)obj).buildBasicQuery(builder, "ALTER");
			CharUtil.addWord(builder, "DROP ALL");
			return builder.toString();
		}
	}

	private enum AddOrDrop {
		DROP,
 		ADD
	}

	private void addAlterQuery(QueryGroup queryGroup, List<String> list, AddOrDrop oper) {
		// An empty list adds no statement, so unchanged membership sends only the access updates.
		if (list.size() > 0) {
			StringBuilder builder = new StringBuilder();
			buildBasicQuery(builder, "ALTER");
			addUsersList(builder, oper.toString(), list, false);
			queryGroup.addQuery(builder);
		}
	}

	/**
	 * Adds each entry of existingListOfNames that is absent from currentListOfNames. A repeated
	 * entry is added once per occurrence.
	 */
	private static void findMissingNames(List<String> existingListOfNames,
			List<String> currentListOfNames, List<String> newListOfNames) {
		for (String name : existingListOfNames)
			if (!currentListOfNames.contains(name))
				newListOfNames.add(name);
	}

	public void modify() {
		// Find any users that have been removed and drop them
		List<String> dropped = new ArrayList<String>();
		// Example: initial [a, b] and current [b, c] give dropped [a] and added [c], and b is left
		// alone.
		findMissingNames(initialUsernames, usernames, dropped);

		// Find any new users to add into the group
		List<String> added = new ArrayList<String>();
		findMissingNames(usernames, initialUsernames, added);

		// Perform the query
		QueryGroup queryGroup = new QueryGroup(instance, "iidbdb");
		// Drops are queued before adds.
		addAlterQuery(queryGroup, dropped, AddOrDrop.DROP);
		addAlterQuery(queryGroup, added, AddOrDrop.ADD);
		saveDatabaseAccessInformationForExistingObject(queryGroup);
		queryGroup.run();
	}
}
