package com.wellaza.pdf;

import java.awt.geom.Rectangle2D;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * Page bounds helpers based on a page's crop box and media box.
 */
public class PageBoxes {

  /**
   * Gets a {@link Rectangle2D.Double} for a page, optionally specifying whether to
   * use the crop bounds instead of the media box bounds.
   *
   * When displaying a PDF file in a viewer, the bounds of a page are defined by
   * the crop box.
   *
   * If the media box is used, x is the media box's lower-left x and y is the
   * distance from the crop box's top to the media box's top, shifted by the crop
   * box's lower-left y.
   *
   * Width and height (and x and y) are swapped for pages rotated by 90 or 270 degrees.
   *
   * @param page Page to get bounds of.
   * @param useCropBox Whether to use the crop box values instead of the media box
   *          bounds.
   * @return A Rectangle2D.Double of bounds.
   */
  public static Rectangle2D.Double getPageBounds(PDPage page, boolean useCropBox) {

    PDRectangle bounds = (useCropBox) ? page.getCropBox() : page.getMediaBox();
    boolean swap = (page.getRotation() % 180) != 0;

    float x = 0;
    float y = 0;

    if (useCropBox == false) {
      PDRectangle cropBox = page.getCropBox();

      x = bounds.getLowerLeftX();
      y = bounds.getUpperRightY() - cropBox.getUpperRightY() + cropBox.getLowerLeftY();
    }

    return new Rectangle2D.Double(
        (swap) ? y : x,
        (swap) ? x : y,
        (swap) ? bounds.getHeight() : bounds.getWidth(),
        (swap) ? bounds.getWidth() : bounds.getHeight());
  }

  /**
   * Gets a {@link Rectangle2D.Double} for a page, optionally specifying whether to
   * use the crop bounds instead of the media box bounds.
   *
   * The difference between this method and getPageBounds(PDPage,boolean) is that
   * when the media box is used, x and y are the offset of the crop box within the
   * media box; for pages rotated by 0 or 180 degrees the y offset is
   * additionally adjusted by the media box's top.
   *
   * Width and height (and x and y) are swapped for pages rotated by 90 or 270 degrees.
   *
   * @param page Page to get bounds of.
   * @param useCropBox Whether to use the crop box values instead of the media box
   *          bounds.
   * @return A Rectangle2D.Double of bounds.
   */
  public static Rectangle2D.Double getPageBoundsAdjusted(PDPage page, boolean useCropBox) {

    PDRectangle bounds = (useCropBox) ? page.getCropBox() : page.getMediaBox();
    boolean swap = (page.getRotation() % 180) != 0;

    float x = 0;
    float y = 0;

    if (useCropBox == false) {
      PDRectangle cropBox = page.getCropBox();

      x = cropBox.getLowerLeftX() - bounds.getLowerLeftX();
      y = cropBox.getLowerLeftY() - bounds.getLowerLeftY();

      // add the inverted y if rotation is non-swap
      if (swap == false) {
        y += bounds.getUpperRightY() - cropBox.getUpperRightY() - cropBox.getLowerLeftY();
      }
    }

    return new Rectangle2D.Double(
        (swap) ? y : x,
        (swap) ? x : y,
        (swap) ? bounds.getHeight() : bounds.getWidth(),
        (swap) ? bounds.getWidth() : bounds.getHeight());
  }

  /**
   * Converts PDFBOX coordinate space from lowerleft to top-left of current page
   * crop position.
   *
   * @param rectangle source rectangle
   * @param page target page
   * @return transformed rectangle
   */
  public static Rectangle2D.Double toPageCoordinates(PDRectangle rectangle, PDPage page) {
    PDRectangle cropbox = page.getCropBox();
    if (cropbox == null) {
      cropbox = page.getMediaBox();
    }

    float x = rectangle.getLowerLeftX() - cropbox.getLowerLeftX();
    float y = cropbox.getHeight() - rectangle.getUpperRightY() + cropbox.getLowerLeftY();

    return new Rectangle2D.Double(x, y, rectangle.getWidth(), rectangle.getHeight());
  }

}
