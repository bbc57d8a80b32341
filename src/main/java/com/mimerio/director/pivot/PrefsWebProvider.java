/*
 * Keeps preferences for hosted use in an in-memory map that is fetched from a web servlet and
 * written back to it. init works out the scheme, host, port and path from a base URL, GETs JSON
 * from "<path>/Prefs" and keeps the returned map. The getters and setters then work only on that
 * map, with typed values stored under keys that carry a type suffix. flush PUTs the whole map to
 * the same servlet, so it relies on the host, port, path and user id that init sets.
 * authorizeWebStart separately checks a user id and token against "<path>/PrefsAuth".
 */
package com.mimerio.director.pivot;

import com.mimerio.director.Prefs;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Environment;
import com.mimerio.util.Logging;

import jarfile.Launcher;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.pivot.collections.Map;
import org.apache.pivot.json.JSONSerializer;
import org.apache.pivot.serialization.StringSerializer;
import org.apache.pivot.web.GetQuery;
import org.apache.pivot.web.PutQuery;
import org.apache.pivot.web.QueryDictionary;
import org.apache.pivot.web.QueryException;

/**
 * Web provider for {@link Prefs}, for hosted Director.
 */
public class PrefsWebProvider implements Prefs.Provider {
    private String baseName;
    /**
     * Path of the base URI with "/Prefs" appended; set by init and reused by flush.
     */
    private String servletURLPath;
    private String appHost;
    /**
     * Taken from URI.getPort, which is -1 when the base URL names no port.
     */
    private int appPort;
    /**
     * True only when the base URL's scheme is exactly "https".
     */
    private boolean isSecure;

    /**
     * Query parameter names sent with the servlet requests.
     */
    private static final String ENCODING_PARAM_KEY = "_encoding";
    private static final String FORMAT_PARAM_KEY = "_format";
    private static final String USER_ID_KEY = "_userid";
    private static final String TOKEN_KEY = "_token";

    private static final String ENCODING_VALUE = "UTF-8";
    private static final String FORMAT_VALUE = "json";

    // Important startup property keys
    // For initial connection string
    private static final String ENV_CONNECTION_STRING = "connection_string";
    private static final String ENV_BASE_URL = "baseurl";
    private static final String ENV_USER_ID = "uid";
    private static final String ENV_USER_NAME = "user";
    private static final String ENV_TOKEN = "token";

    // Suffixes appended to keys to record the value type
    private static final String INT_KEY = "_int";
    private static final String LONG_KEY = "_long";
    private static final String BOOL_KEY = "_boolean";

    /**
     * Map returned by the Prefs GET; stays null if the query fails or returns something other than
     * a map, and every accessor checks for null. Typed values live under suffixed keys, e.g.
     * setInt("width", 5) stores "width_int" = 5.
     */
    private Map<String, Object> preferences;
    
    private String userId;

    private static Logging logger = new Logging(PrefsWebProvider.class);

    /**
     * Together these match the "jar:<url>!/" form of a jar URL, which is unwrapped to the inner
     * URL.
     */
    private static final String JAR_PREFIX = "jar:";
    private static final String JAR_SUFFIX = "!/";

    private static String getBaseURLString() {
        String urlString;
        if (Environment.isWebStartApp()) {
            urlString = Environment.getStartupProperties().get(ENV_BASE_URL);
            logger.debug("Our base URL = '%1$s'", urlString);
        } else {
            // Running with command-line Jar - derive the base URL from the Jar location
            URL ourURL = Launcher.getOurJarFile();
            logger.debug("Our Jar file URL = '%1$s'", ourURL.toString());
            urlString = ourURL.toString();
            // The prefix is stripped only when the suffix is also present.
            if (urlString.startsWith(JAR_PREFIX) && urlString.endsWith(JAR_SUFFIX)) {
                urlString = urlString.substring(JAR_PREFIX.length(),
                        urlString.length() - JAR_SUFFIX.length());
            }
            // Cuts at the last occurrence, so everything from the resources folder onward is
            // dropped.
            int ix = urlString.lastIndexOf("/resources/director.pack/director.jar");
            if (ix >= 0) {
                urlString = urlString.substring(0, ix);
            }
            logger.debug("Updated URL string = '%1$s'", urlString);
        }
        return urlString;
    }

