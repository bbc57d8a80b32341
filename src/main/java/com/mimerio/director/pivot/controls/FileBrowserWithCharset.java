package com.mimerio.director.pivot.controls;

import com.mimerio.director.pivot.dialogs.DialogUtil;
import com.mimerio.util.Environment;
import com.mimerio.util.Intl;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.Alert;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.FileBrowserSheet;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.Sheet;
import org.apache.pivot.wtk.SheetStateListener;
import org.apache.pivot.wtk.VerticalAlignment;
import org.apache.pivot.wtk.skin.terra.TerraFileBrowserSheetSkin;

/**
 * Subclass of FileBrowserSheet that allows selection of a charset to be used in
 * reading or writing a file.
 */
public class FileBrowserWithCharset extends FileBrowserSheet
{
  /**
   * Order matters: index 0 is always "US-ASCII" and index 1 is always the platform default, which
   * the constructor preselects.
   */
  private List<String> charsetChoices = new ArrayList<String>();
  private ListButton lb = new ListButton();

  private static final String ISO_8859_1 = "ISO-8859-1";
  private static final String UTF_8 = "UTF-8";

  /**
   * Constructs a FileBrowserSheet in OPEN mode with no instance set charset.
   */
  public FileBrowserWithCharset()
  {
    this(Mode.OPEN, null);
  }

  /**
   * Constructs a FileBrowserSheet in OPEN mode with a set instance charset.
   *
   * @param instCharsetName
   *          Set instance charset
   */
  public FileBrowserWithCharset(String instCharsetName)
  {
    this(Mode.OPEN, instCharsetName);
  }

  /**
   * Constructs a FileBrowserSheet in supplied mode with a set instance charset.
   *
   * @param mode
   *          One of the FileBrowserSheet.Mode values.
   * @param instCharsetName
   *          Set instance charset
   */
  public FileBrowserWithCharset(Mode mode, String instCharsetName)
  {
    super(mode);
    // Requires the Terra skin; any other skin makes this cast throw ClassCastException.
    TerraFileBrowserSheetSkin skin = (TerraFileBrowserSheetSkin) getSkin();
    BoxPane box = new BoxPane();
    box.getStyles().put("verticalAlignment", VerticalAlignment.CENTER);
    box.add(new Label(Intl.getString("localFileBrowser.charset")));

    Charset defaultCS = Charset.defaultCharset();
    String defaultName = defaultCS.name();
    charsetChoices.add("US-ASCII");
    charsetChoices.add(defaultName);
    // The instance charset is added only when it is not already in the list as the default,
    // ISO-8859-1 or UTF-8. For example, with default "UTF-8" and instance "ISO-8859-1", the list
    // is US-ASCII, UTF-8, ISO-8859-1.
    if (instCharsetName != null && !(instCharsetName.equals(defaultName))
        && !instCharsetName.equals(ISO_8859_1)
        && !instCharsetName.equals(UTF_8))
      charsetChoices.add(instCharsetName);
    if (!defaultName.equals(ISO_8859_1))
      charsetChoices.add(ISO_8859_1);
    if (!defaultName.equals(UTF_8))
      charsetChoices.add(UTF_8);
    lb.setListData(charsetChoices);
    // Preselects the platform default even when an instance charset was supplied.
    lb.setSelectedIndex(1);
    box.add(lb);
    skin.addComponent(box);

    // Show hidden files only on Windows
    getStyles().put("showHiddenFiles", Environment.isWindows());
  }

  /**
   * Returns the name of the selected charset
   *
   * @return String charset name
   */
  public String getCharsetName()
  {
    // Always one of the names placed in charsetChoices by the constructor.
    return (String) lb.getSelectedItem();
  }

