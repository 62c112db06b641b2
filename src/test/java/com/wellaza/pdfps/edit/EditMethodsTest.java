/*
 * Runs the page-editing service methods appendPdf, addMargins, extractImages, extractPages,
 * extractPortfolioFiles and rotatePages against small PDFs. Each test builds its PDFs and saves
 * them under DIR, then reopens the written files with PDFBox to check page widths, boxes,
 * rotations, links and extracted files. Pages are told apart by media-box width: pages creates
 * them with given widths and widths reads those widths back, so a lost, duplicated or reordered
 * page shows up as a different array. data assembles a request body from key and raw JSON value
 * pairs, and the results of save and file are spliced in as JSON values. The error cases check
 * status and code together: 408 for a wrong password, 404 for missing files or pages, and 480 for
 * invalid input.
 */
package com.wellaza.pdfps.edit;

import static com.wellaza.pdfps.text.TextPdf.gotoLink;
import static com.wellaza.pdfps.text.TextPdf.uriLink;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.wellaza.jbsf.ServiceTest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNull;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.action.PDPageAdditionalActions;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.junit.jupiter.api.Test;

class EditMethodsTest extends ServiceTest {

    /** A PDF with one page per width, the page at index {@code rotated} turned by 90 degrees. */
    private static PDDocument pages(int rotated, float... widths) {
        PDDocument doc = new PDDocument();
        for (int i = 0; i < widths.length; i++) {
            PDPage page = new PDPage(new PDRectangle(widths[i], 792));
            // Passing -1, or any index past the last page, leaves every page unrotated.
            page.setRotation(i == rotated ? 90 : 0);
            doc.addPage(page);
        }
        return doc;
    }

    /**
     * Saves a one-page, 612-wide PDF encrypted with a 128-bit key, user password "user" and owner
     * password "owner". It returns save's value for that file.
     */
    private static String encrypted(String name) throws IOException {
        PDDocument doc = pages(-1, 612);
        StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", "user", new AccessPermission());
        policy.setEncryptionKeyLength(128);
        doc.protect(policy);
        return save(doc, name);
    }

    private static PDDocument load(String name) throws IOException {
        return PDDocument.load(DIR.resolve(name).toFile());
    }

    /**
     * Returns the media-box widths in page order; the tests use these widths as page identities.
     */
    private static float[] widths(PDDocument doc) {
        float[] result = new float[doc.getNumberOfPages()];
        for (int i = 0; i < result.length; i++) {
            result[i] = doc.getPage(i).getMediaBox().getWidth();
        }
        return result;
    }

