/*
 * Models one vnode attribute, a named value defined privately or globally for a vnode, and moves
 * it to and from the name server through query handlers. getAttributes runs the show query twice,
 * once for private and once for global entries, merges the rows into one list and sorts it. create
 * and delete each run a single handler against the name server target, with parameters built from
 * the object's own fields.
 */
package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.query.QueryHandler;
import com.mimerio.util.Logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A class for Vnode attributes.
 */
public class VnodeAttributeObject extends DBMSObject {
	public final String vnodeName;
	public final boolean isPrivate;
	public final String attrName;
	public final String attrValue;

	/**
	 * Ctor.
	 * @param vObj VnodeObject for which an attribute should be created or null.
	 * @param vnodeName Name of the VnodeObject that owns this attribute or null if no such object is available.
	 * @param isPrivate Whether this attribute is privately or globally defined.
	 * @param attrName Name of this attribute.
	 * @param attrValue Value of this attribute.
	 */
	public VnodeAttributeObject(VnodeObject vObj, String vnodeName, boolean isPrivate, String attrName, String attrValue) {
		objectTypeName = "vnodeAttribute";
		ownerObj = vObj;
		// The instance comes from the owning vnode; without one it stays null.
		instance = vObj != null ? vObj.instance : null;
		this.vnodeName = vnodeName;
		this.isPrivate = isPrivate;
		this.attrName = attrName;
		this.attrValue = attrValue;
	}

	@Override
	public String toString() {
		return String.format("%1$s = %2$s%3$s", attrName, attrValue, isPrivate ? " [private]" : "");
	}

	private static class AttributeQueryHandler extends ListQueryHandler<VnodeAttributeObject> {
		private VnodeObject vnode;
		private boolean isPrivate;

		public AttributeQueryHandler(VnodeObject vnode, boolean isPrivate) {
			super(null);
			this.vnode  = vnode;
			this.isPrivate = isPrivate;
		}

		@Override
		public String getQuery(Object obj) {
			return "show ~V attribute ~V * *";
		}

		@Override
		public QueryHandler.QueryParameters getQueryParameters(Object obj) {
			// When no vnode is given, "*" is passed as the vnode name, so the query covers every
			// vnode.
			String vnodeName = (vnode == null) ? "*" : vnode.name;
			return VnodeObject.makeQueryParms(isPrivate, vnodeName);
		}

		@Override
		public boolean process(IIapi.DataValue[] data, Object obj) {
			String p_or_g = (String)data[0].value;
			String vnodeName = (String)data[1].value;
			String attrName = (String)data[2].value;
			String attrValue = (String)data[3].value;
			// Only a first column of "P", in any case, marks the row private; any other value is
			// taken as global. The vnode name comes from the row, while the owner is the handler's
			// vnode, which may be null.
			list.add(new VnodeAttributeObject(vnode, vnodeName, p_or_g.equalsIgnoreCase("P"), attrName, attrValue));
			return true;
		}
	}

	public static List<VnodeAttributeObject> getAttributes(InstanceObject instObj, VnodeObject vObj, List<VnodeAttributeObject> list, boolean refresh) {
		// The XOR decides whether to query: a null list without refresh gets a new list, and an
		// existing list with refresh is cleared and refilled. An existing list without refresh is
		// kept as it is. A null list with refresh reads nothing and returns null.
		if((list == null) ^ refresh) {
			if(list == null)
				list = new ArrayList<VnodeAttributeObject>();
			else
				list.clear();
			// Private rows are added before global ones, but the sort below fixes the final order
			// anyway.
			list.addAll(new AttributeQueryHandler(vObj, true).getObjects(instObj, "*** Name Server ***", false));
			list.addAll(new AttributeQueryHandler(vObj, false).getObjects(instObj, "*** Name Server ***", false));
		}
		// A kept list is sorted again on every call, even when nothing was read.
		if(list != null)
			Collections.sort(list, new Comparator<VnodeAttributeObject>() {
													@Override
													public int compare(VnodeAttributeObject vao1, VnodeAttributeObject vao2) {
														int retval = vao1.vnodeName.compareToIgnoreCase(vao2.vnodeName);
														if(retval != 0)
															return retval;
														// Example: vao1 private, vao2 global gives 0 - 1 =
														// -1, so private entries sort before global ones for
														// the same vnode name.
														retval = (vao2.isPrivate ? 1 : 0) - (vao1.isPrivate ? 1 : 0); // need to return 1 if vao1 is NOT private and vao2 IS private
														if(retval != 0)
															return retval;
														retval = vao1.attrName.compareToIgnoreCase(vao2.attrName);
														if(retval != 0)
															return retval;
														return vao1.attrValue.compareToIgnoreCase(vao2.attrValue);
													}
												}
			);
		return list;
	}

	public static class CreateVnodeAttributeQueryHandler extends QueryHandler {
		@Override
		public String getQuery(Object obj) {
			return "create ~V attribute ~V ~V ~V";
		}

		@Override
		public QueryHandler.QueryParameters getQueryParameters(Object obj) {
			VnodeAttributeObject vao = (VnodeAttributeObject)obj;
			// All four fields are passed, so the create carries the scope, vnode, name and value
			// of this exact attribute.
			return VnodeObject.makeQueryParms(vao.isPrivate, vao.vnodeName, vao.attrName, vao.attrValue);
		}
	}

	public static class DeleteVnodeAttributeQueryHandler extends QueryHandler {
		@Override
		public String getQuery(Object obj) {
			return "destroy ~V attribute ~V ~V ~V";
		}

		@Override
		public QueryHandler.QueryParameters getQueryParameters(Object obj) {
			VnodeAttributeObject vao = (VnodeAttributeObject)obj;
			// Delete passes the same four values as create, so the value is part of what is
			// matched, not only the name.
			return VnodeObject.makeQueryParms(vao.isPrivate, vao.vnodeName, vao.attrName, vao.attrValue);
		}
	}

	public void create() {
		Logging.Debug("VnodeAttributeObject.create('%1$s')", toString());
		new CreateVnodeAttributeQueryHandler().run(instance, this, "*** Name Server ***", false);
	}

	public void delete() {
		Logging.Debug("VnodeAttributeObject.delete('%1$s')", toString());
		new DeleteVnodeAttributeQueryHandler().run(instance, this, "*** Name Server ***", false);
	}
}
