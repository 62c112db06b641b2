/*
 * Stamps text headers and footers onto every page of a PDF and writes the result to the target
 * path. handleRequest measures each configured block, asks PageResizer to make room of that height
 * above and below the page content, saves the resized document to memory with PDFBox and reloads
 * it into a PdfDocument, where HeaderFooterBlock.drawOnPages draws every row on every page. Cells
 * are TextStamp objects whose page-number tokens drawPart swaps in per page and restores right
 * after. Font lookup failures while measuring or drawing are reported against
 * data.header.fontFamily or data.footer.fontFamily.
 */
package com.wellaza.pdfps.headerfooter;

import com.wellaza.jbsf.ConfigurationDefinition;
import com.wellaza.jbsf.JbsfConfiguration;
import com.wellaza.jbsf.JbsfMethod;
import com.wellaza.jbsf.errors.JbsfErrorDetailsException;
import com.wellaza.jbsf.errors.JbsfException;
import com.wellaza.pdf.FileHelper;
import com.wellaza.pdf.PageResizer;
import com.wellaza.pdf.PdfLoader;
import com.wellaza.pdfps.redaction.FontNotFoundException;
import com.wellaza.pdfps.render.text.FontScanner;
import com.wellaza.pdfps.render.text.PageNumberTokens;
import com.wellaza.pdfps.render.text.StringConstants;
import com.wellaza.pdfps.textstamp.TextStamp;
import com.wellaza.pdf.StyleParser;
import com.gnostice.pdfone.PDFOne;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfException;
import com.gnostice.pdfone.PdfPage;
import com.gnostice.pdfone.PdfRect;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

@ConfigurationDefinition(value = HeaderFooterConfig.class, methodName = "addHeadersFooters")
public class AddHeadersFootersMethod implements JbsfMethod {

    /**
     * One row of a block: up to three cells, any of which is null when the spec gives no text for
     * it, plus the row height used to place the next row.
     */
    private class LineCell {
        public TextStamp leftPart;
        public TextStamp centerPart;
        public TextStamp rightPart;
        public float height;
    }

    /**
     * Holds the rows built from one HeaderFooterSpec, measured once at construction and drawn on
     * every page afterwards.
     */
    private class HeaderFooterBlock {


        /**
         * Builds one LineCell per spec line from cells 0, 1 and 2 of that line. maxHeight is never
         * reset between lines, so each row's height is the tallest cell measured in it or any
         * earlier row; for cells measuring 14 then 10, both rows get 14 and totalHeight is 28. A
         * row with no text still adds the running maximum, which is 0 if nothing was measured yet.
         */
        public HeaderFooterBlock(HeaderFooterSpec spec) {
            cells = new LineCell[spec.lines.length];
            for (int i = 0; i < spec.lines.length; i++) {
                String[] line = spec.lines[i];
                LineCell cell = new LineCell();
                cells[i] = cell;
                cell.leftPart = createPart(line, spec, 0, 1);
                cell.centerPart = createPart(line, spec, 1, 4);
                cell.rightPart = createPart(line, spec, 2, 2);
                cell.height = maxHeight;
                totalHeight += maxHeight;
            }
        }

        public float getTotalHeight() {
            return totalHeight;
        }

