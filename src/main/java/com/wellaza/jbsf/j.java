/*
 * Groups the methods of one service under its URL prefix, which the server uses as the key for the
 * service.
 */
package com.wellaza.jbsf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One service: its URL prefix and its methods by name.
 */
public class j {

    private final String urlPrefix;
    private final Map<String, JbsfMethod> methods = new ConcurrentHashMap<>();

    public j(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    public void a(String methodName, JbsfMethod handler) {
        methods.put(methodName, handler);
    }

    String a() {
        return urlPrefix;
    }

    JbsfMethod b(String methodName) {
        // Null for an unknown name, which dispatch reports as not found.
        return methods.get(methodName);
    }
}
