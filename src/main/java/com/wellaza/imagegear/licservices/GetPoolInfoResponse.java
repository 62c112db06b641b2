package com.wellaza.imagegear.licservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element whose payload is the full pool record rather than a string result.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getPoolInfoResult"
})
@XmlRootElement(name = "GetPoolInfoResponse")
public class GetPoolInfoResponse {

    // May be null if the reply omits it. Its status block is found in AccuWSDepPool.getResult.
    @XmlElement(name = "GetPoolInfoResult")
    protected AccuWSDepPool getPoolInfoResult;

    /**
     * Gets the value of the getPoolInfoResult property.
     * 
     * @return
     *     possible object is
     *     {@link AccuWSDepPool }
     *     
     */
    public AccuWSDepPool getGetPoolInfoResult() {
        return getPoolInfoResult;
    }

    /**
     * Sets the value of the getPoolInfoResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link AccuWSDepPool }
     *     
     */
    public void setGetPoolInfoResult(AccuWSDepPool value) {
        this.getPoolInfoResult = value;
    }

}