        /**
         * Draws every row on pages 1 to getPageCount(), taking page i's text zone from textZones
         * at i - 1, so the list must hold a zone for each page in order. The switch picks the
         * first row's origin from the page rotation and whether this is the footer; the rows then
         * go at increasing y, each one row height further, and all three cells of a row share the
         * same area.
         */
        public void drawOnPages(PdfDocument document, List<PDRectangle> textZones, boolean footer,
                                double topPadding, double bottomPadding) {
            int pages = document.getPageCount();
            for (int i = 1; i <= pages; i++) {
                PdfPage page = document.getPage(i);
                PdfRect mediaBox = page.getMediaBox();
                // A rotation of 360 or more folds back into 0 to 359; a negative value matches no
                // case and falls to default.
                int rotation = page.getRotation() % 360;
                PDRectangle rect = textZones.get(i - 1);

                double x = 0;
                double y = 0;

                switch (rotation) {
                    // Quarter-turn pages: x comes from the zone's lower y less the media box y
                    // offset, and y from the zone's x edges; a footer starts at the zone's right
                    // edge shifted by topPadding - bottomPadding.
                    case 90:
                        x = rect.getLowerLeftY() - (mediaBox != null ? (int) mediaBox.getY() : 0);
                        if (footer) {
                            y = rect.getUpperRightX() + topPadding - bottomPadding;
                        } else {
                            y = rect.getLowerLeftX() + topPadding;
                        }

                        break;
                    // Upside-down pages: the start moves down by the media box height minus the
                    // zone height, and a footer first adds the zone height less bottomPadding.
                    // With a 792 high box, a 732 high zone and bottomPadding 30, a footer starts
                    // at 732 - 30 - 60 = 642 and a header at -60.
                    case 180:
                        if (footer) {
                            y += rect.getHeight() - bottomPadding;
                        }
                        y -= mediaBox != null ? mediaBox.getHeight() - rect.getHeight() : 0;

                        break;
                    // Only a footer moves here: it starts at the zone's right x edge less the
                    // zone's offset from the media box x, with that offset cast to int; a header
                    // stays at 0, 0.
                    case 270:
                        if (footer) {
                            y = rect.getUpperRightX() - (mediaBox != null ? (int) (rect.getLowerLeftX() - mediaBox.getX()) : 0);
                        }

                        break;
                    // Upright pages: a header starts at 0 and a footer at the zone height less
                    // bottomPadding, so a 762 high zone with bottomPadding 30 puts the first
                    // footer row at 732.
                    case 0:
                    default:
                        if (footer) {
                            y += rect.getHeight() - bottomPadding;
                        }

                        break;

                }
                // Rows span the crop box width, not the zone width.
                double width = page.getCropBoxWidth();

                for (LineCell line : cells) {
                    Rectangle2D.Double area = new Rectangle2D.Double(x, y, width, line.height);

                    drawPart(document, page, i, pages, line.leftPart, area);
                    drawPart(document, page, i, pages, line.centerPart, area);
                    drawPart(document, page, i, pages, line.rightPart, area);
                    // Rows advance toward larger y, so two 14-point rows starting at 732 are drawn
                    // at 732 and 746.
                    y += line.height;
                }

            }
        }

        /**
         * Returns null when the line has no non-empty text at the given position, and drawPart
         * skips null cells. Otherwise the left cell gets a leading space and the right cell a
         * trailing one, the font size is parsed from the spec, and the cell's measured height
         * raises maxHeight if larger. The alignment code is handed to TextStamp unchanged.
         */
        private TextStamp createPart(String[] line, HeaderFooterSpec spec, int position, int horizontalAlign) {
            TextStamp part = null;

            if (line.length > position && line[position] != null && !line[position].isEmpty()) {
                String text = line[position];
                if (position == 0) {
                    text = " " + text;
                } else if (position == 2) {
                    text = text + " ";
                }
                int fontSize = StyleParser.parseFontSize(spec.fontSize);
                part = new TextStamp(text, spec.fontFamily, spec.color, fontSize, horizontalAlign) {
                    @Override
                    protected boolean wrapText() {
                        return false;
                    }

                };
                float height = (float) part.measureHeight();
                if (height > maxHeight) {
                    maxHeight = height;
                }
            }
            return part;
        }

        public LineCell[] cells;
        /**
         * Sum of the row heights added by the constructor.
         */
        private float totalHeight;
        /**
         * Largest cell height measured so far across all rows; only createPart raises it.
         */
        private float maxHeight;
    }

    /**
     * Draws one cell in the given area with page-number tokens replaced for this page, then puts
     * the token text back so the same TextStamp serves the next page; without the restore, page 2
     * would show page 1's numbers. A null cell draws nothing.
     */
    private static void drawPart(PdfDocument document, PdfPage page, int pageNumber, int pageCount, TextStamp part,
                                 Rectangle2D.Double bounds) {
        if (part == null) {
            return;
        }

        part.setBounds(bounds);
        String oldValue = part.getText();
        String newValue = PageNumberTokens.replaceTokens(oldValue, pageNumber, pageCount);
        part.setText(newValue);

        part.draw(document, page);

        part.setText(oldValue);
    }

