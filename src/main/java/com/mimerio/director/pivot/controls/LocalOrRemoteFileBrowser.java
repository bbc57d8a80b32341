package com.mimerio.director.pivot.controls;

import com.mimerio.object.FileObjectManager;
import com.mimerio.object.InstanceObject;
import com.mimerio.util.Environment;

import java.io.File;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.collections.immutable.ImmutableList;
import org.apache.pivot.wtk.FileBrowserSheet;
import org.apache.pivot.wtk.Sheet;
import org.apache.pivot.wtk.SheetCloseListener;
import org.apache.pivot.wtk.VFSBrowserSheet;
import org.apache.pivot.wtk.Window;

/**
 * A FileBrowserSheet/VFSBrowserSheet, whose action depends on the selected
 * Instance. If the selected Instance is local, a FileBrowserSheet is
 * launched; otherwise a RemoteFileBrowser (VFS based) is launched.
 * <p>
 * For a remote Instance, the browsing starts in the supplied root directory or,
 * if none is given, in the Instance's current directory; the Instance's home
 * directory is made available as the home directory of the browser.
 * <p>
 * The users current directory as retained by Environment is only ever modified
 * when no InstanceObject is supplied; otherwise the current directory of the
 * InstanceObject is updated.
 */
public class LocalOrRemoteFileBrowser
{
  /**
   * Local browsing maps each value onto FileBrowserSheet.Mode and remote browsing onto
   * VFSBrowserSheet.Mode.
   */
  public enum Mode
  {
    OPEN, OPEN_MULTIPLE, SAVE_AS, SAVE_TO
  }
  /**
   * Read only for a non-local instance, where it is mapped onto RemoteFileBrowser.BrowsingMode.
   */
  public enum BrowsingMode
  {
    LOCAL, REMOTE, REMOTEMAPR, HDFS, REMOTEHDFS
  }

  /**
   * Used when {@link LocalOrRemoteFileBrowser#run} has completed and a
   * selection (single or multiple, depending on the Mode) has been made or the
   * dialog is cancelled.
   */
  public interface Results
  {
    /**
     * Called when the user completes the selection of one or more files (in a
     * single-selection mode the last parameter will be a list of size 1, with
     * the selected file in it.
     * 
     * @param rootDirectory
     *          the FileObject representing the selected directory
     * @param selectedFiles
     *          a List containing the selected files
     */
    void process(FileObject rootDirectory, final List<FileObject> selectedFiles);

    /**
     * Called when the user cancels the file selection.
     */
    void canceled();

    /**
     * Called when an exception occurs during an operation.
     * 
     * @param ex
     *          the Throwable caught by the caller, usually an exception
     */
    void handleException(Throwable ex);

    /**
     * A convenience base-class for those implementations of {@link Results} that
     * are only interested in handling certain methods (so saving them from the
     * need to implement the others). The base class does not handle any of the
     * methods.
     */
    public static class Adapter implements Results
    {
      @Override
      public void process(FileObject rootDirectory, final List<FileObject> selectedFiles)
      {
      }

      @Override
      public void canceled()
      {
      }

      @Override
      public void handleException(Throwable ex)
      {
      }
    }
  }

  /**
   * The current instance, from which the local/remote test is run.
   */
  private InstanceObject instObj;
  /**
   * The base FileBrowserSheet semantics which will be applied during browsing.
   */
  private Mode mode;

  /**
   * Left null by the instance-less constructor; that constructor forces local browsing, so run
   * never reads it there.
   */
  private BrowsingMode browseMode;
  /**
   * The directory in which browsing will start. This directory will eventually
   * be saved into the instanceObject for the selected Instance if the selection
   * is a successful one.
   */
  private FileObject rootDirectory = null;
  /**
   * The default selection.
   */
  private FileObject selectedFile = null;
  /**
   * The local/remote test, taken from the InstanceObject for the selected
   * instance.
   */
  private boolean local; // Flag for browsing local files or not

  /**
   * Constructs a LocalOrRemoteFileBrowser in Open mode for the given instance.
   * 
   * @param instObj
   *          The InstanceObject for the current instance.
   */
  public LocalOrRemoteFileBrowser(InstanceObject instObj)
  {
    // REMOTE is the browsing mode used when the instance turns out not to be local.
    this(instObj, Mode.OPEN, (FileObject) null,BrowsingMode.REMOTE);
  }
  
  public LocalOrRemoteFileBrowser(InstanceObject instObj, Mode mode, BrowsingMode browseMode)
  {
    this(instObj, mode, (FileObject) null,browseMode);
  }

