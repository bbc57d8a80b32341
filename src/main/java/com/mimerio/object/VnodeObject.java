/*
 * Groups the login, connection and attribute records of an instance into one object per virtual
 * node name. getVnodes fetches all three kinds, files each record under a vnode found by
 * case-insensitive name (creating the vnode the first time the name appears) and points the record
 * back to its vnode and instance. It returns the vnode named like the instance hostname first,
 * then the rest in case-insensitive name order. setSimple reads the three lists, so it runs after
 * they are filled, and each per-vnode fetch method calls it again. delete and isDefined act on all
 * three kinds of record.
 */
package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.query.QueryHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * VNODE object - {@link com.mimerio.object.VnodeAttributeObject} 
 * {@link com.mimerio.object.VnodeConnectionObject} 
 * {@link com.mimerio.object.VnodeLoginObject}
 */
public class  VnodeObject extends DBMSObject {

	/**
	 * The three lists stay null until a record of that kind is filed or fetched, so readers such
	 * as setSimple must treat null as empty.
	 */
	public List<VnodeLoginObject> loginsList = null;
	public List<VnodeConnectionObject> connectionsList = null;
	public List<VnodeAttributeObject> attributesList = null;
	/**
	 * Node with a single login/connection
	 */
	public boolean isSimple = false;
	/**
	 * Node from which the installation password can be set, i.e. the IP hostname
	 */
	public boolean isInstallationPasswordNode = false;
	
	public VnodeObject (InstanceObject instance, String name) {
		objectTypeName = "vnode";
		this.instance = instance;
		this.name = name;
		// The comparison ignores case, so a vnode named "MYHOST" on an instance whose hostname is
		// "myhost" is marked as the installation password node.
		isInstallationPasswordNode = name.equalsIgnoreCase(instance.getHostname());
	}
	
	/**
	 * Finds or creates the vnode for the record's name and appends the record to it. The lookup
	 * ignores case when the map is the one built in getVnodes. Setting ownerObj and instance here
	 * makes each filed record point back to its vnode.
	 */
	private static void addLogin(InstanceObject instance, Map<String, VnodeObject> vnodes, VnodeLoginObject vlo) {
		VnodeObject vnode = vnodes.get(vlo.vnodeName);
		if (vnode == null) {
			vnode = new VnodeObject(instance, vlo.vnodeName);
			vnodes.put(vlo.vnodeName, vnode);
		}
		if (vnode.loginsList == null) {
			vnode.loginsList = new ArrayList<VnodeLoginObject>();
		}
		vlo.ownerObj = vnode;
		vlo.instance = instance;
		vnode.loginsList.add(vlo);
	}

	/**
	 * Same find-or-create and back-link steps as addLogin, applied to the connections list.
	 */
	private static void addConnection(InstanceObject instance, Map<String, VnodeObject> vnodes, VnodeConnectionObject vco) {
		VnodeObject vnode = vnodes.get(vco.vnodeName);
		if (vnode == null) {
			vnode = new VnodeObject(instance, vco.vnodeName);
			vnodes.put(vco.vnodeName, vnode);
		}
		if (vnode.connectionsList == null) {
			vnode.connectionsList = new ArrayList<VnodeConnectionObject>();
		}
		vco.ownerObj = vnode;
		vco.instance = instance;
		vnode.connectionsList.add(vco);
	}

	/**
	 * Same find-or-create and back-link steps as addLogin, applied to the attributes list.
	 */
	private static void addAttribute(InstanceObject instance, Map<String, VnodeObject> vnodes, VnodeAttributeObject vao) {
		VnodeObject vnode = vnodes.get(vao.vnodeName);
		if (vnode == null) {
			vnode = new VnodeObject(instance, vao.vnodeName);
			vnodes.put(vao.vnodeName, vnode);
		}
		if (vnode.attributesList == null) {
			vnode.attributesList = new ArrayList<VnodeAttributeObject>();
		}
		vao.ownerObj = vnode;
		vao.instance = instance;
		vnode.attributesList.add(vao);
	}
	
	/**
	 * A vnode is simple only with exactly one login, exactly one connection and no attributes
	 * (null or empty). For example, one login and two connections gives false, and so does one
	 * login, one connection and one attribute.
	 */
	public void setSimple() {
		isSimple = (loginsList != null && loginsList.size() == 1 &&
					connectionsList != null && connectionsList.size() == 1 &&
					(attributesList == null || attributesList.size() == 0));
	}
	
