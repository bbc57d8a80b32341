package com.mimerio.director.pivot;

import com.mimerio.UtilityOutputHandler;
import com.mimerio.util.Intl;

import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Bounds;
import org.apache.pivot.wtk.TextArea;

/**
 * Appends text to a TextArea on the UI thread. When the area's maximum length would be exceeded,
 * the oldest text is trimmed and a marker is kept at the start.
 */
public final class TextAreaCallback
        implements UtilityOutputHandler.LogTextCallback
{
    private final TextArea logTextArea;
    private final boolean replace;
    private final int maximumTextLength;
    private volatile boolean deletedMarkerAdded;

    private static final String DELETED_MARKER =
            Intl.getString ("utilityOutputDeletedMarker");

    public TextAreaCallback(TextArea logTextArea)
    {
        this(logTextArea, false);
    }

    public TextAreaCallback(TextArea logTextArea, boolean replace)
    {
        this.logTextArea = logTextArea;
        this.replace = replace;
        // The maximum length is read once, here.
        maximumTextLength = logTextArea.getMaximumLength ( );
        deletedMarkerAdded = false;
    }

    @Override
    public void displayNextText(final String nextText)
    {
        // Null or empty text queues nothing.
        if (nextText != null && ! nextText.isEmpty() )
        {
            ApplicationContext.queueCallback(new Runnable()
            {
                @Override
                public void run()
                {
                    int index = logTextArea.getCharacterCount ( );
                    if(index + nextText.length ( ) > maximumTextLength)
                    {
                        /**
                         * Delete at least as much text as was appended.  If we
                         * previously deleted text, we'll be one more character
                         * past the insertion point.  An extra two (or perhaps
                         * more) characters of text is deleted when we first
                         * cross over into a longer buffer length.
                         */
                        if (deletedMarkerAdded)
                        {
                            // The marker is already present, so trimming starts right after it.
                            // For text of length 10, 12 characters are removed.
                            int start = DELETED_MARKER.length ( );
                            int deleteLength = nextText.length ( ) + 2;
                            logTextArea.removeText (start, deleteLength);
                        }
                        else
                        {
                            // Marker length is added because the marker is inserted afterwards.
                            // With a 20-character marker and text of length 10, 32 characters are
                            // removed and 20 inserted, freeing 12.
                            int deleteLength = (nextText.length ( ) +
                                    DELETED_MARKER.length ( )) + 2;
                            logTextArea.removeText (0, deleteLength);
                            logTextArea.insertText (DELETED_MARKER, 0);
                            deletedMarkerAdded = true;
                        }
                        // Text is always appended at the end, measured after any trimming.
                        index = logTextArea.getCharacterCount ( );
                    }

                    // Each CR LF pair and each lone CR becomes LF, so "a\r\nb" becomes "a\nb".
                    logTextArea.insertText
                            (replace ? nextText.replaceAll ("\r\n?", "\n") : nextText,
                                    index);

                    // Queued separately so that it runs after the insertion.
                    ApplicationContext.queueCallback(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Scroll to make the end of the text visible.
                            int index = logTextArea.getCharacterCount ( );
                            Bounds bounds = logTextArea.getCharacterBounds(index);
                            logTextArea.scrollAreaToVisible(bounds);
                        }
                    });
                }
            });
        }
    }
}
