/*
 * Request entry point named extractAnnotations: it clears the target file, runs
 * AnnotationExtractor with the request configuration and returns its MarkList, translating
 * failures into JbsfException errors.
 */
package com.wellaza.pdfps.annotation.text;

import com.wellaza.pdf.FileHelper;
import com.wellaza.jbsf.ConfigurationDefinition;
import com.wellaza.jbsf.JbsfConfiguration;
import com.wellaza.jbsf.JbsfMethod;
import com.wellaza.jbsf.errors.JbsfException;

import java.io.FileNotFoundException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

@ConfigurationDefinition(
		value = ExtractConfiguration.class, 
		methodName = "extractAnnotations"
)

public class ExtractAnnotationsMethod implements JbsfMethod {
	
	private static final Logger LOG = LogManager.getLogger(ExtractAnnotationsMethod.class);
	
	@Override
	public Object handleRequest(JbsfConfiguration configuration) {
		
		ExtractConfiguration config = (ExtractConfiguration) configuration;
		
		// An empty target skips both steps; an existing target that cannot be deleted is rejected
		// before the source is opened.
		if (config.target.length() > 0) {
			FileHelper.ensureDirectory(config.target);
			if (FileHelper.isExistingFile(config.target) && !FileHelper.deleteFile(config.target)) {
				throw new JbsfException("InvalidInput", JbsfException.INPUT_ERROR_NUMBER, "Unable to remove target pdf file");
			}
		}
		try {
		 return new AnnotationExtractor(config).extract();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new JbsfException("FileNotFound", JbsfException.NOT_FOUND_ERROR_NUMBER, e, "");
		} catch (InvalidPasswordException e) {
			throw JbsfException.missingPassword();
		} catch (JbsfException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new JbsfException(e);
		} 
	}
}
