/*
 * Shows the JavaHelp user documentation in a Swing frame that is built on the first request and
 * then reused. The constructor registers ExternalLinkContentViewerUI as the content viewer UI, so
 * clicked mail, web and ftp links go to the system browser while other links render inside the
 * viewer. The public showHelp overloads map a topic to an id and call the private showHelp. That
 * method loads the helpset, viewer and frame once, sets the current id, and brings the frame
 * forward on the event queue. Closing the frame only hides it, so the next request shows the same
 * window.
 */
package com.mimerio.director.pivot;

import com.mimerio.director.pivot.dialogs.MessageDialog;
import com.mimerio.util.ClassUtil;
import com.mimerio.util.Environment;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.help.JHelpContentViewer;
import javax.help.SwingHelpUtilities;
import javax.help.plaf.basic.BasicContentViewerUI;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.plaf.ComponentUI;

import org.apache.pivot.wtk.media.Image;
import org.apache.pivot.wtk.media.Picture;

/**
 * This class manages the display of the JHelp user documentation.
 */
public final class HelpModule {

    /**
     * Format pattern whose %1$s is filled in showHelp with either the desktop or the web help
     * directory name.
     */
    private static final String ACTIAN_DIRECTOR_HELPSET_PATH = "help/%1$s/DirectorHelp.hs";
    private static final String DESKTOP_HELP_DIR = "Actian Director Help";
    private static final String WEB_HELP_DIR = "Actian Director Web Help";

    /**
     * These stay null until the first successful showHelp; helpFrame is set last, so a failure
     * part-way leaves it null and the next call retries the whole setup.
     */
    private JFrame helpFrame = null;
    private JHelp helpViewer = null;
    private HelpSet helpSet = null;

    // Initialize logger
    private static Logging logger = new Logging(HelpModule.class);

    /**
     * Custom <code>javax.help.plaf.basic.BasicContentViewerUI</code> class
     * that opens external links (mail, web and ftp) in the system browser
     * instead of the help viewer.
     */
    public static class ExternalLinkContentViewerUI extends BasicContentViewerUI {

        /**
         * Kept so hyperlinkUpdate can switch this viewer's cursor while the browser is being
         * opened.
         */
        private JHelpContentViewer viewer;

        /**
         * Swing UI factory hook: the look-and-feel machinery calls a static createUI with the
         * component, which must be a JHelpContentViewer for the cast to succeed.
         */
        public static ComponentUI createUI(JComponent x) {
            return new ExternalLinkContentViewerUI((JHelpContentViewer)x);
        }

        public ExternalLinkContentViewerUI(JHelpContentViewer viewer) {
            super(viewer);
            this.viewer = viewer;
            logger.info("ExternalLinkContentViewerUI constructor");
        }

        @Override()
        public void hyperlinkUpdate(HyperlinkEvent he) {
            logger.debug("ExternalLinkContentViewerUI.hyperlinkUpdate: event=%1$s", he);

            // Only clicks are redirected; ENTERED and EXITED events go straight to the default
            // handling below.
            if (he.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                try {
                    URL u = he.getURL();
                    String protocol = u.getProtocol();
                    // Case-insensitive, so "HTTP" and "http" both open externally; any other
                    // protocol, such as file or jar pages of the helpset, stays in the viewer.
                    if (protocol.equalsIgnoreCase("mailto") ||
                        protocol.equalsIgnoreCase("http") ||
                        protocol.equalsIgnoreCase("https") ||
                        protocol.equalsIgnoreCase("ftp") ||
                        protocol.equalsIgnoreCase("sftp")) {

                        // The finally block restores the default cursor even when doBrowse throws.
                        viewer.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        try {
                            logger.debug("External link browsing to: %1$s", u.toString());

                            AppUtil.doBrowse(u.toString());
                        } finally {
                            viewer.setCursor(Cursor.getDefaultCursor());
                        }
                        // Returning here skips super, so the viewer does not also try to load the
                        // external page.
                        return;
                    }
                }
                catch (Throwable t) {
                    // Any failure, including a null URL from getURL, is logged and the event then
                    // falls through to the default handler.
                    logger.except("Hyperlink activated in help", t);
                }

            }

            super.hyperlinkUpdate(he);
        }
    }

