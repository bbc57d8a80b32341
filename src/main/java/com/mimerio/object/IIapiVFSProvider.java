/*
 * Registers the "iiapi" scheme with Commons VFS. It installs the custom name parser and creates an
 * IIapiVFSFileSystem for each root name. It also declares a fixed set of read capabilities that
 * each file system copies in addCapabilities.
 */
package com.mimerio.object;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractOriginatingFileProvider;

public class IIapiVFSProvider extends AbstractOriginatingFileProvider {
	public static final String SCHEME = "iiapi";

	/**
	 * The set is shared by the provider and every file system, and it is wrapped as unmodifiable
	 * so callers of getCapabilities cannot change it.
	 */
	protected static final Collection<Capability> capabilities =
			Collections.unmodifiableCollection(
					Arrays.asList(
							Capability.ATTRIBUTES,
							Capability.GET_LAST_MODIFIED,
							Capability.GET_TYPE,
							Capability.LAST_MODIFIED,
							Capability.LIST_CHILDREN,
							Capability.RANDOM_ACCESS_READ,
							Capability.READ_CONTENT));

	public IIapiVFSProvider() {
		super();

		// This parser splits a URI into host\instance, an optional drive root and a path.
		setFileNameParser(new IIapiVFSFileNameParser());
	}

	@Override
	public void init() throws FileSystemException {
	}

	@Override
	protected FileSystem doCreateFileSystem(FileName rootName,
			FileSystemOptions fileSystemOptions) {

		return new IIapiVFSFileSystem(rootName, fileSystemOptions);
	}

	@Override
	public Collection<Capability> getCapabilities() {
		return capabilities;
	}

}
