package com.mimerio.director.pivot;

import com.mimerio.director.pivot.dialogs.DialogUtil;
import com.mimerio.director.pivot.dialogs.MessageDialog;
import com.mimerio.util.ClassUtil;
import com.mimerio.util.Environment;
import com.mimerio.util.GraphicsUtil;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;
import com.mimerio.util.NumericUtil;

import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.pivot.beans.BXMLSerializer;
import org.apache.pivot.serialization.SerializationException;
import org.apache.pivot.util.Resources;
import org.apache.pivot.util.concurrent.TaskExecutionException;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.Mouse;
import org.apache.pivot.wtk.Point;
import org.apache.pivot.wtk.Window;
import org.apache.pivot.wtk.media.Image;
import org.apache.pivot.wtk.media.Picture;

/**
 * Utility functions used by multiple Monitoring application modules.
 *
 */
public class AppUtil
{
    /**
     * Static state set by init. getMainWindow, readObject, the alert helpers and the other methods
     * that use appObject or resources need init to have run first. Until then appObject is null.
     */
    private static DirectorMain appObject = null;        // Calling app.
    private static String resourcePath;                 // Name of resource subdirectory.
    private static Resources resources = null;

    /** Indicates application is shutting down. */
    private static volatile boolean exiting = false;

    /** Indicates running as a desktop app, and running on Windows OS. */
    private static boolean isDesktopApp = Environment.isDesktopApp();
    /**
     * Both platform flags are read once, when the class loads.
     */
    private static boolean isWindows = Environment.isWindows();

    /** Standard ASCII character set. */
    public static final Charset asciiCharset = StandardCharsets.US_ASCII;
    /** Standard UTF-8 character set. */
    public static final Charset utf8Charset  = StandardCharsets.UTF_8;

    private static final Logging log = new Logging(AppUtil.class);

    /**
     * Initialize utility class.
     *
     * @param appObj        Application object, containing metadata for UI.
     * @param resPath       Name of resource subdirectory for app.
     */
    public static void init(DirectorMain appObj, String resPath)
    {
        appObject    = appObj;
        resourcePath = resPath;
        // The Intl source must be a Pivot Resources object, or this cast fails. The same resources
        // localize every BXML file read here.
        resources    = (Resources) Intl.getSource();
        // Set default "exiting" flag value.
        log.debug("init: \"exiting\" = %1$s, resetting to false", exiting);
        // Clears a flag left set by an earlier shutdown, so that after a later init in the same
        // JVM, restoreCursor resets the cursor again.
        exiting = false;
    }

    /**
     * Returns application object that was set when "init" was called.
     */
    public static DirectorMain getAppObject()
    {
        return appObject;
    }

    /**
     * Returns Application main window.
     *
     * @return                  Main window.
     */
     public static Window getMainWindow()
     {
         return appObject.mainWindow;
     }

    /**
     * Indicates that application is shutting down, to prevent shutdown from
     * producing exceptions.
     */
    public static void setExiting()
    {
        // The field is volatile, so once this is set on a shutdown thread, restoreCursor on any
        // thread sees it.
        exiting = true;
        log.debug("set \"exiting\" to true");
    }

    /**
     * Indicates if currently running a debug build or not.
     *
     * @return                  true = debug build version
     */
     public static boolean isDebugBuild()
     {
         return appObject.isDebugBuild();
     }

    /**
     * Loads image from images subdirectory.
     *
     * @param imageName                     Name of image resource.
     *
     * @return                              Image type from Pivot.
     */
    public static Image loadImage(String imageName)
    {
        ClassLoader classLoader = ClassUtil.getClassLoader();
        // Images live under "images/" on the class path, so "x.png" resolves to "images/x.png".
        URL imageURL = classLoader.getResource("images/" + imageName);
        ApplicationContext.ResourceCacheDictionary resourceCache = ApplicationContext.getResourceCache();
        // The Pivot resource cache is keyed by URL, so repeated loads of one image share one
        // instance. Only successful loads are cached.
        Image image = (Image) resourceCache.get(imageURL);
        if (image == null) {
            try {
                image = Image.load(imageURL);
            } catch (TaskExecutionException exception) {
                // Load failures become unchecked, so callers need no throws clause.
                throw new RuntimeException(exception);
            }
            resourceCache.put(imageURL, image);
        }

        return image;
    }

