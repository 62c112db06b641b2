package com.wellaza.imagegear.licservices;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.wellaza.imagegear.licservices package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups.  Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Shared by every createAuthAdminHeader(AuthAdminHeader) call. It must match the header
     * element name and namespace used by LicenseServiceSoap.
     */
    private final static QName _AuthAdminHeader_QNAME = new QName("http://wellaza.com/licservices/", "AuthAdminHeader");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.wellaza.imagegear.licservices
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link GetAccKeysResponse }
     * 
     */
    public GetAccKeysResponse createGetAccKeysResponse() {
        // JAXB uses these no-argument factories through the XmlRegistry when it builds objects
        // while unmarshalling. Every method simply returns a fresh instance with default field
        // values.
        return new GetAccKeysResponse();
    }

    /**
     * Create an instance of {@link GenerateNVServerKeyResponse }
     * 
     */
    public GenerateNVServerKeyResponse createGenerateNVServerKeyResponse() {
        return new GenerateNVServerKeyResponse();
    }

    /**
     * Create an instance of {@link GetSolutionKeyResponse }
     * 
     */
    public GetSolutionKeyResponse createGetSolutionKeyResponse() {
        return new GetSolutionKeyResponse();
    }

    /**
     * Create an instance of {@link GenerateNVServerKey }
     * 
     */
    public GenerateNVServerKey createGenerateNVServerKey() {
        return new GenerateNVServerKey();
    }

    /**
     * Create an instance of {@link GenerateConfigFile }
     * 
     */
    public GenerateConfigFile createGenerateConfigFile() {
        return new GenerateConfigFile();
    }

    /**
     * Create an instance of {@link AuthAdminHeader }
     * 
     */
    public AuthAdminHeader createAuthAdminHeader() {
        // Returns the bare header bean. Use the JAXBElement overload below when an element name is
        // needed for marshalling.
        return new AuthAdminHeader();
    }

    /**
     * Create an instance of {@link UnlockEnvExchTimeoutResponse }
     * 
     */
    public UnlockEnvExchTimeoutResponse createUnlockEnvExchTimeoutResponse() {
        return new UnlockEnvExchTimeoutResponse();
    }

    /**
     * Create an instance of {@link SleepResponse }
     * 
     */
    public SleepResponse createSleepResponse() {
        return new SleepResponse();
    }

    /**
     * Create an instance of {@link GetAccKeys }
     * 
     */
    public GetAccKeys createGetAccKeys() {
        return new GetAccKeys();
    }

    /**
     * Create an instance of {@link GetPoolInfo }
     * 
     */
    public GetPoolInfo createGetPoolInfo() {
        return new GetPoolInfo();
    }

    /**
     * Create an instance of {@link GenerateConfigFileResponse }
     * 
     */
    public GenerateConfigFileResponse createGenerateConfigFileResponse() {
        return new GenerateConfigFileResponse();
    }

    /**
     * Create an instance of {@link Sleep }
     * 
     */
    public Sleep createSleep() {
        return new Sleep();
    }

    /**
     * Create an instance of {@link GetPoolNames }
     * 
     */
    public GetPoolNames createGetPoolNames() {
        return new GetPoolNames();
    }

    /**
     * Create an instance of {@link AccuWSStrArr }
     * 
     */
    public AccuWSStrArr createAccuWSStrArr() {
        return new AccuWSStrArr();
    }

    /**
     * Create an instance of {@link GetPoolInfoResponse }
     * 
     */
    public GetPoolInfoResponse createGetPoolInfoResponse() {
        return new GetPoolInfoResponse();
    }

    /**
     * Create an instance of {@link CreateNewLics }
     * 
     */
    public CreateNewLics createCreateNewLics() {
        return new CreateNewLics();
    }

    /**
     * Create an instance of {@link GenerateLicKeyResponse }
     * 
     */
    public GenerateLicKeyResponse createGenerateLicKeyResponse() {
        return new GenerateLicKeyResponse();
    }

    /**
     * Create an instance of {@link CreateNewLicsResponse }
     * 
     */
    public CreateNewLicsResponse createCreateNewLicsResponse() {
        return new CreateNewLicsResponse();
    }

    /**
     * Create an instance of {@link UnlockEnvExchTimeout }
     * 
     */
    public UnlockEnvExchTimeout createUnlockEnvExchTimeout() {
        return new UnlockEnvExchTimeout();
    }

    /**
     * Create an instance of {@link GetPoolNamesResponse }
     * 
     */
    public GetPoolNamesResponse createGetPoolNamesResponse() {
        return new GetPoolNamesResponse();
    }

    /**
     * Create an instance of {@link GenerateLicKey }
     * 
     */
    public GenerateLicKey createGenerateLicKey() {
        return new GenerateLicKey();
    }

    /**
     * Create an instance of {@link ArrayOfString }
     * 
     */
    public ArrayOfString createArrayOfString() {
        return new ArrayOfString();
    }

    /**
     * Create an instance of {@link GetSolutionKey }
     * 
     */
    public GetSolutionKey createGetSolutionKey() {
        return new GetSolutionKey();
    }

    /**
     * Create an instance of {@link AccuWSStrTriplet }
     * 
     */
    public AccuWSStrTriplet createAccuWSStrTriplet() {
        return new AccuWSStrTriplet();
    }

    /**
     * Create an instance of {@link GetSolutionNamesResponse }
     * 
     */
    public GetSolutionNamesResponse createGetSolutionNamesResponse() {
        return new GetSolutionNamesResponse();
    }

    /**
     * Create an instance of {@link AccuWSStr }
     * 
     */
    public AccuWSStr createAccuWSStr() {
        return new AccuWSStr();
    }

    /**
     * Create an instance of {@link AccuWSDepPool }
     * 
     */
    public AccuWSDepPool createAccuWSDepPool() {
        return new AccuWSDepPool();
    }

    /**
     * Create an instance of {@link AccuWSResult }
     * 
     */
    public AccuWSResult createAccuWSResult() {
        return new AccuWSResult();
    }

    /**
     * Create an instance of {@link GetSolutionNames }
     * 
     */
    public GetSolutionNames createGetSolutionNames() {
        return new GetSolutionNames();
    }

    /**
     * Create an instance of {@link ArrayOfInt }
     * 
     */
    public ArrayOfInt createArrayOfInt() {
        return new ArrayOfInt();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AuthAdminHeader }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://wellaza.com/licservices/", name = "AuthAdminHeader")
    public JAXBElement<AuthAdminHeader> createAuthAdminHeader(AuthAdminHeader value) {
        // The null scope means a global element declaration. The value may itself be null, which
        // JAXB writes as a nil or absent element.
        return new JAXBElement<AuthAdminHeader>(_AuthAdminHeader_QNAME, AuthAdminHeader.class, null, value);
    }

}
