/*
 * Tests the applyWatermarks service call from request to saved file: each test builds a JSON
 * request around a two-page source from the base class's twoPages helper, sends it with call, and
 * checks the reply status before reading the target PDF. The first test parses each page's content
 * stream with PDFBox, collecting the strings shown by Tj and counting S stroke operators, then
 * checks the page's graphics states and fonts and renders the page. The ink helper finds the box
 * around a rendered page's dark pixels, and both rendering checks depend on it. The last test
 * loops over invalid watermark fields and checks the status, the error code and, for input errors,
 * the field named in the details.
 */
package com.wellaza.pdfps.watermark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellaza.jbsf.ServiceTest;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;

class ApplyWatermarksMethodTest extends ServiceTest {

    @Test
    void diagonalAndTextWatermarksOnEveryPage() throws Exception {
        // The diagonal watermark uses the placeholders {{pageNumber}} and {{pageCount}}, so page 1
        // is expected to show "DRAFT 1/2" and page 2 "DRAFT 2/2". The text watermark holds a
        // newline and a tab, which the assertions below expect as two separate lines, with the tab
        // turned into a space.
        Reply reply = call("applyWatermarks", "{\"src\":" + twoPages("wm.pdf") + ",\"target\":" + file("wm-out.pdf")
                + ",\"watermarks\":[{\"type\":\"diagonalText\",\"text\":\"DRAFT {{pageNumber}}/{{pageCount}}\",\"opacity\":0.3,\"fontSize\":\"48pt\"},"
                + "{\"type\":\"text\",\"text\":\"line1\\nline2\\twith tab\",\"textDecoration\":\"underline\",\"fontWeight\":\"bold\"}]}");
        assertEquals(200, reply.status, reply.body);

        try (PDDocument out = PDDocument.load(DIR.resolve("wm-out.pdf").toFile())) {
            for (int i = 0; i < 2; i++) {
                PDPage page = out.getPage(i);
                PDFStreamParser parser = new PDFStreamParser(page);
                parser.parse();
                List<Object> tokens = parser.getTokens();
                List<String> shown = new ArrayList<>();
                int strokes = 0;
                for (int t = 0; t < tokens.size(); t++) {
                    if (tokens.get(t) instanceof Operator) {
                        String op = ((Operator) tokens.get(t)).getName();
                        if (op.equals("Tj")) {
                            // The cast assumes the operand just before each Tj is a single
                            // COSString, so a TJ array or another shape of operand would fail here
                            // rather than being collected.
                            shown.add(((COSString) tokens.get(t - 1)).getString());
                        } else if (op.equals("S")) {
                            strokes++;
                        }
                    }
                }
                // The order matters: the diagonal text comes first, then each line of the text
                // watermark as its own Tj.
                assertEquals(List.of("DRAFT " + (i + 1) + "/2", "line1", "line2 with tab"), shown);
                // Two S operators per page, one per underlined line of the text watermark.
                assertEquals(2, strokes, "underlines");
                PDResources resources = page.getResources();
                List<Float> alphas = new ArrayList<>();
                for (COSName name : resources.getExtGStateNames()) {
                    alphas.add(resources.getExtGState(name).getNonStrokingAlphaConstant());
                }
                // The opacity 0.3 from the request must appear as the non-stroking alpha of one of
                // the page's ExtGStates; the comparison is on the float 0.3f.
                assertTrue(alphas.contains(0.3f), alphas.toString());
                List<String> fonts = new ArrayList<>();
                for (COSName name : resources.getFontNames()) {
                    fonts.add(resources.getFont(name).getName());
                }
                // fontWeight bold must select the bold Helvetica font.
                assertTrue(fonts.contains("Helvetica-Bold"), fonts.toString());

                // the opaque text watermark reads upright and centred as displayed, also on the rotated page
                BufferedImage image = new PDFRenderer(out).renderImage(i);
                // ink counts only pixels whose blue byte is below 100, so this box is meant to
                // cover the opaque text watermark and not the 30% diagonal text.
                int[] ink = ink(image);
                // Upright text is wide and short: the box must be more than twice as wide as it is
                // tall. Text turned a quarter turn would fail this.
                assertTrue(ink[2] - ink[0] > 2 * (ink[3] - ink[1]), "upright on page " + (i + 1));
                // Centred within 3 pixels horizontally but only 10 vertically, since the two
                // lines' box sits on glyph ascents and descents rather than exactly on the line
                // boxes.
                assertEquals(image.getWidth() / 2.0, (ink[0] + ink[2]) / 2.0, 3, "centred on page " + (i + 1));
                assertEquals(image.getHeight() / 2.0, (ink[1] + ink[3]) / 2.0, 10, "centred on page " + (i + 1));
            }
        }
    }

