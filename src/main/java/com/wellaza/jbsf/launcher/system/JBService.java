/*
 * Runs a service as a dynamic MBean. start() registers a shutdown hook and builds the server
 * object from the config path. It then reads the ServiceDefinition annotation on the package
 * "com.wellaza." + serviceName and registers four built-in handlers under that annotation's URL
 * prefix. Next it registers every concrete JbsfMethod subtype found in the package and calls b()
 * on the server. The starting thread then blocks on the JBService class monitor until the shutdown
 * hook clears the static keepRunning flag. Through JMX, only the "stop" operation has an effect:
 * it calls c() on the server and then exits the JVM from a new thread.
 */
package com.wellaza.jbsf.launcher.system;

import com.wellaza.jbsf.b.b.d;
import com.wellaza.jbsf.b.b.e;
import com.wellaza.jbsf.g;
import com.wellaza.jbsf.j;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.MBeanInfo;

import lombok.Lombok;

import org.apache.logging.log4j.LogManager;
import org.reflections.Reflections;

/**
 * JBService runs as a dynamic MBean.
 *
 */
public class JBService implements b, DynamicMBean {

    private static final org.apache.logging.log4j.Logger logger = LogManager.getLogger(JBService.class);

    public static final String SERVER_DOMAIN_NAME = "PCC";

    private static final String STOP_SERVER_ACTION_NAME = "stop";

    /**
     * Static, so it is shared by every instance. The shutdown hook sets it to false and notifies
     * JBService.class, which ends the wait loop in startProcess.
     */
    private static boolean keepRunning = true;

    /**
     * Assigned only in startProcess, so stop() relies on start() having run first.
     */
    private g jbsfServer;

    private String customConfigFilePath = null;
    private String serviceName = null;
    /**
     * Set from the annotation in startProcess; discoverHandlers reads it, so handler discovery
     * must come after that assignment.
     */
    private String urlPrefix = null;
    private Map<String, ?> configMap;

    public JBService(String customConfigFilePath, String serviceName, Map<String, ?> configMap) {
        this.customConfigFilePath = customConfigFilePath;
        this.serviceName = serviceName;
        this.configMap = configMap;
    }

    // interface implementation

    @Override
    public void start() {
        doStart();
    }

    @Override
    public void stop() {
        logger.fatal("Starting VM Halting");
        // Calls c() on the server while the JVM is still up, before the exit is triggered.
        jbsfServer.c();
        forceShutdown();
    }

    /**
     * Runtime.exit blocks until all shutdown hooks finish, including ShutdownHook. Calling it from
     * a new thread lets stop(), and any JMX invoke that reached it, return instead of blocking.
     * The exit status is 1 even for a requested stop.
     */
    private void forceShutdown() {
        // Halts the JVM from a separate thread.
        new Thread() {
            public void run() {
                Runtime.getRuntime().exit(1);
            }
        }.start();
    }

    // dynamic MBean interface

    @Override
    public Object getAttribute(String name) {
        // Ignores the attribute name, so every requested attribute yields the same constant.
        return SERVER_DOMAIN_NAME;
    }

    @Override
    public void setAttribute(Attribute attr) {
    }

    /**
     * The bulk get and set methods return null for any input, and setAttribute discards its
     * argument.
     */
    @Override
    public AttributeList getAttributes(String[] attrs) {
        return null;
    }

    @Override
    public AttributeList setAttributes(AttributeList attrs) {
        return null;
    }

    @Override
    public Object invoke(String actionName, Object[] params, String[] signature) {
        // Only "stop" does anything; any other action name falls through and returns null.
        if (actionName.equals(STOP_SERVER_ACTION_NAME)) {
            logger.info("Stopping JBService");
            stop();
        }
        return null;
    }

    @Override
    public MBeanInfo getMBeanInfo() {
        // The null arrays mean no attributes or operations are declared, so JMX clients see no
        // "stop" operation listed even though invoke accepts it.
        return new MBeanInfo("Server", "JBService instance", null, null, null, null);
    }

    private void doStart() {
        // The hook is registered before startProcess, so it is in place even if the JVM exits
        // during startup.
        ShutdownHook shutdownHook = new ShutdownHook();
        shutdownHook.setDaemon(true);
        Runtime.getRuntime().addShutdownHook(shutdownHook);

        try {
            startProcess();

        } catch (Exception ex) {
            logger.error("Exception caught, shutting down MBean server", ex);

            // Calls c() only if the server was built and a() reports true, then rethrows the
            // original exception to start()'s caller. A missing package or annotation makes
            // startProcess return normally, so those cases never reach this catch.
            if (jbsfServer != null && jbsfServer.a()) {
                jbsfServer.c();
            }
            throw ex;
        }
    }

    private class ShutdownHook extends Thread {

        public ShutdownHook() {
            super("JBSF Shutdown Hook");
        }

        public void run() {
            shutdown();
        }

        public void shutdown() {
            keepRunning = false;
            logger.info("Service is shutting down");
            // notifyAll requires holding the monitor. It wakes the thread waiting in startProcess,
            // which then sees keepRunning false and returns.
            synchronized (JBService.class) {
                JBService.class.notifyAll();
            }
        }

    }

