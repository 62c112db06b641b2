package com.wellaza.imagegear.licservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element for the reply to GenerateNVServerKey. It wraps a status block and a single string
 * value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "generateNVServerKeyResult"
})
@XmlRootElement(name = "GenerateNVServerKeyResponse")
public class GenerateNVServerKeyResponse {

    // May be null if the reply omits it, so check it before reading the status or the value.
    @XmlElement(name = "GenerateNVServerKeyResult")
    protected AccuWSStr generateNVServerKeyResult;

    /**
     * Gets the value of the generateNVServerKeyResult property.
     * 
     * @return
     *     possible object is
     *     {@link AccuWSStr }
     *     
     */
    public AccuWSStr getGenerateNVServerKeyResult() {
        return generateNVServerKeyResult;
    }

    /**
     * Sets the value of the generateNVServerKeyResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link AccuWSStr }
     *     
     */
    public void setGenerateNVServerKeyResult(AccuWSStr value) {
        this.generateNVServerKeyResult = value;
    }

}
