/*
 * Checks that info answers 200 with the service name and version in its data; the status check
 * prints the body if it fails.
 */
package com.wellaza.jbsf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class InfoTest extends ServiceTest {

    @Test
    void infoAnswersNameAndVersion() {
        Reply reply = call("info", "{}");
        assertEquals(200, reply.status, reply.body);
        assertEquals("pdfps", reply.data().get("name").getAsString());
        assertEquals("1.9.4259.63287ef", reply.data().get("version").getAsString());
    }
}
