/*
 * Extracts per-page character boxes and link markup from a PDF, either across a page range of a
 * cached document or for a single page of an already loaded document. Both routes end in
 * extractCharacters, which runs TextStripper on one page and shifts its PageContext by the page
 * box's offset. extractDocument stores the document, the page tree and the current page in fields
 * before each extractPage call, so an instance handles one run at a time.
 */
package com.wellaza.pdfps.text;

import com.wellaza.jbsf.errors.JbsfException;
import com.wellaza.jbsf.util.PagesRange;
import com.wellaza.pdf.DocumentCache;
import com.wellaza.pdf.FileHelper;
import com.wellaza.pdf.PageBoxes;
import com.wellaza.pdfps.markup2.MarkupPages;
import com.wellaza.pdfps.markup2.PageText;

import java.awt.geom.Rectangle2D;
import java.util.Calendar;

import org.apache.commons.io.output.NullWriter;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

public class PageContextFactory {
	public static final int SCALE_FACTOR = 2;

	private static final Logger LOGGER = LogManager.getLogger(PageContextFactory.class);

	private final String source;
	private final String password;
	private final boolean sortByPosition;
	private final boolean ignoreGoto;
	private final boolean useCropBox;
	private final int textLimit;

	private PDDocument document;
	private PDPageTree pageTree;
	private PDPage currentPage;

	/**
	 * Used by the static single-page helpers; with no source, password or page tree, only
	 * extractCharacters is usable.
	 */
	private PageContextFactory(PDDocument document, PDPage currentPage, int textLimit) {
		this.source = null;
		this.password = null;
		this.sortByPosition = false;
		this.ignoreGoto = false;
		this.useCropBox = false;

		this.document = document;
		this.currentPage = currentPage;

		this.textLimit = textLimit;
	}

	public PageContextFactory(String source, String password, boolean sortByPosition, boolean ignoreGoto, boolean useCropBox, int textLimit) {
		this.source = source;
		this.password = password;
		this.sortByPosition = sortByPosition;
		this.ignoreGoto = ignoreGoto;
		this.useCropBox = useCropBox;
		this.textLimit = textLimit;
	}

