/*
 * Builds an ExtractFormResult by dispatching on the requested form type. Only acroform is handled,
 * and it is filled by FormFieldExtractor from the source, the password and useCropBox.
 */
package com.wellaza.pdfps.form;

import com.wellaza.jbsf.ConfigurationDefinition;
import com.wellaza.jbsf.JbsfConfiguration;
import com.wellaza.jbsf.JbsfMethod;
import com.wellaza.jbsf.errors.JbsfErrorDetailsException;
import com.wellaza.jbsf.errors.JbsfException;
import com.wellaza.pdfps.formdetect.fields.FormFieldExtractor;
import com.wellaza.pdfps.form.model.ExtractFormResult;

@ConfigurationDefinition(value = ExtractFormConfiguration.class, methodName = "extractForm")
public class ExtractFormMethod implements JbsfMethod
{

    @Override
    public Object handleRequest(JbsfConfiguration inputConfig)
    {

        ExtractFormConfiguration configuration = (ExtractFormConfiguration) inputConfig;

        ExtractFormResult form = new ExtractFormResult();

        switch (configuration.formType)
        {
            case acroform:
                form.acroform = new FormFieldExtractor().load(configuration.source, configuration.password,  configuration.useCropBox);
                break;
            // Every other type, xfa included, is rejected as invalid input, with details that
            // point at the formType field of the body.
            default:
                throw new JbsfErrorDetailsException("InvalidInput", JbsfException.INPUT_ERROR_NUMBER, "body", "formType");
        }

        return form;
    }
}
