/*
 * Runs the HTTP server and dispatches each request to a registered method. Services are registered
 * by URL prefix. b() reads the JSON config file, configures log4j, builds the worker executor and
 * binds a Netty channel, and c() undoes these steps. Dispatch finds the service and method, builds
 * the method's configuration class, fills it from the stored file properties and then from request
 * data, and calls the method.
 */
package com.wellaza.jbsf;

import com.wellaza.jbsf.errors.JbsfErrorDetailsException;
import com.wellaza.jbsf.errors.JbsfException;
import com.google.gson.Gson;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;

/**
 * The server: reads the configuration, holds the services, serves HTTP and dispatches requests.
 */
public class g implements f {

    /**
     * Indexed by logLevel / 10 - 1, so 10 maps to TRACE and 60 to FATAL.
     */
    private static final Level[] LOG_LEVELS = {Level.TRACE, Level.DEBUG, Level.INFO, Level.WARN, Level.ERROR, Level.FATAL};

    private final String configFilePath;
    private final com.wellaza.jbsf.http.b handlerFactory;
    private final Map<String, j> services = new ConcurrentHashMap<>();
    /**
     * Set by b() and reused by every dispatch as the base configuration.
     */
    private Map<String, Object> properties;
    private com.wellaza.jbsf.http.g executor;
    private EventLoopGroup bossGroup;
    private EventLoopGroup workerGroup;
    private Channel channel;

    public g(String configFilePath, com.wellaza.jbsf.http.b handlerFactory) {
        this.configFilePath = configFilePath;
        this.handlerFactory = handlerFactory;
    }

    /**
     * Reads a JSON config file; its numbers are Doubles.
     */
    public static Map<String, Object> a(String configFilePath) {
        try (Reader reader = Files.newBufferedReader(Paths.get(configFilePath), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Map.class);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public void a(j service) {
        // Replaces any service already held under the same prefix.
        services.put(service.a(), service);
    }

    public void a(String urlPrefix, String methodName, JbsfMethod handler) {
        // Creates the service on the first use of a prefix and adds the method to it, replacing
        // any method with the same name.
        services.computeIfAbsent(urlPrefix, j::new).a(methodName, handler);
    }

    /**
     * Starts serving; returns once bound.
     */
    public void b() {
        properties = a(configFilePath);
        JbsfConfiguration config = new JbsfConfiguration();
        config.initFrom(properties, false);
        configureLogging(config);

        // Thread count and timeout come from the config file; the timeout can later be changed
        // through the executor.
        executor = new com.wellaza.jbsf.http.g(config.threadCount, config.requestTimeoutSeconds);
        bossGroup = new NioEventLoopGroup(1);
        workerGroup = new NioEventLoopGroup();
        // One boss thread accepts connections, and each connection gets the pipeline from the
        // factory; syncUninterruptibly blocks until the channel is bound and rethrows a bind
        // failure.
        channel = new ServerBootstrap()
                .group(bossGroup, workerGroup)
                .channel(NioServerSocketChannel.class)
                .childHandler(handlerFactory.a(config.port, this, executor))
                .bind(config.address, config.port)
                .syncUninterruptibly()
                .channel();
    }

    public boolean a() {
        return (channel != null) && channel.isOpen();
    }

    /**
     * Closes the channel first, then stops the workers and event loops; the null checks let it run
     * even if b() never ran.
     */
    public void c() {
        if (channel != null) {
            channel.close().syncUninterruptibly();
        }
        if (executor != null) {
            executor.b();
        }
        if (bossGroup != null) {
            bossGroup.shutdownGracefully();
            workerGroup.shutdownGracefully();
        }
    }

    public com.wellaza.jbsf.http.g f() {
        return executor;
    }

    @Override
    public Object a(e request) {
        j service = services.get(request.a());
        // An unknown service or method gives a not-found InvalidInput error pointing at the query
        // string.
        if (service == null) {
            throw new JbsfErrorDetailsException("InvalidInput", JbsfException.NOT_FOUND_ERROR_NUMBER, "querystring", "service");
        }
        JbsfMethod method = service.b(request.b());
        if (method == null) {
            throw new JbsfErrorDetailsException("InvalidInput", JbsfException.NOT_FOUND_ERROR_NUMBER, "querystring", "method");
        }

        // A method may name its own configuration subclass, which needs a no-arg constructor;
        // otherwise the base configuration is used.
        ConfigurationDefinition definition = method.getClass().getAnnotation(ConfigurationDefinition.class);
        JbsfConfiguration config;
        try {
            config = (definition == null) ? new JbsfConfiguration() : definition.value().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
        // File properties are applied first, then request data; fields marked for both keep the
        // file value when the request omits them.
        config.initFrom(properties, false);
        b_2.b(config, request.c(), false);
        return method.handleRequest(config);
    }

    private static void configureLogging(JbsfConfiguration config) {
        // Made absolute so getParent yields a directory for the delete action even when the
        // configured value is a bare file name.
        File logFile = new File(config.logFileLocation).getAbsoluteFile();
        ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
        // Rolls the log daily to name.yyyy-MM-dd and deletes rolled files in the same directory
        // that are older than logDaysToKeep days.
        builder.add(builder.newAppender("jbsf", "RollingFile")
                .addAttribute("fileName", logFile.getPath())
                .addAttribute("filePattern", logFile.getPath() + ".%d{yyyy-MM-dd}")
                .add(builder.newLayout("CustomJsonLayout").addAttribute("compact", true).addAttribute("eventEol", true))
                .addComponent(builder.newComponent("TimeBasedTriggeringPolicy"))
                .addComponent(builder.newComponent("DefaultRolloverStrategy")
                        .addComponent(builder.newComponent("Delete")
                                .addAttribute("basePath", logFile.getParent())
                                .addAttribute("maxDepth", 1)
                                .addComponent(builder.newComponent("IfFileName").addAttribute("glob", logFile.getName() + ".*"))
                                .addComponent(builder.newComponent("IfLastModified").addAttribute("age", config.logDaysToKeep + "d")))));
        // Clamped to the table: logLevel 30 gives INFO, 0 gives TRACE, and 70 or more gives FATAL.
        Level level = LOG_LEVELS[Math.max(0, Math.min(LOG_LEVELS.length - 1, config.logLevel / 10 - 1))];
        builder.add(builder.newRootLogger(level).add(builder.newAppenderRef("jbsf")));
        Configurator.reconfigure(builder.build());
    }
}
