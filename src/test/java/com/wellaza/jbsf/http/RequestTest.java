/*
 * Checks how the service routes and validates HTTP requests: writing a result to a dest file,
 * rejecting wrong methods, paths and query strings, and refusing bodies or Wellaza-Gid headers it
 * cannot read.
 */
package com.wellaza.jbsf.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellaza.jbsf.ServiceTest;

import java.net.http.HttpRequest;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class RequestTest extends ServiceTest {

    @Test
    void destWritesTheResultToAFile() throws Exception {
        // With dest, the reply body is empty and the file holds the data object alone, without the
        // data wrapper.
        Reply reply = call("info", "{\"dest\":" + file("info.json") + "}");
        assertEquals(200, reply.status);
        assertEquals("", reply.body);
        assertEquals("{\"name\":\"pdfps\",\"version\":\"1.9.4259.63287ef\"}", Files.readString(DIR.resolve("info.json")));
    }

    @Test
    void pathsThatNameNoMethodAreNotFound() {
        assertEquals(405, send(request("/PDFPS/info", "AAAAAAAAAAAAAAAAAAAAAA==").GET()).status);
        // Any query string makes the path unknown, even on a valid method.
        assertEquals(404, post("/PDFPS/info?a=1", "{}").status);
        // A path that names the service but no method is InvalidInput, placed at service in the
        // querystring.
        assertEquals("{\"errorCode\":\"InvalidInput\",\"errorDetails\":{\"in\":\"querystring\",\"at\":\"service\"}}",
                post("/PDFPS", "{}").body);
        assertEquals("method", post("/PDFPS/info/x", "{}").json().getAsJsonObject("errorDetails").get("at").getAsString());
        Reply unknownMethod = call("nothing", "{}");
        assertEquals(404, unknownMethod.status);
        assertEquals("method", unknownMethod.json().getAsJsonObject("errorDetails").get("at").getAsString());
        assertEquals("service", post("/OTHER/info", "{}").json().getAsJsonObject("errorDetails").get("at").getAsString());
    }

    @Test
    void malformedRequestsAreRefused() {
        Reply invalidJson = post("/PDFPS/info", "{\"data\":");
        assertEquals(480, invalidJson.status);
        assertEquals("InvalidInput", invalidJson.errorCode());

        Reply notAnObject = post("/PDFPS/info", "{\"data\":[1]}");
        assertEquals(480, notAnObject.status);
        assertEquals("{\"errorCode\":\"InvalidInput\",\"errorDetails\":{\"in\":\"body\",\"at\":\"data\",\"expected\":{\"type\":\"object\"}}}",
                notAnObject.body);

        // An empty body is not refused: info still answers 200.
        assertEquals(200, post("/PDFPS/info", "").status);
        // Gid header values that fail the service's check are refused with 480 and InvalidInput.
        assertEquals(480, send(request("/PDFPS/info", "AAAA").POST(HttpRequest.BodyPublishers.ofString("{}"))).status);
        assertTrue(send(request("/PDFPS/info", "not base64!").POST(HttpRequest.BodyPublishers.ofString("{}"))).body.contains("InvalidInput"));
    }
}
