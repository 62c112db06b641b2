/*
 * Stand-in for the PDF library class com.gnostice.pdfone.PdfImage, written over PDFBox 2.0.x:
 * wraps a BufferedImage; the image XObject (alpha kept as a soft mask) is built once per target
 * document.
 */
package com.gnostice.pdfone;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class PdfImage {
    private final BufferedImage image;
    private final Map<PDDocument, PDImageXObject> objects = new WeakHashMap<>();

    private PdfImage(BufferedImage image) {
        this.image = image;
    }

    public static PdfImage create(BufferedImage image) {
        return new PdfImage(image);
    }

    synchronized PDImageXObject toXObject(PDDocument document) throws IOException {
        PDImageXObject object = objects.get(document);
        if (object == null) {
            object = LosslessFactory.createFromImage(document, image);
            objects.put(document, object);
        }
        return object;
    }
}
