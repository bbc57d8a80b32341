package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.util.Environment;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import org.apache.commons.vfs2.CacheStrategy;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.cache.DefaultFilesCache;
import org.apache.commons.vfs2.cache.SoftRefFilesCache;
import org.apache.commons.vfs2.impl.DefaultFileReplicator;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;
import org.apache.commons.vfs2.impl.FileContentInfoFilenameFactory;
import org.apache.commons.vfs2.provider.hdfs.HdfsFileObject;
import org.apache.commons.vfs2.provider.hdfs.HdfsFileProvider;
import org.apache.commons.vfs2.provider.hdfs.HdfsFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.local.DefaultLocalFileProvider;
import org.apache.commons.vfs2.provider.local.LocalFile;
import org.apache.hadoop.fs.Path;

/**
 * This class manages the process of resolving file names to file objects,
 * or resolving file objects back to file names.
 *
 * It draws heavily on "Apache Commons VFS", which is a general file abstraction construct which
 * can handle all common file access scenarios.  Most of the logic in this class
 * is a wrapper for the VFS or the Hadoop library.
 *
 * IIapi file names are prefixed with a URL scheme name of "iiapi://hostname:port/".
 * HDFS (Hadoop) file names are prefixed with a URI scheme name of "hdfs://".
 */
public class FileObjectManager
{
	/**
	 * Created on the first getManager call and reused for every later call; only getManager
	 * assigns it.
	 */
	private static DefaultFileSystemManager manager = null;
	private static Logging logger = new Logging(FileObjectManager.class);

	/**
	 * This is the scheme name for normal local file access.
	 */
	private static final String FILE_SCHEME = "file";
	/**
	 * This is the scheme name for the Hadoop Distributed File System.
	 */
	private static final String HDFS_SCHEME = "hdfs";

	/**
	 * This returns the VFS file management environment for all file operations.
	 * It is responsible for resolving string filenames to typed {@link FileObject}s.
	 *
	 * @return A non-null {@link org.apache.commons.vfs2.FileSystemManager} implementation object.
	 */
	public static synchronized FileSystemManager getManager()
	{
		if(manager == null)
		{
			// Creates all the plugins and caches required by the VFS framework.
			DefaultFileSystemManager manager = new DefaultFileSystemManager();
			try
			{
				logger.info("Setting up DefaultFileSystemManager...");
				manager.setFilesCache(new DefaultFilesCache());
				// These scheme names must match the prefixes built by getURI and
				// getHDFSFileObject, or resolveFile fails with "A file system has not been
				// specified for the URI scheme".
				manager.addProvider(FILE_SCHEME, new DefaultLocalFileProvider());
				manager.addProvider(HDFS_SCHEME, new HdfsFileProvider());
				manager.addProvider("iiapi", new IIapiVFSProvider());
				manager.setFileContentInfoFactory(new FileContentInfoFilenameFactory());
				// This soft-reference cache replaces the one set above, so resolved file objects
				// can be reclaimed by the garbage collector.
				manager.setFilesCache(new SoftRefFilesCache());
				manager.setReplicator(new DefaultFileReplicator());
				// This ensures that the FileSystemManager isn't having to "live update"
				// (e.g., re-scan) the local file system on every single call.
				manager.setCacheStrategy(CacheStrategy.ON_RESOLVE);
				// init() comes last so that the providers, caches, replicator and cache strategy
				// set above are all in place when the manager starts.
				manager.init();
				logger.info("Done setting up DefaultFileSystemManager.");
				FileObjectManager.manager = manager;
			}
			catch(FileSystemException e)
			{
				// Setup failure becomes an unchecked exception, so callers of getManager need not
				// declare FileSystemException.
				throw new RuntimeException(Intl.getString("object#manager.setupError"), e);
			}
		}
		return(manager);
	}

	/**
	 * This returns a basic indicator of whether or not a given file name represents
	 * a HDFS (Hadoop) file.
	 *
	 * @param path The full path to the file, such as "hdfs://203.0.113.27/test".
	 * @return Returns true if the path name starts with the HDFS scheme name ("hdfs://").
	 */
	public static boolean isHDFSPath(String path)
	{
		return(path.startsWith(String.format("%1$s://", HDFS_SCHEME)));
	}