    private void startProcess() {
        try {
            com.wellaza.jbsf.http.b httpHandlerFactory = new com.wellaza.jbsf.http.b();
            jbsfServer = new g(customConfigFilePath, httpHandlerFactory);

            // For example, serviceName "orders" gives the package "com.wellaza.orders".
            String packageName = "com.wellaza." + serviceName;
            try {
                // Package.getPackage only finds packages that the class loader has already
                // defined. Loading package-info defines the package and makes its annotation
                // visible. On failure the error is logged and startup goes on, and the null check
                // below then stops it.
                this.getClass().getClassLoader().loadClass(packageName + ".package-info");
            } catch (ClassNotFoundException ex) {
                System.out.println("Class " + packageName + ".package-info is not found");
                logger.error("Package is not found.", "name", packageName);
            }
            Package pkg = Package.getPackage(packageName);

            if (pkg == null) {
                logger.error("Package is not found.", "name", packageName);
                // Returns normally: start() completes without registering handlers, the wait loop
                // never runs, and the hook stays registered.
                return;
            }
            com.wellaza.jbsf.ServiceDefinition serviceDefinition = pkg.getAnnotation(com.wellaza.jbsf.ServiceDefinition.class);
            if (serviceDefinition == null) {
                logger.error("ServiceDefinition annotation is not found.");
                return;
            }

            urlPrefix = serviceDefinition.urlPrefix();
            String versionNumber = serviceDefinition.versionNumber();

            // The built-in handlers share the service's URL prefix; "info" receives the service
            // name and the annotation's version.
            j infoServiceHandlerService = new j(urlPrefix);
            infoServiceHandlerService.a("info",
                    new com.wellaza.jbsf.b.a.b(serviceName, versionNumber));
            infoServiceHandlerService.a("delay",
                    new com.wellaza.jbsf.b.b.b());
            infoServiceHandlerService.a("unblockDelays",
                    new e());

            // Kept in a local so it can receive f() from the server, which happens only after b()
            // has been called.
            d setRequestTimeoutHandler = new d();
            infoServiceHandlerService.a("setRequestTimeout", setRequestTimeoutHandler);

            jbsfServer.a(infoServiceHandlerService);

            // All handlers, built-in and discovered, are registered before b() is called.
            com.wellaza.jbsf.d.a(packageName);
            discoverHandlers(packageName);

            jbsfServer.b();

            setRequestTimeoutHandler.a(jbsfServer.f());

            logStartup(versionNumber);

            // Rechecking the flag guards against wakeups that come without a notify. start() does
            // not return until the hook runs or the thread is interrupted.
            while (keepRunning) {
                synchronized (JBService.class) {
                    JBService.class.wait();
                }
            }
        } catch (InterruptedException ex) {
            // An interrupt ends the wait, and start() returns normally after this log entry.
            logger.fatal("JBService interruption error: {}", ex);
        }
    }

    private void logStartup(String version) {
        // customConfigFilePath must be non-null here, or the File constructor throws
        // NullPointerException.
        String cfgPath = new File(customConfigFilePath).getAbsolutePath();

        final Runtime runtime = Runtime.getRuntime();

        Object maxMem;
        // maxMemory returns Long.MAX_VALUE when there is no limit. Otherwise bytes are divided
        // into MiB, so 2147483648 becomes 2048. max is stored as an Integer, while total and free
        // are stored as Strings.
        if (runtime.maxMemory() != Long.MAX_VALUE)
            maxMem = (int) (runtime.maxMemory() / (1024L * 1024L));
        else
            maxMem = "no limit";
        Map <String, Object> memory = new HashMap<>();
        memory.put("max", maxMem);
        memory.put("total", String.valueOf((int) (runtime.totalMemory() / (1024L * 1024L))));
        memory.put("free", String.valueOf((int) (runtime.freeMemory() / (1024L * 1024L))));

        // Logged at fatal level, so it passes any level threshold below fatal.
        logger.fatal("server started", "version", version);
        // The message has no placeholders, so the array stays as parameters. CustomJsonLayout then
        // pairs each even-index entry as a key with the value that follows it.
        logger.info("execution environment",
                new Object[] {
                        "version", version,
                        "config path", cfgPath,
                        "parsed config", configMap,
                        "jvm", System.getProperty("java.version"),
                        "os", System.getProperty("os.name"),
                        "number of cores", runtime.availableProcessors(),
                        "memory, MB", memory});
    }

    private void discoverHandlers(String packageName) {
        Reflections reflections = new Reflections(packageName);
        Set<Class<? extends com.wellaza.jbsf.JbsfMethod>> classes = reflections.getSubTypesOf(com.wellaza.jbsf.JbsfMethod.class);

        try {
            for (Class<? extends com.wellaza.jbsf.JbsfMethod> serviceHandlerClass : classes) {
                // Interfaces also count as abstract here, so both they and abstract classes are
                // skipped, since neither can be instantiated.
                if (java.lang.reflect.Modifier.isAbstract(serviceHandlerClass.getModifiers())) {
                    continue;
                }
                com.wellaza.jbsf.ConfigurationDefinition configDefinition = serviceHandlerClass.getAnnotation(com.wellaza.jbsf.ConfigurationDefinition.class);
                // An empty or absent methodName falls back to the simple class name.
                // "GetUserMethod" becomes "GetUser" and then "getUser"; "Fetch" stays "Fetch". A
                // class named exactly "Method" leaves an empty string, so charAt(0) throws.
                String handlerName = configDefinition == null ? null : configDefinition.methodName();
                if (handlerName == null || handlerName.isEmpty()) {
                    handlerName = serviceHandlerClass.getSimpleName();
                    if (handlerName.endsWith("Method")) {
                        handlerName = handlerName.substring(0, handlerName.length() - "Method".length());
                        handlerName = Character.toLowerCase(handlerName.charAt(0)) + handlerName.substring(1);
                    }
                }

                // newInstance needs an accessible no-argument constructor. Any failure stops the
                // remaining registrations and is rethrown unwrapped through sneakyThrow into
                // doStart's catch.
                com.wellaza.jbsf.JbsfMethod serviceHandler = serviceHandlerClass.newInstance();
                jbsfServer.a(urlPrefix, handlerName, serviceHandler);
            }
        } catch (Throwable th) {
            throw Lombok.sneakyThrow(th);
        }
    }



}
