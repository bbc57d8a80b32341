/*
 * Stands in for org.apache.pivot.wtk.skin.terra.TerraVFSBrowserSheetSkin, a class of a newer Apache
 * Pivot that no registry serves (Pivot 2.0.5 has none); written from the project's callers: a plain
 * file browser built from Pivot 2.0.5 components, with the members the project calls.
 */
package org.apache.pivot.wtk.skin.terra;

import java.util.Comparator;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.collections.Sequence;
import org.apache.pivot.collections.immutable.ImmutableList;
import org.apache.pivot.util.Resources;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.Alert;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentMouseButtonListener;
import org.apache.pivot.wtk.HorizontalAlignment;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.ListViewSelectionListener;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.Mouse;
import org.apache.pivot.wtk.Orientation;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.ScrollPane;
import org.apache.pivot.wtk.Sheet;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.VFSBrowserSheet;
import org.apache.pivot.wtk.content.ButtonData;
import org.apache.pivot.wtk.content.ListItem;
import org.apache.pivot.wtk.media.Image;

/**
 * Skin of {@link VFSBrowserSheet}: a row of label components, the browser (folder buttons, the
 * shown folder's path and its children), a name input in SAVE_AS mode, and OK/Cancel.
 */
public class TerraVFSBrowserSheetSkin extends TerraSheetSkin {
    /** The browsing part of the sheet: folder buttons, the shown folder's path and its children. */
    public class Browser extends BoxPane {
        private final BoxPane actionPane = new BoxPane();

        private Browser() {
            super(Orientation.VERTICAL);
            getStyles().put("fill", true);
            actionPane.add(upButton);
            actionPane.add(homeButton);
            add(actionPane);
            add(pathLabel);
            ScrollPane scrollPane = new ScrollPane(ScrollPane.ScrollBarPolicy.FILL, ScrollPane.ScrollBarPolicy.AUTO);
            scrollPane.setView(listView);
            scrollPane.setPreferredSize(480, 300);
            add(scrollPane);
        }

        /** Adds a component after the folder buttons. */
        public void addActionComponent(Component component) {
            actionPane.add(component);
        }
    }

    private final Image folderIcon = Image.loadFromCache(TerraVFSBrowserSheetSkin.class.getResource("folder.png"));
    private final Image fileIcon = Image.loadFromCache(TerraVFSBrowserSheetSkin.class.getResource("page_white.png"));
    // Folders first, then by name.
    private final Comparator<ListItem> order = (a, b) -> a.getIcon() == b.getIcon()
        ? a.getText().compareToIgnoreCase(b.getText()) : (a.getIcon() == folderIcon ? -1 : 1);

    private final BoxPane labelPane = new BoxPane();
    private final Label pathLabel = new Label();
    private final ListView listView = new ListView();
    private final TextInput nameInput = new TextInput();
    private PushButton upButton;
    private PushButton homeButton;
    private Browser browser;
    private boolean showHiddenFiles = false;
    private ImmutableList<FileObject> selectedFiles = new ImmutableList<>(new ArrayList<FileObject>());

    @Override
    public void install(Component component) {
        super.install(component);
        final VFSBrowserSheet sheet = (VFSBrowserSheet) component;
        Resources sheetStrings = resources(TerraFileBrowserSheetSkin.class);
        Resources browserStrings = resources(TerraFileBrowserSkin.class);

        upButton = folderButton("folder_up.png", browserStrings.get("goUp"));
        upButton.getButtonPressListeners().add(button -> {
            try {
                browseTo(sheet.getRootDirectory().getParent());
            } catch (FileSystemException ex) {
                showError(ex);
            }
        });
        homeButton = folderButton("folder_home.png", browserStrings.get("goHome"));
        homeButton.getButtonPressListeners().add(button -> browseTo(sheet.getHomeDirectory()));
        browser = new Browser();

        VFSBrowserSheet.Mode mode = sheet.getMode();
        listView.setSelectMode(mode == VFSBrowserSheet.Mode.OPEN_MULTIPLE
            ? ListView.SelectMode.MULTI : ListView.SelectMode.SINGLE);
        // a double click opens a folder, or chooses a file when opening
        listView.getComponentMouseButtonListeners().add(new ComponentMouseButtonListener.Adapter() {
            @Override
            public boolean mouseClick(Component c, Mouse.Button button, int x, int y, int count) {
                ListItem item = (ListItem) listView.getSelectedItem();
                if (count == 2 && item != null) {
                    if (item.getIcon() == folderIcon) {
                        browseTo((FileObject) item.getUserData());
                    } else if (mode == VFSBrowserSheet.Mode.OPEN || mode == VFSBrowserSheet.Mode.OPEN_MULTIPLE) {
                        sheet.close(true);
                    }
                }
                return false;
            }
        });
        // in SAVE_AS a chosen file gives its name to the name input
        listView.getListViewSelectionListeners().add(new ListViewSelectionListener.Adapter() {
            @Override
            public void selectedItemChanged(ListView view, Object previousSelectedItem) {
                ListItem item = (ListItem) listView.getSelectedItem();
                if (mode == VFSBrowserSheet.Mode.SAVE_AS && item != null && item.getIcon() == fileIcon) {
                    nameInput.setText(item.getText());
                }
            }
        });

        BoxPane namePane = new BoxPane();
        namePane.getStyles().put("verticalAlignment", "center");
        namePane.add(new Label((String) sheetStrings.get("saveAs")));
        nameInput.setTextSize(40);
        namePane.add(nameInput);
        namePane.setVisible(mode == VFSBrowserSheet.Mode.SAVE_AS);

        PushButton okButton = new PushButton(sheetStrings.get("ok"));
        okButton.getButtonPressListeners().add(button -> sheet.close(true));
        PushButton cancelButton = new PushButton(sheetStrings.get("cancel"));
        cancelButton.getButtonPressListeners().add(button -> sheet.close(false));
        BoxPane buttonPane = new BoxPane();
        buttonPane.getStyles().put("horizontalAlignment", HorizontalAlignment.RIGHT);
        buttonPane.add(okButton);
        buttonPane.add(cancelButton);

        BoxPane content = new BoxPane(Orientation.VERTICAL);
        content.getStyles().put("fill", true);
        content.add(labelPane);
        content.add(browser);
        content.add(namePane);
        content.add(buttonPane);
        sheet.setContent(content);
    }