    /**
     * Constructor.
     */
    public HelpModule() {
        // Install the custom content viewer UI before the JHelp system is
        // instantiated.
        SwingHelpUtilities.setContentViewerUI(ExternalLinkContentViewerUI.class.getName());
    }

    /**
     * Where the help files are loaded from.
     */
    public enum HelpSource {
        Local, Online
    };

    public HelpSource preferredHelpSource = HelpSource.Local;
    public boolean allowInternetConnectivity = true;

    /**
     * A null from HelpTopic.fromString falls back to the top-level help topic instead of failing.
     */
    public void showHelp(String helpID) {
        HelpTopic topic = HelpTopic.fromString(helpID);
        if (topic == null)
            topic = HelpTopic.ACTIAN_DIRECTOR_HELP;
        showHelp(topic);
    }

    public void showHelp(HelpTopic topic) {
        showHelp(topic.getId(), HelpSource.Local);
    }

    /**
     * Show the help page associated with the given ID.
     */
    private void showHelp(String id, HelpSource source) {

        if (helpFrame == null) {
            try {
                // Make the help window look like an application window
                try {
                    // This changes the look and feel for the whole Swing side of the application;
                    // on failure it is only logged and help still opens with the current look and
                    // feel.
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                }
                catch (Exception e) {
                    logger.except("UIManager setLookAndFeel", e);
                }

                // The desktop directory is used only for a desktop app not launched through Web
                // Start; every other case uses the web directory.
                String helpHS = String.format(ACTIAN_DIRECTOR_HELPSET_PATH, (Environment.isDesktopApp() && !Environment.isWebStartApp()) ? DESKTOP_HELP_DIR : WEB_HELP_DIR);

                ClassLoader cl = ClassUtil.getClassLoader();
                // The helpset is looked up through the application's class loader, so the help
                // files are read as classpath resources.
                URL hsURL = HelpSet.findHelpSet(cl, helpHS);
                helpSet = new HelpSet(cl, hsURL);

                helpViewer = new JHelp(helpSet);

                initializeHelpFrame();
            }
            catch (Throwable e) {
                // Any setup failure is reported over the main window and the method stops without
                // navigating.
                MessageDialog.showException(AppUtil.getMainWindow(), Intl.getString("helpModuleCannotShowHelp"), e);
                return;
            }
        }

        helpViewer.setCurrentID(id);
        helpFrame.setVisible(true);
        // De-iconifying and raising are deferred to the event queue so they run after setVisible,
        // which restores a minimized help window on repeated requests.
        EventQueue.invokeLater(new Runnable() {
            @Override()
            public void run() {
                if (helpFrame.getState() == JFrame.ICONIFIED) {
                    helpFrame.setState(JFrame.NORMAL);
                }
                helpFrame.toFront();
                helpFrame.repaint();
            }
        });
    }

    /**
     * Initialize the help frame.
     */
    private void initializeHelpFrame() {
        helpFrame = new JFrame(Intl.getString("helpViewerTitle"));

        // Keep the help frame usable while modal dialogs are open
        helpFrame.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);

        // Set the icon image(s)
        ArrayList<BufferedImage> iconImages = new ArrayList<BufferedImage>();
        // Only Picture icons can supply a BufferedImage; other Pivot image types are skipped, so
        // the list can end up empty.
        for (org.apache.pivot.wtk.media.Image icon : AppUtil.getMainWindow().getIcons()) {
            if (icon instanceof Picture) {
                Picture pic = (Picture)icon;
                iconImages.add(pic.getBufferedImage());
            }
        }
        helpFrame.setIconImages(iconImages);

        // Resize the frame, add the help viewer
        helpFrame.setSize(1000, 800);
        // Requires helpViewer, which showHelp creates just before calling this method.
        helpFrame.getContentPane().add(helpViewer);

        // Set close operation so the user can come back later
        helpFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
    }
}
