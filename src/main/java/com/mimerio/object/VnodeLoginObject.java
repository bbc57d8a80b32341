package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.query.QueryHandler;
import com.mimerio.util.Logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A class for Vnode logins.
 */
public final class VnodeLoginObject extends DBMSObject {
	public final String vnodeName;
	public final boolean isPrivate;
	/**
	 * Unlike the other fields, these two can be changed after construction.
	 */
	public String loginName;
	public String password;

	/**
	 * Ctor.
	 * @param vObj VnodeObject for which a login should be created or null.
	 * @param vnodeName Name of the VnodeObject that owns this login or null if no such object is available.
	 * @param isPrivate Whether this login is privately or globally defined.
	 * @param loginName Name of the login.
	 * @param password Password or null.
	 */
	public VnodeLoginObject(VnodeObject vObj, String vnodeName, boolean isPrivate, String loginName, String password) {
		objectTypeName = "vnodeLogin";
		ownerObj = vObj;
		instance = vObj != null ? vObj.instance : null;
		this.vnodeName = vnodeName;
		this.isPrivate = isPrivate;
		this.loginName = loginName;
		this.password = password;
	}

	@Override
	public String toString() {
		// The password is never part of this text, so the debug lines in create, delete and
		// isDefined never log it.
		return String.format("%1$s%2$s", loginName, isPrivate ? " [private]" : "");
	}

	/**
	 * Query handler for logins.
	 */
	private static class LoginQueryHandler extends ListQueryHandler<VnodeLoginObject> {
		private VnodeObject vnode;
		private boolean isPrivate;

		public LoginQueryHandler(VnodeObject vnode, boolean isPrivate) {
			super(null);
			this.vnode  = vnode;
			this.isPrivate = isPrivate;
		}

		@Override
		public String getQuery(Object obj) {
			// A login is addressed by scope and vnode name only. No login name appears in the
			// query.
			return "show ~V login ~V";
		}

		@Override
		public QueryHandler.QueryParameters getQueryParameters(Object obj) {
			String vnodeName = (vnode == null) ? "*" : vnode.name;
			return VnodeObject.makeQueryParms(isPrivate, vnodeName);
		}

		@Override
		public boolean process(IIapi.DataValue[] data, Object obj) {
			String p_or_g = (String)data[0].value;
			String vnodeName = (String)data[1].value;
			String loginName = (String)data[2].value;
			// The listing returns no password, so password is always null for listed logins.
			list.add(new VnodeLoginObject(vnode, vnodeName, p_or_g.equalsIgnoreCase("P"), loginName, null));
			return true;
		}
	}

	/**
	 * Get logins.
	 * @param instObj InstanceObject whose logins should be retrieved.
	 * @param vObj Vnode to be examined or null for a complete list.
	 * @param list List of VnodeLoginObject or null.
	 * @param refresh Whether or not the information should be re-read from the database.
	 * @return List of VnodeLoginObject.
	 */
	public static List<VnodeLoginObject> getLogins(InstanceObject instObj, VnodeObject vObj, List<VnodeLoginObject> list, boolean refresh) {
		// No list and no refresh fetches. A list with refresh is cleared and refetched. A list
		// without refresh is only re-sorted. A null list with refresh returns null.
		if((list == null) ^ refresh) {
			if(list == null)
				list = new ArrayList<VnodeLoginObject>();
			else
				list.clear();
			// Private logins are added first, then global ones.
			list.addAll(new LoginQueryHandler(vObj, true).getObjects(instObj, "*** Name Server ***", false));
			list.addAll(new LoginQueryHandler(vObj, false).getObjects(instObj, "*** Name Server ***", false));
		}
		if(list != null)
			Collections.sort(list, new Comparator<VnodeLoginObject>() {
													@Override
													public int compare(VnodeLoginObject vlo1, VnodeLoginObject vlo2) {
														int retval = vlo1.vnodeName.compareToIgnoreCase(vlo2.vnodeName);
														if(retval != 0)
															return retval;
														return (vlo2.isPrivate ? 1 : 0) - (vlo1.isPrivate ? 1 : 0); // need to return 1 if vlo1 is NOT private and vlo2 IS private
													}
												}
			);
		return list;
	}

	/**
	 * Query handler to create a login.
	 */
	public static class CreateVnodeLoginQueryHandler extends QueryHandler {
		@Override
		public String getQuery(Object obj) {
			return "create ~V login ~V ~V ~V";
		}

		@Override
		public QueryHandler.QueryParameters getQueryParameters(Object obj) {
			VnodeLoginObject vlo = (VnodeLoginObject)obj;
			// The login name and password are sent as given, and password may be null.
			return VnodeObject.makeQueryParms(vlo.isPrivate, vlo.vnodeName, vlo.loginName, vlo.password);
		}
	}

	/**
	 * Query handler to delete a login.
	 */
	public static class DeleteVnodeLoginQueryHandler extends QueryHandler {
		@Override
		public String getQuery(Object obj) {
			return "destroy ~V login ~V";
		}

		@Override
		public QueryHandler.QueryParameters getQueryParameters(Object obj) {
			VnodeLoginObject vlo = (VnodeLoginObject)obj;
			// Destroy identifies the login by scope and vnode name alone. Login name and password
			// are not sent.
			return VnodeObject.makeQueryParms(vlo.isPrivate, vlo.vnodeName);
		}
	}

	public void create() {
		Logging.Debug("VnodeLoginObject.create('%1$s')", toString());
		new CreateVnodeLoginQueryHandler().run(instance, this, "*** Name Server ***", false);
	}

	public void delete() {
		Logging.Debug("VnodeLoginObject.delete('%1$s')", toString());
		new DeleteVnodeLoginQueryHandler().run(instance, this, "*** Name Server ***", false);
	}

	/**
	 * Returns true if any login exists for this vnode name in this object's scope. loginName is
	 * not compared. The temporary VnodeObject only carries the name into the query.
	 */
	public boolean isDefined(InstanceObject instance) {
		Logging.Debug("VnodeLoginObject.isDefined('%1$s')", toString());
		VnodeObject vo = new VnodeObject(instance, this.vnodeName);
		LoginQueryHandler lqh = new LoginQueryHandler(vo, this.isPrivate);
		List<VnodeLoginObject> logins = lqh.getObjects(instance, "*** Name Server ***", false);
		if(logins.size() > 0)
			return true;
		return false;
	}
}
