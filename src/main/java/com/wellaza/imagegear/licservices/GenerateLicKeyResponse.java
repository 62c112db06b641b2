package com.wellaza.imagegear.licservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element for the key-generation reply. Its result type differs from the single-string and
 * list replies.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "generateLicKeyResult"
})
@XmlRootElement(name = "GenerateLicKeyResponse")
public class GenerateLicKeyResponse {

    // Its status and value come from AccuWSStrTriplet. This field may be null if the reply omits
    // the element.
    @XmlElement(name = "GenerateLicKeyResult")
    protected AccuWSStrTriplet generateLicKeyResult;

    /**
     * Gets the value of the generateLicKeyResult property.
     * 
     * @return
     *     possible object is
     *     {@link AccuWSStrTriplet }
     *     
     */
    public AccuWSStrTriplet getGenerateLicKeyResult() {
        return generateLicKeyResult;
    }

    /**
     * Sets the value of the generateLicKeyResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link AccuWSStrTriplet }
     *     
     */
    public void setGenerateLicKeyResult(AccuWSStrTriplet value) {
        this.generateLicKeyResult = value;
    }

}
