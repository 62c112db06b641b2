/*
 * Runs the launcher as a separate JVM on free ports with a temporary JSON config, waits until its
 * port accepts connections, and then calls the shutdown entry point with the same config. The test
 * passes when the child process exits within thirty seconds and its log file shows that the server
 * had started.
 */
package com.wellaza.jbsf.launcher;

import static com.wellaza.jbsf.ServiceTest.awaitPort;
import static com.wellaza.jbsf.ServiceTest.freePort;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ShutdownAppTest {

    @Test
    void shutdownAppStopsTheLaunchedService() throws Exception {
        Path dir = Files.createTempDirectory("pdfps");
        int port = freePort();
        Path config = Files.writeString(dir.resolve("config.json"), "{\"address\":\"127.0.0.1\",\"port\":" + port
                + ",\"jmxPort\":" + freePort() + ",\"logFileLocation\":\"" + dir.resolve("jbsf.log") + "\"}");
        Process service = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "--add-opens", "java.base/java.lang=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
                Launcher.class.getName(), "-c", config.toString()).inheritIO().start();
        try {
            awaitPort(port);
            ShutdownApp.main("-c", config.toString());
            assertEquals(true, service.waitFor(30, TimeUnit.SECONDS));
            assertEquals(true, Files.readString(dir.resolve("jbsf.log")).contains("server started"));
        } finally {
            // The child is killed even when an assertion fails, so a service that ignored the
            // shutdown does not outlive the test run.
            service.destroyForcibly();
        }
    }
}
