package com.wellaza.jbsf;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellaza.jbsf.launcher.system.JBService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * Starts the service once per test run, as the launcher does, on a free port, and posts requests to it.
 */
public abstract class ServiceTest {

    /** A folder for the files of the tests. */
    protected static final Path DIR;
    private static final int PORT;
    private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    static {
        try {
            DIR = Files.createTempDirectory("pdfps");
            PORT = freePort();
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("address", "127.0.0.1");
            config.put("port", PORT);
            config.put("logLevel", 30);
            config.put("logFileLocation", DIR.resolve("jbsf.log").toString());
            config.put("fontsFolder", "/usr/share/fonts/truetype/dejavu");
            Path configFile = Files.writeString(DIR.resolve("config.json"), new Gson().toJson(config));
            Thread thread = new Thread(new JBService(configFile.toString(), "pdfps", config)::start);
            thread.setDaemon(true);
            thread.start();
            awaitPort(PORT);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        } catch (InterruptedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Waits until the service listens on a port of this machine. */
    public static void awaitPort(int port) throws IOException, InterruptedException {
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException ex) {
                if (i > 300) {
                    throw ex;
                }
                Thread.sleep(100);
            }
        }
    }

    /** The reply to a request. */
    protected static final class Reply {
        public final int status;
        public final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }

        /** The {@code data} of a successful reply. */
        public JsonObject data() {
            return json().getAsJsonObject("data");
        }

        /** The {@code errorCode} of an error reply. */
        public String errorCode() {
            return json().get("errorCode").getAsString();
        }
    }

    /** Posts {@code {"data":<dataJson>}} to {@code /PDFPS/<method>}. */
    protected static Reply call(String method, String dataJson) {
        return post("/PDFPS/" + method, "{\"data\":" + dataJson + "}");
    }

    /** Posts a body to a path, with the four request headers. */
    protected static Reply post(String path, String body) {
        return send(request(path, "AAAAAAAAAAAAAAAAAAAAAA==").POST(HttpRequest.BodyPublishers.ofString(body)));
    }

    /** A request to a path, with the four request headers. */
    protected static HttpRequest.Builder request(String path, String gid) {
        return HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + PORT + path))
                .timeout(Duration.ofSeconds(60))
                .header("Wellaza-Gid", gid)
                .header("Wellaza-Parent-Name", "test")
                .header("Wellaza-Parent-Pid", "1")
                .header("Wellaza-Parent-Taskid", "1");
    }

    protected static Reply send(HttpRequest.Builder request) {
        try {
            HttpResponse<String> response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
            return new Reply(response.statusCode(), response.body());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        } catch (InterruptedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** A blank 2-page Letter PDF in the test folder, the second page at /Rotate 90, as a JSON string of its path. */
    protected static String twoPages(String name) throws IOException {
        PDDocument doc = new PDDocument();
        doc.addPage(new PDPage(PDRectangle.LETTER));
        PDPage rotated = new PDPage(PDRectangle.LETTER);
        rotated.setRotation(90);
        doc.addPage(rotated);
        return save(doc, name);
    }

    /** Saves and closes the document in the test folder; its path as a JSON string. */
    protected static String save(PDDocument doc, String name) throws IOException {
        try (doc) {
            doc.save(DIR.resolve(name).toFile());
        }
        return file(name);
    }

    /** A path in the test folder, as a JSON string. */
    protected static String file(String name) {
        return new Gson().toJson(DIR.resolve(name).toString());
    }
}
