/*
 * Carries one request's headers, service name, method name and data between the HTTP layer and
 * dispatch, set through the one-letter setters and read through the getters.
 */
package com.wellaza.jbsf;

import io.netty.handler.codec.http.HttpHeaders;

import java.util.Map;

/**
 * A request: its headers, service, method and data.
 */
public class e {

    private HttpHeaders headers;
    private String service;
    private String method;
    private Map<String, ?> data;

    public void a(HttpHeaders headers) {
        this.headers = headers;
    }

    /**
     * Requires a(HttpHeaders) to have been called first, since headers is dereferenced.
     */
    public String a(String headerName) {
        return headers.get(headerName);
    }

    public void c(String service) {
        this.service = service;
    }

    public void b(String method) {
        this.method = method;
    }

    public void a(Map data) {
        this.data = data;
    }

    public String a() {
        return service;
    }

    public String b() {
        return method;
    }

    public Map<String, ?> c() {
        return data;
    }
}
