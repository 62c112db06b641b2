/*
 * Grows the page boxes of a PDF by margins given in inches, either for a file saved to a new path
 * or for an already loaded document. Each present art, bleed, crop, media and trim box is widened
 * on sides chosen by the page rotation. With fit, an unrotated page also gains width in proportion
 * to its height gain.
 */
package com.wellaza.pdf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class PageResizer {

  public static void resizePdf(String input, String password, String output, float right, float up, boolean fit) throws IOException {

    PDDocument document = PdfLoader.loadDocumentFile(input, password);
    // The document is closed in finally even when resizing or saving fails.
    try {
      resizeDocument(document, right, up, fit);
      document.save(output);
    } finally {
      document.close();
    }
  }

  public static List<PDRectangle> resizeDocument(PDDocument document, float right, float up, boolean fit)  {

    List<PDRectangle> rectangles = new ArrayList<PDRectangle>();

    for (PDPage page : document.getPages()) {
      resizePageBoxes(page, right, up, fit);
      // Collects each page's crop box after resizing, in page order.
      rectangles.add(new PDRectangle(page.getCropBox().getCOSArray()));
    }

    return rectangles;
  }



  private static void resizePageBoxes(PDPage page, float right, float up, boolean fit) {

    // Any value other than 90, 180 or 270, such as -90, takes the unrotated path in resizeBox.
    int rotation =  page.getRotation() % 360;

    // safe to apply... does nothing if no box present (crop and media boxes may be inherited from the page tree)
    if (page.getCOSObject().getDictionaryObject(COSName.ART_BOX) != null) {
      page.setArtBox(
          resizeBox(
            page.getArtBox(),
            right, up, rotation, fit));
    }

    if (page.getCOSObject().getDictionaryObject(COSName.BLEED_BOX) != null) {
      page.setBleedBox(
          resizeBox(
            page.getBleedBox(),
            right, up, rotation, fit));
    }

    // Crop and media boxes are looked up through parent nodes too, so an inherited box is resized
    // and then written onto the page itself.
    if (PDPageTree.getInheritableAttribute(page.getCOSObject(), COSName.CROP_BOX) != null) {
      page.setCropBox(
          resizeBox(
            page.getCropBox(),
            right, up, rotation, fit));
    }

    if (PDPageTree.getInheritableAttribute(page.getCOSObject(), COSName.MEDIA_BOX) != null) {
      page.setMediaBox(
          resizeBox(
            page.getMediaBox(),
            right, up, rotation, fit));
    }

    if (page.getCOSObject().getDictionaryObject(COSName.TRIM_BOX) != null) {
      page.setTrimBox(
          resizeBox(
            page.getTrimBox(),
            right, up, rotation, fit));
    }

  }

  private static PDRectangle resizeBox(PDRectangle rect, float right, float up, int rotation, boolean fit) {

    // Converts inches to PDF points at 72 per inch, e.g. 0.5 becomes 36.
    float r = right * 72F;
    float u = up * 72F;

    // saved for calculating adjustment
    float origHeight = rect.getHeight();
    float origWidth = rect.getWidth();

    // Rotation picks which axis grows; only the unrotated case applies fit.
    switch (rotation) {
    case 90:
      rect.setUpperRightX(rect.getUpperRightX() + u);
      rect.setLowerLeftX(rect.getLowerLeftX() - r);

      break;
    case 180:
      rect.setUpperRightY(rect.getUpperRightY() + u);      rect.setLowerLeftY(rect.getLowerLeftY() - r);

      break;
    case 270:
      rect.setUpperRightX(rect.getUpperRightX() + r);
      rect.setLowerLeftX(rect.getLowerLeftX() - u);

      break;
    default:
    case 0:
      rect.setUpperRightY(rect.getUpperRightY() + r);
      rect.setLowerLeftY(rect.getLowerLeftY() - u);


      // width adjustment
      float delta = rect.getUpperRightY() - rect.getLowerLeftY();
      if (fit) {
        // The height growth ratio widens both sides equally. With height 792, width 612 and r 36,
        // delta is 0.04545; 139.09 rounds to 139, so each side grows by 13.9 and the width becomes
        // 639.8.
        delta = delta / origHeight - 1;

        // round to one decimal place
        delta = Math.round(5F * origWidth * delta) / 10f;

        rect.setUpperRightX(rect.getUpperRightX() + delta);
        rect.setLowerLeftX(rect.getLowerLeftX() - delta);
      }

      break;
    }

    return rect;
  }
}
