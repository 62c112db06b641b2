/*
 * Builds the JAX-WS client entry point for the remote license web service. The WSDL location is
 * resolved once, when the class loads, and the no-argument constructor uses it. The other
 * constructor takes a caller's own WSDL and service name instead. The four getters return proxies
 * that implement LicenseServiceSoap, through which each remote operation is called.
 */
package com.wellaza.imagegear.licservices;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "LicenseService",
    targetNamespace = "http://wellaza.com/licservices/",
    wsdlLocation = "https://licensing.vendor.example/v1/WS/1_0_13/license%20service/licenseservice.asmx?wsdl")
public class LicenseService
    extends Service
{

    /**
     * Shared by every instance made with the no-argument constructor; it stays null if building
     * the URL failed at class load.
     */
    private final static URL LICENSESERVICE_WSDL_LOCATION;
    private final static Logger logger = Logger.getLogger(com.wellaza.imagegear.licservices.LicenseService.class.getName());

    static {
        URL url = null;
        try {
            URL baseUrl;
            // The base is this class's package directory on the classpath; it only matters for a
            // relative spec.
            baseUrl = com.wellaza.imagegear.licservices.LicenseService.class.getResource(".");
            // The spec is an absolute URL, so resolving it against the base yields the spec itself
            // and the base is ignored.
            url = new URL(baseUrl, "https://licensing.vendor.example/v1/WS/1_0_13/license%20service/licenseservice.asmx?wsdl");
        } catch (MalformedURLException e) {
            logger.warning("Failed to create URL for the wsdl Location: 'https://licensing.vendor.example/v1/WS/1_0_13/license%20service/licenseservice.asmx?wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        // Assigned outside the try so the final field is set exactly once on both paths; it is
        // null after a MalformedURLException.
        LICENSESERVICE_WSDL_LOCATION = url;
    }

    /**
     * Lets callers point at another WSDL copy or endpoint without touching the built-in location.
     */
    public LicenseService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public LicenseService() {
        // The QName must match the service element's namespace and name in the WSDL, or the
        // service cannot be located.
        super(LICENSESERVICE_WSDL_LOCATION, new QName("http://wellaza.com/licservices/", "LicenseService"));
    }

    /**
     * 
     * @return
     *     returns LicenseServiceSoap
     */
    @WebEndpoint(name = "LicenseServiceSoap")
    public LicenseServiceSoap getLicenseServiceSoap() {
        // The port QName picks the WSDL port, and with it the binding; the Java interface is the
        // same for both ports.
        return super.getPort(new QName("http://wellaza.com/licservices/", "LicenseServiceSoap"), LicenseServiceSoap.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns LicenseServiceSoap
     */
    @WebEndpoint(name = "LicenseServiceSoap")
    public LicenseServiceSoap getLicenseServiceSoap(WebServiceFeature... features) {
        // Features passed here apply only to this proxy; any not given keep their defaults.
        return super.getPort(new QName("http://wellaza.com/licservices/", "LicenseServiceSoap"), LicenseServiceSoap.class, features);
    }

    /**
     * 
     * @return
     *     returns LicenseServiceSoap
     */
    @WebEndpoint(name = "LicenseServiceSoap12")
    public LicenseServiceSoap getLicenseServiceSoap12() {
        // Same interface as the other port, but the port name selects the SOAP 1.2 port declared
        // in the WSDL.
        return super.getPort(new QName("http://wellaza.com/licservices/", "LicenseServiceSoap12"), LicenseServiceSoap.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns LicenseServiceSoap
     */
    @WebEndpoint(name = "LicenseServiceSoap12")
    public LicenseServiceSoap getLicenseServiceSoap12(WebServiceFeature... features) {
        // SOAP 1.2 variant that also takes per-proxy features.
        return super.getPort(new QName("http://wellaza.com/licservices/", "LicenseServiceSoap12"), LicenseServiceSoap.class, features);
    }

}
