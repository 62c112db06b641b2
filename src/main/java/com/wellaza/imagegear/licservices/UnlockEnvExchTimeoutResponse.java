package com.wellaza.imagegear.licservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="UnlockEnvExchTimeoutResult" type="{http://wellaza.com/licservices/}AccuWSStr" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "unlockEnvExchTimeoutResult"
})
@XmlRootElement(name = "UnlockEnvExchTimeoutResponse")
public class UnlockEnvExchTimeoutResponse {

    // The explicit name is needed because the XML element starts with a capital letter while the
    // Java field does not. Without it JAXB would look for a lowercase element and leave this field
    // null.
    @XmlElement(name = "UnlockEnvExchTimeoutResult")
    protected AccuWSStr unlockEnvExchTimeoutResult;

    /**
     * Gets the value of the unlockEnvExchTimeoutResult property.
     * 
     * @return
     *     possible object is
     *     {@link AccuWSStr }
     *     
     */
    public AccuWSStr getUnlockEnvExchTimeoutResult() {
        // Null if the server response omits the element, which the schema allows with minOccurs 0.
        // Callers must check for null before reading it.
        return unlockEnvExchTimeoutResult;
    }

    /**
     * Sets the value of the unlockEnvExchTimeoutResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link AccuWSStr }
     *     
     */
    public void setUnlockEnvExchTimeoutResult(AccuWSStr value) {
        this.unlockEnvExchTimeoutResult = value;
    }

}
