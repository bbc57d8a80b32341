package com.mimerio.util;

import java.io.PrintStream;

/**
 * Log stream class for sending printed messages into the {@link Logging} log.
 * Since we want at least 'print' and 'println'
 * we extend PrintStream, not FilterOutputStream.
 */
public class LogStream extends PrintStream
{
    /**
     * Construct an instance of LogStream with a specified error level
     */
    public LogStream(int level)
    {
        // Only the overridden print(String) and println forms reach the log. Other inherited
        // PrintStream methods may write to System.out.
        super(System.out);
        logLevel = level;
        buf = new StringBuffer(BUFFER_SIZE);
    }
    
    /**
     * Construct an instance of LogStream with the default error level
     */
    public LogStream()
    {
        this(4);
    }
    
    @Override
    public void print(String s) 
    {
        buf.append(s);
    }
    
    @Override
    public void println(String s)
    {
        // A pending print() is joined to s, so print("a") then println("b") logs one entry, "ab".
        if (buf.length() == 0) {
            Logging.Log(logLevel, s);
        } else {
            buf.append(s);
            Logging.Log(logLevel, buf.toString());
            buf.setLength(0);
        }
    }
    
    @Override
    public void println()
    {
        // An empty buffer logs nothing, so blank lines are dropped.
        if (buf.length() != 0) {
            Logging.Log(logLevel, buf.toString());
            buf.setLength(0);
        }
    }
    
    @Override
    public void close() 
    {
        // Only flushed: the stream beneath is the shared System.out, which must stay open.
        super.flush();
        // After close, print or println throws NullPointerException.
        buf = null;
    }
    
    private int        logLevel = 4;
    private StringBuffer buf;
    
    private static final int BUFFER_SIZE = 200 * 2;
}
