package com.mimerio.director.pivot.controls;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.director.pivot.dialogs.MessageDialog;
import com.mimerio.object.FileObjectManager;
import com.mimerio.object.InstanceObject;
import com.mimerio.util.Environment;
import com.mimerio.util.Intl;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.Prompt;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.Sheet;
import org.apache.pivot.wtk.SheetCloseListener;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.VFSBrowserSheet;
import org.apache.pivot.wtk.Window;
import org.apache.pivot.wtk.WindowStateListener;
import org.apache.pivot.wtk.content.ButtonData;
import org.apache.pivot.wtk.media.Image;
import org.apache.pivot.wtk.skin.terra.TerraVFSBrowserSheetSkin;

/**
 * Custom file browser that recognizes browsing of HDFS/MapR file systems.
 */
public class RemoteFileBrowser {
  /**
   * Style maps applied through AppUtil.setStyles; TOOLBAR gives mode buttons the flat toolbar look
   * until setBrowsingMode turns it off for the active one.
   */
  private static final String VERTICAL_ALIGNMENT = "{verticalAlignment:'center'}";
  private static final String BOLD_FONT          = "{font:{bold:true}}";
  private static final String TOOLBAR            = "{toolbar:true}";

  /**
   * Browsing modes supported.
   */
  public enum BrowsingMode {
    LOCAL     ("remoteFileBrowser.local",  "remoteFileBrowser.browselocalTip",   "computer.png"),
    REMOTE    ("remoteFileBrowser.remote", "remoteFileBrowser.browseremoteTip",  "database2_16.gif"),
    REMOTEMAPR("remoteFileBrowser.mapr",   "remoteFileBrowser.browseMapRNFSTip", "database2_16.gif"),
    HDFS      ("remoteFileBrowser.hdfs",   "remoteFileBrowser.browseHDFSTip",    "hadoop-logo-16x16.png"),
    REMOTEHDFS("remoteFileBrowser.hdfs",   "remoteFileBrowser.remoteHDFSTip",    "hadoop-logo-add-16x16.png");

    private String labelText;
    private String tooltipText;
    private Image  iconImage;

    /**
     * Text and icon are resolved once, when the enum is first loaded, so later lookups return
     * those cached values.
     */
    BrowsingMode(String labelKey, String tooltipKey, String iconName) {
      labelText   = Intl.getString(labelKey);
      tooltipText = Intl.getString(tooltipKey);
      iconImage   = AppUtil.loadImage(iconName);
    }

    public String getLabelText() {
      return labelText;
    }

    public String getTooltipText() {
      return tooltipText;
    }

    public Image getIconImage() {
      return iconImage;
    }
  }

  /**
   * Remote browser implementation, with buttons to replace the Location menu
   */
  private class RemoteBrowserSheet extends VFSBrowserSheet {
    private Label         fileSystemLabel;
    private PushButton    localClientFileButton;
    private PushButton    remoteServerFileButton;
    private PushButton    hdfsButton;
    private PushButton    remoteHdfsButton;
    private PushButton    maprButton;
    private BrowsingMode  browsingMode;
    boolean               supportsHDFS;
    boolean               supportsMapR;
    FileSystemOptions     hdfsOptions;
    @BXML TextInput       hostNameInput;
    @BXML TextInput       portNumberInput;
    // true while switching to a remote HDFS system, false otherwise
    boolean               browsingToRemote = false;
    // failures raised before the sheet is open are saved here and
    // displayed once it has been opened
    private Throwable     initialException = null;

    /**
     * Internal class to encapsulate the logic for the browsing mode buttons.
     */
    private class ModeButtonListener implements ButtonPressListener {
      /**
       * Only non-REMOTEHDFS modes get this listener; see createModeButton.
       */
      private BrowsingMode mode;

      public ModeButtonListener(BrowsingMode mode) {
        this.mode = mode;
      }

      @Override
      public void buttonPressed(Button button) {
        // The wait cursor is restored even if the mode switch throws.
        Cursor cursor = AppUtil.setWaitCursor(button);
        try {
          setBrowsingMode(mode);
        }
        finally {
          AppUtil.restoreCursor(cursor);
        }
      }

    }

    /**
     * Call this when the browser Sheet is open.
     * Displays an exception that occured during setup, if any.
     */
    public void displayInitialException() {
      if(initialException != null) {
        // The field is cleared before showing, so a later open does not show the same error again.
        final Throwable ex = initialException;
        initialException   = null;
        MessageDialog.showException(this, ex);
      }
    }

