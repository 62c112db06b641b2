package com.wellaza.jbsf.b.b;

import com.wellaza.jbsf.JbsfConfiguration;
import com.wellaza.jbsf.JbsfMethod;

/**
 * The unblockDelays method: releases every waiting delay.
 */
public class e implements JbsfMethod {

    @Override
    public Object handleRequest(JbsfConfiguration config) {
        b.a();
        return EMPTY_BODY;
    }
}
