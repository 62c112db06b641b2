/*
 * Acts as the JAXB registry for this package, with one factory method per bound class. Each method
 * returns a new, empty instance. EvaluationServiceSoap names it in XmlSeeAlso, which is how JAXB
 * finds all wrapper and result classes.
 */
package com.wellaza.license.services;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Marks the class so JAXB reads its create methods as element and type factories.
 */
@XmlRegistry
public class ObjectFactory
{

    public ObjectFactory() {
    }

    public GetLicenseResponse createGetLicenseResponse() {
        return new GetLicenseResponse();
    }

    public GetLicenseResult createGetLicenseResult() {
        return new GetLicenseResult();
    }

    public RequestExtension createRequestExtension() {
        return new RequestExtension();
    }

    public RequestInstallationResponse createRequestInstallationResponse() {
        return new RequestInstallationResponse();
    }

    public Result createResult() {
        return new Result();
    }

    public GetLicense createGetLicense() {
        return new GetLicense();
    }

    public RequestExtensionResponse createRequestExtensionResponse() {
        return new RequestExtensionResponse();
    }

    public RequestInstallation createRequestInstallation() {
        return new RequestInstallation();
    }

    public Status createStatus() {
        return new Status();
    }

}
