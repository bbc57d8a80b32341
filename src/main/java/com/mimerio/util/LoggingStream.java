package com.mimerio.util;

/**
 * Defines an interface for all classes that will write logging output.
 */
public interface LoggingStream
{
    /**
     * Level 0 logs nothing; levels 1 and 2 go to the error log,
     * all others to the normal log.
     */
    default void log(Logging logger, int level, String format, Object... args)
    {
        // A null logger uses the static Logging methods, and any other uses the instance. The
        // level rules are the same for both.
        if (logger == null) {
            switch (level) {
                case 0:
                    break;
                    
                case 1:
                case 2:
                    Logging.LogError(level, format, args);
                    break;
                    
                // Also taken by negative levels, which therefore go to the normal log.
                default:
                    Logging.Log(level, format, args);
                    break;
            }
        }
        else {
            switch (level) {
                case 0:
                    break;
                    
                case 1:
                case 2:
                    logger.logError(level, format, args);
                    break;
                    
                default:
                    logger.log(level, format, args);
                    break;
            }
        }
    }
    
    /**
     * Exceptions are always logged, whatever level the stream was given.
     */
    default void except(Logging logger, String expl, Throwable e)
    {
        if (logger == null) {
            Logging.Except(expl, e);
        }
        else {
            logger.except(expl, e);
        }
    }
}
