package com.wellaza.pdfps.redaction.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellaza.jbsf.ServiceTest;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceGray;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

class BurninTest extends ServiceTest {

    // Letter pages; each page holds SECRET-n 100 pt and KEEP-n 300 pt from the top, at x 72.
    private static final String REDACT = "{\"type\":\"RectangleRedaction\",\"pageNumber\":1,"
            + "\"rectangle\":{\"x\":60,\"y\":80,\"width\":200,\"height\":40}}";
    private static final String NOTE = "{\"type\":\"TextAnnotation\",\"pageNumber\":1,"
            + "\"rectangle\":{\"x\":72,\"y\":400,\"width\":300,\"height\":40},\"text\":\"Reviewed by legal\","
            + "\"fontName\":\"Helvetica\",\"fontSize\":12,\"fontColor\":\"#000000\"}";
    private static final String XML = "<markup><pages><page id=\"1\" pageWidth=\"612\" pageHeight=\"792\">"
            + "<annotation drawType=\"rectangle_filled_redact\" x_percent=\"0.098\" y_percent=\"0.101\""
            + " width_percent=\"0.3268\" height_percent=\"0.0505\"/>"
            + "<annotation drawType=\"text\" x_percent=\"0.1176\" y_percent=\"0.505\" width_percent=\"0.49\""
            + " height_percent=\"0.0505\" fillColor=\"16776960\"><![CDATA[<TEXTFORMAT><P ALIGN=\"left\">"
            + "<FONT FACE=\"Helvetica\" SIZE=\"12\" COLOR=\"#000000\"><B>Reviewed by legal</B></FONT></P></TEXTFORMAT>]]>"
            + "</annotation></page></pages></markup>";

