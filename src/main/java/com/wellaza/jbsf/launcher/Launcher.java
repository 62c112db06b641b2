/*
 * Reads the config file named after -c, optionally exposes the service over JMX on the configured
 * port, then starts it.
 */
package com.wellaza.jbsf.launcher;

import com.wellaza.jbsf.g;
import com.wellaza.jbsf.launcher.system.JBService;

import java.lang.management.ManagementFactory;
import java.rmi.registry.LocateRegistry;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Starts the pdfps service: {@code Launcher -c <config file>}.
 */
public class Launcher {

  public static void main(String... args) throws Exception {
    String configFPath = null;
    // Stops one short of the end so -c always has a following value; a trailing -c is ignored and
    // the usage message is printed.
    for (int i = 0; i < args.length - 1; i++) {
      if ("-c".equals(args[i])) {
        configFPath = args[++i];
      }
    }
    if (configFPath == null) {
      System.out.println("Please provide a path to config file via -c parameter.");
      return;
    }

    Map<String, Object> config = g.a(configFPath);
    JBService service = new JBService(configFPath, "pdfps", config);
    Object jmxPort = config.get("jmxPort");
    // JMX is set up only when jmxPort is a positive number; the parsed config holds it as a
    // Double, rounded here, e.g. 9010.0 to 9010.
    if (jmxPort instanceof Number && ((Number) jmxPort).doubleValue() > 0) {
      int port = (int) Math.round(((Number) jmxPort).doubleValue());
      // The RMI registry and the connector URL use the same port.
      LocateRegistry.createRegistry(port);
      MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
      JMXConnectorServerFactory.newJMXConnectorServer(
          new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/Server"), null, mbs).start();
      mbs.registerMBean(service, new ObjectName(String.format("%s:type=%s, index=1", JBService.SERVER_DOMAIN_NAME, "Server")));
    }
    service.start();
  }
}
