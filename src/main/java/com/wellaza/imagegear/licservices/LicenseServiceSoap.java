/*
 * Declares the service endpoint interface that JAX-WS turns into a client proxy, one Java method
 * per remote operation. On each call, the plain parameters are copied into the request wrapper
 * class named in @RequestWrapper and sent as the SOAP body. The AuthAdminHeader argument is sent
 * as a SOAP header instead. The value returned is the element named in @WebResult, read out of the
 * @ResponseWrapper class. Callers get an implementation from LicenseService's getters and must
 * build and pass an AuthAdminHeader on every call, because the interface keeps no header state
 * between calls.
 */
package com.wellaza.imagegear.licservices;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "http://wellaza.com/licservices/", name = "LicenseServiceSoap")
@XmlSeeAlso({ObjectFactory.class})
public interface LicenseServiceSoap {

    // The only argument is the header, so nothing from the Java call goes into the body wrapper.
    // The action string is sent as the SOAPAction and must match the WSDL for the server to
    // dispatch the call.
    @WebMethod(operationName = "GetSolutionNames", action = "http://wellaza.com/licservices/GetSolutionNames")
    @WebResult(name = "GetSolutionNamesResult", targetNamespace = "http://wellaza.com/licservices/")
    @RequestWrapper(localName = "GetSolutionNames", targetNamespace = "http://wellaza.com/licservices/", className = "com.wellaza.imagegear.licservices.GetSolutionNames")
    @ResponseWrapper(localName = "GetSolutionNamesResponse", targetNamespace = "http://wellaza.com/licservices/", className = "com.wellaza.imagegear.licservices.GetSolutionNamesResponse")
    public AccuWSStrArr getSolutionNames(
        @WebParam(name = "AuthAdminHeader", targetNamespace = "http://wellaza.com/licservices/", mode = WebParam.Mode.IN, header = true, partName = "AuthAdminHeader")
        AuthAdminHeader authAdminHeader
    );

    // Each @WebParam name must match a field of the wrapper class, or that value is not
    // marshalled. Parameters marked header=true stay out of the wrapper, as the Sleep and
    // UnlockEnvExchTimeout classes show: their propOrder lists only the body fields.
    @WebMethod(operationName = "GetPoolNames", action = "http://wellaza.com/licservices/GetPoolNames")
    @WebResult(name = "GetPoolNamesResult", targetNamespace = "http://wellaza.com/licservices/")
    @RequestWrapper(localName = "GetPoolNames", targetNamespace = "http://wellaza.com/licservices/", className = "com.wellaza.imagegear.licservices.GetPoolNames")
    @ResponseWrapper(localName = "GetPoolNamesResponse", targetNamespace = "http://wellaza.com/licservices/", className = "com.wellaza.imagegear.licservices.GetPoolNamesResponse")
    public AccuWSStrArr getPoolNames(
        @WebParam(name = "solutionName", targetNamespace = "http://wellaza.com/licservices/")
        java.lang.String solutionName,
        @WebParam(name = "AuthAdminHeader", targetNamespace = "http://wellaza.com/licservices/", mode = WebParam.Mode.IN, header = true, partName = "AuthAdminHeader")
        AuthAdminHeader authAdminHeader
    );

    // Both string arguments go into the GetPoolInfo body in declaration order. The result comes
    // back from the GetPoolInfoResult element as an AccuWSDepPool.
    @WebMethod(operationName = "GetPoolInfo", action = "http://wellaza.com/licservices/GetPoolInfo")
    @WebResult(name = "GetPoolInfoResult", targetNamespace = "http://wellaza.com/licservices/")
    @RequestWrapper(localName = "GetPoolInfo", targetNamespace = "http://wellaza.com/licservices/", className = "com.wellaza.imagegear.licservices.GetPoolInfo")
    @ResponseWrapper(localName = "GetPoolInfoResponse", targetNamespace = "http://wellaza.com/licservices/", className = "com.wellaza.imagegear.licservices.GetPoolInfoResponse")
    public AccuWSDepPool getPoolInfo(
        @WebParam(name = "solutionName", targetNamespace = "http://wellaza.com/licservices/")
        java.lang.String solutionName,
        @WebParam(name = "poolName", targetNamespace = "http://wellaza.com/licservices/")
        java.lang.String poolName,
        @WebParam(name = "AuthAdminHeader", targetNamespace = "http://wellaza.com/licservices/", mode = WebParam.Mode.IN, header = true, partName = "AuthAdminHeader")
        AuthAdminHeader authAdminHeader
    );

