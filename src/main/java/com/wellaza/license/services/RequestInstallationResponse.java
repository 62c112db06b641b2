package com.wellaza.license.services;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "requestInstallationResult"
})
@XmlRootElement(name = "RequestInstallationResponse")
public class RequestInstallationResponse
{

    @XmlElement(name = "RequestInstallationResult")
    protected Result requestInstallationResult;

    /**
     * Gets the value of the requestInstallationResult property.
     *
     * @return
     *     possible object is
     *     {@link Result }
     *
     */
    public Result getRequestInstallationResult() {
        return requestInstallationResult;
    }

    /**
     * Sets the value of the requestInstallationResult property.
     *
     * @param value
     *     allowed object is
     *     {@link Result }
     *
     */
    public void setRequestInstallationResult(Result value) {
        this.requestInstallationResult = value;
    }

}
