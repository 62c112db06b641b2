/*
 * Extracts the embedded files of a PDF portfolio into the target and returns the FileList that
 * PortfolioExtractor builds. The document comes from DocumentCache rather than from a fresh load,
 * and this method does not close it.
 */
package com.wellaza.pdfps.edit;

import com.wellaza.jbsf.ConfigurationDefinition;
import com.wellaza.jbsf.JbsfConfiguration;
import com.wellaza.jbsf.JbsfMethod;
import com.wellaza.jbsf.errors.JbsfException;
import com.wellaza.pdf.DocumentCache;
import com.wellaza.pdfps.portfolio.FileList;
import com.wellaza.pdfps.portfolio.PortfolioExtractor;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

@ConfigurationDefinition(value = ExtractPortfolioFilesConfiguration.class, methodName = "extractPortfolioFiles")
public class ExtractPortfolioFilesMethod implements JbsfMethod
{
    private final static Logger logger = LogManager.getLogger(ExtractPortfolioFilesMethod.class);
    
    public ExtractPortfolioFilesMethod()
    {
    }

    @Override
    public Object handleRequest(JbsfConfiguration inputConfig)
    {
        ExtractPortfolioFilesConfiguration config = (ExtractPortfolioFilesConfiguration)inputConfig;

        try
        {
            PDDocument document = DocumentCache.open(config.source, config.password).getDocument();
            FileList fileList;
            
            // Locking on the document serializes this extraction with any other code that
            // synchronizes on the same cached instance.
            synchronized(document)
            {
            	PortfolioExtractor extractor = new PortfolioExtractor(document, config.target);
            	fileList = extractor.extract();
            }
            
            return fileList;
        }
        catch (InvalidPasswordException e)
        {
            // InvalidPasswordException is caught before its superclass IOException; here it maps
            // to missingPassword rather than to the InvalidPassword error that extractPages and
            // rotatePages use.
            throw JbsfException.missingPassword();
        }
        catch (IOException e)
        {
            throw new JbsfException("DocumentNotFound", JbsfException.NOT_FOUND_ERROR_NUMBER);
        }
    }
}
