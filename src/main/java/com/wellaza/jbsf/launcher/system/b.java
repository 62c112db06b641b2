package com.wellaza.jbsf.launcher.system;

/**
 * A service that can be started and stopped.
 */
public interface b {

    void start();

    void stop();
}
