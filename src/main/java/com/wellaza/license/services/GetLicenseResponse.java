package com.wellaza.license.services;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getLicenseResult"
})
@XmlRootElement(name = "GetLicenseResponse")
public class GetLicenseResponse
{

    @XmlElement(name = "GetLicenseResult")
    protected GetLicenseResult getLicenseResult;

    /**
     * Gets the value of the getLicenseResult property.
     *
     * @return
     *     possible object is
     *     {@link GetLicenseResult }
     *
     */
    public GetLicenseResult getGetLicenseResult() {
        return getLicenseResult;
    }

    /**
     * Sets the value of the getLicenseResult property.
     *
     * @param value
     *     allowed object is
     *     {@link GetLicenseResult }
     *
     */
    public void setGetLicenseResult(GetLicenseResult value) {
        this.getLicenseResult = value;
    }

}