	/**
	 * This converts an InstanceObject reference to a FileSystemOptions reference, as required
	 * by the VFS library.
	 *
	 * <tt>FileSystemOptions</tt> describes the various XML configuration files needed to
	 * access Hadoop file systems.
	 *
	 * @param instObj The target instance object for the file access.
	 * @return Returns the <tt>FileSystemOptions</tt> block to be passed to the VFS framework.
	 */
	public static FileSystemOptions getFileSystemOptions(InstanceObject instObj)
	{
		logger.info("getFileSystemOptions: instObj=%1$s", instObj);

		// When instObj is null or not on Hadoop, this empty options block is returned, so callers
		// always get a non-null value.
		FileSystemOptions hdfsOptions = new FileSystemOptions();
		if ((instObj != null) && instObj.isOnHadoop())
		{
			HdfsFileSystemConfigBuilder configBuilder = HdfsFileSystemConfigBuilder.getInstance();
			boolean isDesktop = Environment.isDesktopApp();
			boolean usingHostnames = instObj.useDatanodeHostnames();

			// hdfs-hostname.xml: If datanode hostname forwarding is needed into a docker container (or
			//                    wherever), use this.
			// hdfs-web-hostname.xml: If datanode hostname forwarding is needed into a docker container
			//                        (or wherever), and we are operating inside the web application.
			// hdfs-web.xml: Web app mode only.
			if (usingHostnames || !isDesktop) {
				if (usingHostnames) {
					if (isDesktop) {
						configBuilder.setConfigName(hdfsOptions, "hdfs-hostname.xml");
					} else {
						configBuilder.setConfigName(hdfsOptions, "hdfs-web-hostname.xml");
					}
				} else if (!isDesktop) {
					configBuilder.setConfigName(hdfsOptions, "hdfs-web.xml");
				}
			}
			List<Path> configPaths = instObj.getHDFSConfigPaths();
			// A null list adds no config paths. Each listed path is handed to the builder in list
			// order.
			if (configPaths != null) {
				for(Path path : configPaths) {
					logger.debug("Adding config file path: \"%1$s\"", path);
					configBuilder.setConfigPath(hdfsOptions, path);
				}
			}
		}

		return(hdfsOptions);
	}

	/**
	 * This method determines the URI (<b>U</b>niform <b>R</b>esource <b>I</b>dentifier) for the
	 * resource, which consists of a scheme ("file", "iiapi" or "hdfs"), a provider to relay on
	 * data to the server (for iiapi), and a path to the file.
	 * Examples:
	 * <ul>
	 * <li>"file://&lt;path&gt;"</li>
	 * <li>"hdfs://&lt;hostname&gt;[:&lt;port&gt;]/&lt;path&gt;" -- port is optional</li>
	 * <li>"iiapi://&lt;dbms_hostname&gt;:&lt;dbms_port&gt;/&lt;path&gt;"</li>
	 * </ul>
	 * This method determines whether the file to be referenced should be remote to the server,
	 * or local to the desktop app, and which scheme should be used to resolve the file.
	 * <p>
	 *     A path that already starts with the HDFS scheme is returned unchanged.  Otherwise
	 *     the instance object, if present, selects the "iiapi" scheme, and a null instance
	 *     object selects a local "file" URI.
	 * </p>
	 *
	 * @param instObj This is an optional parameter that provides the instance information for
	 *                remote/web server mode access.
	 *                   If <tt>null</tt> is provided, then there is no remote access provided.
	 *                   Instead only local file system access is provided via "file://&lt;path&gt;".
	 * @param path This is the full path to a file, either in the Linux/Unix file system or
	 *             in the Hadoop HDFS file system.
	 * @return The returned string is a fully-qualified URI, such as
	 *         "iiapi://&lt;hostname&gt;:&lt;port&gt;/&lt;path&gt;",
	 *         "hdfs://&lt;hostname&gt;:&lt;port&gt;/&lt;path&gt;" or "file://&lt;path&gt;".
	 * @see FileObjectManager#getFullPath(org.apache.commons.vfs2.FileObject)
	 */
	public static String getURI(InstanceObject instObj, String path)
	{
		logger.info("getURI: input path = '%1$s'", path);

		// HDFS paths pass through unchanged and ignore instObj, so the hdfs provider resolves
		// them.
		if (isHDFSPath(path)) {
			return path;
		}
		if (instObj != null) {
			return(String.format("%1$s://%2$s:%3$d%4$s%5$s",
				"iiapi", instObj.getName(), instObj.getRemotePort(), "/", path));
		} else {
			// File.toURI makes the path absolute against the working directory and percent-encodes
			// it. For example, "/tmp/a b" becomes "file:/tmp/a%20b".
			File file = new File(path);
			return(file.toURI().toString());
		}
	}

