package com.wellaza.imagegear.licservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element for the reply to GetSolutionKey. It wraps a status block and a single string value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getSolutionKeyResult"
})
@XmlRootElement(name = "GetSolutionKeyResponse")
public class GetSolutionKeyResponse {

    // May be null if the reply omits it, so check it before reading the status or the value.
    @XmlElement(name = "GetSolutionKeyResult")
    protected AccuWSStr getSolutionKeyResult;

    /**
     * Gets the value of the getSolutionKeyResult property.
     * 
     * @return
     *     possible object is
     *     {@link AccuWSStr }
     *     
     */
    public AccuWSStr getGetSolutionKeyResult() {
        return getSolutionKeyResult;
    }

    /**
     * Sets the value of the getSolutionKeyResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link AccuWSStr }
     *     
     */
    public void setGetSolutionKeyResult(AccuWSStr value) {
        this.getSolutionKeyResult = value;
    }

}
