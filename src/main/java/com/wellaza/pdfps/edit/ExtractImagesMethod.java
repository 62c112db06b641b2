/*
 * Extracts the images from a chosen set of pages of a PDF and returns an ExtractionResult that
 * describes them. The page range is parsed, the document is loaded and its page count is given to
 * the range, and then ImageExtractor handles each page in turn, recording into the result's page
 * collection. Errors from parsing, loading or page lookup are mapped to JbsfException codes, and
 * the document is closed whether or not extraction succeeds.
 */
package com.wellaza.pdfps.edit;

import com.wellaza.jbsf.ConfigurationDefinition;
import com.wellaza.jbsf.JbsfConfiguration;
import com.wellaza.jbsf.JbsfMethod;
import com.wellaza.jbsf.errors.JbsfException;
import com.wellaza.jbsf.util.PagesRange;
import com.wellaza.pdf.PdfLoader;
import com.wellaza.pdfps.images.ExtractionResult;
import com.wellaza.pdfps.images.ImageExtractor;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

@ConfigurationDefinition(value = ExtractImagesConfiguration.class, methodName = "extractImages")
public class ExtractImagesMethod implements JbsfMethod
{

    private final static Logger logger = LogManager.getLogger(ExtractImagesMethod.class);

    @Override
    public Object handleRequest(JbsfConfiguration inputConfig)
    {
        ExtractImagesConfiguration config = (ExtractImagesConfiguration) inputConfig;
        
        PDDocument document = null;
        ExtractionResult extractionResult = new ExtractionResult();
        
        try
        {
            logger.info("extracting images", "source", config.source, "pages", config.pages);
            // Without a pages value the range string "0-" is used; page numbers from the range go
            // straight to PDPageTree.get, which is zero-based.
            PagesRange pagesRange = new PagesRange(config.pages == null ? "0-" : config.pages);
            document = PdfLoader.loadDocumentFile(config.source, config.password);
            PDPageTree pdPages = document.getPages();
            // The page count is supplied before the range is iterated, both for the emptiness
            // check and for the loop.
            pagesRange.setTotalPageCount(document.getNumberOfPages());
            
            if (!pagesRange.iterator().hasNext())
                throw new JbsfException("PageNotFound", JbsfException.NOT_FOUND_ERROR_NUMBER);
            
            // The extractor is given extractionResult's own page collection, so whatever it
            // records shows up in the returned result.
            ImageExtractor extractor = new ImageExtractor(config.target, extractionResult.getPages());
            
            for (int pagesNumber: pagesRange)
            {
                try
                {
                    extractor.extractPage(pdPages.get(pagesNumber), pagesNumber);
                }
                catch (Exception e)
                {
                    logger.error("unable to extract images on a page", 
                            "error", e, 
                            "source", config.source, 
                            "page", pagesNumber, 
                            "pages", config.pages);
                    // One failing page aborts the whole request; images already written for
                    // earlier pages are not removed by this method.
                    throw new JbsfException(e);
                }
            }
        }
        catch (InvalidPasswordException e)
        {
            // InvalidPasswordException is a subclass of IOException, so this handler must stay
            // ahead of the IOException one.
            throw new JbsfException("InvalidPassword", JbsfException.SERVER_ERROR_NUMBER);
        }
        catch (IOException e)
        {
            throw new JbsfException("DocumentNotFound", JbsfException.NOT_FOUND_ERROR_NUMBER);
        }
        catch (IndexOutOfBoundsException e)
        {
            throw new JbsfException("PageNotFound", JbsfException.NOT_FOUND_ERROR_NUMBER);
        }
        catch (NumberFormatException e)
        {
            throw new JbsfException("InvalidPageNumber", JbsfException.NOT_FOUND_ERROR_NUMBER);
        }
        finally
        {
            try
            {
                if (document != null)
                    document.close();
            }
            catch (IOException e)
            {
                logger.error("unable to close the source document", "error", e, "source", config.source);
                throw new JbsfException(e);
            }
        }
        
        return extractionResult;
    }
}
