/*
 * Builds JAX-WS client proxies for the remote evaluation licensing SOAP service. A static
 * initializer parses the fixed WSDL address once and keeps either the URL or the parse failure.
 * The no-argument constructor uses that stored location, while the other two take a caller's URL
 * and service name. Each port getter asks Service for a proxy implementing EvaluationServiceSoap,
 * bound to either the EvaluationServiceSoap or the EvaluationServiceSoap12 port of the WSDL,
 * optionally with features.
 */
package com.wellaza.license.services;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "EvaluationService", targetNamespace = "http://wellaza.com/webservices/", wsdlLocation = "https://licensing.vendor.example/v2/WS/1_0_0/EvaluationService/EvaluationService.asmx?WSDL")
public class EvaluationService extends Service
{

    /**
     * Null when the address failed to parse; exactly one of this field and the exception field is
     * non-null after class initialization.
     */
    private final static URL EVALUATIONSERVICE_WSDL_LOCATION;
    private final static WebServiceException EVALUATIONSERVICE_EXCEPTION;
    /**
     * Service looks this name up in the WSDL, so it has to match the service element there.
     */
    private final static QName EVALUATIONSERVICE_QNAME = new QName("http://wellaza.com/webservices/", "EvaluationService");

    static {
        // Locals are filled first so that each static final field is assigned exactly once on both
        // the success and the failure path.
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("https://licensing.vendor.example/v2/WS/1_0_0/EvaluationService/EvaluationService.asmx?WSDL");
        } catch (MalformedURLException ex) {
            // The checked exception is wrapped and stored, not thrown, so a bad address does not
            // break class loading; it surfaces only when the no-argument constructor runs.
            e = new WebServiceException(ex);
        }
        EVALUATIONSERVICE_WSDL_LOCATION = url;
        EVALUATIONSERVICE_EXCEPTION = e;
    }

    public EvaluationService() {
        // Throws the stored WebServiceException here if the built-in address did not parse.
        super(__getWsdlLocation(), EVALUATIONSERVICE_QNAME);
    }

    /**
     * Takes the caller's URL and never reads the stored location, so a parse failure of the
     * built-in address does not affect this constructor.
     */
    public EvaluationService(URL wsdlLocation) {
        super(wsdlLocation, EVALUATIONSERVICE_QNAME);
    }

    public EvaluationService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     *
     * @return
     *     returns EvaluationServiceSoap
     */
    @WebEndpoint(name = "EvaluationServiceSoap")
    public EvaluationServiceSoap getEvaluationServiceSoap() {
        // Both port getters return the same interface; only the port name passed here decides
        // which WSDL port and binding the proxy uses.
        return super.getPort(new QName("http://wellaza.com/webservices/", "EvaluationServiceSoap"), EvaluationServiceSoap.class);
    }

    /**
     *
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns EvaluationServiceSoap
     */
    @WebEndpoint(name = "EvaluationServiceSoap")
    public EvaluationServiceSoap getEvaluationServiceSoap(WebServiceFeature... features) {
        return super.getPort(new QName("http://wellaza.com/webservices/", "EvaluationServiceSoap"), EvaluationServiceSoap.class, features);
    }

    /**
     *
     * @return
     *     returns EvaluationServiceSoap
     */
    @WebEndpoint(name = "EvaluationServiceSoap12")
    public EvaluationServiceSoap getEvaluationServiceSoap12() {
        return super.getPort(new QName("http://wellaza.com/webservices/", "EvaluationServiceSoap12"), EvaluationServiceSoap.class);
    }

    /**
     *
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns EvaluationServiceSoap
     */
    @WebEndpoint(name = "EvaluationServiceSoap12")
    public EvaluationServiceSoap getEvaluationServiceSoap12(WebServiceFeature... features) {
        return super.getPort(new QName("http://wellaza.com/webservices/", "EvaluationServiceSoap12"), EvaluationServiceSoap.class, features);
    }

    private static URL __getWsdlLocation() {
        // The same stored exception instance is rethrown on every call.
        if (EVALUATIONSERVICE_EXCEPTION!= null) {
            throw EVALUATIONSERVICE_EXCEPTION;
        }
        return EVALUATIONSERVICE_WSDL_LOCATION;
    }

}
