/*
 * Tests the addHeadersFooters call end to end. The first test builds a three-page source from two
 * helper pages plus a Letter page turned 180 degrees, and asks for a three-column header and a
 * one-column footer that use page tokens. It then reloads the output with PDFBox and checks three
 * things on each page: the box grew by both text bands, the extracted text carries the substituted
 * numbers, and a rendered image has ink only in the top and bottom bands. The second test checks
 * that an unknown font family and an unreadable font size are refused, each with its status and
 * the path of the bad field.
 */
package com.wellaza.pdfps.headerfooter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellaza.jbsf.ServiceTest;

import java.awt.image.BufferedImage;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

class AddHeadersFootersMethodTest extends ServiceTest {

    /** Whether the rendered page has ink in rows [from, to). */
    private static boolean inked(BufferedImage image, int from, int to) {
        // Scans each row from `from` up to `to - 1` across the full width and stops at the first
        // inked pixel; an empty range gives false. A pixel counts as ink when the lower of its red
        // and blue channels is under 128. That covers black text and the #0000ff footer, whose red
        // is 0, while white scores 255 and does not count.
        for (int y = from; y < to; y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                if (Math.min(rgb >> 16 & 0xFF, rgb & 0xFF) < 128) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void headerAndFooterGrowEveryPageAndShowPageNumbers() throws Exception {
        twoPages("hf.pdf");
        PDDocument doc = PDDocument.load(DIR.resolve("hf.pdf").toFile());
        PDPage upsideDown = new PDPage(PDRectangle.LETTER);
        // A 180-degree page checks that the header still lands at the displayed top. The rendering
        // loop below confirms this.
        upsideDown.setRotation(180);
        doc.addPage(upsideDown);
        String src = save(doc, "hf.pdf");
        Reply reply = call("addHeadersFooters", "{\"src\":" + src + ",\"target\":" + file("hf-out.pdf")
                + ",\"header\":{\"lines\":[[\"{{pageNumber}}\",\"Title\",\"{{pageCount}}\"]],\"fontFamily\":\"DejaVu Sans\"}"
                + ",\"footer\":{\"lines\":[[\"Page {{pageNumber}} of {{pageCount}}\"]],\"fontFamily\":\"Helvetica\",\"fontSize\":\"11pt\",\"color\":\"#0000ff\"}}");
        assertEquals(200, reply.status, reply.body);

        try (PDDocument out = PDDocument.load(DIR.resolve("hf-out.pdf").toFile())) {
            // DejaVu Sans 11: (ascent - descent) = 1.164 em; Helvetica 11: 0.925 em
            double grown = 11 * 1.164 + 11 * 0.925;
            // The header sets no fontSize, yet the expected growth uses 11 for it too. Worked: 11
            // × 1.164 + 11 × 0.925 = 12.80 + 10.18 = 22.98, so the expected height is about
            // 814.98.
            assertEquals(792 + grown, out.getPage(0).getMediaBox().getHeight(), 0.5);
            // For the second page the test expects the growth on the width of the media box rather
            // than its height.
            assertEquals(612 + grown, out.getPage(1).getMediaBox().getWidth(), 0.5);
            assertEquals(792 + grown, out.getPage(2).getMediaBox().getHeight(), 0.5);
            PDFRenderer renderer = new PDFRenderer(out);
            for (int page = 1; page <= 3; page++) {
                PDFTextStripper stripper = new PDFTextStripper();
                stripper.setStartPage(page);
                stripper.setEndPage(page);
                String text = stripper.getText(out);
                // Extracted text runs header columns in order, then the footer. For page 2 that is
                // "2 Title 3" followed by "Page 2 of 3", with any whitespace between.
                assertTrue(text.matches("(?s)\\s*" + page + "\\s+Title\\s+3\\s+Page " + page + " of 3\\s*"), text);

                // as displayed (rotated): the header in the top band, the footer in the bottom band, nothing between
                BufferedImage image = renderer.renderImage(page - 1);
                int height = image.getHeight();
                assertTrue(inked(image, 0, 13), "header on page " + page);
                assertTrue(inked(image, height - 10, height), "footer on page " + page);
                // Rows 13 and height - 11 are left unchecked, which gives the band edges a pixel
                // of slack.
                assertTrue(!inked(image, 14, height - 11), "nothing else on page " + page);
            }
        }
    }

    @Test
    void badFontAndSizeAreRejected() throws Exception {
        String src = twoPages("hf-err.pdf");
        Reply reply = call("addHeadersFooters", "{\"src\":" + src + ",\"target\":" + file("hf-err-out.pdf")
                + ",\"footer\":{\"lines\":[[\"x\"]],\"fontFamily\":\"No Such Font\"}}");
        assertEquals(404, reply.status, reply.body);
        assertEquals("FontNotFound", reply.errorCode());
        // The error path names the whole request field, data.footer.fontFamily.
        assertEquals("data.footer.fontFamily", reply.json().getAsJsonObject("errorDetails").get("at").getAsString());

        reply = call("addHeadersFooters", "{\"src\":" + src + ",\"target\":" + file("hf-err-out.pdf")
                + ",\"header\":{\"lines\":[[\"x\"]],\"fontFamily\":\"Helvetica\",\"fontSize\":\"big\"}}");
        assertEquals(480, reply.status, reply.body);
        // Here the reported path is only "fontSize", not prefixed with data.header.
        assertEquals("fontSize", reply.json().getAsJsonObject("errorDetails").get("at").getAsString());
    }
}