    private static String source(String name, String password) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            for (int n = 1; n <= 2; n++) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    for (String[] line : new String[][] {{"SECRET-" + n, "692"}, {"KEEP-" + n, "492"}}) {
                        cs.beginText();
                        cs.setFont(PDType1Font.HELVETICA, 12);
                        cs.newLineAtOffset(72, Float.parseFloat(line[1]));
                        cs.showText(line[0]);
                        cs.endText();
                    }
                }
            }
            if (password != null) {
                StandardProtectionPolicy policy = new StandardProtectionPolicy(password, password, new AccessPermission());
                policy.setEncryptionKeyLength(128);
                doc.protect(policy);
            }
            doc.save(DIR.resolve(name).toFile());
        }
        return file(name);
    }

    private static String markup(String name, String content) throws IOException {
        Files.writeString(DIR.resolve(name), content);
        return file(name);
    }

    private static Reply burnin(String src, String markup, String target, String extra) {
        return call("burnin", "{\"src\":" + src + ",\"redaction\":" + markup + ",\"target\":" + file(target) + extra + "}");
    }

    private static String text(String target) throws IOException {
        try (PDDocument doc = PDDocument.load(DIR.resolve(target).toFile())) {
            return new PDFTextStripper().getText(doc);
        }
    }

    /** Grey level (0 black, 255 white) of a point of page 1, in points from the top-left. */
    private static int grey(String target, int x, int y) throws IOException {
        return rgb(target, x, y) & 0xFF;
    }

    /** Colour (0xRRGGBB) of a point of page 1, in points from the top-left. */
    private static int rgb(String target, int x, int y) throws IOException {
        try (PDDocument doc = PDDocument.load(DIR.resolve(target).toFile())) {
            BufferedImage image = new PDFRenderer(doc).renderImageWithDPI(0, 72);
            return image.getRGB(x, y) & 0xFFFFFF;
        }
    }

    @Test
    void jsonMarkupRedactsAndDraws() throws IOException {
        String selection = "{\"type\":\"TextSelectionRedaction\",\"pageNumber\":1,\"lineGroups\":["
                + "{\"pageNumber\":2,\"lines\":[{\"x\":60,\"y\":80,\"width\":200,\"height\":40}]}]}";
        // an image stamp whose data decodes to no image is left out, the other marks are drawn
        String image = "{\"type\":\"ImageStampAnnotation\",\"pageNumber\":1,"
                + "\"rectangle\":{\"x\":300,\"y\":80,\"width\":100,\"height\":100},\"imageDataUrl\":\"data:image/png;base64,AAAA\"}";
        Reply reply = burnin(source("json.pdf", null),
                markup("json.json", "{\"marks\":[" + REDACT + "," + selection + "," + image + "," + NOTE + "]}"), "json-out.pdf", "");
        assertEquals(200, reply.status, reply.body);
        String text = text("json-out.pdf");
        assertFalse(text.contains("SECRET"), text);
        assertTrue(text.contains("KEEP-1") && text.contains("KEEP-2") && text.contains("Reviewed by legal"), text);
        assertTrue(grey("json-out.pdf", 160, 100) < 40);
    }

    @Test
    void xmlMarkupRedactsAndDraws() throws IOException {
        Reply reply = burnin(source("xml.pdf", null), markup("xml.xml", XML), "xml-out.pdf", "");
        assertEquals(200, reply.status, reply.body);
        String text = text("xml-out.pdf");
        assertFalse(text.contains("SECRET-1"), text);
        assertTrue(text.contains("KEEP-1") && text.contains("Reviewed by legal"), text);
        assertTrue(grey("xml-out.pdf", 160, 100) < 40);
    }

    @Test
    void jsonMarksTakeTheirBorderColour() throws IOException {
        String strike = "{\"type\":\"StrikethroughAnnotation\",\"pageNumber\":1,\"color\":\"#FF0000\","
                + "\"fillColor\":\"#00FF00\",\"thickness\":4,\"lineGroups\":[{\"pageNumber\":1,"
                + "\"lines\":[{\"x\":60,\"y\":80,\"width\":200,\"height\":40}]}]}";
        String note = NOTE.replace("\"fontColor\":\"#000000\"", "\"borderColor\":\"transparent\"");
        Reply reply = burnin(source("border.pdf", null), markup("border.json", "{\"marks\":[" + strike + "," + note + "]}"),
                "border-out.pdf", "");
        assertEquals(200, reply.status, reply.body);
        assertTrue(text("border-out.pdf").contains("Reviewed by legal"));
        assertEquals(0xFF0000, rgb("border-out.pdf", 160, 100));
    }

    @Test
    void xmlMarkupWithAnInvalidCharacterSpanningLines() throws IOException {
        String xml = XML.replace("<annotation ", "<annotation\n").replace("/>", " selectedText=\"SECRET\u0001-1\"/>");
        Reply reply = burnin(source("lines.pdf", null), markup("lines.xml", xml), "lines-out.pdf", "");
        assertEquals(200, reply.status, reply.body);
        String text = text("lines-out.pdf");
        assertFalse(text.contains("SECRET-1"), text);
        assertTrue(text.contains("KEEP-1") && text.contains("Reviewed by legal"), text);
    }

    @Test
    void imageThatCannotBeRedactedFailsTheJob() throws IOException {
        String src = source("jpx.pdf", null);
        File file = DIR.resolve("jpx.pdf").toFile();
        try (PDDocument doc = PDDocument.load(file)) {
            // An 8x8 grey JPEG 2000 image, which PDFBox cannot decode here, under the redaction.
            byte[] j2k = Base64.getDecoder().decode("/0//UQApAAAAAAAIAAAACAAAAAAAAAAAAAAACAAAAAgAAAAAAAAAAAABBwEB"
                    + "/1IADAAAAAEAAAQEAAH/XAAEQED/kAAKAAAAAAAPAAH/k4D/2Q==");
            PDImageXObject image = new PDImageXObject(doc, new ByteArrayInputStream(j2k), COSName.JPX_DECODE, 8, 8, 8,
                    PDDeviceGray.INSTANCE);
            try (PDPageContentStream cs = new PDPageContentStream(doc, doc.getPage(0), AppendMode.APPEND, false)) {
                cs.drawImage(image, 100, 672, 100, 40);
            }
            doc.save(file);
        }
        Reply reply = burnin(src, markup("jpx.json", "{\"marks\":[" + REDACT + "]}"), "jpx-out.pdf", "");
        assertEquals(580, reply.status, reply.body);
        assertFalse(new File(DIR.toFile(), "jpx-out.pdf").exists());
    }

    @Test
    void twoRegionsOnAPageOfTwoContentStreams() throws IOException {
        String src = source("streams.pdf", null);
        File file = DIR.resolve("streams.pdf").toFile();
        try (PDDocument doc = PDDocument.load(file)) {
            try (PDPageContentStream cs = new PDPageContentStream(doc, doc.getPage(0), AppendMode.APPEND, false)) {
                cs.addRect(400, 600, 40, 30);
                cs.fill();
            }
            doc.save(file);
        }
        String second = REDACT.replace("\"y\":80", "\"y\":280");
        Reply reply = burnin(src, markup("streams.json", "{\"marks\":[" + REDACT + "," + second + "]}"),
                "streams-out.pdf", "");
        assertEquals(200, reply.status, reply.body);
        String text = text("streams-out.pdf");
        assertFalse(text.contains("SECRET-1") || text.contains("KEEP-1"), text);
        assertTrue(text.contains("SECRET-2") && text.contains("KEEP-2"), text);
        assertTrue(grey("streams-out.pdf", 160, 300) < 40);
    }

    @Test
    void categoriesFilterJsonMarksOnly() throws IOException {
        String src = source("cat.pdf", null);
        String json = markup("cat.json", "{\"marks\":[" + REDACT + "," + NOTE + "]}");
        Reply reply = burnin(src, json, "cat-out.pdf", ",\"includeCategories\":[\"annotations\"]");
        assertEquals(200, reply.status, reply.body);
        String text = text("cat-out.pdf");
        assertTrue(text.contains("SECRET-1") && text.contains("Reviewed by legal"), text);

        reply = burnin(src, json, "cat-out.pdf", ",\"includeCategories\":[\"annotations\",\"notes\"]");
        assertEquals(480, reply.status);
        assertEquals("InvalidIncludeCategories", reply.errorCode());

        reply = burnin(src, markup("cat.xml", XML), "cat-out.pdf", ",\"includeCategories\":[\"redactions\"]");
        assertEquals(480, reply.status);
        assertEquals("InvalidJson", reply.errorCode());
    }

    @Test
    void badInputsAreRefused() throws IOException {
        String src = source("bad.pdf", null);
        Reply reply = burnin(src, markup("bad1.json", "{\"marks\": ["), "bad-out.pdf", "");
        assertEquals(480, reply.status);
        assertEquals("InvalidJson", reply.errorCode());

        reply = burnin(src, markup("bad2.json", "{\"marks\":[{\"pageNumber\":1}]}"), "bad-out.pdf", "");
        assertEquals(480, reply.status);
        assertEquals("InvalidMarkup", reply.errorCode());

        String json = markup("bad3.json", "{\"marks\":[" + REDACT + "]}");
        reply = burnin(file("missing.pdf"), json, "bad-out.pdf", "");
        assertEquals(404, reply.status);
        assertEquals("FileNotFound", reply.errorCode());

        reply = burnin(source("locked.pdf", "secret"), json, "bad-out.pdf", ",\"password\":\"wrong\"");
        assertEquals(408, reply.status);
        assertFalse(new File(DIR.toFile(), "bad-out.pdf").exists());
    }

    @Test
    void draftModeKeepsTheText() throws IOException {
        Reply reply = burnin(source("draft.pdf", null), markup("draft.json", "{\"marks\":[" + REDACT + "]}"),
                "draft-out.pdf", ",\"mode\":\"draft\"");
        assertEquals(200, reply.status, reply.body);
        assertTrue(text("draft-out.pdf").contains("SECRET-1"));
        int grey = grey("draft-out.pdf", 160, 90);
        assertTrue(grey > 120 && grey < 250, "grey " + grey);
    }

    @Test
    void cutPathsKeepTheirShapeOutsideTheRegion() throws IOException {
        PDDocument doc = new PDDocument();
        PDPage page = new PDPage();
        doc.addPage(page);
        try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
            cs.setLineWidth(4);
            cs.moveTo(150, 600);
            cs.lineTo(350, 600);
            cs.lineTo(350, 450);
            cs.closePath();
            cs.stroke();
            cs.moveTo(50, 620);
            cs.curveTo1(50, 760, 200, 620);
            cs.stroke();
            cs.moveTo(200, 580);
            cs.curveTo2(300, 400, 400, 560);
            cs.stroke();
            cs.moveTo(400, 100);
            cs.lineTo(550, 100);
            cs.stroke();
        }
        String region = REDACT.replace("\"x\":60,\"y\":80,\"width\":200,\"height\":40",
                "\"x\":100,\"y\":100,\"width\":150,\"height\":150");
        Reply reply = burnin(save(doc, "paths.pdf"), markup("paths.json", "{\"marks\":[" + region + "]}"),
                "paths-out.pdf", "");
        assertEquals(200, reply.status, reply.body);
        assertTrue(grey("paths-out.pdf", 320, 319) < 40, "closing side of the triangle");
        assertTrue(grey("paths-out.pdf", 59, 126) < 40, "y curve");
        assertTrue(grey("paths-out.pdf", 340, 291) < 40, "v curve");
    }

    @Test
    void preservingSharedImagesRedactsImagesOfOnePage() throws IOException {
        BufferedImage white = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = white.getGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 100, 100);
        PDDocument doc = new PDDocument();
        for (int n = 1; n <= 2; n++) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.drawImage(LosslessFactory.createFromImage(doc, white), 72, 592, 200, 200);
            }
        }
        doc.addPage(new PDPage());
        Reply reply = burnin(save(doc, "images.pdf"), markup("images.json", "{\"marks\":[" + REDACT + "]}"),
                "images-out.pdf", ",\"sharedImages\":\"preserve\"");
        assertEquals(200, reply.status, reply.body);
        try (PDDocument out = PDDocument.load(DIR.resolve("images-out.pdf").toFile())) {
            PDResources resources = out.getPage(0).getResources();
            PDImageXObject image = (PDImageXObject) resources.getXObject(resources.getXObjectNames().iterator().next());
            assertEquals(0, image.getImage().getRGB(10, 50) & 0xFFFFFF);
        }
    }
}