    @Override
    public void init(String baseName) {
        logger.info("Loading preferences for %1$s...", baseName);
        this.baseName = baseName;

        // Read whether or not this is a Web Start launch, and sent as "_userid" on both the GET
        // and the later PUT.
        userId = Environment.getStartupProperties().get(ENV_USER_ID);
        logger.info("User ID: %1$s", userId);

        try {
            String urlString = getBaseURLString();
            URI webURI = new URI(urlString);
            logger.debug("New URI: '%1$s'", webURI.toString());
            logger.debug("URI parts: " +
                "scheme='%1$s', authority='%2$s', host='%3$s', port=%4$d, path='%5$s', query='%6$s'",
                webURI.getScheme(), webURI.getAuthority(), 
                webURI.getHost(), webURI.getPort(), 
                webURI.getPath(), webURI.getQuery());

            isSecure = webURI.getScheme().equals("https");
            appHost = webURI.getHost();
            appPort = webURI.getPort();

            String path = webURI.getPath();

            // E.g. a base path "/app" gives "/app/Prefs"; an empty path gives "/Prefs".
            servletURLPath = String.format("%1$s/Prefs", path);

            // Retrieve all the prefs
            GetQuery query = new GetQuery(appHost, appPort, servletURLPath, isSecure);
            // The UTF-8 JSON serializer parses the response, and the "_encoding" and "_format"
            // parameters ask the servlet for that same form.
            query.setSerializer(new JSONSerializer(CharUtil.getUTF8Charset()));
            QueryDictionary parameters = query.getParameters();
            parameters.put(ENCODING_PARAM_KEY, ENCODING_VALUE);
            parameters.put(FORMAT_PARAM_KEY, FORMAT_VALUE);
            parameters.put(USER_ID_KEY, userId);

            try {
                Object result = query.execute();

                logger.debug("type of result object = %1$s", result.getClass().getName());
                // Only a map result is kept; any other result leaves preferences as it was.
                if (result instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> prefsMap = (Map<String, Object>)result;
                    this.preferences = prefsMap;
                    logger.debug("result map size = %1$d", this.preferences.getCount());
                }
            } catch (QueryException qex) {
                // Query failures are logged rather than thrown, so init always returns, leaving
                // preferences unset if nothing was loaded.
                logger.except("Prefs query", qex);
            }
        } 
        catch (URISyntaxException use) {
            logger.except("Trying to establish servlet path", use);
        }
    }

    /**
     * Calls PrefsAuth servlet to validate a user id and token
     *
     * @return  <code>true</code> if identity was valid
     */
    public static boolean authorizeWebStart() {
        // Starts false, so a malformed base URL or a failed query yields false.
        boolean isAuthorized = false;

        String userId = Environment.getStartupProperties().get(ENV_USER_ID);
        String token = Environment.getStartupProperties().get(ENV_TOKEN);
        logger.info("User ID: %1$s", userId);

        try {
            String urlString = getBaseURLString();
            URI webURI = new URI(urlString);
            logger.debug("New URI: '%1$s'", webURI.toString());
            logger.debug("URI parts: " +
                "scheme='%1$s', authority='%2$s', host='%3$s', port=%4$d, path='%5$s', query='%6$s'",
                webURI.getScheme(), webURI.getAuthority(), 
                webURI.getHost(), webURI.getPort(), 
                webURI.getPath(), webURI.getQuery());

            boolean isSecure = webURI.getScheme().equals("https");
            String appHost = webURI.getHost();
            int appPort = webURI.getPort();

            String path = webURI.getPath();

            String servletURLPath = String.format("%1$s/PrefsAuth", path);

            // Check credentials
            GetQuery query = new GetQuery(appHost, appPort, servletURLPath, isSecure);
            // The response body is read as plain text only for logging; the decision rests on the
            // HTTP status.
            query.setSerializer(new StringSerializer());
            QueryDictionary parameters = query.getParameters();
            parameters.put(USER_ID_KEY, userId);
            parameters.put(TOKEN_KEY, token);

            try {
                Object result = query.execute();

                int status = query.getStatus();
                logger.info("PrefsAuth query status = %1$d (%2$s)",
                    status, result == null ? "<null>" : result.toString());

                // Only HTTP 200 counts as authorized; any other status gives false.
                isAuthorized = (status == 200);
            } catch (QueryException qex) {
                logger.except("PrefsAuth query", qex);
                isAuthorized = false;
            }
        } catch (URISyntaxException use) {
            logger.except("Trying to establish servlet path", use);
        }

        return isAuthorized;
    }

