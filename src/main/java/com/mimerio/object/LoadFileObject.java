package com.mimerio.object;

import com.mimerio.server.RemoteFileReader;
import com.mimerio.util.CharUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.vfs2.FileObject;

public class LoadFileObject
{
	// LoadFileObject may represent either a local or remote file.
	// The field (fileName) holds the full path of the file.
	// If a named pipe is created, the field (remotePipeName) will be
	// assigned a non-null value; otherwise, remotePipeName will be null.
	//
    public FileObject fileObject;
    public String fileName;
    public String remotePipeName;
	public boolean isLocalFile;
	public boolean requiresUpload;
	public RemoteFileUploadTask uploadTask;
    
	/**
	 * isLocalFile is false only for a remote file on a remote instance. requiresUpload is true
	 * only for a local file with a remote instance, whose contents must reach that instance's
	 * system.
	 */
	public LoadFileObject(FileObject fileObj, boolean isRemoteFile, boolean isLocalInstance)
	{
    	this.fileObject = fileObj;
    	this.fileName = FileObjectManager.getFullPath(fileObj);
    	this.isLocalFile = (!isRemoteFile || isLocalInstance);
    	this.requiresUpload = (!isRemoteFile && !isLocalInstance);
	}

    /**
     * Local paths are checked with java.io.File. Other paths are checked by the instance's own
     * path rules, since they live on its system.
     */
    public boolean isAbsoluteFile(InstanceObject instance)
    {
    	if (isLocalFile)
    	{
    		// First make sure the file is an absolute path:
    		File file = new File(this.fileName);
        	
        	if (!file.isAbsolute())
        	{
        		return false;
        	}
    	}
    	else
    	{
    		// Make sure the file is an absolute path:
        	if (!instance.isAbsolutePath(this.fileName, true))
        	{
        		return false;
        	}
    	}
    	
    	return true;
    }
    
    @Override
	public String toString()
    {
		return CharUtil.getEmptyForNull(fileName);
	}
    
    // This is the file name that will be written into the load file commands:
    // the name of the named pipe if one was created by createPipe(),
    // otherwise the file name passed into the constructor.
    //
    public String getFileName()
    {
    	return remotePipeName != null ? remotePipeName : this.fileName;
    }

    // Create a named pipe on the remote system.
    //
    public boolean createPipe(InstanceObject instance)
    {
    	if (requiresUpload)
    	{
        	this.remotePipeName = instance.createNamedPipe();
    	}
    	
    	// False both when no upload is needed and when the instance returned no pipe name.
    	return (requiresUpload && (this.remotePipeName != null));
    }

    // Destroy the named pipe on the remote system created in the call to createPipe().
    //
    public void destroyPipe(InstanceObject instance)
    {
    	if (this.remotePipeName != null)
    	{
    		instance.destroyNamedPipe(this.remotePipeName);
    		// Cleared so a second call does nothing and getFileName() falls back to the file name.
    		this.remotePipeName = null;
    	}
    }
    
    public void startUploadTask(InstanceObject instance, CountDownLatch startSignal, Object startQueryNotify)
    {
		if (requiresUpload && (this.remotePipeName != null))
		{
			// Start the transfer of the load file contents to the named pipe.
			//
			uploadTask = new RemoteFileUploadTask(instance, this.fileName, this.remotePipeName, startSignal, startQueryNotify);
			uploadTask.start();
		}
    }

    public void cancelUploadTask()
    {
		if (uploadTask != null)
		{
			uploadTask.cancel();
		}
    }

    /**
     * Puts every pending upload into one task and returns null when none has a pipe. The first
     * pass sizes the arrays, and the second fills them in matching order. For example, three files
     * with two pipes give arrays of length 2, where index i pairs a file with its pipe.
     */
    public static RemoteFileUploadTask startUploadTasks(InstanceObject instance, LoadFileObject[] loadFileObject, CountDownLatch startSignal, Object startQueryNotify)
    {
    	// Count the files that need to be uploaded:
    	//
    	int count = 0;
    	
    	for (LoadFileObject loadFile : loadFileObject)
    	{
    		if (loadFile.requiresUpload && (loadFile.remotePipeName != null))
    		{
    			count++;
    		}
    	}
    	
		// Start the transfer of the load file contents to the named pipes.
    	//
    	if (count > 0)
    	{
    		String remoteFileNames[] = new String[count];
    		String remoteNamedPipes[] = new String[count];
    		
    		// Now fill in the arrays:
    		//
    		int i = 0;
    		
        	for (LoadFileObject loadFile : loadFileObject)
        	{
        		if (loadFile.requiresUpload && (loadFile.remotePipeName != null))
        		{
					remoteFileNames[i] = loadFile.fileName;
					remoteNamedPipes[i] = loadFile.remotePipeName;
					i++;
        		}
        	}
        	
			RemoteFileUploadTask fileIO = new RemoteFileUploadTask(instance, remoteFileNames, remoteNamedPipes, startSignal, startQueryNotify);
			fileIO.start();
			
			return fileIO;
    	}
    	
    	return null;
    }
    
    /**
     * Local files are read straight from disk, and the partial flag applies only to remote reads.
     */
    public Reader getReader(Charset charset, boolean partial) throws FileNotFoundException
    {
		if (isLocalFile)
		{
	        return new InputStreamReader(new FileInputStream(fileName), charset);
		}
		
        return new RemoteFileReader(fileObject, charset, partial);
    }
    
    /**
     * The size limit and head-or-tail choice apply only to remote reads. A local file is always
     * read whole.
     */
    public Reader getReader(Charset charset, long maxFileSizeBytes, boolean headOrTail) throws FileNotFoundException
    {
		if (isLocalFile)
		{
            return new InputStreamReader(new FileInputStream(fileName), charset);
		}
		
        return new RemoteFileReader(fileObject, charset, maxFileSizeBytes, headOrTail);
    }

}
