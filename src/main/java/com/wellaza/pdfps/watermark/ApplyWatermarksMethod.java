/*
 * Loads the source PDF, turns each configured watermark into a WatermarkApplier through
 * WatermarkFactory and draws them in list order onto the same document, so later ones are painted
 * over earlier ones, then saves it to target. Items whose type the factory does not map are
 * skipped.
 */
package com.wellaza.pdfps.watermark;

import com.wellaza.jbsf.ConfigurationDefinition;
import com.wellaza.jbsf.JbsfConfiguration;
import com.wellaza.jbsf.JbsfMethod;
import com.wellaza.jbsf.errors.JbsfException;
import com.wellaza.pdf.FileHelper;
import com.wellaza.pdf.PdfLoader;
import com.wellaza.pdfps.render.text.FontScanner;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

@ConfigurationDefinition(value = WatermarkConfig.class, methodName = "applyWatermarks")
public class ApplyWatermarksMethod implements JbsfMethod {

	@Override
	public Object handleRequest(JbsfConfiguration configuration) {
		PDDocument pdf = null;
		WatermarkConfig config = (WatermarkConfig) configuration;
		try {

			pdf = PdfLoader.loadDocumentFile(config.source, config.password);
			
            // The font folder is set before any watermark loads its font through
            // FontScanner.getInstance().
            FontScanner.initialize(config.fontsFolder);
            
			List<WatermarkItem> watermarkConfigs = new ArrayList<WatermarkItem>(Arrays.asList(config.watermarkConfigs));
			try {
				for (WatermarkItem watermarkConfig : watermarkConfigs) {
					WatermarkApplier watermark = WatermarkFactory.createWatermark(watermarkConfig);
					if (watermark != null) {
						watermark.drawWatermark(pdf, config.useCropBox);
					}
				}
			} catch (IOException e) {
				throw new JbsfException(e);
			}

			pdf.save(config.target);

		} catch (FileNotFoundException e) {
			// Errors map to a not-found error, the missing-password error or a general
			// JbsfException; the finally block closes the document in every case.
			throw new JbsfException("FileNotFound", JbsfException.NOT_FOUND_ERROR_NUMBER, e, "");
		} catch (InvalidPasswordException e) {
			throw JbsfException.missingPassword();
		} catch (IOException e) {
			throw new JbsfException(e);
		} finally {
			FileHelper.closeDocument(pdf);
		}

		return JbsfMethod.EMPTY_BODY;
	}

}