	public static List<VnodeObject> getVnodes(InstanceObject instObj, List<VnodeObject> list, boolean refresh) {
		// Rebuilds when there is no list yet or a refresh is requested; an
		// existing list with refresh false is returned unchanged.
		if (list == null || refresh) {
			// The case-insensitive order makes "Node1" and "NODE1" the same key, so their records
			// are merged into one vnode. It also sorts values() ignoring case.
			TreeMap<String, VnodeObject> vnodes = new TreeMap<String, VnodeObject>(String.CASE_INSENSITIVE_ORDER);
			for (VnodeLoginObject vlo : VnodeLoginObject.getLogins(instObj, null, null, false)) {
				VnodeObject.addLogin(instObj, vnodes, vlo);
			}
			for (VnodeConnectionObject vco : VnodeConnectionObject.getConnections(instObj, null, null, false)) {
				VnodeObject.addConnection(instObj, vnodes, vco);
			}
			for (VnodeAttributeObject vao : VnodeAttributeObject.getAttributes(instObj, null, null, false)) {
				VnodeObject.addAttribute(instObj, vnodes, vao);
			}
			// A list passed in by the caller is cleared and refilled rather than replaced, so
			// anyone else holding that list sees the new contents.
			if (list == null) {
				list = new ArrayList<VnodeObject>();
			}
			else {
				list.clear();
			}
			String ipNodeName = instObj.getHostname();
			// The hostname vnode is removed from the map so that the loop below does not add it a
			// second time. The removal ignores case, and the vnode goes at the head of the list.
			VnodeObject ipNode = vnodes.remove(ipNodeName);
			if (ipNode != null) {
				ipNode.setSimple();
				list.add(ipNode);
			}
			for (VnodeObject vnode : vnodes.values()) {
				vnode.setSimple();
				list.add(vnode);
			}
		}
		return list;
	}
	
	public void getLogins(boolean refresh) {
		// The returned list replaces the cached one. setSimple is then rerun because the number of
		// logins may have changed.
		loginsList = VnodeLoginObject.getLogins(instance, this, loginsList, refresh);
		setSimple();
	}
	
	public void getConnections(boolean refresh) {
		connectionsList = VnodeConnectionObject.getConnections(instance, this, connectionsList, refresh);
		setSimple();
	}
	
	public void getAttributes(boolean refresh) {
		attributesList = VnodeAttributeObject.getAttributes(instance, this, attributesList, refresh);
		setSimple();
	}
	
	/**
	 * Make query parameters where the first parameter is a string identifying Global or Private,
	 * followed by otherParms in order.
	 * @param isPrivate
	 * @param otherParms
	 * @return query parameters
	 */
	public static QueryHandler.QueryParameters makeQueryParms(boolean isPrivate, String... otherParms) {
		// Both arrays hold one more slot than otherParms, with slot 0 for the scope string. For
		// example, two otherParms give three entries, "Private" or "Global" at index 0 and the two
		// strings at indexes 1 and 2.
		IIapi.Descriptor[] desc = new IIapi.Descriptor[1+otherParms.length];
		IIapi.DataValue[] data = new IIapi.DataValue[1+otherParms.length];
		String p_or_g = isPrivate ? "Private" : "Global";
		// Every parameter gets the same descriptor shape, with the length taken from the string's
		// character count. A null element of otherParms therefore throws a NullPointerException at
		// length().
		desc[0] = new IIapi.Descriptor((short)20, false, p_or_g.length(), (short)4, null);
		data[0] = new IIapi.DataValue(p_or_g);
		for (int i=0; i<otherParms.length; i++) {
			desc[1+i] = new IIapi.Descriptor((short)20, false, otherParms[i].length(), (short)4, null);
			data[1+i] = new IIapi.DataValue(otherParms[i]);
		}
		return new QueryHandler.QueryParameters(desc, data);
	}
	
	/**
	 * Delete all logins, connections, and attributes associated with the vnode
	 */
	public void delete() {
		// Each kind of record is deleted twice, once with the boolean argument true and once with
		// it false. Connections and attributes pass "*" for their remaining fields.
		new VnodeLoginObject(this, name, true, null, null).delete();
		new VnodeLoginObject(this, name, false, null, null).delete();
		new VnodeConnectionObject(this, name, true, "*", "*", "*").delete();
		new VnodeConnectionObject(this, name, false, "*", "*", "*").delete();
		new VnodeAttributeObject(this, name, true, "*", "*").delete();
		new VnodeAttributeObject(this, name, false, "*", "*").delete();
	}

	/**
	 * Returns true on the first kind of record that has any entries for this vnode, so the later
	 * queries are skipped. It passes null in place of the cached lists.
	 */
	@Override public boolean isDefined(InstanceObject instance) {
		if (VnodeLoginObject.getLogins(instance, this, null, false).size() > 0) {
			return true;
		}
		if (VnodeConnectionObject.getConnections(instance, this, null, false).size() > 0) {
			return true;
		}
		if (VnodeAttributeObject.getAttributes(instance, this, null, false).size() > 0) {
			return true;
		}
		return false;
	}

}