    /** Adds a component to the row above the browser. */
    public void addLabelComponent(Component component) {
        labelPane.add(component);
    }

    public Browser getBrowser() {
        return browser;
    }

    public boolean getShowHiddenFiles() {
        return showHiddenFiles;
    }

    public void setShowHiddenFiles(boolean showHiddenFiles) {
        this.showHiddenFiles = showHiddenFiles;
        browseTo(((VFSBrowserSheet) getComponent()).getRootDirectory());
    }

    /** Lists the sheet's root directory again and updates the folder buttons. */
    public void directoriesChanged() throws FileSystemException {
        VFSBrowserSheet sheet = (VFSBrowserSheet) getComponent();
        FileObject root = sheet.getRootDirectory();
        List<ListItem> items = new ArrayList<>(order);
        if (root != null) {
            for (FileObject child : root.getChildren()) {
                if (showHiddenFiles || !child.isHidden()) {
                    ListItem item = new ListItem(child.isFolder() ? folderIcon : fileIcon, child.getName().getBaseName());
                    item.setUserData(child);
                    items.add(item);
                }
            }
        }
        listView.setListData(items);
        pathLabel.setText(root == null ? "" : root.getName().getFriendlyURI());
        upButton.setEnabled(root != null && root.getParent() != null);
        homeButton.setEnabled(sheet.getHomeDirectory() != null);
    }

    /** Shows the file's folder and selects the file (in SAVE_AS its name goes to the name input). */
    public void setSelectedFile(FileObject file) throws FileSystemException {
        VFSBrowserSheet sheet = (VFSBrowserSheet) getComponent();
        FileObject parent = file.getParent();
        if (parent != null && (sheet.getRootDirectory() == null
            || !parent.getName().equals(sheet.getRootDirectory().getName()))) {
            sheet.setRootDirectory(parent);
        }
        List<?> items = listView.getListData();
        for (int i = 0; i < items.getLength(); i++) {
            if (((FileObject) ((ListItem) items.get(i)).getUserData()).getName().equals(file.getName())) {
                listView.setSelectedIndex(i);
            }
        }
        if (sheet.getMode() == VFSBrowserSheet.Mode.SAVE_AS) {
            nameInput.setText(file.getName().getBaseName());
        }
    }

    /** @return the files chosen when the sheet was last closed with OK. */
    public ImmutableList<FileObject> getSelectedFiles() {
        return selectedFiles;
    }

    /** Takes the choice when the sheet closes with OK; an empty choice keeps it open. */
    @Override
    public Vote previewSheetClose(Sheet sheet, boolean result) {
        if (result) {
            VFSBrowserSheet browserSheet = (VFSBrowserSheet) sheet;
            FileObject root = browserSheet.getRootDirectory();
            ArrayList<FileObject> files = new ArrayList<>();
            try {
                switch (browserSheet.getMode()) {
                    case SAVE_AS:
                        if (root != null && nameInput.getText().length() > 0) {
                            files.add(root.resolveFile(nameInput.getText()));
                        }
                        break;
                    case SAVE_TO:
                        ListItem item = (ListItem) listView.getSelectedItem();
                        if (item != null && item.getIcon() == folderIcon) {
                            files.add((FileObject) item.getUserData());
                        } else if (root != null) {
                            files.add(root);
                        }
                        break;
                    default:
                        Sequence<?> selectedItems = listView.getSelectedItems();
                        for (int i = 0; i < selectedItems.getLength(); i++) {
                            ListItem selected = (ListItem) selectedItems.get(i);
                            if (selected.getIcon() == fileIcon) {
                                files.add((FileObject) selected.getUserData());
                            }
                        }
                        break;
                }
            } catch (FileSystemException ex) {
                showError(ex);
                return Vote.DENY;
            }
            if (files.getLength() == 0) {
                return Vote.DENY;
            }
            selectedFiles = new ImmutableList<>(files);
        }
        return super.previewSheetClose(sheet, result);
    }

    private void browseTo(FileObject folder) {
        try {
            if (folder != null) {
                ((VFSBrowserSheet) getComponent()).setRootDirectory(folder);
            }
        } catch (FileSystemException ex) {
            showError(ex);
        }
    }

    private void showError(Exception ex) {
        Alert.alert(MessageType.ERROR, ex.getMessage(), (Sheet) getComponent());
    }

    private PushButton folderButton(String iconName, Object tooltip) {
        PushButton button = new PushButton(new ButtonData(Image.loadFromCache(TerraVFSBrowserSheetSkin.class.getResource(iconName))));
        button.setTooltipText((String) tooltip);
        button.getStyles().put("toolbar", true);
        return button;
    }

    private static Resources resources(Class<?> skinClass) {
        try {
            return new Resources(skinClass.getName());
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