  /**
   * Static method which allows a "Save As" FileBrowserWithCharset to be
   * opened.
   *
   * @param currentDirectory
   *          The directory to show first in the Save Prompt.
   *
   * @return The configured FileBrowserWithCharset, which will probably need to
   *         be modified to establish an initial selection or title text.
   */
  public static FileBrowserWithCharset saveAsDialog(File currentDirectory)
  {
    return saveAsDialog(currentDirectory, null);
  }

  /**
   * Static method which allows a "Save As" FileBrowserWithCharset to be
   * opened.
   *
   * @param currentDirectory
   *          The directory to show first in the Save Prompt.
   * 
   * @param instCharsetName
   *          Set instance charset
   * 
   * @return The configured FileBrowserWithCharset, which will probably need to
   *         be modified to establish an initial selection or title text.
   */
  public static FileBrowserWithCharset saveAsDialog(File currentDirectory,
      String instCharsetName)
  {
    FileBrowserWithCharset fb = new FileBrowserWithCharset(Mode.SAVE_AS,
        instCharsetName);
    // The sheet starts in this directory; callers still need to set an initial selection or title
    // text.
    fb.setRootDirectory(currentDirectory);
    // We need to check for overwrites when the user clicks OK
    fb.getSheetStateListeners().add(
        new SheetStateListener.Adapter()
        {
          // Both flags belong to this one sheet and live across its close attempts.
          // okayToOverwrite is never reset, so after one "Yes" every later OK closes without
          // asking again.
          boolean showingOverwriteConfirmation = false;
          boolean okayToOverwrite = false;

          @Override
          public Vote previewSheetClose(final Sheet sheet, boolean result)
          {
            // While the Yes/No alert is open, every close attempt is refused, including another OK
            // click.
            if (showingOverwriteConfirmation)
              // We are already asking whether to overwrite -- keep the
              // sheet open until that is answered.
              return Vote.DENY;
            else if (result && !okayToOverwrite)
            {
              FileBrowserWithCharset fb = (FileBrowserWithCharset) sheet;
              FileBrowserSheet.Mode mode = fb.getMode();
              Vote vote = null;
              if (mode == Mode.SAVE_AS || mode == Mode.SAVE_TO)
              {
                File f = fb.getSelectedFile();
                // A null selection or a file that does not exist yet closes without a prompt.
                if (f != null && f.exists())
                {
                  // Show a warning about over-writing.
                  showingOverwriteConfirmation = true;
                  Alert alert = new Alert(MessageType.QUESTION, Intl.formatString("saveFilePrompt.overwrite", f.getPath()), null);
                  // Replace the default option with Yes/No choices
                  Alert.OptionSequence options = alert.getOptions();
                  // Removes the alert's single default option, so "Yes" becomes index 0 and "No"
                  // index 1, matching the switch below.
                  options.remove(0, 1);
                  options.add(Intl.getString("saveFilePrompt.yes"));
                  options.add(Intl.getString("saveFilePrompt.no"));
                  alert.setSelectedOptionIndex(0); // Yes to save
                  alert.setPreferredWidth(400);
                  DialogUtil.openChildDialog(alert, sheet,
                      new DialogCloseListener()
                      {
                        @Override
                        public void dialogClosed(Dialog dialog, boolean modal)
                        {
                          Alert alert = (Alert) dialog;
                          int index = alert.getSelectedOptionIndex();
                          // Cleared before fb.close(true), because that call re-enters
                          // previewSheetClose and would otherwise be denied.
                          showingOverwriteConfirmation = false;

                          switch (index)
                          {
                          case 0:
                          // Yes, overwrite it
                            okayToOverwrite = true;
                            fb.close(true);
                            break;
                          default:
                            break;
                          }
                        }
                      });
                  // The sheet stays open until the confirmation dialog
                  // has been answered
                    vote = okayToOverwrite ? Vote.APPROVE : Vote.DENY;
                  }
                }
              // vote stays null for non-save modes or a file that does not exist, and both
              // approve.
              return vote == null ? Vote.APPROVE : vote;
            }
            else
              return Vote.APPROVE;
          }
        });

    return fb;
  }
}
