package com.wellaza.imagegear.licservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element for the pool-listing reply. It wraps a status block with a list of names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getPoolNamesResult"
})
@XmlRootElement(name = "GetPoolNamesResponse")
public class GetPoolNamesResponse {

    // May be null if the reply omits it, so check it before reading the status or the list.
    @XmlElement(name = "GetPoolNamesResult")
    protected AccuWSStrArr getPoolNamesResult;

    /**
     * Gets the value of the getPoolNamesResult property.
     * 
     * @return
     *     possible object is
     *     {@link AccuWSStrArr }
     *     
     */
    public AccuWSStrArr getGetPoolNamesResult() {
        return getPoolNamesResult;
    }

    /**
     * Sets the value of the getPoolNamesResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link AccuWSStrArr }
     *     
     */
    public void setGetPoolNamesResult(AccuWSStrArr value) {
        this.getPoolNamesResult = value;
    }

}
