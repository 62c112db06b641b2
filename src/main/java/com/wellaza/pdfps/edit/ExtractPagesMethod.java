/*
 * Copies a chosen set of pages from a PDF into a new document, removes link annotations that do
 * not pass the URI checks, and saves the result to the target path. handleRequest loads the
 * source, moves each page in range into a fresh PDDocument after calling removeLinkAnnotations,
 * copies the document information, and prepares the target file. When every page was taken, it
 * first tries ActiveContentStripper and falls back to a plain save. Nested finally blocks close
 * the new document and then the source, and failures are mapped to JbsfException codes.
 */
package com.wellaza.pdfps.edit;

import com.wellaza.jbsf.ConfigurationDefinition;
import com.wellaza.jbsf.JbsfConfiguration;
import com.wellaza.jbsf.JbsfMethod;
import com.wellaza.jbsf.errors.JbsfException;
import com.wellaza.jbsf.util.PagesRange;
import com.wellaza.pdf.ActiveContentStripper;
import com.wellaza.pdf.FileHelper;
import com.wellaza.pdf.PdfLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;

@ConfigurationDefinition(value = ExtractPagesConfiguration.class, methodName = "extractPages")
public class ExtractPagesMethod implements JbsfMethod
{
    private final static String URI_TYPE = "URI";
    private final static Logger logger = LogManager.getLogger(ExtractPagesMethod.class);

    @Override
    public Object handleRequest(JbsfConfiguration inputConfig)
    {        
        ExtractPagesConfiguration config = (ExtractPagesConfiguration) inputConfig;

        PDDocument document = null;
        PDDocument newDocument = null;

        try
        {
            logger.info("extracting pages", "source", config.source, "pages", config.pages);
            // Unlike extractImages, this method applies no fallback range when pages is missing.
            PagesRange pagesRange = new PagesRange(config.pages);
            document = PdfLoader.loadDocumentFile(config.source, config.password);
            PDDocumentInformation properties = document.getDocumentInformation();
            PDPageTree pdPages = document.getPages();
            try
            {
                newDocument = new PDDocument();

                pagesRange.setTotalPageCount(document.getNumberOfPages());
                // An empty range fails with PageNotFound before the target file is touched.
                if (!pagesRange.iterator().hasNext())
                    throw new JbsfException("PageNotFound", JbsfException.NOT_FOUND_ERROR_NUMBER);
                for (int pagesNumber : pagesRange)
                {
                    try
                    {
                        PDPage page = pdPages.get(pagesNumber);

                        //  force setting resources
                        COSDictionary dict = page.getCOSObject();
                        // PDPage.getResources also looks up resources inherited from parent
                        // page-tree nodes; storing them on the page dictionary keeps them once the
                        // page sits in a document without those parents.
                        if (dict.getItem(COSName.RESOURCES) == null)
                            page.setResources(page.getResources());

                        //  remove potentially harmful stuff
                        removeLinkAnnotations(page);

                        // The page object itself is added, not a copy, so the new document shares
                        // content with the source; the source is therefore closed only after
                        // newDocument has been saved.
                        newDocument.addPage(page);
                    }
                    catch (Exception e)
                    {
                        logger.error("unable to extract page", "error", e, "source", config.source, "page", pagesNumber, "pages", config.pages);
                        // Any failure on one page, including an index past the end, is reported as
                        // PageNotFound and aborts the request.
                        throw new JbsfException("PageNotFound", JbsfException.NOT_FOUND_ERROR_NUMBER);
                    }
                }

                newDocument.setDocumentInformation(properties);

                if (!FileHelper.deleteAndPrepareParent(config.target))
                    throw new JbsfException("TargetDocumentNotCreated", JbsfException.NOT_FOUND_ERROR_NUMBER);

                String destName = FileHelper.normalizePath(config.target);

                // saved stays false unless the stripping writer succeeds. The stripper is tried
                // only when the extracted page count equals the source's page count, so partial
                // extracts always take the plain save.
                boolean saved = false;

                //  Save document checking if there was page level javascript and remove it if so
                if (document.getNumberOfPages() == newDocument.getNumberOfPages())
                {
                    int numberOfRemovedItems = 0;

                    try
                    {
                        numberOfRemovedItems = ActiveContentStripper.writeStripped(newDocument, destName);
                        saved = true;
                    }
                    catch (Exception exception)
                    {
                        // A stripper failure is only logged, and the plain save below then writes
                        // the document without filtering.
                        logger.error("Error while saving filtered PDF", exception);
                    }

                    if (numberOfRemovedItems > 0)
                        logger.warn("Page level JS was removed", "destinationName", destName, "numberOfRemovedEntries", numberOfRemovedItems);
                }

                if (!saved)
                    newDocument.save(destName);
            }
            finally
            {
                // This closes before the outer finally closes the source, because the new
                // document's pages come from the source.
                if (newDocument != null)
                    newDocument.close();
            }
        }
        catch (InvalidPasswordException e)
        {
            // InvalidPasswordException extends IOException, so it must be caught first; every
            // other I/O failure, including one during saving, is reported as DocumentNotFound.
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

        return EMPTY_BODY;
    }

    /**
     * Removes from the page every annotation whose class is exactly PDAnnotationLink and whose
     * action either is not a URI action or is flagged by PdfLoader.isDangerousUri, then stores the
     * list back on the page. Subclasses of PDAnnotationLink are left untouched.
     */
    private void removeLinkAnnotations(PDPage page) throws IOException
    {
        List<PDAnnotation> annotations = page.getAnnotations();

        if (annotations == null || annotations.isEmpty())
            return;

        // Iterating over a copy lets entries be removed from the live list without a
        // ConcurrentModificationException.
        List<PDAnnotation> annotationsCopy = new ArrayList<>(annotations);

        for (PDAnnotation annotationCopy : annotationsCopy)
        {
            if (annotationCopy.getClass() != PDAnnotationLink.class)
                continue;

            PDAnnotationLink link = (PDAnnotationLink)annotationCopy;

            PDAction action = link.getAction();

            if(!PdfLoader.isUriAction(action) || PdfLoader.isDangerousUri(action))
                annotations.remove(annotationCopy);
        }

        page.setAnnotations(annotations);
    }
}
