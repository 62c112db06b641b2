package com.wellaza.jbsf;

/**
 * Dispatches a request to its method.
 */
public interface f {

    Object a(e request);
}
