package com.wellaza.license.services;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "encryptedLicenseParameters"
})
@XmlRootElement(name = "RequestInstallation")
public class RequestInstallation
{

    protected String encryptedLicenseParameters;

    /**
     * Gets the value of the encryptedLicenseParameters property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEncryptedLicenseParameters() {
        return encryptedLicenseParameters;
    }

    /**
     * Sets the value of the encryptedLicenseParameters property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEncryptedLicenseParameters(String value) {
        this.encryptedLicenseParameters = value;
    }

}
