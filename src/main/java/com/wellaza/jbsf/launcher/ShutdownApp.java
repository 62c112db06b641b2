/*
 * Reads a JMX port from a config file and asks an MBean server on localhost to stop. main parses
 * the arguments, loads the config, connects over RMI JNDI to that port and builds the target
 * object name. It then calls stop on a dynamic proxy of the c interface. The proxy's handler
 * forwards every call as a remote MBean operation through the shared connection.
 */
package com.wellaza.jbsf.launcher;

import com.wellaza.jbsf.g;
import com.wellaza.jbsf.launcher.system.c;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.MalformedURLException;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class ShutdownApp {

  static private class ServerProxyHandler implements InvocationHandler {
    MBeanServerConnection server;
    ObjectName serverName;

    ServerProxyHandler(MBeanServerConnection server, ObjectName serverName) {
      this.server = server;
      this.serverName = serverName;
    }

    /**
     * The Java method's name becomes the operation name, and each parameter type becomes its class
     * name in the signature; for example, a no-argument stop() sends an empty signature array. An
     * UndeclaredThrowableException is unwrapped so the caller sees its cause.
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      String methodName = method.getName();
      Class[] paramTypes = method.getParameterTypes();
      String[] sigTypes = new String[paramTypes.length];
      for (int i = 0; i < paramTypes.length; i++) {
        sigTypes[i] = paramTypes[i].getName();
      }
      try {
        return server.invoke(serverName, methodName, args, sigTypes);
      } catch (UndeclaredThrowableException e) {
        throw e.getUndeclaredThrowable();
      }
    }
  }

  /**
   * The -h flag, or a -c with no path after it, prints the hint and returns. Other arguments are
   * ignored, and a later -c overrides an earlier one. With no arguments, configFPath stays null.
   */
  public static void main(String... args) {
    try {
      String configFPath = null;
      if (args.length > 0) {
        boolean printWarn = false;
        for (int i = 0; i < args.length; i++) {
          if ("-h".equals(args[i])) {
            printWarn = true;
          } else if ("-c".equals(args[i])) {
            if (i == args.length - 1) {
              printWarn = true;
              break;
            }
            configFPath = args[++i];
          }
        }
        if (printWarn) {
          System.out.println("Please provide a path to config file via -c parameter.");
          return;
        }
      }

      int jmxPort;
      try {
        Map config = g.a(configFPath);
        // The value must be a Double: 9010.0 rounds to 9010. A missing key or another type throws,
        // and the catch below prints the error and returns.
        jmxPort = (int) Math.round((Double) config.get("jmxPort"));
      } catch (Exception e) {
        e.printStackTrace();
        return;
      }

      // A zero or negative port stops before any connection is made.
      if (jmxPort <= 0) {
        System.out.println("No valid jmx port is set in config file.");
        return;
      }

      // jmx connection initialization
      JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + jmxPort + "/Server");
      JMXConnector connector = JMXConnectorFactory.connect(url, null);
      MBeanServerConnection mbsc = connector.getMBeanServerConnection();

      ObjectName serverName = new ObjectName(String.format("%s:type=%s, index=1", "PCC", "Server"));

      ServerProxyHandler serverProxyHandler = new ServerProxyHandler(mbsc, serverName);

      Class proxyClasses[] = new Class[]{c.class};
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      c server = (c) Proxy.newProxyInstance(cl, proxyClasses, serverProxyHandler);
      server.stop();
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (MalformedObjectNameException e) {
      e.printStackTrace();
    }
  }

}
