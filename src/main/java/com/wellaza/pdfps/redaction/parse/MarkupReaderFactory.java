/*
 * Chooses a reader from the file name's extension: .xml gets the XML parser, .json gets the JSON
 * parser, and any other name is logged and rejected with a JbsfException.
 */
package com.wellaza.pdfps.redaction.parse;

import com.wellaza.jbsf.errors.JbsfException;
import com.wellaza.pdfps.redaction.parse.json.JsonRedactionParser;
import com.wellaza.pdfps.redaction.parse.xml.XmlRedactionParser;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MarkupReaderFactory {
	
	private static final Logger LOG = LogManager.getLogger(MarkupReaderFactory.class);

	/**
	 * The test is a case-sensitive suffix match, so a name ending in ".XML" or with no extension
	 * falls to the unsupported branch. The file itself is not opened here.
	 */
	public static MarkupReader create(String fileName, MarkupListener listener) {
		
		//use the extension of the redaction file to determine how to parse new format
		if (fileName.endsWith(".xml")) {
			return new XmlRedactionParser(fileName, listener);
		}
		else if (fileName.endsWith(".json")) {
			try {
                return new JsonRedactionParser(fileName, listener);	
			} catch (Exception e) {
				//the schema loading rethrows an IOException without declaring it
				if (!(e instanceof IOException)) {
					// Failures from the JSON parser's constructor that are not IOExceptions
					// propagate unchanged. Only an IOException, which schema loading throws
					// undeclared, is turned into the 580 error below.
					throw e;
				}
	            String error = "Failed to load PDFPS JSON Markup Schema";
	            LOG.error(error);
	            throw new JbsfException(error, JbsfException.SERVER_ERROR_NUMBER);
			}
		}
		else {
			String error = "Unsupported redaction format";
			LOG.error(error, "fileName", fileName);
			throw new JbsfException(error);
		}
	}

}