	/**
	 * pageIndex is 1-based and only limits the stripper when the document has several pages. size
	 * receives the page box width and height for the caller. Any failure is logged, wrapped and
	 * rethrown without a checked declaration.
	 */
	private PageContext extractCharacters(int pageIndex, double[] size, boolean sortRtl) {
		try {
			final NullWriter nullWriter = new NullWriter();
			int numberOfPages = 0;// where are the text extractor pages?

			try {
				Rectangle2D mediaBox = null;
				LOGGER.info("extracting mediabox", "source", this.source, "page", pageIndex - 1);
				// useCropBox selects which page box gives the size and the translation applied
				// below.
				mediaBox = PageBoxes.getPageBoundsAdjusted(this.currentPage, this.useCropBox);
				size[0] = mediaBox.getWidth();
				size[1] = mediaBox.getHeight();

				final TextStripper stripper = new TextStripper(this.textLimit, sortRtl);

				if (this.sortByPosition) {
					stripper.setSortByPosition(true);
				}
				if (this.document.getNumberOfPages() > 1) {
					stripper.setFirstPage(pageIndex);
					stripper.setLastPage(pageIndex);
				}

				LOGGER.info("extractor writing text", "source", this.source, "page", pageIndex - 1);
				// The written text is discarded through the NullWriter; only the context the
				// stripper collects is kept.
				stripper.extractText(this.document, nullWriter, sortRtl);

				final PageContext out = stripper.getContext();

				out.translate((float) mediaBox.getX(), (float) mediaBox.getY());

				return out;
			} catch (final Exception error) {
				LOGGER.error("unable to extract text (pdfbox) from PDF", "error", error, "source", this.source, "page", pageIndex - 1, "pages", numberOfPages);
				throw new Exception("unable to extract text (pdfbox) from PDF", error);
			} finally {
				FileHelper.closeQuietly(nullWriter);
			}
		} catch (final Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Character and link extraction fail separately, so a page keeps its links even when its
	 * characters could not be read, in which case it gets an empty context; size stays 0,0 if the
	 * failure came before the bounds were read.
	 */
	private PageText extractPage(int pageNumber, boolean sortRtl) {
		final PageText out = new PageText();

		final long startMillis = Calendar.getInstance().getTimeInMillis();

		PageContext context;
		final double[] size = new double[2];
		try {
			context = this.extractCharacters(pageNumber, size, sortRtl);
		} catch (final Exception error) {
			context = new PageContext(0, null);
			final String reason = "unable to extract character positions from PDF: " + this.source + " page: " + (pageNumber - 1) + " cause: " + error.getMessage();
			out.setError(reason);
			LOGGER.error(reason);
		}

		try {
			out.setMarkup(LinkExtractor.extractMarkup(this.document, this.currentPage, this.ignoreGoto));
		} catch (final Exception error) {
			final String total = this.pageTree == null ? "null" : "" + this.pageTree.getCount();
			out.setError("unable to extract link annotations from PDF: " + this.source + " page: " + (pageNumber - 1) + " total: " + total + " cause: " + error.getMessage());
			LOGGER.error("unable to extract link annotations from PDF", "source", this.source, "page", pageNumber - 1, "totalPages", total, "error", error);
		}

		final long endMillis = Calendar.getInstance().getTimeInMillis();
		final long intervalMillis = endMillis - startMillis;

		LOGGER.info("text extracted", "source", this.source, "page", pageNumber - 1, "inverval, ms", intervalMillis);

		out.setWidth(size[0]);
		out.setHeight(size[1]);
		out.setText(context.toString());
		out.setRectangles(context.getRectangles());

		return out;
	}

	/**
	 * Opens the document through DocumentCache and builds one PageText for each index of the range
	 * once its total page count is set. The lock on the shared document serializes runs against
	 * the same cached instance. A wrong password becomes JbsfException.missingPassword, and any
	 * other failure, including an interrupt, is wrapped in a RuntimeException.
	 */
	public MarkupPages extractDocument(PagesRange pages, boolean sortRtl) {
		final MarkupPages result = new MarkupPages();

		int pageNumber = -1;

		try {
			final long startMillis = Calendar.getInstance().getTimeInMillis();

			final DocumentCache.CachedDocument cached = DocumentCache.open(this.source, this.password);

			this.document = cached.getDocument();
			this.pageTree = cached.getPageTree();

			synchronized (this.document) {
				final long endMillis = Calendar.getInstance().getTimeInMillis();
				final long intervalMillis = endMillis - startMillis;

				LOGGER.info("loaded document", "source", this.source, "interval, ms", intervalMillis);

				pages.setTotalPageCount(this.document.getNumberOfPages());
				for (final Integer index : pages) {

					pageNumber = index;

					if (Thread.interrupted()) {
						throw new InterruptedException();
					}

					this.currentPage = null;
					// A page tree lookup that throws IllegalStateException leaves currentPage
					// null, which produces an error page with empty text.
					try {
						this.currentPage = this.pageTree.get(pageNumber);
					} catch (final IllegalStateException cause) {
						// leaves currentPage null
					}

					PageText page;

					if (this.currentPage == null) {
						final String reason = "Page does not exist";
						LOGGER.error(reason, "pageNum", pageNumber - 1, "totalPages", this.pageTree.getCount());
						page = new PageText();
						page.setError(reason);
						page.setText("");
					} else {
						// Page indexes are 0-based here, while extractPage expects 1-based
						// numbers.
						page = this.extractPage(pageNumber + 1, sortRtl);
					}

					page.setNumber(pageNumber);
					result.getPages().add(page);
				}
			}

			return result;
		} catch (final InvalidPasswordException cause) {
			throw JbsfException.missingPassword();
		} catch (final Exception cause) {
			LOGGER.error("Unable to extract text from source file.", "error", cause, "source", this.source, "pageNumber", pageNumber - 1, "totalPages",
					this.pageTree == null ? "unknown" : this.pageTree.getCount());
			throw new RuntimeException(cause);
		}
	}

	public static PageContext extractFromPage(PDDocument document, PDPage page, int textLimit) {
		final PageContextFactory factory = new PageContextFactory(document, page, textLimit);
		final double[] size = new double[2];

		return factory.extractCharacters(document.getPages().indexOf(page) + 1, size, false);
	}

	public static PageContext extractFromPageIndex(PDDocument document, int pageIndex, int textLimit) {
		final PDPage page = document.getPage(pageIndex);
		final PageContextFactory factory = new PageContextFactory(document, page, textLimit);
		final double[] size = new double[2];
		// A single-page document passes 0, since extractCharacters sets no page range in that
		// case.
		final int offset = document.getNumberOfPages() > 1 ? pageIndex + 1 : 0;

		return factory.extractCharacters(offset, size, false);
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T, inferred as RuntimeException, lets a checked Throwable be
		// thrown undeclared; the return type only allows callers to write throw.
		throw (T) thrown;
	}

}
