/*
 * Adds rotations to pages of a document and reports whether any page changed. Each PageRotation
 * names a page range and an angle; the range is resolved against the page count, and the rotation
 * of each page it lists is advanced by the angle, wrapped below 360.
 */
package com.wellaza.pdfps.pagerotate;

import com.wellaza.jbsf.errors.JbsfException;
import com.wellaza.jbsf.util.PagesRange;
import com.wellaza.pdfps.edit.PageRotation;

import java.util.Iterator;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

public class PageRotator {
 
    public static boolean rotatePages(PDDocument document, PageRotation[] rotations) {
        boolean modified = false;
        int numberOfPages = document.getNumberOfPages();
        for (PageRotation rotation: rotations) {
            // A zero angle is skipped without checking its range.
            if (rotation.angle != 0) {
                PagesRange pagesRange = new PagesRange(rotation.pages);
                pagesRange.setTotalPageCount(numberOfPages);
                final Iterator<Integer> iter = pagesRange.iterator();
                // A range that yields no pages is an error rather than a silent no-op.
                if (!iter.hasNext()) {
                    throw new JbsfException("PageNotFound", JbsfException.NOT_FOUND_ERROR_NUMBER);
                }
                while (iter.hasNext()) {
                    int pageNum = iter.next();
                    PDPage page = document.getPage(pageNum);
                    if (page != null) {
                        // Only quarter turns are accepted, and the angle is checked only when a
                        // page is found.
                        if (rotation.angle != 90 && rotation.angle != 180 && rotation.angle != 270) {
                            throw new JbsfException("InvalidInput", JbsfException.INPUT_ERROR_NUMBER, "UnsupportedAngle");
                        }
                        // E.g. a page at 270 rotated by 180 gives 450 % 360 = 90.
                        page.setRotation((page.getRotation() + rotation.angle) % 360);
                        modified = true;
                    }
                }
            }
        }
        return modified;
    }

 }
