/*
 * Writes request-handling events to a log4j logger and logs request data only at debug level. In
 * that data, values of keys found in the replace map are replaced by the map's value. The map is
 * static and shared by all instances, and it covers only keys already collected by a(packageName);
 * a key collected later overwrites an earlier one.
 */
package com.wellaza.jbsf;

import com.wellaza.jbsf.http.DataWrapper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Logger;
import org.reflections.Reflections;

/**
 * Logger of the request handling: key/value parameters, request data with
 * the values of the {@link JbsfInit} replace maps masked.
 */
public class d {

    private static final Map<String, String> replaceMap = new ConcurrentHashMap<>();

    private final Logger logger;

    public d(Logger logger) {
        this.logger = logger;
    }

    /**
     * Collects the logger replace maps of every {@link JbsfInit} in the package.
     */
    public static void a(String packageName) {
        // Each JbsfInit subtype needs a no-arg constructor; a failure stops the scan with
        // IllegalStateException, and maps merged so far stay in place.
        for (Class<? extends JbsfInit> initClass : new Reflections(packageName).getSubTypesOf(JbsfInit.class)) {
            try {
                replaceMap.putAll(initClass.getDeclaredConstructor().newInstance().initLoggerReplaceMap());
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    public void a(String httpMethod, int port, String uri) {
        logger.info("request received", "method", httpMethod, "port", port, "url", uri);
    }

    public void a(DataWrapper body) {
        // Checked first so the redacted copy is built only when debug output is on.
        if (logger.isDebugEnabled()) {
            logger.debug("request data", "data", redact(body.getData()));
        }
    }

    public void a() {
        logger.debug("request handling started");
    }

    public void c() {
        logger.info("response sent");
    }

    public void b() {
    }

    public void warn(String msg, Object... keyValues) {
        logger.warn(msg, keyValues);
    }

    public void error(String msg, Object... keyValuesThenThrowable) {
        logger.error(msg, keyValuesThenThrowable);
    }

    /**
     * Copies maps recursively, replacing the value of any key found in the replace map at any
     * depth; non-map values, lists included, are returned as they are.
     */
    private static Object redact(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<Object, Object> redacted = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            String replacement = replaceMap.get(String.valueOf(entry.getKey()));
            redacted.put(entry.getKey(), (replacement != null) ? replacement : redact(entry.getValue()));
        }
        return redacted;
    }
}
