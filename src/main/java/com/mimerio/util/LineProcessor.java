package com.mimerio.util;

import java.io.File;
import java.io.FileFilter;
import java.nio.charset.Charset;

/**
 * Interface and adapter class used to implement processing of files whose
 * content is composed of lines.  Methods in the interface are designed to
 * be overridden, new implementations added.
 */
public interface LineProcessor extends FileFilter
{
    /**
     * @return the character set to use to read files with.  This defaults
     *          generally to UTF-8.
     */
    Charset getCharset();

    /**
     * Handle an error.  Any errors from processing are sent here for
     * review.
     */
    boolean handleError(File file, Throwable cause);

    /**
     * Handle a line of text.  All lines are sent here for review.
     * Whatever is done to them is defined by the implementation.
     */
    boolean processLine(String line);

    /**
     * Signal that the current directory is being entered.  There is no stack
     * pop of this, so be aware that 'current directory' is an internal state
     * that may need top-of-stack calculation.
     */
    boolean enterDirectory(File directory);

    /**
     * Return true or false, to indicate whether <code>pathname</code> should be
     * processed.  This hook is present to allow the implementation to wholly
     * reject files based on knowledge of its content.  It makes sense to allow
     * directories to pass, if sub-processing is available.  
     */
    @Override
    boolean accept(File pathname);

    /**
     * Initialise this to handle processing of <code>dest</code>.  This is a
     * chance to reset counters and set up the internal state of the line
     * processor.
     */
    boolean preProcess(File dest);

    /**
     * Finalise processing of <code>dest</code>.  This method handles
     * any pending buffers or actions, and cleanup as appropriate for
     * the line processor.
     */
    boolean postProcess(File dest);

    /**
     * This class is an Adapter of LineProcessor, whose methods do
     * nothing.  It's assumed that anything you wish to use is specifically
     * overridden.  This is to make the interface easier to extend.
     */
    public static class Adapter implements LineProcessor
    {
        /**
         * UTF-8 support is required of every JVM, so this lookup does not fail. A single instance
         * is shared by all adapters.
         */
        private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

        /**
         * @return the default UTF-8 charset
         */
        @Override
        public Charset getCharset()
        {
            return UTF8_CHARSET;
        }

        /**
         * Default implementation reports the error through {@link Intl#errFormat}.
         */
        @Override
        public boolean handleError(File f, Throwable e)
        {
            Intl.errFormat("util#line.genericError", 
                    (f == null? "<none>" : f.getPath()), e.getMessage());
            // Every adapter method returns true. A subclass overriding only some methods therefore
            // leaves the others passing everything through.
            return true;
        }

        /**
         * Default implementation does nothing (pass through)
         */
        @Override
        public boolean processLine(String line)
        {
            return true;
        }


        /**
         * Default implementation passes the enter.
         */
        @Override
        public boolean enterDirectory(File dir)
        {
            return true;
        }

        /**
         * Default implementation accepts the file.
         */
        @Override
        public boolean accept(File pathname)
        {
            // Accepting everything also lets directories through. The interface says this suits
            // implementations that process subdirectories.
            return true;
        }

        /**
         * Default implementation does nothing
         */
        @Override
        public boolean preProcess(File dest)
        {
            return true;
        }

        /**
         * Default implementation does nothing
         */
        @Override
        public boolean postProcess(File dest)
        {
            return true;
        }
    }
}