    // internal method to create mode buttons
    private PushButton createModeButton(BrowsingMode mode) {
      ButtonData data = new ButtonData(mode.getIconImage());
      // REMOTEHDFS opens a host/port prompt rather than switching mode, so it is a plain button;
      // every other mode is a toggle button.
      PushButton button = (mode == BrowsingMode.REMOTEHDFS) ?
          new PushButton(data) : new PushButton(true, data);
      button.setTooltipText(mode.getTooltipText());
      AppUtil.setStyles(button, TOOLBAR);
      if(mode != BrowsingMode.REMOTEHDFS) {
        button.getButtonPressListeners().add(new ModeButtonListener(mode));
      }
      return button;
    }

    /**
     * Creates a new RemoteBrowserSheet form a VFSBrowserSheet.
     * Introduces a local/remote togle button, and location display, which triggers the browsing
     * to HDFS or MapR-NFS files.
     *
     * @param mode             mode to browse the file system (SAVE, OPEN, etc)
     * @param rootFolder       the root folder for this tree
     * @param homeFolder       the home folder for this tree
     * @param hdfsOptions      a FileSystemOptions object used to access HDFS
     * @param supportsHDFS     should HDFS be supported?
     * @param supportsMapR     should MapR-NFS be supported?
     * @param browsingMode     default mode
     * @throws FileSystemException
     */
    public RemoteBrowserSheet(Mode mode, FileObject rootFolder, FileObject homeFolder, FileSystemOptions hdfsOptions,
        boolean supportsHDFS, boolean supportsMapR, BrowsingMode browsingMode)
            throws FileSystemException {
      // The inherited root and home come from the outer fields, which stay null unless set before
      // open.
      super(FileObjectManager.getManager(), mode, rootFolder, homeFolder);
      this.supportsHDFS = supportsHDFS;
      this.supportsMapR = supportsMapR;
      this.hdfsOptions  = hdfsOptions;
      this.browsingMode = browsingMode;

      TerraVFSBrowserSheetSkin sheetSkin = (TerraVFSBrowserSheetSkin)getSkin();
      // position of location button pane in sheet
      BoxPane fileSystemPane = new BoxPane();
      AppUtil.setStyles(fileSystemPane, VERTICAL_ALIGNMENT);
      Label label = new Label(Intl.getString("remoteFileBrowser.fileSystem"));
      // Placeholder text; setBrowsingMode at the end of the constructor replaces it.
      fileSystemLabel = new Label(Intl.getString("remoteFileBrowser.hdfs"));
      AppUtil.setStyles(fileSystemLabel, BOLD_FONT);
      fileSystemPane.add(label);
      fileSystemPane.add(fileSystemLabel);
      sheetSkin.addLabelComponent(fileSystemPane);

      // location-replacement buttons, in the position of the avlible folder buttons
      localClientFileButton = createModeButton(BrowsingMode.LOCAL);
      sheetSkin.getBrowser().addActionComponent(localClientFileButton);
      remoteServerFileButton = createModeButton(BrowsingMode.REMOTE);
      sheetSkin.getBrowser().addActionComponent(remoteServerFileButton);
      hdfsButton = createModeButton(BrowsingMode.HDFS);
      sheetSkin.getBrowser().addActionComponent(hdfsButton);
      remoteHdfsButton = createModeButton(BrowsingMode.REMOTEHDFS);
      sheetSkin.getBrowser().addActionComponent(remoteHdfsButton);
      maprButton = createModeButton(BrowsingMode.REMOTEMAPR);
      sheetSkin.getBrowser().addActionComponent(maprButton);

      // special case action - browse to a specific HDFS system
      remoteHdfsButton.getButtonPressListeners().add(new ButtonPressListener() {
        @Override
        public void buttonPressed(Button button) {
          ArrayList<String> options = new ArrayList<>();
          options.add(Intl.getString("ok"));
          options.add(Intl.getString("cancel"));
          Component body =
              (Component)AppUtil.readObject("controls/remote_host_port", RemoteBrowserSheet.this);
          final Prompt prompt = new Prompt(MessageType.QUESTION,
              Intl.getString("remoteFileBrowser.browseHDFSOn"), options, body);
          prompt.setSelectedOptionIndex(0); // default to OK (cooincidentally, first in the list)
          // Fixed width in pixels, wide enough for the host and port inputs.
          prompt.setPreferredWidth(460);
          prompt.open(RemoteBrowserSheet.this, new SheetCloseListener() {
            @Override
            public void sheetClosed(Sheet sheet) {
              boolean result = sheet.getResult();
              int     opt    = prompt.getSelectedOptionIndex();
              // Proceed only when the sheet closed with a result and OK, index 0, was the chosen
              // option.
              if(result && opt == 0) {
                Cursor cursor = AppUtil.setWaitCursor(RemoteBrowserSheet.this);
                try {
                  // An empty or non-numeric port makes parseInt throw; the catch below shows that
                  // as an error dialog. The empty path opens the remote file system at its root.
                  FileObject newRoot = FileObjectManager.getHDFSFileObject(
                      hostNameInput.getText(), Integer.parseInt(portNumberInput.getText()), "", hdfsOptions);
                  // flag the switch to the remote system while the root changes
                  browsingToRemote = true;
                  // This is the outer method, which hands the root to this open sheet. Only the
                  // root, button and label change, not the mode, so this remote root is kept.
                  RemoteFileBrowser.this.setRootDirectory(newRoot);
                  hdfsButton.setSelected(true);
                  fileSystemLabel.setText(BrowsingMode.HDFS.getLabelText());
                  browsingToRemote = false;
                }
                catch(Throwable ex) {
                  MessageDialog.showException(RemoteBrowserSheet.this, ex);
                }
                finally {
                  AppUtil.restoreCursor(cursor);
                }
              }
            }
          });
          // Focus goes to the host input once the prompt is open.
          hostNameInput.requestFocus();
        }
      });

      // set up first location
      setBrowsingMode(browsingMode);
      // hide the HDFS buttons if HDFS is not supported, or when on MapR
      if(!supportsHDFS || supportsMapR) {
        hdfsButton.setVisible(false);
        remoteHdfsButton.setVisible(false);
      }
      // hide the MapR button if MapR is not supported
      if(!supportsMapR) {
        maprButton.setVisible(false);
      }
    }

