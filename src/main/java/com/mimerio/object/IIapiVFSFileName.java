package com.mimerio.object;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.provider.GenericFileName;

public class IIapiVFSFileName extends GenericFileName {
	// Host and instance names used to build new file names
	private String hostName;
	private String instance;

	private String rootName;	// Name of the root file system

	// InstanceObject associated with this file name
	private InstanceObject instObj;
	// Keep track of which file system to dissect the path name
	private boolean isWindows;

	public IIapiVFSFileName(String host, String instance, int port,
			String username, String password, String root, String path,
			FileType type) {
		// The host part is "host\instance", so two instances on one host get distinct names and
		// URIs.
		super(
			IIapiVFSProvider.SCHEME,
			String.format("%1$s\\%2$s", host, instance),
			port,
			0,
			username, password,
			path,
			type
		);
		this.hostName = host;
		this.instance = instance;
		this.rootName = root;

		// isWindows is cached from the instance object here, and getFullPath uses it.
		this.setInstanceObject(InstanceObject.getRemoteInstanceObject(host, instance));
	}

	@Override
	public FileName createName(String path, FileType type) {
		// Children keep the host, instance, credentials and root, so they stay on the same drive.
		return new IIapiVFSFileName(this.hostName, this.instance, this.getPort(),
				this.getUserName(), this.getPassword(), rootName, path, type);
	}

	public InstanceObject getInstanceObject() {
		return instObj;
	}

	public void setInstanceObject(InstanceObject instObj) {
		this.instObj = instObj;
		this.isWindows = instObj.isWindows();
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || o instanceof IIapiVFSFileName == false)
			return false;

		IIapiVFSFileName fn = (IIapiVFSFileName)o;

		// Instance objects are compared by identity.
		return getURI().equals(fn.getURI()) &&
				((instObj == null && fn.instObj == null) || instObj == fn.instObj);
	}

	public String getFullPath() {
		// The fullPath is rootName (C:, D: etc...) + path
		String name = rootName != null ? String.format("%1$s%2$s", rootName, getPath()) : getPath();

		return isWindows ? name.replace('/', '\\') : name;
	}

	@Override
	protected void appendRootUri(StringBuilder buf, boolean addPassword) {
		super.appendRootUri(buf, addPassword);

		// Add the root file system back when not empty. The addition is here so that it shows up
		// in the URI. In the case of an empty rootName; no root file system is appended, thus use
		// the root directory of the remote file system by default.
		if (rootName != null) {
			// A root of "E:" is written as "/E:" after the authority, ahead of the path.
			if (!rootName.startsWith("/")) {
				buf.append('/');
			}
			buf.append(rootName);
		}
	}
}