    /** The box around the dark pixels of a rendered page: min x, min y, max x, max y. */
    private static int[] ink(BufferedImage image) {
        // With no dark pixel the result stays {MAX_VALUE, MAX_VALUE, -1, -1}, which makes the
        // callers' assertions fail.
        int minX = Integer.MAX_VALUE, maxX = -1, minY = Integer.MAX_VALUE, maxY = -1;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // The low byte of getRGB is the blue channel; black text gives 0 and white paper
                // gives 255.
                if ((image.getRGB(x, y) & 0xFF) < 100) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        return new int[] { minX, minY, maxX, maxY };
    }

    @Test
    void aTextWatermarkTakesItsAlignment() throws Exception {
        Reply reply = call("applyWatermarks", "{\"src\":" + twoPages("wm-align.pdf") + ",\"target\":" + file("wm-align-out.pdf")
                + ",\"watermarks\":[{\"type\":\"text\",\"text\":\"top right\",\"verticalAlign\":\"top\",\"horizontalAlign\":\"right\"}]}");
        assertEquals(200, reply.status, reply.body);
        try (PDDocument out = PDDocument.load(DIR.resolve("wm-align-out.pdf").toFile())) {
            for (int i = 0; i < 2; i++) {
                BufferedImage image = new PDFRenderer(out).renderImage(i);
                int[] ink = ink(image);
                // Top and right alignment should put the ink within 5 pixels of the top edge and
                // of the right edge of the rendered page.
                assertTrue(ink[1] < 5, "at the top of page " + (i + 1) + ": " + ink[1]);
                assertTrue(ink[2] > image.getWidth() - 5, "at the right of page " + (i + 1) + ": " + ink[2]);
            }
        }
    }

    @Test
    void badColourSizeAndFontAreRejected() throws Exception {
        String src = twoPages("wm-err.pdf");
        // Each case gives a JSON fragment for the watermark, the expected status, and the field
        // expected in errorDetails.at, or null where no field is checked.
        String[][] cases = {
                { "\"color\":\"#zzzzzz\"", "480", "color" },
                { "\"fontSize\":\"huge\"", "480", "fontSize" },
                { "\"fontFamily\":\"No Such Font\"", "404", null } };
        for (String[] c : cases) {
            Reply reply = call("applyWatermarks", "{\"src\":" + src + ",\"target\":" + file("wm-err-out.pdf")
                    + ",\"watermarks\":[{\"type\":\"text\",\"text\":\"x\"," + c[0] + "}]}");
            assertEquals(Integer.parseInt(c[1]), reply.status, reply.body);
            if (c[2] != null) {
                assertEquals("InvalidInput", reply.errorCode());
                // For input errors the reply names the offending field, for example "color" for
                // the hex colour that cannot be parsed.
                assertEquals(c[2], reply.json().getAsJsonObject("errorDetails").get("at").getAsString());
            } else {
                // An unknown font family gives status 404 with its own error code and no field to
                // check.
                assertEquals("FontNotFound", reply.errorCode());
            }
        }
    }
}
