package com.wellaza.pdfps.formdetect;

import com.wellaza.pdf.FileHelper;
import com.wellaza.pdf.PdfLoader;
import com.wellaza.jbsf.errors.JbsfException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

/**
 * The <tt>DocumentLoader</tt> class is the abstract base-class for document
 * analysis routines.
 */
public abstract class DocumentLoader<RT> {

	private static final Logger logger = LogManager.getLogger(DocumentLoader.class);

	/**
	 * Loads the document and invokes the parse() method to extract
	 * document parts. One the parsing has completed, the result is returned
	 * unmolested to the caller.
	 * <p/>
	 * If any <tt>InvalidPasswordException</tt> occurs, it is mapped to a
	 * corresponding <tt>JbsfException</tt> instance. Otherwise, and
	 * <tt>IOException</tt> is mapped to a corresponding
	 * <tt>JbsfException</tt> instance.
	 *
	 * @param source the document source
	 * @param password passed on to the document loader together with the source
	 * @param useCropBox passed on to parse()
	 * @return the document content
	 * @throws JbsfException
	 */
	public RT load(String source, String password, boolean useCropBox) {

		// for performance, report the interval of time it took to load the 
		// document from the specified source.
		PDDocument document = null;
		try {
			long start = Calendar.getInstance().getTimeInMillis();
			document = PdfLoader.loadDocumentFile(source, password);
			long end = Calendar.getInstance().getTimeInMillis();
			logger.info("loaded document", "source", source, "interval, ms", end - start);
			return parse(document, useCropBox);
		}
		catch (FileNotFoundException e) {
			throw new JbsfException("FileNotFound", JbsfException.NOT_FOUND_ERROR_NUMBER, e, "");
		}
		catch (InvalidPasswordException e) {
			throw JbsfException.missingPassword();
		}
		catch (IOException e) {
			throw new JbsfException(e);
		}
		catch (Exception e) {
			logger.error("Unable to process source file.", "error", e, "source", source);
            if(e instanceof RuntimeException) {
            	throw (RuntimeException) e;
            }
            throw new RuntimeException(e);
		}
		finally {
			FileHelper.closeDocument(document);
		}
	}

	/**
	 * Extracts the required parts from the specified document. Said parts are
	 * returned <b>unmolested</b> for serialization.
	 * <p/>
	 * Sub-classes are encouraged to throw <tt>JbsfException</tt> instances
	 * to distinguish between <i>checked</i> and <i>runtime</i> failures.
	 *
	 * @param document the document to be parsed (for parts)
	 * @param useCropBox the flag given to load()
	 * @return the parsed document result
	 * @throws JbsfException
	 */
	protected abstract RT parse(PDDocument document, boolean useCropBox);

}
