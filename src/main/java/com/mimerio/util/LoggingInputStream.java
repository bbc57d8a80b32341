package com.mimerio.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements a debug class for InputStream that logs the InputStream methods used.
 */
public class LoggingInputStream extends FilterInputStream implements LoggingStream
{
    /**
     * Construct an instance of LoggingInputStream for a specified stream
     * @param is Stream for which to create logging version
     */
    public LoggingInputStream(InputStream is)
    {
        super(is);
        init(is);
        // With a null logger, output goes through the static Logging methods; see LoggingStream.
        logger = null;
    }
    
    /**
     * Construct an instance of LoggingInputStream for a specified stream and a specified logger
     * @param is Stream for which to create logging version
     * @param logger Logger to be used for output
     */
    public LoggingInputStream(InputStream is, Logging logger)
    {
        super(is);
        init(is);
        this.logger = logger;
    }
    
    /**
     * Construct an instance of LoggingInputStream for a specified stream with a specified logger
     * with a specified level of logging
     * @param is Stream for which to create logging version
     * @param logger Logger to be used for output
     * @param level Intended level of logging
     */
    public LoggingInputStream(InputStream is, Logging logger, int level)
    {
        super(is);
        init(is);
        this.logger = logger;
        // An invalid level is ignored, and the default of 4 is kept.
        if (Logging.isLoggingLevelValid(level)) {
            logLevel = level;
        }
    }
    
    private void init(InputStream is)
    {
        // The wrapped stream's simple class name prefixes every message, e.g.
        // "FileInputStream.read()". A null stream throws NullPointerException here.
        baseClassName = is.getClass().getSimpleName();
    }
    
    @Override
    public int available() throws IOException
    {
        String methodName = baseClassName + ".available()";
        try {
            // The call is logged before delegating, so the entry appears even when the call
            // throws. The result is logged afterwards.
            log(logger, logLevel, methodName);
            int available = in.available();
            log(logger,  logLevel, "%1$s -> %2$d", methodName, available);
            return available;
        }
        catch (IOException ex) {
            // Logged through except, then rethrown unchanged, so callers see the original
            // IOException.
            except(logger, "I/O Exception on " + methodName, ex);
            throw ex;
        }
    }
    
    @Override
    public void close() throws IOException
    {
        String methodName = baseClassName + ".close()";
        try {
            log(logger, logLevel, methodName); 
            in.close();
        }
        catch (IOException ex) {
            except(logger, "I/O Exception on " + methodName, ex);
            throw ex;
        }
    }
    
    @Override
    public void mark(int readLimit)
    {
        String methodName = String.format("%1$s.mark(limit=%2$d)", baseClassName, readLimit);
        log(logger, logLevel, methodName);
        // mark, reset and markSupported go straight to the wrapped stream.
        in.mark(readLimit);
    }
    
    @Override
    public boolean markSupported()
    {
        // Only the result is logged, in a single entry.
        boolean supported = in.markSupported();
        log(logger,  logLevel, "%1$s.markSupported() -> %2$s", baseClassName, supported);
        return supported;
    }
    
    @Override
    public int read() throws IOException
    {
        String methodName = baseClassName + ".read()";
        try {
            log(logger, logLevel, methodName);
            int b = in.read();
            // At end of stream b is -1, which this format shows as 0xFFFFFFFF rather than a byte
            // value.
            log(logger,  logLevel, "%1$s -> 0x%2$02X", methodName, b);
            return b;
        }
        catch (IOException ex) {
            except(logger, "I/O Exception on " + methodName, ex);
            throw ex;
        }
    }
    
    @Override
    public int read(byte[] b) throws IOException
    {
        // The message is built before the try, so a null array throws NullPointerException before
        // anything is logged.
        String methodName = String.format("%1$s.read(byte[] length=%2$d)", baseClassName, b.length);
        try {
            log(logger, logLevel, methodName);
            int len = in.read(b);
            log(logger,  logLevel, "%1$s -> %2$d", methodName, len);
            return len;
        }
        catch (IOException ex) {
            except(logger, "I/O Exception on " + methodName, ex);
            throw ex;
        }
    }
    
    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        String methodName = String.format("%1$s.read(byte[] length=%2$d, off=%3$d, len=%4$d)", baseClassName, b.length, off, len);
        try {
            log(logger, logLevel, methodName);
            int read = in.read(b, off, len);
            log(logger,  logLevel, "%1$s -> %2$d", methodName, read);
            return read;
        }
        catch (IOException ex) {
            except(logger, "I/O Exception on " + methodName, ex);
            throw ex;
        }
    }
    
    @Override
    public void reset() throws IOException
    {
        String methodName = baseClassName + ".reset()";
        try {
            log(logger, logLevel, methodName);
            in.reset();
        }
        catch (IOException ex) {
            except(logger, "I/O Exception on " + methodName, ex);
            throw ex;
        }
    }
    
    @Override
    public long skip(long n) throws IOException
    {
        String methodName = String.format("%1$s.skip(n=%2$d)", baseClassName, n);
        try {
            log(logger, logLevel, methodName);
            long skipped = in.skip(n);
            log(logger,  logLevel, "%1$s -> %2$d", methodName, skipped);
            return skipped;
        }
        catch (IOException ex) {
            except(logger, "I/O Exception on " + methodName, ex);
            throw ex;
        }
    }
    
    private Logging logger;
    
    /**
     * Applies unless a constructor was given a level that Logging accepts.
     */
    private int logLevel = 4;
    
    private String baseClassName;
}