	/**
	 * Create final full path.
	 * For IIapi files it is the object's full path, for HDFS files it is the
	 * object's toString(), for local files it is the absolute file path,
	 * otherwise it is FileName.getPath().
	 *
	 * @param fileObject File object to be analyzed
	 * @return string containing full path to file object
	 */
	public static String getFullPath(FileObject fileObject)
	{
		logger.info("getFullPath: file object class=%1$s, toString='%2$s'", fileObject.getClass().getSimpleName(), fileObject);

		// Each known type has its own rule. Any other type, and a LocalFile whose URL cannot be
		// parsed, falls through to the VFS name path at the end.
		if (fileObject instanceof IIapiVFSFileObject) {
			return((((IIapiVFSFileObject)fileObject)).getFullPath());
		} else if (fileObject instanceof HdfsFileObject) {
			return((((HdfsFileObject)fileObject)).toString());
		} else if (fileObject instanceof LocalFile) {
			try {
				String fileName = fileObject.toString();

				URL url = new URL(fileName);

				// strip invalid characters and decode URI, so it will look like normal file path, not like URL
				URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
				File file = new File(uri);
				return (file.getAbsolutePath());

			} catch (URISyntaxException | MalformedURLException ex) {
				// Parse failures are logged, not thrown, and the VFS name path below is returned
				// instead.
				logger.except("getFullPath: LocalFile", ex);
			}
		}
					
		return(fileObject.getName().getPath());
	}

	/**
	 * This returns an object's basename.
	 *
	 * @param fileObject The file object whose name is wanted.
	 * @return The base name of the file object.
	 */
	public static String getBaseName(FileObject fileObject)
	{
		return(fileObject.getName().getBaseName());
	}

	/**
	 * This simply identifies a file object as being on the Hadoop Distributed File System (HDFS).
	 *
	 * @param fileObject The file object to be tested.
	 * @return true if it is an HDFS file.
	 */
	public static boolean isHDFSFile(FileObject fileObject)
	{
		return(fileObject instanceof HdfsFileObject);
	}

	/**
	 * This returns null if it is a local file, or the InstanceObject reference if it is a remote file.
	 *
	 * @param fileObject This parameter is the file reference to be tested.
	 * @return See @link{InstanceObject} for the return value.
	 */
	public static InstanceObject getInstance(FileObject fileObject)
	{
		if (fileObject instanceof HdfsFileObject) {
			// HDFS file objects carry no instance reference, so a remote instance object is
			// requested with empty arguments. LocalFile and any other type return null.
			return (InstanceObject.getRemoteInstanceObject("", ""));
		} else if (fileObject instanceof IIapiVFSFileObject) {
			return ((IIapiVFSFileObject) fileObject).getInstanceObject();
		} else {
			return (null);
		}
	}

	/**
	 * This resolves a string-based path name to a FileObject, which is what
	 * is (finally) passed all the way down to IIapiVFSFileInputStream
	 * for opening and reading.
	 *
	 * @param instObj  This optional parameter is used to determine whether the
	 *                 file access will be remote (based on the server's location) or local.
	 *                 This parameter is ignored if the full path refers to an HDFS file.
	 * @param path     This is the file's full path.
	 * @return Returns the file object reference.
	 * @throws org.apache.commons.vfs2.FileSystemException The exception with the message, "A file
	 *                                                     system has not been specified for the URI scheme ''."
	 *                                                     indicates that a plugin for the given scheme cannot be loaded, such as
	 *                                                     "org.apache.commons.vfs2.provider.local.DefaultLocalFileProvider" or
	 *                                                     "org.apache.commons.vfs2.provider.hdfs.HdfsFileProvider".
	 * @see FileObjectManager#getURI(InstanceObject, String)
	 */
	public static FileObject getFileObject(InstanceObject instObj, String path)
		throws FileSystemException
	{
		logger.info("getFileObject: instObj=%1$s, path=%2$s", instObj, path);

		FileObject fileObject = null;
		// With no instance the options are built fresh and are empty. Otherwise the instance
		// supplies its own options, which may include the HDFS configuration.
		fileObject = getManager().resolveFile(getURI(instObj, path),
				(instObj == null) ? getFileSystemOptions(null)
						: instObj.getFileSystemOptions());
		
		return(fileObject);
	}