	/**
	 * Runs the whole job for one request and returns EMPTY_BODY on success. FileNotFoundException
	 * maps to a not-found error, InvalidPasswordException to the missing-password error, and any
	 * other IOException or PdfException to a general JbsfException; the finally block closes
	 * whichever documents were opened, even when a step fails.
	 */
	public Object handleRequest(JbsfConfiguration configuration) {
		HeaderFooterConfig config = (HeaderFooterConfig) configuration;
		PDDocument pdf = null;
		PdfDocument logicalDocument = null;

		try {
			pdf = PdfLoader.loadDocumentFile(config.source, config.password);

			float verticalMargin = 0;
			float verticalMarginBottom = 0;
			HeaderFooterBlock headerBlock = null;
			HeaderFooterBlock footerBlock = null;

            // Fonts are set up before the blocks are built, because building measures each cell
            // and a missing font already fails there.
            FontScanner.initialize(config.fontsFolder);
            
			if (config.header != null) {
				try {
					headerBlock = new HeaderFooterBlock(config.header);
					// Heights are divided by 72 for PageResizer and multiplied back by 72 below
					// for drawing; a 28-point header becomes about 0.389 here.
					verticalMargin = headerBlock.getTotalHeight() / 72f;					
				} catch (FontNotFoundException e) {
					// A font that cannot be found is reported against the header's fontFamily
					// field of the request body.
					throw new JbsfErrorDetailsException(e.getJbsfError().getErrorCode(), e.getErrorNumber(), "body",
							"data.header.fontFamily");
				}
			}
			if (config.footer != null) {
				try {
					footerBlock = new HeaderFooterBlock(config.footer);
					verticalMarginBottom = footerBlock.getTotalHeight() / 72f;					
				} catch (FontNotFoundException e) {
                    throw new JbsfErrorDetailsException(e.getJbsfError().getErrorCode(), e.getErrorNumber(),
                            "body", "data.footer.fontFamily");
				}
			}
			
	        // drawOnPages later reads one zone per page from this list by page index; a block that
	        // is absent leaves its margin at 0.
	        List<PDRectangle> textZones = PageResizer.resizeDocument(pdf, verticalMargin, verticalMarginBottom, false);
            
            // The resized document is saved to memory and closed so its bytes can be loaded into
            // the PdfDocument used for drawing; all drawing happens on that copy.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            pdf.save(output);
            pdf.close();
            
            PDFOne.activate(StringConstants.encodedValueA, StringConstants.encodedValueB);
            
            logicalDocument = new PdfDocument();
            logicalDocument.load(output.toByteArray());
            
            // Back to points; both blocks receive both paddings, and which ones a position uses
            // depends on rotation and header or footer.
            double headerHeight = verticalMargin * 72.0f;
            double footerHeight = verticalMarginBottom * 72.0f;
            if (headerBlock != null) {
                try {
                    // The header is drawn before the footer; drawing can also fail on a font,
                    // reported the same way as during building.
                    headerBlock.drawOnPages(logicalDocument, textZones, false, headerHeight, footerHeight);
                } catch (FontNotFoundException e) {
                    throw new JbsfErrorDetailsException(e.getJbsfError().getErrorCode(), e.getErrorNumber(),
                            "body", "data.header.fontFamily");
                }
            }
            if (footerBlock != null) {
                try {
                    footerBlock.drawOnPages(logicalDocument, textZones, true, headerHeight, footerHeight);
                } catch (FontNotFoundException e) {
                    throw new JbsfErrorDetailsException(e.getJbsfError().getErrorCode(), e.getErrorNumber(),
                            "body", "data.footer.fontFamily");
                }
            }
            // Only the reloaded document is written to target; the PDFBox copy was closed above.
            logicalDocument.save(config.target);
            logicalDocument.close();
            
			return JbsfMethod.EMPTY_BODY;
		} catch (FileNotFoundException e) {
			throw new JbsfException("FileNotFound", JbsfException.NOT_FOUND_ERROR_NUMBER, e, "");
		} catch (InvalidPasswordException e) {
			throw JbsfException.missingPassword();
		} catch (IOException | PdfException e) {
			throw new JbsfException(e);
		} finally {
			// On a failure before the in-memory save, this is where the PDFBox document gets
			// closed.
			FileHelper.closeDocument(pdf);
			if (logicalDocument != null) {
				FileHelper.closeQuietly(logicalDocument::close);
			}
		}
	}
}
