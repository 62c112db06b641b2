package com.wellaza.imagegear.licservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element for the reply to GenerateConfigFile. It wraps a status block and a single string
 * value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "generateConfigFileResult"
})
@XmlRootElement(name = "GenerateConfigFileResponse")
public class GenerateConfigFileResponse {

    // May be null if the reply omits it, so check it before reading the status or the value.
    @XmlElement(name = "GenerateConfigFileResult")
    protected AccuWSStr generateConfigFileResult;

    /**
     * Gets the value of the generateConfigFileResult property.
     * 
     * @return
     *     possible object is
     *     {@link AccuWSStr }
     *     
     */
    public AccuWSStr getGenerateConfigFileResult() {
        return generateConfigFileResult;
    }

    /**
     * Sets the value of the generateConfigFileResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link AccuWSStr }
     *     
     */
    public void setGenerateConfigFileResult(AccuWSStr value) {
        this.generateConfigFileResult = value;
    }

}