	/**
	 * This converts a local file reference to a file object reference.
	 *
	 * @param instObj This is an optional parameter that provides the instance information for
	 *                remote/web server mode access.  If <tt>null</tt> is provided,
	 *                then there is no remote access provided.  Instead only local file system
	 *                access is provided via "file://&lt;path&gt;".
	 * @param file    This is a local file references.  It is converted to a file object via
	 *                its canonical path name, or its plain path if the canonical path
	 *                cannot be resolved.
	 * @return Returns the file object for the converted path.
	 * @see FileObjectManager#getFile(org.apache.commons.vfs2.FileObject)
	 * @see FileObjectManager#getFileObject(InstanceObject, String)
	 */
	public static FileObject getFileObject(InstanceObject instObj, File file)
		throws FileSystemException
	{
		logger.info("getFileObject: instObj=%1$s, file=%2$s", instObj, file);

		FileObject fileObject;
		String path;
		try
		{
			// The canonical path removes "." and ".." and resolves links, so one file maps to one
			// URI. On IOException the unresolved path is used, so a file object is still returned.
			path = file.getCanonicalPath();
		}
		catch(IOException ioe)
		{
			// Should try to return null here with a message, and have every call w/c check for it...
			path = file.getPath();
		}
		fileObject = getFileObject(instObj, path);
		return(fileObject);
	}

	/**
	 * This is a shortcut for a common use of the {@link org.apache.commons.vfs2.FileSystemManager#resolveFile}
	 * API.
	 *
	 * @param dir          The base object reference which is used to resolve the child -- can be a
	 *                     file or a directory.
	 * @param name         A relative name of a file, which, when added to the base object's reference,
	 *                     will produce a reference to a file in the directory (if the base object is
	 *                     a directory).
	 * @return The new file object reference.  This can be an non-existant object.
	 * @throws org.apache.commons.vfs2.FileSystemException Problem creating object.
	 * @see FileObjectManager#getFileObject(InstanceObject, String)
	 */
	public static FileObject getFileObject(FileObject dir, String name)
		throws FileSystemException
	{
		// name is resolved relative to dir, and the result need not exist.
		return(getManager().resolveFile(dir, name));
	}

	/**
	 * @param fileObject This parameter is an IIapiVFSFileObject reference to be tested.
	 * @return returns the contained file kept inside an IIapiVFSFileObject
	 */
	public static File getFile(FileObject fileObject)
	{
		// A null fileObject is allowed here. It is logged as "<null>" and null is returned,
		// because instanceof fails.
		logger.info("getFile: %1$s (class=%2$s)", fileObject, (fileObject == null) ? "<null>" : fileObject.getClass().getName());

		// If the instance is the local one and the "host" is a "local" indicator,
		// then the file is local.
		if(fileObject instanceof IIapiVFSFileObject)
		{
			IIapiVFSFileObject obj = (IIapiVFSFileObject) fileObject;
			InstanceObject instObj = obj.getInstanceObject();

			// Only IIapi objects whose instance is null or local yield a java.io.File. Remote
			// IIapi files, HDFS files and plain LocalFile objects all return null.
			if ((instObj == null) || instObj.isLocalInstance()) {
				return (new File(((IIapiVFSFileObject) fileObject).getFullPath()));
			}
		}
		return(null);
	}
	
	/**
	 * This produces a FileObject for a path on HDFS.  It is a shortcut form
	 * for the getHDFSFileObject() version which deals with url's.
	 *
	 * @param instObj The instance object which supplies the HDFS node host/port and the file system options.
	 * @param hdfsPath The HDFS path for the given environment.
	 * @return The resulting file object reference.
	 * @throws org.apache.commons.vfs2.FileSystemException The exception with the message, "A file
	 *                                                     system has not been specified for the URI scheme ''."
	 *                                                     indicates that the relevant plugin for the given scheme cannot be loaded.
	 *                                                     The relevant plugin for HDFS is
	 *                                                     "org.apache.commons.vfs2.provider.hdfs.HdfsFileProvider".
	 * @see FileObjectManager#getHDFSFileObject(String, int, String, FileSystemOptions)
	 * @see FileObjectManager#getHDFSFileObject(String, String, FileSystemOptions)
	 */
	public static FileObject getHDFSFileObject(InstanceObject instObj, String hdfsPath)
		throws FileSystemException
	{
		// instObj must be non-null. Its node port value goes to the three-argument overload as a
		// host-port string, which skips the null or empty host check.
		return getHDFSFileObject(instObj.getHDFSNodePort(), hdfsPath, instObj.getFileSystemOptions());
	}