    // Same shape as getPoolNames, but the answer is the single AccuWSStr read from
    // GetSolutionKeyResult.
    @WebMethod(operationName = "GetSolutionKey", action = "http://wellaza.com/licservices/GetSolutionKey")
    @WebResult(name = "GetSolutionKeyResult", targetNamespace = "http://wellaza.com/licservices/")
    @RequestWrapper(localName = "GetSolutionKey", targetNamespace = "http://wellaza.com/licservices/", className = "com.wellaza.imagegear.licservices.GetSolutionKey")
    @ResponseWrapper(localName = "GetSolutionKeyResponse", targetNamespace = "http://wellaza.com/licservices/", className = "com.wellaza.imagegear.licservices.GetSolutionKeyResponse")
    public AccuWSStr getSolutionKey(
        @WebParam(name = "solutionName", targetNamespace = "http://wellaza.com/licservices/")
        java.lang.String solutionName,
        @WebParam(name = "AuthAdminHeader", targetNamespace = "http://wellaza.com/licservices/", mode = WebParam.Mode.IN, header = true, partName = "AuthAdminHeader")
        AuthAdminHeader authAdminHeader
    );

    // duration1 and duration2 are Java primitives, so they can never be null and are always sent.
    // An unset value goes out as 0 rather than being left out.
    @WebMethod(operationName = "GenerateConfigFile", action = "http://wellaza.com/licservices/GenerateConfigFile")
    @WebResult(name = "GenerateConfigFileResult", targetNamespace = "http://wellaza.com/licservices/")
    @RequestWrapper(localName = "GenerateConfigFile", targetNamespace = "http://wellaza.com/licservices/", className = "com.wellaza.imagegear.licservices.GenerateConfigFile")
    @ResponseWrapper(localName = "GenerateConfigFileResponse", targetNamespace = "http://wellaza.com/licservices/", className = "com.wellaza.imagegear.licservices.GenerateConfigFileResponse")
    public AccuWSStr generateConfigFile(
        @WebParam(name = "solutionName", targetNamespace = "http://wellaza.com/licservices/")
        java.lang.String solutionName,
        @WebParam(name = "poolName", targetNamespace = "http://wellaza.com/licservices/")
        java.lang.String poolName,
        @WebParam(name = "duration1", targetNamespace = "http://wellaza.com/licservices/")
        int duration1,
        @WebParam(name = "duration2", targetNamespace = "http://wellaza.com/licservices/")
        int duration2,
        @WebParam(name = "AuthAdminHeader", targetNamespace = "http://wellaza.com/licservices/", mode = WebParam.Mode.IN, header = true, partName = "AuthAdminHeader")
        AuthAdminHeader authAdminHeader
    );

    // numbLics and sendKeys are primitives as well, so false and 0 are sent explicitly. The client
    // does no check that numbLics is positive.
    @WebMethod(operationName = "CreateNewLics", action = "http://wellaza.com/licservices/CreateNewLics")
    @WebResult(name = "CreateNewLicsResult", targetNamespace = "http://wellaza.com/licservices/")
    @RequestWrapper(localName = "CreateNewLics", targetNamespace = "http://wellaza.com/licservices/", className = "com.wellaza.imagegear.licservices.CreateNewLics")
    @ResponseWrapper(localName = "CreateNewLicsResponse", targetNamespace = "http://wellaza.com/licservices/", className = "com.wellaza.imagegear.licservices.CreateNewLicsResponse")
    public AccuWSStrArr createNewLics(
        @WebParam(name = "solutionName", targetNamespace = "http://wellaza.com/licservices/")
        java.lang.String solutionName,
        @WebParam(name = "poolName", targetNamespace = "http://wellaza.com/licservices/")
        java.lang.String poolName,
        @WebParam(name = "numbLics", targetNamespace = "http://wellaza.com/licservices/")
        int numbLics,
        @WebParam(name = "sendKeys", targetNamespace = "http://wellaza.com/licservices/")
        boolean sendKeys,
        @WebParam(name = "AuthAdminHeader", targetNamespace = "http://wellaza.com/licservices/", mode = WebParam.Mode.IN, header = true, partName = "AuthAdminHeader")
        AuthAdminHeader authAdminHeader
    );

    // startIndex and numbKeys go out exactly as given; this interface checks neither range nor
    // sign, so negative or oversized values reach the server unchanged.
    @WebMethod(operationName = "GetAccKeys", action = "http://wellaza.com/licservices/GetAccKeys")
    @WebResult(name = "GetAccKeysResult", targetNamespace = "http://wellaza.com/licservices/")
    @RequestWrapper(localName = "GetAccKeys", targetNamespace = "http://wellaza.com/licservices/", className = "com.wellaza.imagegear.licservices.GetAccKeys")
    @ResponseWrapper(localName = "GetAccKeysResponse", targetNamespace = "http://wellaza.com/licservices/", className = "com.wellaza.imagegear.licservices.GetAccKeysResponse")
    public AccuWSStrArr getAccKeys(
        @WebParam(name = "solutionName", targetNamespace = "http://wellaza.com/licservices/")
        java.lang.String solutionName,
        @WebParam(name = "poolName", targetNamespace = "http://wellaza.com/licservices/")
        java.lang.String poolName,
        @WebParam(name = "startIndex", targetNamespace = "http://wellaza.com/licservices/")
        int startIndex,
        @WebParam(name = "numbKeys", targetNamespace = "http://wellaza.com/licservices/")
        int numbKeys,
        @WebParam(name = "AuthAdminHeader", targetNamespace = "http://wellaza.com/licservices/", mode = WebParam.Mode.IN, header = true, partName = "AuthAdminHeader")
        AuthAdminHeader authAdminHeader
    );

