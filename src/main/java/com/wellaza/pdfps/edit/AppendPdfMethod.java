/*
 * Appends every page of one PDF to the end of another and writes the result back over the first
 * file. Both documents are loaded through PdfLoader, merged with PDFBox's PDFMergerUtility, and
 * closed in the finally block, while load and save failures become JbsfException errors.
 */
package com.wellaza.pdfps.edit;

import com.wellaza.jbsf.ConfigurationDefinition;
import com.wellaza.jbsf.JbsfConfiguration;
import com.wellaza.jbsf.JbsfMethod;
import com.wellaza.jbsf.errors.JbsfException;
import com.wellaza.pdf.FileHelper;
import com.wellaza.pdf.PdfLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

@ConfigurationDefinition(value = AppendPdfConfiguration.class, methodName = "appendPdf")
public class AppendPdfMethod implements JbsfMethod
{
    @Override
    public Object handleRequest(JbsfConfiguration inputConfig)
    {
        AppendPdfConfiguration config = (AppendPdfConfiguration) inputConfig;

        PDDocument document = null;
        PDDocument appended = null;
        try
        {
            document = PdfLoader.loadDocumentFile(config.source, config.srcPassword);
            appended = PdfLoader.loadDocumentFile(config.appended, config.appendedPassword);

            PDFMergerUtility merger = new PDFMergerUtility();
            merger.appendDocument(document, appended);

            // The source file is deleted, then the merged document is saved to the normalized form
            // of the same path, so the original is replaced by the merged one.
            new File(config.source).delete();

            document.save(FileHelper.normalizePath(config.source));
            return EMPTY_BODY;
        }
        catch (FileNotFoundException e)
        {
            throw new JbsfException("FileNotFound", JbsfException.NOT_FOUND_ERROR_NUMBER, e, "");
        }
        catch (InvalidPasswordException e)
        {
            throw JbsfException.missingPassword();
        }
        catch (IOException e)
        {
            throw new JbsfException(e);
        }
        finally
        {
            try
            {
                // The appended document is closed only here, after the save, because PDFBox needs
                // the appended document open until the merged document has been written.
                if (document != null)
                    document.close();
                if (appended != null)
                    appended.close();
            }
            catch (IOException e)
            {
                throw new RuntimeException(e);
            }
        }
    }
}
