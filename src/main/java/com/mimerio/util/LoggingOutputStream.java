package com.mimerio.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Implements a debug class for OutputStream
 * that logs the OutputStream methods used.
 */
public class LoggingOutputStream extends FilterOutputStream implements LoggingStream
{
    /**
     * Construct an instance of LoggingOutputStream for a specified stream
     * @param os Stream for which to create logging version
     */
    public LoggingOutputStream(OutputStream os)
    {
        super(os);
        init(os);
        logger = null;
    }
    
    /**
     * Construct an instance of LoggingOutputStream for a specified stream and a specified logger
     * @param os Stream for which to create logging version
     * @param logger Logger to be used for output
     */
    public LoggingOutputStream(OutputStream os, Logging logger)
    {
        super(os);
        init(os);
        this.logger = logger;
    }
    
    /**
     * Construct an instance of LoggingOutputStream for a specified stream with a specified logger
     * with a specified level of logging
     * @param os Stream for which to create logging version
     * @param logger Logger to be used for output
     * @param level Intended level of logging
     */
    public LoggingOutputStream(OutputStream os, Logging logger, int level)
    {
        super(os);
        init(os);
        this.logger = logger;
        if (Logging.isLoggingLevelValid(level)) {
            logLevel = level;
        }
    }
    
    private void init(OutputStream os)
    {
        baseClassName = os.getClass().getSimpleName();
    }
    
    @Override
    public void close() throws IOException
    {
        String methodName = baseClassName + ".close()";
        try {
            // The count is reset only if the close succeeds. After an IOException, the same total
            // is reported again on the next flush or close.
            log(logger, logLevel, "%1$s: bytes written = %2$d", methodName, bytesSinceLastFlush);
            out.close();
            bytesSinceLastFlush = 0;
        }
        catch (IOException ex) {
            except(logger, "I/O Exception on " + methodName, ex);
            throw ex;
        }
    }
    
    @Override
    public void flush() throws IOException
    {
        String methodName = baseClassName + ".flush()";
        try {
            log(logger, logLevel, "%1$s: bytes written = %2$d", methodName, bytesSinceLastFlush);
            out.flush();
            bytesSinceLastFlush = 0;
        }
        catch (IOException ex) {
            except(logger, "I/O Exception on " + methodName, ex);
            throw ex;
        }
    }
    
    @Override
    public void write(byte[] b) throws IOException
    {
        String methodName = String.format("%1$s.write(byte[] length=%2$d)", baseClassName, b.length);
        try {
            log(logger, logLevel, methodName);
            out.write(b);
            // Counted only after the write succeeds, so a failed write adds nothing.
            bytesSinceLastFlush += b.length;
        }
        catch (IOException ex) {
            except(logger, "I/O Exception on " + methodName, ex);
            throw ex;
        }
    }
    
    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        // Each write override calls out directly. Going through super would route the bytes via
        // write(int) and count and log each one again.
        String methodName = String.format("%1$s.write(byte[] length=%2$d, off=%3$d, len=%4$d)", baseClassName, b.length, off, len);
        try {
            log(logger, logLevel, methodName);
            out.write(b, off, len);
            bytesSinceLastFlush += len;
        }
        catch (IOException ex) {
            except(logger, "I/O Exception on " + methodName, ex);
            throw ex;
        }
    }
    
    @Override
    public void write(int b) throws IOException
    {
        // Only the low 8 bits of b are written, but the whole int is printed, e.g. 0x1FF logs
        // "1FF".
        String methodName = String.format("%1$s.write(0x%2$02X)", baseClassName, b);
        try {
            log(logger, logLevel, methodName);
            out.write(b);
            ++bytesSinceLastFlush;
        }
        catch (IOException ex) {
            except(logger, "I/O Exception on " + methodName, ex);
            throw ex;
        }
    }
    
    private Logging logger;
    
    /**
     * Bytes passed on since the last successful flush or close.
     */
    private long bytesSinceLastFlush = 0;
    
    private int logLevel = 4;
    
    private String baseClassName;
}
