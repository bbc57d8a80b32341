/*
 * Keeps a Pivot TextPane syntax-colored by replacing its document with colored TextSpans built
 * from parser tokens, with each line in its own Paragraph. Character and document events from the
 * pane go to needsRebuilding, which absorbs small edits or reparses only the edited paragraph on a
 * short UI-thread timer. Other edits go through DelayedWorker to the single BackgroundWorker,
 * which builds a whole new document on a work thread. The finished document is installed on the UI
 * thread only if the pane's text still equals the text that was parsed. The static nodeData map
 * links spans to their tokens and marks built documents, so documentChanged can tell the
 * colorizer's own documents from others.
 */
package com.mimerio.director.pivot;

import com.mimerio.parser.Parser;
import com.mimerio.parser.Token;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Environment;
import com.mimerio.util.Logging;
import com.mimerio.util.QueuedThread;

import java.awt.Color;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.TextPane;
import org.apache.pivot.wtk.TextPaneCharacterListener;
import org.apache.pivot.wtk.TextPaneListener;
import org.apache.pivot.wtk.TextPaneSelectionListener;
import org.apache.pivot.wtk.text.Document;
import org.apache.pivot.wtk.text.Element;
import org.apache.pivot.wtk.text.Node;
import org.apache.pivot.wtk.text.Paragraph;
import org.apache.pivot.wtk.text.TextNode;
import org.apache.pivot.wtk.text.TextSpan;

/**
 * Registers for all three pane listener kinds in the constructor; only the document and character
 * callbacks do any work.
 */
