package com.wellaza.license.services;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "requestExtensionResult"
})
@XmlRootElement(name = "RequestExtensionResponse")
public class RequestExtensionResponse
{

    @XmlElement(name = "RequestExtensionResult")
    protected Result requestExtensionResult;

    /**
     * Gets the value of the requestExtensionResult property.
     *
     * @return
     *     possible object is
     *     {@link Result }
     *
     */
    public Result getRequestExtensionResult() {
        return requestExtensionResult;
    }

    /**
     * Sets the value of the requestExtensionResult property.
     *
     * @param value
     *     allowed object is
     *     {@link Result }
     *
     */
    public void setRequestExtensionResult(Result value) {
        this.requestExtensionResult = value;
    }

}
