package com.wellaza.jbsf.b.b;

import com.wellaza.jbsf.JbsfConfigProperty;
import com.wellaza.jbsf.JbsfConfiguration;

/**
 * Configuration of the delay and setRequestTimeout methods.
 */
public class a extends JbsfConfiguration {

    @JbsfConfigProperty
    public int seconds;
}
