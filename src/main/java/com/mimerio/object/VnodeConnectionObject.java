package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.query.QueryHandler;
import com.mimerio.util.Logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A class for Vnode connections.
 */
public class VnodeConnectionObject extends DBMSObject {
	public final String vnodeName;
	public final boolean isPrivate;
	public final String address;
	public final String protocol;
	public final String port;

	/**
	 * Ctor.
	 * @param vObj VnodeObject for which a connection should be created or null.
	 * @param vnodeName Name of the VnodeObject this connection belongs to or null.
	 * @param isPrivate Whether or not this connection belongs to a private vnode.
	 * @param address Address of the host system to connect to.
	 * @param protocol Communication protocol.
	 * @param port Communication port.
	 */
	public VnodeConnectionObject(VnodeObject vObj, String vnodeName, boolean isPrivate, String address, String protocol, String port) {
		objectTypeName = "vnodeConnection";
		ownerObj = vObj;
		// With a null vObj the connection has no instance, so create/delete would pass null to
		// run.
		instance = vObj != null ? vObj.instance : null;
		this.vnodeName = vnodeName;
		this.isPrivate = isPrivate;
		this.address = address;
		this.protocol = protocol;
		this.port = port;
	}

	@Override
	public String toString() {
		// The vnode name is left out; only address, protocol, port and the private mark are shown.
		return String.format("%1$s; %2$s; %3$s%4$s", address, protocol, port, isPrivate ? " [private]" : "");
	}

	/**
	 * Query handler for connections.
	 */
	private static class ConnectionQueryHandler extends ListQueryHandler<VnodeConnectionObject> {
		private VnodeObject vnode;
		private boolean isPrivate;

		public ConnectionQueryHandler(VnodeObject vnode, boolean isPrivate) {
			super(null);
			this.vnode  = vnode;
			this.isPrivate = isPrivate;
		}

		@Override
		public String getQuery(Object obj) {
			// The two ~V markers take the private flag and the vnode name, in that order. The
			// three '*'s are fixed in the text.
			return "show ~V connection ~V * * *";
		}

		@Override
		public QueryHandler.QueryParameters getQueryParameters(Object obj) {
			// A null vnode becomes "*", which lists the connections of every vnode.
			String vnodeName = (vnode == null) ? "*" : vnode.name;
			return VnodeObject.makeQueryParms(isPrivate, vnodeName);
		}

		@Override
		public boolean process(IIapi.DataValue[] data, Object obj) {
			String p_or_g = (String)data[0].value;
			String vnodeName = (String)data[1].value;
			String address = (String)data[2].value;
			String protocol = (String)data[3].value;
			String port = (String)data[4].value;
			// Only "P", in either case, gives a private connection. Any other value is global.
			list.add(new VnodeConnectionObject(vnode, vnodeName, p_or_g.equalsIgnoreCase("P"), address, protocol, port));
			return true;
		}
	}

	/**
	 * Get connections.
	 * @param instObj InstanceObject whose connections should be retrieved.
	 * @param vObj Vnode to be examined or null for a complete list.
	 * @param list List of VnodeConnectionObject or null.
	 * @param refresh Whether or not the information should be re-read from the database.
	 * @return List of VnodeConnectionObject.
	 */
	public static List<VnodeConnectionObject> getConnections(InstanceObject instObj, VnodeObject vObj, List<VnodeConnectionObject> list, boolean refresh) {
		// No list and no refresh fetches. A list with refresh is cleared and refetched. A list
		// without refresh is only re-sorted. A null list with refresh returns null without
		// querying.
		if((list == null) ^ refresh) {
			if(list == null)
				list = new ArrayList<VnodeConnectionObject>();
			else
				list.clear();
			// Private and global connections come from two separate queries. The sort below
			// interleaves them.
			list.addAll(new ConnectionQueryHandler(vObj, true).getObjects(instObj, "*** Name Server ***", false));
			list.addAll(new ConnectionQueryHandler(vObj, false).getObjects(instObj, "*** Name Server ***", false));
		}
		if(list != null)
			Collections.sort(list, new Comparator<VnodeConnectionObject>() {
													@Override
													public int compare(VnodeConnectionObject vco1, VnodeConnectionObject vco2) {
														int retval = vco1.vnodeName.compareToIgnoreCase(vco2.vnodeName);
														if(retval != 0)
															return retval;
														retval = (vco2.isPrivate ? 1 : 0) - (vco1.isPrivate ? 1 : 0); // need to return 1 if vco1 is NOT private and vco2 IS private
														if(retval != 0)
															return retval;
														retval = vco1.address.compareToIgnoreCase(vco2.address);
														if(retval != 0)
															return retval;
														retval = vco1.protocol.compareToIgnoreCase(vco2.protocol);
														if(retval != 0)
															return retval;
														// The port is compared as text, so "10" sorts before
														// "9".
														return vco1.port.compareToIgnoreCase(vco2.port);
													}
												}
			);
		return list;
	}

	/**
	 * Query handler to create a connection.
	 */
	public static class CreateVnodeConnectionQueryHandler extends QueryHandler {
		@Override
		public String getQuery(Object obj) {
			return "create ~V connection ~V ~V ~V ~V";
		}

		@Override
		public QueryHandler.QueryParameters getQueryParameters(Object obj) {
			VnodeConnectionObject vco = (VnodeConnectionObject)obj;
			// Create and destroy send the same five values, so a listed connection can be deleted
			// unchanged.
			return VnodeObject.makeQueryParms(vco.isPrivate, vco.vnodeName, vco.address, vco.protocol, vco.port);
		}
	}

	/**
	 * Query handler to delete a connection.
	 */
	public static class DeleteVnodeConnectionQueryHandler extends QueryHandler {
		@Override
		public String getQuery(Object obj) {
			return "destroy ~V connection ~V ~V ~V ~V";
		}

		@Override
		public QueryHandler.QueryParameters getQueryParameters(Object obj) {
			VnodeConnectionObject vco = (VnodeConnectionObject)obj;
			return VnodeObject.makeQueryParms(vco.isPrivate, vco.vnodeName, vco.address, vco.protocol, vco.port);
		}
	}

	public void create() {
		Logging.Debug("VnodeConnectionObject.create('%1$s')", toString());
		new CreateVnodeConnectionQueryHandler().run(instance, this, "*** Name Server ***", false);
	}

	public void delete() {
		Logging.Debug("VnodeConnectionObject.delete('%1$s')", toString());
		new DeleteVnodeConnectionQueryHandler().run(instance, this, "*** Name Server ***", false);
	}
}