    /**
     * Loads script content from specified resource within the project file structure.
     *
     * @param filePath                      Relative path within app, using slash separator.
     *
     * @return                              Script content.
     */
    public static String loadScript(String filePath)
    {
        return getStreamText(ClassUtil.getClassLoader().getResourceAsStream(filePath),
                             AppUtil.utf8Charset);
    }

    /**
     * Retrieves BufferedImage, from Pivot cache if previously read, so that
     * different displays of the same image don't need to reread the
     * file or refetch the image data.
     *
     * @param imageName         Resource name of image.
     *
     * @return                  BufferedImage for caller.
     */
    public static BufferedImage getBufferedImage(String imageName)
    {
        // Retrieve associated resource.
        Image img = AppUtil.loadImage(imageName);
        // Only a Picture carries a BufferedImage. Other Image kinds are rejected with a localized
        // message.
        if (img instanceof Picture) {

            return ((Picture) img).getBufferedImage();
        } else {

            // Convert to error message.
            throw new IllegalArgumentException(Intl.formatString("errorWrongImageFormat", imageName));
        }
    }


    /**
     * Creates a Pivot image which consists of the specified
     * base (background) image overlaid with the specified
     * (partly or fully transparent) overlay image.
     *
     * @param baseName          Name of base image.
     * @param overlayName       Name of overlayed image.
     * @return                  Overlayed Pivot image.
     */
    public static Image createOverlayImage(String baseName, String overlayName)
    {
        BufferedImage base    = AppUtil.getBufferedImage(baseName);
        BufferedImage overlay = AppUtil.getBufferedImage(overlayName);

        BufferedImage combined = GraphicsUtil.createOverlayImage(base, overlay);

        // Create from an overlayed image.
        return new Picture(combined);
    }


    /**
     * Returns InputStream for reading file text from associated
     * application package, in path relative to the resource subdirectory.
     *
     * @param name              Name of app resource file.
     *              
     * @return                  InputStream for reading remaining text.
     */
    public static InputStream getResourceAsStream(String name)
    {
        // Example: with resourcePath "res", the name "license.txt" becomes "res/license.txt". The
        // class loader returns null when no such resource exists.
        String fullName = String.format("%1$s/%2$s", resourcePath, name);
        ClassLoader classLoader = ClassUtil.getClassLoader();

        return classLoader.getResourceAsStream(fullName);
    }

    /**
     * Returns entire content of file, assumed to be provided as an
     * application package, in path relative to the resource subdirectory.
     * Should only be used for ASCII files, otherwise, should call
     * getFileResourceText(name, charset) instead.
     *
     * @param name              Name of app resource file, with relative path.
     *
     * @return                  Entire contents of file, or empty string if error.
     */
    public static String getFileResourceText(String name)
    {
        InputStream stream = getResourceAsStream(name);
        return stream == null ? "" : getStreamText(stream);
    }


    /**
     * Returns entire content of file, assumed to be provided as an
     * application package, in path relative to the resource subdirectory.
     *
     * @param name              Name of app resource file, with relative path.
     * @param charset           Charset for file.
     *           
     * @return                  Entire contents of file, or empty string if error.
     */
    public static String getFileResourceText(String name, Charset charset)
    {
        InputStream stream = getResourceAsStream(name);
        return stream == null ? "" : getStreamText(stream, charset);
    }


    /**
     * Returns entire content of file, non-null if successful, and null if not found.  Should
     * only be used for ASCII files, otherwise, should call getFileText(name, charset)
     * instead.
     *
     * @param name              Name of file, with path.
     *                         
     * @return                  Entire contents of file, or null if not found.
     */
    public static String getFileText(String name)
    {
        return getFileText(name, asciiCharset);
    }


    /**
     * Returns entire content of file, non-null if successful, and null if not found.
     *
     * @param name              Name of file, with path.
     * @param charset           Charset for file.
     *                        
     * @return                  Entire contents of file, or null if not found.
     */
    public static String getFileText(String name, Charset charset)
    {
        // Only a file that is missing or cannot be opened gives null. A read error after opening
        // gives an empty string from getStreamText.
        try {
            FileInputStream fis = new FileInputStream(name);
            return getStreamText(fis, charset);
        } catch (FileNotFoundException fnfe) {
            log.info(fnfe.getMessage());
            return null;
        }
    }