	/**
	 * This produces a FileObject for a path on HDFS.  It is a shortcut form
	 * for the getHDFSFileObject() version which deals with url's.
	 *
	 * @param host The DBMS hostname supporting the HDFS "datanodes", in string form.
	 * @param port The hostname's port number to talk to.  Specify a value of zero (0) if you want
	 *             VFS to use a generic port number instead.
	 * @param hdfsPath The HDFS path for the given environment.
	 * @param hdfsOptions The file system options passed to the VFS framework.
	 * @return The resulting file object reference.
	 * @throws org.apache.commons.vfs2.FileSystemException The exception with the message, "A file
	 *                                                     system has not been specified for the URI scheme ''."
	 *                                                     indicates that the relevant plugin for the given scheme cannot be loaded.
	 *                                                     The relevant plugin for HDFS is
	 *                                                     "org.apache.commons.vfs2.provider.hdfs.HdfsFileProvider".
	 *                                                     It is also thrown for a null or empty host.
	 * @see FileObjectManager#getHDFSFileObject(InstanceObject, String)
	 * @see FileObjectManager#getHDFSFileObject(String, String, FileSystemOptions)
	 */
	public static FileObject getHDFSFileObject(String host, int port, String hdfsPath, FileSystemOptions hdfsOptions)
		throws FileSystemException
	{
		// The host is checked before the port, so an empty host fails even when the port is valid.
		if ((host == null) || host.isEmpty()) {
			throw new FileSystemException(Intl.getString("object#manager.nullEmptyHost"));
		}

		// A zero or negative port leaves out ":port" so the default port is used. For example,
		// ("nn1", 8020) gives "nn1:8020" and ("nn1", 0) gives "nn1".
		if (port <= 0)
		{
			return (getHDFSFileObject(host, hdfsPath, hdfsOptions));
		} else
		{
			return (getHDFSFileObject(String.format("%1$s:%2$d", host, port), hdfsPath, hdfsOptions));
		}
	}

	/**
	 * This produces a FileObject for a path on HDFS.
	 *
	 * @param hostPort The DBMS hostname supporting the HDFS "datanodes", in string form.
	 *                 It can optionally include a port number, like so: "&lt;hostname&gt;[:&lt;port&gt;]'
	 * @param hdfsPath The HDFS path for the given environment.
	 * @param hdfsOptions The file system options passed to the VFS framework.
	 * @return The resulting file object reference.
	 * @throws org.apache.commons.vfs2.FileSystemException The exception with the message, "A file
	 *                                                     system has not been specified for the URI scheme ''."
	 *                                                     indicates that the relevant plugin for the given scheme cannot be loaded.
	 *                                                     The relevant plugin for HDFS is
	 *                                                     "org.apache.commons.vfs2.provider.hdfs.HdfsFileProvider".
	 * @see FileObjectManager#getHDFSFileObject(InstanceObject, String)
	 * @see FileObjectManager#getHDFSFileObject(String, int, String, FileSystemOptions)
	 */
	public static FileObject getHDFSFileObject(String hostPort, String hdfsPath, FileSystemOptions hdfsOptions)
		throws FileSystemException
	{
		String url = String.format("%1$s://%2$s/%3$s",
				HDFS_SCHEME, hostPort, hdfsPath);

		logger.debug("Trying to resolve file reference '%1$s'", url);

		return (getManager().resolveFile(url, hdfsOptions));
	}

	/**
	 * Unloads the IIapi file system data held for the given instance.
	 * @param inst Instance that will be unloaded
	 */
	public static void unloadInstance(IIapi inst)
	{
		logger.info("unloadInstance: %1$s", inst);
		IIapiVFSFileSystem.unloadInstance(inst);
	}

	/**
	 * Closes the IIapi file system, if any, belonging to the given instance object.
	 * @param instObj InstanceObject that will be unloaded
	 */
	public static void unloadInstance(InstanceObject instObj)
	{
		logger.info("unloadInstance: %1$s", instObj);

		// An instance with no open IIapi file system needs nothing closed. Closing through the
		// manager makes it drop its cached reference.
		IIapiVFSFileSystem fs = IIapiVFSFileSystem.getFileSystem(instObj);
		if(fs != null)
		{
			getManager().closeFileSystem(fs);
		}
	}

}
