/*
 * Declares the three remote operations of the evaluation service as a JAX-WS service endpoint
 * interface. Callers get an implementation from an EvaluationService port getter. Each call puts
 * its single encrypted-parameters string into a request wrapper such as GetLicense, sends it with
 * the SOAPAction given in the annotation, and unwraps the one field of the matching response
 * wrapper. getLicense returns a GetLicenseResult; requestExtension and requestInstallation return
 * a Result.
 */
package com.wellaza.license.services;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The name and namespace must match the port type in the WSDL, or the proxy cannot be bound to the
 * port that EvaluationService requests.
 */
@WebService(name = "EvaluationServiceSoap", targetNamespace = "http://wellaza.com/webservices/")
@XmlSeeAlso({
    // Pulls in every class that ObjectFactory creates, so JAXB knows the wrapper, result and
    // status types when it builds its binding context for this interface, even those not named in
    // any method signature.
    ObjectFactory.class
})
public interface EvaluationServiceSoap
{

    /**
     *
     * @param encryptedLicenseParameters
     * @return
     *     returns com.wellaza.license.services.GetLicenseResult
     */
    @WebMethod(operationName = "GetLicense", action = "http://wellaza.com/webservices/GetLicense")
    @WebResult(name = "GetLicenseResult", targetNamespace = "http://wellaza.com/webservices/")
    @RequestWrapper(localName = "GetLicense", targetNamespace = "http://wellaza.com/webservices/", className = "com.wellaza.license.services.GetLicense")
    @ResponseWrapper(localName = "GetLicenseResponse", targetNamespace = "http://wellaza.com/webservices/", className = "com.wellaza.license.services.GetLicenseResponse")
    public GetLicenseResult getLicense(
            @WebParam(name = "encryptedLicenseParameters", targetNamespace = "http://wellaza.com/webservices/")
            String encryptedLicenseParameters);

    /**
     *
     * @param encryptedLicenseParameters
     * @return
     *     returns com.wellaza.license.services.Result
     */
    @WebMethod(operationName = "RequestExtension", action = "http://wellaza.com/webservices/RequestExtension")
    @WebResult(name = "RequestExtensionResult", targetNamespace = "http://wellaza.com/webservices/")
    @RequestWrapper(localName = "RequestExtension", targetNamespace = "http://wellaza.com/webservices/", className = "com.wellaza.license.services.RequestExtension")
    @ResponseWrapper(localName = "RequestExtensionResponse", targetNamespace = "http://wellaza.com/webservices/", className = "com.wellaza.license.services.RequestExtensionResponse")
    public Result requestExtension(
            @WebParam(name = "encryptedLicenseParameters", targetNamespace = "http://wellaza.com/webservices/")
            String encryptedLicenseParameters);

    /**
     *
     * @param encryptedLicenseParameters
     * @return
     *     returns com.wellaza.license.services.Result
     */
    @WebMethod(operationName = "RequestInstallation", action = "http://wellaza.com/webservices/RequestInstallation")
    @WebResult(name = "RequestInstallationResult", targetNamespace = "http://wellaza.com/webservices/")
    @RequestWrapper(localName = "RequestInstallation", targetNamespace = "http://wellaza.com/webservices/", className = "com.wellaza.license.services.RequestInstallation")
    @ResponseWrapper(localName = "RequestInstallationResponse", targetNamespace = "http://wellaza.com/webservices/", className = "com.wellaza.license.services.RequestInstallationResponse")
    public Result requestInstallation(
            @WebParam(name = "encryptedLicenseParameters", targetNamespace = "http://wellaza.com/webservices/")
            String encryptedLicenseParameters);

}