    /**
     * Switches browsing mode between HDFS, MapR_NFS, Remote, Local, etc.
     *
     * @param browsingMode
     */
    private void setBrowsingMode(BrowsingMode browsingMode) {
      // Each case sets only its own state flag, and the button updates below follow from those
      // flags.
      fileSystemLabel.setText(browsingMode.getLabelText());
      boolean localState  = false;
      boolean remoteState = false;
      boolean hdfsState   = false;
      boolean maprState   = false;
      boolean showHiddenFiles = false;
      try {
        switch(browsingMode) {
          case LOCAL:
            localState = true;
            // default address
            setRootDirectory(FileObjectManager.getFileObject((InstanceObject)null, Environment.currentDirectory()));
            setHomeDirectory(FileObjectManager.getFileObject((InstanceObject)null, Environment.userHomeDir()));
            // show hidden files only on Windows
            showHiddenFiles = Environment.isWindows();
            break;
          case HDFS:
          case REMOTEHDFS:
            hdfsState = true;
            // The boolean argument picks the HDFS directory (true) or the ordinary remote one
            // (false).
            setRootDirectory(instObj.getCurrentDirectory(true));
            setHomeDirectory(instObj.getHomeDirectory(true));
            break;
          case REMOTEMAPR:
            maprState = true;
            // set MapR file system location
            FileObject currentLoc = instObj.getCurrentDirectory(false);
            FileObject mapRLoc    = FileObjectManager.getFileObject(instObj, instObj.getMapRLocation());
            // The containment test is a prefix match on the string forms of the two file objects.
            if(currentLoc.toString().startsWith(mapRLoc.toString())) {
              // already within the MapR location, set root at current folder
              setRootDirectory(currentLoc);
            }
            else {
              // otherwise start at the MapR location
              setRootDirectory(mapRLoc);
            }
            setHomeDirectory(mapRLoc);
            break;
          default: // REMOTE
            remoteState = true;
            // currentLoc and mapRLoc were declared in the REMOTEMAPR case; all cases share the
            // switch block's scope.
            currentLoc  = instObj.getCurrentDirectory(false);
            FileObject homeLoc = instObj.getHomeDirectory(false);
            // on MapR, don't start inside the MapR location
            if(instObj.isOnMapR()) {
              mapRLoc = FileObjectManager.getFileObject(instObj, instObj.getMapRLocation());
              if(currentLoc.toString().startsWith(mapRLoc.toString())) {
                // start at the home folder instead
                setRootDirectory(homeLoc);
              }
              else {
                setRootDirectory(currentLoc);
              }
            }
            else {
              setRootDirectory(currentLoc);
            }
            setHomeDirectory(homeLoc);
            // show hidden files on remote Windows
            showHiddenFiles = instObj.isWindows();
            break;
        }
        // only the active mode's button is enabled, selected and not toolbar-styled
        localClientFileButton.setEnabled(localState);
        localClientFileButton.getStyles().put("toolbar", !localState);
        localClientFileButton.setSelected(localState);
        hdfsButton.setEnabled(hdfsState);
        hdfsButton.getStyles().put("toolbar", !hdfsState);
        hdfsButton.setSelected(hdfsState);
        // The REMOTEHDFS button is not a toggle, so it is only enabled or disabled, never selected
        // or restyled.
        remoteHdfsButton.setEnabled(hdfsState);
        remoteServerFileButton.setEnabled(remoteState);
        remoteServerFileButton.getStyles().put("toolbar", !remoteState);
        remoteServerFileButton.setSelected(remoteState);
        maprButton.setEnabled(maprState);
        maprButton.getStyles().put("toolbar", !maprState);
        maprButton.setSelected(maprState);
        // show hidden files
        getStyles().put("showHiddenFiles", showHiddenFiles);
      }
      catch(Throwable ex) {
        // go back to find a valid location
        if(browsingMode != BrowsingMode.REMOTE) {
          try {
            setBrowsingMode(BrowsingMode.REMOTE);
          }
          catch(Throwable e) {}
        }
        // only display exception if the sheet is open; otherwise save it
        if(isOpen()) {
          MessageDialog.showException(this, ex);
        }
        else {
          initialException = ex;
        }
      }
    }

  }

