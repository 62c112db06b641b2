/*
 * Loads an image given as a base64 data URL and draws it fitted and centered inside the element's
 * bounds. prepare decodes the image once. When decoding gives nothing, prepare logs an error and
 * fails, and draw then skips the element. GIFs and indexed-color PNGs are copied into an ABGR
 * image before drawing.
 */
package com.wellaza.pdfps.draw;

import com.wellaza.pdf.FileHelper;
import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.redaction.annotation.api.Source;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfImage;
import com.gnostice.pdfone.PdfPage;
import com.gnostice.pdfone.PdfRect;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImageAnnotation extends Element {

    private static final String DATA_URI_PREFIX = "data:image/";
    private static final String BASE64_MARKER = "base64,";
    private static final Logger LOG = LogManager.getLogger(ImageAnnotation.class);

    String imageId;
    BufferedImage image;

    public ImageAnnotation(String dataType, Context k) {
        super(dataType, k);
    }

    @Override
    public boolean prepare(Source source) {
        if(super.prepare(source)){
            imageId = layout.getImageId();
            String imageData = layout.getImageDataUrl(source);
            image = decodeImage(imageId, imageData);

            if(image == null){
                LOG.error("No image found", "image id", imageId);
            }
            return image != null;
        }
        return false;
    }

    private static BufferedImage decodeImage(String imageId, String imageData) {
        // Expects the form data:image/<type>;...base64,<payload>. The type is the text between the
        // prefix and the first ';', for example png for data:image/png;base64,... A missing ';'
        // throws here, outside the try.
        String imageType = imageData.substring(DATA_URI_PREFIX.length(), imageData.indexOf(';'));
        String data = imageData.substring(imageData.indexOf(BASE64_MARKER) + BASE64_MARKER.length());
        BufferedImage decoded;
        // Decoding or read failures are caught and turned into null, which makes prepare return
        // false. ImageIO.read itself also returns null when no reader accepts the format.
        try {
            decoded = ImageIO.read(FileHelper.decodeMimeStream(data, "base64"));
        } catch (Exception e) {
            LOG.error("Failed to load stampImage", "imageId", imageId, "type", imageType, "error", e);
            return null;
        }

        // GIFs and indexed PNGs are redrawn into a 4-byte ABGR image.
        if(decoded == null || !("gif".equalsIgnoreCase(imageType)
                || ("png".equalsIgnoreCase(imageType) && decoded.getType() == BufferedImage.TYPE_BYTE_INDEXED))) {
            return decoded;
        }

        BufferedImage transparencyRemoved = new BufferedImage(decoded.getWidth(),
                decoded.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);

        // Straight copy ...
        transparencyRemoved.getGraphics().drawImage(decoded, 0, 0, null);

        return transparencyRemoved;
    }

    @Override
    public void draw(PdfDocument document, PdfPage page) {
        if(image == null){
            return;
        }
        double imageWidth = image.getWidth();
        double imageHeight = image.getHeight();

        double scale;
        // Whichever side is relatively wider decides the scale, so the whole image fits inside the
        // bounds. For example, an image of 200x100 in bounds of 100x100 has ratio 2 >= 1, so the
        // scale is 0.5. It is drawn at 100x50, starting 25 units below bounds.y.
        if(imageWidth / imageHeight >= bounds.width / bounds.height){
            scale = bounds.width / imageWidth;
        } else {
            scale = bounds.height / imageHeight;
        }
        double width = imageWidth * scale;
        double height = imageHeight * scale;
        double startX = bounds.x + (bounds.width - width) / 2;
        double startY = bounds.y + (bounds.height - height) / 2;
        page.drawImage(PdfImage.create(image),
                new PdfRect(startX, startY, width, height), true);
    }
}
