/*
 * Bridges Apache Commons Logging onto the program's own Logging class. The nested Factory maps
 * four named attributes onto Logging's level, log directory, log file template and console flag,
 * and returns a new adapter for each class or name it is given. Each Log method forwards to the
 * inherited log, logError or except with a numeric level. The Throwable variants first check the
 * matching isXxxEnabled test, so those calls are dropped when the level is off.
 */
package com.mimerio.director.pivot;

import com.mimerio.util.Logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Logging adapter for Apache Commons-Logging.
 */
public class CommonsLoggingAdapter extends Logging implements Log
{
    /**
     * Factory for this Logging Adapter.
     */
    public static class Factory extends LogFactory
    {
        public Object getAttribute(String name)
        {
            // The loggingClassName prefix is stripped first, so both the prefixed and bare forms
            // of an attribute name match, and comparisons then ignore case.
            if ( name.startsWith(loggingClassName) ) {
                name = name.substring(loggingClassName.length());
            }

            if ( name.equalsIgnoreCase("LoggingLevel") ) {
                return Logging.getLoggingLevel();
            }
            if ( name.equalsIgnoreCase("LogDirectory") ) {
                return logFileDir;
            }
            if ( name.equalsIgnoreCase("LogFile") ) {
                return logFileTemplate;
            }
            if ( name.equalsIgnoreCase("LogToConsole") ) {
                return logToConsole;
            }

            // Any name outside the four known attributes yields null rather than an error.
            return null;
        }

        private static String[] attributeNames = {
        	"LoggingLevel", "LogDirectory", "LogFile", "LogToConsole"
        };

        public String[] getAttributeNames() {
            return attributeNames;
        }

        public void removeAttribute(String name) {
            // Attributes can be read and set but never removed.
            throw new UnsupportedOperationException("Removing logging attributes is not supported.");
        }

        public void setAttribute(String name, Object obj)
        {
        	// obj must be non-null; every attribute is applied from its toString() text.
        	String value = obj.toString();

            if ( name.startsWith(loggingClassName) ) {
                name = name.substring(loggingClassName.length());
            }

            if ( name.equalsIgnoreCase("LoggingLevel") ) {
                Logging.setLoggingLevel(value);
            } else if ( name.equalsIgnoreCase("LogDirectory") ) {
                // Setting the directory before any file template uses "daily-{DATE}.log", just as
                // LogFile set before a directory falls back to "." for the directory.
                if ( logFileTemplate == null ) {
                    Logging.setLogFile(value, "daily-{DATE}.log");
                } else {
                    Logging.setLogFile(value, logFileTemplate);
                }
            } else if ( name.equalsIgnoreCase("LogFile") ) {
                if ( logFileDir == null ) {
                    Logging.setLogFile(".", value);
                } else {
                    Logging.setLogFile(logFileDir, value);
                }
            } else if ( name.equalsIgnoreCase("LogToConsole") ) {
                // parseBoolean yields false for anything other than "true" in any case, so "yes"
                // or "1" turn console logging off.
                Logging.setConsoleLogging( Boolean.parseBoolean(value) );
            }
        }

        /**
         * A fresh adapter is built on every call and none is cached, so release() has nothing to
         * free.
         */
        public Log getInstance(@SuppressWarnings("rawtypes") Class clazz) {
            return new CommonsLoggingAdapter(clazz);
        }

        public Log getInstance(String name) {
            return new CommonsLoggingAdapter(name);
        }

        public void release() {
            // Nothing to do here
        }
    }

    @SuppressWarnings("unused")
	private CommonsLoggingAdapter(String name) {
    	super(name);
    }

    @SuppressWarnings("rawtypes")
	private CommonsLoggingAdapter(Class clazz) {
    	super(clazz);
    }

    @Override
    public void trace(Object message) {
		// trace and debug both log at level 5, the same level isTraceEnabled checks.
		log(5, "%1$s", new Object[]{message});
    }

    @Override
    public void trace(Object message, Throwable t) {
        if (isTraceEnabled()) {
        	// A null message logs only the throwable; otherwise the message text is logged with
        	// it.
        	if (message == null) {
        		except(t);
        	} else {
        		except(message.toString(), t);
        	}
        }
    }

    @Override
    public void debug(Object message) {
		log(5, "%1$s", new Object[]{message});
    }

    @Override
    public void debug(Object message, Throwable t) {
        if (isDebugEnabled()) {
        	if (message == null) {
        		except(t);
        	} else {
        		except(message.toString(), t);
        	}
        }
    }

    @Override
    public void info(Object message) {
		log(4, "%1$s", new Object[]{message});
    }

    @Override
    public void info(Object message, Throwable t) {
        if (isInfoEnabled()) {
        	if (message == null) {
        		except(t);
        	} else {
        		except(message.toString(), t);
        	}
        }
    }

    @Override
    public void warn(Object message) {
		log(3, "%1$s", new Object[]{message});
    }

    @Override
    public void warn(Object message, Throwable t) {
        if (isWarnEnabled()) {
        	if (message == null) {
        		except(t);
        	} else {
        		except(message.toString(), t);
        	}
        }
    }

    @Override
    public void error(Object message) {
    	// error and fatal go through logError rather than log, at levels 2 and 1 respectively.
    	logError(2, "%1$s", message);
    }

    @Override
    public void error(Object message, Throwable t) {
        if (isErrorEnabled()) {
        	if (message == null) {
        		except(t);
        	} else {
        		except(message.toString(), t);
        	}
        }
    }

    @Override
    public void fatal(String fmt, Object... args) {
    	// The format string and arguments pass through unchanged, at the same level 1 as the other
    	// fatal calls.
    	logError(1, fmt, args);
    }

    @Override
    public void fatal(Object message) {
    	logError(1, "%1$s", message);
    }

    @Override
    public void fatal(Object message, Throwable t) {
        if (isFatalEnabled()) {
        	if (message == null) {
        		except(t);
        	} else {
        		except(message.toString(), t);
        	}
        }
    }

    public boolean isTraceEnabled() {
    	return Logging.isLevelEnabled(5);
    }
}
