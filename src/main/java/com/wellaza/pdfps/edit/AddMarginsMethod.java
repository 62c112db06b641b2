/*
 * Checks the margins from an AddMarginsConfiguration, hands the whole job to PageResizer, and
 * turns its I/O failures into JbsfException errors; on success it returns EMPTY_BODY.
 */
package com.wellaza.pdfps.edit;

import com.wellaza.jbsf.ConfigurationDefinition;
import com.wellaza.jbsf.JbsfConfiguration;
import com.wellaza.jbsf.JbsfMethod;
import com.wellaza.jbsf.errors.JbsfException;
import com.wellaza.pdf.PageResizer;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

@ConfigurationDefinition(value = AddMarginsConfiguration.class, methodName = "addMargins")
public class AddMarginsMethod implements JbsfMethod
{
    @Override
    public Object handleRequest(JbsfConfiguration inputConfig)
    {
        AddMarginsConfiguration config = (AddMarginsConfiguration) inputConfig;
        
        // Zero is allowed, but a negative value on either side is rejected before any file is
        // touched.
        if(config.topMargin < 0 || config.bottomMargin < 0)
        {
            throw new JbsfException("InvalidInput", JbsfException.INPUT_ERROR_NUMBER, "Margins must be non negative.");
        }
        
        try
        {
            // FileNotFoundException and InvalidPasswordException are both subclasses of
            // IOException, so they are caught before the general IOException handler, which would
            // otherwise take them.
            PageResizer.resizePdf(config.source, config.password, config.target, config.topMargin, config.bottomMargin, config.keepAspectRatio);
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
        
        return EMPTY_BODY;
    }
}
