package com.wellaza.jbsf.launcher.system;

/**
 * The server operations reached over JMX.
 */
public interface c {

    void stop();
}
