/*
 * Answers the info method with one fixed map of the service name and version, built once in the
 * constructor and returned unchanged for every request.
 */
package com.wellaza.jbsf.b.a;

import com.wellaza.jbsf.JbsfConfiguration;
import com.wellaza.jbsf.JbsfMethod;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The info method: name and version of the service.
 */
public class b implements JbsfMethod {

    /**
     * LinkedHashMap keeps name before version in the response.
     */
    private final Map<String, String> info = new LinkedHashMap<>();

    public b(String serviceName, String versionNumber) {
        info.put("name", serviceName);
        info.put("version", versionNumber);
    }

    @Override
    public Object handleRequest(JbsfConfiguration config) {
        return info;
    }
}