    @SuppressWarnings("rawtypes")
    private Integer getInteger(String key) {
        if (preferences != null) {
            Object value = preferences.get(key + INT_KEY);
            if (value instanceof Integer) {
                return (Integer)value;
            } else if (value instanceof Number) {
                return ((Number)value).intValue();
            } else if (value instanceof String) {
                try {
                    return Integer.valueOf((String)value);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }

        return null;
    }

    @Override
    public int getMaxValueLength() {
        // Stored as "maxStringLength_int"; with no usable value, lengths are treated as unlimited.
        Integer i = getInteger("maxStringLength");
        logger.debug("getMaxValueLength integer value = %1$s", i);
        if (i != null) {
            return i.intValue();
        } else {
            return Integer.MAX_VALUE;
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Boolean getBoolean(String key, boolean defValue) {
        if (preferences != null) {
            Object value = preferences.get(key + BOOL_KEY);
            try {
                return CharUtil.getBooleanValue(value);
            } catch (IllegalArgumentException iae) {
                logger.warn(
                    "Unable to convert value \"%1$s\" into a boolean for key \"%2$s\", returning default.",
                    value, key);
            }
        }
        
        return defValue;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setBoolean(String key, boolean value) {
        if (preferences != null) {
            // Setters change only the local map; nothing reaches the server until flush. With no
            // map loaded, the value is dropped.
            preferences.put(key + BOOL_KEY, value);
        }
    }

    @Override
    public Integer getInt(String key, int defValue) {
        // Uses the same lookup as getMaxValueLength, so an Integer, any Number or a numeric String
        // under key + "_int" all count.
        Integer i = getInteger(key);
        logger.debug("getInt(%1$s) = %2$s", key, i);
        if (i != null) {
            return i.intValue();
        } else {
            return defValue;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setInt(String key, int value) {
        if (preferences != null) {
            preferences.put(key + INT_KEY, value);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Long getLong(String key, long defValue) {
        // Mirrors getInteger for key + "_long", but returns defValue directly instead of null.
        if (preferences != null) {
            Object value = preferences.get(key + LONG_KEY);
            if (value instanceof Long) {
                return (Long)value;
            } else if (value instanceof Number) {
                return ((Number)value).longValue();
            } else if (value instanceof String) {
                try {
                    // An unparsable string falls through to defValue.
                    return Long.parseLong((String)value);
                } catch (NumberFormatException e) {
                }
            }
        }

        return defValue;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setLong(String key, long value) {
        if (preferences != null) {
            preferences.put(key + LONG_KEY, value);
        }
    }

    @Override
    public String get(String key, String defValue) {
        // Special case: this value comes from the startup properties, not the stored prefs.
        if (key.equals("Configuration/InitialConnectionString")) {
            String connString = Environment.getStartupProperties().get(ENV_CONNECTION_STRING);
            String userName = Environment.getStartupProperties().get(ENV_USER_NAME);
            if (connString != null && userName != null) {
                logger.debug("get key=\"%1$s\", value=\"%2$s,%3$s\"", key, connString, userName);
                return String.format("%1$s,%2$s", connString, userName);
            }
        } else if (preferences != null) {
            // Plain keys have no suffix; a non-string value stored under one is returned through
            // toString.
            Object value = preferences.get(key);
            if (value instanceof String) {
                return (String)value;
            } else if (value != null) {
                return value.toString();
            }
        }
        return defValue;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void set(String key, String value) {
        // Special case: this value is never stored in the prefs.
        if (!key.equals("Configuration/InitialConnectionString")) {
            if (preferences != null) {
                preferences.put(key, value);
                logger.debug("put key=\"%1$s\", value=\"%2$s\"", key, value);
            }
        }
    }

    @Override
    public void remove(String key) {
        // Remove the plain key and every typed variant, since we don't know the value type
        if (preferences != null) {
            logger.debug("remove key=\"%1$s\"", key);
            // Every typed variant is removed as well, since a key could have been stored under any
            // of them.
            preferences.remove(key);
            preferences.remove(key + INT_KEY);
            preferences.remove(key + LONG_KEY);
            preferences.remove(key + BOOL_KEY);
        }
    }

    @Override
    public void flush() {
        // Serialize and PUT this
        try {
            JSONSerializer serializer = new JSONSerializer(CharUtil.getUTF8Charset());
            // Makes the serializer quote every map key in the output, including keys such as
            // "Configuration/InitialConnectionString" that contain characters like '/'.
            serializer.setAlwaysDelimitMapKeys(true);

            PutQuery query = new PutQuery(appHost, appPort, servletURLPath, isSecure);
            query.setSerializer(serializer);
            QueryDictionary parameters = query.getParameters();
            parameters.put(ENCODING_PARAM_KEY, ENCODING_VALUE);
            parameters.put(FORMAT_PARAM_KEY, FORMAT_VALUE);
            parameters.put(USER_ID_KEY, userId);

            // The whole map is sent as one PUT body, with the same encoding, format and user id
            // parameters as the GET.
            query.setValue(preferences);
            query.execute();

            int status = query.getStatus();
            // A non-200 status is only logged; flush catches every exception as well, so it never
            // reports failure to its caller.
            if (status != 200) {
                logger.error("Unsuccessful PUT of preferences, code = %1$d", status);
            }
        } catch (QueryException qex) {
            logger.except("Prefs flush", qex);
        } catch (Exception ex) {
            logger.except("Prefs flush", ex);
        }
    }

    @Override
    public void clear() {
        if (preferences != null) {
            // Empties only the local map; the server keeps its copy until the next flush.
            preferences.clear();
        }
    }

    @Override
    public boolean flushImmediately() {
        return true;
    }
}