    /**
     * Joins the pairs as "key":value without quoting the values. String values must therefore
     * arrive already quoted, as in "\"user\"", while numbers, arrays and the results of save or
     * file go in as they are. For example, data("topMargin", "1") gives {"topMargin":1}. An odd
     * number of arguments throws ArrayIndexOutOfBoundsException at keysAndValues[i + 1].
     */
    private static String data(String... keysAndValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append('"').append(keysAndValues[i]).append("\":").append(keysAndValues[i + 1]);
        }
        return sb.append('}').toString();
    }

    @Test
    void appendPdfAppendsThePagesToSrc() throws IOException {
        String src = save(pages(-1, 100, 200), "append-src.pdf");
        // No target is given, and the test then reads append-src.pdf again, expecting the 300-wide
        // page after the original 100 and 200 pages.
        Reply reply = call("appendPdf", data("src", src, "appended", save(pages(-1, 300), "append-more.pdf")));
        assertEquals(200, reply.status, reply.body);
        try (PDDocument doc = load("append-src.pdf")) {
            assertArrayEquals(new float[] {100, 200, 300}, widths(doc));
        }
    }

    @Test
    void passwordsAndMissingFiles() throws IOException {
        String locked = encrypted("locked.pdf");
        String plain = save(pages(-1, 300), "plain.pdf");
        // On the same encrypted file, a wrong password gives 408 and the user password gives 200.
        assertEquals(408, call("appendPdf", data("src", locked, "srcPassword", "\"wrong\"", "appended", plain)).status);
        assertEquals(200, call("appendPdf", data("src", locked, "srcPassword", "\"user\"", "appended", plain)).status);
        Reply missing = call("appendPdf", data("src", file("nothing.pdf"), "appended", plain));
        assertEquals(404, missing.status);
        assertEquals("FileNotFound", missing.errorCode());
        // extractPortfolioFiles reads through the document cache
        String portfolio = encrypted("locked-portfolio.pdf");
        String target = file("locked-out");
        assertEquals(408, call("extractPortfolioFiles", data("src", portfolio, "password", "\"wrong\"", "target", target)).status);
        assertEquals(200, call("extractPortfolioFiles", data("src", portfolio, "password", "\"user\"", "target", target)).status);
        missing = call("extractPortfolioFiles", data("src", file("nothing.pdf"), "target", target));
        assertEquals(404, missing.status);
        assertEquals("DocumentNotFound", missing.errorCode());
    }

    @Test
    void addMarginsGrowsEachPage() throws IOException {
        // Two letter-size pages, with page 1 turned by 90 degrees.
        PDDocument pages = pages(1, 612, 612);
        // the first page takes its media and crop boxes from the page tree
        pages.getPages().getCOSObject().setItem(COSName.MEDIA_BOX, pages.getPage(0).getCOSObject().getItem(COSName.MEDIA_BOX));
        pages.getPages().getCOSObject().setItem(COSName.CROP_BOX, pages.getPage(0).getCOSObject().getItem(COSName.MEDIA_BOX));
        // With its own MediaBox removed, page 0 has only the boxes it inherits from the page tree.
        pages.getPage(0).getCOSObject().removeItem(COSName.MEDIA_BOX);
        String src = save(pages, "margins.pdf");
        // The expected numbers fit margins given in inches of 72 points. Page 0 grows by 72 at the
        // top and by 36 at the bottom, to a height of 900. Its width becomes 612 × 900 / 792 ≈
        // 695.45, and the extra 83.45 is split as 41.7 on each side.
        Reply reply = call("addMargins", data("src", src, "target", file("margins-out.pdf"), "topMargin", "1", "bottomMargin", "0.5"));
        assertEquals(200, reply.status, reply.body);
        try (PDDocument doc = load("margins-out.pdf")) {
            PDRectangle box = doc.getPage(0).getMediaBox();
            assertArrayEquals(new float[] {-41.7f, -36, 653.7f, 864},
                    new float[] {box.getLowerLeftX(), box.getLowerLeftY(), box.getUpperRightX(), box.getUpperRightY()}, 0.01f);
            // The crop box must equal the new media box even though both were inherited.
            assertEquals(box.getCOSArray().toList(), doc.getPage(0).getCropBox().getCOSArray().toList());
            box = doc.getPage(1).getMediaBox();
            // On the page turned by 90 degrees the margins land on x instead: 72 on the left and
            // 36 on the right. Its height stays 0 to 792.
            assertArrayEquals(new float[] {-72, 0, 648, 792},
                    new float[] {box.getLowerLeftX(), box.getLowerLeftY(), box.getUpperRightX(), box.getUpperRightY()}, 0.01f);
        }
        // A negative margin is rejected with 480 InvalidInput.
        reply = call("addMargins", data("src", src, "target", file("margins-out.pdf"), "topMargin", "-1", "bottomMargin", "0"));
        assertEquals(480, reply.status);
        assertEquals("InvalidInput", reply.errorCode());
    }

    @Test
    void extractImagesWritesSingleImagePages() throws IOException {
        // Four pages, with page 1 rotated. Page 0 holds a full-page JPEG and page 1 a full-page
        // lossless image. Page 2 has a JPEG plus text, and page 3 has a JPEG plus a second small
        // image. Only the first two pages hold a single image.
        PDDocument doc = pages(1, 612, 612, 612, 612);
        BufferedImage picture = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        PDImageXObject jpeg = JPEGFactory.createFromImage(doc, picture);
        PDImageXObject lossless = LosslessFactory.createFromImage(doc, picture);
        for (int i = 0; i < 4; i++) {
            try (PDPageContentStream content = new PDPageContentStream(doc, doc.getPage(i))) {
                content.drawImage(i == 1 ? lossless : jpeg, 0, 0, 612, 792);
                if (i == 2) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 12);
                    content.showText("text");
                    content.endText();
                }
                if (i == 3) {
                    content.drawImage(lossless, 0, 0, 10, 10);
                }
            }
        }
        Reply reply = call("extractImages", data("src", save(doc, "images.pdf"), "target", file("images")));
        assertEquals(200, reply.status, reply.body);
        JsonArray images = reply.data().getAsJsonArray("pages");
        // Only pages 0 and 1 are returned, so a page with text or a second image yields no file;
        // page numbers here are zero-based.
        assertEquals(2, images.size(), reply.body);
        assertEquals(0, images.get(0).getAsJsonObject().get("pageNumber").getAsInt());
        String jpg = images.get(0).getAsJsonObject().get("filePath").getAsString();
        assertTrue(jpg.startsWith(DIR.resolve("images").toString()) && jpg.endsWith(".jpg"), jpg);
        // A JPEG stream starts with the byte 0xFF, so this checks that the .jpg file holds JPEG
        // data.
        assertEquals(0xFF, Files.readAllBytes(Path.of(jpg))[0] & 0xFF);
        assertEquals(1, images.get(1).getAsJsonObject().get("pageNumber").getAsInt());
        String png = images.get(1).getAsJsonObject().get("filePath").getAsString();
        // The 60×40 image on the rotated page comes back as 40×60, turned with the page.
        BufferedImage turned = ImageIO.read(new File(png));
        assertTrue(png.endsWith(".png"), png);
        assertEquals(40, turned.getWidth());
        assertEquals(60, turned.getHeight());
        // The range "1-" covers pages 1 to 3, and of those only page 1 qualifies.
        reply = call("extractImages", data("src", file("images.pdf"), "target", file("images2"), "pages", "\"1-\""));
        assertEquals(1, reply.data().getAsJsonArray("pages").size(), reply.body);
    }

    @Test
    void extractPagesKeepsSafeLinksOnly() throws IOException {
        // Three pages with widths 100, 200 and 300. Page 0 gets an https link, a javascript: link,
        // an internal link to page 1 and a page-open script. Page 2 gets an AA dictionary with a
        // script, a COSNull entry and a reference to nothing.
        PDDocument doc = pages(-1, 100, 200, 300);
        PDPage first = doc.getPage(0);
        PDRectangle r = new PDRectangle(10, 10, 20, 20);
        first.getAnnotations().addAll(List.of(uriLink(r, "https://example.org/"), uriLink(r, "javascript:alert(1)"),
                gotoLink(r, doc.getPage(1))));
        PDPageAdditionalActions open = new PDPageAdditionalActions();
        open.setO(new PDActionJavaScript("app.alert(1)"));
        first.setActions(open);
        // beside the script, one entry that is null and one that refers to null
        COSDictionary odd = new COSDictionary();
        odd.setItem(COSName.O, new PDActionJavaScript("app.alert(2)"));
        odd.setItem(COSName.C, COSNull.NULL);
        odd.setItem(COSName.D, new COSObject(null));
        doc.getPage(2).getCOSObject().setItem(COSName.AA, odd);
        String src = save(doc, "pages.pdf");

        // "0,2" selects the pages of width 100 and 300. On page 0 only the https link may remain:
        // the javascript link goes, and so does the link to page 1, which is not copied.
        Reply reply = call("extractPages", data("src", src, "pages", "\"0,2\"", "target", file("pages-out/some.pdf")));
        assertEquals(200, reply.status, reply.body);
        try (PDDocument out = load("pages-out/some.pdf")) {
            assertArrayEquals(new float[] {100, 300}, widths(out));
            List<PDAnnotation> links = out.getPage(0).getAnnotations();
            assertEquals(1, links.size());
            assertEquals("https://example.org/", ((PDActionURI) ((PDAnnotationLink) links.get(0)).getAction()).getURI());
        }
        // Even when every page is extracted with "0-", page 0 loses its AA entry. Page 2 keeps its
        // AA dictionary but without the O script.
        assertEquals(200, call("extractPages", data("src", src, "pages", "\"0-\"", "target", file("all.pdf"))).status);
        try (PDDocument out = load("all.pdf")) {
            assertEquals(3, out.getNumberOfPages());
            assertNull(out.getPage(0).getCOSObject().getDictionaryObject(COSName.AA));
            assertNull(((COSDictionary) out.getPage(2).getCOSObject().getDictionaryObject(COSName.AA)).getItem(COSName.O));
        }
    }

    @Test
    void pageRanges() throws IOException {
        String src = save(pages(-1, 100, 200, 300), "ranges.pdf");
        // "2,1-" names page 2 twice but yields widths 200 and 300. Each page is written once and
        // in page order.
        assertEquals(200, call("extractPages", data("src", src, "pages", "\"2,1-\"", "target", file("range.pdf"))).status);
        try (PDDocument out = load("range.pdf")) {
            assertArrayEquals(new float[] {200, 300}, widths(out));
        }
        // An upper bound of Integer.MAX_VALUE is accepted, and the range ends at the last page.
        assertEquals(200, call("extractPages", data("src", src, "pages", "\"0,1-2147483647\"", "target", file("closed.pdf"))).status);
        try (PDDocument out = load("closed.pdf")) {
            assertArrayEquals(new float[] {100, 200, 300}, widths(out));
        }
        Map<String, String> errors = new TreeMap<>();
        // Each bad page spec's status and code go into a sorted map, so a single assertion reports
        // all of them. A reversed or three-part range is InvalidInput, a non-number is
        // InvalidPageNumber, and index 7, alone or open-ended, is past the three pages and gives
        // PageNotFound.
        for (String pages : new String[] {"2-1", "1-2-3", "a", "7", "7-"}) {
            Reply reply = call("extractPages", data("src", src, "pages", "\"" + pages + "\"", "target", file("range.pdf")));
            errors.put(pages, reply.status + " " + reply.errorCode());
        }
        assertEquals(Map.of("2-1", "480 InvalidInput", "1-2-3", "480 InvalidInput", "a", "404 InvalidPageNumber",
                "7", "404 PageNotFound", "7-", "404 PageNotFound"), errors);
    }

    @Test
    void extractPortfolioFilesFollowsAllFolders() throws IOException {
        PDDocument doc = new PDDocument();
        doc.addPage(new PDPage());
        // folders: A (1) with A1 (4) and A2 (5), B (2), C (3)
        COSDictionary root = folder(0, "root");
        // Folder 0 is the root; its children are linked through Child and each sibling through
        // Next.
        COSDictionary a = folder(1, "A"), b = folder(2, "B"), c = folder(3, "C"), a1 = folder(4, "A1"), a2 = folder(5, "A2");
        root.setItem("Child", a);
        a.setItem(COSName.NEXT, b);
        b.setItem(COSName.NEXT, c);
        a.setItem("Child", a1);
        a1.setItem(COSName.NEXT, a2);
        COSDictionary collection = new COSDictionary();
        collection.setItem(COSName.FOLDERS, root);
        doc.getDocumentCatalog().getCOSObject().setItem(COSName.COLLECTION, collection);
        Map<String, PDComplexFileSpecification> files = new HashMap<>();
        // A key of the form <id>name puts that file into the folder with that ID, and top.txt has
        // no prefix, so it stays at the top level. Each file's content is its own key, so every
        // written file can be traced back to its entry.
        for (String key : new String[] {"<3>c.txt", "<5>x.txt", "<2>b.txt", "top.txt"}) {
            PDEmbeddedFile embedded = new PDEmbeddedFile(doc, new java.io.ByteArrayInputStream(key.getBytes(StandardCharsets.UTF_8)));
            PDComplexFileSpecification spec = new PDComplexFileSpecification();
            // The file name is the key without its prefix. For "top.txt" indexOf returns -1, so
            // substring(0) keeps the whole key.
            spec.setFileUnicode(key.substring(key.indexOf('>') + 1));
            spec.setEmbeddedFileUnicode(embedded);
            files.put(key, spec);
        }
        PDEmbeddedFilesNameTreeNode tree = new PDEmbeddedFilesNameTreeNode();
        tree.setNames(files);
        PDDocumentNameDictionary names = new PDDocumentNameDictionary(doc.getDocumentCatalog());
        names.setEmbeddedFiles(tree);
        doc.getDocumentCatalog().setNames(names);

        Reply reply = call("extractPortfolioFiles", data("src", save(doc, "portfolio.pdf"), "target", file("portfolio")));
        assertEquals(200, reply.status, reply.body);
        Map<String, String> written = new TreeMap<>();
        for (JsonElement entry : reply.data().getAsJsonArray("files")) {
            String path = entry.getAsJsonObject().get("filePath").getAsString();
            // Every written file must lie under the target directory.
            assertTrue(path.startsWith(DIR.resolve("portfolio").toString()), path);
            written.put(entry.getAsJsonObject().get("displayName").getAsString(), Files.readString(Path.of(path)));
        }
        // Display names follow the folder path from below the root. Folder 5 is A2 inside A, so
        // x.txt becomes A/A2/x.txt, and the root's own name appears in no path.
        assertEquals(Map.of("C/c.txt", "<3>c.txt", "A/A2/x.txt", "<5>x.txt", "B/b.txt", "<2>b.txt", "top.txt", "top.txt"), written);
    }

    /**
     * Builds a bare collection folder with an integer ID and a name; the caller links folders
     * through Child and Next.
     */
    private static COSDictionary folder(int id, String name) {
        COSDictionary folder = new COSDictionary();
        folder.setInt(COSName.ID, id);
        folder.setString(COSName.NAME, name);
        return folder;
    }

    @Test
    void rotatePagesTurnsTheGivenPages() throws IOException {
        String src = save(pages(1, 100, 200, 300), "rotate.pdf");
        // Angles are added to the existing rotation and wrapped at 360. Page 0 goes 0 + 90 = 90,
        // page 1 goes 90 + 270 = 360, which is 0, and page 2 goes 0 + 270 = 270.
        Reply reply = call("rotatePages", data("src", src, "target", file("rotate-out.pdf"),
                "rotations", "[{\"pages\":\"0\",\"angle\":90},{\"pages\":\"1-\",\"angle\":270}]"));
        assertEquals(200, reply.status, reply.body);
        try (PDDocument out = load("rotate-out.pdf")) {
            assertEquals(Arrays.asList(90, 0, 270), Arrays.asList(out.getPage(0).getRotation(), out.getPage(1).getRotation(), out.getPage(2).getRotation()));
        }
        // A rule without pages is invalid input, and a failed request must not leave a target file
        // behind.
        reply = call("rotatePages", data("src", src, "target", file("rotate-bad.pdf"), "rotations", "[{\"angle\":45}]"));
        assertEquals(480, reply.status);
        assertEquals("InvalidInput", reply.errorCode());
        assertTrue(Files.notExists(DIR.resolve("rotate-bad.pdf")));
    }
}
