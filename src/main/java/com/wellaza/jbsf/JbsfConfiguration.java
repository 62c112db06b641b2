package com.wellaza.jbsf;

import java.util.Map;

/**
 *
 * Class that defines configuration values
 * for any jbsf service.
 * <p>
 * One of main tasks is to translate these
 * values from properties or config sent to
 * service on startup.
 * </p>
 * <p>
 * Please make sure to provide bean
 * constructors.
 * </p>
 *
 */
public class JbsfConfiguration
{
    @JbsfConfigProperty(inProperties = true, requiredInProperties = true, inRuntime = false, requiredInRuntime = false)
    public String address;

    @JbsfConfigProperty(inProperties = true, requiredInProperties = true, inRuntime = false, requiredInRuntime = false, defaultValue = "12345")
    public int port;

    @JbsfConfigProperty(inProperties = true, requiredInProperties = false, inRuntime = false, requiredInRuntime = false, defaultValue = "300")
    public int requestTimeoutSeconds = 300;

    @JbsfConfigProperty(inProperties = true, requiredInProperties = true, inRuntime = false, requiredInRuntime = false, defaultValue = "10")
    public int logLevel;

    @JbsfConfigProperty(inProperties = true, requiredInProperties = true, inRuntime = false, requiredInRuntime = false, defaultValue = "./jbsf.log")
    public String logFileLocation;

    @JbsfConfigProperty(inProperties = true, requiredInProperties = true, inRuntime = false, requiredInRuntime = false, defaultValue = "7")
    public int logDaysToKeep;
    
    @JbsfConfigProperty(inProperties = true, requiredInProperties = false, inRuntime = false, requiredInRuntime = false, defaultValue = "0", supportsAuto = true)
    public int threadCount = 0;
    
    public void initFrom(Map<String, ?> properties, boolean strictMode)
    {
        b_2.a(this, properties, strictMode);
    }
}
