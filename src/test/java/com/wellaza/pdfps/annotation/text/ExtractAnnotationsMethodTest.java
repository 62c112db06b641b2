/*
 * Exercises the extractAnnotations service method against PDFs that are built once before any test
 * runs. Each test sends a src and a target path, reads the returned marks array and checks each
 * mark's type, text position, colour, dates and link target. The helper markup builds a
 * text-markup annotation whose quad points match its rectangle. The helper mark picks a mark by
 * its type, and assertText checks start index, selected text and length together. The fixtures
 * cover a highlight, a strikeout, a link and a sticky note, an encrypted copy of that file, a file
 * with dated and colourless marks, and a page whose crop box is lower than its media box.
 */
package com.wellaza.pdfps.annotation.text;

import static com.wellaza.pdfps.text.TextPdf.LINE1;
import static com.wellaza.pdfps.text.TextPdf.LINE2;
import static com.wellaza.pdfps.text.TextPdf.box;
import static com.wellaza.pdfps.text.TextPdf.page;
import static com.wellaza.pdfps.text.TextPdf.quad;
import static com.wellaza.pdfps.text.TextPdf.uriLink;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wellaza.jbsf.ServiceTest;

import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExtractAnnotationsMethodTest extends ServiceTest {

    /**
     * Quad points come from quad(r), so the marked region and the rectangle describe the same box.
     * The rgb values go straight into a DeviceRGB colour; the colourless fixture removes its C
     * entry afterwards.
     */
    static PDAnnotationTextMarkup markup(String subtype, PDRectangle r, float... rgb) {
        PDAnnotationTextMarkup annotation = new PDAnnotationTextMarkup(subtype);
        annotation.setRectangle(r);
        annotation.setQuadPoints(quad(r));
        annotation.setColor(new PDColor(rgb, PDDeviceRGB.INSTANCE));
        return annotation;
    }

    /**
     * Writes every fixture into DIR once for the whole class, so all tests read the same files.
     */
    @BeforeAll
    static void pdfs() throws IOException {
        try (PDDocument doc = new PDDocument()) {
            List<PDAnnotation> annotations = page(doc, LINE1, LINE2).getAnnotations();
            // A yellow highlight (1, 1, 0) over "World" on the first line, which the first test
            // expects back as #FFFF00.
            annotations.add(markup(PDAnnotationTextMarkup.SUB_TYPE_HIGHLIGHT, box(LINE1, 0, "World"), 1, 1, 0));
            annotations.add(markup(PDAnnotationTextMarkup.SUB_TYPE_STRIKEOUT, box(LINE1, 0, "this"), 1, 0, 0));
            annotations.add(uriLink(box(LINE2, 1, "link"), "https://example.com/a"));
            PDAnnotationText note = new PDAnnotationText();
            note.setRectangle(new PDRectangle(300, 600, 20, 20));
            note.setContents("a sticky note");
            annotations.add(note);
            doc.save(DIR.resolve("marks.pdf").toFile());
            // The plain copy is saved first, and the same content is then saved encrypted as
            // marks-locked.pdf. That copy has owner password "owner" and user password "secret".
            doc.protect(new StandardProtectionPolicy("owner", "secret", new AccessPermission()));
            doc.save(DIR.resolve("marks-locked.pdf").toFile());
        }
        try (PDDocument doc = new PDDocument()) {
            List<PDAnnotation> annotations = page(doc, LINE1, LINE2).getAnnotations();
            PDAnnotationTextMarkup highlight = markup(PDAnnotationTextMarkup.SUB_TYPE_HIGHLIGHT, box(LINE2, 1, "a"), 0, 0, 1);
            // The modification date is already UTC, while the creation date carries a +05'00'
            // offset, so the test can check that both come back in UTC.
            highlight.setModifiedDate("D:20200102030405Z");
            highlight.getCOSObject().setString(COSName.CREATION_DATE, "D:20200101120000+05'00'");
            annotations.add(highlight);
            annotations.add(uriLink(box(LINE2, 1, "a link"), "https://example.com/b"));
            // No rgb values are given and the C entry is removed below, so this strikeout has no
            // colour at all.
            PDAnnotationTextMarkup colourless = markup(PDAnnotationTextMarkup.SUB_TYPE_STRIKEOUT, box(LINE2, 1, "Second"));
            colourless.getCOSObject().removeItem(COSName.C);
            annotations.add(colourless);
            doc.save(DIR.resolve("marks2.pdf").toFile());
        }
        try (PDDocument doc = new PDDocument()) {
            PDPage page = page(doc, LINE1, LINE2);
            // The crop box keeps the page width but ends at y 720. The highlight must still
            // resolve to startIndex 6, the same as in marks.pdf.
            page.setCropBox(new PDRectangle(0, 0, 612, 720));
            page.getAnnotations().add(markup(PDAnnotationTextMarkup.SUB_TYPE_HIGHLIGHT, box(LINE1, 0, "World"), 1, 1, 0));
            doc.save(DIR.resolve("cropped.pdf").toFile());
        }
    }

    /**
     * Returns the first mark of the given type. When there is none, it fails with the whole array
     * in the message, so the report shows what did come back.
     */
    static JsonObject mark(JsonArray marks, String type) {
        for (int i = 0; i < marks.size(); i++) {
            if (marks.get(i).getAsJsonObject().get("type").getAsString().equals(type)) {
                return marks.get(i).getAsJsonObject();
            }
        }
        throw new AssertionError(type + " not in " + marks);
    }

    /**
     * textLength must equal the Java length of the expected text; for "World" that is 5.
     */
    static void assertText(JsonObject mark, int startIndex, String text) {
        assertEquals(startIndex, mark.get("startIndex").getAsInt(), mark.toString());
        assertEquals(text, mark.get("selectedText").getAsString());
        assertEquals(text.length(), mark.get("textLength").getAsInt());
    }

    @Test
    void marksHighlightStrikeoutAndLinkAndRemovesThem() throws IOException {
        // The results of file(...) are concatenated as JSON values, so they carry their own
        // quoting.
        Reply reply = call("extractAnnotations", "{\"src\":" + file("marks.pdf") + ",\"target\":" + file("out/marks.pdf") + "}");
        assertEquals(200, reply.status, reply.body);
        JsonArray marks = reply.data().getAsJsonArray("marks");
        // There are four annotations but only three marks, because the text note is not one.
        assertEquals(3, marks.size());

        JsonObject highlight = mark(marks, "HighlightAnnotation");
        assertText(highlight, 6, "World");
        assertEquals("#FFFF00", highlight.get("fillColor").getAsString());
        assertEquals(1, highlight.get("pageNumber").getAsInt());
        // No creation date was set on this highlight, so the field is an empty string rather than
        // absent.
        assertEquals("", highlight.get("creationDateTime").getAsString());
        JsonObject group = highlight.getAsJsonArray("lineGroups").get(0).getAsJsonObject();
        // Each line group carries the page height beside its line boxes, and the box values are
        // given to two decimals.
        assertEquals(792, group.getAsJsonObject("pageData").get("height").getAsDouble());
        assertEquals("[{\"x\":102.67,\"y\":82.11,\"width\":31.33,\"height\":12.38}]", group.getAsJsonArray("lines").toString());

        JsonObject strikeout = mark(marks, "StrikethroughAnnotation");
        assertText(strikeout, 13, "this");
        assertEquals("#FF0000", strikeout.get("color").getAsString());

        JsonObject link = mark(marks, "TextHyperlinkAnnotation");
        assertText(link, 48, "link");
        assertEquals("https://example.com/a", link.get("href").getAsString());

        // The written target keeps only the sticky note, because the three extracted annotations
        // are removed from it.
        try (PDDocument out = PDDocument.load(DIR.resolve("out/marks.pdf").toFile())) {
            List<PDAnnotation> kept = out.getPage(0).getAnnotations();
            assertEquals(1, kept.size());
            assertEquals("Text", kept.get(0).getSubtype());
        }
    }

    @Test
    void aMarkStartsAtItsFirstCharacterNeedsAColourAndHasUtcDates() {
        JsonArray marks = call("extractAnnotations", "{\"src\":" + file("marks2.pdf") + ",\"target\":" + file("marks2-out.pdf") + "}")
                .data().getAsJsonArray("marks");
        JsonObject highlight = mark(marks, "HighlightAnnotation");
        // The highlight over "a" and the link over "a link" begin at the same character, so both
        // report 46 even though their lengths differ.
        assertText(highlight, 46, "a");
        assertEquals("2020-01-02T03:04:05.000Z", highlight.get("modificationDateTime").getAsString());
        // 12:00 at +05'00' is 07:00 UTC. Both dates are written with milliseconds and a Z suffix.
        assertEquals("2020-01-01T07:00:00.000Z", highlight.get("creationDateTime").getAsString());
        assertText(mark(marks, "TextHyperlinkAnnotation"), 46, "a link");
        // a strikeout without a colour is no mark
        assertEquals(2, marks.size());
    }

    @Test
    void aCropBoxBelowTheMediaTopDoesNotMoveTheText() {
        JsonArray marks = call("extractAnnotations", "{\"src\":" + file("cropped.pdf") + ",\"target\":" + file("cropped-out.pdf") + "}")
                .data().getAsJsonArray("marks");
        assertText(mark(marks, "HighlightAnnotation"), 6, "World");
    }

    @Test
    void aPasswordIsNeededAndAMissingFileIs404() {
        String target = ",\"target\":" + file("locked-out.pdf");
        Reply reply = call("extractAnnotations", "{\"src\":" + file("marks-locked.pdf") + target + "}");
        // Without a password the encrypted file is refused with 408 MissingPassword. With the user
        // password "secret" all three marks come back.
        assertEquals(408, reply.status, reply.body);
        assertEquals("MissingPassword", reply.errorCode());
        reply = call("extractAnnotations", "{\"src\":" + file("marks-locked.pdf") + target + ",\"password\":\"secret\"}");
        assertEquals(3, reply.data().getAsJsonArray("marks").size());

        // A src that does not exist gives 404 FileNotFound, even with the same target as the calls
        // above.
        reply = call("extractAnnotations", "{\"src\":" + file("absent.pdf") + target + "}");
        assertEquals(404, reply.status, reply.body);
        assertEquals("FileNotFound", reply.errorCode());
    }
}