  private RemoteBrowserSheet  browserSheet = null;
  private DirectorMain       appObject;
  private InstanceObject      instObj;
  private boolean             supportsHDFS;
  private boolean             supportsMapR;
  private FileSystemOptions   hdfsOptions;
  private VFSBrowserSheet.Mode mode;
  private BrowsingMode         browsingMode;
  private FileObject           rootDirectory;
  private FileObject           homeDirectory;
  private FileObject           selectedFile;

  /**
   * Creates a new browser form an InstanceObject.
   *
   * @param instObj          instance information
   * @param mode             mode to browse the file system (SAVE, OPEN, etc)
   */
  public RemoteFileBrowser(InstanceObject instObj, VFSBrowserSheet.Mode mode, BrowsingMode browsingMode) {
    this.instObj      = instObj;
    this.mode         = mode;
    this.browsingMode = browsingMode;
    // Capabilities and options are captured once here; every sheet opened later uses these values.
    supportsHDFS      = instObj.isOnHadoop();
    supportsMapR      = instObj.isOnMapR();
    hdfsOptions       = instObj.getFileSystemOptions();

    // keep application reference
    appObject  = DirectorMain.getAppObject();
  }

  /**
   * Before open, this returns the stored value; after open, it returns the sheet's current root.
   */
  public FileObject getRootDirectory() {
    if(browserSheet != null) {
      return browserSheet.getRootDirectory();
    }
    else {
      return rootDirectory;
    }
  }

  /**
   * Before open, the value is only stored and is passed to the sheet's constructor by open. After
   * open, it is applied to the live sheet.
   */
  public void setRootDirectory(FileObject rootDirectory) throws FileSystemException {
    if(browserSheet != null) {
      browserSheet.setRootDirectory(rootDirectory);
    }
    else {
      this.rootDirectory = rootDirectory;
    }
  }

  public void setHomeDirectory(FileObject homeDirectory) throws FileSystemException {
    if(browserSheet != null) {
      browserSheet.setHomeDirectory(homeDirectory);
    }
    else {
      this.homeDirectory = homeDirectory;
    }
  }

  /**
   * Opens the browser sheet.
   *
   * @param parent
   * @param closeListener
   */
  public void open(Window parent, SheetCloseListener closeListener) {
    // Each call builds a new sheet. Stored root, home and selection are used, but changes made in
    // an earlier sheet are not.
    try {
      browserSheet = new RemoteBrowserSheet(mode, rootDirectory, homeDirectory, hdfsOptions, supportsHDFS, supportsMapR, browsingMode);
      if(browserSheet != null) {
        // first opening of the sheet handles the initial exception
        browserSheet.getWindowStateListeners().add(new WindowStateListener.Adapter() {
          @Override
          public void windowOpened(Window window) {
            browserSheet.displayInitialException();
          }
        });
        browserSheet.open(parent, closeListener);
        // The selection is applied after opening, once the sheet shows its contents.
        if(selectedFile != null) {
          browserSheet.setSelectedFile(selectedFile);
        }
      }
    }
    catch(Throwable ex) {
      // Constructor failures such as a FileSystemException are reported against the parent window,
      // since there is no sheet to show them.
      MessageDialog.showException(parent, ex);
    }
  }

  public boolean getResult() {
    if(browserSheet != null) {
      // Before the first open this is always false.
      return browserSheet.getResult();
    }
    else {
      return false;
    }
  }

  public List<FileObject> getSelectedFiles() {
    if(browserSheet != null) {
      return (List<FileObject>)browserSheet.getSelectedFiles();
    }
    else {
      // Before open, this returns an empty list, never null.
      return new ArrayList<FileObject>();
    }
  }

  /**
   * Sets the provided file as selected. Before the sheet has been opened,
   * the file is saved and then set as selected when the sheet is open.
   *
   * @param file
   * @throws FileSystemException
   */
  public void setSelectedFile(FileObject file) throws FileSystemException {
    if(browserSheet != null) {
      browserSheet.setSelectedFile(file);
    }
    else {
      selectedFile = file;
    }
  }

}