    /**
     * Returns entire content from stream, opened prior to calling this method.
     * Should only be used for ASCII files, otherwise, should call getStreamText(strm, charset)
     * instead.
     *
     * @param stream            Input stream, opened prior to the call.
     *
     * @return                  Entire content of stream.
     */
    public static String getStreamText(InputStream stream)
    {
        return getStreamText(stream, asciiCharset);
    }


    /**
     * Returns entire content from stream, opened prior to calling this method.
     *
     * @param stream            Input stream, opened prior to the call.
     * @param charset           Charset for file.
     *
     * @return                  Entire content of stream, or empty string if error.
     */
    public static String getStreamText(InputStream stream, Charset charset)
    {
        try {
            // Round up to next power of two, and allocate enough room for full file.
            int size = NumericUtil.roundUpPowerTwo(stream.available());
            char [] chars = new char[size];
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset), chars.length);
            StringBuilder buf = new StringBuilder(size);
            int len;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((len = reader.read(chars, 0, chars.length)) > 0) {
                buf.append(chars, 0, len);
            }
            // Closing the reader also closes the caller's stream. On an IOException the result is
            // an empty string, never null.
            reader.close();
            return buf.toString();
        } catch (IOException ioe) {
            log.except(ioe);
            return "";
        } finally {
            try {
                stream.close();
            } catch (IOException ioe) {
                log.except(ioe);
            }
        }
    }


    /**
     * Reads BXML file, returning object as root of its graph.
     * The deserialized object uses the application resources for localization.
     *
     * @param name                          Name of BXML file, relative to application class.
     *
     * @return                              Object graph constructed from XML file.
     */
    public static Object readObject(String name)
    {
        return readObject(name, null);
    }

    /**
     * Reads BXML file, returning object as root of its graph.
     * The deserialized object uses the application resources for localization.
     * Includes associated object to bind component controller
     * to BXML file for association with handlers.
     *
     * @param name                          Name of BXML file, relative to application class.
     * @param bindObj                       Associated object, used to bind controller.
     *
     * @return                              Object graph constructed from XML file.
     */
    public static Object readObject(String name, Object bindObj)
    {
        return readObject(name, bindObj, null);
    }

    /**
     * Reads BXML file, returning object as root of its graph.
     * The deserialized object uses the application resources for localization.
     * Includes associated object to bind component controller
     * to BXML file for association with handlers.
     *
     * @param name                          Name of BXML file, relative to application class.
     * @param bindObj                       Associated object, used to bind controller.
     * @param bindType                      Class to be bound to, null to use object class.
     *
     * @return                              Object graph constructed from XML file.
     */
    public static Object readObject(String name, Object bindObj, Class<?>bindType)
    {
        BXMLSerializer serializer = new BXMLSerializer();
        serializer.setResources(resources);

        Object obj = null;
        try {
            // The file is looked up beside the class of the app object, so "about" loads
            // "about.bxml" from that class's package. Both checked exceptions become unchecked, so
            // a missing or malformed BXML file fails the caller outright.
            obj = serializer.readObject(appObject.getClass().getResource(String.format("%1$s.bxml", name)),
                                        resources);
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        } catch (SerializationException sere) {
            throw new RuntimeException(sere);
        }

        // Bind user object to its class and superclass fields.
        if (bindObj != null) {
            if (bindType == null) {
                bindType = bindObj.getClass();
            }

            // Bind object to superclass fields.
            for (; bindType != Object.class;
                 bindType = bindType.getSuperclass()) {
                serializer.bind(bindObj, bindType);
            }
        }

        return obj;
    }

    /**
     * Sets styles in component, requiring exception handling.
     *
     * @param comp                      Component to receive new styles.
     * @param style                     String with styles to set.
     */
    public static void setStyles(Component comp, String style)
    {
        try {
            // A style string that fails to parse is logged and rethrown unchecked.
            comp.setStyles(style);
        } catch (SerializationException sere) {
            log.except(sere);
            throw new RuntimeException(sere);
        }
    }


    /**
     * Sets cursor to wait state.  The component to be tied to the capture
     * is based on main window display.
     *
     * @return                      Previous cursor, or null if mouse was not captured.
     */
    public static Cursor setWaitCursor()
    {
        return setWaitCursor(getMainWindow());
    }

    /**
     * Sets cursor to wait state.  The component to be tied to the capture
     * is based on the specified component's display; nothing is captured
     * if no component is provided.
     *
     * @param capture               Component to use as display for capture.
     *
     * @return                      Previous cursor, or null if mouse was not captured.
     */
    public static Cursor setWaitCursor(Component capture)
    {
        Cursor     cursor  = null;
        Component display = null;
        if (capture != null) {
            // Find the display, by scanning up to the root of the display.
            display = capture.getDisplay();
            Point ptMouse = null;
            // Walks up from the display to the first component that reports a mouse location. If
            // none does, display ends as null and nothing is captured.
            while (display != null) {
                ptMouse = display.getMouseLocation();
                if (ptMouse != null) {
                    break;
                }
                display = display.getParent();
            }
        }
        if  (display != null) {
            try {
                // If the capture fails with IllegalStateException, the error is only logged and
                // null is returned, so a later restoreCursor does nothing.
                Mouse.capture(display);
                cursor = Mouse.getCursor();
                Mouse.setCursor(Cursor.WAIT);
            } catch (IllegalStateException ise) {
                log.error("Unable to capture mouse to set wait cursor: %1$s", ise.getMessage());
            }
        }
        // Callers pass this result to restoreCursor. Null means there is nothing to undo.
        return cursor;
    }

    /**
     * Restores cursor to saved state, releasing mouse.
     *
     * @param cursor                Cursor to restore, or null if not captured.
     */
    public static void restoreCursor(Cursor cursor)
    {
        log.debug("restoreCursor: cursor=%1$s, exiting=%2$s, capturer=%3$s", cursor, exiting, Mouse.getCapturer());
        // A null cursor or no current capturer means there is nothing to restore or release.
        if (cursor != null  &&  Mouse.getCapturer() != null) {
            // In a desktop app, if called when the application is shutting down, can cause an exception.  Ignore.
            if (!exiting  ||  !isDesktopApp) {
                Mouse.setCursor(cursor);
                Mouse.release();
            }
        }
    }

    /**
     * Invokes OS-specific command for opening file.
     *
     * @param f                         File to be opened.
     */
    public static void doOpen(File f)
    {
        log.debug("doOpen: %1$s", f.getPath());

        // A missing file is only logged. A SecurityException is also only logged, while an
        // IOException from the launch is shown to the user.
        if (f.exists()) {
            try {
                // Windows opens the file through its registered handler via rundll32. Other
                // systems use Desktop.open.
                if (isWindows) {
                    Runtime.getRuntime().
                    exec(String.format("rundll32 url.dll,FileProtocolHandler \"%1$s\"",
                                       f.getPath()));
                } else {
                    Desktop.getDesktop().open(f);
                }
            } catch (SecurityException exception) {
                log.error("SecurityException trying to open '%1$s'", f.getPath());
            } catch (IOException exception) {
                MessageDialog.showException(appObject.mainWindow,
                                            new Exception(Intl.formatString("errorUnableToOpenFile",
                                                          f.getPath()),
                                            exception));
            }
        } else {
            log.error("File '%1$s' does not exist.", f.getPath());
        }
    }

    /**
     * Launches specified browser URL, selected from the list of URLs.
     *
     * @param website                   Selected target browser site.
     */
    public static void doBrowse(WellKnownWebsite website)
    {
        doBrowse(website.getUrl());
    }

    /**
     * Launches specified browser URL, opening default browser from desktop.
     *
     * @param browseURL                     URL to be opened.
     */
    public static void doBrowse(String browseURL)
    {
        Desktop   desktop = Desktop.getDesktop();

        log.debug("doBrowse: %1$s", browseURL);

        try {
            // A malformed URL string is treated as a programming error and thrown unchecked. Only
            // a failure to launch the browser reaches the user, as a dialog.
            URL url = new URL(browseURL);
            log.debug("URL = %1$s", url);
            URI uri = url.toURI();
            log.debug("URI = %1$s", uri);
            desktop.browse(uri);
        } catch (MalformedURLException exception) {
            throw new RuntimeException(exception);
        } catch (URISyntaxException exception) {
            throw new RuntimeException(exception);
        } catch (IOException exception) {
            MessageDialog.showException(appObject.mainWindow,
                                        new Exception(Intl.formatString("errorUnableToOpenURL",
                                                                        browseURL),
                                                      exception));
        }
    }

    /**
     * Generates an error message box, saying exactly what went wrong.
     * Uses main window as owner.
     *
     * @param messageOrKey              Text to be displayed/ID of text.
     */
    public static void error(String messageOrKey)
    {
        alert(MessageType.ERROR, messageOrKey);
    }

    /**
     * Generates an error message box, saying exactly what went wrong.
     *
     * @param messageOrKey      Text to be displayed/ID of text.
     * @param ownerWindow       Owning window.
     */
    public static void error(String messageOrKey, Window ownerWindow)
    {
        alert(MessageType.ERROR, messageOrKey, ownerWindow);
    }

    /**
     * Generates a warning message box, saying exactly what was ignored, and why.
     * Uses main window as owner.
     *
     * @param messageOrKey      Text to be displayed/ID of text.
     */
    public static void warning(String messageOrKey)
    {
        alert(MessageType.WARNING, messageOrKey);
    }

    /**
     * Generates a warning message box, saying exactly what was ignored, and why.
     *
     * @param messageOrKey      Text to be displayed/ID of text.
     * @param ownerWindow       Owning window.
     */
    public static void warning(String messageOrKey, Window ownerWindow)
    {
        alert(MessageType.WARNING, messageOrKey, ownerWindow);
    }

    /**
     * Generates a question message box, asking the user a question.
     * Uses main window as owner.
     *
     * @param messageOrKey      Text to be displayed/ID of text.
     */
    public static void question(String messageOrKey)
    {
        alert(MessageType.QUESTION, messageOrKey);
    }

    /**
     * Generates a question message box, asking the user a question.
     *
     * @param messageOrKey      Text to be displayed/ID of text.
     * @param ownerWindow       Owning window.
     */
    public static void question(String messageOrKey, Window ownerWindow)
    {
        alert(MessageType.QUESTION, messageOrKey, ownerWindow);
    }

    /**
     * Generates informational message box, advising user of status of operation.
     * Uses main window as owner.
     *
     * @param messageOrKey      Text to be displayed/ID of text.
     */
    public static void info(String messageOrKey)
    {
        alert(MessageType.INFO, messageOrKey);
    }

    /**
     * Generates informational message box, advising user of status of operation.
     *
     * @param messageOrKey      Text to be displayed/ID of text.
     * @param ownerWindow       Owning window.
     */
    public static void info(String messageOrKey, Window ownerWindow)
    {
        alert(MessageType.INFO, messageOrKey, ownerWindow);
    }

    /**
     * Displays simple message of given type, either determining text from intl file, or using
     * string literal.  Uses main window as owner.
     *
     * @param msgType           Type of message, e.g. ERROR.
     * @param messageOrKey      Text to be displayed/ID of text.
     */
    private static void alert(MessageType msgType, String messageOrKey)
    {
        // Needs init to have run, since the owner is the main window of appObject.
        alert(msgType, messageOrKey, appObject.mainWindow);
    }

    /**
     * Displays simple message of given type, either determining text from intl file, or using
     * string literal.
     *
     * @param msgType           Type of message, e.g. ERROR.
     * @param messageOrKey      Text to be displayed/ID of text.
     * @param ownerWindow       Owning window.
     */
    private static void alert(MessageType msgType, String messageOrKey, Window ownerWindow)
    {
        DialogUtil.showSimpleAlert(msgType, messageOrKey, ownerWindow);
    }


    /**
     * Calls help module to display help topic.
     *
     * @param topic         Help topic.
     */
    public static void showHelp(HelpTopic topic)
    {
        appObject.helpModule.showHelp(topic);
    }

    /**
     * Converts a Pivot Map to a Java Map
     *
     * @param <K> key type
     * @param <V> value type
     * @param inputMap Pivot map in
     * @return Java map out
     */
    public static <K, V> Map<K, V> convertMap(org.apache.pivot.collections.Map<K, V> inputMap) {
        Map<K, V> outputMap = new HashMap<K, V>();
        // Iterating a Pivot Map yields its keys. The HashMap keeps no key order.
        for (K key : inputMap) {
            outputMap.put(key, inputMap.get(key));
        }
        return outputMap;
    }
}