public class SyntaxColorizer implements TextPaneCharacterListener,
                                        TextPaneSelectionListener,
                                        TextPaneListener
{
    private static Logging logger = new Logging(SyntaxColorizer.class);

    /**
     * User data of document nodes, which Pivot 2.0.5 nodes cannot carry: the Token of a span, and
     * TRUE for a document built by buildDocument.
     */
    private static final Map<Node, Object> nodeData = Collections.synchronizedMap(new WeakHashMap<Node, Object>());

    private TextPane textPane;
    private QueuedThread workThread;
    private BackgroundWorker worker;

    /**
     * The document most recently installed by the worker's UI callback; documentChanged compares
     * the pane's document with it to avoid rebuilding its own output.
     */
    private volatile Document coloredDocument = null;
    /**
     * True from when a paragraph reparse is scheduled until that reparse finishes; while set,
     * needsRebuilding absorbs every edit.
     */
    private volatile boolean rebuildingPartialDocument = false;

    /**
     * Context structure used by buildPartialDocument.
     */
    public static class Context
    {
        /**
         * Tokenizing parser over the text being colored; buildPartialDocument drains it until
         * getNextToken returns null.
         */
        Parser parser;
        Document currentDocument;
        /**
         * Document slot where makeNewParagraph inserts its next paragraph; it advances by one
         * after each insert.
         */
        int indexIntoDocument;
        Element currentParagraph;
        /**
         * Slot within currentParagraph for the next span, reset to 0 by makeNewParagraph.
         */
        int indexIntoParagraph;
        /**
         * When non-null, buildPartialDocument polls its isInterrupted flag before each token and
         * gives up with null; a null worker lets the build run to the end.
         */
        BackgroundWorker worker;

        public Context(String text, BackgroundWorker worker)
        {
            parser = new Parser(text);
            parser.setTokenizing(true); // keep whitespace and comments
            this.worker = worker;
        }

        public void makeNewSpan(Token token, String text, Color color)
        {
            TextSpan newSpan = new TextSpan(text);
            // Records the token so needsRebuilding can later test the span's text against the
            // token type's pattern; the weak map drops the entry once the span is no longer
            // referenced.
            nodeData.put(newSpan, token);
            currentParagraph.insert(newSpan, indexIntoParagraph++);
            newSpan.setForegroundColor(color);
        }

        public void makeNewParagraph()
        {
            // currentDocument must be set before this call, which is why buildDocument sets it
            // before making the first paragraph.
            currentParagraph = new Paragraph();
            indexIntoParagraph = 0;
            currentDocument.insert(currentParagraph, indexIntoDocument++);
        }
    }

    public SyntaxColorizer(TextPane textPane)
    {
        this.textPane = textPane;

        textPane.getTextPaneListeners().add(this);
        textPane.getTextPaneCharacterListeners().add(this);
        textPane.getTextPaneSelectionListeners().add(this);

        // One work thread and one worker per colorizer, reused for every rebuild.
        workThread = new QueuedThread();
        worker = new BackgroundWorker();
    }

    /**  BEGIN:  TextPaneListener overrides
     *
     */

    @Override
    public void documentChanged(TextPane textPane, Document previousDocument)
    {
        Document currentDocument = textPane.getDocument();
        // The worker's UI callback sets coloredDocument just before setDocument, so its own
        // installs do not trigger another rebuild.
        if (currentDocument != coloredDocument && currentDocument != null)
        {
            Object documentFlag = nodeData.get(currentDocument);
            // The TRUE flag is consumed on first sight: the document is skipped once and its entry
            // removed, so setting the same document again later does rebuild it.
            if (documentFlag != null && documentFlag instanceof Boolean && (Boolean) documentFlag == Boolean.TRUE)
            {
                logger.info("documentChanged:  skipping rebuild because document flag set to true");
                nodeData.remove(currentDocument);
                return;
            }
            logger.debug("document changed -> rebuilding");
            // Constructing the DelayedWorker queues it; index 0 with count -1 is the same pair
            // start uses for a full parse.
            new DelayedWorker(textPane, true, 0, -1, null);
        }
    }

    @Override
    public void editableChanged(TextPane textPane)
    {

    }

    /**  END:  TextPaneListener overrides
     *
     */

    /**  BEGIN:  TextPaneSelectionListener overrides
     *
     */

    @Override
    public void selectionChanged(TextPane textPane,
                                 int previousSelectionStart, int previousSelectionLength)
    {
        ;
    }

    /**  END:  TextPaneSelectionListener overrides
     *
     */

    private class DelayedWorker implements Runnable
    {
        private TextPane textPane;
        private boolean insert;
        private int index;
        private int count;
        private Context context;

        /**
         * Creating the object is enough, because the constructor queues it on the UI thread;
         * callers discard the reference.
         */
        public DelayedWorker(TextPane textPane, boolean insert, int index, int count, Context context)
        {
            this.textPane = textPane;
            this.insert = insert;
            this.index = index;
            this.count = count;
            this.context = context;
            ApplicationContext.queueCallback(this);
        }

        @Override
        public void run()
        {
            // Text is read when the callback runs rather than when the event fired, so edits made
            // in between are included; a null text starts no work.
            String currentText = textPane.getText();
            if (currentText != null)
                worker.start(insert, index, count, currentText, context);
        }
    }

    /**
     * Returns false when an edit is absorbed or handed to a paragraph reparse, true when a full
     * rebuild is needed. Only single-character edits in a non-empty document are examined.
     * Example: pasting three characters gives count 3, which goes straight to true unless a
     * paragraph reparse is pending.
     */
    private boolean needsRebuilding(TextPane textPane, boolean insert, int index, int count)
    {
        // The pending reparse rereads its paragraph's text when it runs, so edits are not examined
        // here.
        if (rebuildingPartialDocument)
            return false;

        Document doc = textPane.getDocument();
        if (count == 1 && doc != null && doc.getCharacterCount() > 0)
        {
            // An edit past the end cannot be located in the document; e.g. index 9 in a
            // 9-character document gives 10 > 9 and asks for a full rebuild.
            if (index + count > doc.getCharacterCount())
                return true;
            // For a text node, its parent element is the node checked and recolored below; for an
            // element, its whole nested text is used.
            Node currentNode = doc.getDescendantAt(index);
            Element parentNode = null;
            String currentText = null;
            if (currentNode instanceof TextNode)
            {
                TextNode textNode = (TextNode) currentNode;
                parentNode = textNode.getParent ( );
                currentText = textNode.getText ( );
            }
            else
            {
                parentNode = (Element) currentNode;
                currentText = getText(parentNode);
            }
            // Short circuit path:  typing into whitespace
            if (insert)
            {
                // A typed whitespace character is absorbed with no recoloring, even when it lands
                // inside a longer span.
                int nodeIndex = index - currentNode.getDocumentOffset ( );
                char ch = currentNode.getCharacterAt (nodeIndex);
                if (Character.isWhitespace (ch))
                    return false;
            }
            // Determine if we can short-circuit
            if (parentNode instanceof TextSpan)
            {
                // If the span's edited text still fully matches the pattern of its recorded token
                // type, the span's color is still right.
                Token token = (Token) nodeData.get(parentNode);
                if (token != null)
                {
                    Pattern pattern = token.type.getPattern ( );
                    Matcher matcher = pattern.matcher (currentText);
                    if (matcher.matches ( ))
                    // Whole text still matches
                        return false;
                }
            }
            // Otherwise the node's text is tokenized on its own; when it forms exactly one token,
            // only the color may need updating: it is set directly if the node had none and left
            // alone if it already matches.
            Parser parser = new Parser(currentText);
            parser.setTokenizing(true); // keep whitespace and comments
            Token firstToken = parser.getNextToken();
            Color currentColor = parentNode.getForegroundColor ( );
            if (firstToken != null && firstToken.getText ( ).equals (currentText))
            {
                if (currentColor == null)
                {
                    parentNode.setForegroundColor (firstToken.getColor ( ));
                    return false;
                }
                if (firstToken.getColor ( ).equals (currentColor))
                    return false;
                parser.pushBack(firstToken);
            }
            // An insertion that changes the token split reparses only the enclosing paragraph; a
            // removal falls through to a full rebuild.
            if (insert)
            {
                // Set before scheduling so edits in the next 10 ms are absorbed; the callback's
                // finally block clears it even if the reparse throws.
                rebuildingPartialDocument = true;
                /**
                 * Go up the parent chain until the parent is a Paragraph
                 */
                while (!(parentNode instanceof Paragraph))
                    parentNode = parentNode.getParent();
                /**
                 * Now reparse this paragraph.
                 */
                String paragraphText = getText(parentNode);
                // This parser is replaced when the callback runs; the null worker means the
                // reparse cannot be interrupted.
                final Context context = new Context(paragraphText, null);
                context.currentDocument = doc;
                // The callback recomputes this slot because paragraphs before it may have been
                // added or removed by then.
                context.indexIntoDocument = doc.indexOf(parentNode);
                context.currentParagraph = parentNode;
                context.indexIntoParagraph = 0;
                ApplicationContext.scheduleCallback(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Keys typed since the reparse was scheduled are in the paragraph
                            // now, so its current text and position are parsed.
                            context.parser = new Parser(getText(context.currentParagraph));
                            context.parser.setTokenizing(true);
                            context.indexIntoDocument = context.currentDocument.indexOf(context.currentParagraph);
                            // The selection is read before the spans are removed and reapplied
                            // after the paragraph is refilled.
                            int selectionStart = textPane.getSelectionStart ( );
                            int selectionLength = textPane.getSelectionLength ( );
                            int numNodes = context.currentParagraph.getLength ( );
                            // Emptying the paragraph lets buildPartialDocument refill it from
                            // index 0 instead of leaving the old spans beside the new ones.
                            if (numNodes > 0)
                                // Clear out the paragraph
                                context.currentParagraph.remove (0, numNodes);
                            buildPartialDocument (context);
                            // Keeps the selection end inside the document: with 20 characters,
                            // start 20 and length 0, start becomes 20 - 0 - 1 = 19.
                            if (selectionStart + selectionLength >= context.currentDocument.getCharacterCount ( ))
                                selectionStart = (context.currentDocument.getCharacterCount ( ) - selectionLength) - 1;
                            textPane.setSelection (selectionStart, selectionLength);
                        }
                        finally
                        {
                            rebuildingPartialDocument = false;
                        }
                    }
                }, 10L);

                // The scheduled reparse handles this edit, so the caller starts no full rebuild.
                return false;
            }
        }
        return true;
    }

    /**  BEGIN:  TextPaneCharacterListener overrides
     *
     */

    @Override
    public void charactersInserted(TextPane textPane, int index,
                                   int count)
    {
        // Any edit that needsRebuilding does not absorb queues a full rebuild through the UI
        // thread.
        if (needsRebuilding(textPane, true, index, count))
        {
            logger.debug("charactersInserted(%1$d, %2$d) -> rebuilding", index, count);
            new DelayedWorker(textPane, true, index, count, null);
        }
    }

    @Override
    public void charactersRemoved(TextPane textPane, int index,
                                  int count)
    {
        // Removals never take the whitespace or paragraph-reparse paths, so a removal that changes
        // the token split rebuilds the whole document.
        if (needsRebuilding(textPane, false, index, count))
        {
            logger.debug("charactersRemoved(%1$d, %2$d) -> rebuilding", index, count);
            new DelayedWorker(textPane, false, index, count, null);
        }
    }

    /**  END:  TextPaneCharacterListener overrides
     *
     */

    private class BackgroundWorker implements Runnable
    {
        /**
         * The pending request written by start; run copies these into the current fields under the
         * same lock.
         */
        private boolean insert = false;
        private int index;
        private int count;
        private String text;
        private Context context;

        /**
         * The request being built; currentText is compared with the pane's text before the result
         * is installed.
         */
        private boolean currentInsert = false;
        private int currentIndex;
        private int currentCount;
        private String currentText;
        private Context currentContext;

        /**
         * True from when start submits a run until that run copies the request; while true,
         * further start calls only overwrite the pending request.
         */
        private volatile boolean doneInit = false;
        private volatile boolean isRunning = false;
        /**
         * Asks a build in progress to stop; buildPartialDocument polls it before each token.
         */
        private volatile boolean isInterrupted = false;

        /**
         * Collapses bursts of edits: the first call after a run has taken its request submits a
         * new run, and later calls before that run starts only replace the pending text, as a full
         * parse. Example: three keystrokes queued before the thread picks up the first run produce
         * one build of the latest text.
         */
        public void start(boolean insert, int index, int count, String text, Context context)
        {
            synchronized (this)
            {
                if (doneInit)
                {
                    this.insert = false;
                    this.index = 0;
                    this.count = -1; // full parse
                    this.text = text;
                    this.context = context;
                }
                else
                {
                    // A build already underway has out-of-date text, so it is told to stop.
                    if (isRunning)
                        isInterrupted = true;
                    this.insert = insert;
                    this.index = index;
                    this.count = count;
                    this.text = text;
                    this.context = context;
                    doneInit = true;
                    workThread.submitWork(this);
                }
            }
        }

        @Override
        public void run()
        {
            // A pending interrupt is reset and this run is submitted again, so the request it
            // carries is still built.
            if (isInterrupted)
            {
                isInterrupted = false;
                workThread.submitWork(this);
                return;
            }
            isRunning = true;
            // Clearing doneInit under the lock lets the next start call submit a fresh run instead
            // of overwriting the request this run has taken.
            synchronized (this)
            {
                currentInsert = insert;
                currentIndex = index;
                currentCount = count;
                currentText = text;
                currentContext = context;
                doneInit = false;
            }
            long startTime = Environment.highResTimer();
            final Document doc = buildDocument(text, this, context);
            final long elapsedTime = Environment.highResTimer() - startTime;
            // Timer ticks divided by the timer resolution give the seconds shown in the log line.
            final double elapsedSecs = (double) elapsedTime / Environment.highResTimerResolution();
            logger.debug("rebuildDoc: %1$d %2$8.5f seconds%3$s",
                    ((doc == null) ? 0 : doc.getCharacterCount()), elapsedSecs,
                    (isInterrupted) ? ", interrupted" : "");
            // A build stopped part way returns null or a stale document, and either is dropped.
            if (isInterrupted)
            {
                isInterrupted = false;
                return;
            }
            if (doc == null)
                return;
            final String builtText = currentText;
            // Installation happens on the UI thread. It is skipped if interrupted in the meantime,
            // or if the pane's text no longer matches the text that was read, meaning the text
            // changed after it was read.
            ApplicationContext.queueCallback(new Runnable()
            {
                @Override
                public void run()
                {
                    if (isInterrupted)
                    {
                        isInterrupted = false;
                        return;
                    }
                    // The cheaper character-count comparison runs before the full text comparison.
                    if (doc.getCharacterCount ( ) == textPane.getCharacterCount ( )
                        && builtText != null && builtText.equals (textPane.getText ( )))
                    {
                        // Set before setDocument so that documentChanged, fired by setDocument,
                        // recognises this document as already colored.
                        coloredDocument = doc;
                        // The selection offsets are carried over so the caret stays at the same
                        // character in the new document.
                        int start = textPane.getSelectionStart ( );
                        int length = textPane.getSelectionLength ( );
                        textPane.setDocument (doc);
                        textPane.setSelection (start, length);
                    }
                }
            });
            // Cleared once the install has been queued, not when the install runs.
            isRunning = false;
        }
    }

    /**
     * This method can be used to build again on a pre-existing document.
     */
    public static Document buildPartialDocument(Context context)
    {
        // Appends spans at the context's current slots; it returns null as soon as the worker is
        // interrupted, otherwise the context's document.
        Token token;
        while ((token = context.parser.getNextToken()) != null)
        {
            if (context.worker != null && context.worker.isInterrupted)
                return ( null );
            Color color = token.getColor();
            String tokenText = token.getText();
            switch (token.type)
            {
                // Newlines are not kept as span text: each one ends the current paragraph and
                // starts a new one. Example: whitespace "  \n\n x" yields span "  ", then an empty
                // paragraph, then a paragraph holding span " x".
                case WHITESPACE:
                    // Most tokens are a single line.  Handle the common case first.
                    if (token.numberOfLines == 0)
                        context.makeNewSpan(token, tokenText, color);
                    else // multi-line whitespace token
                    {
                        // Add a span for each line within the token.
                        for (int lineStart = 0; lineStart < tokenText.length(); lineStart++)
                        {
                            int lineEnd = tokenText.indexOf('\n', lineStart);
                            if (lineEnd < 0)
                                lineEnd = tokenText.length();
                            if (lineEnd > lineStart)
                            {
                                String value = tokenText.substring(lineStart, lineEnd);
                                context.makeNewSpan(token, value, color);
                            }
                            // Moving lineStart onto the newline lets the loop's increment step
                            // past it.
                            lineStart = lineEnd;
                            if (lineEnd < tokenText.length())
                                context.makeNewParagraph();
                        }
                    }
                    break;

                // Comment tokens are split into lines the same way as whitespace.
                case COMMENT:
                case COMMENT2:
                    // Most tokens are a single line.  Handle the common case first.
                    if (token.numberOfLines == 0)
                        context.makeNewSpan(token, tokenText, color);
                    else // multi-line comment token
                    {
                        // Add a span for each line within the token.
                        for (int lineStart = 0; lineStart < tokenText.length(); lineStart++)
                        {
                            int lineEnd = tokenText.indexOf('\n', lineStart);
                            if (lineEnd < 0)
                                lineEnd = tokenText.length();
                            if (lineEnd > lineStart)
                            {
                                String value = tokenText.substring(lineStart, lineEnd);
                                context.makeNewSpan(token, value, color);
                            }
                            lineStart = lineEnd;
                            if (lineEnd < tokenText.length())
                                context.makeNewParagraph();
                        }
                    }
                    break;

                default:
                    // Any other token goes in whole as one span, whatever its line count.
                    context.makeNewSpan(token, tokenText, color);
                    break;
            }
        }
        return ( context.currentDocument );
    }

    /**
     * With a null context, builds a new document that starts with one empty paragraph; with a
     * given context, continues in that context's document and keeps its trailing paragraph. Either
     * way the result is flagged TRUE in nodeData, so documentChanged skips it once.
     */
    public static Document buildDocument(String text, BackgroundWorker worker, Context context)
    {
        if (worker != null && worker.isInterrupted)
            return ( null );
        Context localContext = context;
        if (localContext == null)
        {
            localContext = new Context(text, worker);
            localContext.currentDocument = new Document();
            localContext.indexIntoDocument = 0;
            localContext.makeNewParagraph();
        }
        Document newDoc = buildPartialDocument(localContext);
        if (newDoc == null)
            return (newDoc);
        if (context == null)
        {
            // Text ending in a newline leaves an empty last paragraph, which is dropped unless it
            // is the only one; e.g. if "a\n" yields a paragraph holding a and an empty one, the
            // empty one is removed.
            if (localContext.currentDocument.getLength() > 1
                && localContext.currentParagraph != null
                && localContext.currentParagraph.getLength() == 0)
                // Remove the last paragraph if it is blank (there's a final newline).
                localContext.currentDocument.remove(localContext.currentParagraph);
        }
        logger.info("buildDocument:  setting document flag to true");
        nodeData.put(localContext.currentDocument, Boolean.TRUE);

        return (localContext.currentDocument);
    }

    /**
     * @return the text of the element's text nodes (Pivot 2.0.5's Element has no getText)
     */
    private static String getText(Element element)
    {
        // Recurses through nested elements; paragraphs add no newline, so a document's lines come
        // out joined together.
        StringBuilder text = new StringBuilder();
        for (Node node : element)
        {
            if (node instanceof TextNode)
                text.append(((TextNode) node).getText());
            else if (node instanceof Element)
                text.append(getText((Element) node));
        }
        return (text.toString());
    }

    private String dumpString(String text)
    {
        if (text == null)
            return "<null>";

        // Six characters per input character covers the worst case: ISO control characters are at
        // most 0x9f, so each becomes at most six characters, as in (0x9f).
        StringBuilder buf = new StringBuilder(text.length() * 6);
        for (int i = 0; i < text.length(); i++)
        {
            char ch = text.charAt(i);
            if (Character.isISOControl(ch))
                buf.append("(0x").append(Integer.toHexString(ch)).append(")");
            else
                buf.append(ch);
        }
        return (buf.toString());
    }

    private void dumpDocument(Node node, int indent)
    {
        // The pad width argument is (indent + 1) * 2, e.g. 2 at the top level and 4 one level
        // down.
        String tab = CharUtil.padToWidth(" ", (indent + 1) * 2);
        System.out.print (tab);
        if (node instanceof TextNode)
            System.out.print ("\"" + ((TextNode) node).getText ( ) + "\"");
        else
            System.out.print (node.getClass ( ).getSimpleName ( ));
        // A node with a recorded token prints that token after its text or class name.
        Token token = (Token) nodeData.get(node);
        System.out.print ( (token == null) ? "" : ", " + token.toString ( ));
        System.out.println ( );
        if (node instanceof Element)
        {
            for (Node n : (Element) node)
            {
                dumpDocument (n, indent + 1);
            }
        }
    }
}
