/*
 * Holds one VFS file system per instance. The constructor takes the InstanceObject from the root
 * name, caches its IIapi handle and registers itself in a static map keyed by that instance.
 * createFile turns foreign names into IIapiVFSFileName by reparsing their URI and keeps every file
 * object it makes. Closing the communication link closes all of them and drops the handle, which
 * getInst later fetches again. unloadInstance closes each registered system that holds a given
 * handle.
 */
package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileSystem;

public class IIapiVFSFileSystem extends AbstractFileSystem {
	private static final Logging logger = new Logging(IIapiVFSFileSystem.class);

	private InstanceObject instObj = null;
	private IIapi inst = null;
	/**
	 * A newer file system for the same InstanceObject replaces the earlier entry, and nothing here
	 * ever removes an entry.
	 */
	private static Map<InstanceObject, IIapiVFSFileSystem> systemMap = new HashMap<InstanceObject, IIapiVFSFileSystem>();

	/**
	 * Each file object created is kept here so that doCloseCommunicationLink can close them all,
	 * and the list only grows.
	 */
	private List<IIapiVFSFileObject> files = new ArrayList<IIapiVFSFileObject>();

	public IIapiVFSFileSystem(final FileName rootName,
			final FileSystemOptions fileSystemOptions) {
		super(rootName, null, fileSystemOptions);

		if (rootName instanceof IIapiVFSFileName == false)
			throw new IllegalArgumentException(Intl.formatString(
					"object#fileSystem.unknownRootType", rootName.getClass().getSimpleName()));


		IIapiVFSFileName iiapiName = (IIapiVFSFileName)rootName;
		instObj = iiapiName.getInstanceObject();

		logger.info("Instantiating a VFSFileSystem for the '%1$s' instance -> %2$s",
				instObj.getName(), this);

		inst = instObj.getInst();

		// Registration lets getFileSystem and unloadInstance find this system by its instance.
		systemMap.put(instObj, this);
	}

	/**
	 * Given an InstanceObject - return the associated file system, null if never
	 * created.
	 */
	public static IIapiVFSFileSystem getFileSystem(InstanceObject instObj) {
		return systemMap.get(instObj);
	}

	public InstanceObject getInstanceObject() {
		return instObj;
	}

	/**
	 * Return an IIapi object that can be used to communicate with the associated
	 * instance.
	 */
	public IIapi getInst() {
		// After the link is closed the handle is null, so it is fetched again from the instance
		// object.
		if (inst == null)
			inst = instObj.getInst();

		return inst;
	}

	@Override
	protected void addCapabilities(Collection<Capability> caps) {
		caps.addAll(IIapiVFSProvider.capabilities);
	}

	@Override
	protected FileObject createFile(AbstractFileName name) throws FileSystemException {
		// Make sure that we have the correct name format
		IIapiVFSFileName ourName;
		if (name instanceof IIapiVFSFileName == false) {
			// The name is rebuilt as root URI + "/" + path and parsed again, and the cast relies
			// on the parsed result being this provider's name type.
			String rootUri = name.getRootURI();

			// Map from the vfs2.FileName to our format
			ourName = (IIapiVFSFileName)getContext().parseURI(
					String.format("%1$s%2$s%3$s", rootUri, "/", name.getPath()));
		} else
			ourName = (IIapiVFSFileName)name;

		IIapiVFSFileObject file = new IIapiVFSFileObject(ourName, this);
		files.add(file);

		return file;
	}

	@Override
	protected void doCloseCommunicationLink() {
		logger.info("Closing communication link to '%1$s' instance, inst=%2$s",
				instObj.getName(), inst);

		for (IIapiVFSFileObject file : files) {
			try {
				file.close();
			} catch (FileSystemException fse) {
				logger.except("doCloseCommunicationLink: file.close", fse);
			}
		}

		inst = null;
	}

	public static void unloadInstance(IIapi inst) {
		for (IIapiVFSFileSystem fs : systemMap.values()) {
			// Handles are matched by identity, so only systems holding this exact IIapi object are
			// closed.
			if (fs.inst == inst)
				fs.closeCommunicationLink();
		}
	}
}
