/*
 * Stands in for org.apache.pivot.wtk.VFSBrowserSheet, a class of a newer Apache Pivot that no
 * registry serves (Pivot 2.0.5 has none); written from the project's callers, with only the members
 * they use. Not final, as the project subclasses it.
 */
package org.apache.pivot.wtk;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.pivot.collections.immutable.ImmutableList;
import org.apache.pivot.wtk.skin.terra.TerraVFSBrowserSheetSkin;

/**
 * Sheet that browses the folders of a commons-vfs2 file system and returns the chosen files.
 * The browsing itself lives in its skin, {@link TerraVFSBrowserSheetSkin}.
 */
public class VFSBrowserSheet extends Sheet {
    /** What the user chooses: one file, several files, a file name to save as, or a folder. */
    public enum Mode {
        OPEN, OPEN_MULTIPLE, SAVE_AS, SAVE_TO
    }

    static {
        Theme.getTheme().set(VFSBrowserSheet.class, TerraVFSBrowserSheetSkin.class);
    }

    private final Mode mode;
    private FileObject rootDirectory;
    private FileObject homeDirectory;

    /**
     * @param manager the file system manager the files come from
     * @param mode what the user chooses
     * @param rootDirectory the folder shown first (null: none until set)
     * @param homeDirectory the folder the home button goes to (null: none)
     */
    public VFSBrowserSheet(FileSystemManager manager, Mode mode, FileObject rootDirectory,
        FileObject homeDirectory) throws FileSystemException {
        this.mode = mode;
        this.homeDirectory = homeDirectory;
        installSkin(VFSBrowserSheet.class);
        setRootDirectory(rootDirectory);
    }

    public Mode getMode() {
        return mode;
    }

    public FileObject getRootDirectory() {
        return rootDirectory;
    }

    /** Shows the given folder's children. */
    public void setRootDirectory(FileObject rootDirectory) throws FileSystemException {
        this.rootDirectory = rootDirectory;
        getBrowserSkin().directoriesChanged();
    }

    public FileObject getHomeDirectory() {
        return homeDirectory;
    }

    public void setHomeDirectory(FileObject homeDirectory) throws FileSystemException {
        this.homeDirectory = homeDirectory;
        getBrowserSkin().directoriesChanged();
    }

    /** Selects the given file in the shown folder (in SAVE_AS mode also puts its name in the name input). */
    public void setSelectedFile(FileObject file) throws FileSystemException {
        getBrowserSkin().setSelectedFile(file);
    }

    /** @return the files chosen (in SAVE_AS the named file, in SAVE_TO the chosen folder). */
    public ImmutableList<FileObject> getSelectedFiles() {
        return getBrowserSkin().getSelectedFiles();
    }

    private TerraVFSBrowserSheetSkin getBrowserSkin() {
        return (TerraVFSBrowserSheetSkin) getSkin();
    }
}