    // In the UnlockEnvExchTimeout wrapper, licParams is an optional string (minOccurs 0), so a
    // null argument leaves the element out. UnlockEnvExchTimeoutResult is also optional, so this
    // method can return null if the response has no result element.
    @WebMethod(operationName = "UnlockEnvExchTimeout", action = "http://wellaza.com/licservices/UnlockEnvExchTimeout")
    @WebResult(name = "UnlockEnvExchTimeoutResult", targetNamespace = "http://wellaza.com/licservices/")
    @RequestWrapper(localName = "UnlockEnvExchTimeout", targetNamespace = "http://wellaza.com/licservices/", className = "com.wellaza.imagegear.licservices.UnlockEnvExchTimeout")
    @ResponseWrapper(localName = "UnlockEnvExchTimeoutResponse", targetNamespace = "http://wellaza.com/licservices/", className = "com.wellaza.imagegear.licservices.UnlockEnvExchTimeoutResponse")
    public AccuWSStr unlockEnvExchTimeout(
        @WebParam(name = "licParams", targetNamespace = "http://wellaza.com/licservices/")
        java.lang.String licParams,
        @WebParam(name = "AuthAdminHeader", targetNamespace = "http://wellaza.com/licservices/", mode = WebParam.Mode.IN, header = true, partName = "AuthAdminHeader")
        AuthAdminHeader authAdminHeader
    );

    // It takes the same single licParams string as unlockEnvExchTimeout, but the result is read as
    // an AccuWSStrTriplet from GenerateLicKeyResult.
    @WebMethod(operationName = "GenerateLicKey", action = "http://wellaza.com/licservices/GenerateLicKey")
    @WebResult(name = "GenerateLicKeyResult", targetNamespace = "http://wellaza.com/licservices/")
    @RequestWrapper(localName = "GenerateLicKey", targetNamespace = "http://wellaza.com/licservices/", className = "com.wellaza.imagegear.licservices.GenerateLicKey")
    @ResponseWrapper(localName = "GenerateLicKeyResponse", targetNamespace = "http://wellaza.com/licservices/", className = "com.wellaza.imagegear.licservices.GenerateLicKeyResponse")
    public AccuWSStrTriplet generateLicKey(
        @WebParam(name = "licParams", targetNamespace = "http://wellaza.com/licservices/")
        java.lang.String licParams,
        @WebParam(name = "AuthAdminHeader", targetNamespace = "http://wellaza.com/licservices/", mode = WebParam.Mode.IN, header = true, partName = "AuthAdminHeader")
        AuthAdminHeader authAdminHeader
    );

    // There is no @WebResult, and SleepResponse has no fields, so the method returns nothing. It
    // is not marked @Oneway, so the call still waits for the SleepResponse message and blocks
    // until the server answers or the transport gives up. timeout is a required int element in the
    // Sleep wrapper.
    @WebMethod(operationName = "Sleep", action = "http://wellaza.com/licservices/Sleep")
    @RequestWrapper(localName = "Sleep", targetNamespace = "http://wellaza.com/licservices/", className = "com.wellaza.imagegear.licservices.Sleep")
    @ResponseWrapper(localName = "SleepResponse", targetNamespace = "http://wellaza.com/licservices/", className = "com.wellaza.imagegear.licservices.SleepResponse")
    public void sleep(
        @WebParam(name = "timeout", targetNamespace = "http://wellaza.com/licservices/")
        int timeout,
        @WebParam(name = "AuthAdminHeader", targetNamespace = "http://wellaza.com/licservices/", mode = WebParam.Mode.IN, header = true, partName = "AuthAdminHeader")
        AuthAdminHeader authAdminHeader
    );

    // Takes only the solution name plus the header; the key comes back as an AccuWSStr read from
    // GenerateNVServerKeyResult.
    @WebMethod(operationName = "GenerateNVServerKey", action = "http://wellaza.com/licservices/GenerateNVServerKey")
    @WebResult(name = "GenerateNVServerKeyResult", targetNamespace = "http://wellaza.com/licservices/")
    @RequestWrapper(localName = "GenerateNVServerKey", targetNamespace = "http://wellaza.com/licservices/", className = "com.wellaza.imagegear.licservices.GenerateNVServerKey")
    @ResponseWrapper(localName = "GenerateNVServerKeyResponse", targetNamespace = "http://wellaza.com/licservices/", className = "com.wellaza.imagegear.licservices.GenerateNVServerKeyResponse")
    public AccuWSStr generateNVServerKey(
        @WebParam(name = "solutionName", targetNamespace = "http://wellaza.com/licservices/")
        java.lang.String solutionName,
        @WebParam(name = "AuthAdminHeader", targetNamespace = "http://wellaza.com/licservices/", mode = WebParam.Mode.IN, header = true, partName = "AuthAdminHeader")
        AuthAdminHeader authAdminHeader
    );
}
