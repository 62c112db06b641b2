/*
 * Passes the request's seconds to the pooled executor as its new timeout, which the executor reads
 * only when a later request is submitted.
 */
package com.wellaza.jbsf.b.b;

import com.wellaza.jbsf.ConfigurationDefinition;
import com.wellaza.jbsf.JbsfConfiguration;
import com.wellaza.jbsf.JbsfMethod;
import com.wellaza.jbsf.http.g;

/**
 * The setRequestTimeout method: sets the timeout of later requests.
 */
@ConfigurationDefinition(a.class)
public class d implements JbsfMethod {

    private g executor;

    /**
     * Must be called before any request, because handleRequest calls the executor.
     */
    public void a(g executor) {
        this.executor = executor;
    }

    @Override
    public Object handleRequest(JbsfConfiguration config) {
        executor.a(((a) config).seconds);
        return EMPTY_BODY;
    }
}
