/*
 * Answers formInfo requests by passing the source path, password and useCropBox flag to a new
 * FormTypeLoader and returning whatever its load call produces, with no further checks.
 */
package com.wellaza.pdfps.form;

import com.wellaza.jbsf.ConfigurationDefinition;
import com.wellaza.jbsf.JbsfConfiguration;
import com.wellaza.jbsf.JbsfMethod;
import com.wellaza.pdfps.formdetect.FormTypeLoader;

@ConfigurationDefinition(value = FormInfoConfiguration.class, methodName = "formInfo")
public class FormInfoMethod implements JbsfMethod
{
    @Override
    public Object handleRequest(JbsfConfiguration inputConfig)
    {
        FormInfoConfiguration config = (FormInfoConfiguration) inputConfig;
        FormTypeLoader loader = new FormTypeLoader();

        return loader.load(config.source, config.password, config.useCropBox);
    }

}
