/*
 * Stand-in for the PDF library class com.gnostice.pdfone.PdfDocument, written over PDFBox 2.0.x:
 * loads a PDDocument (asking the password handler for the password), hands out one PdfPage per
 * page number (1-based), paints redaction boxes and saves the drawn pages.
 */
package com.gnostice.pdfone;

import com.gnostice.pdfone.graphics.PdfBrush;
import com.gnostice.pdfone.graphics.PdfPen;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;

public class PdfDocument {
    private PDDocument document;
    private boolean closed;
    private PdfPasswordHandler passwordHandler;
    private final Map<Integer, PdfPage> pages = new HashMap<>();

    public void setOnPasswordHandler(PdfPasswordHandler handler) {
        this.passwordHandler = handler;
    }

    public void load(String path) throws IOException {
        String password = passwordHandler != null ? passwordHandler.onPassword(this, path) : "";
        try {
            use(PDDocument.load(new File(path), password == null ? "" : password));
        } catch (InvalidPasswordException e) {
            throw new PdfException("Password is incorrect");
        }
    }

    public void load(byte[] bytes) throws IOException {
        use(PDDocument.load(bytes));
    }

    private void use(PDDocument loaded) {
        if (loaded.isEncrypted()) {
            loaded.setAllSecurityToBeRemoved(true);
        }
        document = loaded;
        closed = false;
        pages.clear();
    }

    PDDocument getPDDocument() {
        return document;
    }

    public boolean isXFA() {
        PDAcroForm form = document.getDocumentCatalog().getAcroForm();
        return form != null && form.xfaIsDynamic();
    }

    public int getPageCount() {
        return document.getNumberOfPages();
    }

    public PdfPage getPage(int pageNo) {
        if (pageNo < 1 || pageNo > getPageCount()) {
            return null;
        }
        return pages.computeIfAbsent(pageNo, n -> new PdfPage(this, document.getPage(n - 1)));
    }

    public void redactRegion(String pageRange, PdfRect rect, boolean unused1, PdfPen pen, PdfBrush brush,
                             boolean unused2, boolean unused3) {
        int first = 1;
        int last = getPageCount();
        String range = pageRange == null ? "-" : pageRange.trim();
        if (!range.equals("-")) {
            int dash = range.indexOf('-');
            first = Integer.parseInt((dash < 0 ? range : range.substring(0, dash)).trim());
            last = dash < 0 ? first : Integer.parseInt(range.substring(dash + 1).trim());
        }
        for (int n = first; n <= last; n++) {
            PdfPage page = getPage(n);
            if (page != null) {
                page.paintRegion(rect, pen.strokeColor, brush.fillColor);
            }
        }
    }

    /**
     * The flag is ignored in this stub, so a saved file is never opened afterwards, unlike PDFOne,
     * which opens the saved document in the system's viewer when the flag is set.
     */
    public void setOpenAfterSave(boolean open) {
    }

    public void save(String path) throws IOException {
        closeStreams();
        document.save(path);
    }

    public void close() throws IOException {
        if (document == null || closed) {
            return;
        }
        closed = true;
        try {
            closeStreams();
        } catch (IOException | RuntimeException e) {
            // the document is being discarded
        }
        document.close();
    }

    private void closeStreams() throws IOException {
        for (PdfPage page : pages.values()) {
            page.closeStream();
        }
    }
}
