/*
 * Tests the extractText call against PDFs built with TextPdf. The fixtures are a two-page file,
 * with a web link on page 0 and a go-to link on page 1 that points back to page 0, plus a
 * password-protected copy of it. The tests cover several things in turn. They check per-page text,
 * size, per-character boxes and link markup, and that boxes keep their own place when text is
 * drawn out of order. They also check zero-based page selection with its range errors, password
 * handling, and the reply for a missing source file.
 */
package com.wellaza.pdfps.textextraction;

import static com.wellaza.pdfps.text.TextPdf.LINE1;
import static com.wellaza.pdfps.text.TextPdf.LINE2;
import static com.wellaza.pdfps.text.TextPdf.box;
import static com.wellaza.pdfps.text.TextPdf.gotoLink;
import static com.wellaza.pdfps.text.TextPdf.page;
import static com.wellaza.pdfps.text.TextPdf.uriLink;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellaza.jbsf.ServiceTest;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TextExtractionMethodTest extends ServiceTest {

    /**
     * Runs once for the class, and every test only reads these files. The unprotected save must
     * come before protect, or text.pdf would be encrypted too. The user password is "secret" and
     * the owner password is "owner".
     */
    @BeforeAll
    static void pdfs() throws IOException {
        try (PDDocument doc = new PDDocument()) {
            PDPage first = page(doc, LINE1, LINE2);
            // box() puts the link at baseline 680 - 3 = 677 with height 15, so its top is at 692
            // from the bottom.
            first.getAnnotations().add(uriLink(box(LINE2, 1, "link"), "https://example.com/a"));
            PDPage second = page(doc, "Page two");
            // The go-to link on page 1 targets page 0, which the page-selection test reads back as
            // "page": 0.
            second.getAnnotations().add(gotoLink(box("Page two", 0, "two"), first));
            doc.save(DIR.resolve("text.pdf").toFile());
            doc.protect(new StandardProtectionPolicy("owner", "secret", new AccessPermission()));
            doc.save(DIR.resolve("text-locked.pdf").toFile());
        }
    }

    @Test
    void extractsTextBoxesSizeAndLinksPerPage() {
        Reply reply = call("extractText", "{\"src\":" + file("text.pdf") + "}");
        assertEquals(200, reply.status, reply.body);
        JsonArray pages = reply.data().getAsJsonArray("pages");
        assertEquals(2, pages.size());
        JsonObject page = pages.get(0).getAsJsonObject();
        assertEquals(0, page.get("number").getAsInt());
        assertEquals(LINE1 + "\n" + LINE2, page.get("text").getAsString());
        assertEquals(612, page.get("width").getAsDouble());
        assertEquals(792, page.get("height").getAsDouble());
        // Rectangles arrive as a JSON string inside the reply and need a second parse. Each box is
        // [x, top, width, height] in points.
        JsonArray boxes = JsonParser.parseString(page.get("rectangles").getAsString()).getAsJsonArray();
        // There is one box per character of the text, the joining newline included.
        assertEquals(page.get("text").getAsString().length(), boxes.size());
        // "W" of "World", top-left: x after "Hello ", top above the baseline at 792 - 700
        assertEquals("[102.67,82.11,11.33,12.38]", boxes.get(6).toString());
        JsonObject link = page.getAsJsonArray("markup").get(0).getAsJsonObject();
        assertEquals("TextHyperlinkAnnotation", link.get("markType").getAsString());
        assertEquals("https://example.com/a", link.getAsJsonObject("properties").get("href").getAsString());
        // The link's y is measured down from the top: 792 - 692 = 100.
        assertEquals(112 - 12, link.getAsJsonObject("properties").getAsJsonObject("rectangle").get("y").getAsDouble(), 0.01);
        assertEquals("Page two", pages.get(1).getAsJsonObject().get("text").getAsString());
    }

    @Test
    void aCharacterDrawnLeftOfTheLineKeepsTheBoxBeforeIt() throws IOException {
        try (PDDocument doc = new PDDocument()) {
            PDPage page = page(doc, "AB");
            try (PDPageContentStream content = new PDPageContentStream(doc, page, AppendMode.APPEND, false)) {
                content.beginText();
                content.setFont(PDType1Font.HELVETICA, 12);
                // "C" is drawn after "AB" in the stream but to their left, so the text still reads
                // in stream order.
                content.newLineAtOffset(36, 700);
                content.showText("C");
                content.endText();
            }
            doc.save(DIR.resolve("text-back.pdf").toFile());
        }
        // "A" and "B" are 667 units each, 8 pt at size 12, so "B" starts at 72 + 8 = 80.
        JsonObject page = call("extractText", "{\"src\":" + file("text-back.pdf") + "}").data().getAsJsonArray("pages").get(0).getAsJsonObject();
        assertEquals("ABC", page.get("text").getAsString());
        // "B" stays at x 72 + 8 with its own width, not stretched back to "C" at x 36
        assertEquals("[80,82.11,8,12.38]", JsonParser.parseString(page.get("rectangles").getAsString()).getAsJsonArray().get(1).toString());
    }

    @Test
    void pagesSelectZeroBasedPagesWithTheirGotoLinksAndRejectMalformedRanges() {
        // Page numbers are zero-based, so "1" picks only the second page.
        String request = "{\"src\":" + file("text.pdf") + ",\"pages\":\"1\"";
        JsonArray pages = call("extractText", request + "}").data().getAsJsonArray("pages");
        assertEquals(1, pages.size());
        assertEquals(1, pages.get(0).getAsJsonObject().get("number").getAsInt());
        assertEquals("Page two", pages.get(0).getAsJsonObject().get("text").getAsString());
        JsonArray markup = pages.get(0).getAsJsonObject().getAsJsonArray("markup");
        assertEquals(1, markup.size());
        assertEquals(0, markup.get(0).getAsJsonObject().getAsJsonObject("properties").get("page").getAsInt());

        // With ignoreGotoAnnotations the same page reports no markup at all.
        markup = call("extractText", request + ",\"ignoreGotoAnnotations\":true}").data().getAsJsonArray("pages").get(0).getAsJsonObject().getAsJsonArray("markup");
        assertEquals(0, markup.size());

        // An open-ended "1-" runs to the last page, so together with "0" both pages come back.
        assertEquals(2, call("extractText", "{\"src\":" + file("text.pdf") + ",\"pages\":\"0,1-\"}").data().getAsJsonArray("pages").size());
        // A reversed range and a range with two dashes are both refused as InvalidInput with
        // status 480.
        for (String range : new String[] { "1-0", "0-1-2" }) {
            Reply reply = call("extractText", "{\"src\":" + file("text.pdf") + ",\"pages\":\"" + range + "\"}");
            assertEquals(480, reply.status, range);
            assertEquals("InvalidInput", reply.errorCode());
        }
    }

    @Test
    void aPasswordProtectedFileNeedsItsPassword() {
        // A wrong password and an absent one both give status 408.
        Reply reply = call("extractText", "{\"src\":" + file("text-locked.pdf") + ",\"password\":\"wrong\"}");
        assertEquals(408, reply.status);
        assertEquals("MissingPassword", reply.errorCode());
        assertEquals(408, call("extractText", "{\"src\":" + file("text-locked.pdf") + "}").status);

        // The user password opens the file, and page selection still applies.
        reply = call("extractText", "{\"src\":" + file("text-locked.pdf") + ",\"password\":\"secret\",\"pages\":\"1\"}");
        assertEquals("Page two", reply.data().getAsJsonArray("pages").get(0).getAsJsonObject().get("text").getAsString());
    }

    @Test
    void aMissingFileIsAServerError() {
        // A source file that does not exist gives status 580, with code "Runtime" under
        // data.jbsfError.
        Reply reply = call("extractText", "{\"src\":" + file("text-none.pdf") + "}");
        assertEquals(580, reply.status);
        assertEquals("Runtime", reply.data().getAsJsonObject("jbsfError").get("errorCode").getAsString());
    }
}
