/*
 * Request entry point named burnin: it clears the target file, normalises and checks the requested
 * categories, rejects category filtering for XML markup, then runs a RedactionJob and maps its
 * failures to JbsfException errors, returning EMPTY_BODY on success.
 */
package com.wellaza.pdfps.redaction.config;

import com.wellaza.pdf.FileHelper;
import com.wellaza.jbsf.ConfigurationDefinition;
import com.wellaza.jbsf.JbsfConfiguration;
import com.wellaza.jbsf.JbsfMethod;
import com.wellaza.jbsf.errors.JbsfException;
import com.wellaza.pdfps.redaction.RedactionJob;
import com.gnostice.pdfone.PdfException;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

@ConfigurationDefinition(
		value = RedactConfiguration.class, 
		methodName = "burnin"
)
public class BurninMethod implements JbsfMethod {
	
	static final String[] ALL_CATEGORIES =  {"annotations", "redactions", "signatures"};
	private static final Logger LOG = LogManager.getLogger(BurninMethod.class);

	@Override
	public Object handleRequest(JbsfConfiguration configuration) {

		RedactConfiguration config = (RedactConfiguration) configuration;
		
		if (config.target.length() > 0) {
			FileHelper.ensureDirectory(config.target);
			if (FileHelper.isExistingFile(config.target) && !FileHelper.deleteFile(config.target)) {
				throw new JbsfException("InvalidInput", JbsfException.INPUT_ERROR_NUMBER, "Unable to remove target pdf file");
			}
		}
		
		// A missing or empty list means all three categories; a copy keeps later changes to the
		// request array away from ALL_CATEGORIES.
		if(config.includeCategories == null || config.includeCategories.length <= 0) {
			config.includeCategories = Arrays.copyOf(ALL_CATEGORIES, ALL_CATEGORIES.length); // default
		} else {
			// Duplicates are removed so the length test below counts distinct names, e.g.
			// ["annotations","annotations"] becomes one entry; order is not kept, and any name
			// outside the three known ones is rejected.
			HashSet<String> set = new HashSet<>(Arrays.asList(config.includeCategories));
			config.includeCategories = set.toArray(new String[set.size()]);
			
			if(!Arrays.asList(ALL_CATEGORIES).containsAll(Arrays.asList(config.includeCategories))) {
				LOG.error("InvalidIncludeCategories", (Object[]) config.includeCategories);
				throw new JbsfException("InvalidIncludeCategories", JbsfException.INPUT_ERROR_NUMBER);
			}
		}
		
		// Fewer than three distinct categories means filtering is requested, which is refused when
		// the markup path ends in ".xml".
		if(config.redaction.endsWith(".xml") && config.includeCategories.length < ALL_CATEGORIES.length) {
			throw new JbsfException("InvalidJson", JbsfException.INPUT_ERROR_NUMBER, "Annotations filtering not allowed for xml markup");
		}
		
		try {
			new RedactionJob(config).run();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new JbsfException("FileNotFound", JbsfException.NOT_FOUND_ERROR_NUMBER, e, "");
		} catch (InvalidPasswordException e) {
			throw JbsfException.missingPassword();
		} catch (PdfException e) {
			// The library's wrong-password case is recognised by this exact message text and
			// reported as a missing password; other library errors are wrapped.
			if ("Password is incorrect".equals(e.getMessage())) {
				throw JbsfException.missingPassword();
			} else {
				throw new JbsfException(e);
			}
		} catch (JbsfException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new JbsfException(e);
		}
		
		return EMPTY_BODY;
	}

}