  /**
   * Constructs a LocalOrRemoteFileBrowser, supplying instance and mode. This
   * is a convenience method for those callers who have no specific directory
   * to start from.
   * 
   * @param instObj
   *          The InstanceObject for the current instance.
   * @param mode
   *          The mode for the selection.
   */
  public LocalOrRemoteFileBrowser(InstanceObject instObj, Mode mode)
  {
    this(instObj, mode, (FileObject) null,BrowsingMode.REMOTE);
  }

  /**
   * Constructs a LocalOrRemoteFileBrowser in Open mode, supplying both
   * instance and starting directory.
   * 
   * @param instObj
   *          The InstanceObject for the current instance.
   * @param rootDirectory
   *          The root directory for the browsing.
   */
  public LocalOrRemoteFileBrowser(InstanceObject instObj,
      FileObject rootDirectory)
  {
    this(instObj, Mode.OPEN, rootDirectory);
  }

  /**
   * Constructs a LocalOrRemoteFileBrowser without an instance, supplying mode
   * and starting directory. This constructor is for use when the user is
   * browsing the local machine.
   * 
   * @param mode
   *          The mode for the selection.
   * @param rootDirectory
   *          The root directory for the browsing.
   */
  public LocalOrRemoteFileBrowser(Mode mode, FileObject rootDirectory)
  {
    // Without an instance, browsing is always local, and Environment's current directory is both
    // the start point and the one updated.
    this.instObj = null;
    this.mode = mode;
    this.rootDirectory = rootDirectory;
    this.local = true;
  }

  /**
   * Constructs a LocalOrRemoteFileBrowser, supplying instance, mode and
   * starting directory.
   * 
   * @param instObj
   *          The InstanceObject for the current instance.
   * @param mode
   *          The mode for the selection.
   * @param rootDirectory
   *          The root directory for the browsing.
   */
  public LocalOrRemoteFileBrowser(InstanceObject instObj, Mode mode,
      FileObject rootDirectory)
  {
   this(instObj, mode, rootDirectory,BrowsingMode.REMOTE);
  }
  public LocalOrRemoteFileBrowser(InstanceObject instObj, Mode mode,
      FileObject rootDirectory,BrowsingMode browseMode)
  {
    this.instObj = instObj;
    this.mode = mode;
    this.rootDirectory = rootDirectory;
    // instObj must not be null here. Callers without an instance use the (Mode, FileObject)
    // constructor.
    this.local = instObj.isLocalInstance();
    this.browseMode = browseMode;
  }

  /**
   * Specify the default selection file/directory. Must be called before
   * {@link #run} if a selection other than the default is required.
   * 
   * @param file
   *          The FileObject of the default selection.
   */
  public void setSelectedFile(FileObject file)
  {
    // Stored only; run applies it after the sheet has been opened.
    this.selectedFile = file;
  }

