/*
 * Presents one remote file or folder to Commons VFS by asking the instance's IIapi connection for
 * a FileInfo record at the name's full path, then answering type, size, time and permission
 * queries from that record. The record and the connection handle are fetched lazily and cached.
 * Attaching fills the record, and detaching clears both so the next query fetches them again.
 * Queries that need the record throw FileSystemException when the lookup returns null, while the
 * type query reports IMAGINARY instead.
 */
package com.mimerio.object;

import com.mimerio.FileInfo;
import com.mimerio.IIapi;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.io.InputStream;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileObject;

public class IIapiVFSFileObject extends AbstractFileObject<IIapiVFSFileSystem> {
	private IIapiVFSFileName name;
	private IIapi inst;
	private FileInfo info;

    public IIapiVFSFileObject(AbstractFileName name, IIapiVFSFileSystem fileSystem)
            throws FileSystemException {
        super(name, fileSystem);

        // Only names built by this provider carry the host, instance and root drive needed to
        // locate the file, so any other name type is refused.
        if (!(name instanceof IIapiVFSFileName))
        	throw new IllegalArgumentException(Intl.formatString(
        			"object#fileObject.unknownType", name.getClass().getSimpleName()));

       	this.name = (IIapiVFSFileName)name;

    }

    public InstanceObject getInstanceObject() {
    	return getAbstractFileSystem().getInstanceObject();
    }

    public String getFullPath() {
    	return name.getFullPath();
    }

    // For convenience
    private IIapi getInstance() {
    	if (inst == null)
    		inst = getAbstractFileSystem().getInst();

    	return inst;
    }

    // Get the FileInfo structure, getting it if needed
    private FileInfo getInfo() {
    	// A null lookup result is not remembered as absent, so every later call repeats the lookup
    	// until a record is found.
    	if (info == null)
    		info = getInstance().FSgetFileInfo(name.getFullPath());

    	return info;
    }

    // Load the getInfo structure throwing an FileSystemException if not valid.
    private FileInfo loadInfo() throws FileSystemException {
    	FileInfo info = getInfo();
    	if (info == null)
    		throw new FileSystemException(Intl.formatString(
    				"object#fileObject.cantGetInformation", name.getFullPath()));

    	return info;
    }

	@Override
	protected void doAttach() throws Exception {
		getInfo();
	}

	@Override
	protected void doDetach() throws Exception {
		// Clearing both caches forces the next query to refetch the record, and the handle,
		// through the file system.
		info = null;
		inst = null;
	}

    @Override
	protected InputStream doGetInputStream() throws Exception {
    	return null;
	}

	@Override
	protected long doGetContentSize() throws Exception {
		FileInfo info = loadInfo();

		// Folders report a size of 0 instead of the size stored in their record.
		return info.isFile ? info.size : 0;
	}

	@Override
	protected String[] doListChildren() throws Exception {
		return getInstance().FSlistChildren(name.getFullPath());
	}

	@Override
	protected FileType doGetType() throws Exception {
		FileInfo info = getInfo();

		// A missing record means the path cannot be found, so the file is reported as IMAGINARY
		// instead of causing an exception.
		return info != null ? (info.isFile ? FileType.FILE : FileType.FOLDER) : FileType.IMAGINARY;
	}

	@Override
	protected long doGetLastModifiedTime() throws Exception {
		return loadInfo().lastModified;
	}

	@Override
	protected boolean doIsExecutable() throws Exception {
		return loadInfo().isExecutable;
	}

	@Override
	protected boolean doIsHidden() throws Exception {
		return loadInfo().isHidden;
	}

	@Override
	protected boolean doIsReadable() throws Exception {
		return loadInfo().isReadable;
	}

	@Override
	protected boolean doIsWriteable() throws Exception {
		return loadInfo().isWriteable;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || o instanceof IIapiVFSFileObject == false)
			return false;

		IIapiVFSFileObject fo = (IIapiVFSFileObject)o;
		// Both records are loaded before comparing. A failure is only logged, which leaves that
		// record null for the check below.
		try {
			getInfo();
			fo.getInfo();
		} catch (Exception ex) {
			Logging.Except("IIapiVFSFileObject equals", ex);
		}

		// Two objects are equal when their names match and their records are either both absent or
		// equal.
		return name.equals(fo.name) &&
				((info == null && fo.info == null) || (info != null && info.equals(fo.info)));
	}
}
