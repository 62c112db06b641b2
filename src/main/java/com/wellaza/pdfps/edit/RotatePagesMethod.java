/*
 * Loads a PDF, applies the requested PageRotation entries through PageRotator, and saves to the
 * target when PageRotator reports a change. The source document is closed in the finally block,
 * and failures in loading, page lookup and number parsing are mapped to JbsfException codes.
 */
package com.wellaza.pdfps.edit;

import com.wellaza.jbsf.ConfigurationDefinition;
import com.wellaza.jbsf.JbsfConfiguration;
import com.wellaza.jbsf.JbsfMethod;
import com.wellaza.jbsf.errors.JbsfException;
import com.wellaza.pdf.PdfLoader;
import com.wellaza.pdfps.pagerotate.PageRotator;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

@ConfigurationDefinition(value = RotatePagesConfiguration.class, methodName = "rotatePages")
public class RotatePagesMethod implements JbsfMethod
{

    private final static Logger logger = LogManager.getLogger(RotatePagesMethod.class);

    @Override
    public Object handleRequest(JbsfConfiguration inputConfig)
    {
        RotatePagesConfiguration config = (RotatePagesConfiguration) inputConfig;
        PDDocument document = null;

        try
        {
            document = PdfLoader.loadDocumentFile(config.source, config.password);
            // When rotatePages returns false, nothing is saved and this method writes no target
            // file, yet the response is still EMPTY_BODY.
            if (PageRotator.rotatePages(document, config.rotations))
                document.save(config.target);

        }
        catch (InvalidPasswordException e)
        {
            // This handler comes before the IOException one because InvalidPasswordException is a
            // subclass of IOException.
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
                // A failure to close is logged and rethrown; if the try block has already thrown,
                // this new exception replaces that one.
                throw new JbsfException(e);
            }
        }
        return EMPTY_BODY;

    }

}