  /**
   * Opens the file browser; the outcome is reported to the handler.
   * 
   * @param owner
   *          component of the current desktop, used for the positioning of the
   *          dialog.
   * @param handler
   *          control methods to handle results
   */
  public void run(Window owner, Results handler)
  {
    try
    {
      if (local)
      {
        // OPEN is the fallback, and the switch below covers every Mode value.
        FileBrowserSheet.Mode ourMode = FileBrowserSheet.Mode.OPEN;
        switch (mode)
        {
        case OPEN:
          break;
        case OPEN_MULTIPLE:
          ourMode = FileBrowserSheet.Mode.OPEN_MULTIPLE;
          break;
        case SAVE_AS:
          ourMode = FileBrowserSheet.Mode.SAVE_AS;
          break;
        case SAVE_TO:
          ourMode = FileBrowserSheet.Mode.SAVE_TO;
          break;
        }

        FileBrowserSheet fb = new FileBrowserSheet(ourMode);
        // Show hidden files only on Windows
        fb.getStyles().put("showHiddenFiles", Environment.isWindows());

        // Even though it's a local file, it might be maintained by VFS. If so
        // FileObjectManager will give us a local java.io.File
        File rootDir = null;
        // Start directory precedence: the explicit rootDirectory, then the instance's current
        // directory, then Environment's current directory.
        if (rootDirectory == null)
        {
          if (instObj == null)
            rootDir = Environment.currentDirectory();
          else
            rootDir = FileObjectManager.getFile(instObj.getCurrentDirectory());
        }
        else
          rootDir = FileObjectManager.getFile(rootDirectory);
        fb.setRootDirectory(rootDir);
        fb.open(owner, new SheetCloseListener()
        {
          @Override
          public void sheetClosed(final Sheet sheet)
          {
            FileBrowserSheet fb = (FileBrowserSheet) sheet;
            if (fb.getResult())
            {
              try
              {
                File dir = fb.getRootDirectory();
                FileObject rootDir = FileObjectManager.getFileObject(instObj, dir);
                // Updating the field makes a later run on the same object start where the user
                // finished.
                rootDirectory = rootDir;
                // The instance's directory is updated when an instance exists; otherwise the
                // global Environment directory is.
                if (instObj != null)
                  instObj.setCurrentDirectory(rootDir);
                else
                  Environment.setCurrentDirectory(dir);

                List<FileObject> selectedFiles = new ArrayList<>();
                for (File f : fb.getSelectedFiles())
                {
                  FileObject fo = FileObjectManager.getFileObject(instObj, f);
                  selectedFiles.add(fo);
                }
                // The handler receives a read-only wrapper, so it cannot alter the selection list.
                handler.process(rootDir, new ImmutableList<>(selectedFiles));
              }
              catch (FileSystemException ex)
              {
                // sheetClosed runs after run has returned, so a conversion failure must be
                // reported here rather than by run's own catch.
                handler.handleException(ex);
              }
            }
            else
            {
              handler.canceled();
            }
          }
        });
        // Set the default selection after the sheet has been opened
        if (selectedFile != null)
          fb.setSelectedFile(FileObjectManager.getFile(selectedFile));
      }
      else
      {
        // Only the instance-based constructor can leave local false, so instObj is non-null in
        // this branch.
        VFSBrowserSheet.Mode ourMode = VFSBrowserSheet.Mode.OPEN;
        switch (mode)
        {
        case OPEN:
          break;
        case OPEN_MULTIPLE:
          ourMode = VFSBrowserSheet.Mode.OPEN_MULTIPLE;
          break;
        case SAVE_AS:
          ourMode = VFSBrowserSheet.Mode.SAVE_AS;
          break;
        case SAVE_TO:
          ourMode = VFSBrowserSheet.Mode.SAVE_TO;
          break;
        }

        RemoteFileBrowser.BrowsingMode ourBrowsingMode = RemoteFileBrowser.BrowsingMode.REMOTE;
        switch (browseMode)
        {
        case LOCAL:
          ourBrowsingMode = RemoteFileBrowser.BrowsingMode.LOCAL;
          break;
        case REMOTE:
          ourBrowsingMode = RemoteFileBrowser.BrowsingMode.REMOTE;
          break;
        case HDFS:
          ourBrowsingMode = RemoteFileBrowser.BrowsingMode.HDFS;
          break;
        case REMOTEHDFS:
          ourBrowsingMode = RemoteFileBrowser.BrowsingMode.REMOTEHDFS;
          break;
        case REMOTEMAPR:
          ourBrowsingMode = RemoteFileBrowser.BrowsingMode.REMOTEMAPR;
          break;
        // Not reached with the current enum values; kept as a REMOTE fallback.
        default :
          ourBrowsingMode = RemoteFileBrowser.BrowsingMode.REMOTE;
        }
        
        RemoteFileBrowser fb = new RemoteFileBrowser(instObj, ourMode, ourBrowsingMode);

        FileObject dir = (rootDirectory == null ? instObj.getCurrentDirectory()
            : rootDirectory);
        fb.setRootDirectory(dir);
        
        // An HDFS start directory selects the instance's HDFS home rather than its ordinary one.
        FileObject home = instObj.getHomeDirectory(FileObjectManager.isHDFSFile(dir));
        fb.setHomeDirectory(home);

        fb.open(owner, new SheetCloseListener()
        {
          @Override
          public void sheetClosed(final Sheet sheet)
          {
            // Uses the captured RemoteFileBrowser, not the sheet parameter.
            if (fb.getResult())
            {
              FileObject rootDir = fb.getRootDirectory();
              rootDirectory = rootDir;

              instObj.setCurrentDirectory(rootDir);

              List<FileObject> selectedFiles = fb.getSelectedFiles();
              // Unlike the local branch, the browser's own list is passed on without a read-only
              // wrapper.
              handler.process(rootDir, selectedFiles);
            }
            else
            {
              handler.canceled();
            }
          }
        });
        // Set the default selection after the sheet has been opened
        if (selectedFile != null)
          fb.setSelectedFile(selectedFile);
      }
    }
    catch (FileSystemException fse)
    {
      // Only catches failures raised while preparing and opening a sheet, not those raised later
      // in the close listeners.
      handler.handleException(fse);
    }
  }
}
